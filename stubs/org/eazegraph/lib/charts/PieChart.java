/*
 * Stand-in for EazeGraph's PieChart (org.eazegraph.lib), which no registry serves: a view that
 * draws the slices it is given, each as large a part of the circle as its share of the total.
 */
package org.eazegraph.lib.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import org.eazegraph.lib.models.PieModel;

import java.util.ArrayList;
import java.util.List;

public class PieChart extends View {

    private final List<PieModel> mSlices = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private boolean mDrawValueInPie = true;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void clearChart() {
        mSlices.clear();
        invalidate();
    }

    public void addPieSlice(PieModel slice) {
        mSlices.add(slice);
        invalidate();
    }

    public List<PieModel> getData() {
        return mSlices;
    }

    public void setDrawValueInPie(boolean drawValueInPie) {
        mDrawValueInPie = drawValueInPie;
        invalidate();
    }

    public void startAnimation() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float total = 0;
        for (PieModel slice : mSlices) {
            total += Math.max(0, slice.getValue());
        }
        if (total <= 0) {
            return;
        }
        float size = Math.min(getWidth(), getHeight());
        mBounds.set((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
        float start = -90;
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(size / 14);
        for (PieModel slice : mSlices) {
            float sweep = 360 * Math.max(0, slice.getValue()) / total;
            mPaint.setColor(slice.getColor());
            canvas.drawArc(mBounds, start, sweep, true, mPaint);
            if (mDrawValueInPie && sweep > 0) {
                double middle = Math.toRadians(start + sweep / 2);
                mPaint.setColor(Color.WHITE);
                canvas.drawText(String.valueOf(Math.round(slice.getValue())),
                        mBounds.centerX() + (float) Math.cos(middle) * size / 3,
                        mBounds.centerY() + (float) Math.sin(middle) * size / 3, mPaint);
            }
            start += sweep;
        }
    }
}
