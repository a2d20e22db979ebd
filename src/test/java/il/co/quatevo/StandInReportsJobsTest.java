package il.co.quatevo;

import static il.co.quatevo.TestServer.open;
import static il.co.quatevo.TestServer.pickDate;
import static il.co.quatevo.TestServer.rowsText;
import static il.co.quatevo.TestServer.sendDocument;
import static il.co.quatevo.TestServer.shownDialogWith;
import static il.co.quatevo.TestServer.syncAll;
import static il.co.quatevo.TestServer.tapRowShowing;
import static il.co.quatevo.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.db.Constants;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.ux.BPActivity;
import il.co.quatevo.ux.DashboardActivity;
import il.co.quatevo.ux.Syncronize_;
import il.co.quatevo.ux.reports.DebtAgingActivity;
import il.co.quatevo.ux.reports.LimitedDebtAgingFragment;
import il.co.quatevo.ux.reports.Reports;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import server.ErpServerStub;

/**
 * Reports that the server stand-in computes from the documents, receipts and stock it holds
 * (issue 25): debt aging on the customer card and as a report, and the billing documents of the
 * agent report.
 */
@RunWith(RobolectricTestRunner.class)
public class StandInReportsJobsTest {

    private ErpServerStub server;
    private Context context;
    private DashboardActivity dashboard;

    @Before
    public void startServer() throws Exception {
        server = TestServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void logInAndSync() throws Exception {
        dashboard = TestServer.logIn();
        syncAll(open(dashboard, Constants.DRAWER_ITEM_Synchronize, Syncronize_.class));
    }

    /** The debt-aging tab of the customer's card, as the customers list opens it; answers the tab's total. */
    private String debtAging(BPActivity customers, String name) throws InterruptedException {
        RecyclerView list = customers.findViewById(R.id.bprv);
        TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        tapRowShowing(list, name);
        Dialog card = shownDialogWith(R.id.debt_aging_view_tv_btn);
        card.findViewById(R.id.debt_aging_view_tv_btn).performClick();
        RecyclerView months = card.findViewById(R.id.bp_debt_aging_recycler);
        TestServer.waitFor(() -> months.getAdapter() != null);
        // the last five months (the period the card keeps), then the months before them
        assertEquals(6, months.getAdapter().getItemCount());
        String total = text(card.getWindow().getDecorView(), R.id.bp_balance_debt_aging_tv);
        card.dismiss();
        // the list takes the next tap a second later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return total;
    }

    @Test
    public void debtAgingTabOfTheCustomerCardSumsItsOpenInvoices() throws Exception {
        logInAndSync();
        // Green Grocers' invoice written in the app; Blue Harbor Cafe's invoice 1004 of October
        double invoice = sendDocument(server, dashboard, Constants.DRAWER_ITEM_Sales_Invoices, "Green Grocers Ltd", "Tahini 500g", "4")
                .get("DocTotal").getAsDouble();
        BPActivity customers = open(dashboard, Constants.DRAWER_ITEM_Customers_customers, BPActivity.class);
        // whole shekels, as the card sums the months
        assertEquals("₪" + (int) invoice, debtAging(customers, "Green Grocers Ltd"));
        assertEquals("₪348", debtAging(customers, "Blue Harbor Cafe"));
    }

    @Test
    @Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})
    public void debtAgingReportListsTheCustomersWithOpenInvoices() throws Exception {
        DebtAgingActivity activity = open(TestServer.logIn(), Constants.DRAWER_ITEM_Reports_Debt_Aging, DebtAgingActivity.class);
        View report = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof LimitedDebtAgingFragment).findFirst().get().getView();
        report.findViewById(R.id.short_report).performClick();
        RecyclerView pdf = report.findViewById(R.id.pdf_recycler_view);
        TestServer.waitFor(() -> pdf.getAdapter() != null);
        String shown = new String(Files.readAllBytes(new File(Const_Lib.PATH_ROOT + "lastDocument.pdf").toPath()), StandardCharsets.ISO_8859_1);
        // Blue Harbor Cafe's invoice 1004; Sunrise Market's invoice 1002 is paid by receipt 3001 and
        // Green Grocers holds only an order
        assertTrue(shown.contains("(CardName: Blue Harbor Cafe)"));
        assertTrue(shown.contains("(Balance: 348.66)"));
        assertFalse(shown.contains("Sunrise Market"));
        assertFalse(shown.contains("Green Grocers"));
    }

    @Test
    public void billingDocumentsOfTheAgentReportListTheInvoices() throws Exception {
        logInAndSync();
        String invoice = sendDocument(server, dashboard, Constants.DRAWER_ITEM_Sales_Invoices, "Green Grocers Ltd", "Olive oil 1L", "1")
                .get("DocNum").getAsString();
        Reports activity = open(dashboard, Constants.DRAWER_ITEM_Reports_agent, Reports.class);
        // "Billing documents", the fourth type, from October to the end of the year
        ((Spinner) activity.findViewById(R.id.spinner_doc_type)).setSelection(3);
        pickDate(activity.findViewById(R.id.agent_report_select_from_date), 2026, Calendar.OCTOBER, 1);
        pickDate(activity.findViewById(R.id.agent_report_select_to_date), 2026, Calendar.DECEMBER, 31);
        RecyclerView list = activity.findViewById(R.id.salesman_report_recycler);
        TextView description = activity.findViewById(R.id.arf_report_description_tv);
        String before = description.getText().toString();
        activity.findViewById(R.id.action_button).performClick();
        TestServer.waitFor(() -> !before.equals(description.getText().toString()));
        // the invoices held, not the order and the quotation
        assertEquals("1002,1004," + invoice, rowsText(list, R.id.document_number));
    }
}
