/*
 * A Leanback ItemBridgeAdapter that renders mixed item types through a PresenterSelector, which a
 * subclass supplies. It backs itself with an ArrayObjectAdapter and routes lifecycle callbacks to
 * a ViewHolderTracker. Holder lookups and the focus listener are delegated to that tracker.
 */
package com.ralredor.newlive.core.ui.widget.recyclerview;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;

import com.ralredor.newlive.core.ui.widget.recyclerview.interfaces.OnItemSelectedListener;

import java.util.Collection;
import java.util.List;

/**
 * 列表的数据适配器
 */
@SuppressWarnings("unchecked")
public abstract class ListBridgeAdapter extends ItemBridgeAdapter {

    /**
     * Item项的Listener中转站
     */
    private ViewHolderTracker listener;

    /**
     * 列表项的适配器
     */
    private ArrayObjectAdapter itemAdapter;

    public ListBridgeAdapter() {
        listener = new ViewHolderTracker();
        // createPresenterSelector is called during construction, before the subclass's fields are
        // initialised.
        itemAdapter = new ArrayObjectAdapter(createPresenterSelector());

        setAdapterListener(listener);
        setAdapter(itemAdapter);
    }

    public List<ItemBridgeAdapter.ViewHolder> getViewHolders() {
        return listener.getViewHolders();
    }

    public Presenter.ViewHolder getViewHolder(int position) {
        return listener.getViewHolder(position);
    }

    public void setItems(Collection items) {
        // A null collection keeps the current items, while an empty one clears them; any other
        // input replaces all items and then refreshes every row.
        if (items == null) {
            return;
        }

        itemAdapter.clear();
        itemAdapter.addAll(0, items);
        notifyDataSetChanged();
    }

    public void setFocusListener(OnItemSelectedListener listener) {
        this.listener.setFocusListener(listener);
    }

    /**
     * Item的PresenterSelector
     */
    protected abstract PresenterSelector createPresenterSelector();
}
