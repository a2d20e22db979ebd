package il.co.quatevo;

import static il.co.quatevo.TestServer.open;
import static il.co.quatevo.TestServer.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.ux.DashboardActivity;
import il.co.quatevo.ux.sales.Sales;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ErpServerStub;

/**
 * Issue 11: the drawer items for documents, each clicked in the Dashboard's drawer as a user clicks
 * it after logging in, open their screen with its content.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerDocumentsTest {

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

    /** Whether the customer list has replaced its "loading" view with the cards read. */
    private static boolean loaded(Fragment partners) {
        return ((ViewGroup) partners.getView().findViewById(R.id.empty_view)).getChildAt(0).getVisibility() == View.GONE;
    }

    private void seedCustomer() {
        BPCard card = new BPCard();
        card.setCardCode("C1001");
        card.setCardName("Green Grocers Ltd");
        card.setAddress("12 Herzl St");
        card.ValidFor = "Y";
        new GeneralRoomHandler(RuntimeEnvironment.getApplication()).insertSingleBpCard(card);
    }

    @Test
    public void documentItemsOpenSalesInTheirModeOnTheCustomerList() throws Exception {
        seedCustomer();
        DashboardActivity dashboard = TestServer.logIn();
        int[][] sales = {
                {239, R.string.document_html_doc_type_name_Quotations},
                {240, R.string.document_html_doc_type_name_Orders},
                {241, R.string.document_html_doc_type_name_DeliveryNotes},
                {242, R.string.document_html_doc_type_name_Invoices},
                {243, R.string.document_html_doc_type_name_Returns},
                {244, R.string.document_html_doc_type_name_A_R_Credit},
                // purchases list suppliers, of which a fresh install has none
                {236, R.string.navigation_DRAWER_ITEM_NAME_Purchases_order},
                {237, R.string.navigation_DRAWER_ITEM_NAME_Purchases_goods_receipt_po},
                {247, R.string.navigation_DRAWER_ITEM_NAME_Purchases_quotations},
                {248, R.string.navigation_DRAWER_ITEM_NAME_Purchases_request}};
        for (int[] item : sales) {
            Sales screen = open(dashboard, item[0], Sales.class);
            assertEquals(context.getString(item[1]), screen.getTitle().toString());
            Fragment partners = screen.getSupportFragmentManager().findFragmentByTag("BPartnersFragment");
            assertNotNull(partners);
            // sales documents list the customers; purchase documents list suppliers instead
            boolean purchase = item[0] == 236 || item[0] == 237 || item[0] == 247 || item[0] == 248;
            TestServer.waitFor(() -> loaded(partners));
            assertEquals(!purchase, shows(partners.getView(), "Green Grocers Ltd"));
        }
    }
}
