package il.co.quatevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import il.co.quatevo.db.QuateVo.AppDatabase;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.objects.DocumentType;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.ux.Syncronize_;
import il.co.quatevo.ux.reports.Reports;
import il.co.quatevo.ux.sales.ItemDetails_Dialog;
import il.co.quatevo.ux.sales.Sales;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        deliverRetrofitCallbacksOnTheMainThread();
        server = TestServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * On a device Retrofit answers the app's calls on the main thread; it picks that platform by the
     * VM's name, so the name is the device's while Retrofit looks it up.
     */
    private static void deliverRetrofitCallbacksOnTheMainThread() throws ClassNotFoundException {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } finally {
            System.setProperty("java.vm.name", vm);
        }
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

    @Test
    public void salesOrderIsStoredAndListedByTheDocumentCopyReport() throws Exception {
        fullSync();
        AppDatabase db = AppDatabase.getDatabase(context);

        // as the drawer starts a sales order (item 240)
        Sales sales = Robolectric.buildActivity(Sales.class,
                new Intent(context, Sales.class).setAction("ACTION_SALES_ORDERS")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // the customer as BPDetails_Dialog hands it over
        sales.onBPDetails_Dialog_Dismissed(db.bpDao().getBpByCode("C1001"));
        shadowOf(Looper.getMainLooper()).idle();

        // the item through its details dialog, as the catalogue opens it
        Item item = db.itemsDao().getItemByItemCode("A100");
        ItemDetails_Dialog dialog = ItemDetails_Dialog.getInstance(sales, item, "", 0);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) dialog.findViewById(R.id.idad_quantity)).setText("2");
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.idad_button_itmdtl_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, sales.getDestList().size());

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
}
