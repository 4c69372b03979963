/*
 * Wheel model for a single favorite toggle. Each row shows an add or cancel label and icon chosen
 * from the favorite flag, while the array passed in only sets how many rows there are. getView
 * inflates or reuses a row, caches its widgets in a FavoriteHolder tag and rebinds it.
 * getDropDownView does the same with the plain text layout and shows currentItem's text, and
 * getBlankView yields an invisible view of that layout. setFavorite changes only the flag, so rows
 * show the new state once they are next bound.
 */
package com.ralredor.newlive.core.ui.widget.setview.adapter;

import android.content.Context;
import androidx.core.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralredor.newlive.R;
import com.ralredor.uicompat.scale.ScaleHelper;

public class FavoriteWheelItem<T> extends WheelItem {

    private T[] items;
    private T currentItem;
    private boolean favorite;

    public FavoriteWheelItem(Context context, T[] items, T currentItem, int index, boolean cyclic, boolean favorite) {
        super(context);
        this.items = items;
        this.currentItem = currentItem;
        // index and cyclic are inherited fields; index marks the row drawn black while the item is
        // selected.
        this.index = index;
        this.cyclic = cyclic;
        this.favorite = favorite;
    }

    public FavoriteWheelItem(Context context, T[] items, T currentItem, int index, boolean favorite) {
        // Defaults to a non-cyclic wheel.
        this(context, items, currentItem, index, false, favorite);
    }

    @Override
    public int getCount() {
        // A null array counts as zero rows.
        return items != null ? items.length : 0;
    }

    public void setFavorite(boolean favorite) {
        // No view is refreshed here; existing rows keep their old label and icon until
        // bindItemView runs for them again.
        this.favorite = favorite;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup arg2) {

        ViewHolder holder;
        // An index outside 0..count-1 returns null rather than a view, which covers every index
        // when the array is null.
        if (index >= 0 && index < getCount()) {
            if (convertView == null) {
                convertView = inflater.inflate(getItemLayoutId(), arg2, false);
                ScaleHelper.getInstance().apply(convertView);
                holder = createViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                // The tag is cast back to a ViewHolder, so a reused view must have been built by
                // this method with the same layout.
                holder = (ViewHolder) convertView.getTag();
            }
            bindItemView(convertView, holder, index);
        } else {
            convertView = null;
        }
        return convertView;
    }

    @Override
    public View getBlankView(View convertView, ViewGroup arg2) {
        if (convertView == null) {
            convertView = inflater.inflate(getBlankLayoutId(), arg2, false);
            ScaleHelper.getInstance().apply(convertView);
        }
        // Alpha is reset on each call so a reused view stays hidden.
        convertView.setAlpha(0);
        return convertView;
    }

    @Override
    public View getDropDownView(View convertView, ViewGroup arg2) {
        ViewHolder holder;

        if (convertView == null) {
            // Uses the same layout as getBlankView, but this view stays visible and carries a text
            // holder.
            convertView = inflater.inflate(getBlankLayoutId(), arg2, false);
            ScaleHelper.getInstance().apply(convertView);
            holder = createDropDownHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        bindViewHolder(convertView, holder);
        return convertView;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_set_view_favorite_wheel;
    }

    @Override
    protected ViewHolder createViewHolder(View rootView) {
        FavoriteHolder holder = new FavoriteHolder();
        holder.textView = (TextView) rootView.findViewById(R.id.tv_dialog_setting_favorite_states);
        holder.iconView = (ImageView) rootView.findViewById(R.id.iv_dialog_setting_favorite_states);
        return holder;
    }

    @Override
    protected void bindItemView(View rootView, ViewHolder viewHolder, int index) {
        FavoriteHolder holder = (FavoriteHolder) viewHolder;
        // With index 2 and the item selected, only row 2 is drawn black and every other row white;
        // when not selected, all rows are white.
        if (isSelected() && index == this.index) {
            holder.textView.setTextColor(ContextCompat.getColor(context, R.color.black));
        } else {
            holder.textView.setTextColor(ContextCompat.getColor(context, R.color.white));
        }

        // Every row gets the same label and icon; rows differ only in text color.
        if(favorite){
            holder.textView.setText(R.string.favorite_cancel);
            holder.iconView.setImageResource(R.drawable.ic_is_favorite_focused);
        }else{
            holder.textView.setText(R.string.favorite_add);
            holder.iconView.setImageResource(R.drawable.ic_for_favorite_focused);
        }
    }

    @Override
    protected int getBlankLayoutId() {
        return R.layout.item_set_view_text_wheel;
    }

    @Override
    protected ViewHolder createDropDownHolder(View rootView) {
        FavoriteTextHolder holder = new FavoriteTextHolder();
        holder.textView = (TextView) rootView.findViewById(R.id.tv_wheel_name);
        return holder;
    }

    @Override
    protected void bindViewHolder(View rootView, ViewHolder viewHolder) {
        FavoriteTextHolder holder = (FavoriteTextHolder) viewHolder;

        CharSequence cs = getText();
        // A null currentItem shows an empty string, so a reused view does not keep its previous
        // text.
        if (cs == null) {
            cs = "";
        }
        holder.textView.setText(cs);
    }


    protected CharSequence getText() {
        return this.currentItem == null ? null : this.currentItem.toString();
    }

    private class FavoriteHolder implements ViewHolder {
        private TextView textView;
        private ImageView iconView;
    }

    private class FavoriteTextHolder implements ViewHolder {
        private TextView textView;
    }

}
