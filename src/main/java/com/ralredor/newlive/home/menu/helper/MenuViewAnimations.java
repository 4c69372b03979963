/*
 * Static helpers for the menu list views: text marquee, view tags, width, height, translation,
 * fade, scale and shake animations, and the rectangle a selected row should occupy. State is kept
 * in view tags keyed by resource ids. Repeated calls on one view therefore reuse a single width or
 * translation animator, and the boolean alpha and scale tags show whether those animations are
 * running. The holder and item tags set here are what MainMenuAdapter reads back when updating row
 * state.
 */
package com.ralredor.newlive.home.menu.helper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.ralredor.newlive.R;

public class MenuViewAnimations {

    public static void setMarqueeEnabled(final TextView textView, boolean isEnable) {
        textView.setEllipsize(isEnable? TextUtils.TruncateAt.MARQUEE :
                TextUtils.TruncateAt.END);
        // A repeat limit of -1 lets the marquee scroll without end when it is enabled; when it is
        // disabled, text is cut with an ellipsis at the end.
        textView.setMarqueeRepeatLimit(-1);
    }

    public static void setViewHolderTag(View view, Presenter.ViewHolder viewHolder) {
        if(view != null) {
            view.setTag(R.id.item_view_viewholder, viewHolder);
        }
    }

    public static void setItemTag(View view, Object item) {
        if(view != null) {
            view.setTag(R.id.item_view_item, item);
        }
    }

    public static void setTextColorIfChanged(int targetColor, TextView titleView) {
        int currentColor = titleView.getCurrentTextColor();
        if(currentColor != targetColor) {
            titleView.setTextColor(targetColor);
        }
    }

    public static void animateTranslationY(View view, int yTranslation) {
        // The animator cached in the tag is retargeted with a single value, which animates from
        // the current translationY. Its 150 ms duration is set only when it is first created.
        Object target = view.getTag(R.id.item_translation_animator_id);
        if(target != null && target instanceof ObjectAnimator) {
            ObjectAnimator valueAnimator = (ObjectAnimator)target;
            valueAnimator.setFloatValues(yTranslation);
            valueAnimator.start();
        } else {
            ObjectAnimator valueAnimator = ObjectAnimator.ofFloat(view, "translationY", yTranslation);
            valueAnimator.setDuration(150);
            view.setTag(R.id.item_translation_animator_id, valueAnimator);
            valueAnimator.start();
        }
    }

    /**
     * Rect of the selected row: centred in the grid, or pinned to the top or bottom
     * when the selection is near either end of the list.
     */
    public static Rect computeItemRect(VerticalGridView dummyCursor, int itemHeight, int selectedPosition) {
        Rect rect = null;
        // Returns null until the grid has a height.
        int verticalGridViewHeight = dummyCursor.getHeight();
        int verticalGridViewWidth = dummyCursor.getWidth();

        if(verticalGridViewHeight != 0) {
            rect = new Rect(0, (verticalGridViewHeight - itemHeight)/2, verticalGridViewWidth, (verticalGridViewHeight - itemHeight)/2 + itemHeight);
            RecyclerView.LayoutManager layoutManager = dummyCursor.getLayoutManager();
            int itemCouter = layoutManager.getItemCount();
            // Traced with grid height 600, rows 100 high and 10 items, where the centred rect
            // spans 250 to 350. If all rows fit, or the selected row's top lies above the centred
            // top, the row keeps its natural spot: position 2 gives 200 to 300. If the rows from
            // the selection to the end fit below the centred top, the row is pinned to the bottom:
            // position 8 gives 400 to 500. Otherwise, as for position 5, the centred rect is kept.
            if((itemCouter * itemHeight < verticalGridViewHeight) || (selectedPosition * itemHeight < rect.top)) {
                rect = new Rect(0, itemHeight  * selectedPosition,
                        verticalGridViewWidth, itemHeight * selectedPosition + itemHeight);
            } else if((itemCouter - selectedPosition) * itemHeight < verticalGridViewHeight - rect.top) {
                rect = new Rect(
                        0, verticalGridViewHeight - itemHeight * (itemCouter - selectedPosition),
                        verticalGridViewWidth, verticalGridViewHeight - itemHeight * (itemCouter - selectedPosition) + itemHeight);
            }
        }
        return rect;
    }

    /**
     * Same as {@link #computeItemRect}, with rows placed every {@code spacing} pixels
     * and the selected row being {@code itemHeight} high.
     */
    public static Rect computeItemRectWithSpacing(VerticalGridView dummyCursor, int spacing, int itemHeight, int selectedPosition) {
        Rect rect = null;
        int verticalGridViewHeight = dummyCursor.getHeight();
        int verticalGridViewWidth = dummyCursor.getWidth();

        if(verticalGridViewHeight != 0) {
            rect = new Rect(0, (verticalGridViewHeight - itemHeight)/2, verticalGridViewWidth, (verticalGridViewHeight - itemHeight)/2 + itemHeight);
            RecyclerView.LayoutManager layoutManager = dummyCursor.getLayoutManager();
            int itemCouter = layoutManager.getItemCount();
            // The last row ends at (count - 1) * spacing + itemHeight. With grid height 600,
            // spacing 100, row height 120 and 10 items, the centred rect spans 240 to 360.
            // Position 2 stays at 200 to 320, position 7 is pinned toward the bottom at 280 to
            // 400, position 9 sits at 480 to 600, and position 6 keeps the centred rect.
            if(((itemCouter - 1) * spacing + itemHeight < verticalGridViewHeight) || ((selectedPosition * spacing < rect.top))) {
                rect = new Rect(0, spacing  * selectedPosition,
                        verticalGridViewWidth, spacing * selectedPosition + itemHeight);
            } else if(((itemCouter - selectedPosition - 1) * spacing + itemHeight) < verticalGridViewHeight - rect.top) {
                rect = new Rect(
                        0, verticalGridViewHeight - spacing * (itemCouter - selectedPosition - 1) - itemHeight,
                        verticalGridViewWidth, verticalGridViewHeight - spacing * (itemCouter - selectedPosition - 1) - itemHeight + itemHeight);
            }
        }
        return rect;
    }

