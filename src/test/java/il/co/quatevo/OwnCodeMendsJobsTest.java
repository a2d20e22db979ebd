package il.co.quatevo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import il.co.quatevo.db.Constants;
import il.co.quatevo.objects.DocumentType;
import il.co.quatevo.ux.DashboardActivity;
import il.co.quatevo.ux.Syncronize;
import il.co.quatevo.ux.Syncronize_;
import il.co.quatevo.ux.reports.Reports;
import il.co.quatevo.ux.sales.Sales;
import il.co.quatevo.ux.service.ServiceActivity;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ErpServerStub;

/**
 * Issue 27: jobs whose own code had a slip (the service call's technician, a document of a
 * customer not on the device), each started at Login and reached through the drawer, against the
 * server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OwnCodeMendsJobsTest {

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
    public void editedServiceCallKeepsItsTechnician() throws Exception {
        DashboardActivity dashboard = TestServer.logIn();
        TestServer.syncAll(TestServer.open(dashboard, Constants.DRAWER_ITEM_Synchronize, Syncronize_.class));
        ServiceActivity calls = TestServer.open(dashboard, Constants.DRAWER_ITEM_ServiceCall, ServiceActivity.class);
        RecyclerView list = calls.findViewById(R.id.service_calls_activity_recycler);
        TestServer.waitFor(() -> list.getAdapter().getItemCount() > 0);
        // call 701, of technician 2: its subject changed and saved
        TestServer.rowShowing(list, "Espresso machine leaks").findViewById(R.id.edit_service_call_layout).performClick();
        TestServer.waitFor(() -> calls.getSupportFragmentManager().findFragmentByTag("equipmentCard_dialog") != null);
        DialogFragment dialog = (DialogFragment) calls.getSupportFragmentManager().findFragmentByTag("equipmentCard_dialog");
        View view = dialog.getDialog().getWindow().getDecorView();
        ((EditText) view.findViewById(R.id.service_call_dialog_subject_et)).setText("Espresso machine leaks again");
        // the technicians come from the server
        Spinner technicians = view.findViewById(R.id.service_call_dialog_technician_et);
        TestServer.waitFor(() -> technicians.getAdapter() != null && technicians.getAdapter().getCount() > 0);
        view.findViewById(R.id.service_call_dialog_save_event_btn).performClick();
        TestServer.waitFor(() -> TestServer.calls(server, "ServiceCallUpdate") > 0);

        JsonObject call = server.table("service_calls").get(0);
        assertEquals("Espresso machine leaks again", call.get("subject").getAsString());
        assertEquals(2, call.get("TechnicianCode").getAsInt());
    }

    @Test
    public void editedOrderOfACustomerNotOnTheDeviceOffersTheCustomerSync() throws Exception {
        // C1001 is still a lead at the server when the device syncs, so the device does not store it
        server.change("cards", "{\"CardCode\":\"C1001\"}", "{\"CardType\":\"L\"}");
        DashboardActivity dashboard = TestServer.logIn();
        TestServer.syncAll(TestServer.open(dashboard, Constants.DRAWER_ITEM_Synchronize, Syncronize_.class));
        // the document copy report: its order 1001, opened for editing
        Reports reports = TestServer.open(dashboard, Constants.DRAWER_ITEM_Reports_documentCopy, Reports.class);
        Spinner docType = reports.findViewById(R.id.spinner_doc_type);
        for (int i = 0; i < docType.getCount(); i++) {
            if (((DocumentType) docType.getItemAtPosition(i)).documentType == DocumentType.ORDERS) docType.setSelection(i);
        }
        TestServer.pickDate(reports.findViewById(R.id.doc_copy_select_from_date), 2026, Calendar.NOVEMBER, 1);
        TestServer.pickDate(reports.findViewById(R.id.doc_copy_select_to_date), 2026, Calendar.NOVEMBER, 30);
        reports.findViewById(R.id.action_button).performClick();
        RecyclerView list = reports.findViewById(R.id.document_copy_recycler);
        TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        TestServer.row(list, 0).findViewById(R.id.document_copy_options_dialog_copy_to_cv).performClick();
        TestServer.waitFor(() -> shadowOf(reports).peekNextStartedActivity() != null);
        Sales sales = TestServer.started(reports, Sales.class);

        // the order's customer is not stored: Sales offers the customers' sync on the old sync screen
        String notSelected = sales.getString(R.string.common_hint_bp_card_not_selected);
        AlertDialog offer = (AlertDialog) TestServer.shownDialog(d -> d instanceof AlertDialog
                && TestServer.viewShowing(d.getWindow().getDecorView(), notSelected) != null);
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Syncronize sync = TestServer.started(sales, Syncronize.class);
        assertEquals(Syncronize.ACTION_SYNC_BP, sync.getIntent().getAction());
        TestServer.waitFor(() -> TestServer.text(sync.getWindow().getDecorView(), R.id.textView_sy_bp_progress_percent).contains("הסנכרון בוצע בהצלחה"));
    }
}
