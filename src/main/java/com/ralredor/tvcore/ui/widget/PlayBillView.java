/*
 * Channel info bar shown over playback. It inflates its own layout, caches its child views and
 * registers its ad container with AdScreenManager during construction. Callers fill it with
 * setChannel, setPlayBill, setMemberStyle and setTimeShiftVisible, then toggle it with showBill
 * and hideBill. Those two go through DisplayManager under DisplayManager.screenKey and
 * screenPriority, and showing or hiding the bar also shows or hides the screen ad.
 */
package com.ralredor.tvcore.ui.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralredor.appengine.log.Logger;
import com.ralredor.tvcore.R;
import com.ralredor.tvcore.ad.screen.AdScreenManager;
import com.ralredor.tvcore.epg.ProgramContent;
import com.ralredor.tvcore.display.DisplayManager;
import com.ralredor.tvcore.display.DisplayItem;
import com.ralredor.tvcore.util.DateUtils;
import com.ralredor.tvcore.util.ScaleUtils;
import com.ralredor.uicompat.scale.ScaleLinearLayout;

/**
 * 频道节目单信息栏
 */
public class PlayBillView extends ScaleLinearLayout{


    private TextView channelNameView;
    private ArialBlackTextView channelNumView;
    private TextView timeShiftView;
    private TextView memberView;
    private TextView nowContentView;
    private TextView nowTimeView;
    private TextView nextTimeView;
    private TextView nextContentView;
    private RelativeLayout adContainer;

    /**
     * Kept for resource lookups, the package-name check and AdScreenManager calls after
     * construction.
     */
    private final Context context;

    public PlayBillView(Context context) {
        this(context, null);
    }

