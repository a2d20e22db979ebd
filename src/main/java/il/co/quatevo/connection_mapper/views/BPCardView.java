/*
 * Draws a card of 200 by 120 pixels with a 35 pixel header band and three lines of bold black
 * text: a title, a name cut to 22 characters, and a code. The two filled rectangles are built once
 * in the constructor, but onDraw draws the border from the current margin and size fields. So
 * changing those fields later moves the outline and not the fill or the header.
 */
package il.co.quatevo.connection_mapper.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.view.View;

import androidx.core.content.ContextCompat;

import il.co.quatevo.R;

public class BPCardView extends View {

    // surrounding rectangle
    public Rect rectangle;
    public Rect headr_rect;
    // rectangle color
    public Paint rectangle_paint;
    public Paint header_paint;
    public Paint border_paint;
    public SharedPreferences sharedPreferences;
    // text
    public TextPaint text_paint;



    public String title, cardName, cardCode;


    // square position
    public int left_margin, top_margin;
    public int width, hight, color;

    public BPCardView(Context context, int left_margin, int top_margin, String title, String cardName, String cardCode) {
        super(context);
        this.left_margin = left_margin;
        this.top_margin = top_margin;
        this.title = title;
        this.cardName = cardName;
        this.cardCode = cardCode;



        hight = 120;
        width = 200;
        // These preferences are opened here but not read anywhere in this view.
        sharedPreferences = context.getSharedPreferences("temp_values", Context.MODE_PRIVATE);

        // Test if card name is too long
        if (this.cardName != null && this.cardName.length() > 22) {
            // A 30 character name keeps only its first 22 characters. A null name skips this step
            // and is drawn as an empty line.
            this.cardName = cardName.substring(0, 22);
        }


        // Init the rectangle
        rectangle = new Rect(this.left_margin, this.top_margin, this.left_margin + width, this.top_margin + ( hight));
        headr_rect = new Rect(this.left_margin, this.top_margin, this.left_margin + width, this.top_margin + 35);

        rectangle_paint = new Paint();
        header_paint = new Paint();
        text_paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        border_paint = new Paint();

        rectangle_paint.setColor(ContextCompat.getColor(context, R.color.rect_bp_background));
        header_paint.setColor(ContextCompat.getColor(context, R.color.rect_bp_header_background));
        border_paint.setColor(ContextCompat.getColor(context, R.color.rect_bp_border));
        text_paint.setColor(Color.BLACK);
        text_paint.setTextSize(18f);
        text_paint.setFakeBoldText(true);
        border_paint.setStrokeWidth(2f);
        // STROKE draws the border as an outline, so it can go over the filled rectangles without
        // hiding them.
        border_paint.setStyle(Paint.Style.STROKE);

    }

    @Override
    protected void onDraw(Canvas canvas) {


        // The body fill goes first, the header over its top part, and the outline last so that it
        // stays visible.
        canvas.drawRect(rectangle, rectangle_paint);
        canvas.drawRect(headr_rect, header_paint);
        canvas.drawRect(this.left_margin, this.top_margin, this.left_margin + width, this.top_margin + ( hight), border_paint);
        // Text baselines are 10 pixels in and 30, 60 and 90 pixels below the top, which puts the
        // title on the header band. Only the name and the code are swapped for an empty string
        // when null.
        canvas.drawText(title, this.rectangle.left + 10, this.rectangle.top + 30, text_paint);
        canvas.drawText((cardName == null)? "" : cardName, this.rectangle.left + 10, this.rectangle.top + 60, text_paint);
        canvas.drawText((cardCode == null)? "" : cardCode, this.rectangle.left + 10, this.rectangle.top + 90, text_paint);


    }

}
