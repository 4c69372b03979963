/*
 * Draws a horizontal playback seek bar made of a background track, a played range, a buffered
 * range and a vertical thumb line. It also draws a time label under the thumb and a total label
 * above the right end. Progress, secondary progress and max are integers that the setters clamp
 * into [0, max-1]. The labels read them as milliseconds, either as minutes:seconds or, in live
 * mode, as a wall-clock time counted back from now. D-pad left/right moves progress by a step that
 * updateStep picks from max, and touch maps the finger's x to a fraction of the view width. Both
 * input paths report to a SeekBarListener in the order start tracking, stop tracking, then
 * progress changed.
 */
package com.ralredor.newlive.core.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.ralredor.appengine.log.Logger;
import com.ralredor.newlive.R;
import com.ralredor.uicompat.scale.ScaleHelper;

import java.util.Calendar;
import java.util.Locale;

public class PlayControllerSeekBar extends View {

    /**
     * One Paint shared by every instance of the class; drawThumb sets its alpha, shadow, text size
     * and color before each use.
     */
    private static final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private SeekBarListener listener;

    private int touchSlop;

    private Drawable backgroundDrawable;
    private Drawable progressDrawable;
    private Drawable secondProgressDrawable;
    private int barHeight;
    private Rect backgroundRect;

    private Drawable thumbLineDrawable;
    private int thumbLineWidth;
    private int thumbLineHeight;
    private int thumbTextSize;
    private int thumbTextColor;
    private int thumbTextSpace;
    private Rect thumbRect;

    private int totalInfoTextSize;
    private int totalInfoTextColor;
    private boolean totalTimeVisible = true;
    private int infoSpace;

    /**
     * Id of the pointer whose x drives seeking; ACTION_DOWN sets it, and every later move and up
     * looks it up again.
     */
    private int activePointerId = 255;

    private int progress;
    private int secondaryProgress;
    private int max;
    /**
     * Milliseconds moved per D-pad press. updateStep recomputes it from max on every setMax call,
     * and it stays 0 until setMax has run.
     */
    private int keyStep;
    private boolean liveMode;

    private float touchDownX;
    /**
     * How far the thumb line reaches beyond the top of the bar: half the amount by which the thumb
     * is taller than the bar, or 0.
     */
    private float thumbOffset;
    private boolean tracking;

    /**
     * Set after the first onMeasure, so ScaleHelper scales the spec width only once.
     */
    private boolean measured = false;

    private ScaleHelper scaler = ScaleHelper.getInstance();

