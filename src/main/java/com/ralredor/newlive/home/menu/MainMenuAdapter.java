/*
 * Binds menu items into presenter rows whose views have a fixed scaled height, a title and an
 * icon. Binding stores the row's holder and item in view tags through MenuViewAnimations, and
 * updateItemState later reads the item back from that tag to switch between the normal and
 * selected text colour and icon. Unbinding ends any text colour animator on the title and clears
 * both tags. Detaching fades the row to zero alpha until it is bound again. Two lookups scan the
 * items for the first entry with id 3 or id 1.
 */
package com.ralredor.newlive.home.menu;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.leanback.widget.Presenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralredor.newlive.R;
import com.ralredor.newlive.core.ui.widget.recyclerview.GridBridgeAdapter;
import com.ralredor.newlive.home.menu.helper.MenuViewAnimations;
import com.ralredor.uicompat.scale.ScaleHelper;

public class MainMenuAdapter  extends GridBridgeAdapter {
    private Context context;
    private int focusedColor;
    private int selectedTextColor;
    private int normalTextColor;
    private int itemHeight;

    public MainMenuAdapter(Context context) {
        this.context = context;
        this.focusedColor = context.getResources().getColor(R.color.main_menu_list_item_text_color_selected);
        this.normalTextColor = context.getResources().getColor(R.color.main_menu_list_item_text_color_normal);
        this.selectedTextColor = context.getResources().getColor(R.color.main_menu_list_item_text_color_selected);
        // The p_120 dimension goes through ScaleHelper's height scaling, and every inflated row is
        // forced to this height.
        this.itemHeight = ScaleHelper.getInstance().scaleHeight((int)context.getResources().getDimension(R.dimen.p_120));
    }

    @Override
    protected Presenter createPresenter() {
        return new ItemPresenter();
    }

    public class ItemPresenter extends Presenter {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            return createViewHolder(parent);
        }

        public ItemViewHolder createViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(
                    parent.getContext())
                    .inflate(R.layout.main_menu_list_item, parent, false);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if(null == layoutParams) {
                // Rows inflated without parameters get wrap-content width plus the fixed height.
                layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, itemHeight);
            } else {
                layoutParams.height = itemHeight;
            }
            view.setLayoutParams(layoutParams);
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, Object item) {
            if (null == viewHolder || null == item) {
                return;
            }
            // Alpha is restored here because onViewDetachedFromWindow sets it to zero, and a
            // recycled view would otherwise stay invisible after rebinding.
            viewHolder.view.setAlpha(1);
            ItemViewHolder holder= (ItemViewHolder)viewHolder;
            MainMenuFragment.MenuItem menuItem = (MainMenuFragment.MenuItem) item;
            MenuViewAnimations.setViewHolderTag(holder.view, holder);
            MenuViewAnimations.setItemTag(holder.view, item);
            holder.titleView.setText(menuItem.title);
            // Every bind resets the row to the normal colour and icon; the selected look comes
            // only from updateItemState.
            holder.titleView.setTextColor(normalTextColor);
            holder.iconView.setImageResource(menuItem.normalIconRes);
        }

        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {
            ItemViewHolder holder = (ItemViewHolder)viewHolder;
            // Ending, rather than cancelling, jumps the title to the animator's final colour, so a
            // recycled view does not carry a running colour change into its next item.
            Object target = holder.titleView.getTag(R.id.item_text_color_animator_id);
            if(target != null && target instanceof ObjectAnimator) {
                ObjectAnimator objectAnimator = (ObjectAnimator)target;
                objectAnimator.end();
            }
            // Clearing the tags leaves a recycled view with no reference to its previous holder or
            // item.
            MenuViewAnimations.setViewHolderTag(viewHolder.view, null);
            MenuViewAnimations.setItemTag(viewHolder.view, null);
        }

        @Override
        public void onViewDetachedFromWindow(ViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
            ItemViewHolder itemViewHolder = (ItemViewHolder)holder;
            itemViewHolder.view.setAlpha(0);
        }
    }

    public class ItemViewHolder extends Presenter.ViewHolder {
        public TextView titleView;
        public ImageView iconView;

        public ItemViewHolder(View view) {
            super(view);
            this.titleView = view.findViewById(R.id.tv_main_list_item_text);
            this.iconView = view.findViewById(R.id.iv_main_list_item_icon);
        }
    }

    /**
     * Linear scan that returns the position of the first item whose id is 3, skipping null items.
     * It returns -1 when the adapter is empty or no item matches. For items with ids 2, 3, 3 it
     * returns 1.
     */
    public int findKind3Position() {
        int ret = -1;
        int size = getItemCount();

        if(size > 0) {
            for(int i=0; i<size; i++) {
                MainMenuFragment.MenuItem item = (MainMenuFragment.MenuItem)getItem(i);
                if(item != null && item.id == 3) {
                    return i;
                }
            }
        }
        return ret;
    }

    /**
     * Same scan for id 1: for ids 1, 2 it returns 0, and for ids 2, 4 it returns -1.
     */
    public int findKind1Position() {
        int ret = -1;
        int size = getItemCount();

        if(size > 0) {
            for(int i=0; i<size; i++) {
                MainMenuFragment.MenuItem item = (MainMenuFragment.MenuItem)getItem(i);
                if(item != null && item.id == 1) {
                    return i;
                }
            }
        }
        return ret;
    }

    public void updateItemState(ItemViewHolder holder, boolean isSelected, boolean isFocused) {
        if(holder == null)
            return;
        // The holder must be bound, because the menu item comes from the item tag written in
        // onBindViewHolder and cleared in onUnbindViewHolder.
        MainMenuFragment.MenuItem menuItem = (MainMenuFragment.MenuItem)holder.view.getTag(R.id.item_view_item);
        if(isSelected) {
            // The colour is written only when it differs from the current one, while the icon
            // drawable is reloaded from resources on every call.
            MenuViewAnimations.setTextColorIfChanged(selectedTextColor, holder.titleView);
            setIcon(context.getResources().getDrawable(menuItem.selectedIconRes), holder.iconView);
        } else {
            MenuViewAnimations.setTextColorIfChanged(normalTextColor, holder.titleView);
            setIcon(context.getResources().getDrawable(menuItem.normalIconRes), holder.iconView);
        }
    }

    private void setIcon(Drawable drawable, ImageView imageView) {
        imageView.setImageDrawable(drawable);
    }
}
