/*
 * Grid adapter for region rows. Its presenter inflates rows of a fixed scaled height that show the
 * region's short name and its channel count from ChannelManager. updateTitle colours a row's title
 * by focus and selection state. applyAlpha and updateAlphas fade rows by their distance from the
 * current position, using a table built in the constructor that depends on whether the device
 * supports touch.
 */
package com.ralredor.newlive.home.menu.tvlive.channellist;

import android.animation.Animator;
import android.content.Context;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.Presenter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralredor.appengine.log.Logger;
import com.ralredor.newlive.R;
import com.ralredor.newlive.core.ui.widget.recyclerview.GridBridgeAdapter;
import com.ralredor.newlive.home.menu.helper.MenuViewAnimations;
import com.ralredor.tvcore.channel.ChannelManager;
import com.ralredor.tvcore.entity.Region;
import com.ralredor.tvcore.epg.model.Channel;
import com.ralredor.tvcore.util.SystemInfo;
import com.ralredor.uicompat.scale.ScaleHelper;

import java.util.List;

public class RegionListAdapter extends GridBridgeAdapter {

    private Context context;
    private float farAlpha;
    /**
     * Alpha for each distance from the current row, indexed 0 to 6; rows farther away than 6 are
     * not changed by applyAlpha.
     */
    private float[] alphaSteps = new float[7];

    private int focusColor;
    private int normalColor;
    private int selectedColor;

    private int itemHeight;

    public RegionListAdapter(Context context) {
        this.context = context;

        alphaSteps[0] = 1.0f;
        alphaSteps[1] = 0.85f;
        // On touch devices every row from distance 1 onward stays at 0.85, so no row fades out.
        // Otherwise the alpha drops by 0.1 per step: distance 2 gives 0.75 and distance 6 gives
        // about 0.35, and farAlpha of 0 hides the farther rows.
        if (SystemInfo.getInstance(context).isTouchSupport()) {
            for (int i = 2; i < alphaSteps.length; i++) {
                alphaSteps[i] = 0.85f;
            }
            farAlpha = 0.85f;
        } else {
            for (int i = 2; i < alphaSteps.length; i++) {
                alphaSteps[i] = 0.85f - (i - 1) * 0.1f;
            }
            farAlpha = 0;
        }

        focusColor = context.getResources().getColor(R.color.menu_text_focus);
        normalColor = context.getResources().getColor(R.color.menu_text_normal);
        selectedColor = context.getResources().getColor(R.color.menu_text_select);
        // Shared by the presenter's new rows and by the deferred height reset in updateTitle, so
        // both give rows the same height.
        itemHeight = ScaleHelper.getInstance().scale((int) context.getResources().getDimension(R.dimen.p_150));
    }

    public int getItemHeight() {
        return itemHeight;
    }

    @Override
    public void setExtraListener(ItemBridgeAdapter.AdapterListener listener) {
        super.setExtraListener(listener);
    }

    @Override
    protected Presenter createPresenter() {
        return new RegionPresenter();
    }

    /**
     * Focus takes priority over selection, so a row that is both focused and selected gets
     * focusColor. The holder must be a RegionViewHolder because it is cast without a check.
     */
    public void updateTitle(final Presenter.ViewHolder holder, boolean isItemSelected, boolean isItemFocused) {
        Logger.info("CategoryListAdapter", "updateTitle selected = " + isItemSelected + " hasFocus = " + isItemFocused);
        if (holder == null) {
            Logger.warn("CategoryListAdapter", "CategoryItemViewHolder is null");
            return;
        }
        final RegionViewHolder regionHolder = (RegionViewHolder) holder;

        if (isItemFocused) {
            MenuViewAnimations.setTextColorIfChanged(focusColor, regionHolder.titleView);
        } else if (isItemSelected) {
            MenuViewAnimations.setTextColorIfChanged(selectedColor, regionHolder.titleView);
        } else {
            MenuViewAnimations.setTextColorIfChanged(normalColor, regionHolder.titleView);
        }

        if (!TextUtils.isEmpty(regionHolder.channelNumView.getText())) {

        }

        // On touch devices a row that has not been measured yet (height 0) gets itemHeight set
        // again in a posted runnable, which runs after the current layout work.
        if (SystemInfo.getInstance(context).isTouchSupport() && regionHolder.view.getHeight() == 0) {
            regionHolder.view.post(new Runnable() {
                @Override
                public void run() {
                    ViewGroup.LayoutParams layoutParams = regionHolder.view.getLayoutParams();
                    if (layoutParams == null) {
                        layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
                    } else {
                        layoutParams.height = itemHeight;
                    }
                    regionHolder.view.setLayoutParams(layoutParams);
                }
            });
        }


    }

