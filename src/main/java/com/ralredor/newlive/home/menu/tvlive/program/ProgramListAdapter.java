/*
 * Feeds a programme list through a leanback presenter, binding each ProgramContent to a row with
 * its title, play time and a status label. A rhythm animation is shown in place of the label for
 * the programme treated as now playing. Binding sets the base colours and status, and
 * updateProgramItem is called afterwards to restyle a row for selection and focus and to recompute
 * the playing state. The playing row must be on the current LiveController channel and either
 * match ProgramPresenter's pending content by hash code or, when nothing is pending, report
 * isPlaying. The status label comes from comparing start and end times with the server clock.
 */
package com.ralredor.newlive.home.menu.tvlive.program;

import android.animation.Animator;
import android.content.Context;
import androidx.leanback.widget.Presenter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.ralredor.appengine.log.Logger;
import com.ralredor.newlive.R;
import com.ralredor.newlive.core.ui.widget.recyclerview.GridBridgeAdapter;
import com.ralredor.newlive.home.menu.helper.MenuViewAnimations;
import com.ralredor.newlive.home.menu.widget.RhythmView;
import com.ralredor.tvcore.channel.LiveController;
import com.ralredor.tvcore.epg.ProgramContent;
import com.ralredor.tvcore.util.ServerTime;
import com.ralredor.tvcore.util.SystemInfo;
import com.ralredor.uicompat.scale.ScaleHelper;

public class ProgramListAdapter extends GridBridgeAdapter {

    private Context context;
    private int normalTitleColor;
    /**
     * Loaded from the same resource as normalThirdTitleColor, so booked and unbooked labels share
     * a colour when unfocused.
     */
    private int appointedTitleColor;
    private int normalThirdTitleColor;
    private int focusThirdTitleColor;
    private int focusTitleColor;
    private int itemWidth;

    public int getItemWidth() {
        return itemWidth;
    }

    public ProgramListAdapter(Context context) {
        this.context = context;
        focusTitleColor = context.getResources().getColor(R.color.menu_sub_title_focus);
        normalTitleColor = context.getResources().getColor(R.color.menu_sub_title_normal);
        focusThirdTitleColor = context.getResources().getColor(R.color.menu_third_title_focus);
        normalThirdTitleColor = context.getResources().getColor(R.color.menu_third_title_normal);
        appointedTitleColor = context.getResources().getColor(R.color.menu_third_title_normal);

        // Scaled from the p_150 dimension; the presenter applies it as the row height rather than
        // a width.
        itemWidth = ScaleHelper.getInstance().scale((int) context.getResources().getDimension(R.dimen.p_150));
    }


    @Override
    protected Presenter createPresenter() {
        return new ProgramItemPresenter();
    }


    /**
     * Picks the status label from the server clock: playing, ended (replay), or not yet started
     * (booked or not). A programme that has started but is not reported as playing also gets the
     * playing label.
     */
    private void updateStatusText(ProgramContent programContent, ProgramViewHolder programViewHolder) {
        if (programContent.isPlaying()) {
            programViewHolder.appointText.setText(R.string.living);//播出
        } else if (programContent.getEndTime() < ServerTime.getServerTime()) {//过去的
            programViewHolder.appointText.setText(R.string.back_play);//回看
        } else if (programContent.getStartTime() > ServerTime.getServerTime()) {//未来
            if (!programContent.isAppointment()) {
                programViewHolder.appointText.setText(R.string.appointment);//未预约
            } else {
                programViewHolder.appointText.setText(R.string.already_appointment); //已预约
            }
        } else {
            programViewHolder.appointText.setText(R.string.living);//播出
        }

    }


