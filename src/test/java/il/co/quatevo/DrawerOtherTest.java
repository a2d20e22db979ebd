/*
 * Checks the Dashboard drawer's gates and the screens it opens, driving each one the way a user
 * would against the server stub. It covers entries that appear only after permission switches, the
 * manager password in front of the agent and permission settings, the credit card and cash
 * register checks, and settings dialogs that must keep their choices. It also covers the offline
 * auto-send job and its log, the serial number lookup, the about screen and the PDF viewer. The
 * helpers share the dashboard and callsBefore fields: open and started record the stub's call
 * count when a screen starts, and assertCalled then looks only at calls made after that point.
 * Several tests replace the AsyncTask executor to run background work by hand, and they reset it
 * before they end.
 */
package il.co.quatevo;

import static il.co.quatevo.TestServer.allow;
import static il.co.quatevo.TestServer.clickDrawerItem;
import static il.co.quatevo.TestServer.rowsText;
import static il.co.quatevo.TestServer.shownDialog;
import static il.co.quatevo.TestServer.shownDialogWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import il.co.quatevo.credit_cards.CreditCardsActivity;
import il.co.quatevo.db.Constants;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.license.NetworkSchedulerService;
import il.co.quatevo.objects.DrawerItem;
import il.co.quatevo.ux.AboutActivity;
import il.co.quatevo.ux.LogAutoSendActivity;
import il.co.quatevo.pdf.DialogSettingsPDF;
import il.co.quatevo.ux.ItemsCatalogActivity;
import il.co.quatevo.ux.PDFViewerActivity;
import il.co.quatevo.ux.sales.ItemsCatalogFragment;
import il.co.quatevo.ux.sales.Sales;
import il.co.quatevo.ux.sales.SerialNumbersDetailsActivity;
import il.co.quatevo.ux.settings.AgentSettings;
import il.co.quatevo.ux.settings.DialogSelectWarehouse;
import il.co.quatevo.ux.settings.SettingsToolsDialog;
import il.co.quatevo.ux.CheatDialog;
import il.co.quatevo.ux.settings.SystemSettings;
import il.co.quatevo.ux.settings.permission_settings.PermissionsSettingsActivity;
import il.co.quatevo.ux.wms.collection.CollectionActivity;
import il.co.quatevo.ux.wms.goods_management.ManagementGoodsActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import server.ErpServerStub;

