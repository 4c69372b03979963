/*
 * Implements the wheel adapter's three view methods with a view-holder pattern. When no
 * convertView is given, each method inflates a layout chosen by the subclass, passes it to
 * ScaleHelper, builds a holder and stores it as the view's tag. A recycled view reuses the holder
 * from its tag. Subclasses supply the layout ids, the holder factories and the binding, and the
 * base calls bind on every request.
 */
package com.ralredor.newlive.core.ui.widget.wheel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralredor.uicompat.scale.ScaleHelper;

public abstract class BaseViewHolderAdapter extends AbstractWheelAdapter {
    protected Context context;
    protected LayoutInflater inflater;

    protected BaseViewHolderAdapter(Context context) {
        // Keeps the application context rather than the one passed in, and builds the inflater
        // from it.
        this.context = context.getApplicationContext();
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        View itemView = convertView;
        // An index outside 0 to getCount() minus one returns null even when a convertView was
        // offered. With a count of 0, every index does.
        if (index >= 0 && index < getCount()) {
            ViewHolder holder;
            if (!(convertView != null)) {
                convertView = itemView = inflater.inflate(
                        getItemLayoutId(), parent, false
                );
                ScaleHelper.getInstance().apply(itemView);
                holder = createViewHolder(convertView);
                itemView.setTag(holder);
            } else {
                // A recycled view must have come from this method, since its tag is cast to the
                // holder that createViewHolder made.
                holder = (ViewHolder) convertView.getTag();
            }
            bindItemView(itemView, holder, index);
        } else {
            itemView = null;
        }
        return itemView;
    }

    @Override
    public View getBlankView(View convertView, ViewGroup parent) {
        if (!(convertView != null)) {
            convertView = inflater.inflate(
                    getBlankLayoutId(), parent, false
            );
            ScaleHelper.getInstance().apply(convertView);
        }
        // Alpha 0 is set on every call, new or recycled, so the blank view takes space in the
        // wheel without being drawn.
        convertView.setAlpha(0);
        return convertView;
    }

    @Override
    public View getDropDownView(View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (!(convertView != null)) {
            convertView = inflater.inflate(
                    getBlankLayoutId(), parent, false
            );
            ScaleHelper.getInstance().apply(convertView);
            // Uses the getBlankLayoutId layout but its own holder from createDropDownHolder, bound
            // through bindViewHolder.
            holder = createDropDownHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindViewHolder(convertView, holder);
        return convertView;
    }

    protected abstract int getItemLayoutId();

    protected abstract int getBlankLayoutId();

    protected abstract ViewHolder createViewHolder(View itemView);

    protected abstract ViewHolder createDropDownHolder(View convertView);

    protected abstract void bindItemView(View itemView, ViewHolder holder, int position);

    protected abstract void bindViewHolder(View convertView, ViewHolder holder);

    public interface ViewHolder {
    }
}
