/*
 * Feeds a RecyclerView with at most six DownloadItemView tiles, one per AppItem. Each new holder
 * gets a fresh tile. Binding pushes the item at that position and one key listener, shared by
 * every tile, into the tile. With no list set, six blank tiles appear.
 */
package com.dalsaria.euthenia.ui.style.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dalsaria.euthenia.ui.style.exitapp.AppItem;
import com.dalsaria.euthenia.ui.style.item.DownloadItemView;

import java.util.List;

public class ItemListAdapter extends RecyclerView.Adapter {
    private List<AppItem> items;
    private View.OnKeyListener keyListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        DownloadItemView view = new DownloadItemView(parent.getContext());
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DownloadItemView itemView = (DownloadItemView) holder.itemView;
        // With a null list nothing is bound, so the six placeholder tiles keep their empty initial
        // look and get no key listener.
        if (items != null) {
            itemView.setData(items.get(position));
            itemView.setOnKeyListener(keyListener);
        }
    }

    public void setItems(List<AppItem> items) {
        this.items = items;
    }

    /**
     * For example, a null list gives 6, a list of 10 gives 6 and a list of 3 gives 3.
     */
    @Override
    public int getItemCount() {
        // 最多显示6个条目
        return items == null ? 6 : Math.min(6, items.size());
    }

    public void setOnKeyListener(View.OnKeyListener keyListener) {
        this.keyListener = keyListener;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }
}