    /**
     * Restyles a bound row for its current selection and focus. The programme is looked up from
     * the holder's adapter position rather than passed in, and a row whose item at that position
     * is null is left unchanged.
     */
    public void updateProgramItem(Presenter.ViewHolder viewHolder, boolean selected, boolean hasFocus) {
        if (viewHolder == null) {
            Logger.warn("ProgramListAdapter", "CategoryItemViewHolder is null");
            return;
        }
        ProgramViewHolder programViewHolder = (ProgramViewHolder) viewHolder;
        ProgramContent programContent = (ProgramContent) getItem(getPosition((ProgramViewHolder) viewHolder));

        if (programContent == null) {
            return;
        }
        // isPlay means the programme belongs to the channel LiveController is on. When set, the
        // pending programme overrides the programme's own isPlaying flag. A pending hash equal to
        // this programme's marks it playing even if it has ended, and a different pending
        // programme removes the mark from the one on air.
        boolean isPlay = LiveController.getCurrentChannel()!=null && LiveController.getCurrentChannel().getId().equals(programContent.getChannelId());
        ProgramContent pendProgram = ProgramPresenter.getPendingContent();
        boolean isPlaying = isPlay && ((pendProgram != null && pendProgram.hashCode() == programContent.hashCode()) || (pendProgram == null && programContent.isPlaying()));
        // On the playing row the rhythm view replaces the status label.
        if (isPlaying) {
            programViewHolder.getPlayingView().setVisibility(View.VISIBLE);
            programViewHolder.appointText.setVisibility(View.GONE);
        } else {
            // Checking hasPlayingView first avoids inflating the stub just to hide it.
            if (programViewHolder.hasPlayingView()) {
                programViewHolder.getPlayingView().setVisibility(View.GONE);
            }
            programViewHolder.appointText.setVisibility(View.VISIBLE);
        }

        // Status text is recomputed on every call because the server clock and booking flag can
        // differ from their values at bind time.
        updateStatusText(programContent, programViewHolder);

        // Focus colours apply only when the row is both selected and focused on a non-touch
        // device; touch devices always get the normal colours.
        if (selected && hasFocus && !SystemInfo.getInstance(context).isTouchSupport()) {
            MenuViewAnimations.setTextColorIfChanged(focusTitleColor, programViewHolder.programNameText);
            MenuViewAnimations.setTextColorIfChanged(focusTitleColor, programViewHolder.playTimeText);
            MenuViewAnimations.setTextColorIfChanged(focusThirdTitleColor, programViewHolder.appointText);
            programViewHolder.appointText.setBackgroundResource(R.drawable.bg_channel_num_normal);
        } else {
            MenuViewAnimations.setTextColorIfChanged(normalTitleColor, programViewHolder.programNameText);
            MenuViewAnimations.setTextColorIfChanged(normalTitleColor, programViewHolder.playTimeText);
            // Both branches set bg_channel_num_normal, replacing the bg_appointed_normal
            // background set at bind time. Booked and unbooked rows differ only in which colour
            // field is used.
            if (programContent.isAppointment()) {
                programViewHolder.appointText.setBackgroundResource(R.drawable.bg_channel_num_normal);
                MenuViewAnimations.setTextColorIfChanged(appointedTitleColor, programViewHolder.appointText);
            } else {
                programViewHolder.appointText.setBackgroundResource(R.drawable.bg_channel_num_normal);
                MenuViewAnimations.setTextColorIfChanged(normalThirdTitleColor, programViewHolder.appointText);
            }
        }
        // The marquee follows whether the row view itself holds focus, not the hasFocus argument.
        MenuViewAnimations.setMarqueeEnabled(programViewHolder.programNameText, programViewHolder.view.hasFocus());
    }


    public class ProgramItemPresenter extends Presenter {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.program_list_item, parent, false);

