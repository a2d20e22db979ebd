package il.co.quatevo;

import static il.co.quatevo.TestServer.addItem;
import static il.co.quatevo.TestServer.chooseCustomer;
import static il.co.quatevo.TestServer.fullSync;
import static il.co.quatevo.TestServer.pickCustomer;
import static il.co.quatevo.TestServer.pickDate;
import static il.co.quatevo.TestServer.row;
import static il.co.quatevo.TestServer.rowText;
import static il.co.quatevo.TestServer.rowsText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.jjoe64.graphview.GraphView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.credit_cards.CreditCardsActivity;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.ux.receipts.ReceiptsActivity;
import il.co.quatevo.ux.reports.ItemsSalesReportActivity;
import il.co.quatevo.ux.sales.DocumentHTML;
import il.co.quatevo.ux.sales.Sales;
import il.co.quatevo.objects.DocumentType;
import com.google.gson.JsonObject;
import il.co.quatevo.ux.reports.LoadingAndDistributionActivity;
import il.co.quatevo.ux.reports.OpenDocumentsActivity;
import il.co.quatevo.ux.reports.ReceiptCopyActivity;
import il.co.quatevo.ux.reports.Reports;

import il.co.quatevo.ux.DashboardActivity;
import il.co.quatevo.ux.Syncronize_;
import il.co.quatevo.ux.SavedDocumentsActivity;

import java.util.Calendar;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import org.eazegraph.lib.charts.PieChart;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import server.ErpServerStub;

