/*
 * A light-grey horizontal rule 1dp high that fills the width with 16dp side margins; it sets
 * LinearLayout params itself, so it is meant to be added to a LinearLayout.
 */
package il.co.quatevo;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import il.co.quatevo.old_lib.utils.AppUtils;

public class Divider extends View {
    public Divider(Context context) {
        super(context);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtils.dp2px(context, 1));
        setBackgroundColor(0xffeeeeee);
        params.leftMargin = AppUtils.dp2px(context, 16);
        params.rightMargin = AppUtils.dp2px(context, 16);
        this.setLayoutParams(params);
    }
}