/**
 * The rules of the Dashboard's drawer (entries hidden until allowed, the manager's
 * password, credit cards, the cash register) and the screens it opens with no job test elsewhere
 * (auto-send log, serial numbers, about, the PDF viewer), clicked as the user clicks the row,
 * against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerOtherTest {

    /**
     * The stub started for each test; its call log and tables are what the tests check the app's
     * requests against.
     */
    private ErpServerStub server;
    private Context context;
    /** The screen whose drawer the user works in: the Dashboard after a login. */
    private Activity dashboard;
    /**
     * Size of the stub's call log when the last screen was started; assertCalled ignores every
     * call before it.
     */
    private int callsBefore;

    /**
     * Runs before every test, giving each one a running stub and the application context for
     * strings and preferences.
     */
    @Before
    public void startServer() throws Exception {
        server = TestServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Runs after every test, failed ones included, so no stub outlives its test.
     */
    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Logs in without the sync that logInAndSync also runs, for tests that need no synced data.
     */
    private void logIn() {
        dashboard = TestServer.logIn();
    }

    /** Whether the drawer lists the item, on top or in a group (the rows initDrawerLayout builds). */
    private boolean listed(int id) {
        // Builds the drawer rows fresh from the current dashboard, so the answer reflects the
        // permissions in force now. An item counts as listed both at the top level and inside a
        // group.
        for (DrawerItem head : Constants.initDrawerLayout(dashboard)) {
            if (head.getId() == id) return true;
            // A top-level row with no group has a null child list, which is read as empty.
            for (DrawerItem child : head.getChild_list() == null ? List.<DrawerItem>of() : head.getChild_list()) {
                if (child.getId() == id) return true;
            }
        }
        return false;
    }

    /** Starts what the last click in the drawer started, as Android would. */
    private <T extends Activity> T started(Class<T> screen) {
        // The count is taken after the click but before the screen is created, so the requests the
        // new screen makes at start are counted as its own.
        callsBefore = server.calls().size();
        return TestServer.started(dashboard, screen);
    }

    /**
     * Clicks the drawer of whatever activity dashboard currently holds, which is why some tests
     * reassign it.
     */
    private <T extends Activity> T open(int id, Class<T> screen) {
        clickDrawerItem(dashboard, id);
        return started(screen);
    }

    private static void assertTitle(Activity activity, int title) {
        assertEquals(activity.getString(title),
                String.valueOf(((AppCompatActivity) activity).getSupportActionBar().getTitle()));
    }

    private static void assertShown(Activity activity, int view) {
        assertTrue(activity.getResources().getResourceEntryName(view) + " shown",
                activity.findViewById(view).isShown());
    }

    /** The screen last opened asked the stand-in for this. */
    private void assertCalled(String method) throws Exception {
        // Polls until a call after callsBefore matches. The trailing space keeps a name from
        // matching a longer method that begins with it, e.g. GoodsList against GoodsListItems.
        TestServer.waitFor(() -> server.calls().subList(callsBefore, server.calls().size()).stream()
                .anyMatch(call -> call.contains("/" + method + " ")));
    }

    @Test
    public void collectionAndGoodsEntriesAreHiddenUntilAllowed() throws Exception {
        // Without any permission switch, none of the three entries may appear.
        logIn();
        assertFalse(listed(Constants.DRAWER_ITEM_COLLECTION));
        assertFalse(listed(Constants.DRAWER_ITEM_GOODS_RECEIPT));
        assertFalse(listed(Constants.DRAWER_ITEM_GOODS_ISSUE));

        // allow returns a new activity to work in, and the drawer opened next is that one's.
        dashboard = allow(dashboard, R.id.collection_switch, R.id.goods_receipt_switch, R.id.goods_issue_switch);
        CollectionActivity collection = open(Constants.DRAWER_ITEM_COLLECTION, CollectionActivity.class);
        assertTitle(collection, R.string.navigation_DRAWER_ITEM_NAME_COLLECTION);

        ManagementGoodsActivity receipt = open(Constants.DRAWER_ITEM_GOODS_RECEIPT, ManagementGoodsActivity.class);
        assertTitle(receipt, R.string.navigation_DRAWER_ITEM_NAME_GOODS_RECEIPT);
        // The goods receipt screen must show its item list, not only open with the right title.
        assertShown(receipt, R.id.management_goods_items_recycler_view);

        ManagementGoodsActivity issue = open(Constants.DRAWER_ITEM_GOODS_ISSUE, ManagementGoodsActivity.class);
        assertTitle(issue, R.string.navigation_DRAWER_ITEM_NAME_GOODS_ISSUE);
        // The goods issue screen must ask the stub for GoodsList after it starts.
        assertCalled("GoodsList");
    }

    @Test
    public void orderKeptWhileOfflineIsSentWhenTheNetworkReturnsAndTheAutoSendLogShowsItSent() throws Exception {
        dashboard = TestServer.logInAndSync();
        // the job SplashScreen schedules (any network) runs while online: Android creates the service and starts the job
        Robolectric.setupService(NetworkSchedulerService.class).onStartJob(null);
        Sales sales = TestServer.open(dashboard, Constants.DRAWER_ITEM_Sales_Orders, Sales.class);
        TestServer.chooseCustomer(sales, "Green Grocers Ltd");
        TestServer.addItem(sales.findViewById(R.id.recycler_view_item_catalog), "Olive oil 1L", "2");
        // the device loses its connection: Sales keeps the order to send later once the user agrees
        ConnectivityManager network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The live network info is kept so the same connection can be restored later.
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network, the broadcast tells listening receivers the device is offline.
        shadowOf(network).setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Sending while offline raises the send-later question, and the positive button agrees to
        // it.
        sales.findViewById(R.id.fab_send_document).performClick();
        String message = context.getString(R.string.sales_no_internet_send_later_message);
        ((AlertDialog) shownDialog(dialog -> dialog.findViewById(android.R.id.message) != null
                && message.equals(((TextView) dialog.findViewById(android.R.id.message)).getText().toString())))
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        LogAutoSendActivity log = open(Constants.DRAWER_ITEM_Log_auto_send, LogAutoSendActivity.class);
        assertEquals(context.getString(R.string.DRAWER_ITEM_Log_auto_send), log.getTitle().toString());
        assertEquals("Green Grocers Ltd", rowsText(log.findViewById(R.id.log_auto_send_recycler_view), R.id.bp));
        // The order is still pending and, checked on the next line, nothing has reached the stub's
        // DocCreate yet.
        assertEquals(R.drawable.ic_pending, statusIcon(log));
        assertEquals(0, TestServer.calls(server, "DocCreate"));

        // the connection returns and Android broadcasts it: the job sends the order and tells the user
        shadowOf(network).setActiveNetworkInfo(online);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        // The notification is the sign that the job has finished sending, so the stub's records
        // are read only after it appears.
        TestServer.waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        assertEquals(1, TestServer.calls(server, "DocCreate"));
        // The last row of the stub's documents table is the order just sent; its card and first
        // line must match the customer and item chosen offline.
        JsonObject sent = TestServer.last(server.table("documents")).getAsJsonObject("doc");
        assertEquals("C1001", sent.getAsJsonObject("Card").get("CardCode").getAsString());
        JsonObject line = sent.getAsJsonArray("item_list").get(0).getAsJsonObject();
        assertEquals("A100", line.get("ItemCode").getAsString());
        // The quantity typed as "2" must arrive as 2.0; 0.001 is the allowed gap for the double
        // comparison.
        assertEquals(2.0, line.get("Quantity").getAsDouble(), 0.001);

        // the user taps the notification: the log shows the order sent
        shadowOf(notifications).getAllNotifications().get(0).contentIntent.send();
        Intent tapped = shadowOf((Application) context).getNextStartedActivity();
        assertEquals(LogAutoSendActivity.class.getName(), tapped.getComponent().getClassName());
        // A new log screen built from the tapped intent must show the first row as checked rather
        // than pending.
        assertEquals(R.drawable.ic_checked, statusIcon(Robolectric.buildActivity(LogAutoSendActivity.class, tapped).setup().get()));
    }

    /** The status icon of the auto-send log's first row. */
    private static int statusIcon(LogAutoSendActivity log) {
        // Row 0 is the first entry in the log's list; the drawable's source resource id is
        // compared against the status icon resources.
        ImageView icon = TestServer.row(log.findViewById(R.id.log_auto_send_recycler_view), 0).findViewById(R.id.status_image);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void serialNumbersSwitchedOnInTheSettingsTakeTheServersFlagAndLookUpASerial() throws Exception {
        logIn();
        // The serial numbers entry stays hidden until the system setting turns it on.
        assertFalse(listed(Constants.DRAWER_ITEM_SN_ITEMS));
        SystemSettings settings = open(Constants.DRAWER_ITEM_Settings_system, SystemSettings.class);
        ((CompoundButton) settings.findViewById(R.id.ssa_support_serial_numbers_switch)).setChecked(true);
        // the server's serial-number kind (none), not the app's default (serial number)
        TestServer.waitFor(() -> context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE).getInt("sn_flag", -1) == 0);

        // the settings screen's drawer now lists the serial numbers
        dashboard = settings;
        SerialNumbersDetailsActivity serials = open(Constants.DRAWER_ITEM_SN_ITEMS, SerialNumbersDetailsActivity.class);
        ((EditText) serials.findViewById(R.id.et_item_sn)).setText("SN-B200-0002");
        serials.findViewById(R.id.search_item_sn).performClick();
        TextView code = serials.findViewById(R.id.items_sales_item_code);
        // The lookup answers in the background, so the fields are read once the item code is
        // filled.
        TestServer.waitFor(() -> code.getText().length() > 0);
        assertEquals("B200", code.getText().toString());
        assertEquals("Espresso machine", ((TextView) serials.findViewById(R.id.items_sales_item_name)).getText().toString());
        assertEquals("MF-0002", ((TextView) serials.findViewById(R.id.et_item_mfr_sn)).getText().toString());
    }

    @Test
    public void printerDialogOffersWarehouseAndStickerForTheFourInchPrinter() throws Exception {
        logIn();
        SystemSettings settings = open(Constants.DRAWER_ITEM_Settings_system, SystemSettings.class);
        ((CompoundButton) settings.findViewById(R.id.ssa_support_support_sewoo_switch)).setChecked(true);
        // Turning the printer switch on shows the dialog holding the printer choices.
        Dialog printers = shownDialogWith(R.id.radio_button_sewoo_4);
        printers.findViewById(R.id.radio_button_sewoo_4).performClick();
        // Once the four-inch option is picked, both the warehouse and sticker options must be
        // enabled.
        assertTrue(printers.findViewById(R.id.print_warehouse).isEnabled());
        assertTrue(printers.findViewById(R.id.print_sticker).isEnabled());
    }

    @Test
    public void agentAndPermissionSettingsNeedTheManagerPassword() throws Exception {
        logIn();
        clickDrawerItem(dashboard, Constants.DRAWER_ITEM_Settings_agnet);
        Dialog dialog = shownDialogWith(R.id.permission_password_dialog_password_et);
        ((EditText) dialog.findViewById(R.id.permission_password_dialog_password_et)).setText("1234");
        dialog.findViewById(R.id.permission_password_dialog_ok).performClick();
        // A wrong password closes the dialog and starts nothing.
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(dashboard).getNextStartedActivity());

        clickDrawerItem(dashboard, Constants.DRAWER_ITEM_Settings_agnet);
        dialog = shownDialogWith(R.id.permission_password_dialog_password_et);
        ((EditText) dialog.findViewById(R.id.permission_password_dialog_password_et)).setText("955");
        dialog.findViewById(R.id.permission_password_dialog_ok).performClick();
        // The accepted password starts the agent settings; started() then sets callsBefore for
        // them.
        assertNotNull(started(AgentSettings.class));

        clickDrawerItem(dashboard, Constants.DRAWER_ITEM_Settings_permissions);
        dialog = shownDialogWith(R.id.permission_password_dialog_password_et);
        ((EditText) dialog.findViewById(R.id.permission_password_dialog_password_et)).setText("955");
        dialog.findViewById(R.id.permission_password_dialog_ok).performClick();
        // The permission settings ask for the same password and must then show their tab layout.
        PermissionsSettingsActivity permissions = started(PermissionsSettingsActivity.class);
        assertShown(permissions, R.id.tab_layout);
    }

    @Test
    public void warehousesToSynchronizeKeepTheCheckedOnesAndTheTableOnAFailedFetch() throws Exception {
        dashboard = TestServer.logInAndSync();
        AgentSettings settings = TestServer.openWithManagerPassword(dashboard, Constants.DRAWER_ITEM_Settings_agnet, AgentSettings.class);
        GeneralRoomHandler database = new GeneralRoomHandler(settings.getApplication());
        CompoundButton sync = settings.findViewById(R.id.asa_enable_choose_warehouse_group);
        // Turning the switch on opens the warehouse chooser.
        sync.setChecked(true);
        AlertDialog chooser = (AlertDialog) shownDialogWith(R.id.selected_item_groups_recycler);
        TestServer.rowShowing(chooser.findViewById(R.id.selected_item_groups_recycler), "Main warehouse")
                .findViewById(R.id.select_item_group_checkbox).performClick();
        // a search that hides the checked warehouse, then the confirm
        ((SearchView) chooser.findViewById(R.id.searchbox_permissions_active_group_dialog)).setQuery("Van", false);
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only the one checked warehouse, code 01, may be stored in the table.
        TestServer.waitFor(() -> database.getAllWarehouses().size() == 1);
        assertEquals("01", database.getAllWarehouses().get(0).getWhsCode());

        // chosen again and confirmed with the server down: the table stays
        sync.setChecked(false);
        sync.setChecked(true);
        chooser = (AlertDialog) shownDialogWith(R.id.selected_item_groups_recycler);
        // With the stub stopped, the fetch made on confirm fails.
        server.stop();
        chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the fetch runs on AsyncTask's serial executor: a task queued behind it ends after it
        AsyncTask<Void, Void, Void> behind = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... none) {
                return null;
            }
        }.execute();
        TestServer.waitFor(() -> behind.getStatus() == AsyncTask.Status.FINISHED);
        // The failed fetch must leave the one stored warehouse in place.
        assertEquals(1, database.getAllWarehouses().size());
    }

    @Test
    public void agentListThatFailsAfterItsDialogWasClosedLeavesItClosed() throws Exception {
        logIn();
        AgentSettings settings = TestServer.openWithManagerPassword(dashboard, Constants.DRAWER_ITEM_Settings_agnet, AgentSettings.class);
        // the app's background tasks wait here until the test runs them
        List<Runnable> tasks = new ArrayList<>();
        // Every task the app starts is queued in tasks rather than run, until the test runs it.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        settings.findViewById(R.id.select_sales_man).performClick();
        // Idling the main looper shows the agents' dialog before it is cancelled.
        shadowOf(Looper.getMainLooper()).idle();
        // the user closes the agents' list while it loads, and the server cannot be reached
        Dialog agents = ShadowDialog.getLatestDialog();
        agents.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
        // The queued agent fetch now runs against the stopped stub and fails.
        tasks.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        // The executor override is static, so it is reset before the assertion can fail, keeping
        // it from reaching later tests.
        ShadowPausedAsyncTask.overrideExecutor(null);
        assertFalse(agents.isShowing());
    }

    @Test
    public void itemGroupsThatComeAfterTheManagerLeftThePermissionSettingsAreDropped() throws Exception {
        logIn();
        clickDrawerItem(dashboard, Constants.DRAWER_ITEM_Settings_permissions);
        Dialog password = shownDialogWith(R.id.permission_password_dialog_password_et);
        ((EditText) password.findViewById(R.id.permission_password_dialog_password_et)).setText("955");
        password.findViewById(R.id.permission_password_dialog_ok).performClick();
        // The screen is built from the intent the password dialog started, so the test controls
        // its whole lifecycle.
        ActivityController<PermissionsSettingsActivity> screen = Robolectric.buildActivity(PermissionsSettingsActivity.class,
                shadowOf(dashboard).getNextStartedActivity()).setup();
        // the app's background tasks wait here until the test runs them
        List<Runnable> tasks = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        screen.get().findViewById(R.id.permissions_settings_activity_enable_choos_item_group).performClick();
        // The fetch runs while the screen is alive, but its result is only posted to the main
        // looper.
        tasks.remove(0).run();
        // the item groups come when the manager has left the settings; they change nothing
        screen.get().onBackPressed();
        screen.pause().stop().destroy();
        // Idling after destroy delivers that result to a screen that is gone.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowPausedAsyncTask.overrideExecutor(null);
        // The stub answered with status 200, so what was dropped was a successful answer, not a
        // failure.
        assertTrue(server.calls().stream().anyMatch(call -> call.contains("/ItemGroups ") && call.endsWith(" 200")));
    }

    @Test
    public void defaultFromWarehouseSetToNoneReadsNotSelectedWhenTheSettingsOpenAgain() throws Exception {
        dashboard = TestServer.logInAndSync();
        PermissionsSettingsActivity permissions = TestServer.openWithManagerPassword(dashboard, Constants.DRAWER_ITEM_Settings_permissions, PermissionsSettingsActivity.class);
        // Opens the warehouse picker and taps the row with that label.
        permissions.findViewById(R.id.layout_select_from_warehouse_default_prefernces).performClick();
        Dialog warehouses = shownDialog(dialog -> dialog instanceof DialogSelectWarehouse);
        TestServer.tapRowShowing(TestServer.find(warehouses.getWindow().getDecorView(), RecyclerView.class), "ללא מחסן ברירת מחדל");

        // Opening the settings again makes the label reload from what was stored.
        permissions = TestServer.openWithManagerPassword(dashboard, Constants.DRAWER_ITEM_Settings_permissions, PermissionsSettingsActivity.class);
        assertEquals(context.getString(R.string.agent_settings_activity_set_default_warehouse_not_selected),
                ((TextView) permissions.findViewById(R.id.select_from_warehouse_id_default_prefernces)).getText().toString());
    }

    @Test
    public void copyDocumentsFilterKeepsItsChoicesWhenScrolled() throws Exception {
        logIn();
        PermissionsSettingsActivity permissions = TestServer.openWithManagerPassword(dashboard, Constants.DRAWER_ITEM_Settings_permissions, PermissionsSettingsActivity.class);
        ((CompoundButton) permissions.findViewById(R.id.psa_allowed_show_docs_in_doc_copy)).setChecked(true);
        // Idling lets the document type dialog appear before its list is read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView docs = TestServer.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RecyclerView.class);
        // all types chosen, then the first one left out
        TestServer.find(TestServer.row(docs, 0), CheckBox.class).performClick();
        TestServer.find(TestServer.row(docs, 1), CheckBox.class).performClick();

        // scrolled down, up and down again in a short list
        docs.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
        docs.layout(0, 0, 1080, 150);
        // Scrolling down, up and down again reuses row views for other positions, so each check
        // state must come from the list's data.
        for (int dy : new int[]{5000, -5000, 5000}) docs.scrollBy(0, dy);
        // After the scrolling, the type left out stays unchecked and the next one stays checked.
        assertFalse(TestServer.find(TestServer.row(docs, 1), CheckBox.class).isChecked());
        assertTrue(TestServer.find(TestServer.row(docs, 2), CheckBox.class).isChecked());
    }

    @Test
    public void copyDocumentsFilterAndTheTypesForbiddenToCreateKeepApart() throws Exception {
        logIn();
        PermissionsSettingsActivity permissions = TestServer.openWithManagerPassword(dashboard, Constants.DRAWER_ITEM_Settings_permissions, PermissionsSettingsActivity.class);
        CompoundButton forbid = permissions.findViewById(R.id.psa_allowed_create_doc_or_draft);
        String transfers = context.getString(R.string.navigation_DRAWER_ITEM_NAME_STOCK_TRANSFER);
        String orders = context.getString(R.string.document_html_doc_type_name_Orders);
        // stock transfers forbidden to create, then orders left out of the copy report
        forbid.setChecked(true);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TestServer.find(TestServer.rowShowing(TestServer.find(dialog.getWindow().getDecorView(), RecyclerView.class), transfers), CheckBox.class).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((CompoundButton) permissions.findViewById(R.id.psa_allowed_show_docs_in_doc_copy)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TestServer.find(TestServer.rowShowing(TestServer.find(dialog.getWindow().getDecorView(), RecyclerView.class), orders), CheckBox.class).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // opened again: stock transfers still forbidden, orders not
        forbid.setChecked(false);
        forbid.setChecked(true);
        RecyclerView docs = TestServer.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RecyclerView.class);
        assertTrue(TestServer.find(TestServer.rowShowing(docs, transfers), CheckBox.class).isChecked());
        // Orders, unchecked only in the copy filter, must not show as forbidden here.
        assertFalse(TestServer.find(TestServer.rowShowing(docs, orders), CheckBox.class).isChecked());
    }

    @Test
    public void bpAutoNumberingWithTheServerUnreachableClosesTheSeriesList() throws Exception {
        logIn();
        PermissionsSettingsActivity permissions = TestServer.openWithManagerPassword(dashboard, Constants.DRAWER_ITEM_Settings_permissions, PermissionsSettingsActivity.class);
        // The stub is stopped before the switch, so the series list request cannot succeed.
        server.stop();
        ((CompoundButton) permissions.findViewById(R.id.permissions_settings_activity_enable_bp_auto_numbering_switch)).setChecked(true);
        // The toast text is compared to a literal, not a string resource.
        TestServer.waitFor(() -> "Failed to load the BP series list".equals(ShadowToast.getTextOfLatestToast()));
        // The failure must close the series list dialog rather than leave it open and empty.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aboutEntryOpensTheToolsAndTheAboutScreen() throws Exception {
        logIn();
        clickDrawerItem(dashboard, Constants.DRAWER_ITEM_Help);
        // The help entry opens the tools dialog, not a screen.
        Dialog tools = shownDialog(dialog -> dialog instanceof SettingsToolsDialog);

        tools.findViewById(R.id.tools_dialog_about).performClick();
        AboutActivity about = started(AboutActivity.class);
        assertEquals(context.getString(R.string.navigation_DRAWER_ITEM_NAME_About), about.getTitle().toString());
        // A non-empty version field is all that is checked of its content.
        assertTrue(((TextView) about.findViewById(R.id.about_version)).getText().length() > 0);
    }

    @Test
    public void hiddenDialogOfTheToolsSetsTheSyncPeriod() throws Exception {
        logIn();
        clickDrawerItem(dashboard, Constants.DRAWER_ITEM_Help);
        Dialog tools = shownDialog(dialog -> dialog instanceof SettingsToolsDialog);
        // Five taps on the version row open the hidden dialog.
        for (int i = 0; i < 5; i++) tools.findViewById(R.id.layout_version_num).performClick();
        Dialog hidden = shownDialog(dialog -> dialog instanceof CheatDialog);
        ((Spinner) hidden.findViewById(R.id.service_period_spinner)).setSelection(1);
        // a period that is not whole keeps the dialog open; 40000 minutes are stored in full
        ((EditText) hidden.findViewById(R.id.service_period)).setText("1.5");
        hidden.findViewById(R.id.ok).performClick();
        // "1.5" is not a whole number, so the dialog stays open.
        assertTrue(hidden.isShowing());
        ((EditText) hidden.findViewById(R.id.service_period)).setText("40000");
        hidden.findViewById(R.id.ok).performClick();
        // 40000 minutes is 40000 × 60 × 1000 = 2,400,000,000 ms, beyond int's maximum of
        // 2,147,483,647, so the expected value is computed as a long and must be stored
        // untruncated.
        assertEquals(40000L * 60 * 1000, context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE).getLong("sync_service_period", 0));
    }

    @Test
    public void creditCardsOpenOnlyWithTransactionsEnabled() throws Exception {
        logIn();
        clickDrawerItem(dashboard, Constants.DRAWER_ITEM_Credit_cards);
        // Without credit card transactions turned on, the click starts nothing and shows the
        // no-permission toast.
        assertNull(shadowOf(dashboard).getNextStartedActivity());
        assertEquals(context.getString(R.string.permissions_settings_activity_no_pemission_msg), ShadowToast.getTextOfLatestToast());

        // the system settings' switch turns the transactions on
        ((CompoundButton) open(Constants.DRAWER_ITEM_Settings_system, SystemSettings.class)
                .findViewById(R.id.ssa_enable_credit_card_transactions_switch)).setChecked(true);
        // The wait ends once cc_supplier has been written, whatever its value.
        TestServer.waitFor(() -> context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE).contains("cc_supplier"));
        clickDrawerItem(dashboard, Constants.DRAWER_ITEM_Credit_cards);
        // The same click now starts the credit cards screen.
        CreditCardsActivity cards = started(CreditCardsActivity.class);
        assertEquals(context.getString(R.string.navigation_DRAWER_ITEM_NAME_Credit_cards), cards.getTitle().toString());
    }

    @Test
    public void cashRegisterOnAPhoneSaysItNeedsATablet() throws Exception {
        logIn();
        dashboard = allow(dashboard, R.id.cb_enable_cash_register);
        clickDrawerItem(dashboard, Constants.DRAWER_ITEM_CASH_REGISTER);
        // Nothing is started; the message saying a tablet is needed must be shown instead.
        assertNull(shadowOf(dashboard).getNextStartedActivity());
        String message = context.getString(R.string.cash_register_work_only_tablet);
        shownDialog(dialog -> dialog.findViewById(android.R.id.message) != null
                && message.equals(((TextView) dialog.findViewById(android.R.id.message)).getText().toString()));
    }

    @Test
    @Config(shadows = {ShadowPdfDocument.class, ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})
    public void pdfViewerSurvivesAnUnreadableFileAndListsTheSavedPdfs() throws Exception {
        // the app's pdf folder with a saved PDF that holds no page beside a file that is not one
        File folder = new File(Environment.getExternalStorageDirectory() + "/Android/data/il.co.quatevo/files/pdf/");
        // mkdirs returns false if the folder already exists, so the test starts from a folder it
        // created itself.
        assertTrue(folder.mkdirs());
        Files.write(new File(folder, "Orders.pdf").toPath(), "%PDF-1.4\n%%EOF\n".getBytes());
        Files.write(new File(folder, "notes.txt").toPath(), "x".getBytes());

        // the item catalogue's PDF export (its menu item, then the settings' create button) opens
        // the viewer on the catalogue: the first page, then one page for the four items
        dashboard = TestServer.logInAndSync();
        ItemsCatalogActivity catalogue = open(Constants.DRAWER_ITEM_MANAGE_ITEMS, ItemsCatalogActivity.class);
        RecyclerView items = catalogue.findViewById(R.id.recycler_view_item_catalog);
        // The catalogue is loaded in the background; the export is started only once all four
        // items are listed.
        TestServer.waitFor(() -> items.getAdapter() != null && items.getAdapter().getItemCount() == 4);
        // Menu item 1 is the catalogue's PDF export.
        shadowOf(catalogue).clickMenuItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment settings = (DialogFragment) catalogue.getSupportFragmentManager()
                .findFragmentByTag(ItemsCatalogFragment.class.getSimpleName()).getChildFragmentManager()
                .findFragmentByTag(DialogSettingsPDF.class.getSimpleName());
        settings.getView().findViewById(R.id.create_pdf_button).performClick();
        // The viewer is started asynchronously after the PDF is written, so the test waits for its
        // intent.
        TestServer.waitFor(() -> shadowOf(catalogue).peekNextStartedActivity() != null);
        PDFViewerActivity viewer = TestServer.started(catalogue, PDFViewerActivity.class);
        assertEquals("ItemCatalog.pdf", viewer.getTitle().toString());
        RecyclerView pages = viewer.findViewById(R.id.pdf_viewer_recycler_view);
        // Two pages are expected: the first page and one page for the four items.
        assertEquals(2, pages.getAdapter().getItemCount());
        // Both pages must also be laid out as child views.
        assertEquals(2, pages.getChildCount());

        // the saved PDFs, not the text file; the one that holds no page opens with none, no crash
        shadowOf(viewer).clickMenuItem(Menu.FIRST);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment list = (DialogFragment) viewer.getSupportFragmentManager().findFragmentByTag("DialogViewPDFList");
        assertTrue(list.getDialog().isShowing());
        // The third child of the list dialog's view holds the file list.
        RecyclerView files = (RecyclerView) ((ViewGroup) list.getView()).getChildAt(2);
        // The text file is not listed, so the two entries are both PDFs.
        assertEquals(2, files.getAdapter().getItemCount());
        TestServer.rowShowing(files, "Orders.pdf").findViewById(R.id.view_pdf_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Orders.pdf", viewer.getTitle().toString());
        // Orders.pdf holds no page, so the viewer shows zero pages and does not crash.
        assertEquals(0, pages.getAdapter().getItemCount());
        // the catalogue's pages are no longer shown
        assertEquals(0, pages.getChildCount());
    }
}
