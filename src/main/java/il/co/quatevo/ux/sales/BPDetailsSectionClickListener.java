/*
 * Forwards a click to the dialog's _lambda$new$8$BPDetails_Dialog method. It hands over the ten
 * layouts captured at construction, followed by the clicked view. The listener keeps no state
 * beyond these final references and makes no decisions, so any change in behaviour belongs in that
 * dialog method.
 */
package il.co.quatevo.ux.sales;

import android.view.View;
import android.widget.LinearLayout;

public final class BPDetailsSectionClickListener implements View.OnClickListener {
    public final BPDetails_Dialog dialog;

    public final LinearLayout header;

    public final LinearLayout details;

    public final LinearLayout address;

    public final LinearLayout contact;

    public final LinearLayout billing;

    public final LinearLayout shipping;

    public final LinearLayout notes;

    public final LinearLayout extra;

    public final LinearLayout footer;

    public final LinearLayout actions;

    /**
     * Arguments are stored under the matching field names and passed on in the same order, from
     * header through actions. Swapping two layouts at the call site would give the dialog the
     * wrong sections.
     */
    public BPDetailsSectionClickListener(BPDetails_Dialog dialog,
            LinearLayout header,
            LinearLayout details,
            LinearLayout address,
            LinearLayout contact,
            LinearLayout billing,
            LinearLayout shipping,
            LinearLayout notes,
            LinearLayout extra,
            LinearLayout footer,
            LinearLayout actions) {

        super();
        this.dialog = dialog;
        this.header = header;
        this.details = details;
        this.address = address;
        this.contact = contact;
        this.billing = billing;
        this.shipping = shipping;
        this.notes = notes;
        this.extra = extra;
        this.footer = footer;
        this.actions = actions;
    }

    @Override
    public final void onClick(View it) {
        dialog._lambda$new$8$BPDetails_Dialog(header, details, address, contact, billing, shipping, notes, extra, footer, actions, it);
    }
}
