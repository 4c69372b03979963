package com.ralredor.newlive.home.menu.tvlive.program;

import android.graphics.Canvas;
import android.graphics.Rect;
import androidx.fragment.app.Fragment;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.VerticalGridView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralredor.newlive.R;
import com.ralredor.newlive.core.ui.widget.cursor.CursorController;
import com.ralredor.newlive.core.ui.widget.recyclerview.interfaces.OnItemClickListener;
import com.ralredor.newlive.core.ui.widget.recyclerview.interfaces.OnItemSelectedListener;
import com.ralredor.newlive.core.ui.widget.recyclerview.interfaces.OverstepBorderListener;
import com.ralredor.newlive.home.menu.helper.MenuViewAnimations;
import com.ralredor.newlive.home.menu.tvlive.BaseCursorPanel;
import com.ralredor.newlive.home.menu.widget.CursorFrameLayout;
import com.ralredor.tvcore.app.RecommendItem;
import com.ralredor.tvcore.epg.ProgramContent;
import com.ralredor.tvcore.program.ProgramCache;
import com.ralredor.tvcore.recommend.BaseOfflineRecommendView;
import com.ralredor.tvcore.recommend.RecommendView;
import com.ralredor.tvcore.util.ServerTime;
import com.ralredor.uicompat.scale.ScaleHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The programme guide beside the channel list: a column of days and the programme list of the
 * chosen day. It passes every choice to its ProgramPresenter.
 */
public class ProgramPane extends BaseCursorPanel implements ProgramView {
    private ProgramPresenter presenter;
    private CursorController cursor;
    private VerticalGridView dateGrid;
    private VerticalGridView programGrid;
    private TextView noDataView;
    private ProgramDateListAdapter dateAdapter;
    private ProgramListAdapter programAdapter;
    private RecommendView recommendView;
    private int paneWidth;

    public ProgramPane(Fragment fragment, CursorFrameLayout cursorLayout, ProgramPresenter presenter) {
        super(cursorLayout, fragment);
        this.presenter = presenter;
    }

    public void setCursor(CursorController cursor) {
        this.cursor = cursor;
    }

