/*
 * Builds and styles the rows of a vertical category list. CategoryPresenter inflates each row at
 * its resting height and fills in the name and a channel count. It shows a lazily inflated playing
 * indicator on the row whose category hashes like CategoryController's channel category.
 * bindSelection then restyles a row for its selection and focus state, behaving differently on
 * touch devices and remote-driven boxes. applyAlpha fades rows by their distance from the
 * selection. Colours, sizes and the alpha table are read once in the constructor and shared by
 * every row.
 */
package com.ralredor.newlive.home.menu.tvlive.category;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Typeface;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.Presenter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralredor.appengine.log.Logger;
import com.ralredor.newlive.R;
import com.ralredor.newlive.core.ui.widget.recyclerview.GridBridgeAdapter;
import com.ralredor.newlive.home.menu.helper.MenuViewAnimations;
import com.ralredor.newlive.home.menu.widget.RhythmView;
import com.ralredor.tvcore.channel.ChannelManager;
import com.ralredor.tvcore.epg.model.Category;
import com.ralredor.tvcore.util.SystemInfo;
import com.ralredor.uicompat.scale.ScaleHelper;

public class CategoryListAdapter extends GridBridgeAdapter {
    /**
     * Creates, binds and recycles rows, using the sizes and context held by the enclosing adapter.
     */
    public class CategoryPresenter extends Presenter {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_list_item, parent, false);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            // Rows start normalWidth tall, so the adapter's width values serve as row heights; a
            // missing LayoutParams is created rather than left null.
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, normalWidth);
            } else {
                layoutParams.height = normalWidth;
            }
            view.setLayoutParams(layoutParams);
            return new CategoryViewHolder(view);
        }

        @Override public void onBindViewHolder(ViewHolder viewHolder, Object o) {
            // A null holder or item leaves the row as it was.
            if (viewHolder == null || o == null) {
                return;
            }

            CategoryViewHolder holder = (CategoryViewHolder) viewHolder;
            Category category = (Category) o;
            // These tags let MenuViewAnimations get from a view back to its holder and category;
            // onUnbindViewHolder clears them.
            MenuViewAnimations.setViewHolderTag(holder.view, holder);
            MenuViewAnimations.setItemTag(holder.view, category);
            holder.nameView.setText(category.getName());

            // isRebo categories get a fixed label; all others get a count from ChannelManager
            // formatted with the channel_num string.
            if (category.isRebo()) {
                holder.channelNumView.setText("50余个频道");
            } else {
                holder.channelNumView.setText(context.getString(
                        R.string.channel_num,
                        ChannelManager.getInstance().getCategoryCount(category)));
            }
            // Categories are matched by hashCode, not equals. A non-matching row hides the
            // indicator only if it was already inflated, so the stub is never inflated just to be
            // hidden.
            if (CategoryController.getChannelCategory() != null && o.hashCode() == CategoryController.getChannelCategory().hashCode()) {
                holder.getIndicator().setVisibility(View.VISIBLE);
            } else if (holder.hasIndicator()) {
                holder.getIndicator().setVisibility(View.GONE);
            }
        }

        @Override public void onUnbindViewHolder(ViewHolder viewHolder) {
            CategoryViewHolder holder = (CategoryViewHolder) viewHolder;
            // Animators are kept as view tags; end() jumps each one to its final value so a
            // recycled row does not keep animating toward the previous item's state.
            Object animator = holder.nameView.getTag(R.id.item_text_color_animator_id);
            if (animator != null && animator instanceof Animator) {
                ((Animator) animator).end();
            }

            animator = holder.view.getTag(R.id.item_layout_animator_id);
            if (animator != null && animator instanceof Animator) {
                ((Animator) animator).end();
            }
            animator = holder.nameContainer.getTag(R.id.item_translation_animator_id);
            if (animator != null && animator instanceof Animator) {
                ((Animator) animator).end();
            }

            // Clearing the tags stops the view pointing at a holder and category it no longer
            // shows.
            MenuViewAnimations.setViewHolderTag(holder.view, null);
            MenuViewAnimations.setItemTag(holder.view, null);
        }

        @Override
        public void onViewAttachedToWindow(Presenter.ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
        }

        @Override public void onViewDetachedFromWindow(Presenter.ViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
        }
    }

    /**
     * Holds a row's views; playingIndicator stays null until getIndicator first inflates it.
     */
    public class CategoryViewHolder extends Presenter.ViewHolder {
        public TextView nameView;
        public TextView customTipView;
        public TextView channelNumView;
        public RelativeLayout nameContainer;
        public RhythmView playingIndicator;

        public CategoryViewHolder(View view) {
            super(view);
            this.nameView = view.findViewById(R.id.tv_category_name);
            this.customTipView = view.findViewById(R.id.tv_category_name_custom_tip);
            this.channelNumView = view.findViewById(R.id.tv_category_channel_num);
            this.nameContainer = view.findViewById(R.id.relative_category_name_container);
        }

        public boolean hasIndicator() {
            return playingIndicator != null;
        }

        private View inflateStub(int resId) {
            return ((ViewStub) view.findViewById(resId)).inflate();
        }

        /**
         * A ViewStub inflates only once and then leaves the hierarchy, so the result is cached
         * here; the new indicator copies the row's current selected state.
         */
        public RhythmView getIndicator() {
            if (playingIndicator == null) {
                playingIndicator = (RhythmView) inflateStub(R.id.playing_stub);
                playingIndicator.setSelected(view.isSelected());
                playingIndicator.setOpenAnimation(true);
            }
            return playingIndicator;
        }
    }

    private Context context;
    private int normalWidth;
    private int focusWidth;
    private int normalColor;
    private int selectColor;
    private int focusColor;
    private float normalTextSize;
    private float focusTextSize;
    
    /**
     * Alpha by distance from the selected row, where index 0 is the selected row itself; filled in
     * by the constructor.
     */
    private float[] alphaLevels = new float[9];
    private float minAlpha;
    private int translateOffset;

    public CategoryListAdapter(Context context) {
        this.context = context;

        alphaLevels[0] = 1f;
        alphaLevels[1] = 0.85f;
        // 如是手机
        if (SystemInfo.getInstance(context).isTouchSupport()) {
            // On touch devices every row two or more away stays at 0.85, and minAlpha is 0.85 too,
            // so rows never fade further.
            for (int i = 2; i < alphaLevels.length; i ++) {
                alphaLevels[i] = 0.85f;
            }
            minAlpha = 0.85f;
        } else { // 如果是网络盒子
            // On boxes alpha drops by 0.07 per step: index 2 is 0.78, index 3 is 0.71, down to
            // index 8 at 0.36. minAlpha 0 makes rows fully transparent once the doubled lookup
            // runs past the table.
            for (int i = 2; i < alphaLevels.length; i++) {
                alphaLevels[i] = 0.85f - 0.07f * (i - 1);
            }
            minAlpha = 0f;
        }

        this.focusColor = context.getResources().getColor(R.color.menu_text_focus);
        this.normalColor = context.getResources().getColor(R.color.menu_text_normal);
        this.selectColor = context.getResources().getColor(R.color.menu_text_select);

        // bindSelection gives the selected row normalTextSize (p_43) and every other row
        // focusTextSize (p_40).
        this.focusTextSize = context.getResources().getDimension(R.dimen.p_40);
        this.normalTextSize = context.getResources().getDimension(R.dimen.p_43);

        // Both row heights come from the same p_115 dimension through ScaleHelper; translateOffset
        // (scaled p_16) is how far a focused name lifts on boxes.
        this.focusWidth = ScaleHelper.getInstance().scale((int) context.getResources().getDimension(R.dimen.p_115));
        this.normalWidth = ScaleHelper.getInstance().scale((int) context.getResources().getDimension(R.dimen.p_115));
        this.translateOffset = ScaleHelper.getInstance().scale((int) context.getResources().getDimension(R.dimen.p_16));
    }

    public int getFocusWidth() {
        return this.focusWidth;
    }

    public int getNormalWidth() {
        return this.normalWidth;
    }

    @Override public void setExtraListener(ItemBridgeAdapter.AdapterListener listener) {
        super.setExtraListener(listener);
    }

    @Override protected Presenter createPresenter() {
        return new CategoryPresenter();
    }


    /**
     * Restyles one row. selected marks the grid's current row, tvFocused says whether this row
     * holds focus, and channelSelectVisible whether focus sits to the right of the categories. A
     * null holder only logs a warning.
     */
    public void bindSelection(Presenter.ViewHolder holder, boolean selected,
                              boolean tvFocused,
                              boolean channelSelectVisible) {
        if (holder == null) {
            Logger.warn("CategoryListAdapter", "CategoryItemViewHolder is null");
            return;
        }

        // The position comes from the adapter's own lookup, so the holder must belong to this
        // adapter; a null category just hides the tip.
        int position = getPosition(holder);
        Category category = (Category) getItem(position);
        final CategoryViewHolder categoryHolder = (CategoryViewHolder) holder;

        // Only categories of type 1 show customTipView.
        if (category != null && category.getCategoryType() == 1) {
            categoryHolder.customTipView.setVisibility(View.VISIBLE);
        } else {
            categoryHolder.customTipView.setVisibility(View.GONE);
        }

        // Read once up front: with no count text there is nothing to fade, so the name container
        // is not shifted either.
        final boolean channelNumIsEmpty  = TextUtils.isEmpty(categoryHolder.channelNumView.getText());
        // 分类布局有时未被创建完成
        if (SystemInfo.getInstance(context).isTouchSupport()
                && categoryHolder.view.getHeight() == 0) {
            // On touch devices a row can be bound before layout, with height 0; posting reapplies
            // the normalWidth height once layout has run.
            categoryHolder.view.post(new Runnable() {
                @Override public void run() {
                    ViewGroup.LayoutParams layoutParams = categoryHolder.view.getLayoutParams();
                    if (layoutParams == null) {
                        layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, normalWidth);
                    } else {
                        layoutParams.height = normalWidth;
                    }
                    categoryHolder.view.setLayoutParams(layoutParams);
                }
            });
        }

        // Reset the indicator image first; the focus-right branch below may swap it for the select
        // variant.
        if (categoryHolder.playingIndicator != null) {
            categoryHolder.playingIndicator.setImage(R.drawable.live_navi_rhy_item_background);
        }
        // 根据是不是选中项，设置高亮状态
        if (selected) {
            // Selected row: bold and the larger text size, whatever the focus state.
            categoryHolder.nameView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            categoryHolder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTextSize);

            // 如果是遥控器，设置选中项的高度
            if (!SystemInfo.getInstance(context).isTouchSupport()) {
                // Height 0 means the row is not laid out yet, so the height change is posted to
                // run after layout; otherwise it applies now.
                if (categoryHolder.view.getHeight() == 0) {
                    categoryHolder.view.post(new Runnable() {
                        @Override public void run() {
                            MenuViewAnimations.setHeightIfChanged(categoryHolder.view, focusWidth);
                        }
                    });
                } else {
                    MenuViewAnimations.setHeightIfChanged(categoryHolder.view, focusWidth);
                }
            }

            // 非tv焦放，已播列表有焦放
            if (!tvFocused && channelSelectVisible) {
                // Focus has moved right while this row stays selected: it gets the select colour
                // and indicator image, and the count fades out over 10 ms while the name returns
                // to offset 0.
                if (channelSelectVisible) {
                    if (categoryHolder.playingIndicator != null) {
                        categoryHolder.playingIndicator.setImage(R.drawable.live_navi_rhy_item_background_select);
                    }

                    MenuViewAnimations.setTextColorIfChanged(selectColor, categoryHolder.nameView);
                    MenuViewAnimations.setTextColorIfChanged(selectColor, categoryHolder.customTipView);
                } else {
                    MenuViewAnimations.setTextColorIfChanged(normalColor, categoryHolder.nameView);
                    MenuViewAnimations.setTextColorIfChanged(normalColor, categoryHolder.customTipView);
                }

                if (!channelNumIsEmpty) {
                    categoryHolder.channelNumView.animate().setDuration(10).alpha(0f);
                    MenuViewAnimations.animateTranslationY(categoryHolder.nameContainer, 0);
                }
            } else {
                // Either the row holds focus or focus is not to the right. Touch devices keep the
                // normal colour; boxes use the focus colour, fade the count in and lift the name
                // by translateOffset so the count shows beneath it.
                if (SystemInfo.getInstance(context).isTouchSupport()) {
                    MenuViewAnimations.setTextColorIfChanged(normalColor, categoryHolder.nameView);
                    MenuViewAnimations.setTextColorIfChanged(normalColor, categoryHolder.customTipView);
                } else {
                    MenuViewAnimations.setTextColorIfChanged(focusColor, categoryHolder.nameView);
                    MenuViewAnimations.setTextColorIfChanged(focusColor, categoryHolder.customTipView);
                    if (!channelNumIsEmpty) {
                        categoryHolder.channelNumView.animate().alpha(1f);
                        if (categoryHolder.view.getHeight() == 0) {
                            categoryHolder.view.post(new Runnable() {
                                @Override public void run() {
                                    // 遥控器标签位移，手机取消位移
                                    MenuViewAnimations.animateTranslationY(categoryHolder.nameContainer, -translateOffset);
                                }
                            });
                        } else {
                            MenuViewAnimations.animateTranslationY(categoryHolder.nameContainer, -translateOffset);
                        }
                    }
                }
            }

            // Returning here keeps the unselected styling below from overriding the selected look.
            return;
        }

        // Unselected row: the smaller normal-weight text in the normal colour.
        categoryHolder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, focusTextSize);
        categoryHolder.nameView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        MenuViewAnimations.setTextColorIfChanged(normalColor, categoryHolder.nameView);
        MenuViewAnimations.setTextColorIfChanged(normalColor, categoryHolder.customTipView);

        // 如果是遥控器，恢复未选中项的高度
        if (!SystemInfo.getInstance(context).isTouchSupport()) {
            // Boxes restore the resting height, deferred past layout when the row has not been
            // measured.
            if (categoryHolder.view.getHeight() == 0) {
                categoryHolder.view.post(new Runnable() {
                    @Override public void run() {
                        MenuViewAnimations.setHeightIfChanged(categoryHolder.view, normalWidth);
                    }
                });
            } else {
                MenuViewAnimations.setHeightIfChanged(categoryHolder.view, normalWidth);
            }
        }
        // Hide the count quickly and drop the name back, undoing the lift a focused box row gets.
        if (!channelNumIsEmpty) {
            categoryHolder.channelNumView.animate().setDuration(10).alpha(0f);
            // 取消标签位移
            MenuViewAnimations.animateTranslationY(categoryHolder.nameContainer, 0);
        }
    }

    /**
     * Reapplies alpha to every holder the adapter currently tracks, using each holder's own
     * position; rows bound later get theirs from CategoryView's bind hook.
     */
    public void refreshAlpha(int selectPosition) {
        for (ItemBridgeAdapter.ViewHolder holder : getViewHolders()) {
            if (holder != null) {
                applyAlpha(selectPosition, holder.getPosition(), holder.getViewHolder());
            }
        }
    }

    /**
     * Logs and returns for a negative selection or null holder. Example on a box with 20 rows and
     * selection 10: row 12 is 2 away, so doubled index 4 gives 0.64; row 15 is 5 away, and 10
     * passes the table, so minAlpha 0 applies.
     */
    void applyAlpha(int selectPosition, int position, Presenter.ViewHolder holder) {
        if (selectPosition < 0 || holder == null) {
            Logger.warn("CategoryListAdapter", "position is invalid position = " + selectPosition);
            return;
        }

        int count = getItemCount();
        int offset = Math.abs(selectPosition - position);
        // Rows nine or more away keep whatever alpha they already had.
        if (offset >= alphaLevels.length) {
            return;
        }

        // 列表较长且选中项不在首尾时，按双倍距离取透明度
        if (count >= 9) {
            // Doubling applies only when the selection is at least 4 rows from either end; with 20
            // rows that means positions 4 to 15.
            if (selectPosition >= 4 && selectPosition < count - 4) {
                float alpha = offset * 2 >= alphaLevels.length ? minAlpha : alphaLevels[offset * 2];
                holder.view.setAlpha(alpha);
                return;
            }
        }

        // Short lists, or a selection near an end, use the plain distance: on a box, a row 2 away
        // gets 0.78.
        holder.view.setAlpha(alphaLevels[offset]);
    }
}
