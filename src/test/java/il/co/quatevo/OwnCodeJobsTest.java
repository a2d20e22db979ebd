/*
 * Robolectric tests that start Login, the lock alarm, the update sheet, the customer map and the
 * sales item dialog the way the app does, each against a fresh ErpServerStub. They check what
 * these screens show, schedule, send or store. startLogin builds Login and clickLogin drives it,
 * returning the next activity Login started; shownMessage and label read dialog text. The map test
 * swaps the Google Maps parts for dynamic proxies from mapPart, which record the added markers and
 * the click listener in the markers and mapClicks fields. After each click the main looper is
 * idled so that posted work runs before the checks.
 */
package il.co.quatevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import il.co.quatevo.db.Constants;
import il.co.quatevo.sync_manager.AlarmReceiver;
import il.co.quatevo.ux.DashboardActivity;
import il.co.quatevo.ux.LockDeviceActivity;
import il.co.quatevo.ux.google_maps.GoogleMapsActivity;
import il.co.quatevo.ux.sales.Sales;
import il.co.quatevo.ux.settings.UpdateVersionDialog;

import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import server.ErpServerStub;

/**
 * Jobs whose own code had a slip or a missing join (working hours and the
 * lock alarm, dialog buttons, the customer map; the dashboard's pie is drawn in
 * DocumentsReportsJobsTest), a typed document discount and an emptied item quantity,
 * each started as the app starts it against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OwnCodeJobsTest {

    /**
     * A new instance for each test; stopServer shuts it down afterwards.
     */
    private ErpServerStub server;
    private Context context;

    @Before
    public void startServer() throws Exception {
        server = TestServer.start();
        context = RuntimeEnvironment.getApplication();
        // Granted before each test, so any Login built in the test already has the permissions.
        TestServer.grantLoginPermissions();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private Login startLogin() {
        // setup drives Login through create, start and resume; the idle then runs whatever Login
        // posted while starting.
        Login login = Robolectric.buildActivity(Login.class, new Intent(context, Login.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    /** Presses the login button and returns what Login started (null: nothing). */
    private static Intent clickLogin(Login login) {
        ((EditText) login.findViewById(R.id.editText_login_pass)).setText("");
        login.findViewById(R.id.login_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity consumes the intent, so each call sees only what this press
        // started. Null means Login stayed where it was, as it does when it shows a working-hours
        // dialog instead.
        return shadowOf(login).getNextStartedActivity();
    }

    private static String shownMessage() {
        // Reads the android.R.id.message view of the most recent dialog; this only works for
        // dialogs that use that standard message view.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void workingHoursRefuseLoginAndTheLockAlarmOpensTheLockScreen() throws Exception {
        // Ordered to match Calendar.DAY_OF_WEEK, which runs from 1 for Sunday to 7 for Saturday,
        // so the lookup below subtracts one.
        String[] days = {"sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday"};
        Calendar now = Calendar.getInstance();
        String today = days[now.get(Calendar.DAY_OF_WEEK) - 1];
        // DAY_OF_WEEK % 7 gives tomorrow's index: on Monday (2) it gives 2, tuesday; on Saturday
        // (7) it wraps to 0, sunday.
        String tomorrow = days[now.get(Calendar.DAY_OF_WEEK) % 7];
        SimpleDateFormat hours = new SimpleDateFormat("HH:mm", Locale.US);
        // The active window runs from one hour from now to two hours from now, e.g. 11:15 to 12:15
        // when run at 10:15, so the current time lies outside it.
        now.add(Calendar.HOUR_OF_DAY, 1);
        String from = hours.format(now.getTime());
        now.add(Calendar.HOUR_OF_DAY, 1);
        String to = hours.format(now.getTime());
        // the manager's settings: tomorrow is off, and work starts in an hour
        SharedPreferences manager = context.getSharedPreferences("manager_preferences", Context.MODE_PRIVATE);
        // commit writes synchronously, so the values are stored before Login reads them on the
        // next press.
        manager.edit().putBoolean(tomorrow, true).putString("active_from", from).putString("active_to", to).commit();
        Login login = startLogin();

        assertNull(clickLogin(login));
        // With only tomorrow off, the refusal must come from the hours check and not from a day
        // check.
        assertEquals(context.getString(R.string.login_activity_add_disabled_between_hours, from, to), shownMessage());

        // today is off too
        manager.edit().putBoolean(today, true).commit();
        assertNull(clickLogin(login));
        // The message resource is looked up by name, e.g. login_activity_add_disabled_monday when
        // the test runs on a Monday.
        int todayOff = context.getResources().getIdentifier("login_activity_add_disabled_" + today, "string", context.getPackageName());
        assertEquals(context.getString(todayOff), shownMessage());

        // within the hours Login lets the user in and sets the lock for their end
        manager.edit().putBoolean(today, false).putString("active_from", "00:00").putString("active_to", "23:59").commit();
        assertEquals(DashboardActivity.class.getName(), clickLogin(login).getComponent().getClassName());
        ShadowAlarmManager alarms = shadowOf(context.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm lock = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // The lock alarm is picked out by the action of its PendingIntent because other alarms
            // may be scheduled too; if several match, the last one is kept.
            if (AlarmReceiver.LOCK_DEVICE_AT_HOUR.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) lock = alarm;
        }
        assertNotNull(lock);
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(lock.triggerAtTime);
        // Only the HH:mm part of the trigger time is compared, formatted in the default time zone.
        assertEquals("23:59", hours.format(end.getTime()));

        // the alarm goes off while the app is in front
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(context, DashboardActivity.class);
        // The running-task list decides what the alarm does: with the app's activity on top, it
        // opens LockDeviceActivity.
        shadowOf(context.getSystemService(ActivityManager.class)).setTasks(List.of(task));
        alarms.fireAlarm(lock);
        shadowOf(Looper.getMainLooper()).idle();
        Intent locked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LockDeviceActivity.class.getName(), locked.getComponent().getClassName());
        // Built from the very intent the alarm started, so that the message it shows is filled
        // with the active hours from that intent.
        LockDeviceActivity screen = Robolectric.buildActivity(LockDeviceActivity.class, locked).setup().get();
        assertEquals(context.getString(R.string.lock_device_activity_message, "00:00", "23:59"),
                ((TextView) screen.findViewById(R.id.lock_device_message)).getText().toString());
        // it goes off again with no task of the app open: the app is closed
        shadowOf(context.getSystemService(ActivityManager.class)).setTasks(List.of());
        // Sending the operation directly fires the same alarm a second time; with an empty task
        // list, the receiver starts an activity with action CLOSE_APP instead.
        lock.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("CLOSE_APP", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    /** The word shown beside a button in its row. */
    private static String label(View button) {
        ViewGroup row = (ViewGroup) button.getParent();
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i) instanceof TextView && row.getChildAt(i).isShown()) {
                return ((TextView) row.getChildAt(i)).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void dialogsTellTheirButtonsApart() throws Exception {
        Login login = startLogin();

        // back on Login asks whether to leave: each button has its word
        login.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        View leave = exit.findViewById(R.id.button_exit_dialog_exit);
        View stay = exit.findViewById(R.id.button_exit_dialog_cancel);
        assertTrue(leave.isShown() && stay.isShown());
        assertEquals(context.getString(R.string.la_button_exit_dialog_exit), label(leave));
        assertEquals(context.getString(R.string.la_button_exit_dialog_cancel), label(stay));
        // Guards against both buttons showing the same word, which the two single-label checks
        // above would not catch on their own.
        assertNotEquals(label(leave), label(stay));
        // Dismissing with stay lets the tools dialog opened next become the latest dialog.
        stay.performClick();

        // the tools (under Login's version): the update choices show an image and a word each
        login.findViewById(R.id.dialog_login_ver).performClick();
        Dialog tools = ShadowDialog.getLatestDialog();
        tools.findViewById(R.id.settings_tools_dialog_update_version_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The update sheet is a DialogFragment registered under UpdateVersionDialog's simple name;
        // the idle above lets its transaction commit, so it can be found here.
        View sheet = ((DialogFragment) login.getSupportFragmentManager()
                .findFragmentByTag(UpdateVersionDialog.class.getSimpleName())).getView();
        // This local variable shadows the server field for the rest of the method.
        TextView server = sheet.findViewById(R.id.server_version_text);
        TextView store = sheet.findViewById(R.id.google_play_tv);
        assertTrue(server.isShown() && store.isShown());
        assertFalse(server.getText().toString().isEmpty());
        assertFalse(store.getText().toString().isEmpty());
        // The server-version text and the store text must both be filled and must differ from each
        // other.
        assertNotEquals(server.getText().toString(), store.getText().toString());
        assertNotNull(((ImageView) sheet.findViewById(R.id.server_version_button)).getDrawable());
        assertNotNull(((ImageView) sheet.findViewById(R.id.google_play_button)).getDrawable());
    }

    @Test
    public void updateSheetComesBackAfterARotation() throws Exception {
        ActivityController<Login> controller = Robolectric.buildActivity(Login.class, new Intent(context, Login.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        controller.get().findViewById(R.id.dialog_login_ver).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.settings_tools_dialog_update_version_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String store = updateSheetText(controller.get(), R.id.google_play_tv);

        // recreate destroys Login and rebuilds it as a rotation would; the fragment manager must
        // restore the sheet, or updateSheetText would find no fragment.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(store, updateSheetText(controller.get(), R.id.google_play_tv));
    }

    private static String updateSheetText(Login login, int id) {
        return TestServer.text(((DialogFragment) login.getSupportFragmentManager()
                .findFragmentByTag(UpdateVersionDialog.class.getSimpleName())).getView(), id);
    }

    /** What the app put on the map: the markers it added, and its click listener as the map holds it. */
    private final List<MarkerOptions> markers = new ArrayList<>();
    /**
     * The listener object that the map proxy received through setOnMapClickListener; the test
     * calls it directly to simulate taps on the map.
     */
    private Object mapClicks;

    /**
     * A part of the map that Play services hands to the app (the map, its settings, markers,
     * circles, icons), kept in memory: it records what the app adds and answers the rest empty.
     */
    private Object mapPart(Class<?> type) {
        // Each call is answered by method name. addMarker and setOnMapClickListener are recorded.
        // getId, equals and hashCode use the proxy's own identity, so separate parts stay
        // distinct. An interface return type gets a new proxy, so chained calls receive a usable
        // part. boolean, int, float and double returns get false or zero, and every other return
        // gets null.
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (part, method, args) -> {
            // After recording, addMarker still falls through to the return-type rules below for
            // its answer.
            if (method.getName().equals("addMarker")) markers.add((MarkerOptions) args[0]);
            if (method.getName().equals("setOnMapClickListener")) mapClicks = args[0];
            // Each proxy gets its own id string, made of m followed by its identity hash.
            if (method.getName().equals("getId")) return "m" + System.identityHashCode(part);
            if (method.getName().equals("equals")) return part == args[0];
            if (method.getName().equals("hashCode")) return System.identityHashCode(part);
            Class<?> answer = method.getReturnType();
            if (answer.isInterface()) return mapPart(answer);
            if (answer == boolean.class) return false;
            if (answer == int.class) return 0;
            if (answer == float.class) return 0f;
            return answer == double.class ? (Object) 0d : null;
        });
    }

    @Test
    public void customerMapStartsFromTheReadyMapWithTheCustomersAddresses() throws Exception {
        DashboardActivity dashboard = TestServer.logIn();
        GoogleMapsActivity map = TestServer.open(dashboard, Constants.DRAWER_ITEM_Geographics, GoogleMapsActivity.class);
        // Confirms the screen placed a SupportMapFragment in its frame before the test supplies
        // its own map in place of the real one.
        assertTrue(map.getSupportFragmentManager().findFragmentById(R.id.geo_activity_frame_layout) instanceof SupportMapFragment);
        // Granted before the ready map is handed over, so onMapReady already finds the permission
        // granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Play services sets up the marker icons and hands the ready map to the screen
        BitmapDescriptorFactory.zza((com.google.android.gms.internal.maps.zze) mapPart(com.google.android.gms.internal.maps.zze.class));
        // onMapReady is called directly with a GoogleMap wrapped around a proxy delegate; the
        // listener the screen sets on it lands in mapClicks.
        map.onMapReady(new GoogleMap((IGoogleMapDelegate) mapPart(IGoogleMapDelegate.class)));

        // the first sync shows its progress while it reads the customers' addresses and places
        Dialog sync = ShadowDialog.getLatestDialog();
        assertTrue(sync.isShowing());
        assertNotNull(sync.findViewById(R.id.geo_activity_first_sync_dialog_pb));
        // Waits for the first sync's dialog to close, so the addresses and places have been read
        // before any tap.
        TestServer.waitFor(() -> !sync.isShowing());

        // a tap in Haifa: Green Grocers' two addresses within the search radius, at its place
        ((com.google.android.gms.maps.internal.zzaj) mapClicks).onMapClick(new LatLng(32.80, 34.99));
        // markers accumulates across taps: this tap adds indexes 0 and 1, and the Tel Aviv tap
        // below adds index 2.
        TestServer.waitFor(() -> markers.size() == 2);
        assertEquals("Green Grocers Ltd", markers.get(0).getTitle());
        assertEquals("12 Herzl St, Haifa, 3303112, IL", markers.get(0).getSnippet());
        assertEquals("3 Port Rd, Haifa, 3303500, IL", markers.get(1).getSnippet());
        // The marker sits at the stored place of the address, not at the tapped point.
        assertEquals(new LatLng(32.8154, 34.9886), markers.get(1).getPosition());
        // a tap in Tel Aviv: Blue Harbor Cafe has an open opportunity, its marker shows the address
        ((com.google.android.gms.maps.internal.zzaj) mapClicks).onMapClick(new LatLng(32.07, 34.77));
        TestServer.waitFor(() -> markers.size() == 3);
        assertEquals("40 Allenby St, Tel Aviv, 6532101, IL", markers.get(2).getTitle());
        assertEquals(new LatLng(32.0707, 34.7698), markers.get(2).getPosition());

        // the map opened again reads the addresses again: a tap in Haifa finds Green Grocers
        TestServer.open(dashboard, Constants.DRAWER_ITEM_Geographics, GoogleMapsActivity.class)
                .onMapReady(new GoogleMap((IGoogleMapDelegate) mapPart(IGoogleMapDelegate.class)));
        Dialog again = ShadowDialog.getLatestDialog();
        TestServer.waitFor(() -> !again.isShowing());
        ((com.google.android.gms.maps.internal.zzaj) mapClicks).onMapClick(new LatLng(32.80, 34.99));
        TestServer.waitFor(() -> markers.size() == 5);
        // Index 3 is the first marker added by the reopened screen.
        assertEquals("Green Grocers Ltd", markers.get(3).getTitle());
    }

    @Test
    public void emptiedItemQuantityAddsALineOfOneAtItsPrice() throws Exception {
        Sales sales = TestServer.open(TestServer.logInAndSync(), Constants.DRAWER_ITEM_Sales_Orders, Sales.class);
        TestServer.chooseCustomer(sales, "Green Grocers Ltd");
        // olive oil, at 32.5: 3 typed in its dialog, then the quantity emptied
        RecyclerView items = sales.findViewById(R.id.recycler_view_item_catalog);
        TestServer.waitFor(() -> items.getAdapter() != null && items.getAdapter().getItemCount() > 0);
        TestServer.tapRowShowing(items, "Olive oil 1L");
        Dialog item = ShadowDialog.getLatestDialog();
        // Waits for the inventory card to become visible, so the quantity is edited only after the
        // dialog has loaded the item.
        TestServer.waitFor(() -> item.findViewById(R.id.card_view_show_all_inventory).getVisibility() == View.VISIBLE);
        TextView quantity = item.findViewById(R.id.idad_quantity);
        quantity.setText("3");
        // Emptying the field makes the dialog put 1 back, so the subtotal becomes 1 × 32.5 = 32.5.
        quantity.setText("");
        assertEquals("1", quantity.getText().toString());
        // Strips everything but digits and the dot, e.g. a currency sign or spaces around the
        // amount.
        assertEquals("32.5", TestServer.text(item.getWindow().getDecorView(), R.id.idad_item_sub_total).replaceAll("[^0-9.]", ""));

        item.findViewById(R.id.idad_button_itmdtl_add).performClick();
        // The count is taken before sending, so the new document is found at index before once the
        // table has grown.
        int before = server.table("documents").size();
        sales.findViewById(R.id.fab_send_document).performClick();
        TestServer.waitFor(() -> server.table("documents").size() > before);
        // The first line of the sent document must carry quantity 1 and line total 32.5, not the 3
        // that was typed and then erased.
        JsonObject line = server.table("documents").get(before).getAsJsonObject("doc").getAsJsonArray("item_list").get(0).getAsJsonObject();
        assertEquals(1.0, line.get("Quantity").getAsDouble(), 0.001);
        assertEquals(32.5, line.get("LineTotal").getAsDouble(), 0.001);
    }
}
