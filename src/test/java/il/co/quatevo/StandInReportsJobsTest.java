/*
 * Robolectric tests that log into the app against an ErpServerStub started fresh for each test,
 * sync, and then drive real screens: the customer card's tabs, the debt aging report, the receipt
 * screen with cheques and saved documents. Each test checks the screen's text and, where needed,
 * the stub's tables and call log. Every test must call logInAndSync first, because that is what
 * sets dashboard. Two tests route the app's AsyncTask work into a list so they can run each task
 * by hand around a lifecycle event. receiptWithCheque builds the cheque receipt that three tests
 * use.
 */
package il.co.quatevo;

import static il.co.quatevo.TestServer.open;
import static il.co.quatevo.TestServer.pickCustomer;
import static il.co.quatevo.TestServer.pickDate;
import static il.co.quatevo.TestServer.rowsText;
import static il.co.quatevo.TestServer.sendDocument;
import static il.co.quatevo.TestServer.shownDialogWith;
import static il.co.quatevo.TestServer.syncAll;
import static il.co.quatevo.TestServer.tapRowShowing;
import static il.co.quatevo.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;

import il.co.quatevo.db.Constants;
import il.co.quatevo.ux.BPActivity;
import il.co.quatevo.ux.DashboardActivity;
import il.co.quatevo.ux.SavedDocumentsActivity;
import il.co.quatevo.ux.Syncronize_;
import il.co.quatevo.ux.receipts.ReceiptsActivity;
import il.co.quatevo.ux.reports.DebtAgingActivity;
import il.co.quatevo.ux.reports.ExtendDebtAgingFragment;
import il.co.quatevo.ux.reports.LimitedDebtAgingFragment;
import il.co.quatevo.ux.reports.Reports;
import il.co.quatevo.ux.sales.Sales;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import server.ErpServerStub;

/**
 * Reports that the server stand-in computes from the documents, receipts and stock it holds:
 * debt aging on the customer card and as a report, the billing documents of the
 * agent report and the cheques in a customer's obligo.
 */
@RunWith(RobolectricTestRunner.class)
public class StandInReportsJobsTest {

    /**
     * Started again before each test, so each test sees only its own receipts table and call log.
     */
    private ErpServerStub server;
    private Context context;
    /**
     * Null until logInAndSync runs; TestServer.allow may swap it for a new dashboard.
     */
    private DashboardActivity dashboard;

    @Before
    public void startServer() throws Exception {
        // A new stub for each test keeps rows sent by one test out of the next one's counts.
        server = TestServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        // Called after every test, including the one that has already stopped the stub to make it
        // unreachable.
        server.stop();
    }

    /**
     * Lists and cards are filled from synced data, so every test calls this before it opens a
     * screen.
     */
    private void logInAndSync() throws Exception {
        // Stored in the field because every later open and drawer click goes through this
        // dashboard.
        dashboard = TestServer.logIn();
        syncAll(open(dashboard, Constants.DRAWER_ITEM_Synchronize, Syncronize_.class));
    }

    /** The debt-aging tab of the customer's card, as the customers list opens it; answers the tab's total. */
    private String debtAging(BPActivity customers, String name) throws InterruptedException {
        RecyclerView list = customers.findViewById(R.id.bprv);
        // The adapter and its rows arrive after the sync data loads, and tapRowShowing needs a row
        // to tap.
        TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        tapRowShowing(list, name);
        // Tapping a row opens the card as a dialog; shownDialogWith finds it by the debt-aging
        // button it holds.
        Dialog card = shownDialogWith(R.id.debt_aging_view_tv_btn);
        card.findViewById(R.id.debt_aging_view_tv_btn).performClick();
        RecyclerView months = card.findViewById(R.id.bp_debt_aging_recycler);
        // The months adapter is set only after the tab's data loads, so its count is read after
        // this wait.
        TestServer.waitFor(() -> months.getAdapter() != null);
        // the last five months (the period the card keeps), then the months before them
        assertEquals(6, months.getAdapter().getItemCount());
        // Read before dismiss, while the card's views are still attached.
        String total = text(card.getWindow().getDecorView(), R.id.bp_balance_debt_aging_tv);
        card.dismiss();
        // the list takes the next tap a second later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return total;
    }

