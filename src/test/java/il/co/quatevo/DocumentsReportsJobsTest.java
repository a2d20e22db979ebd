/*
 * Runs whole user jobs of the app under Robolectric against an ErpServerStub that each test starts
 * and then stops afterwards. Each test logs in through TestServer, opens a screen from the drawer,
 * and picks dates, customers and items through the real views. It then waits with
 * TestServer.waitFor until the screen's background work shows a result. Assertions read both what
 * the screen shows (column texts joined by commas in row order, totals, chart data) and what the
 * server recorded in its tables and call log. The helpers ok, run and rowsOf pair a click with a
 * main-looper idle, or a wait, until a visible change appears.
 */
package il.co.quatevo;

import static il.co.quatevo.TestServer.addItem;
import static il.co.quatevo.TestServer.chooseAgent;
import static il.co.quatevo.TestServer.chooseCustomer;
import static il.co.quatevo.TestServer.find;
import static il.co.quatevo.TestServer.open;
import static il.co.quatevo.TestServer.pickCustomer;
import static il.co.quatevo.TestServer.pickDate;
import static il.co.quatevo.TestServer.row;
import static il.co.quatevo.TestServer.rowShowing;
import static il.co.quatevo.TestServer.rowText;
import static il.co.quatevo.TestServer.rowTexts;
import static il.co.quatevo.TestServer.rowsText;
import static il.co.quatevo.TestServer.sendDocument;
import static il.co.quatevo.TestServer.syncAll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static il.co.quatevo.TestServer.last;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.jjoe64.graphview.GraphView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.credit_cards.CreditCardsActivity;
import il.co.quatevo.db.Constants;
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
import il.co.quatevo.ux.settings.SystemSettings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import org.eazegraph.lib.charts.PieChart;
import org.eazegraph.lib.models.PieModel;
import il.co.quatevo.ux.reports.TrackReportActivity;
import org.robolectric.shadows.ShadowToast;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.ErpServerStub;