    /**
     * Must run before the presenter is attached: the adapters exist from here on.
     */
    public void bindViews(View view) {
        this.view = view;
        dateGrid = findView(view, R.id.vgv_program_date_list);
        programGrid = findView(view, R.id.vgv_program_list);
        noDataView = findView(view, R.id.tv_program_no_data);
        paneWidth = ScaleHelper.getInstance().scale((int) view.getResources().getDimension(R.dimen.p_865));

        dateAdapter = new ProgramDateListAdapter(view.getContext());
        dateAdapter.setFocusListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(View parent, Presenter.ViewHolder holder, Object item, int position, boolean selected) {
                // The blank rows at both ends carry no date and are never chosen.
                String day = item == null ? null : ((ProgramDateItem) item).programDate;
                dateAdapter.updateItemStyle(holder, position == dateGrid.getSelectedPosition(), selected,
                        ProgramCache.formatDate(ServerTime.getServerTime()).equals(day));
                if (selected && day != null) {
                    moveCursor(dateGrid, dateAdapter.getItemWidth(), position);
                    dateAdapter.applyAlphaFrom(position);
                    presenter.onDaySelected(item, position);
                }
            }
        });
        dateAdapter.setOverstepBorderListener(new OverstepBorderListener() {
            @Override
            public boolean onOverstepBorder(View itemView, Presenter.ViewHolder holder, int direction) {
                // Left goes back to the channel list, right into the programmes of the day.
                if (direction == 2 && programGrid.getVisibility() == View.VISIBLE) {
                    programGrid.requestFocus();
                } else if (direction != 0 || !presenter.handleTabKey(direction)) {
                    MenuViewAnimations.startShakeAnimation(dateGrid, direction);
                }
                return true;
            }
        });
        dateGrid.setItemAnimator(null);
        dateGrid.setAdapter(dateAdapter);

        programAdapter = new ProgramListAdapter(view.getContext());
        programAdapter.setFocusListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(View parent, Presenter.ViewHolder holder, Object item, int position, boolean selected) {
                programAdapter.updateProgramItem(holder, position == programGrid.getSelectedPosition(), selected);
                if (selected && item != null) {
                    moveCursor(programGrid, programAdapter.getItemWidth(), position);
                    presenter.onProgramSelected(item, position);
                }
            }
        });
        OnItemClickListener click = new OnItemClickListener() {
            @Override
            public void onItemClick(View parent, int position, Presenter.ViewHolder holder, Object item) {
                presenter.onProgramClick(item, position, parent.getContext());
            }
        };
        programAdapter.setItemClickListener(click);
        programAdapter.setTouchListener(click);
        programAdapter.setOverstepBorderListener(new OverstepBorderListener() {
            @Override
            public boolean onOverstepBorder(View itemView, Presenter.ViewHolder holder, int direction) {
                if (direction == 0) {
                    dateGrid.requestFocus();
                } else {
                    MenuViewAnimations.startShakeAnimation(programGrid, direction);
                }
                return true;
            }
        });
        programGrid.setItemAnimator(null);
        programGrid.setAdapter(programAdapter);
    }

    /**
     * Focus enters at the programme on the selected row, or at the days when the day has none.
     */
    public boolean requestProgramFocus() {
        if (recommendView != null && recommendView.isShown()) {
            return recommendView.requestButtonFocus();
        }
        if (programGrid.getVisibility() == View.VISIBLE) {
            programGrid.requestFocus();
            return true;
        }
        if (dateGrid.getVisibility() == View.VISIBLE && dateAdapter.getItemCount() > 0) {
            dateGrid.requestFocus();
            return true;
        }
        return false;
    }

    private void moveCursor(VerticalGridView grid, int itemHeight, int position) {
        Rect rect = MenuViewAnimations.computeItemRect(grid, itemHeight, position);
        if (rect != null && MenuViewAnimations.offsetRectToParent(cursorLayout, grid, rect)) {
            cursor.fadeIn();
            cursor.fadeInWithDuration(200L);
            cursor.scheduleMove(null, null, rect);
        }
    }

    @Override
    public void showPrograms(int selectIndex, List<ProgramContent> programs) {
        if (recommendView != null) {
            recommendView.detach();
        }
        if (programs == null || programs.isEmpty()) {
            programAdapter.setItems(new ArrayList<ProgramContent>());
            programGrid.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
            return;
        }
        noDataView.setVisibility(View.GONE);
        programGrid.setVisibility(View.VISIBLE);
        programAdapter.setItems(programs);
        programGrid.setSelectedPosition(Math.max(selectIndex, 0));
    }

    /**
     * The appointment flags live on the cached programmes, which the service has already changed,
     * so the rows are only drawn again.
     */
    @Override
    public void updateAppointState(int state, ProgramContent... programs) {
        programAdapter.notifyDataSetChanged();
    }

    /**
     * A recommended app has no programme list: its RecommendView takes the pane, LEFT on its
     * button goes back to the channel list.
     */
    @Override
    public void showRecommend(RecommendItem recommend) {
        showPrograms(-1, null);
        showDays(null, -1);
        noDataView.setVisibility(View.GONE);
        if (recommendView == null) {
            recommendView = new RecommendView(view.getContext(), new BaseOfflineRecommendView.LeftKeyListener() {
                @Override
                public void onLeftKey() {
                    presenter.handleTabKey(0);
                }
            }, R.layout.view_offline_recommend);
        }
        recommendView.bindChannel(recommend, presenter.getChannel());
        recommendView.attachTo((ViewGroup) view);
    }

    @Override
    public void setDayKey(String day) {
        dateGrid.setVisibility(View.VISIBLE);
        dateGrid.setSelectedPosition(Math.max(findDayIndex(day), 0));
    }

    /**
     * A null list hides the days; they come back with the next list or day.
     */
    @Override
    public void showDays(List<ProgramDateItem> days, int index) {
        if (days == null) {
            dateGrid.setVisibility(View.INVISIBLE);
            return;
        }
        dateGrid.setVisibility(View.VISIBLE);
        dateAdapter.setItems(days);
        dateGrid.setSelectedPosition(index);
    }

    @Override
    public int findDayIndex(String dayKey) {
        for (int i = 0; i < dateAdapter.getItemCount(); i++) {
            ProgramDateItem item = (ProgramDateItem) dateAdapter.getItem(i);
            if (item != null && item.programDate != null && item.programDate.equals(dayKey)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * True when another channel's list is on the way and not cached: its rows are cleared until
     * it arrives.
     */
    @Override
    public void setPrevEnabled(boolean prevEnabled) {
        if (prevEnabled) {
            programAdapter.setItems(new ArrayList<ProgramContent>());
        }
    }

    /**
     * The days are the same for every channel, so a new channel keeps them.
     */
    @Override
    public void setNextEnabled(boolean nextEnabled) {
    }

    @Override
    public void drawBg(Canvas canvas) {
        if (background != null) {
            int[] loc = new int[2];
            view.getLocationOnScreen(loc);
            background.setBounds(loc[0], loc[1], loc[0] + view.getWidth(), loc[1] + view.getHeight());
            background.draw(canvas);
        }
    }

    @Override
    protected int getFocusedWidth() {
        return paneWidth;
    }

    @Override
    protected int getUnfocusedWidth() {
        return 0;
    }
}
