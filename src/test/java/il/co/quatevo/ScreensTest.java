/*
 * Drives screens that are reached after a demo-mode login, with an ErpServerStub started and
 * stopped around each test. The goods receipt test enables the screen through allow, adds two
 * lines through addOliveOilLine, edits the second line and then checks the document the stub
 * received. The query test builds a SapQueryParamsAdapter for a parsed one-parameter query and
 * checks where typed text goes in that query's fields.
 */
package il.co.quatevo;

import static il.co.quatevo.TestServer.allow;
import static il.co.quatevo.TestServer.find;
import static il.co.quatevo.TestServer.last;
import static il.co.quatevo.TestServer.open;
import static il.co.quatevo.TestServer.pickItem;
import static il.co.quatevo.TestServer.row;
import static il.co.quatevo.TestServer.tapRowShowing;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import il.co.quatevo.adapters.SapQueryParamsAdapter;
import il.co.quatevo.db.Constants;
import il.co.quatevo.old_lib.objects.QueryFields;
import il.co.quatevo.old_lib.objects.SapQueryList;
import il.co.quatevo.ux.DashboardActivity;
import il.co.quatevo.ux.wms.goods_management.ManagementGoodsActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.ErpServerStub;

/**
 * The screens opened from Login in demo mode and the drawer, against the server stand-in.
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
        addOliveOilLine(activity, "Main warehouse", "2");

        // the same item on a second line, in the van stock, whose quantity is then changed from 3 to 4
        addOliveOilLine(activity, "Van stock", "3");
        // Tapping the second line opens the same DialogItemGoods dialog, this time for editing.
        row(activity.findViewById(R.id.management_goods_items_recycler_view), 1).findViewById(R.id.layout_item_goods).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment's view is taken after the looper runs, because the fragment shows through
        // it.
        View edited = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DialogItemGoods")).getView();
        ((EditText) edited.findViewById(R.id.item_goods_qnt)).setText("4");
        edited.findViewById(R.id.save).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The goods row count is taken before the send, so the wait below can notice the new row.
        int before = server.table("goods").size();
        activity.findViewById(R.id.management_goods_send_btn).performClick();
        TestServer.waitFor(() -> server.table("goods").size() > before);

        // last returns the newest posted document.
        JsonObject posted = last(server.table("goods"));
        // ObjectType is compared as a string, exactly as posted.
        assertEquals("59", posted.get("ObjectType").getAsString());
        JsonObject item = posted.getAsJsonArray("Lines").get(0).getAsJsonObject();
        assertEquals("A100", item.get("ItemCode").getAsString());
        assertEquals(2.0, item.get("Quantity").getAsDouble(), 0.001);
        // The warehouse picked by name is posted by its code: "Main warehouse" as 01, and "Van
        // stock" as 02 below.
        assertEquals("01", item.get("WhsCode").getAsString());
        JsonObject van = posted.getAsJsonArray("Lines").get(1).getAsJsonObject();
        // Posted as 4, not 3, so the edit replaced the line's quantity.
        assertEquals(4.0, van.get("Quantity").getAsDouble(), 0.001);
        assertEquals("02", van.get("WhsCode").getAsString());
    }

    @Test
    public void typedQueryParameterIsKeptAsItsValueNotItsType() throws Exception {
        // a query with one text parameter, its field filled in on the query's parameter list
        DashboardActivity screen = TestServer.logIn();
        SapQueryList query = new SapQueryList();
        // Gson's lenient parsing accepts the single quotes and unquoted names used here.
        query.parcelJSONObject("{QueryID:2,QueryName:'Orders of',QueryFields:[{ParamColumn:'CardName',ParamCond:'co_EQUAL',"
                + "ParamID:1,ParamString:'',ParamType:'String',ParamTypeName:'Customer',QueryID:2}]}");
        RecyclerView params = new RecyclerView(screen);
        params.setLayoutManager(new LinearLayoutManager(screen));
        // The adapter gets a mutable list holding the one query, at index 0.
        params.setAdapter(new SapQueryParamsAdapter(screen, new ArrayList<>(List.of(query)), 0));
        // The text goes into the first EditText found in the parameter's row.
        find(row(params, 0), EditText.class).setText("Blue Harbor Cafe");

        QueryFields field = query.getQueryFieldsArrayList().get(0);
        // The typed text must not replace the parameter's type, which stays "String".
        assertEquals("String", field.getParamType());
        assertEquals("Blue Harbor Cafe", field.getParamString());
    }

    /**
     * Adds one line through the DialogItemGoods dialog, which stays the same fragment from the
     * item pick to the save.
     */
    private static void addOliveOilLine(ManagementGoodsActivity activity, String warehouse, String quantity) throws Exception {
        pickItem(activity.findViewById(R.id.management_goods_add_item_btn), "Olive oil 1L");
        View line = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DialogItemGoods")).getView();
        line.findViewById(R.id.goods_selected_whs).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The warehouse is tapped by name in the list of the latest dialog.
        tapRowShowing(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RecyclerView.class), warehouse);
        ((EditText) line.findViewById(R.id.item_goods_qnt)).setText(quantity);
        line.findViewById(R.id.save).performClick();
        // The looper runs so the saved line reaches the screen's list before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
