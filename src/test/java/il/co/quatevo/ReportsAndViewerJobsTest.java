package il.co.quatevo;

import static il.co.quatevo.TestServer.addItem;
import static il.co.quatevo.TestServer.chooseCustomer;
import static il.co.quatevo.TestServer.last;
import static il.co.quatevo.TestServer.open;
import static il.co.quatevo.TestServer.pickDate;
import static il.co.quatevo.TestServer.rowText;
import static il.co.quatevo.TestServer.rowsText;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import il.co.quatevo.db.Constants;
import il.co.quatevo.ux.DashboardActivity;
import il.co.quatevo.ux.reports.Reports;
import il.co.quatevo.ux.reports.TrackReportActivity;
import il.co.quatevo.ux.sales.Sales;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.ErpServerStub;

/**
 * Report jobs with no test of their own (the drafts copy, the visit report), each from Login
 * through its drawer entry against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsAndViewerJobsTest {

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
    public void draftCopyListsTheDraftsOfTheTypeAndNotItsDocuments() throws Exception {
        // a quotation for Sunrise Market kept as a draft: 2 x olive oil
        DashboardActivity dashboard = TestServer.logInAndSync();
        Sales sales = open(dashboard, Constants.DRAWER_ITEM_Sales_Quotation, Sales.class);
        chooseCustomer(sales, "Sunrise Market");
        addItem(sales.findViewById(R.id.recycler_view_item_catalog), "Olive oil 1L", "2");
        int before = server.table("documents").size();
        sales.findViewById(R.id.fab_generate_draft).performClick();
        TestServer.waitFor(() -> server.table("documents").size() > before);
        JsonObject draft = last(server.table("documents"));

        // the drafts copy lists quotations: the draft, not quotation 1003 of the same period
        Reports reports = open(dashboard, Constants.DRAWER_ITEM_Reports_draftCopy, Reports.class);
        pickDate(reports.findViewById(R.id.doc_copy_select_from_date), 2020, Calendar.JANUARY, 1);
        pickDate(reports.findViewById(R.id.doc_copy_select_to_date), 2030, Calendar.DECEMBER, 31);
        reports.findViewById(R.id.action_button).performClick();
        RecyclerView list = reports.findViewById(R.id.document_copy_recycler);
        TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertEquals(draft.get("DocNum").getAsString(), rowsText(list, R.id.document_number));
        assertEquals("Sunrise Market", rowText(list, 0, R.id.bp_name));
        assertEquals(draft.get("DocTotal").getAsString(), rowText(list, 0, R.id.total_of_document));
    }

    @Test
    public void visitReportListsTheVisitsOfThePeriod() throws Exception {
        TrackReportActivity report = open(TestServer.logInAndSync(), Constants.DRAWER_ITEM_Track_Report, TrackReportActivity.class);
        // today's visits: none
        TestServer.waitFor(() -> context.getString(R.string.track_report_activity_empty_list).equals(ShadowToast.getTextOfLatestToast()));

        // November 2026: the visit at Green Grocers, closed
        pickDate(report.findViewById(R.id.layout_visit_from_date), 2026, Calendar.NOVEMBER, 1);
        pickDate(report.findViewById(R.id.layout_visit_till_date), 2026, Calendar.NOVEMBER, 30);
        report.findViewById(R.id.fab_get_visit_card_list).performClick();
        RecyclerView list = report.findViewById(R.id.visit_card_recycler_view);
        TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        assertEquals("Green Grocers Ltd", rowsText(list, R.id.visit_card_name));
        assertEquals("2026-11-15", rowText(list, 0, R.id.visit_card_date));
        assertEquals("10:30", rowText(list, 0, R.id.visit_card_time));

        // its card opens read-only
        TestServer.row(list, 0).performClick();
        Dialog card = TestServer.shownDialogWith(R.id.layout_closed_details);
        assertEquals(View.VISIBLE, card.findViewById(R.id.layout_closed_details).getVisibility());
        assertEquals(View.GONE, card.findViewById(R.id.save_visit_card_dialog).getVisibility());
        assertEquals("Monthly visit", TestServer.text(card.getWindow().getDecorView(), R.id.text_visit_card_comment));
    }
}
