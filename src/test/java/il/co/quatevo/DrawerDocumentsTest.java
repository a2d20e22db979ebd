/*
 * Logs in through the server stub and sync, then clicks each document entry in the Dashboard
 * drawer and checks the Sales screen it opens. The checks cover the title and the partner list
 * fragment, filled with the synced customers or, for purchase documents, the supplier. A second
 * test long-presses the partner search and confirms at once, then expects the stub to log an
 * ExtendedCardsSearch call. A stub is started before each test and stopped after it.
 */
package il.co.quatevo;

import static il.co.quatevo.TestServer.open;
import static il.co.quatevo.TestServer.rowsText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.db.Constants;
import il.co.quatevo.ux.DashboardActivity;
import il.co.quatevo.ux.sales.Sales;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.ErpServerStub;

/**
 * The drawer items for documents, each clicked in the Dashboard's drawer as a user clicks
 * it after logging in, open their screen with its content.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerDocumentsTest {

    /**
     * The stub started for each test; the tests read its call log through calls().
     */
    private ErpServerStub server;
    private Context context;

    /**
     * Runs before every test, so each one has a running stub and the application context for
     * resolving string resources.
     */
    @Before
    public void startServer() throws Exception {
        server = TestServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Runs after every test, failed ones included, so no stub outlives its test.
     */
    @After
    public void stopServer() {
        server.stop();
    }

    /** Whether the customer list has replaced its "loading" view with the cards read. */
    private static boolean loaded(Fragment partners) {
        // The empty view's first child is the loading view, which turns GONE once the cards are
        // read, so this stays false while loading. The fragment's view must already exist, or
        // getView returns null and this throws.
        return ((ViewGroup) partners.getView().findViewById(R.id.empty_view)).getChildAt(0).getVisibility() == View.GONE;
    }

    @Test
    public void documentItemsOpenSalesInTheirModeOnTheCustomerList() throws Exception {
        DashboardActivity dashboard = TestServer.logInAndSync();
        // Each pair is a drawer item id and the string resource its screen's title must match: six
        // sales entries first, then the four purchase ones.
        int[][] sales = {
                {Constants.DRAWER_ITEM_Sales_Quotation, R.string.document_html_doc_type_name_Quotations},
                {Constants.DRAWER_ITEM_Sales_Orders, R.string.document_html_doc_type_name_Orders},
                {Constants.DRAWER_ITEM_Sales_Delivery_Notes, R.string.document_html_doc_type_name_DeliveryNotes},
                {Constants.DRAWER_ITEM_Sales_Invoices, R.string.document_html_doc_type_name_Invoices},
                {Constants.DRAWER_ITEM_Sales_Returns, R.string.document_html_doc_type_name_Returns},
                {Constants.DRAWER_ITEM_Sales_A_R_Credit, R.string.document_html_doc_type_name_A_R_Credit},
                {Constants.DRAWER_ITEM_Purchases_Order, R.string.navigation_DRAWER_ITEM_NAME_Purchases_order},
                {Constants.DRAWER_ITEM_Purchases_goods_receipt_po, R.string.navigation_DRAWER_ITEM_NAME_Purchases_goods_receipt_po},
                {Constants.DRAWER_ITEM_Purchases_quotations, R.string.navigation_DRAWER_ITEM_NAME_Purchases_quotations},
                {Constants.DRAWER_ITEM_Purchases_Request, R.string.navigation_DRAWER_ITEM_NAME_Purchases_request}};
        // Every entry is opened from the same dashboard, so one login and sync serves all ten.
        for (int[] item : sales) {
            Sales screen = open(dashboard, item[0], Sales.class);
            assertEquals(context.getString(item[1]), screen.getTitle().toString());
            // The partner list is found by its fragment tag; null means the screen opened without
            // it.
            Fragment partners = screen.getSupportFragmentManager().findFragmentByTag("BPartnersFragment");
            assertNotNull(partners);
            // sales documents list the synced customers; purchase documents the suppliers instead
            boolean purchase = item[0] == Constants.DRAWER_ITEM_Purchases_Order || item[0] == Constants.DRAWER_ITEM_Purchases_goods_receipt_po || item[0] == Constants.DRAWER_ITEM_Purchases_quotations || item[0] == Constants.DRAWER_ITEM_Purchases_Request;
            // The cards arrive after the screen opens, so rows are read only once the loading view
            // is gone.
            TestServer.waitFor(() -> loaded(partners));
            // The row names are joined with commas in list order, so the three customers must
            // appear in exactly this order.
            assertEquals(purchase ? "Valley Farms Supply" : "Blue Harbor Cafe,Green Grocers Ltd,Sunrise Market",
                    rowsText(partners.getView().findViewById(R.id.bprv), R.id.bpName));
            // Only the purchase order entry is put through the groups dialog.
            if (item[0] == Constants.DRAWER_ITEM_Purchases_Order) {
                // the first entry of the groups dialog lists the suppliers again
                partners.getView().findViewById(R.id.imageButton_groups).performClick();
                // The dialog is found by its recycler view, and that same view is then taken from
                // it for the tap.
                RecyclerView groups = TestServer.shownDialogWith(R.id.items_catalog_groups_dialog_recycler_view).findViewById(R.id.items_catalog_groups_dialog_recycler_view);
                // Taps the row labelled with the default partner-name string; after that, the list
                // must again hold the one supplier.
                TestServer.tapRowShowing(groups, context.getString(R.string.AgentReportFragment_selected_bp_name_default));
                assertEquals("Valley Farms Supply", rowsText(partners.getView().findViewById(R.id.bprv), R.id.bpName));
            }
        }
    }

    @Test
    public void expandedPartnerSearchSendsWhenOkIsTappedBeforeTheFieldListArrives() throws Exception {
        Sales screen = open(TestServer.logInAndSync(), Constants.DRAWER_ITEM_Sales_Invoices, Sales.class);
        Fragment partners = screen.getSupportFragmentManager().findFragmentByTag("BPartnersFragment");
        // A long press on the search icon, not a tap, is what opens the expanded search dialog.
        partners.getView().findViewById(R.id.search_icon_bp_fragment).performLongClick();
        // OK tapped at once, before the partner user-field list is read
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_expand_search_ok).performClick();
        // The search is sent in the background, so the test polls the stub's call log instead of
        // checking it at once.
        TestServer.waitFor(() -> server.calls().stream().anyMatch(call -> call.contains("/ExtendedCardsSearch")));
    }
}
