package il.co.quatevo;

import static il.co.quatevo.TestServer.clickDrawerItem;
import static il.co.quatevo.TestServer.open;
import static il.co.quatevo.TestServer.openInvoice;
import static il.co.quatevo.TestServer.openWithManagerPassword;
import static il.co.quatevo.TestServer.pickCustomer;
import static il.co.quatevo.TestServer.row;
import static il.co.quatevo.TestServer.shownDialog;
import static il.co.quatevo.TestServer.shownDialogWith;
import static il.co.quatevo.TestServer.tapRowShowing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonObject;

import il.co.quatevo.db.Constants;
import il.co.quatevo.objects.DocumentType;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.services.ExportSettingsService;
import il.co.quatevo.ux.BPActivity;
import il.co.quatevo.ux.DashboardActivity;
import il.co.quatevo.ux.receipts.ReceiptsActivity;
import il.co.quatevo.ux.sales.DocumentHTML;
import il.co.quatevo.ux.settings.permission_settings.PermissionsSettingsActivity;
import il.co.quatevo.ux.settings.SettingsToolsDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.ErpServerStub;

/**
 * Jobs whose answers the server stand-in computes from the documents, receipts and settings it
 * holds (issue 19): a document's PDF, an invoice paid by a receipt, the customer's history, the
 * server version check after login and the settings export and import; each started from Login
 * in demo mode and the drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class StandInDocumentsJobsTest {

    private ErpServerStub server;
    private Context context;

    @Before
    public void startServer() throws Exception {
        server = TestServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    @Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})
    public void documentPdfIsBuiltFromTheDocumentAndOpened() throws Exception {
        DocumentHTML activity = openInvoice(TestServer.logInAndSync(), "Sunrise Market");
        shadowOf(activity).clickMenuItem(R.id.action_adobe);
        TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        // the viewer is asked to open the PDF the server built of invoice 1002
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(server.calls().contains("/B1_API.svc/DocumentPDF/theToken/4/1002 200"));
        String pdf = new String(Files.readAllBytes(new File(Const_Lib.PATH_ROOT + "lastDocument.pdf").toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF-"));
    }

    @Test
    @Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})
    public void invoiceCopiedToAReceiptIsPaidAndLeavesTheOpenBalances() throws Exception {
        DashboardActivity dashboard = TestServer.logInAndSync();
        // invoice 1004 copied to a receipt from its document view
        DocumentHTML invoice = openInvoice(dashboard, "Blue Harbor Cafe");
        shadowOf(invoice).clickMenuItem(99);
        shadowOf(Looper.getMainLooper()).idle();
        ListView choices = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < choices.getCount(); i++) {
            if (((DocumentType) choices.getItemAtPosition(i)).documentType == 7) {
                choices.performItemClick(choices.getChildAt(i), i, i);
            }
        }
        TestServer.waitFor(() -> shadowOf(invoice).peekNextStartedActivity() != null);
        ReceiptsActivity receipt = TestServer.started(invoice, ReceiptsActivity.class);
        // the invoice is payable and the screen ticks it
        RecyclerView open = receipt.findViewById(R.id.receipts_activity_open_balances_recycler_view);
        TestServer.waitFor(() -> open.getAdapter() != null && open.getAdapter().getItemCount() == 1);
        assertEquals("1004", ((TextView) row(open, 0).findViewById(R.id.doc_num)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(((CompoundButton) row(open, 0).findViewById(R.id.checkbox_open_balance)).isChecked());

        // paid in cash
        ((EditText) receipt.findViewById(R.id.cash_fragment_CashSum_editText)).setText("348.66");
        receipt.findViewById(R.id.cash_fragment_save_changes_btn).performClick();
        int before = server.table("receipts").size();
        receipt.findViewById(R.id.receipts_activity_create_btn).performClick();
        TestServer.waitFor(() -> server.table("receipts").size() > before);
        List<JsonObject> receipts = server.table("receipts");
        JsonObject created = receipts.get(receipts.size() - 1);
        assertEquals("C1003", created.get("CardCode").getAsString());
        assertEquals(348.66, created.getAsJsonObject("payment").getAsJsonObject("cash").get("CashSum").getAsDouble(), 0.001);
        JsonObject paid = created.getAsJsonObject("payment").getAsJsonArray("openInvoiceList").get(0).getAsJsonObject();
        assertEquals(1004, paid.get("DocEntry").getAsInt());
        assertEquals(348.66, paid.get("SumApplied").getAsDouble(), 0.001);

        // the next receipt for the customer, from the drawer, has nothing left to pay
        ReceiptsActivity next = open(dashboard, Constants.DRAWER_ITEM_Receipts, ReceiptsActivity.class);
        pickCustomer(next.findViewById(R.id.receipts_activity_select_bp_btn), "Blue Harbor Cafe");
        RecyclerView none = next.findViewById(R.id.receipts_activity_open_balances_recycler_view);
        TestServer.waitFor(() -> none.getAdapter() != null);
        assertEquals(0, none.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, next.findViewById(R.id.receipts_activity_open_balances_empty).getVisibility());
    }

    @Test
    public void customerHistoryListsTheLinesOfItsDocuments() throws Exception {
        // the customer card as the customers list opens it
        BPActivity customers = open(TestServer.logInAndSync(), Constants.DRAWER_ITEM_Customers_customers, BPActivity.class);
        RecyclerView list = customers.findViewById(R.id.bprv);
        TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        tapRowShowing(list, "Green Grocers Ltd");
        Dialog card = shownDialogWith(R.id.bp_history_btn_tv);

        // the history tab, orders chosen
        card.findViewById(R.id.bp_history_btn_tv).performClick();
        ((Spinner) card.findViewById(R.id.spinner_bp_history)).setSelection(1);
        RecyclerView history = card.findViewById(R.id.bp_history_recycler);
        TestServer.waitFor(() -> history.getAdapter() != null && history.getAdapter().getItemCount() > 0);
        // order 1001's header and its two lines
        assertEquals(3, history.getAdapter().getItemCount());
        assertTrue(((TextView) row(history, 0).findViewById(R.id.headerTitleTextview)).getText().toString().contains("1001"));
        assertTrue(((TextView) row(history, 2).findViewById(R.id.bp_item_history_item_name)).getText().toString().endsWith("Tahini 500g"));
    }

    /** Whether a dialog shows the server-version warning. */
    private boolean versionWarningShown() {
        String warning = context.getString(R.string.server_version_dont_match_app_version);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            if (dialog.isShowing() && message != null && warning.contentEquals(message.getText())) return true;
        }
        return false;
    }

    @Test
    public void serverVersionIsCheckedAfterLogin() throws Exception {
        // the stand-in's version (01.11.2026) is not older than the app needs
        TestServer.logIn();
        TestServer.waitFor(() -> server.calls().stream().anyMatch(c -> c.endsWith("/Information 200")));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(versionWarningShown());

        // a server of 2020 is older: the next login warns
        server.change("server_info", "{\"VersionAddOn\":1}", "{\"Version\":\"01.01.2020\"}");
        TestServer.logIn();
        TestServer.waitFor(this::versionWarningShown);
    }

    @Test
    public void settingsImportBringsBackTheExportedConfiguration() throws Exception {
        // a permission changed on the manager's screen is kept at once
        DashboardActivity dashboard = TestServer.logIn();
        PermissionsSettingsActivity screen = openWithManagerPassword(dashboard, Constants.DRAWER_ITEM_Settings_permissions, PermissionsSettingsActivity.class);
        CompoundButton addCustomers = screen.findViewById(R.id.permissions_settings_activity_enable_bp_add);
        addCustomers.setChecked(!addCustomers.isChecked());
        boolean exported = addCustomers.isChecked();
        SharedPreferences permissions = context.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);
        assertEquals(exported, permissions.getBoolean("enable_bp_add", !exported));

        // leaving the screen exports the configuration to the company's server
        leave(screen);
        Intent export = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ExportSettingsService.class.getName(), export.getComponent().getClassName());
        Robolectric.buildService(ExportSettingsService.class, export).create().startCommand(0, 1);
        TestServer.waitFor(() -> server.table("device_configs").size() == 1);
        TestServer.waitFor(() -> !context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE).getBoolean("is_settings_change", true));

        // changed again on the screen (not exported), then imported from the tools the drawer's item opens
        screen = openWithManagerPassword(dashboard, Constants.DRAWER_ITEM_Settings_permissions, PermissionsSettingsActivity.class);
        ((CompoundButton) screen.findViewById(R.id.permissions_settings_activity_enable_bp_add)).setChecked(!exported);
        assertEquals(!exported, permissions.getBoolean("enable_bp_add", exported));
        clickDrawerItem(dashboard, Constants.DRAWER_ITEM_Help);
        shownDialog(dialog -> dialog instanceof SettingsToolsDialog).findViewById(R.id.settings_tools_dialog_import_settings_btn).performClick();
        TestServer.waitFor(() -> server.calls().stream().anyMatch(c -> c.endsWith("/Import 200")));
        TestServer.waitFor(() -> permissions.getBoolean("enable_bp_add", !exported) == exported);
    }

    /** The user leaves the screen: Android pauses and stops it. */
    private static void leave(Activity screen) {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(screen);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
