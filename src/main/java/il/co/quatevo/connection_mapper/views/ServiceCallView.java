/*
 * Draws a 150 by 120 pixel service call box with a 35 pixel header and three bold lines for title,
 * call name and call number. It always uses the selected colour set, and onDraw paints the
 * geometry built in the constructor.
 */
package il.co.quatevo.connection_mapper.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.view.View;

import androidx.core.content.ContextCompat;

import il.co.quatevo.R;

public class ServiceCallView extends View {

    // surrounding rectangle
    public Rect rectangle;
    public Rect headr_rect;
    // rectangle color
    public Paint rectangle_paint;
    public Paint header_paint;
    public Paint border_paint;

    // text
    public TextPaint text_paint;



    public String title, call_name, call_number;


    // square position
    public int left_margin, top_margin;
    public int width, hight, color;
    public ServiceCallView(Context context, int left_margin, int top_margin, String title, String call_name, String call_number)
    {
        super(context);
        this.left_margin = left_margin;
        this.top_margin = top_margin;
        this.title = title;
        this.call_number = call_number;
        this.call_name = call_name;


        hight = 120;
        width = 150;

        // Test if call name / description is too long
        if (call_name.length() > 16) {
            this.call_name = call_name.substring(0, 16);
        }

        // Init the rectangle
        rectangle = new Rect(this.left_margin, this.top_margin, this.left_margin + width, this.top_margin + ( hight));
        headr_rect = new Rect(this.left_margin, this.top_margin, this.left_margin + width, this.top_margin + 35);

        rectangle_paint = new Paint();
        header_paint = new Paint();
        text_paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        border_paint = new Paint();

        // The selected colours are used with no condition, the same colour resources RectangleView
        // uses for its selected document.
        rectangle_paint.setColor(ContextCompat.getColor(context, R.color.rect_background_selected));
        header_paint.setColor(ContextCompat.getColor(context, R.color.rect_header_background_selected));
        border_paint.setColor(ContextCompat.getColor(context, R.color.rect_border_selected));


        text_paint.setColor(Color.BLACK);
        text_paint.setTextSize(18f);
        text_paint.setFakeBoldText(true);
        border_paint.setStrokeWidth(2f);
        border_paint.setStyle(Paint.Style.STROKE);

    }

    @Override
    protected void onDraw(Canvas canvas) {


        // Fill, then header, then outline, so the stroke lies over both filled rectangles.
        canvas.drawRect(rectangle, rectangle_paint);
        canvas.drawRect(headr_rect, header_paint);
        canvas.drawRect(this.left_margin, this.top_margin, this.left_margin + width, this.top_margin + ( hight), border_paint);
        // Baselines sit 10 pixels in and 30, 60 and 90 below the top, which places the title on
        // the header band.
        canvas.drawText(title, this.rectangle.left + 10, this.rectangle.top + 30, text_paint);
        canvas.drawText(call_name, this.rectangle.left + 10, this.rectangle.top + 60, text_paint);
        canvas.drawText(call_number, this.rectangle.left + 10, this.rectangle.top + 90, text_paint);


    }

}
