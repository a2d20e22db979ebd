package il.co.quatevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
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

import androidx.recyclerview.widget.RecyclerView;

import com.alamkanak.weekview.WeekViewEvent;
import com.google.gson.JsonObject;

import il.co.quatevo.db.QuateVo.AppDatabase;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.services.SalesOpportunitiesNotificationService;
import il.co.quatevo.ux.BPActivity;
import il.co.quatevo.ux.ContactPersonActivity;
import il.co.quatevo.ux.ItemsCatalogActivity;
import il.co.quatevo.ux.Syncronize_;
import il.co.quatevo.ux.calendar.CalendarActivity;
import il.co.quatevo.ux.calendar.CalendarActivityList;
import il.co.quatevo.ux.sales.SerialNumbersDetailsActivity;
import il.co.quatevo.ux.sales_opportunities.SalesOpportunitiesActivity;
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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import server.ErpServerStub;

/**
 * Jobs of business partners, items, calendar and sales opportunities, run the way the app runs
 * them, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PartnersItemsCalendarJobsTest {

    private ErpServerStub server;
    private Context context;

    @Before
    public void startServer() throws Exception {
        freshDatabase();
        server = TestServer.start();
        context = RuntimeEnvironment.getApplication();
        // a licensed install: demo mode refuses writes
        context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("demo_version", false).commit();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        freshDatabase();
    }

    /** The local database singleton must not outlive a test's files (a fresh install each time). */
    private static void freshDatabase() throws Exception {
        java.lang.reflect.Field database = AppDatabase.class.getDeclaredField("INSTANCE");
        database.setAccessible(true);
        database.set(null, null);
    }

    /** The sync screen as the drawer opens it, its full sync run to the end. */
    private void fullSync() throws Exception {
        Syncronize_ activity = Robolectric.buildActivity(Syncronize_.class,
                new Intent(context, Syncronize_.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.button_sy_sync_all).performClick();
        TestServer.waitFor(() -> !context.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE)
                .getString("last_time_updated", "").isEmpty());
    }

    private static JsonObject row(List<JsonObject> rows, String key, String value) {
        for (JsonObject o : rows) if (o.has(key) && value.equals(o.get(key).getAsString())) return o;
        return null;
    }

    /** Clicks a row of a list as the user taps it. */
    private static void clickRow(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row that shows this text. */
    private static void clickRowShowing(RecyclerView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                list.getChildAt(i).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) return true;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) if (shows(group.getChildAt(i), text)) return true;
        }
        return false;
    }

    private static Dialog shownDialogWith(int view) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(view) != null) return dialogs.get(i);
        }
        throw new AssertionError("no dialog with " + view);
    }

    private static String text(Dialog dialog, int view) {
        return ((TextView) dialog.findViewById(view)).getText().toString();
    }

    @Test
    public void newCustomerIsAddedOnTheServerAndStoredLocally() throws Exception {
        // as the drawer starts it, then the menu's "add"
        BPActivity activity = Robolectric.buildActivity(BPActivity.class,
                new Intent(context, BPActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.onOptionsItemSelected(new RoboMenuItem(Menu.FIRST));
        Dialog dialog = shownDialogWith(R.id.button_bp_dialog_save);
        ((EditText) dialog.findViewById(R.id.card_code)).setText("C2001");
        ((EditText) dialog.findViewById(R.id.card_bp_name)).setText("Harbour Deli");
        ((EditText) dialog.findViewById(R.id.card_city)).setText("Haifa");
        dialog.findViewById(R.id.button_bp_dialog_save).performClick();

        TestServer.waitFor(() -> row(server.table("cards"), "CardName", "Harbour Deli") != null);
        JsonObject card = row(server.table("cards"), "CardName", "Harbour Deli");
        assertEquals("C2001", card.get("CardCode").getAsString());
        assertEquals("Haifa", card.get("City").getAsString());
        GeneralRoomHandler room = new GeneralRoomHandler(activity.getApplication());
        TestServer.waitFor(() -> room.getBPCard("C2001") != null);
    }

    @Test
    public void customerCardShowsTheAddressesOfTheServer() throws Exception {
        fullSync();
        BPActivity activity = Robolectric.buildActivity(BPActivity.class,
                new Intent(context, BPActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView customers = activity.findViewById(R.id.bprv);
        TestServer.waitFor(() -> customers.getAdapter() != null && customers.getAdapter().getItemCount() > 0);
        clickRowShowing(customers, "Green Grocers Ltd");
        Dialog card = shownDialogWith(R.id.address_view_tv_btn);
        assertEquals("C1001", text(card, R.id.card_code));

        card.findViewById(R.id.address_view_tv_btn).performClick();
        RecyclerView bill = card.findViewById(R.id.bp_dialog_addresses_bill_recycler);
        RecyclerView ship = card.findViewById(R.id.bp_dialog_addresses_ship_recycler);
        TestServer.waitFor(() -> bill.getAdapter() != null && bill.getAdapter().getItemCount() == 1);
        assertEquals(1, ship.getAdapter().getItemCount());
    }

    @Test
    public void contactPersonIsAddedToACustomer() throws Exception {
        fullSync();
        ContactPersonActivity activity = Robolectric.buildActivity(ContactPersonActivity.class,
                new Intent(context, ContactPersonActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.button_add_contact));
        Dialog dialog = shownDialogWith(R.id.person_dialog_save);
        dialog.findViewById(R.id.select_bp_card).performClick();
        clickRowShowing(shownDialogWith(R.id.selectbpdialogrecycler).findViewById(R.id.selectbpdialogrecycler), "Green Grocers Ltd");
        assertEquals("C1001", text(dialog, R.id.bp_card_code));
        ((EditText) dialog.findViewById(R.id.cp_name)).setText("Dana Buyer");
        ((EditText) dialog.findViewById(R.id.cp_mobile)).setText("050-1234567");
        dialog.findViewById(R.id.person_dialog_save).performClick();

        TestServer.waitFor(() -> row(server.table("contacts"), "Name", "Dana Buyer") != null);
        assertEquals("C1001", row(server.table("contacts"), "Name", "Dana Buyer").get("CardCode").getAsString());
        TestServer.waitFor(() -> !dialog.isShowing());
        RecyclerView contacts = activity.findViewById(R.id.contact_person_recycler_view);
        assertEquals(3, contacts.getAdapter().getItemCount());
    }

    @Test
    public void leadsAndSuppliersComeWithTheFullSync() throws Exception {
        context.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("enable_sales_opportunity_lead", true).commit();
        fullSync();

        GeneralRoomHandler room = new GeneralRoomHandler((android.app.Application) context);
        assertEquals("Corner Bakery (lead)", room.getBPLead("L3001").getCardName());
        assertEquals("Valley Farms Supply", room.getBPCardFromSuppliers("S2001").getCardName());
        assertEquals(1, room.getAllCardsLids(0).size());
        assertEquals(1, room.getAllSuppliers(0).size());
    }

    @Test
    public void catalogueItemShowsItsStockFromTheServer() throws Exception {
        fullSync();
        ItemsCatalogActivity activity = Robolectric.buildActivity(ItemsCatalogActivity.class,
                new Intent(context, ItemsCatalogActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView items = activity.findViewById(R.id.recycler_view_item_catalog);
        TestServer.waitFor(() -> items.getAdapter() != null && items.getAdapter().getItemCount() > 0);
        clickRowShowing(items, "Espresso machine");
        Dialog details = shownDialogWith(R.id.card_view_show_all_inventory);
        TestServer.waitFor(() -> details.findViewById(R.id.card_view_show_all_inventory).getVisibility() == View.VISIBLE);
        assertTrue(server.calls().stream().anyMatch(c -> c.contains("/InventoryAndPrice 200")));
        // the stock the server keeps for it, summed over its two warehouses (4 + 1)
        assertEquals("5.00", text(details, R.id.idad_item_quantity));
    }

    @Test
    public void newItemIsAddedOnTheServerAndToTheCatalogue() throws Exception {
        fullSync();
        ItemsCatalogActivity activity = Robolectric.buildActivity(ItemsCatalogActivity.class,
                new Intent(context, ItemsCatalogActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.onOptionsItemSelected(new RoboMenuItem(0));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = shownDialogWith(R.id.save_item);
        ((EditText) dialog.findViewById(R.id.add_new_item_name)).setText("Green tea 100g");
        ((EditText) dialog.findViewById(R.id.add_new_item_code)).setText("T500");
        ((EditText) dialog.findViewById(R.id.add_new_item_price)).setText("14.9");
        dialog.findViewById(R.id.save_item).performClick();

        TestServer.waitFor(() -> row(server.table("items"), "ItemCode", "T500") != null);
        assertEquals("Green tea 100g", row(server.table("items"), "ItemCode", "T500").get("ItemName").getAsString());
        GeneralRoomHandler room = new GeneralRoomHandler(activity.getApplication());
        TestServer.waitFor(() -> room.getItemByCode("T500") != null);
    }

    @Test
    public void serialNumberLookupShowsTheSerialsItem() throws Exception {
        SerialNumbersDetailsActivity activity = Robolectric.buildActivity(SerialNumbersDetailsActivity.class,
                new Intent(context, SerialNumbersDetailsActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.et_item_sn)).setText("SN-B200-0002");
        activity.findViewById(R.id.search_item_sn).performClick();

        TextView code = activity.findViewById(R.id.items_sales_item_code);
        TestServer.waitFor(() -> code.getText().length() > 0);
        assertEquals("B200", code.getText().toString());
        assertEquals("Espresso machine", ((TextView) activity.findViewById(R.id.items_sales_item_name)).getText().toString());
        assertEquals("MF-0002", ((TextView) activity.findViewById(R.id.et_item_mfr_sn)).getText().toString());
    }

    @Test
    public void weekCalendarPlacesTheActivityAtItsTimeAndSavesAChange() throws Exception {
        // the calendar settings' months back from today, reaching the stand-in's December 2026
        Calendar now = Calendar.getInstance();
        context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE).edit().putInt("default_start_date",
                (now.get(Calendar.YEAR) - 2026) * 12 + now.get(Calendar.MONTH) - Calendar.DECEMBER + 1).commit();
        CalendarActivity activity = Robolectric.buildActivity(CalendarActivity.class,
                new Intent(context, CalendarActivity.class)).setup().get();
        activity.findViewById(R.id.weekView).draw(new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)));
        TestServer.waitFor(() -> activity.events.stream().anyMatch(e -> "501".equals(e.getClgCode())));
        WeekViewEvent visit = activity.events.stream().filter(e -> "501".equals(e.getClgCode())).findFirst().get();
        // 17/12/2026 10:00 - 11:00, as the server keeps it
        assertEquals(2026, visit.getStartTime().get(Calendar.YEAR));
        assertEquals(Calendar.DECEMBER, visit.getStartTime().get(Calendar.MONTH));
        assertEquals(17, visit.getStartTime().get(Calendar.DAY_OF_MONTH));
        assertEquals(10, visit.getStartTime().get(Calendar.HOUR_OF_DAY));
        assertEquals(11, visit.getEndTime().get(Calendar.HOUR_OF_DAY));

        // tap the event, change its notes, save
        activity.onEventClick(visit, null);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = shownDialogWith(R.id.calendar_event_dialog_save_event_btn);
        ((EditText) dialog.findViewById(R.id.calendar_event_dialog_Notes_et)).setText("Bring the new catalogue");
        dialog.findViewById(R.id.calendar_event_dialog_save_event_btn).performClick();
        TestServer.waitFor(() -> "Bring the new catalogue".equals(row(server.table("activities"), "ClgCode", "501").get("Notes").getAsString()));
    }

    @Test
    public void activityIsAddedFromTheActivityList() throws Exception {
        fullSync();
        CalendarActivityList activity = Robolectric.buildActivity(CalendarActivityList.class,
                new Intent(context, CalendarActivityList.class)).setup().get();
        RecyclerView list = activity.findViewById(R.id.calendar_activity_list_rv);
        TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);

        activity.findViewById(R.id.base_activity_add_event_btn).performClick();
        Dialog dialog = shownDialogWith(R.id.calendar_event_dialog_save_event_btn);
        dialog.findViewById(R.id.select_bp_card).performClick();
        clickRowShowing(shownDialogWith(R.id.selectbpdialogrecycler).findViewById(R.id.selectbpdialogrecycler), "Green Grocers Ltd");
        ((EditText) dialog.findViewById(R.id.calendar_event_dialog_Details_et)).setText("Price review");
        // as the time pickers fill them
        ((TextView) dialog.findViewById(R.id.calendar_event_dialog_StartTime_et)).setText("09:00");
        ((TextView) dialog.findViewById(R.id.calendar_event_dialog_EndTime_et)).setText("09:30");
        dialog.findViewById(R.id.calendar_event_dialog_save_event_btn).performClick();

        TestServer.waitFor(() -> row(server.table("activities"), "Details", "Price review") != null);
        assertEquals("C1001", row(server.table("activities"), "Details", "Price review").get("CardCode").getAsString());
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 3);
    }

    @Test
    public void salesOpportunityIsOpenedForALead() throws Exception {
        context.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("enable_sales_opportunity_lead", true).commit();
        fullSync();
        SalesOpportunitiesActivity activity = Robolectric.buildActivity(SalesOpportunitiesActivity.class,
                new Intent(context, SalesOpportunitiesActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.sales_opportunities_add_sales_opp_btn));
        Dialog dialog = shownDialogWith(R.id.dso_save_btn);
        TestServer.waitFor(() -> ((android.widget.Spinner) dialog.findViewById(R.id.source_spinner)).getAdapter() != null);

        dialog.findViewById(R.id.dso_CardName_cv).performClick();
        clickRow(shownDialogWith(R.id.bprv).findViewById(R.id.bprv), 0);
        ((EditText) dialog.findViewById(R.id.dso_opp_name_edittext)).setText("Deli chain rollout");
        ((EditText) dialog.findViewById(R.id.max_sum_loc)).setText("25000");
        dialog.findViewById(R.id.dso_OpenDate_cv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.dso_save_btn).performClick();

        TestServer.waitFor(() -> row(server.table("opportunities"), "Name", "Deli chain rollout") != null);
        JsonObject added = row(server.table("opportunities"), "Name", "Deli chain rollout");
        assertEquals("L3001", added.get("CardCode").getAsString());
        RecyclerView list = activity.findViewById(R.id.sales_opportunities_recycler_view);
        TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
    }

    @Test
    public void dailyOpportunityReminderIsScheduledAndNotifies() throws Exception {
        // as the drawer starts the system settings; the alerts switch asks for the hour
        SystemSettings settings = Robolectric.buildActivity(SystemSettings.class,
                new Intent(context, SystemSettings.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((android.widget.CompoundButton) settings.findViewById(R.id.ssa_sales_opportunities_alerts_switch)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        shownDialogWith(R.id.ssa_notification_hour_card).findViewById(R.id.ssa_notification_hour_card).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.TimePickerDialog picker = (android.app.TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(8, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("08:30", context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE)
                .getString("sales_opportunities_alerts_default_hour", ""));
        android.app.AlarmManager alarms = (android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull(alarm);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(8, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertEquals(android.app.AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());

        // the alarm goes off: the service it starts posts the reminder
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(SalesOpportunitiesNotificationService.class.getName(), fired.getComponent().getClassName());
        SalesOpportunitiesNotificationService service = Robolectric.buildService(SalesOpportunitiesNotificationService.class, fired).create().get();
        java.lang.reflect.Method handle = SalesOpportunitiesNotificationService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, fired);
        android.app.NotificationManager notifications = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }
}