/**
 * Jobs of the dashboard, the document screens, receipts and reports (areas A2, A3, A6, A7), each
 * run as the app starts it against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentsReportsJobsTest {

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
    public void dashboardFillsEveryCardFromTheServer() throws Exception {
        // every card chosen in the dashboard settings dialog, agent 1 and customer C1001 picked
        context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("display_graph_sales_by_month", true)
                .putBoolean("display_graph_target_by_agents", true)
                .putBoolean("display_graph_sales_by_agents", true)
                .putBoolean("display_graph_sales_by_agents_duplicate", true)
                .putBoolean("agents_rating_graph", true)
                .putBoolean("target_gross_profit_salesman", true)
                .putBoolean("target_gross_profit_bpcard", true)
                .putBoolean("display_graph_compare_sales_by_year", true)
                .putInt("slpCode", 1)
                .putString("graph_gross_profit_bpcard_cardcode", "C1001")
                .putString("graph_gross_profit_bpcard_cardname", "Green Grocers Ltd")
                .putString("graph_current_date", "16/12/2026")
                .putString("graph_chart_doc_year_selected", "2026")
                .commit();
        // as Login starts it
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class,
                new Intent(context, DashboardActivity.class).putExtra("fromLogin", true)).setup().get();

        GraphView months = activity.findViewById(R.id.graphViewSalesByMonths);
        GraphView years = activity.findViewById(R.id.graphViewCompareSalesByYears);
        GraphView targets = activity.findViewById(R.id.graphViewTargetsByAgents);
        GraphView rating = activity.findViewById(R.id.graphRatingChart);
        GraphView profitAgent = activity.findViewById(R.id.graphViewGrossProfitSalesMan);
        GraphView profitCard = activity.findViewById(R.id.graphViewGrossProfitBPCard);
        PieChart byAgents = activity.findViewById(R.id.graphViewPie);
        PieChart duplicate = activity.findViewById(R.id.graphViewPie_duplicate);
        TestServer.waitFor(() -> !months.getSeries().isEmpty() && !years.getSeries().isEmpty()
                && !targets.getSeries().isEmpty() && !rating.getSeries().isEmpty()
                && !profitAgent.getSeries().isEmpty() && !profitCard.getSeries().isEmpty()
                && byAgents.getData().size() > 0 && duplicate.getData().size() > 0);

        // the quotations of each month of the chosen year, after the (0,0) start point
        assertEquals(1696.5, months.getSeries().get(0).getHighestValueY(), 0.001);
        assertEquals(12, months.getSeries().get(0).getHighestValueX(), 0.001);
        // one slice per agent, sized by its orders
        assertEquals(2, byAgents.getData().size());
        assertEquals("Moshe Agent", byAgents.getData().get(0).getLegendLabel());
        assertEquals(1696.5f, byAgents.getData().get(0).getValue(), 0.01f);
        // the customer's gross profit drawn against its own target
        assertTrue(profitCard.getSeries().stream().anyMatch(s -> s.getTitle().endsWith(": 400.0")));
    }

    /** Runs the screen's main looper until the list shows rows, and answers their count. */
    private static int rowsOf(RecyclerView list) throws InterruptedException {
        TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list.getAdapter().getItemCount();
    }

    @Test
    public void receiptCopiesListTheReceiptsOfTheServer() throws Exception {
        // as the drawer starts it (item 211)
        ReceiptCopyActivity activity = Robolectric.buildActivity(ReceiptCopyActivity.class,
                new Intent(context, ReceiptCopyActivity.class)).setup().get();
        activity.findViewById(R.id.rca_action_button).performClick();
        assertEquals(1, rowsOf(activity.findViewById(R.id.rca_recycler)));
    }

    @Test
    public void openDocumentsListTheOpenInvoicesAndOneOpensWithItsPdfLink() throws Exception {
        // as the drawer starts it (item 231): invoices are the default type
        OpenDocumentsActivity activity = Robolectric.buildActivity(OpenDocumentsActivity.class,
                new Intent(context, OpenDocumentsActivity.class)).setup().get();
        // the customer as a sync stored it, picked in the customer dialog
        BPCard card = new BPCard();
        card.setCardCode("C1002");
        card.setCardName("Sunrise Market");
        new GeneralRoomHandler(RuntimeEnvironment.getApplication()).insertSingleBpCard(card);
        pickCustomer(activity.findViewById(R.id.select_bp_card), "Sunrise Market");
        activity.findViewById(R.id.fab).performClick();
        RecyclerView list = activity.findViewById(R.id.open_documents_activity_recycler_view);
        assertEquals(1, rowsOf(list));

        // the invoice opens in the document view, with the link of the PDF the server built for it
        row(list, 0).findViewById(R.id.layout_list_open_doc).performClick();
        TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(DocumentHTML.class.getName(), view.getComponent().getClassName());
        assertEquals("1002", view.getStringExtra("document_number"));
        assertTrue(context.getSharedPreferences("CurrentDoc", Context.MODE_PRIVATE).getString("document_url", "")
                .matches(".*/Files/DocumentHTML_\\d+\\.pdf"));
        assertTrue(server.calls().contains("/B1_API.svc/DocumentHTML 200"));
    }

    /** Taps the button that runs the report and waits until what the screen shows changes. */
    private static void run(View button, Supplier<Object> shown) throws InterruptedException {
        Object before = shown.get();
        button.performClick();
        TestServer.waitFor(() -> !Objects.equals(before, shown.get()));
    }

    @Test
    public void agentReportListsTheQuotationsOfThePeriodAndItsTotal() throws Exception {
        // as the drawer starts it (item 208); quotations are its first type
        Reports activity = Robolectric.buildActivity(Reports.class,
                new Intent(context, Reports.class).putExtra("fragment_name", 208)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.salesman_report_recycler);
        TextView description = activity.findViewById(R.id.arf_report_description_tv);
        pickDate(activity.findViewById(R.id.agent_report_select_from_date), 2026, Calendar.NOVEMBER, 1);
        pickDate(activity.findViewById(R.id.agent_report_select_to_date), 2026, Calendar.DECEMBER, 31);
        run(activity.findViewById(R.id.action_button), () -> description.getText().toString());
        // quotation 1003 of 01/12/2026, not order 1001 nor invoice 1002 of November
        assertEquals("1003", rowsText(list, R.id.document_number));
        assertEquals("1696.5", ((TextView) activity.findViewById(R.id.arf_report_total_including_tax_tv_string)).getText().toString());

        // November alone leaves it out
        pickDate(activity.findViewById(R.id.agent_report_select_to_date), 2026, Calendar.NOVEMBER, 30);
        run(activity.findViewById(R.id.action_button), () -> description.getText().toString());
        assertEquals("", rowsText(list, R.id.document_number));
    }

    @Test
    public void generalLedgerOfTheCustomerCardShowsItsLinesFromTheStartDate() throws Exception {
        BPCard card = new BPCard();
        card.setCardCode("C1002");
        card.setCardName("Sunrise Market");
        // as the customer card starts it
        Reports activity = Robolectric.buildActivity(Reports.class, new Intent(context, Reports.class)
                .putExtra("bp_card", card).putExtra("fragment_name", 209)).setup().get();
        RecyclerView lines = activity.findViewById(R.id.general_ledger_recycler);
        // it opens on this year; the user picks 01/11/2026 as the start and runs it again
        TestServer.waitFor(() -> lines.getAdapter() != null);
        pickDate(activity.findViewById(R.id.date_picker_form_date_cv), 2026, Calendar.NOVEMBER, 1);
        run(activity.findViewById(R.id.action_button), lines::getAdapter);
        // Sunrise Market's invoice 1002 and the receipt 3001 that paid it
        assertEquals("1002,3001", rowsText(lines, R.id.TransactioNom));
        assertEquals("491.4,0.0", rowsText(lines, R.id.Debit));
        assertEquals("0.0,491.4", rowsText(lines, R.id.Credit));

        // from 15/11/2026 the invoice of 10/11 is left out
        pickDate(activity.findViewById(R.id.date_picker_form_date_cv), 2026, Calendar.NOVEMBER, 15);
        run(activity.findViewById(R.id.action_button), lines::getAdapter);
        assertEquals("3001", rowsText(lines, R.id.TransactioNom));
    }

    @Test
    public void loadingAndDistributionSumsTheItemsOfTheOrdersDueInTheRange() throws Exception {
        // as the drawer starts it (item 230); orders are its first type, all groups the first group
        LoadingAndDistributionActivity activity = Robolectric.buildActivity(LoadingAndDistributionActivity.class,
                new Intent(context, LoadingAndDistributionActivity.class)).setup().get();
        // "all groups" first, then the three customer groups on the server
        Spinner groups = activity.findViewById(R.id.loading_and_distribution_activity_group_type);
        TestServer.waitFor(() -> groups.getAdapter() != null && groups.getAdapter().getCount() == 4);
        assertEquals("Retail", groups.getAdapter().getItem(1).toString());
        RecyclerView list = activity.findViewById(R.id.loading_and_distribution_activity_recycler);
        pickDate(activity.findViewById(R.id.loading_and_distribution_activity_from_date_cv), 2026, Calendar.NOVEMBER, 1);
        pickDate(activity.findViewById(R.id.loading_and_distribution_activity_till_date_cv), 2026, Calendar.NOVEMBER, 30);
        run(activity.findViewById(R.id.loading_and_distribution_activity_action_button), list::getAdapter);
        // order 1001, due 05/11/2026: 10 x A100 and 24 x A200
        assertEquals("A100,A200", rowsText(list, R.id.loading_and_disribution_item_itemcode));
        assertEquals("10.0,24.0", rowsText(list, R.id.loading_and_disribution_item_quantity));

        // December's orders leave them out
        pickDate(activity.findViewById(R.id.loading_and_distribution_activity_from_date_cv), 2026, Calendar.DECEMBER, 1);
        pickDate(activity.findViewById(R.id.loading_and_distribution_activity_till_date_cv), 2026, Calendar.DECEMBER, 31);
        run(activity.findViewById(R.id.loading_and_distribution_activity_action_button), list::getAdapter);
        assertEquals("", rowsText(list, R.id.loading_and_disribution_item_itemcode));
    }

    @Test
    public void sapQueryRunsAndShowsItsRowsWithTheSumLine() throws Exception {
        // as the drawer starts it (item 250): the query list comes up in its dialog
        Reports activity = Robolectric.buildActivity(Reports.class,
                new Intent(context, Reports.class).putExtra("fragment_name", 250)).setup().get();
        TestServer.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("Dialog_Query_List") != null);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView queries = ((androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("Dialog_Query_List")).getDialog().findViewById(R.id.rv_query_list);
        row(queries, 0).findViewById(R.id.query_name).performClick();
        // two result rows between the sum line on top and at the bottom
        assertEquals(4, rowsOf(activity.findViewById(R.id.rv_query_result_list)));
    }

    @Test
    public void itemSalesAnalysisShowsTheCustomersSales() throws Exception {
        // the period the user chose last time (orders are the first type)
        context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE).edit()
                .putString("items_sales_report_from_date", "01/11/2026")
                .putString("items_sales_report_to_date", "31/12/2026").commit();
        // as the drawer starts it (item 212)
        ItemsSalesReportActivity activity = Robolectric.buildActivity(ItemsSalesReportActivity.class,
                new Intent(context, ItemsSalesReportActivity.class)).setup().get();
        activity.findViewById(R.id.bp_report).performClick();
        RecyclerView list = activity.findViewById(R.id.item_sales_report_activity_recycler_view);
        assertEquals(1, rowsOf(list));
    }

    @Test
    public void cardChargedInAReceiptIsStoredAndListedInTheCreditCardLog() throws Exception {
        context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("enable_credit_card_transactions", true).commit();
        BPCard card = new BPCard();
        card.setCardCode("C1001");
        card.setCardName("Green Grocers Ltd");
        // as Sales starts it ("continue to receipt")
        ReceiptsActivity receipt = Robolectric.buildActivity(ReceiptsActivity.class, new Intent(context, ReceiptsActivity.class)
                .setAction("create_receipt_from_sales").putExtra("docNumber", "1001").putExtra("bpCard", card)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // once the tab shows the payment codes the server offers
        TestServer.waitFor(() -> ((android.widget.Spinner) receipt.findViewById(R.id.credit_card_fragment_payment_spinner)).getCount() > 0);
        // the card typed into the charge dialog of the credit-card tab
        receipt.findViewById(R.id.credit_card_fragment_swipe_card_btn).performClick();
        android.app.Dialog charge = ShadowDialog.getLatestDialog();
        ((TextView) charge.findViewById(R.id.editText_total)).setText("120");
        ((TextView) charge.findViewById(R.id.cca_card_number)).setText("4580123412345678");
        ((TextView) charge.findViewById(R.id.cca_exp_month)).setText("05");
        ((TextView) charge.findViewById(R.id.cca_exp_year)).setText("29");
        ((TextView) charge.findViewById(R.id.cca_card_cvv)).setText("123");
        ((TextView) charge.findViewById(R.id.cca_id_number)).setText("123456789");
        ((TextView) charge.findViewById(R.id.cca_num_of_payment)).setText("1");
        charge.findViewById(R.id.fab_make_transaction).performClick();
        TestServer.waitFor(() -> !charge.isShowing());

        assertEquals(120.0, server.table("cc_transactions").get(0).get("Amount").getAsDouble(), 0.001);
        // the charge became the receipt's credit-card payment
        assertEquals(1, ReceiptsActivity.lastReceipt.payment.getCreditCardArrayList().size());

        // the log as the drawer starts it (item 228)
        CreditCardsActivity log = Robolectric.buildActivity(CreditCardsActivity.class,
                new Intent(context, CreditCardsActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = log.findViewById(R.id.credit_log_recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(rowText(list, 0, R.id.last_digits).contains("5678"));
    }

    @Test
    public void openOrderIsCopiedToAnInvoiceWithItsLines() throws Exception {
        fullSync();
        // the order as a document list opens it
        DocumentHTML document = Robolectric.buildActivity(DocumentHTML.class, new Intent(context, DocumentHTML.class)
                .putExtra("document_number", "1001").putExtra("document_status", "O").putExtra("document_type", 2)
                .putExtra("document_html_card_code", "C1001").putExtra("print_action", 1)).setup().get();
        shadowOf(document).clickMenuItem(99);
        shadowOf(Looper.getMainLooper()).idle();
        // the targets of an order: delivery note, invoice
        androidx.appcompat.app.AlertDialog targets = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        android.widget.ListView choices = targets.getListView();
        int invoice = -1;
        for (int i = 0; i < choices.getCount(); i++) {
            if (((DocumentType) choices.getItemAtPosition(i)).documentType == 4) {
                invoice = i;
            }
        }
        choices.performItemClick(choices.getChildAt(invoice), invoice, invoice);
        TestServer.waitFor(() -> shadowOf(document).peekNextStartedActivity() != null);

        Sales sales = Robolectric.buildActivity(Sales.class, shadowOf(document).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, sales.getDestList().size());

        int before = server.table("documents").size();
        sales.findViewById(R.id.fab_send_document).performClick();
        TestServer.waitFor(() -> server.table("documents").size() > before);
        JsonObject created = server.table("documents").get(before);
        assertEquals(4, created.get("DocType").getAsInt());
        assertEquals("C1001", created.get("CardCode").getAsString());
        assertEquals(2, created.getAsJsonObject("doc").getAsJsonArray("item_list").size());
    }

    @Test
    public void purchaseOrderToTheSupplierIsStored() throws Exception {
        fullSync();
        // as the drawer starts it (item 236): the supplier, then the item from the catalogue
        Sales sales = Robolectric.buildActivity(Sales.class,
                new Intent(context, Sales.class).setAction("ACTION_PURCHASES_ORDER")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        chooseCustomer(sales, "Valley Farms Supply");
        addItem(sales.findViewById(R.id.recycler_view_item_catalog), "Olive oil 1L", "5");

        int before = server.table("documents").size();
        sales.findViewById(R.id.fab_send_document).performClick();
        TestServer.waitFor(() -> server.table("documents").size() > before);
        JsonObject order = server.table("documents").get(before);
        assertEquals("S2001", order.get("CardCode").getAsString());
        assertEquals(DocumentType.PURCHASE_ORDER, order.get("DocType").getAsInt());
        assertEquals(5.0, order.getAsJsonObject("doc").getAsJsonArray("item_list").get(0).getAsJsonObject()
                .get("Quantity").getAsDouble(), 0.001);
    }

    @Test
    public void invoiceBeingWrittenIsKeptInTheSavedDocuments() throws Exception {
        DashboardActivity dashboard = TestServer.logIn();
        TestServer.syncAll(TestServer.open(dashboard, 214, Syncronize_.class));
        // an invoice for C1002, whose card gives 5 % off the document, with one line
        Sales sales = TestServer.open(dashboard, 242, Sales.class);
        chooseCustomer(sales, "Sunrise Market");
        addItem(sales.findViewById(R.id.recycler_view_item_catalog), "Olive oil 1L", "3");
        String total = TestServer.text(sales.getWindow().getDecorView(), R.id.sub_total);

        // Saved documents lists it; its row's dialog opens it again
        SavedDocumentsActivity log = TestServer.open(dashboard, 451, SavedDocumentsActivity.class);
        RecyclerView list = log.findViewById(R.id.new_saved_documents_recycler);
        TestServer.tapRowShowing(list, "Sunrise Market");
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((View) TestServer.viewShowing(dialog, "פתח מסמך").getParent()).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Sales reopened = TestServer.started(log, Sales.class);
        TestServer.waitFor(() -> !TestServer.text(reopened.getWindow().getDecorView(), R.id.sub_total).isEmpty());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("5", TestServer.text(reopened.getWindow().getDecorView(), R.id.tv_receipt_global_discount_calculation));
        assertEquals(total, TestServer.text(reopened.getWindow().getDecorView(), R.id.sub_total));
    }
}
