/*
 * Receives the date picked in a DatePickerDialog, writes its year, month and day into a Calendar
 * it shares with the caller, stores the formatted text in the CollectionFragment's
 * date_from_calender_dialog field and shows it after a localized label in a TextView.
 */
package il.co.quatevo.ux.wms.collection;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

import il.co.quatevo.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

class DeliveryDateSetListener implements DatePickerDialog.OnDateSetListener {
    final CollectionFragment fragment;
    /**
     * Changed in place on each pick; only the date fields are set, so whatever time of day it
     * already holds is kept.
     */
    final Calendar myCalendar;
    final TextView selectedDays;

    DeliveryDateSetListener( CollectionFragment fragment, Calendar calendar, TextView selectedDays ) {
        this.fragment = fragment;
        this.myCalendar = calendar;
        this.selectedDays = selectedDays;
    }

    /**
     * The month is zero-based as DatePicker supplies it, so index 2 is formatted "03".
     */
    public void onDateSet( DatePicker picker, int year, int month, int dayOfMonth ) {
        this.myCalendar.set(Calendar.YEAR, year);
        this.myCalendar.set(Calendar.MONTH, month);
        this.myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        // The text is stored as dd/MM/yyyy with the device default locale.
        this.fragment.date_from_calender_dialog = (new SimpleDateFormat("dd/MM/yyyy")).format( this.myCalendar.getTime() );
        // The label comes from the fragment's resources, so the fragment must still be attached
        // when the user confirms a date.
        this.selectedDays.setText( String.format( "%s: %s", this.fragment.getString(R.string.permissions_settings_activity_reminder_delivery_date_message), this.fragment.date_from_calender_dialog ) );
    }
}
