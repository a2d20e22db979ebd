/*
 * Single-line header cell: a full-width label with white text on a grey background, right-aligned,
 * which cuts long text with an ellipsis.
 */
package il.co.quatevo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import il.co.quatevo.old_lib.utils.AppUtils;

public class SectionCell extends TextView {
    @SuppressLint("RtlHardcoded")
    public SectionCell(final Context context) {
        super(context);
        // Gravity is fixed to RIGHT rather than END, so the text stays on the right side even in
        // left-to-right layouts.
        setGravity(Gravity.RIGHT);
        int pad = AppUtils.dp2px(context, 10);
        setPadding(pad, 0, pad, 0);
        setLines(1);
        setMaxLines(1);
        setEllipsize(TextUtils.TruncateAt.END);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        setTextColor(Color.WHITE);
        setBackgroundColor(0xFF9EA3A7);
        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
