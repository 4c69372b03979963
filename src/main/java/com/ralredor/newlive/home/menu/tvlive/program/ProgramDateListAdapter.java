/*
 * Feeds the list of programme dates through a leanback presenter: each ProgramDateItem is bound to
 * a single weekday TextView whose height is fixed to the scaled item size. Callers drive the look
 * after binding. updateItemStyle sets typeface, scale, background and colour from selection, focus
 * and whether the day is today. applyAlphaFrom fades each tracked row by its distance from the
 * selected row, using the alpha table built in the constructor. getNextShortWeek and
 * getPrevShortWeek read a neighbouring day's short weekday, and the SystemInfo touch-support flag
 * changes both the fade table and whether a focused selection turns white.
 */
package com.ralredor.newlive.home.menu.tvlive.program;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Typeface;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.Presenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralredor.appengine.log.Logger;
import com.ralredor.newlive.R;
import com.ralredor.newlive.core.ui.widget.recyclerview.GridBridgeAdapter;
import com.ralredor.newlive.home.menu.helper.MenuViewAnimations;
import com.ralredor.tvcore.util.SystemInfo;
import com.ralredor.uicompat.scale.ScaleHelper;

public class ProgramDateListAdapter extends GridBridgeAdapter {
    private Context context;
    private int focusTextColor;
    private int whiteColor;
    private int highlightTextColor;
    private int itemWidth;

    /**
     * Fade table indexed by row distance from the selected row, where index 0 is the selected row
     * itself. Its length of 7 also caps how far fading reaches, since setItemAlpha leaves rows 7
     * or more away untouched.
     */
    private float[] alphas = new float[7];
    /**
     * Alpha for rows whose doubled distance falls past the end of the table while the selection
     * sits mid-list.
     */
    private float farAlpha;

    public int getItemWidth() {
        return itemWidth;
    }

    public ProgramDateListAdapter(Context context) {
        this.context = context;

        alphas[0] = 1f;
        alphas[1] = 0.85f;
        // On touch devices every non-selected row keeps 0.85, so the whole list stays readable.
        // Without touch the table steps down by 0.1 per row, giving about 1, 0.85, 0.75, 0.65,
        // 0.55, 0.45 and 0.35, and far rows go fully transparent.
        if (SystemInfo.getInstance(context).isTouchSupport()) {
            for (int i = 2; i < alphas.length; i++) {
                alphas[i] = 0.85f;
            }
            farAlpha = 0.85f;
        } else {
            for (int i = 2; i < alphas.length; i++) {
                alphas[i] = 0.85f - (i - 1) * 0.1f;
            }
            farAlpha = 0.00f;
        }
        whiteColor = context.getResources().getColor(R.color.white);
        focusTextColor = context.getResources().getColor(R.color.program_date_text_focus);
        // Read from the same colour resource as focusTextColor, so the today branch and the
        // default branch of updateItemStyle give the same colour.
        highlightTextColor = context.getResources().getColor(R.color.program_date_text_focus);

        // Scaled from the p_150 dimension for the screen; the presenter applies it as each row's
        // height.
        itemWidth = ScaleHelper.getInstance().scale((int) context.getResources().getDimension(R.dimen.p_150));
    }

    @Override
    protected Presenter createPresenter() {
        return new DateItemPresenter();
    }

    /**
     * Returns the short weekday of the row after position. It returns an empty string when
     * position is outside 0 to count-1 or when the neighbouring item is null.
     */
    public String getNextShortWeek(int position) {

        String shortWeek = "";
        if (position >= 0 && position < getItemCount()) {
            ProgramDateItem item = (ProgramDateItem) getItem(position + 1);
            shortWeek = (item == null) ? "" : item.shortWeek;
        }

        return shortWeek;
    }

    /**
     * Mirror of getNextShortWeek for the row before position, with the same empty-string
     * fallbacks.
     */
    public String getPrevShortWeek(int position) {
        String shortWeek = "";
        if (position >= 0 && position < getItemCount()) {
            ProgramDateItem item = (ProgramDateItem) getItem(position - 1);
            shortWeek = (item == null) ? "" : item.shortWeek;
        }
        return shortWeek;
    }


