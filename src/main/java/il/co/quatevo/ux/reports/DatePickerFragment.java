/*
 * Shows a date picker dialog preset to today and hands the chosen date to the host activity.
 * onAttach captures the activity and casts it to the listener, and onCreateDialog, which runs
 * after attach, builds the dialog from both.
 */
package il.co.quatevo.ux.reports;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment {

    private DatePickerDialog.OnDateSetListener mListener;
    private Activity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
        try {
            // The host must implement OnDateSetListener; if it does not, attaching fails with a
            // ClassCastException that names the activity.
            mListener = (DatePickerDialog.OnDateSetListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnDateSetListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        final Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar months are zero-based, which is the form DatePickerDialog takes, so the value
        // is passed on unchanged.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(mActivity,mListener,year,month,day);
    }

}
