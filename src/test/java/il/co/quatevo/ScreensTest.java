package il.co.quatevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.ux.cash_register.CashRegisterActivity;
import il.co.quatevo.ux.receipts.ReceiptsActivity;
import il.co.quatevo.ux.wms.goods_management.ManagementGoodsActivity;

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
        // the customer as a sync stored it, picked in the customer dialog
        new GeneralRoomHandler(activity.getApplication()).insertSingleBpCard(card);
        activity.findViewById(R.id.cash_register_select_bp_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tapRowShowing(ShadowDialog.getLatestDialog().findViewById(R.id.selectbpdialogrecycler), "Green Grocers Ltd");
        assertEquals("Green Grocers Ltd", ((TextView) activity.findViewById(R.id.cash_register_bp_name)).getText().toString());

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

    /** Lays the list out as the screen shows it and taps the row that shows this name. */
    private static void tapRowShowing(RecyclerView list, String name) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView shown = list.getChildAt(i).findViewById(R.id.bpName);
            if (shown != null && name.equals(shown.getText().toString())) {
                list.getChildAt(i).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no row shows " + name);
    }
}
