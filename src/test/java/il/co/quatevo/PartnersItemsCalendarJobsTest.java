/*
 * Drives the customer, contact person, item, calendar and sales-opportunity screens through
 * Robolectric, with an ErpServerStub that startServer creates and stopServer stops around each
 * test, after a demo-mode login. Three tests fill an add dialog and check through
 * assertRefusedInDemoMode that a toast refuses the save, the dialog stays open and the stub's
 * table has no matching row, which stored looks for. The calendar tests open the week through
 * openWeekOfDecember2026, hand event taps to onEventClick and then read what the stub stored after
 * a save. The reminder test follows the settings switch to a daily alarm and the notification that
 * its service posts.
 */
package il.co.quatevo;

import static il.co.quatevo.TestServer.open;
import static il.co.quatevo.TestServer.pickCustomer;
import static il.co.quatevo.TestServer.shownDialogWith;
import static il.co.quatevo.TestServer.tapRowShowing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alamkanak.weekview.WeekViewEvent;
import com.google.gson.JsonObject;

import il.co.quatevo.db.Constants;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.services.SalesOpportunitiesNotificationService;
import il.co.quatevo.ux.BPActivity;
import il.co.quatevo.ux.ContactPersonActivity;
import il.co.quatevo.ux.ItemsCatalogActivity;
import il.co.quatevo.ux.DashboardActivity;
import il.co.quatevo.ux.calendar.CalendarActivity;
import il.co.quatevo.ux.settings.SystemSettings;

import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowDialog;

import server.ErpServerStub;

