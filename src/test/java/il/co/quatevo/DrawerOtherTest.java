package il.co.quatevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.ViewGroup;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.SupportMapFragment;

import il.co.quatevo.credit_cards.CreditCardsActivity;
import il.co.quatevo.db.Constants;
import il.co.quatevo.db.QuateVo.AppDatabase;
import il.co.quatevo.db.last_document.LastDocumentDB;
import il.co.quatevo.db.last_document.LastDocumentHandler;
import il.co.quatevo.old_lib.objects.SalesMan;
import il.co.quatevo.old_lib.objects.Send_later;
import il.co.quatevo.old_lib.saved_documents.database.SDDBHandler;
import il.co.quatevo.ux.Syncronize_;
import il.co.quatevo.objects.DrawerItem;
import il.co.quatevo.ux.AboutActivity;
import il.co.quatevo.ux.DashboardActivity;
import il.co.quatevo.ux.LogAutoSendActivity;
import il.co.quatevo.ux.PDFViewerActivity;
import il.co.quatevo.ux.TimeClockActivity;
import il.co.quatevo.ux.calendar.CalendarActivity;
import il.co.quatevo.ux.calendar.CalendarActivityList;
import il.co.quatevo.ux.cash_register.CashRegisterActivity;
import il.co.quatevo.ux.google_maps.GoogleMapsActivity;
import il.co.quatevo.ux.production.ProductionActivity;
import il.co.quatevo.ux.sales.SerialNumbersDetailsActivity;
import il.co.quatevo.ux.sales_opportunities.SalesOpportunitiesActivity;
import il.co.quatevo.ux.service.ServiceActivity;
import il.co.quatevo.ux.settings.AgentSettings;
import il.co.quatevo.ux.settings.SettingsToolsDialog;
import il.co.quatevo.ux.settings.SystemSettings;
import il.co.quatevo.ux.settings.permission_settings.PermissionsSettingsActivity;
import il.co.quatevo.ux.wms.PickListActivity;
import il.co.quatevo.ux.wms.StockTransferActivity;
import il.co.quatevo.ux.wms.StockTransferCopyListActivity;
import il.co.quatevo.ux.wms.StockWarehouseReportActivity;
import il.co.quatevo.ux.wms.collection.CollectionActivity;
import il.co.quatevo.ux.wms.goods_management.ManagementGoodsActivity;
import il.co.quatevo.ux.wms.stock_counting.StockCountingActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ErpServerStub;