    public PlayBillView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot true, so the layout's views become children of this view and
        // initViews can find them right away; initViews must run after this line.
        inflater.inflate(R.layout.view_channel_playbill, this, true);
        initViews();
    }

    public void showBill() {
        // Reuses the item already registered under the screen key only when its target is this
        // view; a missing item, a null target or another view's item is replaced by a new item
        // bound to this instance.
        DisplayItem item = DisplayManager.find(DisplayManager.screenKey);
        if (item == null || item.target == null || item.target.get() != PlayBillView.this) {
            item = new DisplayItem(PlayBillView.this, DisplayManager.screenKey, DisplayManager.screenPriority) {
                @Override
                protected boolean onShow() {
                    // Shows the ad together with the bar and reports the show as handled.
                    AdScreenManager.getInstance(PlayBillView.this.context).show();
                    PlayBillView.this.setVisibility(VISIBLE);
                    return true;
                }

                @Override
                protected boolean onHide() {
                    // shown is the item's own flag; when it is false the hide does nothing and
                    // returns false. INVISIBLE keeps the bar's layout space.
                    if (shown) {
                        AdScreenManager.getInstance(PlayBillView.this.context).hide();
                        PlayBillView.this.setVisibility(INVISIBLE);
                        return true;
                    }
                    return false;
                }
            };
            DisplayManager.register(item);
        }
        // Runs on every call, whether the item was found or newly registered.
        DisplayManager.show(item);
    }

    public void hideBill() {
        // Hides whatever item holds the screen key, not only one created by this view.
        DisplayManager.hideByKey(DisplayManager.screenKey);
    }

    private void initViews() {
        channelNameView = findView(R.id.tv_playbill_channel_name);
        bringChildToFront(channelNameView);

        // Rounds the background corners to the scaled p_50 dimension. If the view is missing or
        // its background is not a GradientDrawable, the exception is caught and the inflated
        // background is kept.
        try{
            LinearLayout linearBg = (LinearLayout) findView(R.id.linear_bg_playbill);
            GradientDrawable drawable = (GradientDrawable) linearBg.getBackground();
            drawable.setCornerRadius(ScaleUtils.nearestScaledSize((int) getResources().getDimension(R.dimen.p_50)));
            linearBg.setBackgroundDrawable(drawable);
        }catch (Exception e){
        }

        timeShiftView = findView(R.id.tv_time_shift);
        memberView = findView(R.id.tv_member);
        channelNumView = findView(R.id.tv_playbill_channel_num);
        nowContentView = findView(R.id.tv_playbill_now_content);
        nowTimeView = findView(R.id.tv_playbill_now_time);
        nextContentView = findView(R.id.tv_playbill_next_content);
        nextTimeView = findView(R.id.tv_playbill_next_time);
        adContainer = findView(R.id.relative_playbill_ad);

        // For one specific host package, the left/right hint icon and text are removed from the
        // layout.
        if ("com.belviza.tvlive2".equals(context.getPackageName())) {
            ImageView leftRight = findView(R.id.iv_left_right);
            TextView tvLeftRight = findView(R.id.tv_left_right);
            leftRight.setVisibility(GONE);
            tvLeftRight.setVisibility(GONE);
        }

        // Registers this bar's ad container with AdScreenManager once, at construction.
        AdScreenManager.getInstance(context).setContainer(adContainer);
    }

    /**
     * 设置播放视频信息
     *
     */
    public void setPlayBill(ProgramContent[] videoPlayBill) {
        String nowContent="";
        String nowTime="";
        String nextContent="";
        String nextTime="";
        // A null or empty array leaves all four strings empty, which shows placeholder titles and
        // blank times. The next program is filled whenever there are at least two entries.
        if(videoPlayBill!=null){
            int size = videoPlayBill.length;
            if(size>0){
                nowContent = videoPlayBill[0].getTitle(context);
                nowTime = DateUtils.formatHourMinute(videoPlayBill[0].getStartTime());
                if(size>=2){
                    nextContent = videoPlayBill[1].getTitle(context);
                    nextTime = DateUtils.formatHourMinute(videoPlayBill[1].getStartTime());
                }
            }
        }
        // An entry that exists but has an empty title also falls back to the placeholder. Example:
        // a one-entry array puts its title and start time on the now row, and the placeholder with
        // a blank time on the next row.
        if (TextUtils.isEmpty(nowContent)) {
            nowContentView.setText(context.getString(R.string.playbill_content_null));
        } else {
            nowContentView.setText(nowContent);
        }
        nowTimeView.setText(nowTime);

        if(TextUtils.isEmpty(nextContent)){
            nextContentView.setText(context.getString(R.string.playbill_content_null));
        }else{
            nextContentView.setText(nextContent);
        }
        nextTimeView.setText(nextTime);
    }

    /**
     * GONE rather than INVISIBLE, so the badge takes no space when hidden.
     */
    public void setTimeShiftVisible(boolean visible){
        if (visible) {
            timeShiftView.setVisibility(View.VISIBLE);
        } else {
            timeShiftView.setVisibility(View.GONE);
        }
    }

    /**
     * True switches the name, number, member label and time-shift badge to the member colors and
     * shows the label. False restores the normal colors and removes the label from the layout.
     * Both branches set every styled property, so calls can alternate freely.
     */
    public void setMemberStyle(boolean isFree) {
        if (isFree) {
            channelNameView.setTextColor(context.getResources().getColor(R.color.playbill_num_member));
            channelNumView.setTextColor(context.getResources().getColor(R.color.playbill_num_member));
            memberView.setTextColor(context.getResources().getColor(R.color.playbill_num_member));
            timeShiftView.setBackgroundResource(R.drawable.bg_playbill_shift_member);
            timeShiftView.setTextColor(context.getResources().getColor(R.color.playbill_num_member));
            memberView.setVisibility(View.VISIBLE);
        } else {
            channelNameView.setTextColor(context.getResources().getColor(R.color.playbill_num_normal));
            channelNumView.setTextColor(context.getResources().getColor(R.color.playbill_num_normal));
            memberView.setTextColor(context.getResources().getColor(R.color.playbill_shift_normal));
            timeShiftView.setTextColor(context.getResources().getColor(R.color.playbill_shift_normal));
            timeShiftView.setBackgroundResource(R.drawable.bg_playbill_shift_normal);
            memberView.setVisibility(View.GONE);
        }
    }

    public void setChannel(String channelName, int channelId) {
        // The number is written as text first so the scale below can follow its character count.
        channelNumView.setText(channelId + "");

        // Narrows wide numbers to fit: 7 or 42 keep scale 1, 123 gets 0.6 and 1234 gets 0.5. A
        // minus sign counts as a character, so -12 also gets 0.6.
        int channelNumLen = channelNumView.getText().toString().length();
        if (channelNumLen == 3) {
            channelNumView.setTextScaleX(0.6f);
        } else if (channelNumLen > 3) {
            channelNumView.setTextScaleX(0.5f);
        } else {
            channelNumView.setTextScaleX(1f);
        }
        // A null or empty name clears the name text.
        channelNameView.setText(TextUtils.isEmpty(channelName) ? "" : channelName);

        // Each channel change shows the screen ad directly, without going through DisplayManager.
        AdScreenManager.getInstance(context).show();
    }

    @SuppressWarnings("unchecked")
    public final <E extends View> E findView(int id) {
        try {
            return (E) findViewById(id);
        } catch (ClassCastException ex) {
            Logger.errorWithThrowable("TAG", "Could not cast View to concrete class", ex);
            throw ex;
        }
    }

}
