/*
 * Runs Robolectric UI tests for the item picture in full screen, barcode search in the
 * goods-receipt item dialog and the three user themes, each against a fresh ErpServerStub. Each
 * test uses TestServer helpers to log in, sync when it needs items, open a drawer entry and wait
 * for asynchronous work. It then checks both the views and the calls or tables the server
 * recorded. startServer must run before each test and stopServer after it, because the server and
 * the scanner.code system property are shared by the whole JVM.
 */
package il.co.quatevo;

import static il.co.quatevo.TestServer.allow;
import static il.co.quatevo.TestServer.open;
import static il.co.quatevo.TestServer.tapRowShowing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;

import android.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.github.chrisbanes.photoview.PhotoView;

import il.co.quatevo.db.Constants;
import il.co.quatevo.ux.DashboardActivity;
import il.co.quatevo.ux.ItemsCatalogActivity;
import il.co.quatevo.ux.calendar.CalendarActivityList;
import il.co.quatevo.ux.sales.ImageFullScreen;
import il.co.quatevo.ux.settings.SystemSettings;
import il.co.quatevo.ux.wms.goods_management.ManagementGoodsActivity;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ErpServerStub;

/**
 * The screens that rest on the outside libraries (PhotoView, the barcode scanner; the
 * dashboard's graphs are in DocumentsReportsJobsTest), and the three user themes,
 * against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryScreensTest {

    /**
     * Fresh for each test; the picture test reads its calls() log and uses change() to make the
     * second refresh fail.
     */
    private ErpServerStub server;
    private Context context;

    @Before
    public void startServer() throws Exception {
        server = TestServer.start();
        // The application context, used to resolve the strings and colours that the assertions
        // compare against.
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
        // Cleared because the barcode test sets scanner.code as a JVM-wide property; left set, it
        // would carry over into any later test that scans.
        System.clearProperty("scanner.code");
    }

    @Test
    public void itemImageOpensFullScreenAndRefreshReadsTheLinkFromTheServer() throws Exception {
        // the item's picture tapped in its card, which its row of the catalogue opens
        ItemsCatalogActivity catalogue = open(TestServer.logInAndSync(), Constants.DRAWER_ITEM_MANAGE_ITEMS, ItemsCatalogActivity.class);
        RecyclerView items = catalogue.findViewById(R.id.recycler_view_item_catalog);
        // The adapter fills in asynchronously after the sync, so the row can only be tapped once
        // at least one item is listed.
        TestServer.waitFor(() -> items.getAdapter() != null && items.getAdapter().getItemCount() > 0);
        tapRowShowing(items, "Olive oil 1L");
        // The row tap opens the item card as a dialog, and clicking its photo view is what starts
        // ImageFullScreen.
        ShadowDialog.getLatestDialog().findViewById(R.id.idad_item_photo).performClick();
        ImageFullScreen activity = TestServer.started(catalogue, ImageFullScreen.class);
        PhotoView photo = activity.findViewById(R.id.mPhotoView);
        // The drawable appears only after the picture download finishes, so the server-call check
        // below runs after that download.
        TestServer.waitFor(() -> photo.getDrawable() != null);
        // the item's picture is fetched from the server
        assertTrue(server.calls().stream().anyMatch(call -> call.contains("/GetImage_/") && call.endsWith("/A100.png 200")));

        // Menu item 0 is the refresh: the photo is hidden at once while the item's details are
        // read again, and shown again when that read finishes.
        shadowOf(activity).clickMenuItem(0);
        assertEquals(View.GONE, photo.getVisibility());
        TestServer.waitFor(() -> photo.getVisibility() == View.VISIBLE);
        assertTrue(server.calls().stream().anyMatch(call -> call.contains("/ItemDetails/A100 ")));

        // the item is gone from the server: the refresh fails, shows the picture again and keeps no answer as its link
        server.change("items", "{\"ItemCode\":\"A100\"}", "{\"ItemCode\":\"A100-OLD\"}");
        shadowOf(activity).clickMenuItem(0);
        TestServer.waitFor(() -> photo.getVisibility() == View.VISIBLE);
        // Both the good refresh and the failed one end with the photo visible, so only this toast
        // tells the failure apart.
        assertEquals(context.getString(R.string.image_full_screen_unable_to_load_image), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scannedBarcodeFindsTheItemInTheItemSearch() throws Exception {
        // the goods receipt, once allowed, with the synced catalogue
        ManagementGoodsActivity activity = open(allow(TestServer.logInAndSync(), R.id.goods_receipt_switch), Constants.DRAWER_ITEM_GOODS_RECEIPT, ManagementGoodsActivity.class);
        activity.findViewById(R.id.management_goods_add_item_btn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.rv);
        // Four items are listed before any code is scanned.
        assertEquals(4, list.getAdapter().getItemCount());

        // the camera reads the barcode of A200
        System.setProperty("scanner.code", "7290000000200");
        dialog.findViewById(R.id.barcode_search).performClick();
        // Idling the main looper runs the delivery of the scan result into the search box.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("7290000000200", ((SearchView) dialog.findViewById(R.id.searchbox_items_dialog)).getQuery().toString());
        // The scanned query narrows the list to a single row.
        assertEquals(1, list.getAdapter().getItemCount());

        // a second scan, of A100, replaces the code; then one digit is deleted from it
        System.setProperty("scanner.code", "7290000000100");
        dialog.findViewById(R.id.barcode_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        ((SearchView) dialog.findViewById(R.id.searchbox_items_dialog)).setQuery("729000000010", false);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void activityOpensUnderEachUserTheme() {
        // The three arrays are parallel: index theme - 1 gives the settings button, the expected
        // colorPrimary and the expected header colour for that theme.
        int[] choice = {R.id.theme_sap_id, R.id.theme_grey_amber_id, R.id.theme_pink_id};
        // For the pink theme, colorPrimary is expected to equal accent_pink rather than a primary
        // colour.
        int[] primary = {R.color.primary_sap, R.color.primary_grey, R.color.accent_pink};
        int[] header = {R.color.primary_dark_sap, R.color.blue_300, R.color.primary_light_pink};
        DashboardActivity dashboard = TestServer.logIn();
        for (int theme = 1; theme <= 3; theme++) {
            // the theme chosen in the system settings
            open(dashboard, Constants.DRAWER_ITEM_Settings_system, SystemSettings.class).findViewById(choice[theme - 1]).performClick();
            CalendarActivityList activity = open(dashboard, Constants.DRAWER_ITEM_Calendar_Activity_List, CalendarActivityList.class);

            TypedValue value = new TypedValue();
            // Passing true makes resolveAttribute follow references, so value.data holds the final
            // colour int and not a resource id.
            activity.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
            assertEquals(ContextCompat.getColor(context, primary[theme - 1]), value.data);
            View headerView = activity.findViewById(R.id.calendar_activity_list_header_layout);
            assertNotNull(headerView);
            // The header background must be a plain ColorDrawable; any other drawable makes this
            // cast fail.
            assertEquals(ContextCompat.getColor(context, header[theme - 1]), ((ColorDrawable) headerView.getBackground()).getColor());
        }
    }
}
