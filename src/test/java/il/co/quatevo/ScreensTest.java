package il.co.quatevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.sewoo.port.android.BluetoothPort;

import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.objects.Send_later;
import il.co.quatevo.old_lib.saved_documents.database.SDDBHandler;
import il.co.quatevo.printer.sewoo_printer.Sewoo_Printer_2_Inch;
import il.co.quatevo.ux.AboutActivity;
import il.co.quatevo.ux.BPActivity;
import il.co.quatevo.ux.LogAutoSendActivity;
import il.co.quatevo.ux.cash_register.CashRegisterActivity;
import il.co.quatevo.ux.receipts.ReceiptsActivity;
import il.co.quatevo.ux.sales.BPartnersFragment;
import il.co.quatevo.ux.wms.goods_management.ManagementGoodsActivity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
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
 * The screens of issue 8, opened with the intents the app uses, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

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
    public void receiptIsCreatedAndTheStandInStoresIt() throws Exception {
        BPCard card = new BPCard();
        card.setCardCode("C1001");
        card.setCardName("Green Grocers Ltd");
        card.setAddress("12 Herzl St");
        card.setPriceListNum(1);
        // as Sales starts it ("continue to receipt")
        Intent intent = new Intent(context, ReceiptsActivity.class)
                .setAction("create_receipt_from_sales")
                .putExtra("docNumber", "1001")
                .putExtra("bpCard", card);
        ReceiptsActivity activity = Robolectric.buildActivity(ReceiptsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("C1001", ReceiptsActivity.lastReceipt.getCardCode());

        // pay 150 in cash through the cash fragment
        EditText cash = activity.findViewById(R.id.cash_fragment_CashSum_editText);
        cash.setText("150");
        activity.findViewById(R.id.cash_fragment_save_changes_btn).performClick();
        assertEquals(150.0, ReceiptsActivity.lastReceipt.getPaymentTotal_LastReceipt(), 0.001);

        int before = server.table("receipts").size();
        activity.findViewById(R.id.receipts_activity_create_btn).performClick();
        TestServer.waitFor(() -> server.table("receipts").size() > before);

        List<JsonObject> receipts = server.table("receipts");
        JsonObject created = receipts.get(receipts.size() - 1);
        assertEquals("C1001", created.get("CardCode").getAsString());
        assertEquals(150.0, created.getAsJsonObject("payment").getAsJsonObject("cash").get("CashSum").getAsDouble(), 0.001);
    }

    @Test
    public void cashRegisterSaleCreatesTheInvoiceAndItsReceipt() throws Exception {
        // as the drawer starts it (item 245)
        CashRegisterActivity activity = Robolectric.buildActivity(CashRegisterActivity.class,
                new Intent(context, CashRegisterActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        BPCard card = new BPCard();
        card.setCardCode("C1001");
        card.setCardName("Green Grocers Ltd");
        card.setPriceListNum(1);
        // the customer as DialogSelectBPCard hands it over
        Method setPassedBp = CashRegisterActivity.class.getDeclaredMethod("setPassedBp", BPCard.class);
        setPassedBp.setAccessible(true);
        setPassedBp.invoke(activity, card);

        Item item = new Item();
        item.setItemCode("A100");
        item.setItemName("Olive oil 1L");
        item.setItemPrice("32.5");
        // as ItemDetails_Dialog adds the line
        activity.addItem(item, 0, "2");

        // pay in cash: the dialog suggests the amount due
        activity.findViewById(R.id.cash_register_pay_cash_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        int documentsBefore = server.table("documents").size();
        int receiptsBefore = server.table("receipts").size();
        activity.findViewById(R.id.cash_register_charge_btn).performClick();
        TestServer.waitFor(() -> server.table("receipts").size() > receiptsBefore);

        assertEquals(documentsBefore + 1, server.table("documents").size());
        List<JsonObject> receipts = server.table("receipts");
        JsonObject receipt = receipts.get(receipts.size() - 1);
        assertEquals("C1001", receipt.get("CardCode").getAsString());
        assertEquals(65.0, receipt.getAsJsonObject("payment").getAsJsonObject("cash").get("CashSum").getAsDouble(), 0.001);
    }

    @Test
    public void goodsReceiptIsPosted() throws Exception {
        // as the drawer starts it (item 350)
        Intent intent = new Intent(context, ManagementGoodsActivity.class).setAction("ACTION_GOODS_RECEIPT");
        ManagementGoodsActivity activity = Robolectric.buildActivity(ManagementGoodsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Item item = new Item();
        item.setItemCode("A100");
        item.setItemName("Olive oil 1L");
        item.setItemImageLink("");
        item.setItemPrice("32.5");
        item.setQuantity("2");
        item.setLineTotal("65.0");
        item.setWhsCode("01");
        activity.addItem(item);

        int before = server.table("goods").size();
        activity.findViewById(R.id.management_goods_send_btn).performClick();
        TestServer.waitFor(() -> server.table("goods").size() > before);

        List<JsonObject> goods = server.table("goods");
        JsonObject posted = goods.get(goods.size() - 1);
        assertEquals("59", posted.get("ObjectType").getAsString());
        assertEquals("A100", posted.getAsJsonArray("Lines").get(0).getAsJsonObject().get("ItemCode").getAsString());
    }

    @Test
    public void autoSendLogListsTheQueuedDocuments() {
        Send_later document = new Send_later();
        document.sendType = 1;
        document.docType = 2;
        document.documentJson = "{\"Card\":{\"CardName\":\"Green Grocers Ltd\"}}";
        document.sendDate = "01/12/2026";
        document.sendTime = "10:00";
        document.status = "failed";
        document.error = "no connection";
        SDDBHandler.getInstance(context).insertSendLaterDocument(document);

        LogAutoSendActivity activity = Robolectric.buildActivity(LogAutoSendActivity.class,
                new Intent(context, LogAutoSendActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = activity.findViewById(R.id.log_auto_send_recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void customersScreenHostsTheBusinessPartnerList() {
        BPActivity activity = Robolectric.buildActivity(BPActivity.class, new Intent(context, BPActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        BPartnersFragment fragment = (BPartnersFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(BPartnersFragment.class.getSimpleName());
        assertNotNull(fragment);
        assertTrue(fragment.isAdded());
        assertNotNull(activity.findViewById(R.id.drawer_layout_global));
    }

    @Test
    public void creditCardSlipGoesToAPairedPrinterOnly() throws Exception {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        BluetoothPort port = BluetoothPort.getInstance();
        port.disconnect();

        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        try {
            port.connect(device);
            fail("an unpaired printer must not connect");
        } catch (IOException expected) {
            assertFalse(port.isConnected());
        }

        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        port.connect(device);
        new Sewoo_Printer_2_Inch(activity).printNewCreditCardSlip("APPROVED 1234");
        assertTrue(((ByteArrayOutputStream) port.getOutputStream()).toString("UTF-8").contains("APPROVED 1234"));
        port.disconnect();
    }
}
