/*
 * Colours the positive button of an AlertDialog black in the show callback, because getButton
 * returns the button only after the dialog has been created.
 */
package il.co.quatevo.ux.sales;

import android.content.DialogInterface;
import android.graphics.Color;

import androidx.appcompat.app.AlertDialog;

class DialogShowListener implements DialogInterface.OnShowListener {

    final Sales salesActivity;
    final AlertDialog dialog;

    DialogShowListener(Sales salesActivity, AlertDialog dialog) {
        this.salesActivity = salesActivity;
        this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
    }
}
