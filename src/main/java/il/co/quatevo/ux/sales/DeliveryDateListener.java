/*
 * Applies the day chosen in a date picker to a shared Calendar, stores it on the Sales activity as
 * a dd/MM/yyyy string and shows it in a label after a fixed prefix.
 */
package il.co.quatevo.ux.sales;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

import il.co.quatevo.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

class DeliveryDateListener implements DatePickerDialog.OnDateSetListener {

    final Sales salesActivity;
    final Calendar myCalendar;
    final TextView selectedDays;

    DeliveryDateListener(Sales salesActivity, Calendar calendar, TextView selectedDays) {
        this.salesActivity = salesActivity;
        this.myCalendar = calendar;
        this.selectedDays = selectedDays;
    }

    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

        myCalendar.set(Calendar.YEAR, year);
        // DatePicker months are zero-based like Calendar.MONTH, so the value passes straight
        // through: month index 2 with day 5 formats as 05/03/yyyy; time-of-day fields keep
        // whatever the Calendar held.
        myCalendar.set(Calendar.MONTH, monthOfYear);
        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        salesActivity.date_from_calender_dialog = dateFormat.format(myCalendar.getTime());

        selectedDays.setText(String.format("%s: %s", salesActivity.getString(R.string.permissions_settings_activity_reminder_delivery_date_message), salesActivity.date_from_calender_dialog));
    }
}
