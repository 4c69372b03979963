/*
 * Base adapter using the view-holder pattern: subclasses supply a layout, build a holder for a new
 * view and bind data to it. getItemView inflates only when no view is recycled and keeps the
 * holder in the view's tag for reuse.
 */
package com.ralredor.tvcore.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralredor.uicompat.scale.ScaleBaseAdapter;

public abstract class BaseViewHolderAdapter extends ScaleBaseAdapter {
    protected Context context;
    protected LayoutInflater inflater;

    protected BaseViewHolderAdapter(Context context) {
        // Keeps the application context rather than the one passed in.
        this.context = context.getApplicationContext();
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated without a parent, so layout attributes on the layout's root are not
            // applied.
            convertView = inflater.inflate(getLayoutResId(), null);
            holder = createViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindViewHolder(convertView, holder, position);
        return convertView;
    }

    protected abstract int getLayoutResId();

    protected abstract ViewHolder createViewHolder(View convertView);

    protected abstract void bindViewHolder(View convertView, ViewHolder holder, int position);

    public interface ViewHolder {
    }
}
