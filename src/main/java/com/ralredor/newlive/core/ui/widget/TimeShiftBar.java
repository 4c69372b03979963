/*
 * A seek bar for time-shifted TV that shows a two-hour window of one channel's timeline. It draws
 * half-hour tick marks, the start points of scheduled programs, and a cursor at the selected
 * instant with its clock time and program title. The selection moves in three ways: by D-pad keys,
 * with a Handler repeating the step while a key is held; by dragging, which slides the visible
 * window; and by tapping, which jumps to a point. setSelectTime and shiftRange update the shared
 * selectTime, rangeEnd and offsetTime, and onDraw reads them. The window arithmetic also depends
 * on msPerPixel and edgeOffset, which onMeasure computes. setChannelTime sets the channel and the
 * time bounds and resets rangeEnd, so the next onDraw rebuilds the window.
 */
package com.ralredor.newlive.core.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.ralredor.appengine.log.Logger;
import com.ralredor.newlive.R;
import com.ralredor.newlive.core.utils.DateUtils;
import com.ralredor.tvcore.epg.Program;
import com.ralredor.tvcore.epg.ProgramContent;
import com.ralredor.tvcore.epg.model.Channel;
import com.ralredor.tvcore.program.ProgramCache;
import com.ralredor.tvcore.util.ServerTime;
import com.ralredor.uicompat.scale.ScaleHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TimeShiftBar extends View {
   /**
    * 时间条所显示的时间区间(2小时)
    */
   private static final long RANGE = 2 * 60 * 60 * 1000L;
   /**
    * When false, the next onMeasure passes the spec width through ScaleHelper and then sets this
    * flag; later passes use the spec width unscaled.
    */
   private boolean sizeResolved = false;
   private OnSeekBarChangeListener seekListener;
   private ScaleHelper scaler;
   /**
    * 当前所选择的时间
    */
   private long selectTime;
   /**
    * 最大的回看时间
    */
   private long maxShiftMillis = 7 * 24 * 60 * 60 * 1000L;

   /**
    * Supplies the id for every ProgramCache lookup; while it is null, an empty id is passed
    * instead.
    */
   private Channel channel;
   /**
    * Holds the upper bound of the timeline. Only the value -1 makes getMaxTime follow ServerTime
    * live. setChannelTime stores the server time rounded to the minute, and until then the field
    * stays at its default of 0.
    */
   private long maxTime;
   public long getMaxShiftTime() {
      return maxShiftMillis;
   }

   /**
    * A negative time is clamped to 0, which makes the lower bound equal to the upper bound. A
    * redraw is posted even when the value is unchanged, and postInvalidate allows calls from a
    * non-UI thread.
    */
   public synchronized void setMaxShiftTime(long time) {
      if (time < 0) time = 0;
      if (time != maxShiftMillis) {
         this.maxShiftMillis = time;
      }
      postInvalidate();
   }

   public long getCurrentTime() {
      return selectTime;
   }

   /**
    * 滑块的宽度
    */
   private int currentPointWidth;
   /**
    * 滑块的高度
    */
   private int currentPointSize;
   /**
    * 滑块显示时间和节目名称的文本的宽度
    */
   int currentTextWidth;
   /**
    * 进度条的高度
    */
   private int barHeight;
   /**
    * 进度条左右两边缘的宽度
    */
   private int sideWidth;
   /**
    * 顶部文本区域中两行文本(时间和节目)之间的间距
    */
   private int barGap;
   /**
    * 顶部文本区域上下的内边距
    */
   private int labelPadding;
   /**
    * 时间文本的大小
    */
   private int timeTextSize;
   /**
    * 时间文本的颜色
    */
   private int timeTextColor;
   /**
    * 顶部文本区域与进度条之间的距离
    */
   private int topMargin;
   /**
    * seek触摸模式
    */
   private boolean dragging;
   /**
    * 触发拖动的宽度
    */
   private int touchSlop;
   /**
    * Holds the x of the previous touch event; onDragMove turns the difference from the new x into
    * a time shift.
    */
   private float lastX;
   /**
    * Holds the x where the touch went down; touchSlop is measured from here, both to start a drag
    * and in endDrag to tell a tap from a drag.
    */
   private float downX;
   /**
    * 指针id---用于触摸处理
    */
   private int pointerId = 0xFF;
   private Drawable backgroundDrawable;
   private Drawable leftEdgeDrawable;
   private Drawable rightEdgeDrawable;
   private Drawable currentPointDrawable;
   private Drawable currentTextDrawable;
   private Drawable timeTickDrawable;
   private Drawable programPointDrawable;

   private Rect drawRect = new Rect();
   /**
    * A static paint shared by every instance, so each drawing step sets its text size, alignment
    * and colour before it measures or draws.
    */
   private static final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
   /**
    * 选中时间点的三角形
    */
   Drawable triangleDrawable;
   /**
    * 三角形的宽度
    */
   int triangleWidth;
   /**
    * 三角形的高度
    */
   int triangleHeight;
   /**
    * 头部预留区域的高度(时间选中块+时间选中的日期)
    */
   int topAreaHeight;
   /**
    * 下半部分预留的高度（节目文本区域的高度）
    */
   int programAreaHeight;
   /**
    * 每个像素代表的毫秒
    */
   private long msPerPixel;
   /**
    * 范围结束的时间
    */
   private long rangeEnd;
   /**
    * 重叠区域的毫秒数
    */
   private long edgeOffset;
   /**
    * 偏移的时间
    */
   private long offsetTime;
   /**
    * 缓存的范围结束那天的节目单
    */
   private List<ProgramContent> programs;
   /**
    * 缓存的范围起始那天的节目单(与结束不在同一天时)
    */
   private List<ProgramContent> nextDayPrograms;
   /**
    * 节目标识的高度
    */
   private int iconHeight;
   /**
    * 节目标识的宽度
    */
   private int iconWidth;
   /**
    * 节目区域两行文本之间的间距
    */
   private int titleGap;
   /**
    * 节目(和时间)的大小
    */
   private int titleTextSize;
   /**
    * 节目文本颜色
    */
   private int programTextColor;
   /**
    * 节目文本区域距离进度条的距离
    */
   private int programTextTop;
   /**
    * 整点刻度的高度
    */
   private int shortTickHeight;
   /**
    * 半点刻度的高度
    */
   private int tallTickHeight;
   /**
    * 时间刻度的宽度
    */
   private int tickWidth;
   /**
    * 是否按住快进键
    */
   private boolean keyHeld = false;
   /**
    * 开始快进时焦点的时间
    */
   private long keyStartTime = -1;
   /**
    * 快进步长
    */
   private long seekStep = 10 * 1000;
   /**
    * 按住按键时持续移动的Handler
    */
   private Handler keyHandler = new Handler(Looper.getMainLooper()) {
      @Override
      public void handleMessage(Message msg) {
         // The repeat ends when onKeyUp removes the message, or when the view is disabled,
         // detached or loses focus. At a bound, shiftSelectTime returns false but the loop keeps
         // posting.
         super.handleMessage(msg);
         if (!isEnabled()) {
            stopKeyRepeat();
            return;
         }
         // 距离开始位置超过1小时后加大步长
         if (keyStartTime > 0 && Math.abs(keyStartTime - selectTime) > 60 * 60 * 1000L) {
            seekStep = 5 * 60 * 1000 + 10 * 1000;
         } else {
            seekStep = 30 * 1000 + 60 * 1000;
         }
         switch (msg.what) {
            case 0:
               shiftSelectTime(-seekStep);
               keyHandler.sendEmptyMessageDelayed(0, 50);
               break;
            case 1:
               shiftSelectTime(seekStep);
               keyHandler.sendEmptyMessageDelayed(1, 50);
               break;
         }
      }
   };
   /**
    * An index into the combined list (nextDayPrograms first, then programs) of the last program
    * found inside the window. -1 tells drawPrograms to start again from the last entry.
    */
   private int programIndex = -1;
   /**
    * Hold the day of month of rangeEnd and of getEndTime at the last fetch, so that
    * updateProgramLists only reloads schedules when one of them changes.
    */
   private int lastStartDay = -1;
   private int lastEndDay = -1;
   /**
    * During one drawPrograms pass, these hold the left edges of the last drawn text and icon, so
    * that drawProgram can skip an item that would overlap them; -1 means nothing has been drawn
    * yet.
    */
   private int lastTextLeft = -1;
   private int lastIconLeft = -1;

   /**
    * onEdgeReached gets 1 when right is pressed at the upper bound and 0 when left is pressed at
    * the lower bound.
    */
   public interface OnSeekBarChangeListener {
      void onProgressChanged(TimeShiftBar seekBar, long time);
      void onDragStart();
      void onDragEnd();
      void onEdgeReached(@Overstep int edge);

      @Retention(RetentionPolicy.SOURCE)
      public @interface Overstep {
      }
   }

   public long getMaxTime() {
      return maxTime == -1 ? ServerTime.getServerTime() : maxTime;
   }

   /**
    * When the window end is pinned at getMaxTime, the result is how far selectTime plus one hour
    * reaches past the bound, capped at edgeOffset. For example, with the selection 50 minutes
    * before the maximum, +10 minutes is returned (edgeOffset about 11 minutes). When the selection
    * is within an hour of the lower bound, a negative amount is returned, floored at -edgeOffset.
    * Otherwise the result is 0.
    */
   public long getOffsetTime() {
      long halfRange = RANGE / 2;

      if (rangeEnd == getMaxTime()) {
         return Math.min(selectTime + halfRange - getMaxTime(), edgeOffset);
      } else if (selectTime < getMinEndTime() + halfRange) {
         return Math.max(selectTime - halfRange - getMinEndTime(), -edgeOffset);
      }
      return 0L;
   }

   /**
    * This is the lower bound for the selection: the maximum minus the shift allowance, which
    * defaults to 7 days.
    */
   private long getMinEndTime() {
      return getMaxTime() - getMaxShiftTime();
   }

   /**
    * 根据指定时间向前或者向后移动滑块
    * @param delta  负数左移(向前)，正数右移(向后)
    */
   private boolean shiftSelectTime(long delta)
   {
       // Returns false without moving when the selection already sits at the bound in the step's
       // direction. Otherwise the target (kept in delta) is clamped to the bound and passed to
       // setSelectTime, which may stop short at a boundary point.
       if (delta > 0) {
           long maxTime = getMaxTime();
           if (selectTime >= maxTime) {
                return false;
           }
           delta = selectTime + delta;
           setSelectTime(delta <= maxTime ? delta : maxTime);
        } else {
           long minEndtime = getMinEndTime();
           if (selectTime <= minEndtime) {
                return false;
            }
           delta = selectTime + delta;
           setSelectTime(delta >= minEndtime ? delta : minEndtime);
        }

        return true;
    }

   /**
    * 设置指定时间为当前时间为所选择的时间
    * @param time
    */
   public void setChannelTime(long time, Channel channel) {
      this.channel = channel;
      this.maxTime = ServerTime.getServerTime();
      if (time > maxTime) {
         this.selectTime = maxTime;
      } else if (time < getMinEndTime()) {
         this.selectTime = getMinEndTime();
      } else {
         this.selectTime = time;
      }
      // 格式化时间到分钟
      // 如果刚过30s, 设置最大时间为下一分钟
      Calendar calendar = Calendar.getInstance();
      calendar.setTimeInMillis(maxTime);
      // At 30 seconds or more, the value goes to the next minute with seconds and milliseconds
      // cleared; for example, 12:00:45.300 becomes 12:01:00.000. Below 30 seconds, the value keeps
      // its seconds.
      if (calendar.get(Calendar.SECOND) >= 30) {
         calendar.add(Calendar.MINUTE, 1);
         DateUtils.clearTimeFields(calendar, Calendar.SECOND, Calendar.MILLISECOND);
      }
      maxTime = calendar.getTimeInMillis();
      calendar.setTimeInMillis(selectTime);
      if (calendar.get(Calendar.SECOND) >= 30) {
         calendar.add(Calendar.MINUTE, 1);
         DateUtils.clearTimeFields(calendar, Calendar.SECOND, Calendar.MILLISECOND);
      }
      selectTime = calendar.getTimeInMillis();
      // -1 tells onDraw to compute rangeEnd and offsetTime again from the new selection on the
      // next frame.
      rangeEnd = -1;
      invalidate();
   }

   /**
    * A move that crosses a boundary point (lower bound + broad, or maximum - broad) stops exactly
    * on that point, and a later call continues past it. With broad at 50 minutes and a maximum of
    * 20:00, a move from 19:05 to 19:20 stops at 19:10. Past the lower boundary, the window end is
    * the selection plus one hour, capped at the maximum; before it, the window end is pinned at
    * the lower bound + RANGE - edgeOffset.
    */
   public void setSelectTime(long time) {
      long maxTime = getMaxTime();
      long minEndTime = getMinEndTime();
      // An unchanged time returns here without recomputing the window or redrawing.
      if (time == selectTime) {
         return;
      }
      long broad = getCurrentBroad();
      if (time > selectTime) {
         // 跨过边界区域时先停在边界上
         if (time >= minEndTime + broad && selectTime < minEndTime + broad) {
            selectTime = minEndTime + broad;
         } else if (time >= maxTime - broad && selectTime < maxTime - broad) {
            selectTime = maxTime - broad;
         } else {
            selectTime = time;
         }
         if (selectTime >= minEndTime + broad) {
            rangeEnd = Math.min(selectTime + RANGE / 2, maxTime);
         } else {
            rangeEnd = minEndTime + RANGE - edgeOffset;
         }
         offsetTime = getOffsetTime();
         prefetchNextDayEpg();
      } else {
         // 跨过边界区域时先停在边界上
         if (time <= maxTime - broad && selectTime > maxTime - broad) {
            selectTime = maxTime - broad;
         } else if (time <= minEndTime + broad && selectTime > minEndTime + broad) {
            selectTime = minEndTime + broad;
         } else {
            selectTime = time;
         }
         // Unlike the forward branch, the backward branch chooses the window by the requested time
         // rather than by the stored selection.
         if (time >= minEndTime + broad) {
            rangeEnd = Math.min(selectTime + RANGE / 2, maxTime);
         } else {
            rangeEnd = minEndTime + RANGE - edgeOffset;
         }
         offsetTime = getOffsetTime();
         prefetchPrevDayEpg();
      }
      invalidate();
   }

   public TimeShiftBar(Context context) {
        this(context, null);
    }

    public TimeShiftBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * loadResources has to run first because the code below overrides its defaults from the XML
     * attributes and then scales every dimension through ScaleHelper. The view is made focusable
     * so that D-pad events reach onKeyDown.
     */
    public TimeShiftBar(
            Context context,
            AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadResources();

        scaler = ScaleHelper.getInstance();
        TypedArray a = context.obtainStyledAttributes(
        attrs, R.styleable.PlayControllerSeekBar, defStyleAttr, 0);
        // Attribute index 2 overrides barHeight and index 1 replaces the background drawable; when
        // neither is present, the values from loadResources stay.
        barHeight = scaler.scaleHeight(a.getDimensionPixelSize(2, barHeight));
        if (a.hasValue(1)) {
            backgroundDrawable = a.getDrawable(1);
        }

        sideWidth = scaler.scaleWidth(sideWidth);
        currentPointSize = scaler.scaleHeight(currentPointSize);
        currentPointWidth = scaler.scaleWidth(currentPointWidth);
        currentTextWidth = scaler.scaleWidth(currentTextWidth);
        barGap = scaler.scaleHeight(barGap);
        labelPadding = scaler.scaleHeight(labelPadding);
        timeTextSize = scaler.scale((float) timeTextSize);
        topMargin = scaler.scaleHeight(topMargin);
      triangleWidth = scaler.scaleWidth(triangleWidth);
      triangleHeight = scaler.scaleHeight(triangleHeight);
      iconHeight = scaler.scaleHeight(iconHeight);
      iconWidth = scaler.scaleWidth(iconWidth);
      titleGap = scaler.scaleHeight(titleGap);
      titleTextSize = scaler.scale((float) titleTextSize);
      programTextTop = scaler.scaleHeight(programTextTop);
      shortTickHeight = scaler.scaleHeight(shortTickHeight);
      tallTickHeight = scaler.scaleHeight(tallTickHeight);
      tickWidth = scaler.scaleWidth(tickWidth);

        a.recycle();
        setFocusable(true);
        setFocusableInTouchMode(true);
      touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
   }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Removes both repeat messages and resets the held state and the 10-second step, so that no
     * queued message keeps moving the selection after focus loss, detachment or disabling.
     */
    private void stopKeyRepeat() {
        keyHandler.removeMessages(0);
        keyHandler.removeMessages(1);
        keyHeld = false;
        keyStartTime = -1;
        seekStep = 10 * 1000;
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (!gainFocus) {
            stopKeyRepeat();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopKeyRepeat();
        super.onDetachedFromWindow();
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        seekListener = listener;
    }

    /**
     * Loads unscaled defaults; the constructor scales the dimensions afterwards, so calling this
     * method again later would undo that scaling.
     */
    private void loadResources() {
        barHeight = (int)getResources().getDimension(R.dimen.p_8);
        sideWidth = (int)getResources().getDimension(R.dimen.p_50);
        backgroundDrawable = getResources().getDrawable(R.drawable.bg_time_shift_bar);
        leftEdgeDrawable = getResources().getDrawable(R.drawable.bg_time_shift_bar_left);
        rightEdgeDrawable = getResources().getDrawable(R.drawable.bg_time_shift_bar_right);
        currentPointDrawable = getResources().getDrawable(R.drawable.ic_current_point);
        currentPointSize = (int)getResources().getDimension(R.dimen.p_70);
        currentPointWidth = (int)getResources().getDimension(R.dimen.p_38);
        currentTextWidth = (int)getResources().getDimension(R.dimen.p_340);
        currentTextDrawable = getResources().getDrawable(R.drawable.bg_time_shift_current_text);
        barGap = (int)getResources().getDimension(R.dimen.p_7);
        labelPadding = (int)getResources().getDimension(R.dimen.p_9);
        timeTextSize = (int)getResources().getDimension(R.dimen.p_30);
        timeTextColor = getResources().getColor(R.color.white_80);
        topMargin = (int)getResources().getDimension(R.dimen.p_40);
      triangleWidth = (int)getResources().getDimension(R.dimen.p_28);
      triangleHeight = (int)getResources().getDimension(R.dimen.p_15);
      triangleDrawable = getResources().getDrawable(R.drawable.ic_indication_triangle);
      programPointDrawable = getResources().getDrawable(R.drawable.ic_program_point);
      iconHeight = (int)getResources().getDimension(R.dimen.p_30);
      iconWidth = (int)getResources().getDimension(R.dimen.p_40);
      titleGap = (int)getResources().getDimension(R.dimen.p_7);
      titleTextSize = (int)getResources().getDimension(R.dimen.p_24);
      programTextColor = getResources().getColor(R.color.white_80);
      programTextTop = (int)getResources().getDimension(R.dimen.p_30);
      timeTickDrawable = getResources().getDrawable(R.drawable.bg_time_shift_time_ponit);
      shortTickHeight = (int)getResources().getDimension(R.dimen.p_20);
      tallTickHeight = (int)getResources().getDimension(R.dimen.p_16);
      tickWidth = (int)getResources().getDimension(R.dimen.p_6);
    }
    public void setBackgroundRangeDrawable(Drawable drawable) {
        backgroundDrawable = drawable;
        invalidate();
    }

    public Drawable getBackgroundDrawable() {
        return backgroundDrawable;
    }

    /**
     * The height is the sum of the top label area, topMargin, the bar, programTextTop and the
     * program text area. For example, a time text height of 40, labelPadding 9 and barGap 7 give
     * topAreaHeight = 80 + 18 + 7 = 105.
     */
    @Override protected synchronized void onMeasure(
            int widthMeasureSpec, int heightMeasureSpec) {
      int width;
      if (!sizeResolved) {
         width = ScaleHelper.getInstance().scaleWidth(MeasureSpec.getSize(widthMeasureSpec));
         sizeResolved = true;
      } else {
         width = MeasureSpec.getSize(widthMeasureSpec);
      }

      // 总高度=预留区域(2 * (时间选中的文本高度+上下的间距)+间距)+距离顶部的距离+进度条的高度+第一行文字的高度+第一行和第二行的间距+第二行文字的高度
      // 时间文本的总高度
      textPaint.setTextSize(timeTextSize);
      Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
      int timeTextHeight = fontMetricsInt.bottom - fontMetricsInt.top;
      // 节目文本的总高度
      textPaint.setTextSize(titleTextSize);
      fontMetricsInt = textPaint.getFontMetricsInt();
      int programTextHeight = fontMetricsInt.bottom - fontMetricsInt.top;
      topAreaHeight = 2 * timeTextHeight + 2 * labelPadding + barGap;
      programAreaHeight = 2 * programTextHeight + titleGap;
      int height = topAreaHeight + topMargin + barHeight + programTextTop + programAreaHeight; // 头部的预留高度+时间选择信息与时间条的间距+时间进度轴的高度+时间轴与节目列表的间隙
      if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
         width = MeasureSpec.getSize(width);
      }

      if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
         height = MeasureSpec.getSize(height);
      }
      // msPerPixel and edgeOffset are derived only here, so setSelectTime, getOffsetTime and
      // onDraw use zero for edgeOffset until the first measure pass.
      this.msPerPixel = 2 * 3600000L / (width - sideWidth);
      this.edgeOffset = (currentTextWidth / 2) * msPerPixel;
      setMeasuredDimension(width, height);
   }

    /**
     * The first left or right press moves one step at once and schedules the repeat after 500 ms.
     * It also cancels any repeat in the opposite direction. Further key-downs while keyHeld is set
     * are consumed without moving, because the Handler drives the motion. onDragStart fires on
     * every left or right key-down.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!isEnabled() || (getVisibility() != View.VISIBLE)) {
           return super.onKeyDown(keyCode, event);
        }

      if ((keyCode== KeyEvent.KEYCODE_DPAD_LEFT || keyCode== KeyEvent.KEYCODE_DPAD_RIGHT)
            && seekListener != null) {
         seekListener.onDragStart();
      }
        boolean received = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                long maxTime = getMaxTime();
                // The edge is reported, but the press is still consumed and shiftSelectTime then
                // returns false without moving.
                if (selectTime >= maxTime && seekListener != null) {
                   seekListener.onEdgeReached(1);
                }
                if (!keyHeld) {
                    keyHeld = true;
                    keyStartTime = selectTime;
                    keyHandler.removeMessages(0);
                    keyHandler.sendEmptyMessageDelayed(1, 500);
                    shiftSelectTime(seekStep);
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                long minEndTime = getMinEndTime();
                if (selectTime <= minEndTime && seekListener != null) {
                   seekListener.onEdgeReached(0);
                }
                if (!keyHeld) {
                    keyHeld = true;
                    keyStartTime = selectTime;
                    keyHandler.removeMessages(1);
                    keyHandler.sendEmptyMessageDelayed(0, 500);
                    shiftSelectTime(-seekStep);
                }
                break;
            default:
                received = super.onKeyDown(keyCode, event);
                break;
        }
        return received;
    }

    /**
     * Stops the repeat, restores the 10-second step and reports the final selection through
     * onProgressChanged. onDragEnd fires first, before the state is reset.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // With no arrow held, the key-up gets the default handling.
        if (!keyHeld) {
            return super.onKeyUp(keyCode, event);
        }
        boolean received = false;

        if (!isEnabled() || (getVisibility() != View.VISIBLE)) {
           return super.onKeyUp(keyCode, event);
        }

      if ((keyCode==KeyEvent.KEYCODE_DPAD_LEFT || keyCode==KeyEvent.KEYCODE_DPAD_RIGHT)
            && seekListener != null) {
         seekListener.onDragEnd();
      }

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                keyHandler.removeMessages(1);
                keyHandler.removeMessages(0);
                keyHeld = false;
                keyStartTime = -1;
                seekStep = 10 * 1000;
                // With the unchanged selection, setSelectTime returns at its equality check.
                setSelectTime(selectTime);
                received = true;
                if (seekListener != null) {
                   seekListener.onProgressChanged(this, selectTime);
                }
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                keyHandler.removeMessages(1);
                keyHandler.removeMessages(0);
                keyHeld = false;
                keyStartTime = -1;
                seekStep = 10 * 1000;
                setSelectTime(selectTime);
                received = true;
                if (seekListener != null) {
                   seekListener.onProgressChanged(this, selectTime);
                }
                break;
            default:
                received = super.onKeyUp(keyCode, event);
                break;
        }
        return received;
    }
   /**
    * Only a disabled view that is visible declines the event; every other path, including an
    * IllegalArgumentException from a stale pointer index, returns true.
    */
   @Override
   public boolean onTouchEvent(MotionEvent event) {
      if (!isEnabled() && (getVisibility() == View.VISIBLE)) {
         return false;
      }
      try {
         switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // ACTION_DOWN already calls beginDrag, so later moves go straight to onDragMove. On
            // release, endDrag turns a movement within touchSlop into a tap.
            case MotionEvent.ACTION_DOWN:
               // Tracks the last pointer in the event; its index is looked up again in every later
               // event through findPointerIndex.
               pointerId = event.getPointerId(event.getPointerCount() - 1);
               downX = event.getX(event.findPointerIndex(pointerId));
               lastX = downX;
               setPressed(true);
               beginDrag();
               disallowParentIntercept();
               invalidate();
               break;
            case MotionEvent.ACTION_MOVE:
               if (dragging) {
                  onDragMove(event);
               } else {
                  if (Math.abs(event.getX(event.findPointerIndex(pointerId)) - downX) > touchSlop) {
                     setPressed(true);
                     invalidate();
                     beginDrag();
                     // 直接处理moveto
                     onDragMove(event);
                     // 在左右移动的时候, 不移动父层级中的控件
                     disallowParentIntercept();
                  }
               }
               break;
            case MotionEvent.ACTION_UP:
               if (dragging) {
                  onDragMove(event);
                  endDrag(event);
                  setPressed(false);
               } else {
                  // 直接点击处理
                  beginDrag();
                  onDragMove(event);
                  endDrag(event);
               }
               invalidate();
               break;
            case MotionEvent.ACTION_CANCEL:
               if (dragging) {
                  endDrag(event);
                  setPressed(false);
               }
               invalidate();
               break;
         }
      } catch (IllegalArgumentException e) {
         Logger.errorWithThrowable("TimeShiftBar", "", e);
      }
      return true;

   }

   private void disallowParentIntercept() {
      if (getParent() != null) {
         getParent().requestDisallowInterceptTouchEvent(true);
      }
   }

   /**
    * Converts the pixel movement since the last event to time over the bar width (width - 2 *
    * sideWidth). For example, 91 px on a 1820 px bar is 0.05 * 7,200,000 = 360,000 ms, six
    * minutes. A repeated x returns before shiftRange is called.
    */
   private void onDragMove(MotionEvent event) {
      float backgroundWidth = getWidth() - 2 * sideWidth;
      float x = event.getX(event.findPointerIndex(pointerId));
      if (x == lastX) {
         return;
      }
      float delta = x - lastX;
      lastX = x;
      long timeOffset = (long) (delta / backgroundWidth * RANGE);
      shiftRange(timeOffset);
   }

   /**
    * A positive offset (finger moving right) moves the window earlier, so the content follows the
    * finger. rangeEnd is clamped so that it does not pass the maximum and the window start does
    * not go below the lower bound. The selection moves by the same clamped amount, keeping its
    * place on screen. For example, with rangeEnd at the maximum of 20:00, a 6-minute drag right
    * gives 19:54, and the selection also moves back 6 minutes.
    */
   public void shiftRange(long timeOffset) {
      if (timeOffset == 0) return;
      long maxTime = getMaxTime();
      long minTime = getMinEndTime();
      long rangeEnd = this.rangeEnd - timeOffset;
      // 最大时间永远不能超过maxTime
      rangeEnd = rangeEnd > maxTime ? maxTime : rangeEnd;
      // 起始时间不能小于minTime
      rangeEnd = rangeEnd - RANGE < minTime ? minTime + RANGE : rangeEnd;
      // The branch only picks the prefetch direction; the selection and rangeEnd updates are the
      // same in both branches, and a move fully absorbed by the clamp takes the else branch.
      if (rangeEnd > this.rangeEnd) {
         selectTime -= this.rangeEnd - rangeEnd;
         this.rangeEnd = rangeEnd;
         offsetTime = getOffsetTime();
         prefetchNextDayEpg();
      } else {
         selectTime -= this.rangeEnd - rangeEnd;
         this.rangeEnd = rangeEnd;
         offsetTime = getOffsetTime();
         prefetchPrevDayEpg();
      }
      invalidate();
   }

   private void prefetchNextDayEpg() {
      // Only when rangeEnd is 20:00 or later. This requests the schedule of the day after
      // rangeEnd; the listener ignores the result.
      if (DateUtils.getHourOfDay(rangeEnd) > 19) {
         Calendar calendar = Calendar.getInstance();
         calendar.setTimeInMillis(rangeEnd);
         calendar.add(Calendar.DATE, 1);
         // The callback is empty, so nothing is redrawn when the request completes.
         ProgramCache.getInstance().requestProgram(getContext(), channel == null ? "" : channel.getId(),
               ProgramCache.formatDate(calendar.getTimeInMillis()), new ProgramCache.ProgramCallback() {
                  @Override
                  public void onProgramLoaded(Program program) {
                  }
               });
      }
   }

   private void prefetchPrevDayEpg() {
      // Only before 05:00. This requests the schedule of the day before rangeEnd, with no
      // listener.
      if (DateUtils.getHourOfDay(rangeEnd) < 5) {
         Calendar calendar = Calendar.getInstance();
         calendar.setTimeInMillis(rangeEnd);
         calendar.add(Calendar.DATE, -1);
         ProgramCache.getInstance().requestProgram(getContext(), channel == null ? "" : channel.getId(),
               ProgramCache.formatDate(calendar.getTimeInMillis()), null);
      }
   }

   /**
    * Called on every ACTION_DOWN and for taps, so the listener sees onDragStart even for a plain
    * click.
    */
   void beginDrag() {
      if (seekListener != null) {
         seekListener.onDragStart();
      }
      dragging = true;
   }

   /**
    * onDragEnd is reported before the tap check, so it fires for drags and taps alike.
    */
   void endDrag(MotionEvent event) {
      if (seekListener != null) {
         seekListener.onDragEnd();
      }
      float moveX = event.getX(event.findPointerIndex(pointerId));
      dragging = false;
      //移动距离超过touchslop
      if (Math.abs(moveX - downX) > touchSlop) {
         return;
      }

      int[] position = new int[2];
      getLocationOnScreen(position);
      // A release whose screen y lies above the view's top edge is not treated as a tap.
      if (event.getRawY() < position[1]) {
         return;
      }
      // Tap to jump: x is mapped to a ratio of the window and clamped to 0..1. Example with width
      // 1920 and sideWidth 50: x = 960 gives (960 - 50) / 1820 = 0.5, which is getEndTime() + 1 h.
      // The result is capped at getMaxTime().
      int width = getWidth();
      float rightX = width - sideWidth, x;
      x = moveX;
      float ratio;
      if (x < sideWidth) {
         ratio = 0;
      } else if (x > rightX) {
         ratio = 1;
      } else {
         ratio = (x - sideWidth) / (width - 2 * sideWidth);
      }

      selectTime = Math.min((long) (ratio * RANGE) + getEndTime(), getMaxTime());
      invalidate();
      if (seekListener != null) {
         seekListener.onProgressChanged(this, selectTime);
      }

   }

   /**
    * The drawing order matters: ticks are drawn before the cursor so the cursor covers them, and
    * updateProgramLists runs before drawTimeBar and drawPrograms, which read the lists. drawRect
    * is one shared Rect, rewritten for every piece.
    */
   @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

      int width = getWidth();
      int top = getRangTop();

      // 初始化rangeEnd
      if (rangeEnd == -1) {
         // Uses the same rule as setSelectTime: centred on the selection past the lower boundary,
         // otherwise pinned near the lower bound.
         if (selectTime >= getMinEndTime() + getCurrentBroad()) {
            this.rangeEnd = Math.min(selectTime + RANGE / 2, getMaxTime());
         } else {
            this.rangeEnd = getMinEndTime() + RANGE - edgeOffset;
         }
         offsetTime = getOffsetTime();
      }

      // draw left edge
      drawRect.left = 0;
      drawRect.right = sideWidth;
      drawRect.top = top;
      drawRect.bottom = barHeight + top;
      leftEdgeDrawable.setBounds(drawRect);
      leftEdgeDrawable.draw(canvas);

      // draw background
      drawRect.left = sideWidth;
      drawRect.right = width - sideWidth;
      drawRect.top = top;
      drawRect.bottom = barHeight + top;
      backgroundDrawable.setBounds(drawRect);
      backgroundDrawable.draw(canvas);

      // draw right edge
      drawRect.left = width - sideWidth;
      drawRect.right = width;
      drawRect.top = top;
      drawRect.bottom = barHeight + top;

      rightEdgeDrawable.setBounds(drawRect);
      rightEdgeDrawable.draw(canvas);

      updateProgramLists();
      // 先画时间刻度线
      drawTimeTicks(canvas);

      // draw current point
      drawTimeBar(canvas);

       // 画选中的节目
       drawPrograms(canvas);

    }

   /**
    * Starts at the hour or half hour at or before rangeEnd and steps back 30 minutes while the
    * tick stays inside the window. For example, rangeEnd 20:47 with a window start of 18:47 gives
    * ticks at 20:30, 20:00, 19:30 and 19:00.
    */
   private void drawTimeTicks(Canvas canvas) {
      int minuteOfHour = DateUtils.getMinuteOfHour(rangeEnd);
      Calendar calendar = Calendar.getInstance();
      calendar.setTimeInMillis(rangeEnd);
      DateUtils.clearTimeFields(calendar, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND);
      if (minuteOfHour >= 30) {
         calendar.set(Calendar.MINUTE, 30);
      } else {
         calendar.set(Calendar.MINUTE, 0);
      }
      long time = calendar.getTimeInMillis();
      // 把calendar的时间设置为上半整点或者整点
      while (time >= getEndTime() && time <= rangeEnd) {
         int x = xOfTime(time);
         drawRect.left = x - tickWidth / 2;
         drawRect.right = x + tickWidth / 2;
         // time tick的bottom轴和background一直
         drawRect.bottom = getRangTop() + barHeight;
         // Half-hour ticks use tallTickHeight and full-hour ticks use shortTickHeight; every tick
         // bottom sits on the bar's bottom edge.
         if (DateUtils.getMinuteOfHour(time) > 0) {
            drawRect.top = drawRect.bottom - tallTickHeight;
         } else {
            drawRect.top = drawRect.bottom - shortTickHeight;
         }
         timeTickDrawable.setBounds(drawRect);
         timeTickDrawable.draw(canvas);
         time -= 30 * 60 * 1000;
      }
   }

   /**
    * Returns the y of the bar's top edge: the label area plus the gap below it.
    */
   private int getRangTop() {
      return topAreaHeight + topMargin;
   }
   /**
    * 时间条占时间区间的半数减去边缘重叠的部分
    */
   private long getCurrentBroad() {
      return RANGE / 2 - edgeOffset;
   }
   /**
    * Returns the start time of the visible window. A non-zero offset moves the start later by its
    * absolute value; for example, rangeEnd 20:00 with a 10-minute offset gives 18:10.
    */
   private long getEndTime() {
      return  offsetTime != 0 ? rangeEnd - RANGE + Math.abs(offsetTime) : rangeEnd - RANGE;
   }
   /**
    * Returns -1 for a time outside the window. For a negative offset, the fraction is measured
    * from rangeEnd - RANGE instead of from the window start. For example, with a 10-minute
    * positive offset, rangeEnd 20:00 and time 19:10, the fraction is 60 / 120 = 0.5, which gives x
    * = 0.5 * 1820 + 50 = 960.
    */
   private int xOfTime(long time) {
      if (time > rangeEnd || time < getEndTime()) {
         return -1;
      }

      double offset = offsetTime >= 0 ? (time - getEndTime()) * 1.0 / RANGE : (time - (getEndTime() + offsetTime)) * 1.0 / RANGE;
      return (int)(offset * (getWidth() - 2 * sideWidth)) + sideWidth;

   }


    /**
     * A selection outside the window gets x = -1 from xOfTime, and the cursor, label and triangle
     * are centred there.
     */
    private void drawTimeBar(Canvas canvas) {
      int cursorLeft = xOfTime(selectTime);
      final int top = getRangTop();
      drawRect.left = cursorLeft - currentPointWidth / 2;
      drawRect.right = cursorLeft + currentPointWidth / 2;
      drawRect.top = top + barHeight / 2 - currentPointSize / 2;
      drawRect.bottom = drawRect.top + currentPointSize;

        currentPointDrawable.setBounds(drawRect);
        currentPointDrawable.draw(canvas);

      drawRect.left = cursorLeft - currentTextWidth / 2;
      drawRect.right = cursorLeft + currentTextWidth / 2;
      drawRect.top = 0;
      drawRect.bottom = topAreaHeight;

      currentTextDrawable.setBounds(drawRect);
      currentTextDrawable.draw(canvas);

      // 画时间指示三角形
      drawRect.left = cursorLeft - triangleWidth / 2;
      drawRect.right = cursorLeft + triangleWidth / 2;
      drawRect.top = topAreaHeight;
      drawRect.bottom = topAreaHeight + triangleHeight;

      triangleDrawable.setBounds(drawRect);
      triangleDrawable.draw(canvas);

      // 画selectTime的时间和日期
      textPaint.setTextSize(timeTextSize);
      textPaint.setTextAlign(Paint.Align.CENTER);
      textPaint.setColor(timeTextColor);
      Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
      String time;
      // 第一行文本(时间)的基线
      int topArea = topAreaHeight / 2 - barGap / 2 - fontMetricsInt.bottom;
      // The exact upper and lower bounds get fixed labels instead of a clock time; any other
      // selection gets an optional day label and the clock.
      if (selectTime == getMaxTime()) {
         time = "直播中";
      } else if (selectTime == getMinEndTime()) {
         time = "已到达7天回看起点";
      } else {
         String day = dayLabel(selectTime);
         time = TextUtils.isEmpty(day) ? DateUtils.formatClock(selectTime) : day + " " + DateUtils.formatClock(selectTime);
      }
      canvas.drawText(time, cursorLeft, topArea, textPaint);
      // 下面的文本画节目信息(放在时间的下方)
      topArea = topAreaHeight / 2 + barGap / 2 - fontMetricsInt.ascent;
      ProgramContent program = programAt(selectTime);
      String name = "";
      if (program != null && !TextUtils.isEmpty(program.getTitle())) {
         name = program.getTitle();
      }
       // Titles longer than 10 characters are cut to 10 and followed by an ellipsis.
       if (name.length() > 10) {
         name = name.substring(0, 10) + "...";
       }
      canvas.drawText(name, cursorLeft, topArea, textPaint);
    }

   /**
    * Returns an empty string for today, the yesterday label for yesterday, and DateUtils' day
    * label for other days.
    */
   private String dayLabel(long time) {
      return DateUtils.isToday(time) ? "" : DateUtils.isYesterday(time) ? "昨天" : DateUtils.getDayLabel(time);
   }

   /**
    * Picks programs when the time's day of month matches rangeEnd's, otherwise nextDayPrograms. A
    * program matches when start <= time < end. When no match is found, the schedule of the day
    * before the time is searched, which finds a program that started before midnight and runs into
    * the time's day.
    */
   private ProgramContent programAt(long time) {
      // 如果rangeEnd是今天的，则直接查找今天的program
      List<ProgramContent> contents = DateUtils.getDayOfMonth(time) == DateUtils.getDayOfMonth(rangeEnd) ? programs : nextDayPrograms;
      // 遍历当前节目列表
      if (contents != null && contents.size() > 0) {
         for (ProgramContent p : contents) {
            if (p != null && time >= p.getStartTime() && time < p.getEndTime()) {
               return p;
            }
         }
      }
      // 找不到时再查找前一天的节目单
      Calendar calendar = Calendar.getInstance();
      calendar.setTimeInMillis(time);
      calendar.add(Calendar.DATE, -1);
      Program program = ProgramCache.getInstance().getProgram(channel == null ? "" : channel.getId(), ProgramCache.formatDate(calendar.getTimeInMillis()));
      if (program == null || program.getContent() == null || program.getContent().size() <= 0) {
         return null;
      }
      for (ProgramContent p : program.getContent()) {
         if (p != null && time >= p.getStartTime() && time < p.getEndTime()) {
            return p;
         }
      }
      return null;
   }

   /**
    * Reloads only when rangeEnd's day or the window start's day changes, and then resets
    * programIndex so that drawPrograms seeds it again from the end of the new lists.
    */
   private void updateProgramLists() {
      int currentDay = DateUtils.getDayOfMonth(rangeEnd);
      int lastDay = DateUtils.getDayOfMonth(getEndTime());
      if (currentDay == lastStartDay && lastDay == lastEndDay) {
         return;
      }
      this.programIndex = -1;
      // 如果范围的开始和结束在同一天，只需要获取一天的program
      if (currentDay == lastDay) {
         lastStartDay = currentDay;
         lastEndDay = lastDay;
         programs = fetchPrograms(rangeEnd);
         nextDayPrograms = null;
         return;
      }
      // 不在同一天，分别获取两天的program
      lastStartDay = currentDay;
      lastEndDay = lastDay;
      nextDayPrograms = fetchPrograms(getEndTime());
      programs = fetchPrograms(rangeEnd);
   }

   /**
    * Returns null when the cache has no schedule for that day.
    */
   private List<ProgramContent> fetchPrograms(long date) {
      Program program = ProgramCache.getInstance().getProgram(channel == null ? "" : channel.getId(), ProgramCache.formatDate(date));
      return program != null ? program.getContent() : null;
   }

   /**
    * Indexes 0 to nextProgramSize - 1 address nextDayPrograms, and the rest address programs. A
    * forward scan from programIndex + 1 collects programs starting inside the window and stops at
    * the first one that starts after rangeEnd. A backward scan from programIndex collects more and
    * stops at the first one that starts before the window. Both early stops rely on each list
    * being in start-time order. programIndex then moves to the last in-window match found forward,
    * so the next frame starts near the window end.
    */
   private void drawPrograms(Canvas canvas) {
      int preProgramSize = this.programs != null ? programs.size() : 0;
      int nextProgramSize = this.nextDayPrograms != null ? nextDayPrograms.size() : 0;
      // 初始化index---从后开始算
      if (programIndex == -1) {
         // 当前在同一天
         if (lastStartDay == lastEndDay) {
            programIndex = preProgramSize - 1;
         } else {
            programIndex = preProgramSize + nextProgramSize - 1;
         }
      }
      if (programIndex < 0 && programIndex >= nextProgramSize + preProgramSize) {
         return;
      }

      // Resets the overlap markers every frame so that drawProgram compares only against items
      // drawn in this pass.
      lastTextLeft = lastIconLeft = -1;
      long min = getEndTime();
      int newIndex = programIndex, i;
      List<ProgramContent> rangePrograms = new ArrayList<>();
      for (i = programIndex + 1; i < preProgramSize + nextProgramSize; i++) {
         ProgramContent program;
         if (i >= nextProgramSize) {
            int index = i - nextProgramSize;
            program = this.programs.get(index);
         } else {
            program = this.nextDayPrograms.get(i);
         }
         if (program == null) {
            continue;
         }
         if (program.getStartTime() <= rangeEnd && program.getStartTime() >= min) {
            // 加入当前区间节目列表
            rangePrograms.add(program);
            newIndex = i;
         } else if (program.getStartTime() > rangeEnd) {
            break;
         }
      }

      for (i = programIndex; i >= 0; i--) {
         ProgramContent program;
         if (i >= nextProgramSize) {
            int index = i - nextProgramSize;
            program = this.programs.get(index) ;
         } else {
            program = this.nextDayPrograms.get(i);
         }
         if (program == null) {
            continue;
         }
         if (program.getStartTime() <= rangeEnd && program.getStartTime() >= min) {
            // 加入当前区间节目列表
            rangePrograms.add(program);
         } else if (program.getStartTime() < min) {
            break;
         }
      }

      if (rangePrograms != null && rangePrograms.size() > 0) {
         programIndex = newIndex;
         for (ProgramContent program : rangePrograms) {
            drawProgram(canvas, program);
         }
      }

   }

    /**
     * The icon is centred on the program's start x. It is skipped when its right edge passes the
     * last drawn icon's left edge; for example, a previous left of 500 with iconWidth 40 and a new
     * left of 490 gives 510 > 500, so it is skipped. The two text lines follow the same baseline
     * scheme as drawTimeBar and are skipped on overlap, even when the icon was drawn.
     */
    private void drawProgram(Canvas canvas, ProgramContent program) {
       int left = xOfTime(program.getStartTime());
       int top = getRangTop();
       // icon不能覆盖
       if (lastIconLeft != -1 && left + iconWidth / 2 > lastIconLeft) {
          return;
       }
       drawRect.left = left - iconWidth / 2;
       drawRect.right = left + iconWidth / 2;
       drawRect.top = top + barHeight / 2 - iconHeight / 2;
       drawRect.bottom = drawRect.top + iconHeight;
       // 记录上一个icon的左边界
       lastIconLeft = drawRect.left;
       programPointDrawable.setBounds(drawRect);
       programPointDrawable.draw(canvas);

       // 画节目信息
       String day = dayLabel(program.getStartTime());
       String hour = TextUtils.isEmpty(day) ? DateUtils.formatClock(program.getStartTime()) : day + " " + DateUtils.formatClock(program.getStartTime());
       String programName = "";
       if (program != null && !TextUtils.isEmpty(program.getTitle())) {
          programName = program.getTitle();
       }
       // Names longer than 8 characters are cut to 8 plus an ellipsis, so the wider of the two
       // lines decides the overlap test.
       if (programName.length() > 8) {
          programName = programName.substring(0, 8) + "...";
       }

       // measure文本的宽度
       textPaint.setTextSize(titleTextSize);
       textPaint.setTextAlign(Paint.Align.CENTER);
       textPaint.setColor(programTextColor);
       int hourWidth = (int)textPaint.measureText(hour);
       int nameWidth = (int) textPaint.measureText(programName);
       int textWidth = Math.max(hourWidth, nameWidth);

       // 文本不能覆盖后一个节目的文本
       if (lastTextLeft != -1 && left + textWidth / 2 > lastTextLeft) {
          return;
       }

       // icon画好之后就开始画文本
       lastTextLeft = left - textWidth / 2;
       Paint.FontMetricsInt fontMetricsInt = textPaint.getFontMetricsInt();
       int programTop = top + programTextTop + programAreaHeight / 2 - titleGap / 2 - fontMetricsInt.bottom;
       canvas.drawText(hour, left, programTop, textPaint);
       programTop = top + programTextTop + programAreaHeight / 2 + titleGap / 2 - fontMetricsInt.ascent;
       canvas.drawText(programName, left, programTop, textPaint);

    }
}
