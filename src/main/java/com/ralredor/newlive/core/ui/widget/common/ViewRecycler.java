/*
 * Removes child views whose item index falls outside a range and keeps them in two
 * first-in-first-out pools for reuse. Views at positions inside the adapter's count, or at any
 * position when the host is circular, go to the recycled pool, and the rest go to the scrap pool.
 * Callers detach views first, then poll getRecycledView or getScrapView while building new
 * children. clear() empties both pools.
 */
package com.ralredor.newlive.core.ui.widget.common;

import android.view.View;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

public class ViewRecycler {

    private AdapterHost host;

    // We store recycled views as a linked list
    private List<View> activeViews;
    private List<View> scrapViews;

    public ViewRecycler(AdapterHost host) {
        this.host = host;
    }

    /**
     * Walks the children from left to right, pairing each visited child with firstViewIndex plus
     * the number of children visited before it. Every child visited is set VISIBLE. The return
     * value is firstViewIndex plus one for each out-of-range child in the leading run at slot 0.
     * Example: firstViewIndex 5, range 6..9 and children for 5, 6 and 7: the child for 5 is
     * removed and the method returns 6.
     */
    public int detachOutOfRange(LinearLayout layout, int firstViewIndex, ItemRange range) {
        int index = firstViewIndex;
        int start = firstViewIndex;
        int i = 0;
        while (i < layout.getChildCount()) {
            View view = layout.getChildAt(i);
            view.setVisibility(View.VISIBLE);
            if (!range.contains(index)) {
                recycleView(layout.getChildAt(i), index);
                // i is not advanced after a removal, because the next child shifts into slot i.
                layout.removeViewAt(i);
                // The first view is being detached, need to adjust the range
                if (i == 0) {
                    start++;
                }
            } else {
                i++;
            }
            index++;
        }

        return start;
    }

    public View getRecycledView() {
        return pollFirst(activeViews);
    }

    public View getScrapView() {
        return pollFirst(scrapViews);
    }

    public void clear() {
        if (activeViews != null) {
            activeViews.clear();
        }
        if (scrapViews != null) {
            scrapViews.clear();
        }
    }

    /**
     * The LinkedList is created on first use and returned, so the caller must store the result
     * back into its field.
     */
    private List<View> appendToList(View view, List<View> list) {
        if (list == null) {
            list = new LinkedList<View>();
        }

        list.add(view);

        return list;
    }

    private void recycleView(View view, int position) {
        int count = this.host.getAdapter().getCount();

        if (position < 0 || position >= count) {                    // If position is outside of the
            if (!this.host.isCircular()) {                          // adapters range, this is a scrap
                scrapViews = appendToList(view, scrapViews);        // view
                return;
            }
        }

        while (count > 0 && position < 0) {
            position += count;
        }

        position = count > 0 ? position % count : position;
        activeViews = appendToList(view, activeViews);
    }

    /**
     * Removes and returns the oldest view, or null when the list has not been created yet or is
     * empty.
     */
    private View pollFirst(List<View> list) {
        View view = null;

        if (list != null && list.size() > 0) {
            view = list.get(0);
            list.remove(0);
        }

        return view;
    }
}
