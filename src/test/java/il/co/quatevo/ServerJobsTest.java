package il.co.quatevo;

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
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import il.co.quatevo.db.QuateVo.AppDatabase;
import il.co.quatevo.objects.DocumentType;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.ux.Syncronize_;
import il.co.quatevo.ux.reports.Reports;
import il.co.quatevo.ux.sales.ItemDetails_Dialog;
import il.co.quatevo.ux.sales.Sales;
import il.co.quatevo.ux.settings.SettingsToolsDialog;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.ErpServerStub;

/**
 * Issue 10's jobs through the app's own screens and tasks against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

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

    /** The sync screen as the drawer opens it (item 214), its full sync run to the end. */
    private void fullSync() throws Exception {
        Syncronize_ activity = Robolectric.buildActivity(Syncronize_.class,
                new Intent(context, Syncronize_.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.button_sy_sync_all).performClick();
        // the last of the six stages stores the server's time
        TestServer.waitFor(() -> !context.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE)
                .getString("last_time_updated", "").isEmpty());
    }

    @Test
    public void fullSyncFillsTheDatabaseFromTheServer() throws Exception {
        fullSync();

        AppDatabase db = AppDatabase.getDatabase(context);
        BPCard card = db.bpDao().getBpByCode("C1001");
        assertNotNull(card);
        assertEquals("Green Grocers Ltd", card.getCardName());
        assertEquals("Olive oil 1L", db.itemsDao().getItemByItemCode("A100").getItemName());
    }

    /** A sales order as the drawer starts it (item 240), for this customer, with 2 x A100. */
    private Sales orderWithOneLine(BPCard customer) throws Exception {
        Sales sales = Robolectric.buildActivity(Sales.class,
                new Intent(context, Sales.class).setAction("ACTION_SALES_ORDERS")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // the customer as BPDetails_Dialog hands it over
        sales.onBPDetails_Dialog_Dismissed(customer);
        shadowOf(Looper.getMainLooper()).idle();

        // the item through its details dialog, as the catalogue opens it, once its stock and price came
        Item item = AppDatabase.getDatabase(context).itemsDao().getItemByItemCode("A100");
        ItemDetails_Dialog dialog = ItemDetails_Dialog.getInstance(sales, item, "", 0);
        dialog.show();
        TestServer.waitFor(() -> dialog.findViewById(R.id.card_view_show_all_inventory).getVisibility() == View.VISIBLE);
        ((EditText) dialog.findViewById(R.id.idad_quantity)).setText("2");
        dialog.findViewById(R.id.idad_button_itmdtl_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, sales.getDestList().size());
        return sales;
    }

    /** The text of the dialog shown last, or "" while none shows. */
    private static String shownText(int textViewId) {
        Dialog shown = ShadowDialog.getLatestDialog();
        TextView text = shown == null || !shown.isShowing() ? null : shown.findViewById(textViewId);
        return text == null ? "" : text.getText().toString();
    }

    @Test
    public void salesOrderIsStoredAndListedByTheDocumentCopyReport() throws Exception {
        fullSync();
        Sales sales = orderWithOneLine(AppDatabase.getDatabase(context).bpDao().getBpByCode("C1001"));

        int before = server.table("documents").size();
        sales.findViewById(R.id.fab_send_document).performClick();
        TestServer.waitFor(() -> server.table("documents").size() > before);

        List<JsonObject> documents = server.table("documents");
        JsonObject order = documents.get(documents.size() - 1);
        assertEquals("C1001", order.get("CardCode").getAsString());
        assertEquals(2, order.get("DocType").getAsInt());
        JsonObject line = order.getAsJsonObject("doc").getAsJsonArray("item_list").get(0).getAsJsonObject();
        assertEquals("A100", line.get("ItemCode").getAsString());
        assertEquals(2.0, line.get("Quantity").getAsDouble(), 0.001);
        int docNum = order.get("DocNum").getAsInt();
        // the screen tells the new number
        TestServer.waitFor(() -> shownText(R.id.tv_swdd_massage).contains(String.valueOf(docNum)));

        // the document-copy report as the drawer opens it (item 210), orders, search
        Reports reports = Robolectric.buildActivity(Reports.class,
                new Intent(context, Reports.class).putExtra("fragment_name", 210)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Spinner docType = reports.findViewById(R.id.spinner_doc_type);
        for (int i = 0; i < docType.getCount(); i++) {
            if (((DocumentType) docType.getItemAtPosition(i)).documentType == 2) {
                docType.setSelection(i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = reports.findViewById(R.id.document_copy_recycler);
        reports.findViewById(R.id.action_button).performClick();
        TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        RecyclerView.Adapter adapter = list.getAdapter();
        boolean listed = false;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            listed |= ((TextView) row.itemView.findViewById(R.id.document_number)).getText().toString()
                    .equals(String.valueOf(docNum));
        }
        assertTrue(listed);
    }

    @Test
    public void orderTheServerRefusesShowsItsErrorAndKeepsTheLines() throws Exception {
        fullSync();
        // a customer this device holds but the company's server does not know
        BPCard unknown = AppDatabase.getDatabase(context).bpDao().getBpByCode("C1001");
        unknown.setCardCode("C9999");
        Sales sales = orderWithOneLine(unknown);

        int before = server.table("documents").size();
        sales.findViewById(R.id.fab_send_document).performClick();
        TestServer.waitFor(() -> shownText(android.R.id.message).contains("Unknown customer C9999"));

        assertEquals(before, server.table("documents").size());
        assertEquals(1, sales.getDestList().size());
        assertTrue(sales.findViewById(R.id.fab_send_document).isEnabled());
    }

    @Test
    public void licenceImportIsRefusedAndDemoModeStays() throws Exception {
        // a fresh install: Login puts it in demo mode; the tools open from its version line
        Login login = Robolectric.buildActivity(Login.class, new Intent(context, Login.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SharedPreferences settings = context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        assertTrue(settings.getBoolean("demo_version", false));
        login.findViewById(R.id.dialog_login_ver).performClick();
        Dialog tools = ShadowDialog.getLatestDialog();
        assertTrue(tools instanceof SettingsToolsDialog);
        tools.findViewById(R.id.settings_tools_dialog_import_license_btn).performClick();
        String failed = context.getString(R.string.License_Activity_get_license_result_dialog_fail);
        TestServer.waitFor(() -> failed.equals(shownText(R.id.get_license_result_dialog_massage_tv)));

        boolean refused = false;
        for (String call : server.calls()) {
            refused |= call.startsWith("/LIC_API.svc/ImportLicense/") && call.endsWith(" 403");
        }
        assertTrue(refused);
        assertFalse(settings.contains("encrypted_license"));
        assertTrue(settings.getBoolean("demo_version", false));
    }
}