    public static boolean setWidthIfChanged(View targetView, int targetWidth) {
        // Compares against the laid-out width and returns true only when new parameters were
        // applied; a view without parameters gets match-parent height.
        if(targetView.getWidth() == targetWidth) {
            return false;
        }

        ViewGroup.LayoutParams layoutParams = targetView.getLayoutParams();
        if(null == layoutParams) {
            layoutParams = new ViewGroup.LayoutParams(targetWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            layoutParams.width = targetWidth;
        }
        targetView.setLayoutParams(layoutParams);
        return true;
    }

    public static boolean setHeightIfChanged(View targetView, int targetHeight) {
        // Mirror of setWidthIfChanged for height; a view without parameters gets match-parent
        // width.
        if(targetView.getHeight() == targetHeight) {
            return false;
        }

        ViewGroup.LayoutParams layoutParams = targetView.getLayoutParams();
        if(null == layoutParams) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, targetHeight);
        } else {
            layoutParams.height = targetHeight;
        }
        targetView.setLayoutParams(layoutParams);
        return true;
    }

    public static void animateWidth(final View view, int width, long duration) {
        // Starts from the laid-out width, and returns at once when that already equals the target,
        // leaving any running animator as it is.
        int oriWidth = view.getWidth();
        if(oriWidth == width) {
            return;
        }

        Object target = view.getTag(R.id.item_layout_animator_id);
        // Reusing the tagged animator retargets and restarts it, so one update listener per view
        // drives all width changes.
        if(target != null && target instanceof ValueAnimator) {
            ValueAnimator valueAnimator = (ValueAnimator)target;
            valueAnimator.setIntValues(oriWidth, width);
            valueAnimator.setDuration(duration);
            valueAnimator.start();
            return;
        }

        ValueAnimator valueAnimator = ValueAnimator.ofInt(oriWidth, width);
        valueAnimator.setDuration(duration);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int width = (int)animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                if(null != layoutParams) {
                    layoutParams.width = width;
                    view.setLayoutParams(layoutParams);
                }
            }
        });
        view.setTag(R.id.item_layout_animator_id, valueAnimator);
        valueAnimator.start();
    }

    public static void animateWidthInstant(final View view, int width) {
        // Zero duration takes the same tagged-animator path, so it retargets a running smooth
        // width animation instead of running beside it.
        animateWidth(view, width, 0);
    }

    public static void animateWidthSmooth(final View view, int width) {
        animateWidth(view, width, 150);
    }

    public static void fadeOut(final View view) {
        if(null != view) {
            // The tag is true while the fade runs and is set to false when it ends.
            view.setTag(R.id.alpha_animator_id, true);
            // view.animate() returns one shared animator per view. Cancelling here stops any fade
            // or scale in progress, and the setListener call below replaces the listener an
            // earlier call installed.
            view.animate().cancel();
            view.animate().alpha(0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    view.setTag(R.id.alpha_animator_id, false);
                    // INVISIBLE keeps the view's space in the layout after the fade.
                    view.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    public static void fadeIn(final View view) {
        if(null != view) {
            view.setTag(R.id.alpha_animator_id, true);
            view.animate().cancel();
            // The view is made visible first so the fade can be seen; alpha rises from its current
            // value, not from zero.
            view.setVisibility(View.VISIBLE);
            view.animate().alpha(1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    view.setTag(R.id.alpha_animator_id, false);
                }
            });
        }
    }

    public static void animateScale(final View view, float scale) {
        if(null != view) {
            // Only scaleX is compared, and the animation then sets both axes.
            if(view.getScaleX() != scale) {
                view.setTag(R.id.scale_animator_id, true);
                view.animate().cancel();
                view.setVisibility(View.VISIBLE);
                view.animate().scaleX(scale).scaleY(scale).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        view.setTag(R.id.scale_animator_id, false);
                    }
                });
            }
        }
    }

    public static boolean offsetRectToParent(ViewGroup parent, View child, Rect rect) {
        try {
            // This call throws IllegalArgumentException when child is not a descendant of parent;
            // that case is caught and reported as false.
            parent.offsetDescendantRectToMyCoords(child, rect);
            return true;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void startShakeAnimation(View view, int shake_code) {
        if(view != null) {
            Animation anim = null;
            // Codes 0 to 3 move the view left 20, down 50, right 20 and up 50 pixels; any other
            // code starts nothing.
            switch (shake_code) {
                case 0:
                    anim = new TranslateAnimation(0, -20, 0, 0);
                    break;
                case 1:
                    anim = new TranslateAnimation(0, 0, 0, 50);
                    break;
                case 2:
                    anim = new TranslateAnimation(0, 20, 0, 0);
                    break;
                case 3:
                    anim = new TranslateAnimation(0, 0, 0, -50);
                    break;
            }
            if(anim != null) {
                anim.setDuration(200);
                // One reversed repeat sends the view out and back, 200 ms each way.
                anim.setRepeatCount(1);
                anim.setRepeatMode(Animation.REVERSE);
                view.startAnimation(anim);
            }
        }
    }
}
