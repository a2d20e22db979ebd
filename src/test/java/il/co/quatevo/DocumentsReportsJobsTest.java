package il.co.quatevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.jjoe64.graphview.GraphView;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.ux.reports.ItemsSalesReportActivity;
import il.co.quatevo.ux.sales.DocumentHTML;
import il.co.quatevo.ux.reports.LoadingAndDistributionActivity;
import il.co.quatevo.ux.reports.OpenDocumentsActivity;
import il.co.quatevo.ux.reports.ReceiptCopyActivity;
import il.co.quatevo.ux.reports.Reports;

import il.co.quatevo.ux.DashboardActivity;

import org.eazegraph.lib.charts.PieChart;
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
        System.err.println("CALLS " + server.calls());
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

        // November and December of the stand-in, after the (0,0) start point
        assertEquals(1696.5, months.getSeries().get(0).getHighestValueY(), 0.001);
        assertEquals(12, months.getSeries().get(0).getHighestValueX(), 0.001);
        // one slice per agent, sized by its orders
        assertEquals(2, byAgents.getData().size());
        assertEquals("Moshe Agent", byAgents.getData().get(0).getLegendLabel());
        assertEquals(1696.5f, byAgents.getData().get(0).getValue(), 0.01f);
        // the customer's gross profit against its own target: 310 of 400
        assertEquals(77.5, profitCard.getSeries().get(0).getHighestValueY(), 0.001);
    }

    /** Picks the customer (as a sync stored it) in the customer dialog this view opens. */
    private void pickCustomer(View opener, String code, String name) {
        BPCard card = new BPCard();
        card.setCardCode(code);
        card.setCardName(name);
        new GeneralRoomHandler(RuntimeEnvironment.getApplication()).insertSingleBpCard(card);
        opener.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shownRow(ShadowDialog.getLatestDialog().findViewById(R.id.selectbpdialogrecycler), 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the screen's main looper until the list shows rows, and answers their count. */
    private static int rowsOf(RecyclerView list) throws InterruptedException {
        TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list.getAdapter().getItemCount();
    }

    /** The text of view id in the bound row at position. */
    private static String rowText(RecyclerView list, int position, int id) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(row, position);
        return ((TextView) row.itemView.findViewById(id)).getText().toString();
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
    public void openDocumentsListTheOpenInvoices() throws Exception {
        // as the drawer starts it (item 231): invoices are the default type
        OpenDocumentsActivity activity = Robolectric.buildActivity(OpenDocumentsActivity.class,
                new Intent(context, OpenDocumentsActivity.class)).setup().get();
        pickCustomer(activity.findViewById(R.id.select_bp_card), "C1002", "Sunrise Market");
        activity.findViewById(R.id.fab).performClick();
        RecyclerView list = activity.findViewById(R.id.open_documents_activity_recycler_view);
        assertEquals(1, rowsOf(list));

        // the invoice opens in the document view, which shows the server's PDF of it
        shownRow(list, 0).findViewById(R.id.layout_list_open_doc).performClick();
        TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(DocumentHTML.class.getName(), view.getComponent().getClassName());
        DocumentHTML document = Robolectric.buildActivity(DocumentHTML.class, view).setup().get();
        RecyclerView pdf = document.findViewById(R.id.pdf_recycler_view);
        TestServer.waitFor(() -> pdf.getAdapter() != null);
        assertTrue(server.calls().stream().anyMatch(call -> call.contains("/Files/DocumentHTML_") && call.endsWith(".pdf 200")));
    }

    @Test
    public void agentReportListsTheDocuments() throws Exception {
        // the period the user chose last time
        context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE).edit()
                .putString("agent_report_from_date", "01/11/2026").commit();
        // as the drawer starts it (item 208)
        Reports activity = Robolectric.buildActivity(Reports.class,
                new Intent(context, Reports.class).putExtra("fragment_name", 208)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.action_button).performClick();
        assertTrue(rowsOf(activity.findViewById(R.id.salesman_report_recycler)) > 0);
    }

    @Test
    public void generalLedgerOfTheCustomerCardShowsItsLines() throws Exception {
        BPCard card = new BPCard();
        card.setCardCode("C1002");
        card.setCardName("Sunrise Market");
        // as the customer card starts it
        Reports activity = Robolectric.buildActivity(Reports.class, new Intent(context, Reports.class)
                .putExtra("bp_card", card).putExtra("fragment_name", 209)).setup().get();
        assertEquals(2, rowsOf(activity.findViewById(R.id.general_ledger_recycler)));
    }

    @Test
    public void loadingAndDistributionListsTheDocumentsDueInTheRange() throws Exception {
        // as the drawer starts it (item 230)
        LoadingAndDistributionActivity activity = Robolectric.buildActivity(LoadingAndDistributionActivity.class,
                new Intent(context, LoadingAndDistributionActivity.class)).setup().get();
        TestServer.waitFor(() -> ((android.widget.Spinner) activity.findViewById(R.id.loading_and_distribution_activity_group_type)).getAdapter() != null);
        // the dates as the pickers set them
        ((TextView) activity.findViewById(R.id.loading_and_distribution_activity_from_date_tv)).setText("01/11/2026");
        ((TextView) activity.findViewById(R.id.loading_and_distribution_activity_till_date_tv)).setText("30/11/2026");
        activity.findViewById(R.id.loading_and_distribution_activity_action_button).performClick();
        assertTrue(rowsOf(activity.findViewById(R.id.loading_and_distribution_activity_recycler)) > 0);
    }

    /** Lays the list out as the screen shows it, so its rows have holders to tap. */
    private static View shownRow(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.findViewHolderForAdapterPosition(position).itemView;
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
        shownRow(queries, 0).findViewById(R.id.query_name).performClick();
        // two result rows between the sum line on top and at the bottom
        assertEquals(4, rowsOf(activity.findViewById(R.id.rv_query_result_list)));
    }

    @Test
    public void itemSalesAnalysisShowsTheCustomersSales() throws Exception {
        // as the drawer starts it (item 212)
        ItemsSalesReportActivity activity = Robolectric.buildActivity(ItemsSalesReportActivity.class,
                new Intent(context, ItemsSalesReportActivity.class)).setup().get();
        activity.findViewById(R.id.bp_report).performClick();
        RecyclerView list = activity.findViewById(R.id.item_sales_report_activity_recycler_view);
        assertEquals(1, rowsOf(list));
    }
}
