/*
 * Forwards a click to the dialog's _lambda$new$6$BPDetails_Dialog method. It passes the header,
 * card, activity, body and footer captured at construction, followed by the clicked view, and
 * decides nothing itself.
 */
package il.co.quatevo.ux.sales;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import il.co.quatevo.old_lib.objects.BPCard;

public final class BPDetailsCardClickListener implements View.OnClickListener {
    public final BPDetails_Dialog dialog;

    public final LinearLayout header;

    public final BPCard card;

    public final Activity activity;

    public final LinearLayout body;

    public final LinearLayout footer;

    public BPDetailsCardClickListener(BPDetails_Dialog dialog, LinearLayout header, BPCard card, Activity activity, LinearLayout body, LinearLayout footer) {
        super();
        this.dialog = dialog;
        this.header = header;
        this.card = card;
        this.activity = activity;
        this.body = body;
        this.footer = footer;
    }

    @Override
    public final void onClick(View it) {
        // Each click reuses the same captured references, so the dialog method sees these views as
        // they are at the moment of the click.
        dialog._lambda$new$6$BPDetails_Dialog(header, card, activity, body, footer, it);
    }
}
