/*
 * Drives the app's screens from a logged-in demo session against a local test server that each
 * test starts fresh and stops afterwards. Each test then checks what the screens show and what
 * reached the server or the device database. A typical path is to log in, open a screen through
 * the drawer and act on its views. The test then waits for the background work to finish and
 * asserts on views, stored rows, server tables or the server's call log. Some tests stop the
 * server mid-way to check that a failed request leaves the screen's data in place.
 */
package il.co.quatevo;

import static il.co.quatevo.TestServer.addItem;
import static il.co.quatevo.TestServer.allow;
import static il.co.quatevo.TestServer.chooseCustomer;
import static il.co.quatevo.TestServer.open;
import static il.co.quatevo.TestServer.pickDate;
import static il.co.quatevo.TestServer.rowsText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.db.Constants;
import il.co.quatevo.db.QuateVo.AppDatabase;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.objects.DocumentType;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.ux.DashboardActivity;
import il.co.quatevo.ux.Syncronize;
import il.co.quatevo.ux.Syncronize_;
import il.co.quatevo.ux.reports.Reports;
import il.co.quatevo.ux.sales.Sales;
import il.co.quatevo.ux.settings.SettingsToolsDialog;

import java.io.File;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ErpServerStub;

/**
 * Jobs through the app's own screens and tasks against the server stand-in, each started
 * from Login in demo mode (and the drawer).
 */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

    /**
     * Replaced before every test. Tests read its tables and call log and may stop it early; the
     * after-hook stops it either way.
     */
    private ErpServerStub server;
    private Context context;

    @Before
    public void startServer() throws Exception {
        server = TestServer.start();
        // The Robolectric application, used here for shared preferences, strings and the Room
        // database.
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void fullSyncFillsTheDatabaseFromTheServer() throws Exception {
        // The leads permission is switched on before the sync so that leads are fetched too, which
        // the lead assertions below rely on.
        DashboardActivity dashboard = allow(TestServer.logIn(), R.id.permissions_settings_activity_enable_sales_opportunity_leads);
        TestServer.syncAll(open(dashboard, Constants.DRAWER_ITEM_Synchronize, Syncronize_.class));

        AppDatabase db = AppDatabase.getDatabase(context);
        BPCard card = db.bpDao().getBpByCode("C1001");
        assertNotNull(card);
        assertEquals("Green Grocers Ltd", card.getCardName());
        assertEquals("Olive oil 1L", db.itemsDao().getItemByItemCode("A100").getItemName());
        // the leads (allowed) and the suppliers come too
        GeneralRoomHandler room = new GeneralRoomHandler(RuntimeEnvironment.getApplication());
        assertEquals("Corner Bakery (lead)", room.getBPLead("L3001").getCardName());
        assertEquals("Valley Farms Supply", room.getBPCardFromSuppliers("S2001").getCardName());
        // Exactly one lead and one supplier are stored, so nothing beyond the single expected card
        // of each kind arrived.
        assertEquals(1, room.getAllCardsLids(0).size());
        assertEquals(1, room.getAllSuppliers(0).size());
    }

    @Test
    public void imageSyncDownloadsThePicturesOfTheStoredItems() throws Exception {
        TestServer.logInAndSync();
        // the old sync screen's item pictures row
        Syncronize sync = Robolectric.buildActivity(Syncronize.class, new Intent(context, Syncronize.class)).setup().get();
        // Starts the picture download from the sync screen's picture row. The wait below holds
        // until the row's progress text carries the screen's completion wording.
        sync.findViewById(R.id.imageButton_sy_image_list).performClick();
        TextView row = sync.findViewById(R.id.textView_sy_image_list_progress_percent);
        TestServer.waitFor(() -> row.getText().toString().contains("הסנכרון"));
        // The picture is stored in the images folder under item_ plus the item code plus .jpg. A
        // length above zero shows that bytes were written, not just an empty file created.
        assertTrue(new File(Const_Lib.PATH_IMAGES + "item_A100.jpg").length() > 0);
    }

    @Test
    public void documentCopyReportListsTheOrdersOfThePeriodAndKeepsThemWhenASearchOrReloadFails() throws Exception {
        // orders of November 2026
        Reports reports = open(TestServer.logIn(), Constants.DRAWER_ITEM_Reports_documentCopy, Reports.class);
        // Runs pending main-thread work so the document type spinner is filled before it is
        // scanned.
        shadowOf(Looper.getMainLooper()).idle();
        Spinner docType = reports.findViewById(R.id.spinner_doc_type);
        // Selects the orders entry wherever it sits, since its position depends on which types the
        // screen lists.
        for (int i = 0; i < docType.getCount(); i++) {
            if (((DocumentType) docType.getItemAtPosition(i)).documentType == DocumentType.ORDERS) {
                docType.setSelection(i);
            }
        }
        // Lets the selection take effect before the dates are set and the list is requested.
        shadowOf(Looper.getMainLooper()).idle();
        // Calendar months count from zero, so NOVEMBER is 10; the period is 1 to 30 November 2026.
        pickDate(reports.findViewById(R.id.doc_copy_select_from_date), 2026, Calendar.NOVEMBER, 1);
        pickDate(reports.findViewById(R.id.doc_copy_select_to_date), 2026, Calendar.NOVEMBER, 30);
        RecyclerView list = reports.findViewById(R.id.document_copy_recycler);
        reports.findViewById(R.id.action_button).performClick();
        // The adapter is checked for null first, since it may be absent until the first load
        // returns.
        TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // order 1001, not invoice 1002 of the same month
        assertEquals("1001", rowsText(list, R.id.document_number));
        // a search by number with the server unreachable: the user is told, and the list stays
        server.stop();
        // The search box lives in the toolbar's menu. Each item whose action view is a SearchView
        // is expanded and given the query with submit set, which starts the search request.
        android.view.Menu menu = TestServer.find(reports.getWindow().getDecorView(), androidx.appcompat.widget.Toolbar.class).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getActionView() instanceof SearchView) {
                menu.getItem(i).expandActionView();
                ((SearchView) menu.getItem(i).getActionView()).setQuery("1001", true);
            }
        }
        TestServer.waitFor(() -> "Unable to load documents".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1001", rowsText(list, R.id.document_number));
        // the period asked for again: the same
        ShadowToast.reset();
        reports.findViewById(R.id.action_button).performClick();
        TestServer.waitFor(() -> "Unable to load documents".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1001", rowsText(list, R.id.document_number));
    }

    @Test
    public void documentCopyReportLeavesOutTheTypesHiddenOnTheDevice() throws Exception {
        // orders hidden from the copy report (the permission screen stores the types to hide)
        DashboardActivity dashboard = TestServer.logIn();
        // The hidden set is written before the screen opens, so it is in place when the spinner is
        // filled.
        context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE).edit().putStringSet(Constants.ALLOWED_DOCUMENTS_COPY_FRAGMENT_SET, java.util.Collections.singleton("2")).apply();
        Reports reports = open(dashboard, Constants.DRAWER_ITEM_Reports_documentCopy, Reports.class);
        shadowOf(Looper.getMainLooper()).idle();
        Spinner docType = reports.findViewById(R.id.spinner_doc_type);
        // Requiring more than one entry makes the loop below check a real list rather than pass on
        // an empty spinner.
        assertTrue(docType.getCount() > 1);
        for (int i = 0; i < docType.getCount(); i++) {
            assertTrue(((DocumentType) docType.getItemAtPosition(i)).documentType != DocumentType.ORDERS);
        }
    }

    @Test
    public void orderTheServerRefusesShowsItsErrorAndKeepsTheLines() throws Exception {
        DashboardActivity dashboard = TestServer.logInAndSync();
        // a customer this device holds but the company's server no longer knows by its code
        server.change("cards", "{\"CardCode\":\"C1003\"}", "{\"CardCode\":\"C9003\"}");
        // a sales order for it, with 2 x A100
        Sales sales = open(dashboard, Constants.DRAWER_ITEM_Sales_Orders, Sales.class);
        chooseCustomer(sales, "Blue Harbor Cafe");
        addItem(sales.findViewById(R.id.recycler_view_item_catalog), "Olive oil 1L", "2");

        // The server's document count before sending; an equal count afterwards shows nothing was
        // stored.
        int before = server.table("documents").size();
        sales.findViewById(R.id.fab_send_document).performClick();
        TestServer.waitFor(() -> shownText(android.R.id.message).contains("Unknown customer C1003"));

        assertEquals(before, server.table("documents").size());
        // The order's single line is still in the list, and the send button stays enabled so it
        // can be pressed again.
        assertEquals(1, sales.getDestList().size());
        assertTrue(sales.findViewById(R.id.fab_send_document).isEnabled());
    }

    /** The text of the dialog shown last, or "" while none shows. */
    private static String shownText(int textViewId) {
        // Null when no dialog has been shown. A dismissed dialog, or one lacking the view, also
        // yields "", so callers always compare against plain text.
        Dialog shown = ShadowDialog.getLatestDialog();
        TextView text = shown == null || !shown.isShowing() ? null : shown.findViewById(textViewId);
        return text == null ? "" : text.getText().toString();
    }

    @Test
    public void licenceImportIsRefusedAndDemoModeStays() throws Exception {
        // a fresh install: Login puts it in demo mode; the tools open from its version line
        Login login = Robolectric.buildActivity(Login.class, new Intent(context, Login.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences settings = context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        // The default is false, so true means Login itself set demo mode.
        assertTrue(settings.getBoolean("demo_version", false));
        login.findViewById(R.id.dialog_login_ver).performClick();
        Dialog tools = ShadowDialog.getLatestDialog();
        assertTrue(tools instanceof SettingsToolsDialog);
        tools.findViewById(R.id.settings_tools_dialog_import_license_btn).performClick();
        String failed = context.getString(R.string.License_Activity_get_license_result_dialog_fail);
        TestServer.waitFor(() -> failed.equals(shownText(R.id.get_license_result_dialog_massage_tv)));

        // Each recorded call is a path, a space and the status code. The loop ORs over the whole
        // log, so one refused import request anywhere in it is enough.
        boolean refused = false;
        for (String call : server.calls()) {
            refused |= call.startsWith("/LIC_API.svc/ImportLicense/") && call.endsWith(" 403");
        }
        assertTrue(refused);
        // the failure offers its close button, not "cancel update"
        Dialog result = ShadowDialog.getLatestDialog();
        // isShown also requires the view's ancestors to be visible, so this checks what the user
        // actually sees.
        assertTrue(result.findViewById(R.id.get_license_result_dialog_dismiss_btn).isShown());
        assertFalse(result.findViewById(R.id.cancel_update).isShown());
        // No licence was stored and demo mode is still set, so the refusal changed nothing on the
        // device.
        assertFalse(settings.contains("encrypted_license"));
        assertTrue(settings.getBoolean("demo_version", false));
    }
}