/**
 * Jobs of business partners, items, calendar and sales opportunities, run the way the app runs
 * them, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PartnersItemsCalendarJobsTest {

    /**
     * Replaced in each startServer, so no test sees another test's server; its tables and call
     * counts are what the assertions read.
     */
    private ErpServerStub server;
    /**
     * The application context, used for string resources, shared preferences and system services
     * such as the alarm and notification managers.
     */
    private Context context;

    @Before
    public void startServer() throws Exception {
        // The server has to be running before logIn, which the next lines call.
        server = TestServer.start();
        context = RuntimeEnvironment.getApplication();
        // a fresh install as a user starts it: Login puts it in demo mode and lets the user in
        TestServer.logIn();
    }

    @After
    public void stopServer() {
        // Each test's server is stopped here, even when the test has already stopped it itself, as
        // the week-calendar test does.
        server.stop();
    }

    /** Demo mode refused the write: the screen says so and the server got nothing. */
    private void assertRefusedInDemoMode(Dialog dialog, String table, String key, String value) {
        // The toast text must equal the app's demo-mode refusal string, so another toast, or none
        // at all, fails here.
        assertEquals(context.getString(R.string.demo_version_no_permission_massage), ShadowToast.getTextOfLatestToast());
        // A dialog that is still showing means the save did not close it, as it would after a
        // successful write.
        assertTrue(dialog.isShowing());
        // The table's rows are scanned by stored, so a null means no row has this value under the
        // key.
        assertNull(stored(server.table(table), key, value));
    }

    /** The row the stand-in stored with this value under the key. */
    private static JsonObject stored(List<JsonObject> rows, String key, String value) {
        // Returns the first match only, and compares the value as a string, so a numeric field
        // such as callID 701 is matched by "701"; rows without the key are skipped.
        for (JsonObject o : rows) if (o.has(key) && value.equals(o.get(key).getAsString())) return o;
        // Null when nothing matches, and also for an empty table.
        return null;
    }

    private static String text(Dialog dialog, int view) {
        // The view must be a TextView or a subclass of it, otherwise the cast throws.
        return ((TextView) dialog.findViewById(view)).getText().toString();
    }

    /**
     * Logs in again, although startServer already did, because open needs the dashboard that logIn
     * returns.
     */
    @Test
    public void newCustomerIsRefusedInDemoMode() throws Exception {
        // the drawer's customers, then the menu's "add"
        BPActivity activity = open(TestServer.logIn(), Constants.DRAWER_ITEM_Customers_customers, BPActivity.class);
        // The add entry is the options menu item with the id Menu.FIRST.
        shadowOf(activity).clickMenuItem(Menu.FIRST);
        // shownDialogWith finds the dialog by a view it contains, here its save button.
        Dialog dialog = shownDialogWith(R.id.button_bp_dialog_save);
        ((EditText) dialog.findViewById(R.id.card_code)).setText("C2001");
        ((EditText) dialog.findViewById(R.id.card_bp_name)).setText("Harbour Deli");
        ((EditText) dialog.findViewById(R.id.card_city)).setText("Haifa");
        // The fields are filled before the click, so the refusal comes from demo mode and not from
        // empty fields.
        dialog.findViewById(R.id.button_bp_dialog_save).performClick();

        // The row is looked up by CardName, because the stub may store it under another code than
        // the one typed.
        assertRefusedInDemoMode(dialog, "cards", "CardName", "Harbour Deli");
        // The app's local Room database gets no C2001 card either, so the refusal covers both the
        // server and the local store.
        assertNull(new GeneralRoomHandler(activity.getApplication()).getBPCard("C2001"));
    }

    @Test
    public void customerCardShowsTheAddressesOfTheServer() throws Exception {
        // logInAndSync is used so the customer list is filled from the stub's customers before the
        // screen opens.
        BPActivity activity = open(TestServer.logInAndSync(), Constants.DRAWER_ITEM_Customers_customers, BPActivity.class);
        RecyclerView customers = activity.findViewById(R.id.bprv);
        // The list fills after the screen opens, so the test waits for an adapter with at least
        // one row before tapping.
        TestServer.waitFor(() -> customers.getAdapter() != null && customers.getAdapter().getItemCount() > 0);
        // The row is found by the text it shows, not by its position.
        tapRowShowing(customers, "Green Grocers Ltd");
        Dialog card = shownDialogWith(R.id.address_view_tv_btn);
        // The card opened for the tapped row shows that customer's code.
        assertEquals("C1001", text(card, R.id.card_code));

        // The addresses are loaded only after this button is tapped.
        card.findViewById(R.id.address_view_tv_btn).performClick();
        RecyclerView bill = card.findViewById(R.id.bp_dialog_addresses_bill_recycler);
        RecyclerView ship = card.findViewById(R.id.bp_dialog_addresses_ship_recycler);
        // The wait is on the bill list alone; the ship list's count is read once the bill list
        // holds its one row.
        TestServer.waitFor(() -> bill.getAdapter() != null && bill.getAdapter().getItemCount() == 1);
        assertEquals(1, ship.getAdapter().getItemCount());
    }

    @Test
    public void newContactPersonIsRefusedInDemoModeAndTheListStays() throws Exception {
        // Synced first, so the contact list starts with the stub's two contacts.
        ContactPersonActivity activity = open(TestServer.logInAndSync(), Constants.DRAWER_ITEM_Customers_ContactPerson, ContactPersonActivity.class);
        RecyclerView contacts = activity.findViewById(R.id.contact_person_recycler_view);
        // The count is taken before the add, so the check after the refused save can compare
        // against it.
        assertEquals(2, contacts.getAdapter().getItemCount());
        // Here the add entry is found by its menu id, button_add_contact, and not by Menu.FIRST.
        shadowOf(activity).clickMenuItem(R.id.button_add_contact);
        Dialog dialog = shownDialogWith(R.id.person_dialog_save);
        // The customer is chosen through the dialog's picker, so the card code comes from the
        // choice and is not typed.
        pickCustomer(dialog.findViewById(R.id.select_bp_card), "Green Grocers Ltd");
        // The pick is seen to have filled in the code before the save.
        assertEquals("C1001", text(dialog, R.id.bp_card_code));
        ((EditText) dialog.findViewById(R.id.cp_name)).setText("Dana Buyer");
        ((EditText) dialog.findViewById(R.id.cp_mobile)).setText("050-1234567");
        dialog.findViewById(R.id.person_dialog_save).performClick();

        assertRefusedInDemoMode(dialog, "contacts", "Name", "Dana Buyer");
        // A refused save leaves the list's row count at two.
        assertEquals(2, contacts.getAdapter().getItemCount());
    }

    @Test
    public void newItemIsRefusedInDemoMode() throws Exception {
        // Synced first, so the catalog screen opens with the stub's items in place.
        ItemsCatalogActivity activity = open(TestServer.logInAndSync(), Constants.DRAWER_ITEM_MANAGE_ITEMS, ItemsCatalogActivity.class);
        // The add entry here is the menu item with the id 0.
        shadowOf(activity).clickMenuItem(0);
        // The dialog is shown from a message posted to the main looper, so the looper is run
        // first.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = shownDialogWith(R.id.save_item);
        ((EditText) dialog.findViewById(R.id.add_new_item_name)).setText("Green tea 100g");
        ((EditText) dialog.findViewById(R.id.add_new_item_code)).setText("T500");
        ((EditText) dialog.findViewById(R.id.add_new_item_price)).setText("14.9");
        dialog.findViewById(R.id.save_item).performClick();

        // Matched by ItemCode, since the code is the field typed for this item.
        assertRefusedInDemoMode(dialog, "items", "ItemCode", "T500");
        // The local database has no item T500 either.
        assertNull(new GeneralRoomHandler(activity.getApplication()).getItemByCode("T500"));
    }

    /** The week calendar from the drawer, its settings' months back from today reaching the stand-in's December 2026, drawn. */
    private CalendarActivity openWeekOfDecember2026(DashboardActivity dashboard) throws InterruptedException {
        // Worked example: in March 2027 the value is 1*12 + 2 - 11 + 1 = 4, and in December 2026
        // it is 0 + 11 - 11 + 1 = 1, since Calendar months count from 0.
        Calendar now = Calendar.getInstance();
        // The setting is written with commit, so it is on disk before the activity reads it.
        context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE).edit().putInt("default_start_date",
                (now.get(Calendar.YEAR) - 2026) * 12 + now.get(Calendar.MONTH) - Calendar.DECEMBER + 1).commit();
        // The drawer item is clicked on the given dashboard, so the caller chooses whether the
        // data was synced.
        CalendarActivity activity = TestServer.open(dashboard, Constants.DRAWER_ITEM_Calendar_Activity, CalendarActivity.class);
        // A 720 by 1280 ARGB bitmap gives the week view a canvas to draw on without a real screen.
        activity.findViewById(R.id.weekView).draw(new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)));
        return activity;
    }

    @Test
    public void weekCalendarPlacesTheActivityAtItsTimeAndSavesAChange() throws Exception {
        // Only logIn is called here, with no sync, so the week's events come from the stub when
        // the calendar opens.
        CalendarActivity activity = openWeekOfDecember2026(TestServer.logIn());
        // the week holds the two activities and service call 701
        TestServer.waitFor(() -> activity.events.stream().anyMatch(e -> "501".equals(e.getClgCode()))
                && activity.events.stream().anyMatch(e -> "502".equals(e.getClgCode()))
                && activity.events.stream().anyMatch(e -> e.getCallID() == 701));
        // The count is kept so the test can check that opening the event's dialog neither adds nor
        // drops events.
        int shown = activity.events.size();
        // The first event whose ClgCode is 501; its times are what the asserts below check.
        WeekViewEvent visit = activity.events.stream().filter(e -> "501".equals(e.getClgCode())).findFirst().get();
        // 17/12/2026 10:00 - 11:00, as the server keeps it
        assertEquals(2026, visit.getStartTime().get(Calendar.YEAR));
        assertEquals(Calendar.DECEMBER, visit.getStartTime().get(Calendar.MONTH));
        assertEquals(17, visit.getStartTime().get(Calendar.DAY_OF_MONTH));
        assertEquals(10, visit.getStartTime().get(Calendar.HOUR_OF_DAY));
        assertEquals(11, visit.getEndTime().get(Calendar.HOUR_OF_DAY));

        // the event tapped, as the week view hands the tap over (where the view draws the event
        // depends on today's week, so the tap is not made at a place on the view), its notes
        // changed and saved
        activity.onEventClick(visit, null);
        // The dialog is shown through the main looper, so the looper is run before the dialog is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is located by its save button.
        Dialog dialog = shownDialogWith(R.id.calendar_event_dialog_save_event_btn);
        // the dialog reads the event's own record: the week keeps every event
        TestServer.waitFor(() -> TestServer.calls(server, "ActivityList") == 2
                && ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        // Checked only after the dialog's own read has finished and its progress dialog has
        // closed.
        assertEquals(shown, activity.events.size());
        ((EditText) dialog.findViewById(R.id.calendar_event_dialog_Notes_et)).setText("Bring the new catalogue");
        // The notes are typed only after the load, so the loaded record does not overwrite them.
        dialog.findViewById(R.id.calendar_event_dialog_save_event_btn).performClick();
        // Waits until the stub's activities row 501 holds the new notes.
        TestServer.waitFor(() -> "Bring the new catalogue".equals(stored(server.table("activities"), "ClgCode", "501").get("Notes").getAsString()));
        // Saving one event leaves the week's other activity, 502, in the list.
        assertTrue(activity.events.stream().anyMatch(e -> "502".equals(e.getClgCode())));

        // the event opened again, and saved while the server is down: the user is told it was not updated
        int listed = TestServer.calls(server, "ActivityList");
        activity.onEventClick(visit, null);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog again = shownDialogWith(R.id.calendar_event_dialog_save_event_btn);
        TestServer.waitFor(() -> TestServer.calls(server, "ActivityList") > listed
                && ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        // The server is stopped only after the dialog has loaded, so only the save meets a down
        // server.
        server.stop();
        again.findViewById(R.id.calendar_event_dialog_save_event_btn).performClick();
        // The failure message is looked for in a shown dialog's views and not in a toast.
        TestServer.shownDialog(d -> TestServer.shows(d.getWindow().getDecorView(), "The activity could not be updated."));
        // After the failed save, no progress dialog is still showing.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    /**
     * The flow goes from the settings switch, to the hour dialog, to the time picker, and the
     * alarm is checked last.
     */
    @Test
    public void dailyOpportunityReminderIsScheduledAndNotifies() throws Exception {
        // the drawer's system settings; the alerts switch asks for the hour
        SystemSettings settings = open(TestServer.logIn(), Constants.DRAWER_ITEM_Settings_system, SystemSettings.class);
        ((android.widget.CompoundButton) settings.findViewById(R.id.ssa_sales_opportunities_alerts_switch)).setChecked(true);
        // Turning on the switch opens a dialog through the main looper, which has to run first.
        shadowOf(Looper.getMainLooper()).idle();
        // The hour card is inside the dialog that turning on the switch opened, and tapping it
        // opens the time picker.
        shownDialogWith(R.id.ssa_notification_hour_card).findViewById(R.id.ssa_notification_hour_card).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is taken to be the time picker that the tap opened; if it is any other
        // kind, the cast throws.
        android.app.TimePickerDialog picker = (android.app.TimePickerDialog) ShadowDialog.getLatestDialog();
        // 8:30 in 24-hour form, stored below as "08:30" with zero padding.
        picker.updateTime(8, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // An empty string is the default, so the assert also fails if the hour was never stored.
        assertEquals("08:30", context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE)
                .getString("sales_opportunities_alerts_default_hour", ""));
        android.app.AlarmManager alarms = (android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The next alarm the shadow AlarmManager holds, which is null if nothing was scheduled.
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull(alarm);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // The trigger time is read in the default time zone, so it has to land at 08:30 local
        // time.
        assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        // INTERVAL_DAY means the alarm repeats every day.
        assertEquals(android.app.AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

        // the alarm goes off: the service it starts posts the reminder
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        // The alarm must target the reminder service class.
        assertEquals(SalesOpportunitiesNotificationService.class.getName(), fired.getComponent().getClassName());
        // The service is started directly with the fired intent, using flags 0 and start id 1, as
        // if the alarm had gone off.
        Robolectric.buildService(SalesOpportunitiesNotificationService.class, fired).create().startCommand(0, 1);
        android.app.NotificationManager notifications = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is expected, not merely some.
        TestServer.waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 1);
    }

    @Test
    public void serviceCallInTheWeekNamesItsTechnicianAndKeepsItWhenEdited() throws Exception {
        // the week of the stand-in's service call 701, of technician 2
        CalendarActivity activity = openWeekOfDecember2026(TestServer.logInAndSync());
        TestServer.waitFor(() -> activity.events.stream().anyMatch(e -> e.getCallID() == 701));
        // the event names its technician and the call's address
        assertEquals("קריאת שירות Eli Technician - 40 Allenby St, Tel Aviv",
                activity.events.stream().filter(e -> e.getCallID() == 701).findFirst().get().getName());

        // its event tapped, its subject changed and saved
        activity.onEventClick(activity.events.stream().filter(e -> e.getCallID() == 701).findFirst().get(), null);
        // The dialog fragment is shown through the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // This dialog is a DialogFragment found by its tag, and not a plain Dialog like the
        // activity's.
        View view = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("equipmentCard_dialog"))
                .getDialog().getWindow().getDecorView();
        ((EditText) view.findViewById(R.id.service_call_dialog_subject_et)).setText("Espresso machine leaks again");
        // a resolution typed on its tab, which is opened again before the save
        view.findViewById(R.id.service_call_dialog_drawer_resolution_btn).performClick();
        ((EditText) view.findViewById(R.id.service_call_dialog_resolution_layout_tv)).setText("Seal replaced");
        // Moving to the main details and back to the resolution tab checks that the typed
        // resolution survives switching tabs.
        view.findViewById(R.id.service_call_dialog_drawer_main_details_btn).performClick();
        view.findViewById(R.id.service_call_dialog_drawer_resolution_btn).performClick();
        view.findViewById(R.id.service_call_dialog_save_event_btn).performClick();
        // Waits until the stub has received at least one ServiceCallUpdate.
        TestServer.waitFor(() -> TestServer.calls(server, "ServiceCallUpdate") > 0);

        JsonObject call = stored(server.table("service_calls"), "callID", "701");
        assertEquals("Espresso machine leaks again", call.get("subject").getAsString());
        // The technician code stays 2 after the edit, even though the dialog only changed the
        // subject and the resolution.
        assertEquals(2, call.get("TechnicianCode").getAsInt());
        // The resolution typed before the tab switch reached the server.
        assertEquals("Seal replaced", call.get("resolution").getAsString());
    }
}