    /**
     * Only rows that currently have view holders are updated, each using its own adapter position.
     */
    public void updateAlphas(int position) {
        for (ItemBridgeAdapter.ViewHolder holder : getViewHolders()) {
            if (holder != null) {
                applyAlpha(position, holder.getPosition(), holder.getViewHolder());
            }
        }
    }

    /**
     * Sets the alpha of one row from its distance to curPos. A negative curPos or a null holder
     * changes nothing, and a distance of 7 or more leaves the row's previous alpha in place.
     */
    void applyAlpha(int curPos, int position, Presenter.ViewHolder holder) {
        if (curPos < 0 || holder == null) {
            Logger.warn("CategoryListAdapter", "position is invalid position = " + curPos);
            return;
        }

        int count = getItemCount();
        int index = Math.abs(curPos - position);
        if (index >= alphaSteps.length) {
            return;
        }

        // For short lists, or when curPos is within three rows of either end, the distance indexes
        // the table directly. Example: count 10, curPos 1, position 4 gives distance 3 and alpha
        // 0.65 without touch.
        if (count < 7 || curPos < 3 || curPos >= count - 3) {
            Logger.warn("CategoryListAdapter", holder.view.getWidth() + ":" + holder.view.getWidth() +
                    ":" + position + ":" + alphaSteps[index] + ":" + getItem(position));
            holder.view.setAlpha(alphaSteps[index]);
            return;
        }

        // Away from both ends of a long list the alpha fades twice as fast
        if (index * 2 >= alphaSteps.length) {
            // Example without touch: count 20, curPos 10. Position 12 gives index 2, and 4 < 7 so
            // the alpha is alphaSteps[4], about 0.45. Position 14 gives index 4, and 8 ≥ 7 so the
            // alpha is farAlpha.
            holder.view.setAlpha(farAlpha);
        } else {
            holder.view.setAlpha(alphaSteps[index * 2]);
        }
    }

    public class RegionPresenter extends Presenter {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.region_list_item, parent, false);
            // The inflated row's height is replaced with itemHeight. If the row has no layout
            // params, new ones are made with full width.
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
            } else {
                layoutParams.height = itemHeight;
            }
            view.setLayoutParams(layoutParams);

            return new RegionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, Object item) {
            if (viewHolder == null || item == null) {
                return;
            }
            RegionViewHolder regionHolder = (RegionViewHolder) viewHolder;
            Region region = (Region) item;
            // Tags the row with its holder and region so that MenuViewAnimations helpers can look
            // them up. onUnbindViewHolder clears both tags.
            MenuViewAnimations.setViewHolderTag(regionHolder.view, regionHolder);
            MenuViewAnimations.setItemTag(regionHolder.view, region);
            regionHolder.titleView.setText(region.getAreaShort());
            List<Channel> channelList = ChannelManager.getInstance().getChannelsByArea(region.getCode());
            // A null channel list from ChannelManager counts as zero channels.
            int channelCount = channelList == null ? 0 : channelList.size();
            regionHolder.channelNumView.setText(context.getString(R.string.channel_num, channelCount));
        }

        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {
            RegionViewHolder regionHolder = (RegionViewHolder) viewHolder;
            // Ends any text-colour animator stored on the title, so a recycled row does not keep
            // running an animation from its previous item.
            Object object = regionHolder.titleView.getTag(R.id.item_text_color_animator_id);
            if (object != null && object instanceof Animator) {
                Animator animator = (Animator) object;
                animator.end();
            }
            MenuViewAnimations.setViewHolderTag(regionHolder.view, null);
            MenuViewAnimations.setItemTag(regionHolder.view, null);
        }

        @Override
        public void onViewAttachedToWindow(ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
        }

        @Override
        public void onViewDetachedFromWindow(ViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
        }
    }

    public class RegionViewHolder extends Presenter.ViewHolder {

        public TextView titleView;
        public TextView channelNumView;


        /**
         * Looks up the name and channel-count TextViews once per row, so binding does not have to
         * search the layout again.
         */
        public RegionViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.tv_region_name);
            channelNumView = (TextView) view.findViewById(R.id.tv_region_channel_num);
        }
    }
}
