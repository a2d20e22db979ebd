/*
 * Takes the date chosen in a date picker dialog, writes it into the shared Calendar, and publishes
 * it as a dd/MM/yyyy string both on the activity and, with a localized label, in the given
 * TextView.
 */
package il.co.quatevo.ux.wms;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

import il.co.quatevo.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

class DatePickerListener implements DatePickerDialog.OnDateSetListener {

    final StockTransferActivity activity;
    final Calendar myCalendar;
    final TextView selectedDays;

    DatePickerListener(StockTransferActivity activity, Calendar myCalendar, TextView selectedDays) {
        this.activity = activity;
        this.myCalendar = myCalendar;
        this.selectedDays = selectedDays;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,
                          int dayOfMonth) {
        // The dialog's month is zero-based like Calendar.MONTH, so it is set unchanged; only year,
        // month and day change, and the calendar's time-of-day fields keep their earlier values.
        myCalendar.set(Calendar.YEAR, year);
        myCalendar.set(Calendar.MONTH, monthOfYear);
        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        final String myFormat = "dd/MM/yyyy";
        final SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
        final String value = sdf.format(myCalendar.getTime());
        activity.date_from_calender_dialog = value;
        selectedDays.setText(String.format("%s: %s", activity.getString(R.string.permissions_settings_activity_reminder_delivery_date_message), value));
    }
}