    /**
     * 更新item状态
     *
     * @param viewHolder 其在{@link DateItemPresenter#onBindViewHolder(Presenter.ViewHolder, Object)} 中作为参数
     */
    public void updateItemStyle(Presenter.ViewHolder viewHolder, boolean selected, boolean hasFocus, boolean isToday) {
        if (viewHolder == null) {
            Logger.warn("ProgramDateListAdapter", "CategoryItemViewHolder is null");
        } else {
            // Bold marks the selected day. Gaining focus scales the text to 1.29 and swaps in the
            // focused background; losing focus scales it back to 1 with the plain background.
            DateViewHolder itemViewHolder = (DateViewHolder) viewHolder;
            if (selected) {
                itemViewHolder.weekText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                itemViewHolder.weekText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
            if (hasFocus) {
                MenuViewAnimations.animateScale(itemViewHolder.weekText, 1.29f);
                itemViewHolder.weekText.setBackgroundResource(R.drawable.bg_program_focuse);

            } else {
                itemViewHolder.weekText.setBackgroundResource(R.drawable.bg_program);
                MenuViewAnimations.animateScale(itemViewHolder.weekText, 1f);
            }


            // White only when the selected day also holds focus on a non-touch device. Otherwise a
            // selected today gets the highlight colour and everything else gets the focus colour.
            if (selected && hasFocus && !SystemInfo.getInstance(context).isTouchSupport()) {
                itemViewHolder.weekText.setTextColor(whiteColor);
            } else if (selected && isToday) {
                itemViewHolder.weekText.setTextColor(highlightTextColor);
            } else {
                itemViewHolder.weekText.setTextColor(focusTextColor);
            }
        }
    }

    /**
     * Runs setItemAlpha on each view holder the adapter currently tracks, using that holder's
     * adapter position; null entries are skipped.
     */
    public void applyAlphaFrom(int selected) {
        for (ItemBridgeAdapter.ViewHolder category : getViewHolders()) {
            if (category == null) {
                continue;
            }
            setItemAlpha(selected, category.getPosition(), category.getViewHolder());
        }
    }


    void setItemAlpha(int selected, int position, Presenter.ViewHolder viewHolder) {
        // A negative selection means nothing is selected, so alphas are left as they are.
        if (selected < 0 || viewHolder == null) {
            return;
        }
        int count = getItemCount();
        int distance = Math.abs(selected - position);
        // Rows 7 or more away keep whatever alpha they already had.
        if (distance >= alphas.length) {
            return;
        }
        float alpha = 1f;
        // When the selection has at least 3 rows on each side in a list of 7 or more, distance is
        // doubled so the fade is steeper. With count 10 and selected 5, row 7 (distance 2) reads
        // alphas[4], about 0.55 without touch, and row 9 (distance 4, doubled to 8) gets farAlpha.
        // Near the ends the plain distance indexes the table, so with selected 1, row 4 reads
        // alphas[3], about 0.65.
        if (count >= 7 && selected >= 3 && selected < count - 3) {
            alpha = (distance * 2) < alphas.length ? alphas[distance * 2] : farAlpha;
        } else {
            alpha = alphas[distance];
        }
        viewHolder.view.setAlpha(alpha);
    }


    public class DateItemPresenter extends Presenter {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.program_date_list_item, parent, false);
            // Row height is forced to itemWidth. If the inflated layout came without params,
            // MATCH_PARENT-wide params are created.
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams == null) {
                layoutParams =
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemWidth);
            } else {
                layoutParams.height = itemWidth;
            }
            view.setLayoutParams(layoutParams);
            return new DateViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, Object item) {
            if (viewHolder == null) {
                return;
            }
            if (viewHolder == null) {
                return;
            }

            DateViewHolder categoryViewHolder = (DateViewHolder) viewHolder;
            ProgramDateItem programDateItem = (ProgramDateItem) item;


            // Stores the holder and item on the view through MenuViewAnimations.
            // onUnbindViewHolder clears both tags so a recycled view carries no stale item.
            MenuViewAnimations.setViewHolderTag(categoryViewHolder.view, categoryViewHolder);
            MenuViewAnimations.setItemTag(categoryViewHolder.view, programDateItem);
            // Binding resets the colour to focusTextColor; selection and focus styling is left to
            // updateItemStyle.
            categoryViewHolder.weekText.setTextColor(focusTextColor);
            categoryViewHolder.weekText.setText(programDateItem.week);
        }

        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {
            DateViewHolder categoryViewHolder = (DateViewHolder) viewHolder;
            // Ends any Animator stored under item_text_color_animator_id so a colour animation
            // does not keep running on a recycled view.
            final Object tag = categoryViewHolder.weekText.getTag(R.id.item_text_color_animator_id);
            if (tag != null && tag instanceof Animator) {
                ((Animator) tag).end();
            }
            MenuViewAnimations.setViewHolderTag(categoryViewHolder.view, null);
            MenuViewAnimations.setItemTag(categoryViewHolder.view, null);
        }

        @Override
        public void onViewAttachedToWindow(ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
        }

        @Override
        public void onViewDetachedFromWindow(ViewHolder holder) {
            super.onViewDetachedFromWindow(holder);
        }
    }

    public class DateViewHolder extends Presenter.ViewHolder {
        public TextView weekText;

        public DateViewHolder(View view) {
            super(view);
            weekText = (TextView) view.findViewById(R.id.tv_program_week);
        }
    }

}
