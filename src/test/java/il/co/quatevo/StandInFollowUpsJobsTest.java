package il.co.quatevo;

import static il.co.quatevo.TestServer.find;
import static il.co.quatevo.TestServer.open;
import static il.co.quatevo.TestServer.pickCustomer;
import static il.co.quatevo.TestServer.row;
import static il.co.quatevo.TestServer.rowTexts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.db.Constants;
import il.co.quatevo.old_lib.objects.udf.ItemUDFList;
import il.co.quatevo.pdf.DialogSettingsPDF;
import il.co.quatevo.pdf.DialogUDFPDF;
import il.co.quatevo.ux.DashboardActivity;
import il.co.quatevo.ux.ItemsCatalogActivity;
import il.co.quatevo.ux.service.ServiceActivity;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ErpServerStub;

/**
 * Follow-ups of issues 25 and 26, run from Login through the drawer: the item UDFs the catalogue's
 * PDF prints, picked from the UDF definitions the stand-in holds, and a service call added in the
 * app, listed on its customer's equipment card.
 */
@RunWith(RobolectricTestRunner.class)
public class StandInFollowUpsJobsTest {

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
    @SuppressWarnings("unchecked")
    public void catalogPdfTakesTheItemUdfsPickedInItsDialog() throws Exception {
        DashboardActivity dashboard = TestServer.logIn();
        TestServer.fullSync();
        ItemsCatalogActivity catalog = open(dashboard, Constants.DRAWER_ITEM_MANAGE_ITEMS, ItemsCatalogActivity.class);
        Fragment items = catalog.getSupportFragmentManager().findFragmentByTag("ItemsCatalogFragment");
        TestServer.waitFor(() -> ((RecyclerView) items.getView().findViewById(R.id.recycler_view_item_catalog)).getAdapter().getItemCount() > 0);
        // export to PDF, with the items' UDFs
        shadowOf(catalog).clickMenuItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment settings = items.getChildFragmentManager().findFragmentByTag("DialogSettingsPDF");
        settings.getView().findViewById(R.id.pdf_show_item_udf).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the UDF dialog offers the item UDF the stand-in defines; the user ticks it and saves
        ViewGroup picker = (ViewGroup) settings.getChildFragmentManager().findFragmentByTag("DialogUDFPDF").getView();
        RecyclerView fields = find(picker, RecyclerView.class);
        TestServer.waitFor(() -> fields.getAdapter().getItemCount() > 0);
        assertEquals(1, fields.getAdapter().getItemCount());
        assertEquals("Origin", rowTexts(fields, 0));
        find(row(fields, 0), CheckBox.class).performClick();
        ((ViewGroup) picker.getChildAt(0)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("U_Origin"), DialogUDFPDF.readFromFile(catalog));

        // creating the PDF asks for the items' values of that UDF (the PDF itself needs the
        // device's PdfDocument, which Robolectric lacks: what the app received is checked)
        settings.getView().findViewById(R.id.create_pdf_button).performClick();
        Field received = DialogSettingsPDF.class.getDeclaredField("mDataSetUDF");
        received.setAccessible(true);
        TestServer.waitFor(() -> TestServer.calls(server, "ItemsUDFList") == 1);
        TestServer.waitFor(() -> { try { return received.get(settings) != null; } catch (IllegalAccessException e) { throw new AssertionError(e); } });
        for (ItemUDFList.Items item : (List<ItemUDFList.Items>) received.get(settings)) {
            assertEquals(1, item.UdfList.size());
            assertEquals("Origin", item.UdfList.get(0).Description);
            assertEquals(item.ItemCode.equals("A100") ? "Galilee" : "", item.UdfList.get(0).Value);
        }
    }

    @Test
    public void serviceCallAddedIsListedOnItsCustomersEquipmentCard() throws Exception {
        DashboardActivity dashboard = TestServer.logIn();
        TestServer.fullSync();
        ServiceActivity calls = open(dashboard, Constants.DRAWER_ITEM_ServiceCall, ServiceActivity.class);
        RecyclerView list = calls.findViewById(R.id.service_calls_activity_recycler);
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 2);
        calls.findViewById(R.id.service_calls_fab_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = ((DialogFragment) calls.getSupportFragmentManager().findFragmentByTag("equipmentCard_dialog")).getDialog().getWindow().getDecorView();
        pickCustomer(dialog.findViewById(R.id.service_call_dialog_CardName_cv), "Blue Harbor Cafe");
        ((EditText) dialog.findViewById(R.id.service_call_dialog_subject_et)).setText("Grinder jams");
        dialog.findViewById(R.id.service_call_dialog_save_event_btn).performClick();
        TestServer.waitFor(() -> server.table("service_calls").size() == 2);

        // the customer's equipment card, found by its serial, lists the new call beside call 701
        ServiceActivity equipment = open(dashboard, Constants.DRAWER_ITEM_ServiceEquipment, ServiceActivity.class);
        ((EditText) equipment.findViewById(R.id.et_serial_num)).setText("SN-B200-0001");
        equipment.findViewById(R.id.search_serial_num).performClick();
        TestServer.waitFor(() -> equipment.getSupportFragmentManager().findFragmentByTag("equipmentCard_dialog") != null);
        RecyclerView card = ((DialogFragment) equipment.getSupportFragmentManager().findFragmentByTag("equipmentCard_dialog")).getView().findViewById(R.id.equipment_service_call_recycler);
        assertEquals(2, card.getAdapter().getItemCount());
        String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        assertEquals("Grinder jams " + today + " 1001 Blue Harbor Cafe,Espresso machine leaks 2026-12-10 701 Blue Harbor Cafe",
                rowTexts(card, 0) + "," + rowTexts(card, 1));
    }
}