    public PlayControllerSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayControllerSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Defaults are loaded first so that each styled attribute lookup below falls back to them.
        initDefaults();

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PlayControllerSeekBar, defStyleAttr, 0);

        // Each dimension is scaled by ScaleHelper after the lookup, so a resource default is
        // scaled too when the layout omits the attribute.
        thumbLineHeight = scaler.scaleHeight(a.getDimensionPixelSize(6, thumbLineHeight));
        thumbLineWidth = scaler.scaleWidth(a.getDimensionPixelSize(7, thumbLineWidth));
        thumbTextSpace = scaler.scaleHeight(a.getDimensionPixelSize(10, thumbTextSpace));
        if (a.hasValue(5)) {
            thumbLineDrawable = a.getDrawable(5);
        }
        thumbTextColor = a.getColor(8, thumbTextColor);
        thumbTextSize = scaler.scale((float) a.getDimensionPixelSize(9, thumbTextSize));

        barHeight = scaler.scaleHeight(a.getDimensionPixelSize(2, barHeight));
        if (a.hasValue(1)) {
            backgroundDrawable = a.getDrawable(1);
        }
        if (a.hasValue(3)) {
            progressDrawable = a.getDrawable(3);
        }
        if (a.hasValue(4)) {
            secondProgressDrawable = a.getDrawable(4);
        }

        totalInfoTextSize = scaler.scale((float) a.getDimensionPixelSize(12, totalInfoTextSize));
        totalInfoTextColor = a.getColor(11, totalInfoTextColor);

        infoSpace = scaler.scaleWidth(a.getDimensionPixelSize(0, infoSpace));

        a.recycle();

        // Runs after all attribute reads because it needs the final thumb and bar heights.
        computeThumbOffset();

        // Focusable so the view can receive the D-pad events handled in onKeyDown and onKeyUp.
        setFocusable(true);
        setFocusableInTouchMode(true);

        ViewConfiguration config = ViewConfiguration.get(getContext());

        // Minimum horizontal travel before a move that began without tracking turns into a drag.
        touchSlop = config.getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setOnSeekBarChangeListener(SeekBarListener seekBarListener) {
        this.listener = seekBarListener;
    }

    @SuppressWarnings("deprecation")
    private void initDefaults() {
        Resources resources = getResources();
        thumbLineHeight = (int) resources.getDimension(R.dimen.p_30);
        thumbLineWidth = (int) resources.getDimension(R.dimen.p_5);
        thumbTextSpace = (int) resources.getDimension(R.dimen.p_14);
        thumbLineDrawable = resources.getDrawable(R.color.white);
        thumbTextColor = resources.getColor(R.color.white);
        thumbTextSize = (int) resources.getDimension(R.dimen.p_35);

        barHeight = (int) resources.getDimension(R.dimen.p_15);
        backgroundDrawable = resources.getDrawable(R.drawable.play_seek_bar_background);
        progressDrawable = resources.getDrawable(R.drawable.shape_play_seek_bar_progress);
        secondProgressDrawable = resources.getDrawable(R.drawable.play_seek_bar_second_progress);

        totalInfoTextSize = (int) resources.getDimension(R.dimen.p_35);
        totalInfoTextColor = resources.getColor(R.color.white);
        infoSpace = (int) resources.getDimension(R.dimen.p_15);
        backgroundRect = new Rect();
        thumbRect = new Rect();
    }

    /**
     * Picks the D-pad step from the total length in milliseconds, taking the first band whose
     * upper bound max does not exceed. For example, max = 45 min = 2,700,000 ms fails the 10 and
     * 30 minute checks and passes the 60 minute one, which gives 30,000 ms per press.
     */
    private void updateStep() {
        if (max <= 10 * 60 * 1000)//10min
            keyStep = 10 * 1000;
        else if (max <= 30 * 60 * 1000)//30min
            keyStep = 20 * 1000;
        else if (max <= 60 * 60 * 1000)//60min
            keyStep = 30 * 1000;
        else if (max <= 90 * 60 * 1000)//90min
            keyStep = 40 * 1000;
        else if (max <= 120 * 60 * 1000)//120min
            keyStep = 50 * 1000;
        else
            keyStep = 60 * 1000;
    }

    /**
     * Returns the current level.
     */
    public int getProgress() {
        return progress;
    }

    /**
     * Sets the current level.
     */
    public synchronized void setProgress(int progress) {
        // Clamps to [0, max-1], so progress never reaches max. With max = 60,000,
        // setProgress(70,000) stores 59,999; with max = 0, any input ends as -1.
        progress = progress < 0 ? 0 : progress;
        Logger.debug("PlayControllerSeekBar", "progress:" + progress + " max:" + max);
        progress = progress >= max ? max - 1 : progress;

        // Redraws only when the stored value actually changes.
        if (progress != this.progress) {
            this.progress = progress;
            invalidate();
        }
    }

    public int getSecondProgress() {
        return secondaryProgress;
    }

    public synchronized void setSecondaryProgress(int secondaryProgress) {
        // Ignored until a positive max is set, unlike setProgress.
        if (max <= 0) {
            return;
        }
        secondaryProgress = secondaryProgress < 0 ? 0 : secondaryProgress;
        Logger.debug("PlayControllerSeekBar", "secondProgress:" + secondaryProgress + " max:" + max);
        // Same upper clamp as setProgress: anything at or above max becomes max-1.
        secondaryProgress = secondaryProgress >= max ? max - 1 : secondaryProgress;

        if (secondaryProgress != this.secondaryProgress) {
            this.secondaryProgress = secondaryProgress;
            invalidate();
        }
    }

    public int getMax() {
        return max;
    }

    public synchronized void setMax(int max) {
        // A negative length becomes 0.
        max = max < 0 ? 0 : max;
        if (max != this.max) {
            this.max = max;
            postInvalidate();

            // Pulls progress back inside the new range when it lies beyond it; progress exactly
            // equal to the new max is left as is.
            if (progress > max) {
                progress = max - 1;
            }
        }
        // The step is recomputed on every call, even when max is unchanged.
        updateStep();
        invalidate();
    }

    public Drawable getBackgroundDrawable() {
        return backgroundDrawable;
    }

    public void setBackgroundRangeDrawable(Drawable backgroundRangeDrawable) {
        this.backgroundDrawable = backgroundRangeDrawable;
        invalidate();
    }

    public Drawable getProgressRangeDrawable() {
        return progressDrawable;
    }

    public void setProgressRangeDrawable(Drawable progressRangeDrawable) {
        this.progressDrawable = progressRangeDrawable;
        invalidate();
    }

    public Drawable getSecondProgressRangeDrawable() {
        return secondProgressDrawable;
    }

    public void setSecondProgressRangeDrawable(Drawable secondProgressRangeDrawable) {
        this.secondProgressDrawable = secondProgressRangeDrawable;
    }

    public int getThumbTextSpaceRang() {
        return thumbTextSpace;
    }

    public void setThumbTextSpaceRang(int thumbTextSpaceRang) {
        // Adds 2 to the given value before scaling, so the stored spacing is the scaled form of
        // value + 2, unlike the other size setters.
        thumbTextSpaceRang = scaler.scaleHeight(thumbTextSpaceRang + 2);
        if (thumbTextSpace != thumbTextSpaceRang) {
            thumbTextSpace = thumbTextSpaceRang;
            invalidate();
        }
    }

    public int getThumbLineWidth() {
        return thumbLineWidth;
    }

    public void setThumbLineWidth(int thumbLineWidth) {
        // Incoming sizes are unscaled; they are scaled before being compared with the stored
        // value, which is already scaled.
        thumbLineWidth = scaler.scaleWidth(thumbLineWidth);
        if (this.thumbLineWidth != thumbLineWidth) {
            this.thumbLineWidth = thumbLineWidth;
            invalidate();
        }
    }

    public Drawable getThumbLineDrawable() {
        return thumbLineDrawable;
    }

    public void setThumbLineDrawable(Drawable thumbLineDrawable) {
        this.thumbLineDrawable = thumbLineDrawable;
        invalidate();
    }

    public int getThumbLineHeight() {
        return thumbLineHeight;
    }

    public void setThumbLineHeight(int thumbLineHeight) {
        thumbLineHeight = scaler.scaleHeight(thumbLineHeight);
        if (this.thumbLineHeight != thumbLineHeight) {
            this.thumbLineHeight = thumbLineHeight;
            invalidate();
        }
    }

    public int getThumbTextSize() {
        return thumbTextSize;
    }

    public void setThumbTextSize(int thumbTextSize) {
        // Text sizes go through the float scale() overload rather than the width or height
        // scaling.
        thumbTextSize = scaler.scale((float) thumbTextSize);
        if (thumbTextSize != this.thumbTextSize) {
            this.thumbTextSize = thumbTextSize;
            invalidate();
        }
    }

    public int getThumbTextColor() {
        return thumbTextColor;
    }

    public void setThumbTextColor(int thumbTextColor) {
        if (thumbTextColor != this.thumbTextColor) {
            this.thumbTextColor = thumbTextColor;
            invalidate();
        }
    }

    public int getTotalInfoTextSize() {
        return totalInfoTextSize;
    }

    public void setTotalInfoTextSize(int totalInfoTextSize) {
        totalInfoTextSize = scaler.scale((float) totalInfoTextSize);
        if (this.totalInfoTextSize != totalInfoTextSize) {
            this.totalInfoTextSize = totalInfoTextSize;
            invalidate();
        }
    }

    public int getTotalInfoTextColor() {
        return totalInfoTextColor;
    }

    public void setTotalInfoTextColor(int totalInfoTextColor) {
        if (totalInfoTextColor != this.totalInfoTextColor) {
            this.totalInfoTextColor = totalInfoTextColor;
            invalidate();
        }
    }

    public int getInfoSpaceRang() {
        return infoSpace;
    }

    public void setInfoSpaceRang(int infoSpaceRang) {
        infoSpaceRang = scaler.scaleWidth(infoSpaceRang);
        if (infoSpace != infoSpaceRang) {
            infoSpace = infoSpaceRang;
            invalidate();
        }
    }

    /**
     * @param totalTimeVisible true第二个时间文本显示
     */
    public void setTotalTimeVisible(boolean totalTimeVisible) {
        this.totalTimeVisible = totalTimeVisible;
        invalidate();
    }

    /**
     * @param isLiveSeekBar true:时间信息按日期格式显示，false: 分:秒
     */
    public void setSeekBarMode(boolean isLiveSeekBar) {
        liveMode = isLiveSeekBar;
        invalidate();
    }

    private void computeThumbOffset() {
        // Example: a 30 px thumb over a 15 px bar gives 7.5 px, so the thumb sticks out 7.5 px
        // above and 7.5 px below the bar.
        if (thumbLineHeight > barHeight) {
            thumbOffset = (thumbLineHeight - barHeight) / 2f;
        } else {
            thumbOffset = 0;
        }
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        // The first pass scales the spec width with ScaleHelper; later passes use the spec size
        // unchanged.
        if (measured) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        } else {
            width = ScaleHelper.getInstance().scaleWidth(MeasureSpec.getSize(widthMeasureSpec));
            measured = true;
        }
        // Height stacks the bar, the thumb overhang rounded up, and one text row plus its gap both
        // above and below the bar. For example, bar 15, offset 7.5, text 35 and space 14 give 15 +
        // 8 + 98 = 121.
        int height = barHeight + (int) Math.ceil(thumbOffset) + (thumbTextSize + thumbTextSpace) * 2;
        setMeasuredDimension(
                MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED ? MeasureSpec.getSize(width) : width,
                MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED ? MeasureSpec.getSize(height) : height);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the bar is disabled or not visible, keys go to the default View handling.
        if (!isEnabled() || getVisibility() != VISIBLE) {
            return super.onKeyDown(keyCode, event);
        }

        // The start callback fires on every key-down of left or right, including auto-repeats of a
        // held key. It fires before the step is applied, and also when the bar is already at an
        // end.
        if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
                && listener != null) {
            listener.onStartTrackingTouch();
        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Each press moves one keyStep and setProgress clamps the result. For example,
                // progress 5,000 with a 10,000 step lands at 0, and at the right end the value
                // stays at max-1.
                if (progress > 0) {
                    setProgress(progress - keyStep);
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (progress < max) {
                    setProgress(progress + keyStep);
                    return true;
                }
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (!isEnabled() || getVisibility() != VISIBLE) {
            return super.onKeyUp(keyCode, event);
        }
        if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
                && listener != null) {
            listener.onStopTrackingTouch();
        }

        // Releasing left or right sends the stop callback and then reports the final progress;
        // setProgress(progress) re-clamps the current value first.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                setProgress(progress);
                if (listener != null) {
                    listener.onProgressChanged(this, progress);
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                setProgress(progress);
                if (listener != null) {
                    listener.onProgressChanged(this, progress);
                }
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEnabled() || getVisibility() != View.VISIBLE) {
            // An IllegalArgumentException from a pointer lookup is logged, and the event is still
            // consumed.
            try {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {

                    case MotionEvent.ACTION_DOWN:
                        // Takes the last pointer in the event as the active one and remembers its
                        // x for the slop check.
                        final int pointerIndex = event.getPointerCount() - 1;

                        activePointerId = event.getPointerId(pointerIndex);
                        touchDownX = event.getX(event.findPointerIndex(activePointerId));
                        setPressed(true);

                        // Tracking starts on the down event itself, so later moves take the
                        // tracking branch and seek straight away.
                        startTracking();
                        // Stops a scrolling parent from taking over the gesture.
                        disallowParentIntercept();
                        invalidate();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (tracking) {
                            seekToTouch(event);
                        } else {
                            final int pointerId = activePointerId;
                            final int index = event.findPointerIndex(pointerId);
                            final float x = event.getX(index);

                            // Without tracking, a move starts seeking only once the finger has
                            // travelled past the touch slop.
                            if (Math.abs(x - touchDownX) > touchSlop) {
                                setPressed(true);
                                invalidate();
                                startTracking();
                                seekToTouch(event);
                                disallowParentIntercept();
                            }
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        // A tracked gesture seeks to the lift point, then stopTracking reports
                        // stop and the final progress. An untracked tap runs the whole start,
                        // seek, stop sequence at once.
                        if (tracking) {
                            seekToTouch(event);
                            stopTracking();
                            setPressed(false);
                        } else {
                            startTracking();
                            seekToTouch(event);
                            stopTracking();
                        }
                        invalidate();
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        // Cancel ends tracking through stopTracking, which still reports the
                        // current progress to the listener.
                        if (tracking) {
                            stopTracking();
                            setPressed(false);
                        }
                        invalidate();
                        break;
                }
            } catch (IllegalArgumentException e) {
                Logger.errorWithThrowable("PlayControllerSeekBar", "", e);
            }
            // Returned for every action in this branch, so the view consumes the whole gesture.
            return true;
        }
        return false;
    }

    /**
     * Converts a 0-100 percentage to a position. For example, 25 percent of max 200,000 gives
     * 50,000, and 100 percent gives max, which setProgress lowers to max-1.
     */
    public synchronized void setProgressPercent(int progressPercent) {
        progressPercent = progressPercent < 0 ? 0 : progressPercent;
        Logger.debug("PlayControllerSeekBar", "progressPercent:" + progressPercent + " max:" + max);
        progressPercent = progressPercent > 100 ? 100 : progressPercent;

        setProgress((int) (progressPercent / 100.0 * max));
    }

    public synchronized void setSecondaryProgressPercent(int secondaryProgressPercent) {
        secondaryProgressPercent = secondaryProgressPercent < 0 ? 0 : secondaryProgressPercent;
        Logger.debug("PlayControllerSeekBar", "secondaryProgress:" + secondaryProgressPercent + " max:" + max);
        secondaryProgressPercent = secondaryProgressPercent > 100 ? 100 : secondaryProgressPercent;

        setSecondaryProgress((int) (secondaryProgressPercent / 100.0 * max));
    }

    private void disallowParentIntercept() {
        //disallow parent interception of touch if necessary
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Maps the active pointer's x to a fraction of the view width clamped to [0, 1]. For example,
     * x = 150 on a 600 px view with max 120,000 gives 0.25 * 120,000 = 30,000.
     */
    private void seekToTouch(MotionEvent event) {
        float width = getWidth();
        float x = event.getX(event.findPointerIndex(activePointerId));
        setProgress((int) ((x < 0 ? 0 : (x > width ? 1f : x / width)) * max));
    }

    /**
     * Notifies the listener before setting the flag.
     */
    void startTracking() {
        if (listener != null) {
            listener.onStartTrackingTouch();
        }
        tracking = true;
    }

    /**
     * Calls onStopTrackingTouch, re-clamps progress, then passes it to onProgressChanged; for
     * touch input this is the only call that reports a value.
     */
    void stopTracking() {
        if (listener != null) {
            listener.onStopTrackingTouch();
        }

        setProgress(progress);
        if (listener != null) {
            listener.onProgressChanged(this, progress);
        }

        tracking = false;
    }

    /**
     * Progress values reach the listener only when a gesture or key press ends, not while
     * dragging; each report follows a stop callback.
     */
    public interface SeekBarListener {
        void onStartTrackingTouch();

        void onStopTrackingTouch();

        void onProgressChanged(PlayControllerSeekBar seekBar, int progress);
    }

    /**
     * Returns dimen times scale; the draw code uses it to turn a 0-1 fraction into a pixel length
     * along the bar.
     */
    private float scaleValue(float dimen, double scale) {
        return (float) (0 + dimen * scale);
    }

    /**
     * Draws back to front: the full track, the played part from the left edge, the buffered part
     * between progress and secondary progress, and finally the thumb and its labels.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        // The bar starts below one text row plus its gap, which leaves room for the total label
        // above it.
        float offsetY = thumbTextSize + thumbTextSpace;
        float fullBarLength = width;
        float progressBarLength;
        // Guarded so that a zero max draws an empty played range instead of dividing by zero.
        if (max != 0) {
            progressBarLength = progress / (float) max;
        } else {
            progressBarLength = 0;
        }
        // Draw background and progress bar
        backgroundRect.left = 0;
        backgroundRect.top = (int) offsetY;
        backgroundRect.right = getWidth();
        backgroundRect.bottom = (int) (barHeight + offsetY);
        backgroundDrawable.setBounds(backgroundRect);
        backgroundDrawable.draw(canvas);

        // Reuses backgroundRect and moves only its right edge. For example, progress 30,000 of max
        // 120,000 on a 600 px view ends the played part at 150 px.
        backgroundRect.right = (int) scaleValue(fullBarLength, progressBarLength);
        progressDrawable.setBounds(backgroundRect);
        progressDrawable.draw(canvas);

        float secondBarLength;
        if (max != 0) {
            secondBarLength = secondaryProgress / (float) max;
        } else {
            secondBarLength = 0;
        }
        // Draw second bar
        if (secondaryProgress > progress) {
            backgroundRect.left = (int) scaleValue(fullBarLength, progressBarLength);
            backgroundRect.right = (int) scaleValue(fullBarLength, secondBarLength);
            secondProgressDrawable.setBounds(backgroundRect);
            secondProgressDrawable.draw(canvas);
        }

        drawThumb(offsetY, fullBarLength, canvas);
    }

    /**
     * Turns milliseconds into minutes:seconds with no hours field. For example, 3,725,000 ms is
     * 3,725 s, which gives 62:05.
     */
    private String formatTime(int timeInMillis) {
        int second = timeInMillis / 1000;
        int min = second / 60;
        int sec = second % 60;
        return String.format(Locale.getDefault(), "%d:%02d", min, sec);
    }

    /**
     * Formats an epoch time in milliseconds with the pattern from the time_shift_date_format
     * string resource.
     */
    private String formatDate(long timeInMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        return DateFormat.format(getResources().getString(R.string.time_shift_date_format), timeInMillis).toString();
    }

    private void drawThumb(float offSetY, float fullBarLength, Canvas canvas) {
        float progressBarLength;
        if (max != 0) {
            progressBarLength = progress / (float) max;
        } else {
            progressBarLength = 0;
        }
        // Centers the thumb line on the progress position and keeps it fully inside the view. For
        // example, at progress 0 with a 5 px line, left = -2.5 becomes 0.
        float left = scaleValue(fullBarLength, progressBarLength) - thumbLineWidth / 2f;
        if (left < 0) {
            left = 0;
        } else if (left + thumbLineWidth > getWidth()) {
            left = getWidth() - thumbLineWidth;
        }
        // Draw the pointer line.
        float top = thumbTextSize + thumbTextSpace - thumbOffset;// offset
        thumbLineDrawable.setBounds((int) left, (int) top, (int) (left + thumbLineWidth), (int) (top + thumbLineHeight));
        thumbLineDrawable.draw(canvas);
        textPaint.setAlpha(255);

        thumbRect.left = (int) left;
        thumbRect.top = (int) top;
        thumbRect.right = (int) (left + thumbLineWidth);
        thumbRect.bottom = (int) (top + thumbLineHeight);
        textPaint.setShadowLayer(0f, 10, 0, -1);
        canvas.drawRect(thumbRect, textPaint);

        // Draw pointer text
        String mText;
        if (liveMode) {
            // In live mode the thumb label is the wall-clock time max - progress milliseconds
            // before now, so positions near the right end read close to the present.
            mText = formatDate(System.currentTimeMillis() - (max - progress));
        } else {
            mText = formatTime(progress);
        }
        textPaint.setTextSize(thumbTextSize);
        textPaint.setColor(thumbTextColor);
        // Centers the label on the thumb, then shifts it back inside the view if it would run past
        // either edge.
        float mTextX = left + thumbLineWidth / 2f - measureTextWidth(textPaint, mText) / 2;
        if (measureTextWidth(textPaint, mText) + mTextX > getWidth()) {
            mTextX = getWidth() - measureTextWidth(textPaint, mText);
        } else if (mTextX < 0) {
            mTextX = 0;
        }
        // The thumb label's baseline sits thumbTextSpace above the bottom of the view, in the row
        // below the bar.
        float mTextY = getHeight() - thumbTextSpace;
        canvas.drawText(mText, mTextX, mTextY, textPaint);
        //总时间文本
        if (totalTimeVisible) {
            String mTotalInfoText;
            if (liveMode) {
                // In live mode the right-hand label shows the current time; otherwise it shows the
                // total length.
                mTotalInfoText = formatDate(System.currentTimeMillis());
            } else {
                mTotalInfoText = formatTime(max);
            }
            textPaint.setTextSize(totalInfoTextSize);
            textPaint.setColor(totalInfoTextColor);
            // Right-aligned so the label ends at the view's right edge.
            float totalInfoTextX = getWidth() - measureTextWidth(textPaint, mTotalInfoText);
            // The baseline sits thumbTextSpace above the top of the bar, which puts it exactly
            // thumbTextSize below the top of the view.
            float totalInfoTextY = offSetY - thumbTextSpace;
            canvas.drawText(mTotalInfoText, totalInfoTextX, totalInfoTextY, textPaint);
        }
    }

    /**
     * Sums each character's width rounded up, so the result is never smaller than the unrounded
     * total; null or empty text gives 0.
     */
    private int measureTextWidth(Paint paint, String text) {
        int width = 0;
        if (text != null && text.length() > 0) {
            int len = text.length();
            float[] widths = new float[len];
            paint.getTextWidths(text, widths);
            int j = 0;
            while (j < len) {
                width += (int) Math.ceil(widths[j]);
                j++;
            }
        }
        return width;
    }
}
