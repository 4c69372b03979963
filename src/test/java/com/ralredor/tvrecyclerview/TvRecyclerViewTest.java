package com.ralredor.tvrecyclerview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A member-centre grid: items placed by start cell and span, and a key leaving the grid reported. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TvRecyclerViewTest {

    static class Cell implements ItemLayoutProvider {
        final int start, columns, rows;

        Cell(int start, int columns, int rows) {
            this.start = start;
            this.columns = columns;
            this.rows = rows;
        }

        public int getItemStartIndex() {
            return start;
        }

        public int getItemColumnSize() {
            return columns;
        }

        public int getItemRowSize() {
            return rows;
        }
    }

    @Test
    public void itemsSitOnTheirCellsAndLeavingIsReported() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TvRecyclerView list = new TvRecyclerView(activity);
        // 3 columns of 100x50 cells, 10 px apart: a 2x2 item at cell 1, then cells 3 and 6.
        TvGridLayoutManager layout = new TvGridLayoutManager(3, OrientationHelper.VERTICAL, 100, 50);
        layout.setHorizontalSpacing(10);
        layout.setVerticalSpacing(10);
        layout.setItems(Arrays.asList(new Cell(1, 2, 2), new Cell(3, 1, 1), new Cell(6, 1, 1)));
        list.setLayoutManager(layout);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View item = new View(parent.getContext());
                item.setFocusable(true);
                return new RecyclerView.ViewHolder(item) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        });
        final List<String> events = new ArrayList<>();
        list.setOverstepBorderListener(new TvRecyclerView.OverstepBorderListener() {
            @Override
            public boolean onOverstepBorder(View view, RecyclerView.ViewHolder viewHolder, int direction) {
                events.add("leave " + viewHolder.getAdapterPosition() + " " + direction);
                return true;
            }
        });
        activity.setContentView(list, new ViewGroup.LayoutParams(600, 400));
        shadowOf(Looper.getMainLooper()).idle();

        View big = list.getLayoutManager().findViewByPosition(0);
        assertEquals(210, big.getWidth());
        assertEquals(110, big.getHeight());
        assertEquals(220, list.getLayoutManager().findViewByPosition(1).getLeft());
        assertEquals(60, list.getLayoutManager().findViewByPosition(2).getTop());

        big.requestFocus();
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(Arrays.asList("leave 0 0"), events);
    }
}
