/*
 * Generic wheel model that shows an array of values as text rows and one header value in the head
 * layout. getView inflates or reuses a row, keeps its TextView in a TextHolder tag and binds
 * getItemText for that index, coloring the row at the inherited index black while selected.
 * getDropDownView binds the header through a TextHeadHolder, and getBlankView returns the same
 * head layout made invisible. The context-only constructor leaves items null, so that instance
 * reports zero rows, which is how BaseWheelAdapter builds its invisible header wheel.
 */
package com.ralredor.newlive.core.ui.widget.setview.adapter;

import android.content.Context;
import androidx.core.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralredor.newlive.R;
import com.ralredor.uicompat.scale.ScaleHelper;

public class TextWheelItem<T> extends WheelItem {

    private T[] items;
    private T header;

    public TextWheelItem(Context context) {
        // With no items and no header, getCount is 0 and the drop-down view shows an empty string.
        super(context);
    }

    public TextWheelItem(Context context, T[] items, T header, int index, boolean cyclic) {
        super(context);
        this.items = items;
        this.header = header;
        this.index = index;
        this.cyclic = cyclic;
    }

    public TextWheelItem(Context context, T[] items, T header, int index) {
        // Defaults to a non-cyclic wheel.
        this(context, items, header, index, false);
    }

    @Override
    public int getCount() {
        // A null array counts as zero rows.
        return items != null ? items.length : 0;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup arg2) {

        ViewHolder holder;
        // An index outside 0..count-1 returns null instead of a view.
        if (index >= 0 && index < getCount()) {
            if (convertView == null) {
                convertView = inflater.inflate(getItemLayoutId(), arg2, false);
                ScaleHelper.getInstance().apply(convertView);
                holder = createViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                // The tag is cast back to a ViewHolder, so a reused view must have been built by
                // this method.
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
            // Same head layout as getBlankView, but left visible and bound to the header text.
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
        return R.layout.item_set_view_text_wheel;
    }

    @Override
    protected ViewHolder createViewHolder(View rootView) {
        TextHolder holder = new TextHolder();
        holder.textView = (TextView) rootView.findViewById(R.id.tv_wheel_name);
        return holder;
    }

    @Override
    protected void bindItemView(View rootView, ViewHolder viewHolder, int index) {
        TextHolder holder = (TextHolder) viewHolder;
        CharSequence cs = getItemText(index);
        if (cs == null) {
            cs = "";
        }

        // Only the row at the inherited index turns black, and only while selected; the rest use
        // the wheel text color.
        if (isSelected() && index == this.index) {
            holder.textView.setTextColor(ContextCompat.getColor(context, R.color.black));
        } else {
            holder.textView.setTextColor(ContextCompat.getColor(context, R.color.wheel_text_color));
        }
        holder.textView.setText(cs);
    }

    @Override
    protected int getBlankLayoutId() {
        return R.layout.item_set_view_text_wheel_head;
    }

    @Override
    protected ViewHolder createDropDownHolder(View rootView) {
        TextHeadHolder holder = new TextHeadHolder();
        holder.textView = (TextView) rootView.findViewById(R.id.tv_wheel_name);
        return holder;
    }

    @Override
    protected void bindViewHolder(View rootView, ViewHolder viewHolder) {
        TextHeadHolder holder = (TextHeadHolder) viewHolder;

        CharSequence cs = getHeaderText();
        if (cs == null) {
            cs = "";
        }
        holder.textView.setText(cs);
    }

    public CharSequence getItemText(int index) {
        CharSequence cs = "";
        // An index outside 0..length-1 yields an empty string.
        if (index >= 0 && index < items.length) {
            T item = this.items[index];
            // CharSequence values are passed through as they are, so styled text keeps its spans;
            // any other type is shown by toString, so an Integer 5 appears as "5".
            cs = item instanceof CharSequence ? (CharSequence) item : item.toString();
        }

        return cs;
    }

    protected CharSequence getHeaderText() {
        // A null header gives null, which bindViewHolder replaces with an empty string.
        return this.header == null ? null : this.header.toString();
    }

    private class TextHolder implements ViewHolder {
        private TextView textView;
    }

    private class TextHeadHolder implements ViewHolder {
        private TextView textView;
    }

}
