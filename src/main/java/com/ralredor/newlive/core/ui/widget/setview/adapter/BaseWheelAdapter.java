/*
 * Supplies a horizontal grid with one WheelView per entry of a list of WheelItem models. getCount
 * sizes the grid from the list, and getView creates or reuses a WheelView and hands it to the
 * subclass's bindView. createHeaderView yields an invisible wheel for the header slot. Subclasses
 * only decide how an item is attached to its wheel, using getItem as a null-checked lookup.
 */
package com.ralredor.newlive.core.ui.widget.setview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralredor.newlive.core.ui.widget.horizontalgridview.adapter.HorizontalGridAdapter;
import com.ralredor.newlive.core.ui.widget.wheel.WheelView;

import java.util.List;

/***
 * 子类只需实现bindView；getView()、createHeaderView()和getCount()由本类提供
 * */
public abstract class BaseWheelAdapter<T extends WheelItem> extends HorizontalGridAdapter {

    protected Context context;
    protected LayoutInflater inflater;

    List<T> items = null;

    public BaseWheelAdapter(Context context, List<T> items) {
        // The application context is kept rather than the caller's context; the inflater and
        // header wheels are built from it.
        this.context = context.getApplicationContext();
        inflater = LayoutInflater.from(this.context);
        this.items = items;
    }

    private boolean isValidPosition(int position) {
        return items != null && items.size() > 0 && position >= 0 && position < items.size() && items.get(position) != null;
    }

    /**
     * Returns null for a null or empty list, an index outside 0..size-1, or a null entry, so
     * callers need only one null check.
     */
    public T getItem(int position) {
        if (isValidPosition(position)) {
            return items.get(position);
        } else {
            return null;
        }
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (i >= 0 && i < getCount()) {
            // A recycled view is cast to WheelView, so any view passed in must have come from this
            // method; an index outside the list yields null instead of a view.
            if (view == null) {
                view = new WheelView(context);
            }
            bindView((WheelView) view, i);
            return view;
        }
        return null;
    }

    @Override
    public View createHeaderView(View emptyView, ViewGroup parentView) {
        if(emptyView == null){
            // The header wheel gets an empty TextWheelItem with zero rows.
            emptyView = new WheelView(context);
            ((WheelView)emptyView).setViewAdapter(new TextWheelItem<>(context));
        }
        // Alpha is set on every call, so a reused header view also stays invisible while still
        // being laid out.
        emptyView.setAlpha(0);
        return emptyView;
    }

    /**
     * The list size; a null list counts as 0.
     */
    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    /***
     * 请重写该函数，将第i项绑定到wheelView*/
    protected abstract void bindView(WheelView wheelView, int i);
}
