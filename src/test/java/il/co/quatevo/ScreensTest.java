package il.co.quatevo;

import static il.co.quatevo.TestServer.allow;
import static il.co.quatevo.TestServer.find;
import static il.co.quatevo.TestServer.last;
import static il.co.quatevo.TestServer.open;
import static il.co.quatevo.TestServer.pickItem;
import static il.co.quatevo.TestServer.tapRowShowing;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import il.co.quatevo.db.Constants;
import il.co.quatevo.ux.wms.goods_management.ManagementGoodsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.ErpServerStub;

/**
 * The screens of issue 8, opened from Login in demo mode and the drawer, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private ErpServerStub server;

    @Before
    public void startServer() throws Exception {
        server = TestServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void goodsReceiptIsPosted() throws Exception {
        // the goods receipt, once allowed, from the drawer after the sync
        ManagementGoodsActivity activity = open(allow(TestServer.logInAndSync(), R.id.goods_receipt_switch), Constants.DRAWER_ITEM_GOODS_RECEIPT, ManagementGoodsActivity.class);

        // the item picked from the synced ones, its line given a warehouse and a quantity
        pickItem(activity.findViewById(R.id.management_goods_add_item_btn), "Olive oil 1L");
        View line = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DialogItemGoods")).getView();
        line.findViewById(R.id.goods_selected_whs).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tapRowShowing(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RecyclerView.class), "Main warehouse");
        ((EditText) line.findViewById(R.id.item_goods_qnt)).setText("2");
        line.findViewById(R.id.save).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        int before = server.table("goods").size();
        activity.findViewById(R.id.management_goods_send_btn).performClick();
        TestServer.waitFor(() -> server.table("goods").size() > before);

        JsonObject posted = last(server.table("goods"));
        assertEquals("59", posted.get("ObjectType").getAsString());
        JsonObject item = posted.getAsJsonArray("Lines").get(0).getAsJsonObject();
        assertEquals("A100", item.get("ItemCode").getAsString());
        assertEquals(2.0, item.get("Quantity").getAsDouble(), 0.001);
        assertEquals("01", item.get("WhsCode").getAsString());
    }
}
