package il.co.quatevo;

import static il.co.quatevo.TestServer.clickDrawerItem;
import static il.co.quatevo.TestServer.fullSync;
import static il.co.quatevo.TestServer.row;
import static il.co.quatevo.TestServer.shownDialog;
import static il.co.quatevo.TestServer.shownDialogWith;
import static il.co.quatevo.TestServer.tapRowShowing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

import com.google.gson.JsonObject;

import il.co.quatevo.db.Constants;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.objects.DocumentType;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.BPCard;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.ErpServerStub;

/**
 * Jobs whose answers the server stand-in computes from the documents, receipts and settings it
 * holds (issue 19): a document's PDF, an invoice paid by a receipt, the customer's history, the
 * server version check after login and the settings export and import.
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

    /** The document view as a document list opens it. */
    private DocumentHTML document(String number, int type, String cardCode) {
        return Robolectric.buildActivity(DocumentHTML.class, new Intent(context, DocumentHTML.class)
                .putExtra("document_number", number).putExtra("document_status", "O").putExtra("document_type", type)
                .putExtra("document_html_card_code", cardCode).putExtra("print_action", 1)).setup().get();
    }

    @Test
    public void documentPdfIsBuiltFromTheDocumentAndOpened() throws Exception {
        DocumentHTML activity = document("1001", 2, "C1001");
        shadowOf(activity).clickMenuItem(R.id.action_adobe);
        TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        // the viewer is asked to open the PDF the server built of order 1001 and its lines
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(server.calls().contains("/B1_API.svc/DocumentPDF/theToken/2/1001 200"));
        String pdf = new String(Files.readAllBytes(new File(Const_Lib.PATH_ROOT + "lastDocument.pdf").toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF-"));
        assertTrue(pdf.contains("(Document 1001)"));
        assertTrue(pdf.contains("Tahini 500g"));
    }

    @Test
    public void invoiceCopiedToAReceiptIsPaidAndLeavesTheOpenBalances() throws Exception {
        BPCard card = new BPCard();
        card.setCardCode("C1003");
        card.setCardName("Blue Harbor Cafe");
        new GeneralRoomHandler(RuntimeEnvironment.getApplication()).insertSingleBpCard(card);
        // invoice 1004 copied to a receipt from its document view
        DocumentHTML invoice = document("1004", 4, "C1003");
        shadowOf(invoice).clickMenuItem(99);
        shadowOf(Looper.getMainLooper()).idle();
        ListView choices = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < choices.getCount(); i++) {
            if (((DocumentType) choices.getItemAtPosition(i)).documentType == 7) {
                choices.performItemClick(choices.getChildAt(i), i, i);
            }
        }
        TestServer.waitFor(() -> shadowOf(invoice).peekNextStartedActivity() != null);
        ReceiptsActivity receipt = Robolectric.buildActivity(ReceiptsActivity.class, shadowOf(invoice).getNextStartedActivity()).setup().get();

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

        // the next receipt for the customer has nothing left to pay
        ReceiptsActivity next = Robolectric.buildActivity(ReceiptsActivity.class, new Intent(context, ReceiptsActivity.class)
                .setAction("create_receipt_from_sales").putExtra("bpCard", card)).setup().get();
        RecyclerView none = next.findViewById(R.id.receipts_activity_open_balances_recycler_view);
        TestServer.waitFor(() -> none.getAdapter() != null);
        assertEquals(0, none.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, next.findViewById(R.id.receipts_activity_open_balances_empty).getVisibility());
    }

    @Test
    public void customerHistoryListsTheLinesOfItsDocuments() throws Exception {
        fullSync();
        // the customer card as the customers list opens it
        BPActivity customers = Robolectric.buildActivity(BPActivity.class, new Intent(context, BPActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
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

    @Test
    public void serverVersionIsAcceptedAfterLogin() throws Exception {
        // as Login starts it
        Robolectric.buildActivity(DashboardActivity.class, new Intent(context, DashboardActivity.class).putExtra("fromLogin", true)).setup();
        TestServer.waitFor(() -> server.calls().stream().anyMatch(c -> c.endsWith("/Information 200")));
        shadowOf(Looper.getMainLooper()).idle();
        String warning = context.getString(R.string.server_version_dont_match_app_version);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            assertFalse(message != null && warning.contentEquals(message.getText()));
        }
    }

    @Test
    public void settingsImportBringsBackTheExportedConfiguration() throws Exception {
        // a permission changed on the manager's screen (as the drawer opens it, item 221, after the
        // manager's password) is kept at once
        ActivityController<PermissionsSettingsActivity> controller = Robolectric.buildActivity(PermissionsSettingsActivity.class,
                new Intent(context, PermissionsSettingsActivity.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        CompoundButton addCustomers = controller.get().findViewById(R.id.permissions_settings_activity_enable_bp_add);
        addCustomers.setChecked(!addCustomers.isChecked());
        boolean exported = addCustomers.isChecked();
        SharedPreferences permissions = context.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);
        assertEquals(exported, permissions.getBoolean("enable_bp_add", !exported));

        // leaving the screen exports the configuration to the company's server
        controller.pause().stop();
        Intent export = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ExportSettingsService.class.getName(), export.getComponent().getClassName());
        Robolectric.buildService(ExportSettingsService.class, export).create().startCommand(0, 1);
        TestServer.waitFor(() -> server.table("device_configs").size() == 1);
        TestServer.waitFor(() -> !context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE).getBoolean("is_settings_change", true));

        // changed again here, then imported from the tools the drawer's item opens (item 217)
        permissions.edit().putBoolean("enable_bp_add", !exported).commit();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, new Intent(context, DashboardActivity.class)).setup().get();
        clickDrawerItem(dashboard, Constants.DRAWER_ITEM_Help);
        shownDialog(dialog -> dialog instanceof SettingsToolsDialog).findViewById(R.id.settings_tools_dialog_import_settings_btn).performClick();
        TestServer.waitFor(() -> server.calls().stream().anyMatch(c -> c.endsWith("/Import 200")));
        TestServer.waitFor(() -> permissions.getBoolean("enable_bp_add", !exported) == exported);
    }
}