/**
 * Jobs of the dashboard, the document screens, receipts and reports (areas A2, A3, A6, A7), each
 * run as the app starts it against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentsReportsJobsTest {

    /**
     * Started in startServer before every test and stopped in stopServer after it, so no test sees
     * another's stored documents.
     */
    private ErpServerStub server;
    /**
     * The application context, used to read and write the app's shared preferences and to look up
     * expected strings.
     */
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

    /** Taps the dialog's positive button. */
    private static void ok(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the click posted, so the dialog's effects are done
        // before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void dashboardFillsTheChosenCardsFromTheServer() throws Exception {
        // Logs in and syncs, so the customers and agents the cards offer are already stored
        // locally.
        DashboardActivity login = TestServer.logInAndSync();
        chooseAgent(login, "Moshe Agent", "1234");
        // the card chooser (the dashboard's settings item): sales by month, opportunities, the
        // customer's gross profit, beside sales by agents that shows from the start
        shadowOf(login).clickMenuItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        ListView cards = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Each click toggles the card at that position in the chooser's list; the id passed equals
        // the position, and no row view is needed for the click.
        for (int card : new int[] {0, 4, 7}) cards.performItemClick(null, card, card);
        ok(ShadowDialog.getLatestDialog());
        // Confirming the chooser starts a new DashboardActivity; the rest of the test works on
        // that activity, not on login.
        DashboardActivity activity = TestServer.started(login, DashboardActivity.class);
        // Green Grocers Ltd picked in the gross profit card, agent 1 in the opportunities card
        activity.findViewById(R.id.btn_graph_gross_profit_bpcard).performClick();
        Dialog profit = ShadowDialog.getLatestDialog();
        pickCustomer(profit.findViewById(R.id.select_bp_card_layout), "Green Grocers Ltd");
        ok(profit);
        activity.findViewById(R.id.btn_graph_opportunities_by_agents).performClick();
        Dialog agent = ShadowDialog.getLatestDialog();
        Spinner agents = agent.findViewById(R.id.spinner_graph_sales_man);
        // Selects the last agent whose label contains "Moshe", so the opportunities card is drawn
        // for that agent.
        for (int i = 0; i < agents.getCount(); i++) if (agents.getItemAtPosition(i).toString().contains("Moshe")) agents.setSelection(i);
        ok(agent);
        // the stand-in's documents are of 2026: its December picked in the sales by months card,
        // and 2026 in the sales by agents card, once they are drawn for today and this year
        GraphView months = activity.findViewById(R.id.graphViewSalesByMonths);
        PieChart byAgents = activity.findViewById(R.id.graphViewPie);
        // Waits until both cards have drawn their default data once.
        TestServer.waitFor(() -> !months.getSeries().isEmpty() && byAgents.getData().size() > 0);
        // The first series and slice drawn for the defaults are kept, so the later wait can tell a
        // redraw by object identity rather than by value.
        Object monthsToday = months.getSeries().get(0), agentsThisYear = byAgents.getData().get(0);
        activity.findViewById(R.id.btn_graph_sales_by_months).performClick();
        Dialog sales = ShadowDialog.getLatestDialog();
        pickDate(sales.findViewById(R.id.graph_select_current_date), 2026, Calendar.DECEMBER, 31);
        ok(sales);
        activity.findViewById(R.id.btn_graph_sales_by_agents_main).performClick();
        Dialog year = ShadowDialog.getLatestDialog();
        Spinner years = year.findViewById(R.id.spinner_graph_chart_year);
        // The year entries are compared with equals against "2026", so the spinner holds the years
        // as strings.
        for (int i = 0; i < years.getCount(); i++) if (years.getItemAtPosition(i).equals("2026")) years.setSelection(i);
        // Lets the spinner's selection listener run before the dialog is confirmed.
        shadowOf(Looper.getMainLooper()).idle();
        ok(year);

        GraphView profitCard = activity.findViewById(R.id.graphViewGrossProfitBPCard);
        PieChart opportunities = activity.findViewById(R.id.graphViewPieAgent);
        // Waits until both picked cards have redrawn with new objects and the gross profit and
        // opportunities cards have data of their own.
        TestServer.waitFor(() -> !months.getSeries().isEmpty() && months.getSeries().get(0) != monthsToday && !profitCard.getSeries().isEmpty()
                && byAgents.getData().size() > 0 && byAgents.getData().get(0) != agentsThisYear && opportunities.getData().size() > 0);
        // the quotations of each month of the picked year, after the (0,0) start point: current, compare and goal lines
        assertEquals(3, months.getSeries().size());
        // 1696.5 is the total of quotation 1003 of 01/12/2026, which the agent report test also
        // lists; it is the year's highest month.
        assertEquals(1696.5, months.getSeries().get(0).getHighestValueY(), 0.001);
        // X 12 is December, the month of that quotation.
        assertEquals(12, months.getSeries().get(0).getHighestValueX(), 0.001);
        // one slice per agent, sized by its orders
        assertEquals(2, byAgents.getData().size());
        assertEquals("Moshe Agent", byAgents.getData().get(0).getLegendLabel());
        // The same 1696.5, counted in the agents' pie this time.
        assertEquals(1696.5f, byAgents.getData().get(0).getValue(), 0.01f);
        // the customer's gross profit drawn against its own target
        assertTrue(profitCard.getSeries().stream().anyMatch(s -> s.getTitle().endsWith(": 400.0")));
        // one slice per opportunity step of the stand-in: Lead, Proposal, Negotiation
        assertEquals(3, opportunities.getData().size());
        assertEquals("Lead", opportunities.getData().get(0).getLegendLabel());
        assertEquals(1f, opportunities.getData().get(0).getValue(), 0f);

        // the agents' pie drawn: each agent's share shows in its colour; an agent without sales has no slice to see
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // No window lays the chart out here, so it is measured, laid out and drawn by hand at 600
        // by 600.
        byAgents.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        byAgents.layout(0, 0, 600, 600);
        Bitmap picture = Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888);
        byAgents.draw(new Canvas(picture));
        for (PieModel slice : byAgents.getData()) {
            // For each slice, its colour must appear among the pixels exactly when its value is
            // above zero; the message names the slice that fails.
            assertEquals(slice.getLegendLabel() + " drawn", slice.getValue() > 0, pixels(picture, slice.getColor()) > 0);
        }
        // the sales graph and the opportunities pie draw as the screen draws them
        Canvas canvas = new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));
        // Nothing is asserted on this drawing; the test fails here only if drawing throws.
        months.layout(0, 0, 720, 600);
        months.draw(canvas);
        opportunities.layout(0, 0, 600, 600);
        opportunities.draw(canvas);
    }

    @Test
    public void salesByMonthsKeepsItsOwnCustomerAfterTheCompareCard() throws Exception {
        DashboardActivity activity = TestServer.logInAndSync();
        // a customer picked in the compare-by-years card, then the sales-by-months card opened and
        // confirmed without one
        activity.findViewById(R.id.btn_graph_compare_sales_by_years).performClick();
        Dialog compare = ShadowDialog.getLatestDialog();
        pickCustomer(compare.findViewById(R.id.select_bp_card_layout), "Green Grocers Ltd");
        ok(compare);
        activity.findViewById(R.id.btn_graph_sales_by_months).performClick();
        ok(ShadowDialog.getLatestDialog());

        SharedPreferences settings = context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        // C1001 is Green Grocers Ltd's code, kept under the compare card's own key.
        assertEquals("C1001", settings.getString("graph_compare_card_code", ""));
        // The sales-by-months key stays empty, so the customer picked in the compare card has not
        // leaked into it.
        assertEquals("", settings.getString("graph_card_code", ""));
    }

    private static int pixels(Bitmap picture, int colour) {
        // Counts the pixels whose ARGB value equals the colour exactly, so blended edge pixels do
        // not count; a 600 by 600 picture means 360000 checks.
        int count = 0;
        for (int x = 0; x < picture.getWidth(); x++) {
            for (int y = 0; y < picture.getHeight(); y++) {
                if (picture.getPixel(x, y) == colour) count++;
            }
        }
        return count;
    }

    /** Runs the screen's main looper until the list shows rows, and answers their count. */
    private static int rowsOf(RecyclerView list) throws InterruptedException {
        // Returns only once the adapter exists and has at least one row.
        TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list.getAdapter().getItemCount();
    }

    @Test
    public void receiptCopiesListTheReceiptsOfTheServer() throws Exception {
        ReceiptCopyActivity activity = open(TestServer.logIn(), Constants.DRAWER_ITEM_Reports_receipt_copy, ReceiptCopyActivity.class);
        RecyclerView list = activity.findViewById(R.id.rca_recycler);
        // Runs the report with the screen's default dates.
        activity.findViewById(R.id.rca_action_button).performClick();
        // Used here only to wait for the first rows.
        rowsOf(list);
        // Sunrise Market's receipt of 20/11/2026
        assertEquals("3001", rowsText(list, R.id.document_number));
        // The total shows as the double's own text, 491.4.
        assertEquals("491.4", rowsText(list, R.id.total_of_document));

        // the filter's December leaves it out
        shadowOf(activity).clickMenuItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog filter = ShadowDialog.getLatestDialog();
        pickDate(filter.findViewById(R.id.receipt_copy_select_from_date), 2026, Calendar.DECEMBER, 1);
        pickDate(filter.findViewById(R.id.receipt_copy_select_to_date), 2026, Calendar.DECEMBER, 31);
        // The filter's OK button is a framework AlertDialog button, and the wait ends when the
        // list gets a new adapter.
        run(((android.app.AlertDialog) filter).getButton(DialogInterface.BUTTON_POSITIVE), list::getAdapter);
        // An empty text means the new adapter shows no rows.
        assertEquals("", rowsText(list, R.id.document_number));
    }

    /** Taps the button that runs the report and waits until what the screen shows changes. */
    private static void run(View button, Supplier<Object> shown) throws InterruptedException {
        // The value is read before the click; the wait ends only when it differs, so a report that
        // shows exactly the same value again keeps waiting.
        Object before = shown.get();
        button.performClick();
        TestServer.waitFor(() -> !Objects.equals(before, shown.get()));
    }

    @Test
    public void agentReportListsTheQuotationsOfThePeriodAndItsTotalAndTheBillingDocuments() throws Exception {
        // quotations are its first type
        Reports activity = open(TestServer.logIn(), Constants.DRAWER_ITEM_Reports_agent, Reports.class);
        RecyclerView list = activity.findViewById(R.id.salesman_report_recycler);
        TextView description = activity.findViewById(R.id.arf_report_description_tv);
        pickDate(activity.findViewById(R.id.agent_report_select_from_date), 2026, Calendar.NOVEMBER, 1);
        pickDate(activity.findViewById(R.id.agent_report_select_to_date), 2026, Calendar.DECEMBER, 31);
        // The description text is what changes once the report has run.
        run(activity.findViewById(R.id.action_button), () -> description.getText().toString());
        // quotation 1003 of 01/12/2026, not order 1001 nor invoice 1002 of November
        assertEquals("1003", rowsText(list, R.id.document_number));
        // 1696.5 is quotation 1003's total, the only row in range.
        assertEquals("1696.5", ((TextView) activity.findViewById(R.id.arf_report_total_including_tax_tv_string)).getText().toString());

        // November alone leaves it out
        pickDate(activity.findViewById(R.id.agent_report_select_to_date), 2026, Calendar.NOVEMBER, 30);
        run(activity.findViewById(R.id.action_button), () -> description.getText().toString());
        // The to-date is moved back, so the same from-date gives an empty list.
        assertEquals("", rowsText(list, R.id.document_number));

        // "Billing documents", the fourth type, lists November's invoice 1002, not order 1001
        ((Spinner) activity.findViewById(R.id.spinner_doc_type)).setSelection(3);
        // Here the awaited change is the listed document numbers themselves.
        run(activity.findViewById(R.id.action_button), () -> rowsText(list, R.id.document_number));
        // Only the invoice is listed, although both documents fall in November.
        assertEquals("1002", rowsText(list, R.id.document_number));
    }

    @Test
    public void agentReportOfAnAgentKeptToHisOwnListsOnlyHisDocumentsAfterClear() throws Exception {
        // Moshe may see his own reports only, and clears the screen
        DashboardActivity dashboard = TestServer.logInAndSync();
        chooseAgent(dashboard, "Moshe Agent", "1234");
        // apply updates the in-memory preferences at once, so the screen opened next reads the
        // restriction.
        context.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE).edit().putBoolean("disable_agent_access_to_all_salesman_reports", true).apply();
        Reports activity = open(dashboard, Constants.DRAWER_ITEM_Reports_agent, Reports.class);
        shadowOf(activity).clickMenuItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.salesman_report_recycler);
        pickDate(activity.findViewById(R.id.agent_report_select_from_date), 2026, Calendar.OCTOBER, 1);
        pickDate(activity.findViewById(R.id.agent_report_select_to_date), 2026, Calendar.NOVEMBER, 30);
        ((Spinner) activity.findViewById(R.id.spinner_doc_type)).setSelection(3);
        // The wait on the document numbers also covers the change from the cleared, empty screen.
        run(activity.findViewById(R.id.action_button), () -> rowsText(list, R.id.document_number));
        // his invoice 1004 of October, not Sarah's 1002 of November
        assertEquals("1004", rowsText(list, R.id.document_number));
    }

    @Test
    public void generalLedgerOfTheCustomerCardShowsItsLinesFromTheStartDate() throws Exception {
        DashboardActivity dashboard = TestServer.logIn();
        // The full sync runs before writing the invoice, so the customer and the item are
        // available on the sales screen.
        syncAll(open(dashboard, Constants.DRAWER_ITEM_Synchronize, Syncronize_.class));
        // Sunrise Market's invoice written today, beside its invoice 1002 of 10/11/2026 and receipt 3001 of 20/11 that paid it
        JsonObject invoice = sendDocument(server, dashboard, Constants.DRAWER_ITEM_Sales_Invoices, "Sunrise Market", "Olive oil 1L", "2");
        // The total is turned into text through String.valueOf(double) so that it matches the
        // screen's format, for example "491.4".
        String number = invoice.get("DocNum").getAsString(), total = String.valueOf(invoice.get("DocTotal").getAsDouble());
        Reports activity = open(dashboard, Constants.DRAWER_ITEM_Reports_karteset, Reports.class);
        pickCustomer(activity.findViewById(R.id.bp_card_select), "Sunrise Market");
        RecyclerView lines = activity.findViewById(R.id.general_ledger_recycler);
        TextView opening = activity.findViewById(R.id.init_balance_tv), balance = activity.findViewById(R.id.bp_balance_tv);
        pickDate(activity.findViewById(R.id.date_picker_form_date_cv), 2026, Calendar.NOVEMBER, 1);
        run(activity.findViewById(R.id.action_button), lines::getAdapter);
        // Three rows in date order: invoice 1002, receipt 3001, then today's invoice.
        assertEquals("1002,3001," + number, rowsText(lines, R.id.TransactioNom));
        // The debit column holds the two invoices' totals; the receipt adds nothing.
        assertEquals("491.4,0.0," + total, rowsText(lines, R.id.Debit));
        // Only the receipt credits, with 491.4.
        assertEquals("0.0,491.4,0.0", rowsText(lines, R.id.Credit));
        // Worked balance: 491.4 after the invoice, 491.4 - 491.4 = 0.0 after the receipt, then 0.0
        // plus today's total.
        assertEquals("491.4,0.0," + total, rowsText(lines, R.id.CumulativeBalance));
        assertEquals("0.0", opening.getText().toString());
        // The closing balance equals today's invoice total, since the earlier two cancel out.
        assertEquals(total, balance.getText().toString());

        // from 15/11/2026 the invoice of 10/11 is left out and opens the balance
        pickDate(activity.findViewById(R.id.date_picker_form_date_cv), 2026, Calendar.NOVEMBER, 15);
        run(activity.findViewById(R.id.action_button), lines::getAdapter);
        assertEquals("3001," + number, rowsText(lines, R.id.TransactioNom));
        // With 1002 before the start date, its 491.4 becomes the opening balance, the receipt
        // brings it to 0.0, and today's invoice makes the closing balance.
        assertEquals("491.4", opening.getText().toString());
        assertEquals(total, balance.getText().toString());
    }

    @Test
    public void loadingAndDistributionSumsTheItemsOfTheOrdersDueInTheRange() throws Exception {
        // orders are its first type, all groups the first group
        LoadingAndDistributionActivity activity = open(TestServer.logIn(), Constants.DRAWER_ITEM_Reports_loading_adn_distribution,
                LoadingAndDistributionActivity.class);
        // "all groups" first, then the three customer groups on the server
        Spinner groups = activity.findViewById(R.id.loading_and_distribution_activity_group_type);
        // Four entries: the "all groups" entry and the three groups; the wait ends only once the
        // groups have loaded.
        TestServer.waitFor(() -> groups.getAdapter() != null && groups.getAdapter().getCount() == 4);
        assertEquals("Retail", groups.getAdapter().getItem(1).toString());
        RecyclerView list = activity.findViewById(R.id.loading_and_distribution_activity_recycler);
        pickDate(activity.findViewById(R.id.loading_and_distribution_activity_from_date_cv), 2026, Calendar.NOVEMBER, 1);
        pickDate(activity.findViewById(R.id.loading_and_distribution_activity_till_date_cv), 2026, Calendar.NOVEMBER, 30);
        run(activity.findViewById(R.id.loading_and_distribution_activity_action_button), list::getAdapter);
        // order 1001, due 05/11/2026: 10 x A100 and 24 x A200
        assertEquals("A100,A200", rowsText(list, R.id.loading_and_disribution_item_itemcode));
        // Quantities are summed per item across the orders due in the range.
        assertEquals("10.0,24.0", rowsText(list, R.id.loading_and_disribution_item_quantity));

        // December's orders leave them out
        pickDate(activity.findViewById(R.id.loading_and_distribution_activity_from_date_cv), 2026, Calendar.DECEMBER, 1);
        pickDate(activity.findViewById(R.id.loading_and_distribution_activity_till_date_cv), 2026, Calendar.DECEMBER, 31);
        run(activity.findViewById(R.id.loading_and_distribution_activity_action_button), list::getAdapter);
        assertEquals("", rowsText(list, R.id.loading_and_disribution_item_itemcode));
    }

    @Test
    public void sapQueryRunsAndShowsItsRowsWithTheSumLine() throws Exception {
        DashboardActivity dashboard = TestServer.logIn();
        syncAll(open(dashboard, Constants.DRAWER_ITEM_Synchronize, Syncronize_.class));
        // an order for Sunrise Market written in the app, beside Green Grocers' open order 1001
        double total = sendDocument(server, dashboard, Constants.DRAWER_ITEM_Sales_Orders, "Sunrise Market", "Tahini 500g", "3")
                .get("DocTotal").getAsDouble();
        // the query list comes up in its dialog
        Reports activity = open(dashboard, Constants.DRAWER_ITEM_Reports_sap_query, Reports.class);
        // The query list dialog is shown by the screen once its list arrives, so the test waits
        // for the fragment's tag.
        TestServer.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("Dialog_Query_List") != null);
        // Idles once more, so the dialog's views exist before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView queries = ((androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("Dialog_Query_List")).getDialog().findViewById(R.id.rv_query_list);
        // The first query is run by tapping its name.
        row(queries, 0).findViewById(R.id.query_name).performClick();
        // "Open orders by customer": the sum line on top and at the bottom, a row per customer between
        RecyclerView results = activity.findViewById(R.id.rv_query_result_list);
        // Four rows, counted from row 0.
        assertEquals(4, rowsOf(results));
        assertEquals("Green Grocers Ltd 798.64", rowTexts(results, 1));
        assertEquals("Sunrise Market " + total, rowTexts(results, 2));
        // The bottom row's first cell is 0.0 and the second is the two customers' sum; for
        // example, with an order total of 100.0, it reads "0.0 898.64".
        assertEquals("0.0 " + (798.64 + total), rowTexts(results, 3));
    }

    @Test
    public void sapQueryListThatComesAfterTheUserLeftTheScreenIsDropped() throws Exception {
        DashboardActivity dashboard = TestServer.logIn();
        TestServer.clickDrawerItem(dashboard, Constants.DRAWER_ITEM_Reports_sap_query);
        // the app's background tasks wait here until the test runs them
        List<Runnable> tasks = new ArrayList<>();
        // From here each AsyncTask is handed to the list instead of run, so the query list request
        // waits until the test runs it.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        // Built from the intent the drawer click started, so the screen starts just as the drawer
        // opens it.
        ActivityController<Reports> screen = Robolectric.buildActivity(Reports.class, shadowOf(dashboard).getNextStartedActivity()).setup();
        // the query list is still coming when the user leaves the screen; its coming changes nothing
        screen.get().onBackPressed();
        // The screen goes all the way to destroyed before its held request runs.
        screen.pause().stop().destroy();
        // Runs the held request; the test passes only if its late result neither throws nor
        // touches the gone screen in a way that fails.
        tasks.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        // Restores normal AsyncTask execution for later code.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // Call log entries take the form "path status", so this proves the request really reached
        // the server.
        assertTrue(server.calls().contains("/B1_API.svc/SapQueryList 200"));
    }

    @Test
    public void itemSalesAnalysisShowsTheCustomersSales() throws Exception {
        // orders (the first type) from 01/11/2026 to 31/12/2026, by customer
        ItemsSalesReportActivity activity = open(TestServer.logIn(), Constants.DRAWER_ITEM_Reports_items_sales, ItemsSalesReportActivity.class);
        pickDate(activity.findViewById(R.id.items_sales_report_select_from_date), 2026, Calendar.NOVEMBER, 1);
        pickDate(activity.findViewById(R.id.items_sales_report_select_to_date), 2026, Calendar.DECEMBER, 31);
        RecyclerView list = activity.findViewById(R.id.item_sales_report_activity_recycler_view);
        TextView description = activity.findViewById(R.id.isr_report_description_tv);
        // The customer report button runs the report; its description changes when done.
        run(activity.findViewById(R.id.bp_report), () -> description.getText().toString());
        // order 1001 of Green Grocers Ltd: 10 x A100 (325) and 24 x A200 (357.6)
        assertEquals("C1001", rowsText(list, R.id.card_code));
        // 325 + 357.6 = 682.6, shown with two decimals.
        assertEquals("682.60", rowsText(list, R.id.total_amount));

        // from December the order of 02/11 is left out
        pickDate(activity.findViewById(R.id.items_sales_report_select_from_date), 2026, Calendar.DECEMBER, 1);
        run(activity.findViewById(R.id.bp_report), () -> description.getText().toString());
        assertEquals("", rowsText(list, R.id.card_code));
    }

    @Test
    public void cardChargedInAReceiptIsStoredAndListedInTheCreditCardLog() throws Exception {
        DashboardActivity dashboard = TestServer.logInAndSync();
        // the system settings' switch
        SystemSettings settings = open(dashboard, Constants.DRAWER_ITEM_Settings_system, SystemSettings.class);
        CompoundButton creditCards = settings.findViewById(R.id.ssa_enable_credit_card_transactions_switch);
        // Turning the switch on makes the screen ask the server for the clearing supplier.
        creditCards.setChecked(true);
        // it names the clearing supplier the server gives
        TestServer.waitFor(() -> creditCards.getText().toString().endsWith("(Demo Clearing)"));
        // The switch is still on after the reply, so the server accepted the supplier.
        assertTrue(creditCards.isChecked());
        ReceiptsActivity receipt = open(dashboard, Constants.DRAWER_ITEM_Receipts, ReceiptsActivity.class);
        pickCustomer(receipt.findViewById(R.id.receipts_activity_select_bp_btn), "Green Grocers Ltd");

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
        // Sends the charge; the dialog closes when the server answers.
        charge.findViewById(R.id.fab_make_transaction).performClick();
        TestServer.waitFor(() -> !charge.isShowing());

        // The server's cc_transactions table holds the charge with the typed amount of 120.
        assertEquals(120.0, server.table("cc_transactions").get(0).get("Amount").getAsDouble(), 0.001);
        // the charge became the receipt's credit-card payment
        assertEquals(1, ReceiptsActivity.lastReceipt.payment.getCreditCardArrayList().size());

        CreditCardsActivity log = open(dashboard, Constants.DRAWER_ITEM_Credit_cards, CreditCardsActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = log.findViewById(R.id.credit_log_recycler_view);
        // Exactly one transaction is logged: the charge just made.
        assertEquals(1, list.getAdapter().getItemCount());
        // The row shows the card number's last four digits.
        assertTrue(rowText(list, 0, R.id.last_digits).contains("5678"));
    }

    @Test
    public void cardPaymentWithoutItsNumberOfPaymentsIsMarkedAndNotAddedToTheReceipt() throws Exception {
        ReceiptsActivity receipt = open(TestServer.logInAndSync(), Constants.DRAWER_ITEM_Receipts, ReceiptsActivity.class);
        pickCustomer(receipt.findViewById(R.id.receipts_activity_select_bp_btn), "Green Grocers Ltd");
        TestServer.waitFor(() -> ((Spinner) receipt.findViewById(R.id.credit_card_fragment_payment_spinner)).getCount() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        // the credit-card tab's sum typed, its number of payments left empty
        EditText payments = receipt.findViewById(R.id.credit_card_fragment_NumOfPayments_editText);
        ((EditText) receipt.findViewById(R.id.credit_card_fragment_CreditSum_editText)).setText("120");
        receipt.findViewById(R.id.credit_card_fragment_save_changes_btn).performClick();
        // Saving without a number of payments adds no card to the receipt.
        assertEquals(0, ReceiptsActivity.lastReceipt.payment.getCreditCardArrayList().size());
        // The empty field carries the required-field error.
        assertEquals(context.getString(R.string.required_field_error_massage), String.valueOf(payments.getError()));

        // one payment of the whole sum is the receipt's card payment
        payments.setText("1");
        ((EditText) receipt.findViewById(R.id.credit_card_fragment_FirstPaymentSum_editText)).setText("120");
        receipt.findViewById(R.id.credit_card_fragment_save_changes_btn).performClick();
        // With the field filled, the same save adds the card with one payment.
        assertEquals(1, ReceiptsActivity.lastReceipt.payment.getCreditCardArrayList().get(0).getNumOfPayments());
        // The card's sum is the typed 120.
        assertEquals(120.0, ReceiptsActivity.lastReceipt.payment.getCreditCardArrayList().get(0).getCreditSum(), 0.001);
    }

    @Test
    public void receiptOpenedWithTheServerUnreachableSaysThePaymentCodesWereNotLoaded() throws Exception {
        DashboardActivity dashboard = TestServer.logIn();
        // The server is stopped after login, so every call the receipt screen makes fails.
        server.stop();
        open(dashboard, Constants.DRAWER_ITEM_Receipts, ReceiptsActivity.class);
        // the credit-card tab's payment codes
        TestServer.waitFor(() -> ShadowToast.showedToast("Unable to load payment codes"));
    }

    @Test
    @org.robolectric.annotation.Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})
    public void openOrderIsCopiedToAnInvoiceWithItsLines() throws Exception {
        DashboardActivity dashboard = TestServer.logInAndSync();
        // the open orders and invoices of Green Grocers: order 1001
        OpenDocumentsActivity documents = open(dashboard, Constants.DRAWER_ITEM_Reports_Open_documents, OpenDocumentsActivity.class);
        // Menu item 1 opens the document-type settings dialog.
        shadowOf(documents).clickMenuItem(1);
        androidx.appcompat.app.AlertDialog settings = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        RecyclerView types = find(settings.getWindow().getDecorView(), RecyclerView.class);
        // Ticks the check box on the row that shows document type 2's name.
        find(rowShowing(types, DocumentType.getInstance().getDocumentName(2)), android.widget.CheckBox.class).performClick();
        settings.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        pickCustomer(documents.findViewById(R.id.select_bp_card), "Green Grocers Ltd");
        documents.findViewById(R.id.fab).performClick();
        RecyclerView list = documents.findViewById(R.id.open_documents_activity_recycler_view);
        // A row count other than one yields "", so a wrong count fails on this assertion too.
        assertEquals("1001", rowsOf(list) == 1 ? rowText(list, 0, R.id.cra_document_number) : "");
        row(list, 0).findViewById(R.id.layout_list_open_doc).performClick();
        TestServer.waitFor(() -> shadowOf(documents).peekNextStartedActivity() != null);
        DocumentHTML document = TestServer.started(documents, DocumentHTML.class);

        // copied to an invoice: its lines at the order's prices
        shadowOf(document).clickMenuItem(99);
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.ListView targets = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int invoice = -1;
        // Picks the last list position whose DocumentType is 4; if none matches, invoice stays -1.
        for (int i = 0; i < targets.getCount(); i++) if (((DocumentType) targets.getItemAtPosition(i)).documentType == 4) invoice = i;
        // The row view at that position is passed along, as a real tap would.
        targets.performItemClick(targets.getChildAt(invoice), invoice, invoice);
        TestServer.waitFor(() -> shadowOf(document).peekNextStartedActivity() != null);
        Sales sales = TestServer.started(document, Sales.class);
        // 32.5 x 10 = 325 and 14.9 x 24 = 357.6, both prices taken from order 1001.
        assertEquals("32.5 x 10.0, 14.9 x 24.0", sales.getDestList().stream().map(l -> l.getItemPrice() + " x " + l.getQuantity())
                .collect(java.util.stream.Collectors.joining(", ")));
        // (325 + 357.6) with 17% VAT
        assertTrue(TestServer.text(sales.getWindow().getDecorView(), R.id.sub_total).endsWith("798.64"));

        // The size before sending is the index where the new document will be stored.
        int before = server.table("documents").size();
        sales.findViewById(R.id.fab_send_document).performClick();
        // Waits until the server has stored the new document.
        TestServer.waitFor(() -> server.table("documents").size() > before);
        JsonObject created = server.table("documents").get(before);
        // DocType 4 is the type that was chosen in the copy list.
        assertEquals(4, created.get("DocType").getAsInt());
        com.google.gson.JsonArray lines = created.getAsJsonObject("doc").getAsJsonArray("item_list");
        assertEquals(32.5, lines.get(0).getAsJsonObject().get("ItemPrice").getAsDouble(), 0.001);
        assertEquals(14.9, lines.get(1).getAsJsonObject().get("ItemPrice").getAsDouble(), 0.001);
        // the order is closed: the customer's open documents are the new invoice alone
        RecyclerView.Adapter<?> shown = list.getAdapter();
        documents.findViewById(R.id.fab).performClick();
        // The reload is known to be done once the list has a new adapter.
        TestServer.waitFor(() -> list.getAdapter() != shown);
        // The only open document left is the new invoice.
        assertEquals(created.get("DocNum").getAsString(), rowsText(list, R.id.cra_document_number));
    }

    @Test
    public void purchaseOrderToTheSupplierIsStored() throws Exception {
        // the supplier, then the item from the catalogue
        Sales sales = open(TestServer.logInAndSync(), Constants.DRAWER_ITEM_Purchases_Order, Sales.class);
        chooseCustomer(sales, "Valley Farms Supply");
        addItem(sales.findViewById(R.id.recycler_view_item_catalog), "Olive oil 1L", "5");

        int before = server.table("documents").size();
        sales.findViewById(R.id.fab_send_document).performClick();
        TestServer.waitFor(() -> server.table("documents").size() > before);
        JsonObject order = server.table("documents").get(before);
        // S2001 is Valley Farms Supply's code on the server.
        assertEquals("S2001", order.get("CardCode").getAsString());
        // The stored type is the purchase order constant.
        assertEquals(DocumentType.PURCHASE_ORDER, order.get("DocType").getAsInt());
        assertEquals(5.0, order.getAsJsonObject("doc").getAsJsonArray("item_list").get(0).getAsJsonObject()
                .get("Quantity").getAsDouble(), 0.001);
    }

    @Test
    public void goodsReceiptSerialsBinListWithTheServerUnreachableSaysItWasNotLoaded() throws Exception {
        // serial numbers switched on, a goods receipt of the supplier's espresso machine (a serial item)
        DashboardActivity dashboard = TestServer.logInAndSync();
        SystemSettings settings = open(dashboard, Constants.DRAWER_ITEM_Settings_system, SystemSettings.class);
        ((CompoundButton) settings.findViewById(R.id.ssa_support_serial_numbers_switch)).setChecked(true);
        Sales sales = open(settings, Constants.DRAWER_ITEM_Purchases_goods_receipt_po, Sales.class);
        chooseCustomer(sales, "Valley Farms Supply");
        addItem(sales.findViewById(R.id.recycler_view_item_catalog), "Espresso machine", "1");
        // the serial's bin tapped in the serial-number dialog
        Dialog serials = ShadowDialog.getLatestDialog();
        // The server stops after the serial dialog has opened, so only the bin lookup fails.
        server.stop();
        // Taps the bin field of the dialog's first serial row.
        row(find(serials.getWindow().getDecorView(), RecyclerView.class), 0).findViewById(R.id.bin_location_tv).performClick();
        // The failed lookup shows a toast rather than the list.
        TestServer.waitFor(() -> "Unable to load bin locations".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void invoiceBeingWrittenIsKeptInTheSavedDocumentsWithItsTypedDiscount() throws Exception {
        DashboardActivity dashboard = TestServer.logIn();
        TestServer.syncAll(TestServer.open(dashboard, Constants.DRAWER_ITEM_Synchronize, Syncronize_.class));
        // allow hands back the dashboard the test goes on with, so the variable is reassigned.
        dashboard = TestServer.allow(dashboard, R.id.permissions_settings_activity_enable_discount_document);
        // an invoice for Green Grocers, whose card gives no discount: 4 x olive oil, then 5 % typed
        Sales sales = TestServer.open(dashboard, Constants.DRAWER_ITEM_Sales_Invoices, Sales.class);
        chooseCustomer(sales, "Green Grocers Ltd");
        addItem(sales.findViewById(R.id.recycler_view_item_catalog), "Olive oil 1L", "4");
        // The subtotal before the discount, kept to show that the discount changed it.
        String full = TestServer.text(sales.getWindow().getDecorView(), R.id.sub_total);
        EditText discount = sales.findViewById(R.id.tv_receipt_global_discount_calculation);
        // the permission lets the agent type it
        assertTrue(discount.isEnabled());
        discount.setText("5");
        String total = TestServer.text(sales.getWindow().getDecorView(), R.id.sub_total);
        // Typing 5 changes the subtotal at once.
        assertNotEquals(full, total);

        // Saved documents lists it; its row's dialog opens it again
        SavedDocumentsActivity log = TestServer.open(dashboard, Constants.DRAWER_ITEM_Saved_Documents, SavedDocumentsActivity.class);
        RecyclerView list = log.findViewById(R.id.new_saved_documents_recycler);
        TestServer.tapRowShowing(list, "Green Grocers Ltd");
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((View) TestServer.viewShowing(dialog, "פתח מסמך").getParent()).performClick();
        // Runs main-looper work due within two seconds, so the reopened Sales screen is started.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Sales reopened = TestServer.started(log, Sales.class);
        // Waits until the reopened document has computed its subtotal.
        TestServer.waitFor(() -> !TestServer.text(reopened.getWindow().getDecorView(), R.id.sub_total).isEmpty());
        shadowOf(Looper.getMainLooper()).idle();

        // The typed discount is restored as typed.
        assertEquals("5", TestServer.text(reopened.getWindow().getDecorView(), R.id.tv_receipt_global_discount_calculation));
        // The subtotal matches the one shown with the discount before saving.
        assertEquals(total, TestServer.text(reopened.getWindow().getDecorView(), R.id.sub_total));
    }

    @Test
    public void freeTextLineTypedOnAnOrderIsAddedToItsLines() throws Exception {
        DashboardActivity dashboard = TestServer.logInAndSync();
        dashboard = TestServer.allow(dashboard, R.id.permissions_settings_activity_enable_free_text_items_switch);
        Sales sales = TestServer.open(dashboard, Constants.DRAWER_ITEM_Sales_Orders, Sales.class);
        chooseCustomer(sales, "Sunrise Market");
        // the menu's free text: 2 x gift wrapping at 12.5, added
        shadowOf(sales).clickMenuItem(R.id.text_frag);
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) sales.findViewById(R.id.free_Text_box)).setText("Gift wrapping");
        ((TextView) sales.findViewById(R.id.product_price)).setText("12.5");
        ((TextView) sales.findViewById(R.id.qu)).setText("2");
        // The add button takes the typed name, price and quantity as a line.
        sales.findViewById(R.id.free_text_fragment_add_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Gift wrapping", sales.getDestList().get(0).getItemName());
        // 12.5 x 2 = 25.0.
        assertEquals("25.0", sales.getDestList().get(0).getLineTotal());
        // The name box is cleared after adding, ready for the next line.
        assertEquals("", TestServer.text(sales.getWindow().getDecorView(), R.id.free_Text_box));
    }

    @Test
    public void draftCopyListsTheDraftsOfTheTypeAndNotItsDocuments() throws Exception {
        // a quotation for Sunrise Market kept as a draft: 2 x olive oil
        DashboardActivity dashboard = TestServer.logInAndSync();
        Sales sales = open(dashboard, Constants.DRAWER_ITEM_Sales_Quotation, Sales.class);
        chooseCustomer(sales, "Sunrise Market");
        addItem(sales.findViewById(R.id.recycler_view_item_catalog), "Olive oil 1L", "2");
        int before = server.table("documents").size();
        // The draft button stores the document as a draft instead of sending it.
        sales.findViewById(R.id.fab_generate_draft).performClick();
        TestServer.waitFor(() -> server.table("documents").size() > before);
        // The newest stored document is the draft just made.
        JsonObject draft = last(server.table("documents"));

        // the drafts copy lists quotations: the draft, not quotation 1003 of 01/12/2026, from November 2026 to today
        Reports reports = open(dashboard, Constants.DRAWER_ITEM_Reports_draftCopy, Reports.class);
        pickDate(reports.findViewById(R.id.doc_copy_select_from_date), 2026, Calendar.NOVEMBER, 1);
        reports.findViewById(R.id.action_button).performClick();
        RecyclerView list = reports.findViewById(R.id.document_copy_recycler);
        TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // Only the draft's number is listed, so the type's posted documents are not mixed in.
        assertEquals(draft.get("DocNum").getAsString(), rowsText(list, R.id.document_number));
        assertEquals("Sunrise Market", rowText(list, 0, R.id.bp_name));
        assertEquals(draft.get("DocTotal").getAsString(), rowText(list, 0, R.id.total_of_document));
    }

    @Test
    public void visitReportListsTheVisitsOfThePeriodAndClosesOneWhereTheAgentStands() throws Exception {
        TrackReportActivity report = open(TestServer.logInAndSync(), Constants.DRAWER_ITEM_Track_Report, TrackReportActivity.class);
        // today's visits: none
        TestServer.waitFor(() -> context.getString(R.string.track_report_activity_empty_list).equals(ShadowToast.getTextOfLatestToast()));

        // November 2026: the visit at Green Grocers, open
        pickDate(report.findViewById(R.id.layout_visit_from_date), 2026, Calendar.NOVEMBER, 1);
        // Narrows the range to November, where the open visit lies.
        pickDate(report.findViewById(R.id.layout_visit_till_date), 2026, Calendar.NOVEMBER, 30);
        report.findViewById(R.id.fab_get_visit_card_list).performClick();
        RecyclerView list = report.findViewById(R.id.visit_card_recycler_view);
        // Waits for the visit list to have rows.
        TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertEquals("Green Grocers Ltd", rowsText(list, R.id.visit_card_name));
        // The visit date shows in year-month-day form and the time separately.
        assertEquals("2026-11-15", rowText(list, 0, R.id.visit_card_date));
        assertEquals("10:30", rowText(list, 0, R.id.visit_card_time));

        // its card set to closed with a comment, the location allowed: with the GPS off nothing is sent
        TestServer.row(list, 0).performClick();
        // The visit's edit dialog, found by its save button.
        Dialog card = TestServer.shownDialogWith(R.id.save_visit_card_dialog);
        ((Spinner) card.findViewById(R.id.spinner_visit_card_status)).setSelection(1);
        ((EditText) card.findViewById(R.id.text_visit_card_comment)).setText("Ordered olive oil");
        shadowOf(Looper.getMainLooper()).idle();
        LocationManager location = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // GPS turned off, so saving can get no fix.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // The permission is granted, so only the GPS setting blocks the save.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The save sends nothing while GPS is off.
        card.findViewById(R.id.save_visit_card_dialog).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No VisitCardUpdate call reached the server.
        assertEquals(0, TestServer.calls(server, "VisitCardUpdate"));

        // GPS on and a network fix (the geocoder here finds no address for it): saved
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(32.08);
        fix.setLongitude(34.78);
        // The fix comes from the network provider, with GPS now on.
        shadowOf(location).simulateLocation(fix);
        card.findViewById(R.id.save_visit_card_dialog).performClick();
        // The dialog closes once the visit is saved.
        TestServer.waitFor(() -> !card.isShowing());

        // listed again, it opens read-only with its closing details
        run(report.findViewById(R.id.fab_get_visit_card_list), list::getAdapter);
        assertEquals("Green Grocers Ltd", rowsText(list, R.id.visit_card_name));
        TestServer.row(list, 0).performClick();
        Dialog closed = TestServer.shownDialogWith(R.id.layout_closed_details);
        // A closed visit opens with its closing details shown.
        assertEquals(View.VISIBLE, closed.findViewById(R.id.layout_closed_details).getVisibility());
        // A closed visit has no save button, so it cannot be changed.
        assertEquals(View.GONE, closed.findViewById(R.id.save_visit_card_dialog).getVisibility());
        View shown = closed.getWindow().getDecorView();
        assertEquals("Ordered olive oil", TestServer.text(shown, R.id.text_visit_card_comment));
        // The expected closing date is today's date as dd/MM/yyyy, computed when the assertion
        // runs.
        assertEquals(new java.text.SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date()), TestServer.text(shown, R.id.text_visit_card_closed_date));
        // With no address found for the fix, the no-location text is shown.
        assertEquals(context.getString(R.string.dialog_visit_card_no_location), TestServer.text(shown, R.id.text_visit_card_closed_location));
    }
}
