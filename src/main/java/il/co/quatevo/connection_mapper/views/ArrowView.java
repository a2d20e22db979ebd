/*
 * Draws one straight arrow between two points given to the constructor, in the view's own canvas
 * coordinates, with a filled triangular head at the start point.
 */
package il.co.quatevo.connection_mapper.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import androidx.core.content.ContextCompat;

import il.co.quatevo.R;

public class ArrowView extends View {

    // line and arrow head colors
    private Paint linePaint;
    private Paint mPaint;

    // Arrow positions
    int arrow_x_start, arrow_x_end, arrow_y_start, arrow_y_end;

    /**
     * The coordinates are fixed here, and onDraw uses them unchanged on every redraw.
     */
    public ArrowView(Context context, int arrow_x_start, int arrow_x_end, int arrow_y_start, int arrow_y_end) {
        super(context);
        this.arrow_x_start = arrow_x_start;
        this.arrow_x_end = arrow_x_end;
        this.arrow_y_start = arrow_y_start;
        this.arrow_y_end = arrow_y_end;


        mPaint = new Paint();
        linePaint = new Paint();

        mPaint.setColor(ContextCompat.getColor(context, R.color.arrow_color));
        linePaint.setColor(ContextCompat.getColor(context, R.color.arrow_color));
        // Only the shaft uses a stroke width; the head is filled with mPaint.
        linePaint.setStrokeWidth(4.0f);
    }

    private Path makeArrow(Canvas canvas) {

        Path path = new Path();

        Path trianglePath = new Path();
        // The triangle has its tip at (-10, 0) and its base on x = 0, so it is 10 wide, 20 tall
        // and points left.
        trianglePath.moveTo(0, -10);
        trianglePath.lineTo(-10, 0);
        trianglePath.lineTo(0, 10);
        trianglePath.close();

        // Offset the triangle to the start of the arrow
        trianglePath.offset(arrow_x_start + 10, arrow_y_start);

        canvas.drawPath(trianglePath, mPaint);
        canvas.drawLine(arrow_x_start + 10, arrow_y_start, arrow_x_end, arrow_y_end, linePaint);

        return path;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Draw the arrow
        makeArrow(canvas);
    }
}
