package il.co.quatevo;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import il.co.quatevo.db.Constants;
import il.co.quatevo.ux.DashboardActivity;
import il.co.quatevo.ux.Syncronize_;
import il.co.quatevo.ux.service.ServiceActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ErpServerStub;

/**
 * Issue 27: a job whose own code had a slip (the service call's technician), started at Login and
 * reached through the drawer, against the server stand-in.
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
}