/**
 * Issue 11: the Dashboard's drawer opens each screen it lists (warehouse, production, service,
 * calendar, maps, time clock, settings, sales opportunities, cash register, credit cards, serial
 * numbers, auto-send log, about, exit), clicked as the user clicks the row, against the server
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerOtherTest {

    private ErpServerStub server;
    private Context context;
    /** The screen whose drawer the user works in: the Dashboard after a login. */
    private Activity dashboard;
    private int callsBefore;

    @Before
    public void startServer() throws Exception {
        // a fresh install: the database singletons must not outlive an earlier test's files
        for (Class<?> type : new Class<?>[] {AppDatabase.class, LastDocumentDB.class}) {
            Field database = type.getDeclaredField("INSTANCE");
            database.setAccessible(true);
            database.set(null, null);
        }
        server = TestServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The Dashboard as Login opens it after a demo-mode login on a fresh install. */
    private void logIn() {
        // the user has granted what Login asks for
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        Login login = Robolectric.buildActivity(Login.class, new Intent(context, Login.class)).setup().get();
        login.findViewById(R.id.login_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dashboard = started(login, DashboardActivity.class);
    }

    private void allow(String... permissions) {
        for (String permission : permissions) {
            context.getSharedPreferences("permissions_preferences", 0).edit().putBoolean(permission, true).commit();
        }
    }

    /** Whether the drawer lists the item, on top or in a group (the rows initDrawerLayout builds). */
    private boolean listed(int id) {
        for (DrawerItem head : Constants.initDrawerLayout(dashboard)) {
            if (head.getId() == id) return true;
            if (head.getChild_list() != null && indexOf(head.getChild_list(), id) >= 0) return true;
        }
        return false;
    }

    /** Clicks the drawer row with this id, opening its group first and closing it after, as the user does. */
    private void clickDrawerItem(int id) {
        List<DrawerItem> rows = Constants.initDrawerLayout(dashboard);
        int position = indexOf(rows, id);
        if (position >= 0) {
            clickRow(position);
            return;
        }
        for (int i = 0; i < rows.size(); i++) {
            int child = rows.get(i).getChild_list() == null ? -1 : indexOf(rows.get(i).getChild_list(), id);
            if (child >= 0) {
                clickRow(i);
                clickRow(i + 1 + child);
                clickRow(i);
                return;
            }
        }
        throw new AssertionError("drawer lists " + id);
    }

    private static int indexOf(List<DrawerItem> rows, int id) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getId() == id) return i;
        }
        return -1;
    }

    private void clickRow(int position) {
        RecyclerView drawer = dashboard.findViewById(R.id.drawer_recycler_global);
        drawer.scrollToPosition(position);
        drawer.measure(View.MeasureSpec.makeMeasureSpec(drawer.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(drawer.getHeight(), View.MeasureSpec.EXACTLY));
        drawer.layout(drawer.getLeft(), drawer.getTop(), drawer.getRight(), drawer.getBottom());
        drawer.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts what the last click started, as Android would. */
    private <T extends Activity> T started(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("a screen was started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        callsBefore = server.calls().size();
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private <T extends Activity> T open(int id, Class<T> screen) throws Exception {
        clickDrawerItem(id);
        return started(dashboard, screen);
    }

    private static void assertTitle(Activity activity, int title) {
        assertEquals(activity.getString(title),
                String.valueOf(((AppCompatActivity) activity).getSupportActionBar().getTitle()));
    }

    private static void assertShown(Activity activity, int view) {
        assertTrue(activity.getResources().getResourceEntryName(view) + " shown",
                activity.findViewById(view).isShown());
    }

    /**
     * The last shown dialog that matches. (The Dashboard may show its own alert after a login
     * while the test clicks, so the latest dialog is not always the one the click opened.)
     */
    private static Dialog shownDialog(Predicate<Dialog> match) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && match.test(dialogs.get(i))) return dialogs.get(i);
        }
        throw new AssertionError("no such dialog shown");
    }

    private static Dialog shownDialogWith(int view) {
        return shownDialog(dialog -> dialog.findViewById(view) != null);
    }

    /** The screen last opened asked the stand-in for this. */
    private void assertCalled(String method) throws Exception {
        TestServer.waitFor(() -> server.calls().subList(callsBefore, server.calls().size()).stream()
                .anyMatch(call -> call.contains("/" + method + " ")));
    }

    @Test
    public void salesOpportunitiesListsTheServersOpportunities() throws Exception {
        logIn();
        SalesOpportunitiesActivity screen = open(Constants.DRAWER_ITEM_Sales_opportunities, SalesOpportunitiesActivity.class);
        assertShown(screen, R.id.sales_opportunities_recycler_view);
        assertCalled("OpportunityList");
    }

    @Test
    public void warehouseEntriesOpenTheirScreens() throws Exception {
        logIn();
        StockCountingActivity counting = open(Constants.DRAWER_ITEM_STOCK_COUNTING, StockCountingActivity.class);
        assertTitle(counting, R.string.navigation_DRAWER_ITEM_NAME_STOCK_COUNTING);
        assertShown(counting, R.id.recycler_stock_counting_list);
        assertCalled("InventoryCountTransactionsList");

        PickListActivity pickList = open(Constants.DRAWER_ITEM_PICK_LIST, PickListActivity.class);
        assertTitle(pickList, R.string.navigation_DRAWER_ITEM_NAME_PICK_LIST);
        assertShown(pickList, R.id.recycler_view_pick_list);

        StockTransferActivity request = open(Constants.DRAWER_ITEM_STOCK_TRANSFER_REQUEST, StockTransferActivity.class);
        assertTitle(request, R.string.navigation_DRAWER_ITEM_NAME_STOCK_TRANSFER_REQUEST);
        assertShown(request, R.id.recycler_view_stock_transfer);

        StockTransferActivity transfer = open(Constants.DRAWER_ITEM_STOCK_TRANSFER, StockTransferActivity.class);
        assertTitle(transfer, R.string.navigation_DRAWER_ITEM_NAME_STOCK_TRANSFER);

        StockTransferCopyListActivity copies = open(Constants.DRAWER_ITEM_STOCK_TRANSFER_COPY_LIST, StockTransferCopyListActivity.class);
        assertTitle(copies, R.string.title_activity_stock_transfer_copy_list);
        assertShown(copies, R.id.recycler_stock_transfer_copy);

        StockWarehouseReportActivity report = open(Constants.DRAWER_ITEM_STOCK_WAREHOUSE_REPORT, StockWarehouseReportActivity.class);
        assertTitle(report, R.string.title_activity_stock_warehouse_report);
        assertShown(report, R.id.recycler_stock_warehouse_report);
    }

    @Test
    public void collectionAndGoodsEntriesAreHiddenUntilAllowed() throws Exception {
        logIn();
        assertFalse(listed(Constants.DRAWER_ITEM_COLLECTION));
        assertFalse(listed(Constants.DRAWER_ITEM_GOODS_RECEIPT));
        assertFalse(listed(Constants.DRAWER_ITEM_GOODS_ISSUE));

        allow("enable_collection", "enable_goods_receipt", "enable_goods_issue");
        logIn();
        CollectionActivity collection = open(Constants.DRAWER_ITEM_COLLECTION, CollectionActivity.class);
        assertTitle(collection, R.string.navigation_DRAWER_ITEM_NAME_COLLECTION);

        ManagementGoodsActivity receipt = open(Constants.DRAWER_ITEM_GOODS_RECEIPT, ManagementGoodsActivity.class);
        assertTitle(receipt, R.string.navigation_DRAWER_ITEM_NAME_GOODS_RECEIPT);
        assertShown(receipt, R.id.management_goods_items_recycler_view);

        ManagementGoodsActivity issue = open(Constants.DRAWER_ITEM_GOODS_ISSUE, ManagementGoodsActivity.class);
        assertTitle(issue, R.string.navigation_DRAWER_ITEM_NAME_GOODS_ISSUE);
        assertCalled("GoodsList");
    }

    @Test
    public void productionEntriesLoadTheirLists() throws Exception {
        logIn();
        ProductionActivity orders = open(Constants.DRAWER_ITEM_PRODUCTION_ORDER, ProductionActivity.class);
        assertTitle(orders, R.string.navigation_DRAWER_ITEM_NAME_Production_Order);
        assertCalled("ProductionOrder_List");

        ProductionActivity receipts = open(Constants.DRAWER_ITEM_RECEIPT_FROM_PRODUCTION, ProductionActivity.class);
        assertTitle(receipts, R.string.navigation_DRAWER_ITEM_NAME_Receipt_from_Production);
        assertCalled("ProductionReceipt_List");
    }

    @Test
    public void serviceEntriesOpenCallsAndEquipmentCards() throws Exception {
        logIn();
        ServiceActivity calls = open(Constants.DRAWER_ITEM_ServiceCall, ServiceActivity.class);
        assertEquals(context.getString(R.string.navigation_DRAWER_ITEM_NAME_Service_call), calls.getTitle().toString());
        assertCalled("ServiceCallsList");

        ServiceActivity equipment = open(Constants.DRAWER_ITEM_ServiceEquipment, ServiceActivity.class);
        assertEquals(context.getString(R.string.navigation_DRAWER_ITEM_NAME_Service_equipment_card), equipment.getTitle().toString());
    }

    @Test
    public void activitiesEntriesOpenTheCalendarAndTheList() throws Exception {
        logIn();
        CalendarActivity calendar = open(Constants.DRAWER_ITEM_Calendar_Activity, CalendarActivity.class);
        assertShown(calendar, R.id.weekView);

        CalendarActivityList list = open(Constants.DRAWER_ITEM_Calendar_Activity_List, CalendarActivityList.class);
        assertShown(list, R.id.calendar_activity_list_rv);
        assertCalled("ActivityList");
    }

    @Test
    public void mapsEntryOpensTheMap() throws Exception {
        // (the map loads no customers: its loading starts only from a permission answer nothing asks for)
        logIn();
        GoogleMapsActivity maps = open(Constants.DRAWER_ITEM_Geographics, GoogleMapsActivity.class);
        assertTrue(maps.getSupportFragmentManager().findFragmentById(R.id.geo_activity_frame_layout) instanceof SupportMapFragment);
    }

    @Test
    public void timeClockAsksTheServerForTheActiveAgentsRecords() throws Exception {
        // without an agent it only says so; with the active agent, as the agent settings keep it,
        // it asks the company's server and takes down its "loading" view when the answer comes
        logIn();
        TimeClockActivity clock = open(Constants.DRAWER_ITEM_Time_Clock, TimeClockActivity.class);
        assertTrue(shows(clock.getWindow().getDecorView(), context.getString(R.string.common_hint_agent_not_selected)));
        new LastDocumentHandler(context).insertSalesManPasswordRow(new SalesMan(1, "Moshe Agent", "N", "1234", true));
        clock = open(Constants.DRAWER_ITEM_Time_Clock, TimeClockActivity.class);
        assertCalled("TimeClockGet");
        TimeClockActivity shown = clock;
        TestServer.waitFor(() -> !shows(shown.getWindow().getDecorView(), context.getString(R.string.global_loading)));
    }

    /** Whether a shown TextView under the view shows the text. */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The text of view id in each bound row of the list. */
    private static String rowsText(RecyclerView list, int id) {
        StringBuilder rows = new StringBuilder();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            rows.append(i == 0 ? "" : ",").append(((TextView) row.itemView.findViewById(id)).getText().toString().trim());
        }
        return rows.toString();
    }

    @Test
    public void autoSendLogListsTheQueuedDocuments() throws Exception {
        // an order Sales queued while offline
        Send_later document = new Send_later();
        document.sendType = 1;
        document.docType = 2;
        document.documentJson = "{\"Card\":{\"CardName\":\"Green Grocers Ltd\"}}";
        document.sendDate = "01/12/2026";
        document.sendTime = "10:00";
        document.status = "failed";
        SDDBHandler.getInstance(context).insertSendLaterDocument(document);
        logIn();
        LogAutoSendActivity log = open(Constants.DRAWER_ITEM_Log_auto_send, LogAutoSendActivity.class);
        assertEquals(context.getString(R.string.DRAWER_ITEM_Log_auto_send), log.getTitle().toString());
        RecyclerView list = log.findViewById(R.id.log_auto_send_recycler_view);
        assertEquals("Green Grocers Ltd", rowsText(list, R.id.bp));
    }

    @Test
    public void serialNumbersSwitchedOnInTheSettingsTakeTheServersFlagAndLookUpASerial() throws Exception {
        logIn();
        assertFalse(listed(Constants.DRAWER_ITEM_SN_ITEMS));
        SystemSettings settings = open(Constants.DRAWER_ITEM_Settings_system, SystemSettings.class);
        ((CompoundButton) settings.findViewById(R.id.ssa_support_serial_numbers_switch)).setChecked(true);
        // the server's serial-number kind (none), not the app's default (serial number)
        TestServer.waitFor(() -> context.getSharedPreferences("settings_preferences", 0).getInt("sn_flag", -1) == 0);

        // the settings screen's drawer now lists the serial numbers
        dashboard = settings;
        SerialNumbersDetailsActivity serials = open(Constants.DRAWER_ITEM_SN_ITEMS, SerialNumbersDetailsActivity.class);
        ((EditText) serials.findViewById(R.id.et_item_sn)).setText("SN-B200-0002");
        serials.findViewById(R.id.search_item_sn).performClick();
        TextView code = serials.findViewById(R.id.items_sales_item_code);
        TestServer.waitFor(() -> code.getText().length() > 0);
        assertEquals("B200", code.getText().toString());
        assertEquals("Espresso machine", ((TextView) serials.findViewById(R.id.items_sales_item_name)).getText().toString());
        assertEquals("MF-0002", ((TextView) serials.findViewById(R.id.et_item_mfr_sn)).getText().toString());
    }

    @Test
    public void agentAndPermissionSettingsNeedTheManagerPassword() throws Exception {
        logIn();
        clickDrawerItem(Constants.DRAWER_ITEM_Settings_agnet);
        Dialog dialog = shownDialogWith(R.id.permission_password_dialog_password_et);
        ((EditText) dialog.findViewById(R.id.permission_password_dialog_password_et)).setText("1234");
        dialog.findViewById(R.id.permission_password_dialog_ok).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(dashboard).getNextStartedActivity());

        clickDrawerItem(Constants.DRAWER_ITEM_Settings_agnet);
        dialog = shownDialogWith(R.id.permission_password_dialog_password_et);
        ((EditText) dialog.findViewById(R.id.permission_password_dialog_password_et)).setText("955");
        dialog.findViewById(R.id.permission_password_dialog_ok).performClick();
        assertNotNull(started(dashboard, AgentSettings.class));

        clickDrawerItem(Constants.DRAWER_ITEM_Settings_permissions);
        dialog = shownDialogWith(R.id.permission_password_dialog_password_et);
        ((EditText) dialog.findViewById(R.id.permission_password_dialog_password_et)).setText("955");
        dialog.findViewById(R.id.permission_password_dialog_ok).performClick();
        PermissionsSettingsActivity permissions = started(dashboard, PermissionsSettingsActivity.class);
        assertShown(permissions, R.id.tab_layout);
    }

    @Test
    public void aboutEntryOpensTheToolsAndTheAboutScreen() throws Exception {
        logIn();
        clickDrawerItem(Constants.DRAWER_ITEM_Help);
        Dialog tools = shownDialog(dialog -> dialog instanceof SettingsToolsDialog);

        tools.findViewById(R.id.tools_dialog_about).performClick();
        AboutActivity about = started(dashboard, AboutActivity.class);
        assertEquals(context.getString(R.string.navigation_DRAWER_ITEM_NAME_About), about.getTitle().toString());
        assertTrue(((TextView) about.findViewById(R.id.about_version)).getText().length() > 0);
    }

    @Test
    public void exitEntryAsksThenSendsLoginToLeave() throws Exception {
        logIn();
        clickDrawerItem(Constants.DRAWER_ITEM_Exit);
        Dialog dialog = shownDialogWith(R.id.button_exit_dialog_exit);

        dialog.findViewById(R.id.button_exit_dialog_exit).performClick();
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Login.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("exit_app", false));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void creditCardsOpenOnlyWithTransactionsEnabled() throws Exception {
        logIn();
        clickDrawerItem(Constants.DRAWER_ITEM_Credit_cards);
        assertNull(shadowOf(dashboard).getNextStartedActivity());
        assertEquals(context.getString(R.string.permissions_settings_activity_no_pemission_msg), ShadowToast.getTextOfLatestToast());

        context.getSharedPreferences("settings_preferences", 0).edit()
                .putBoolean("enable_credit_card_transactions", true).commit();
        clickDrawerItem(Constants.DRAWER_ITEM_Credit_cards);
        CreditCardsActivity cards = started(dashboard, CreditCardsActivity.class);
        assertEquals(context.getString(R.string.navigation_DRAWER_ITEM_NAME_Credit_cards), cards.getTitle().toString());
    }

    @Test
    public void cashRegisterOnAPhoneSaysItNeedsATablet() throws Exception {
        allow("enable_cash_register");
        logIn();
        clickDrawerItem(Constants.DRAWER_ITEM_CASH_REGISTER);
        assertNull(shadowOf(dashboard).getNextStartedActivity());
        String message = context.getString(R.string.cash_register_work_only_tablet);
        shownDialog(dialog -> dialog.findViewById(android.R.id.message) != null
                && message.equals(((TextView) dialog.findViewById(android.R.id.message)).getText().toString()));
    }

    @Test
    @Config(qualifiers = "sw800dp-w800dp-h1280dp")
    public void cashRegisterOnATabletOffersTheSyncedItems() throws Exception {
        allow("enable_cash_register");
        logIn();
        // a full sync from the sync screen
        open(Constants.DRAWER_ITEM_Synchronize, Syncronize_.class).findViewById(R.id.button_sy_sync_all).performClick();
        TestServer.waitFor(() -> !context.getSharedPreferences("permissions_preferences", 0).getString("last_time_updated", "").isEmpty());
        CashRegisterActivity register = open(Constants.DRAWER_ITEM_CASH_REGISTER, CashRegisterActivity.class);
        RecyclerView items = register.findViewById(R.id.cash_register_items_recycler_view);
        // one tile an item, as many as the server's catalogue holds
        assertEquals("Olive oil 1L,Tahini 500g,Ground coffee 250g,Espresso machine", rowsText(items, R.id.item_name));
    }

    @Test
    public void pdfViewerSurvivesAnUnreadableFileAndListsTheSavedPdfs() throws Exception {
        // the app's pdf folder with a saved PDF beside a file that is not one
        File folder = new File(Environment.getExternalStorageDirectory() + "/Android/data/il.co.quatevo/files/pdf/");
        assertTrue(folder.mkdirs());
        Files.write(new File(folder, "Orders.pdf").toPath(), "%PDF-1.4\n%%EOF\n".getBytes());
        Files.write(new File(folder, "notes.txt").toPath(), "x".getBytes());

        // as CreatePDF opens it, here on a catalogue that cannot be read: no pages, no crash.
        // (PdfRenderer has no implementation under Robolectric, so a readable PDF is not shown here.)
        PDFViewerActivity viewer = Robolectric.buildActivity(PDFViewerActivity.class,
                new Intent(context, PDFViewerActivity.class)
                        .putExtra("file", new File(folder, "ItemCatalog.pdf").getAbsolutePath())).setup().get();
        assertEquals("ItemCatalog.pdf", viewer.getTitle().toString());
        assertEquals(0, ((RecyclerView) viewer.findViewById(R.id.pdf_viewer_recycler_view)).getAdapter().getItemCount());

        shadowOf(viewer).clickMenuItem(Menu.FIRST);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment list = (DialogFragment) viewer.getSupportFragmentManager().findFragmentByTag("DialogViewPDFList");
        assertTrue(list.getDialog().isShowing());
        RecyclerView files = (RecyclerView) ((ViewGroup) list.getView()).getChildAt(2);
        assertEquals(1, files.getAdapter().getItemCount());
    }
}