    @Test
    public void debtAgingTabOfTheCustomerCardSumsItsOpenInvoices() throws Exception {
        // Sync first, so both the written invoice and the stub's invoice 1004 reach the customers
        // list.
        logInAndSync();
        // Green Grocers' invoice written in the app; Blue Harbor Cafe's invoice 1004 of October
        double invoice = sendDocument(server, dashboard, Constants.DRAWER_ITEM_Sales_Invoices, "Green Grocers Ltd", "Tahini 500g", "4")
                .get("DocTotal").getAsDouble();
        BPActivity customers = open(dashboard, Constants.DRAWER_ITEM_Customers_customers, BPActivity.class);
        // whole shekels, as the card sums the months
        assertEquals("₪" + (int) invoice, debtAging(customers, "Green Grocers Ltd"));
        // A fixed figure from the stub's own data for Blue Harbor Cafe, not from anything this
        // test sends.
        assertEquals("₪348", debtAging(customers, "Blue Harbor Cafe"));
    }

    @Test
    public void generalLedgerTabOfTheCustomerCardShowsTheOpeningBalanceAndTheBalanceAfterItsLines() throws Exception {
        logInAndSync();
        // Green Grocers' first invoice, written today: the year opened with nothing owed
        String invoice = String.valueOf(sendDocument(server, dashboard, Constants.DRAWER_ITEM_Sales_Invoices, "Green Grocers Ltd", "Tahini 500g", "4")
                .get("DocTotal").getAsDouble());
        RecyclerView list = open(dashboard, Constants.DRAWER_ITEM_Customers_customers, BPActivity.class).findViewById(R.id.bprv);
        TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        tapRowShowing(list, "Green Grocers Ltd");
        Dialog card = shownDialogWith(R.id.general_ledger_view_tv_btn);
        card.findViewById(R.id.general_ledger_view_tv_btn).performClick();
        View ledger = card.getWindow().getDecorView();
        // The ledger fills after a load, so the opening balance is read only once the balance text
        // is set.
        TestServer.waitFor(() -> !text(ledger, R.id.bp_balance_tv).isEmpty());
        assertEquals("0.0", text(ledger, R.id.init_balance_tv));
        assertEquals(invoice, text(ledger, R.id.bp_balance_tv));
    }

