/*
 * Draws a toolbar icon of three horizontal lines that, as its rotation goes from 0 to 1, folds
 * into a back arrow, or, when rotateToBack is false, keeps its shape and turns by up to 90
 * degrees. setRotation either jumps to a value or animates to it over 200 ms with a ValueAnimator,
 * and every change redraws the drawable. draw works out all points from the bounds on each call,
 * so the icon scales with whatever bounds it gets.
 */
package il.co.quatevo.ux;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import il.co.quatevo.old_lib.utils.AppUtils;

/**
 * The toolbar's menu icon (three lines) that turns into a back arrow: rotation 0 is the menu,
 * 1 the arrow.
 */
public class MenuDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int size;
    private float currentRotation;
    /**
     * Read in draw on each frame; p is forced to 0 when it is false, so the lines keep their menu
     * shape.
     */
    private boolean rotateToBack = true;
    private ValueAnimator animator;

    public MenuDrawable(Context context) {
        // 24dp in pixels is both the intrinsic size and the fallback size when the bounds are
        // empty.
        size = AppUtils.dp2px(context, 24);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(AppUtils.dp(context, 2));
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * @param value true: the lines turn into the arrow; false: the icon only rotates
     */
    public void setRotateToBack(boolean value) {
        rotateToBack = value;
    }

    public float getRotation() {
        return currentRotation;
    }

    public void setRotation(float rotation, boolean animated) {
        // Cancelling any running animation first keeps two animators from writing currentRotation;
        // the new one starts from the value the old one had reached.
        if (animator != null)
            animator.cancel();
        if (!animated) {
            currentRotation = rotation;
            invalidateSelf();
            return;
        }
        animator = ValueAnimator.ofFloat(currentRotation, rotation);
        animator.setDuration(200);
        animator.addUpdateListener(a -> {
            currentRotation = (float) a.getAnimatedValue();
            invalidateSelf();
        });
        animator.start();
        // The target is stored at once, so getRotation reports it right after this call; the
        // update listener then overwrites it on each frame until the animation ends there.
        currentRotation = rotation;
    }

    @Override
    public void draw(Canvas canvas) {
        // With 48x48 bounds at the origin: left 8.16, right 39.84, centre (24, 24), gap 12 and arm
        // 15.84.
        float w = getBounds().width() > 0 ? getBounds().width() : size;
        float h = getBounds().height() > 0 ? getBounds().height() : size;
        float left = getBounds().left + w * 0.17f;
        float right = getBounds().left + w * 0.83f;
        float cx = getBounds().left + w / 2f;
        float cy = getBounds().top + h / 2f;
        float gap = h * 0.25f;
        float arm = (right - left) * 0.5f;
        // At p 1 in that 48x48 case, the upper line runs from (8.16, 24) to (24, 8.16) and the
        // lower one to (24, 39.84): the two arms of the arrowhead, each of length arm along both
        // axes.
        float p = rotateToBack ? currentRotation : 0;

        canvas.save();
        // Without the arrow shape, rotation 1 turns the whole icon by 90 degrees about its centre,
        // making the three lines vertical.
        if (!rotateToBack)
            canvas.rotate(90 * currentRotation, cx, cy);
        canvas.drawLine(left, cy, right, cy, paint);
        // the upper and lower lines fold into the arrow's head at the left end
        canvas.drawLine(left, cy - gap * (1 - p), right - (right - left - arm) * p, cy - gap + (gap - arm) * p, paint);
        canvas.drawLine(left, cy + gap * (1 - p), right - (right - left - arm) * p, cy + gap - (gap - arm) * p, paint);
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // TRANSLUCENT because only the lines are painted and the rest of the bounds stays
        // transparent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }
}
