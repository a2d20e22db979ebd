/*
 * Animates section heights for expand and collapse, shakes a field, dims a row, and scrolls a
 * NestedScrollView to a view. Expand measures the full height, starts the view at 1 px and grows
 * it frame by frame until the last frame sets WRAP_CONTENT. Collapse shrinks from the last
 * measured height and hides the view at the end. Both take their duration from duration().
 */
package il.co.quatevo.ux.utilities;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import androidx.core.widget.NestedScrollView;

/**
 * Expand/collapse of sections, the shake of a field in error, and the dimming of a pressed row.
 */
public class ViewAnimationUtils {

    public static void expand(View v) {
        expand(v, null);
    }

    /**
     * Opens the view from height 0 to its full height; onEnd runs when it is open.
     */
    public static void expand(final View v, final Runnable onEnd) {
        animateExpand(v, onEnd, true);
    }

    public static void expandFast(View v) {
        animateExpand(v, null, false);
    }

    public static void collapse(View v) {
        animateCollapse(v, true);
    }

    public static void collapseFast(View v) {
        animateCollapse(v, false);
    }

    private static void animateExpand(final View v, final Runnable onEnd, boolean slow) {
        int parentWidth = v.getParent() instanceof View ? ((View) v.getParent()).getWidth() : 0;
        // The view is measured at exactly the parent's width, so wrapping content gets its real
        // height. With no laid-out parent (width 0) the width is unspecified. The height is always
        // unspecified, so getMeasuredHeight gives the full content height.
        v.measure(parentWidth > 0 ? View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY)
                        : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = v.getMeasuredHeight();

        // The view becomes visible at 1 px, and every frame before the last keeps at least 1 px.
        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // For example, a targetHeight of 200 at time 0.25 gives 50 px. The last frame
                // switches to WRAP_CONTENT, so the view can later resize with its content.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : Math.max(1, (int) (targetHeight * interpolatedTime));
                // Changing the LayoutParams alone does not lay the view out again.
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setDuration(duration(v, targetHeight, slow));
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (onEnd != null)
                    onEnd.run();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        v.startAnimation(a);
    }

    private static void animateCollapse(final View v, boolean slow) {
        // The height comes from the last measure pass. A view that was never measured gives 0, so
        // the animation lasts 0 ms and only hides the view.
        final int initialHeight = v.getMeasuredHeight();
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                    // The fixed height set during the animation is cleared, so the view is not
                    // left at 0 px.
                    v.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    // For example, 200 px at time 0.25 gives 200 - 50 = 150.
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                }
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        a.setDuration(duration(v, initialHeight, slow));
        v.startAnimation(a);
    }

    /* 1 dp per ms, or 4 dp per ms for the fast variants */
    private static long duration(View v, int height, boolean slow) {
        float density = v.getContext().getResources().getDisplayMetrics().density;
        // For example, 300 px at density 2 is 150 dp: 150 ms slow, or 37 ms fast after 37.5 is
        // truncated.
        return (long) (height / density / (slow ? 1 : 4));
    }

    /**
     * Shakes a field the user must fill in.
     */
    public static void animateErrorLayout(View v) {
        if (v == null)
            return;
        // The offsets are in pixels and shrink from 25 to 6 over 600 ms. The last offset is 0, so
        // the view ends where it started.
        ObjectAnimator.ofFloat(v, View.TRANSLATION_X, 0, 25, -25, 25, -25, 15, -15, 6, -6, 0)
                .setDuration(600)
                .start();
    }

    public static void animateErrorView(View v) {
        animateErrorLayout(v);
    }

    /**
     * Dims the row (restore false) or brings it back (restore true).
     */
    public static void animateViewColor(View v, boolean restore) {
        if (v != null)
            v.animate().alpha(restore ? 1f : 0.5f).setDuration(200).start();
    }

    /**
     * Scrolls so that the view's top is shown.
     */
    public static void scrollToPosition(final NestedScrollView scrollView, final View v) {
        if (scrollView == null || v == null)
            return;
        int top = 0;
        View current = v;
        // Each getTop is relative to the view's parent, so adding them while climbing gives the
        // offset of v inside the scroll view.
        while (current != null && current != scrollView) {
            top += current.getTop();
            current = current.getParent() instanceof View ? (View) current.getParent() : null;
        }
        scrollView.smoothScrollTo(0, top);
    }
}
