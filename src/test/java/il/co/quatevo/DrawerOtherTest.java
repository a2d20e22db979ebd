package il.co.quatevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.ViewGroup;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.SupportMapFragment;

import il.co.quatevo.adapters.NavigationDrawerAdapter;
import il.co.quatevo.credit_cards.CreditCardsActivity;
import il.co.quatevo.db.Constants;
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
    private DashboardActivity dashboard;
    private int callsBefore;

    @Before
    public void startServer() throws Exception {
        server = TestServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The Dashboard as Login opens it after a demo-mode login on a fresh install. */
    private void logIn() {
        dashboard = Robolectric.buildActivity(DashboardActivity.class,
                new Intent(context, DashboardActivity.class)
                        .putExtra("checkAutoSync", true)
                        .putExtra("fromLogin", true)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void allow(String... permissions) {
        for (String permission : permissions) {
            context.getSharedPreferences("permissions_preferences", 0).edit().putBoolean(permission, true).commit();
        }
    }

    @SuppressWarnings("unchecked")
    private List<DrawerItem> drawerRows() throws Exception {
        RecyclerView drawer = dashboard.findViewById(R.id.drawer_recycler_global);
        Field rows = NavigationDrawerAdapter.class.getDeclaredField("mDataSet");
        rows.setAccessible(true);
        return (List<DrawerItem>) rows.get(drawer.getAdapter());
    }

    private boolean listed(int id) throws Exception {
        for (DrawerItem head : drawerRows()) {
            if (head.getId() == id) return true;
            if (head.getChild_list() != null && indexOf(head.getChild_list(), id) >= 0) return true;
        }
        return false;
    }

    /** Clicks the drawer row with this id, first opening its group as the user does. */
    private void clickDrawerItem(int id) throws Exception {
        List<DrawerItem> rows = drawerRows();
        if (indexOf(rows, id) < 0) {
            for (int i = 0; i < rows.size(); i++) {
                if (rows.get(i).getChild_list() != null && indexOf(rows.get(i).getChild_list(), id) >= 0) {
                    clickRow(i);
                    break;
                }
            }
        }
        int position = indexOf(rows, id);
        assertTrue("drawer lists " + id, position >= 0);
        clickRow(position);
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
    public void mapsAndTimeClockOpen() throws Exception {
        logIn();
        GoogleMapsActivity maps = open(Constants.DRAWER_ITEM_Geographics, GoogleMapsActivity.class);
        assertTrue(maps.getSupportFragmentManager().findFragmentById(R.id.geo_activity_frame_layout) instanceof SupportMapFragment);

        TimeClockActivity clock = open(Constants.DRAWER_ITEM_Time_Clock, TimeClockActivity.class);
        assertShown(clock, R.id.time_clock_activity_entrance_cv_btn);
        assertShown(clock, R.id.time_clock_activity_exit_cv_btn);
    }

    @Test
    public void documentsLogAndSystemSettingsOpen() throws Exception {
        logIn();
        LogAutoSendActivity log = open(Constants.DRAWER_ITEM_Log_auto_send, LogAutoSendActivity.class);
        assertEquals(context.getString(R.string.DRAWER_ITEM_Log_auto_send), log.getTitle().toString());
        assertShown(log, R.id.log_auto_send_recycler_view);

        SystemSettings settings = open(Constants.DRAWER_ITEM_Settings_system, SystemSettings.class);
        assertShown(settings, R.id.ssa_enable_credit_card_transactions_switch);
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
    public void cashRegisterOpensOnATablet() throws Exception {
        allow("enable_cash_register");
        logIn();
        CashRegisterActivity register = open(Constants.DRAWER_ITEM_CASH_REGISTER, CashRegisterActivity.class);
        assertShown(register, R.id.cash_register_charge_btn);
    }

    @Test
    public void serialNumbersEntryOpensOnceAllowed() throws Exception {
        allow("sn_items_hide");
        logIn();
        SerialNumbersDetailsActivity serials = open(Constants.DRAWER_ITEM_SN_ITEMS, SerialNumbersDetailsActivity.class);
        assertShown(serials, R.id.items_sales_select_item);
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