            // Forces row height to itemWidth, creating MATCH_PARENT-wide params if the inflated
            // view has none.
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (layoutParams == null) {
                layoutParams =
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemWidth);
            } else {
                layoutParams.height = itemWidth;
            }
            view.setLayoutParams(layoutParams);
            return new ProgramViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, Object item) {
            if (viewHolder == null) {
                return;
            }
            if (viewHolder == null) {
                return;
            }

            ProgramViewHolder programViewHolder = (ProgramViewHolder) viewHolder;
            ProgramContent programContent = (ProgramContent) item;

            // Stores the holder and programme on the view through MenuViewAnimations;
            // onUnbindViewHolder clears both.
            MenuViewAnimations.setViewHolderTag(programViewHolder.view, programViewHolder);
            MenuViewAnimations.setItemTag(programViewHolder.view, programContent);
            // Holders are recycled, so binding resets colours and background to the unfocused
            // look; updateProgramItem then applies selection and focus styling.
            programViewHolder.playTimeText.setTextColor(normalTitleColor);
            programViewHolder.programNameText.setTextColor(normalTitleColor);
            programViewHolder.programNameText.setText(programContent.getTitle(context));
            programViewHolder.playTimeText.setText(programContent.getPlaytime());
            programViewHolder.appointText.setBackgroundResource(R.drawable.bg_appointed_normal);
            programViewHolder.appointText.setTextColor(appointedTitleColor);

            updateStatusText(programContent, programViewHolder);
            // Repeats the playing-state check from updateProgramItem so a freshly bound row shows
            // the right view before any restyle.
            boolean isPlay = LiveController.getCurrentChannel() != null && LiveController.getCurrentChannel().getId().equals(programContent.getChannelId());
            ProgramContent pendingContent = ProgramPresenter.getPendingContent();
            boolean isPlaying = isPlay && ((pendingContent != null && pendingContent.hashCode() == programContent.hashCode()) || (pendingContent == null && programContent.isPlaying()));
            if (isPlaying) {
                programViewHolder.getPlayingView().setVisibility(View.VISIBLE);
                programViewHolder.appointText.setVisibility(View.GONE);
            } else {
                if (programViewHolder.hasPlayingView()) {
                    programViewHolder.getPlayingView().setVisibility(View.GONE);
                }
                programViewHolder.appointText.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onUnbindViewHolder(ViewHolder viewHolder) {
            ProgramViewHolder programViewHolder = (ProgramViewHolder) viewHolder;
            // Ends colour animators on the play-time and title texts; the status text is not
            // checked.
            final Object tag1 = programViewHolder.playTimeText.getTag(R.id.item_text_color_animator_id);
            if (tag1 != null && tag1 instanceof Animator) {
                ((Animator) tag1).end();
            }
            final Object tag2 = programViewHolder.programNameText.getTag(R.id.item_text_color_animator_id);
            if (tag2 != null && tag2 instanceof Animator) {
                ((Animator) tag2).end();
            }


            // Clears the holder and item tags so a recycled view carries no stale programme.
            MenuViewAnimations.setViewHolderTag(programViewHolder.view, null);
            MenuViewAnimations.setItemTag(programViewHolder.view, null);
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


    public class ProgramViewHolder extends Presenter.ViewHolder {

        public TextView programNameText;
        public TextView appointText;
        /**
         * Null until first needed, because it is inflated lazily from a ViewStub; rows that never
         * play never create it.
         */
        public RhythmView playingView;
        public TextView playTimeText;

        public ProgramViewHolder(View view) {
            super(view);
            this.programNameText = (TextView) view.findViewById(R.id.tv_program_name);
            this.appointText = (TextView) view.findViewById(R.id.tv_appoint);
            this.playTimeText = (TextView) view.findViewById(R.id.tv_play_time);
        }

        /**
         * Reports whether the stub has already been inflated, without inflating it.
         */
        public boolean hasPlayingView() {
            return playingView != null;
        }

        /**
         * Only works once per stub, because a ViewStub removes itself from the hierarchy when
         * inflated and later lookups of stub_id no longer find it. getPlayingView caches the
         * result so this is not called twice.
         */
        private View inflateStub(int stub_id) {
            View stub = view.findViewById(stub_id);
            return ((ViewStub) stub).inflate();
        }

        public RhythmView getPlayingView() {
            if (playingView == null) {
                playingView = (RhythmView) inflateStub(R.id.playing_stub);
                // The new view copies the row's selected state and then enables its open
                // animation.
                playingView.setSelected(view.isSelected());
                playingView.setOpenAnimation(true);
            }
            return playingView;
        }
    }
}
