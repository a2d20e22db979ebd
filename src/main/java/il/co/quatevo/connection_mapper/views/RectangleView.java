/*
 * Draws a 150 by 120 pixel document box with a 35 pixel header and three bold text lines for type,
 * number and date. The constructor picks the selected or the normal colour set by comparing the
 * document number with a number stored in shared preferences. onDraw only paints the shapes
 * prepared there.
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

public class RectangleView extends View {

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



    public String document_type, docoment_number, document_date;


    // square position
    public int left_margin, top_margin;
    public int width, hight, color;
    public RectangleView(Context context, int left_margin, int top_margin, String document_type, String document_number, String document_date)
    {
        super(context);
        this.left_margin = left_margin;
        this.top_margin = top_margin;
        this.document_type = document_type;
        this.docoment_number = document_number;
        this.document_date = document_date;

        hight = 120;
        width = 150;
        // The stored selection is read once, when the view is built. Changing it later does not
        // recolour a view that already exists.
        sharedPreferences = context.getSharedPreferences("Temp_values", Context.MODE_PRIVATE);


        // Init the rectangle
        rectangle = new Rect(this.left_margin, this.top_margin, this.left_margin + width, this.top_margin + ( hight));
        headr_rect = new Rect(this.left_margin, this.top_margin, this.left_margin + width, this.top_margin + 35);

        rectangle_paint = new Paint();
        header_paint = new Paint();
        text_paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        border_paint = new Paint();

        // equals is called on the stored string, so a null document number gives no match instead
        // of an exception.
        if (sharedPreferences.getString("connections_map_selected_doc_number", "").equals(docoment_number)) {
            rectangle_paint.setColor(ContextCompat.getColor(context, R.color.rect_background_selected));
            header_paint.setColor(ContextCompat.getColor(context, R.color.rect_header_background_selected));
            border_paint.setColor(ContextCompat.getColor(context, R.color.rect_border_selected));

        }
        else
        {
            rectangle_paint.setColor(ContextCompat.getColor(context, R.color.rect_background));
            header_paint.setColor(ContextCompat.getColor(context, R.color.rect_header_background));
            border_paint.setColor(ContextCompat.getColor(context, R.color.rect_border));
        }
        text_paint.setColor(Color.BLACK);
        text_paint.setTextSize(18f);
        text_paint.setFakeBoldText(true);
        border_paint.setStrokeWidth(2f);
        border_paint.setStyle(Paint.Style.STROKE);

    }

    @Override
    protected void onDraw(Canvas canvas) {


        // Fill first, then the header, then the stroked outline on top, so neither filled
        // rectangle covers it.
        canvas.drawRect(rectangle, rectangle_paint);
        canvas.drawRect(headr_rect, header_paint);
        // The outline uses the current margin and size fields, while the two filled rectangles
        // were fixed in the constructor.
        canvas.drawRect(this.left_margin, this.top_margin, this.left_margin + width, this.top_margin + ( hight), border_paint);
        // Baselines at 30, 60 and 90 below the top put the type on the header and the number and
        // date in the body.
        canvas.drawText(document_type, this.rectangle.left + 10, this.rectangle.top + 30, text_paint);
        canvas.drawText(docoment_number, this.rectangle.left + 10, this.rectangle.top + 60, text_paint);
        canvas.drawText(document_date, this.rectangle.left + 10, this.rectangle.top + 90, text_paint);


    }

}
