/*
 * A Leanback ItemBridgeAdapter that owns an ArrayObjectAdapter built from one Presenter, which a
 * subclass supplies, and a ViewHolderTracker installed as the adapter listener. Lookups of holders
 * and positions, and every listener setter, go through the tracker, so they resolve only rows that
 * are bound at that moment. getItem reads the backing ArrayObjectAdapter directly, so it works for
 * any index in range, bound or not. setItems replaces the whole contents and then triggers a full
 * refresh.
 */
package com.ralredor.newlive.core.ui.widget.recyclerview;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.Presenter;

import com.ralredor.newlive.core.ui.widget.recyclerview.interfaces.OnItemClickListener;
import com.ralredor.newlive.core.ui.widget.recyclerview.interfaces.OnItemKeyListener;
import com.ralredor.newlive.core.ui.widget.recyclerview.interfaces.OnItemSelectedListener;
import com.ralredor.newlive.core.ui.widget.recyclerview.interfaces.OverstepBorderListener;

import java.util.Collection;
import java.util.List;

/**
 * 纵向表格的数据适配器
 */
@SuppressWarnings("unchecked")
public abstract class GridBridgeAdapter extends ItemBridgeAdapter {

    /**
     * Item项的Listener中转站
     */
    private ViewHolderTracker listener;

    /**
     * 列表项的适配器
     */
    private ArrayObjectAdapter itemAdapter;

    public GridBridgeAdapter() {
        // The tracker is created with its default of one column, so its D-pad border checks treat
        // each item as a row of its own.
        listener = new ViewHolderTracker();
        // createPresenter runs inside this constructor, before a subclass's field initialisers
        // run, so implementations must not rely on their own instance fields.
        itemAdapter = new ArrayObjectAdapter(createPresenter());

        setAdapterListener(listener);
        setAdapter(itemAdapter);
    }

    public List<ItemBridgeAdapter.ViewHolder> getViewHolders() {
        return listener.getViewHolders();
    }

    public Presenter.ViewHolder getViewHolder(int position) {
        return listener.getViewHolder(position);
    }

    public int getPosition(Presenter.ViewHolder viewHolder) {
        return listener.getPosition(viewHolder);
    }

    public Object getItem(int position) {
        // An out-of-range index yields null instead of throwing; for example, index 5 with 3 items
        // returns null.
        return position >= 0 && position < itemAdapter.size() ? itemAdapter.get(position) : null;
    }

    public void setItems(Collection items) {
        // A null collection leaves the current items in place, while an empty collection clears
        // the list.
        if (items == null) {
            return;
        }

        itemAdapter.clear();
        itemAdapter.addAll(0, items);
        notifyDataSetChanged();
    }

    public void setTouchListener(OnItemClickListener listener) {
        this.listener.setTouchListener(listener);
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.listener.setItemClickListener(listener);
    }

    public void setFocusListener(OnItemSelectedListener listener) {
        this.listener.setFocusListener(listener);
    }

    public void setKeyListener(OnItemKeyListener listener) {
        this.listener.setKeyListener(listener);
    }

    public OverstepBorderListener getOverstepBorderListener() {
        return listener.getOverstepBorderListener();
    }

    public void setOverstepBorderListener(OverstepBorderListener overstepBorderListener) {
        listener.setOverstepBorderListener(overstepBorderListener);
    }

    /**
     * Item的Presenter
     */
    protected abstract Presenter createPresenter();

    public void setExtraListener(ItemBridgeAdapter.AdapterListener extraListener) {
        // The extra listener gets each bridge lifecycle callback only after the tracker has done
        // its own work for that callback.
        listener.setWrappedListener(extraListener);
    }
}
