package il.co.quatevo.ux.wms.collection;

import android.app.DatePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;

import il.co.quatevo.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

class DeliveryDateSetListener implements DatePickerDialog.OnDateSetListener {
    final CollectionFragment this$0;
    final Calendar val$myCalendar;
    final TextView val$selectedDays;

    DeliveryDateSetListener( CollectionFragment fragment, Calendar calendar, TextView selectedDays ) {
        this.this$0 = fragment;
        this.val$myCalendar = calendar;
        this.val$selectedDays = selectedDays;
    }

    /**
     * Fields 1, 2 and 5 are YEAR, MONTH and DAY_OF_MONTH. The month is zero-based as DatePicker
     * supplies it, so index 2 is formatted "03".
     */
    public void onDateSet( DatePicker picker, int year, int month, int dayOfMonth ) {
        this.val$myCalendar.set(1, year);
        this.val$myCalendar.set(2, month);
        this.val$myCalendar.set(5, dayOfMonth);
        // The text is stored as dd/MM/yyyy with the device default locale.
        this.this$0.date_from_calender_dialog = (new SimpleDateFormat("dd/MM/yyyy")).format( this.val$myCalendar.getTime() );
        this.val$selectedDays.setText( String.format( "%s: %s", this.this$0.getString(R.string.permissions_settings_activity_reminder_delivery_date_message), this.this$0.date_from_calender_dialog ) );
    }
}