    @Test
    @Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})
    public void debtAgingReportOfTheChosenCustomerShowsItsPages() throws Exception {
        logInAndSync();
        DebtAgingActivity activity = open(dashboard, Constants.DRAWER_ITEM_Reports_Debt_Aging, DebtAgingActivity.class);
        // Takes the view of the first LimitedDebtAgingFragment among the activity's fragments;
        // get() throws if there is none.
        View report = activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof LimitedDebtAgingFragment).findFirst().get().getView();
        RecyclerView pdf = report.findViewById(R.id.pdf_recycler_view);
        // Green Grocers holds only an order: the report of that customer alone has nothing to show
        pickCustomer(report.findViewById(R.id.aging_select_bp_card_cv), "Green Grocers Ltd");
        report.findViewById(R.id.short_report).performClick();
        // The empty case ends in an AlertDialog and never sets an adapter on the PDF list.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertNull(pdf.getAdapter());
        // Blue Harbor Cafe's invoice 1004 is open: its report is downloaded and its page shown
        pickCustomer(report.findViewById(R.id.aging_select_bp_card_cv), "Blue Harbor Cafe");
        report.findViewById(R.id.short_report).performClick();
        TestServer.waitFor(() -> pdf.getAdapter() != null);
        // One item, one rendered page of the downloaded report.
        assertEquals(1, pdf.getAdapter().getItemCount());
    }

    @Test
    @Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})
    public void extendedDebtAgingReportDownloadedAfterTheUserLeftTheScreenIsDropped() throws Exception {
        logInAndSync();
        // Only the drawer is clicked, so the test builds the activity itself and keeps the
        // controller to end the screen later.
        TestServer.clickDrawerItem(dashboard, Constants.DRAWER_ITEM_Reports_Debt_Aging);
        ActivityController<DebtAgingActivity> screen = Robolectric.buildActivity(DebtAgingActivity.class,
                shadowOf(dashboard).getNextStartedActivity()).setup();
        View report = screen.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ExtendDebtAgingFragment).findFirst().get().getView();
        pickCustomer(report.findViewById(R.id.aging_select_bp_card_cv), "Blue Harbor Cafe");
        // the app's background tasks wait here until the test runs them
        List<Runnable> tasks = new ArrayList<>();
        // From here each AsyncTask is added to the list instead of being run.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        report.findViewById(R.id.full_report).performClick();
        // Runs the first queued task; idling the main looper then delivers its result, which
        // starts the PDF download.
        tasks.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        // the report's PDF is still downloading when the user leaves the screen; its end changes nothing
        screen.pause().stop().destroy();
        tasks.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        // Restores the default executor; without this, later tasks in the run would only be
        // queued.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // Proves the download did finish against the stub, so the test covers a result arriving
        // after destroy rather than a download that never ran.
        assertTrue(server.calls().stream().anyMatch(call -> call.contains("/Files/") && call.endsWith(" 200")));
    }

    @Test
    public void chequeOfAReceiptNotYetDueCountsInTheCustomersObligo() throws Exception {
        logInAndSync();
        // Green Grocers pays by a cheque due in a month
        Calendar due = Calendar.getInstance();
        // A month ahead, so the cheque is not yet due.
        due.add(Calendar.MONTH, 1);
        ReceiptsActivity receipt = receiptWithCheque("55", due, false);
        // Sending is asynchronous, so the test waits for the table to grow past this count.
        int before = server.table("receipts").size();
        receipt.findViewById(R.id.receipts_activity_create_btn).performClick();
        TestServer.waitFor(() -> server.table("receipts").size() > before);

        // the card's payment terms: the cheque not deposited, and the obligo of its open order 1001 and the cheque
        BPActivity customers = open(dashboard, Constants.DRAWER_ITEM_Customers_customers, BPActivity.class);
        RecyclerView list = customers.findViewById(R.id.bprv);
        TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        tapRowShowing(list, "Green Grocers Ltd");
        Dialog card = shownDialogWith(R.id.payment_terms_view_tv_btn);
        card.findViewById(R.id.payment_terms_view_tv_btn).performClick();
        View terms = card.getWindow().getDecorView();
        // Waits on the not-deposited cheques field, which shows the cheque's 100.
        TestServer.waitFor(() -> "100.0".equals(text(terms, R.id.sales_dialog_payment_notifications_checks_not_deposited)));
        // If the cheque's 100 is included, order 1001 accounts for the other 798.64.
        assertEquals("898.64", text(terms, R.id.bp_details_dialog_obligo_tv));
    }

    @Test
    public void customersBalanceThatComesAfterItsPaymentNotesWereClosedChangesNothing() throws Exception {
        logInAndSync();
        // Turns on payment notifications so that adding to the cart opens the customer's payment
        // notes.
        dashboard = TestServer.allow(dashboard, R.id.ssa_switch_show_payment_notifications);
        Sales sales = open(dashboard, Constants.DRAWER_ITEM_Sales_Orders, Sales.class);
        RecyclerView customers = sales.findViewById(R.id.bprv);
        TestServer.waitFor(() -> customers.getAdapter() != null && customers.getAdapter().getItemCount() > 0);
        tapRowShowing(customers, "Blue Harbor Cafe");
        // the app's background tasks wait here until the test runs them
        List<Runnable> tasks = new ArrayList<>();
        // Tasks are queued before the tap, so the balance request cannot finish before the notes
        // are closed.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        shownDialogWith(R.id.button_bp_dialog_add_to_cart).findViewById(R.id.button_bp_dialog_add_to_cart).performClick();
        // the user closes the customer's payment notes while the balance is still coming
        Dialog notes = shownDialogWith(R.id.sales_payment_notifications_dialog_bp_name);
        notes.findViewById(R.id.close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A task may queue further tasks once its result reaches the main looper, so the loop runs
        // until the list stays empty.
        while (!tasks.isEmpty()) {
            tasks.remove(0).run();
            shadowOf(Looper.getMainLooper()).idle();
        }
        ShadowPausedAsyncTask.overrideExecutor(null);
        assertFalse(notes.isShowing());
        // The balance response did arrive with 200 after the close, yet the notes stayed closed.
        assertTrue(server.calls().stream().anyMatch(call -> call.contains("/CumulativeBalance ") && call.endsWith(" 200")));
    }

    @Test
    public void chequeKeepsItsNumberBeyondIntAndItsTransferableMarkWhenTheSavedReceiptIsReopenedAndSent() throws Exception {
        logInAndSync();
        // a transferable cheque of 100 numbered 3000000000 for Green Grocers, left unsent
        receiptWithCheque("3000000000", Calendar.getInstance(), true);

        // Saved documents opens it again, and it is sent with the cheque's own number and mark
        SavedDocumentsActivity log = open(dashboard, Constants.DRAWER_ITEM_Saved_Documents, SavedDocumentsActivity.class);
        tapRowShowing(log.findViewById(R.id.new_saved_documents_recycler), "Green Grocers Ltd");
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((View) TestServer.viewShowing(dialog, "פתח מסמך").getParent()).performClick();
        // Idles the looper for two seconds so the start of the reopened receipt screen is
        // recorded.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        ReceiptsActivity reopened = TestServer.started(log, ReceiptsActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        int before = server.table("receipts").size();
        reopened.findViewById(R.id.receipts_activity_create_btn).performClick();
        TestServer.waitFor(() -> server.table("receipts").size() > before);
        // The table held before rows, so index before is the row this send added.
        JsonObject sent = server.table("receipts").get(before).getAsJsonObject("payment")
                .getAsJsonArray("checkList").get(0).getAsJsonObject();
        // Compared as a long, the only way to hold the full number.
        assertEquals(3000000000L, sent.get("CheckNumber").getAsLong());
        assertTrue(sent.get("Trnsfrable").getAsBoolean());
    }

    @Test
    public void receiptSentWithTheServerUnreachableSaysItWasNotSavedAndKeepsItsCheque() throws Exception {
        logInAndSync();
        ReceiptsActivity receipt = receiptWithCheque("56", Calendar.getInstance(), false);
        // Stopped after the screen is built, so only the send itself meets an unreachable server.
        server.stop();
        receipt.findViewById(R.id.receipts_activity_create_btn).performClick();
        TestServer.waitFor(() -> "The receipt was not saved.".equals(ShadowToast.getTextOfLatestToast()));
        // The static lastReceipt still holds the one cheque added by receiptWithCheque.
        assertEquals(1, ReceiptsActivity.lastReceipt.getPayment().getCheckArrayList().size());
    }

    /** The receipt screen for Green Grocers with a cheque of 100, of that number, due date and transferable mark, saved on its cheque page. */
    private ReceiptsActivity receiptWithCheque(String number, Calendar due, boolean transferable) throws Exception {
        // The helper ends after the cheque is saved; callers decide whether to send the receipt.
        ReceiptsActivity receipt = open(dashboard, Constants.DRAWER_ITEM_Receipts, ReceiptsActivity.class);
        pickCustomer(receipt.findViewById(R.id.receipts_activity_select_bp_btn), "Green Grocers Ltd");
        ((ViewPager) receipt.findViewById(R.id.receipts_activity_view_pager)).setCurrentItem(1);
        // Idling lets the pager build that page before its button is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        receipt.findViewById(R.id.check_fragment_add_check_row_btn).performClick();
        Dialog cheque = shownDialogWith(R.id.check_fragment_save_changes_btn);
        ((TextView) cheque.findViewById(R.id.check_fragment_CheckSum_editText)).setText("100");
        ((TextView) cheque.findViewById(R.id.check_fragment_Branch_editText)).setText("12");
        ((TextView) cheque.findViewById(R.id.check_fragment_Account_number_editText)).setText("123456");
        ((TextView) cheque.findViewById(R.id.check_fragment_CheckNumber_editText)).setText(number);
        ((TextView) cheque.findViewById(R.id.check_fragment_DueDate_editText)).setText(new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(due.getTime()));
        ((Spinner) cheque.findViewById(R.id.check_fragment_BankCode_spinner)).setSelection(1);
        ((CompoundButton) cheque.findViewById(R.id.checkbox_transferable)).setChecked(transferable);
        // Saves the cheque row into the receipt; the cheque dialog's fields are read on this
        // click.
        cheque.findViewById(R.id.check_fragment_save_changes_btn).performClick();
        return receipt;
    }
}
