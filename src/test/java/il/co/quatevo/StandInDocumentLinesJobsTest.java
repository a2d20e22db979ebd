package il.co.quatevo;

import static il.co.quatevo.TestServer.addItem;
import static il.co.quatevo.TestServer.chooseCustomer;
import static il.co.quatevo.TestServer.last;
import static il.co.quatevo.TestServer.open;
import static il.co.quatevo.TestServer.text;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.google.gson.JsonObject;

import il.co.quatevo.db.Constants;
import il.co.quatevo.ux.DashboardActivity;
import il.co.quatevo.ux.Syncronize_;
import il.co.quatevo.ux.sales.Sales;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ErpServerStub;

/**
 * Issue 26: document lines priced as the server answers them, each job started from Login in demo
 * mode and the drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class StandInDocumentLinesJobsTest {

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
    public void specialPriceWithADiscountIsTakenOnce() throws Exception {
        DashboardActivity dashboard = TestServer.logIn();
        TestServer.syncAll(open(dashboard, Constants.DRAWER_ITEM_Synchronize, Syncronize_.class));
        Sales sales = open(dashboard, Constants.DRAWER_ITEM_Sales_Orders, Sales.class);
        // Blue Harbor Cafe buys olive oil at its special price: 10% off the base price 32.5
        chooseCustomer(sales, "Blue Harbor Cafe");
        View line = addItem(sales.findViewById(R.id.recycler_view_item_catalog), "Olive oil 1L", "2").getWindow().getDecorView();
        assertEquals(32.5, Double.parseDouble(text(line, R.id.idad_iprice)), 0.001);
        assertEquals(10.0, Double.parseDouble(text(line, R.id.idad_item_discount)), 0.001);
        assertEquals(29.25, Double.parseDouble(text(line, R.id.idad_item_price_after_discount)), 0.001);
        assertEquals(58.5, Double.parseDouble(text(line, R.id.idad_item_sub_total).replaceAll("[^0-9.]", "")), 0.001);

        int before = server.table("documents").size();
        sales.findViewById(R.id.fab_send_document).performClick();
        TestServer.waitFor(() -> server.table("documents").size() > before);
        JsonObject order = last(server.table("documents"));
        assertEquals("C1003", order.get("CardCode").getAsString());
        assertEquals(58.5, order.getAsJsonObject("doc").getAsJsonArray("item_list").get(0).getAsJsonObject().get("LineTotal").getAsDouble(), 0.001);
        // 58.5 with 17% VAT
        assertEquals(68.45, order.get("DocTotal").getAsDouble(), 0.001);
    }
}
