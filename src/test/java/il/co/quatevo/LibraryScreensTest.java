package il.co.quatevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;

import android.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.github.chrisbanes.photoview.PhotoView;
import com.jjoe64.graphview.GraphView;

import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.ux.DashboardActivity;
import il.co.quatevo.ux.calendar.CalendarActivityList;
import il.co.quatevo.ux.sales.ImageFullScreen;
import il.co.quatevo.ux.wms.goods_management.ManagementGoodsActivity;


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
 * The screens of issue 9 that rest on the outside libraries (graphs, PhotoView, the
 * barcode scanner), and the three user themes of issue 4, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryScreensTest {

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
        System.clearProperty("scanner.code");
    }

    @Test
    public void dashboardDrawsTheSalesGraphAndTheOpportunitiesPie() throws Exception {
        // the cards as the dashboard settings dialog stores them, the pie for agent 1
        context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("display_graph_sales_by_month", true)
                .putBoolean("display_opportunities_by_agents", true)
                .putInt("graph_slp_code_oppt", 1)
                .commit();
        // as Login starts it
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class,
                new Intent(context, DashboardActivity.class).putExtra("fromLogin", true)).setup().get();

        PieChart pie = activity.findViewById(R.id.graphViewPieAgent);
        GraphView sales = activity.findViewById(R.id.graphViewSalesByMonths);
        TestServer.waitFor(() -> pie.getData().size() > 0 && !sales.getSeries().isEmpty());

        // one slice per opportunity step of the stand-in: Lead, Proposal, Negotiation
        assertEquals(3, pie.getData().size());
        assertEquals("Lead", pie.getData().get(0).getLegendLabel());
        assertEquals(1f, pie.getData().get(0).getValue(), 0f);
        // current, compare and goal lines
        assertEquals(3, sales.getSeries().size());
        // both draw as the screen draws them
        Canvas canvas = new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));
        sales.layout(0, 0, 720, 600);
        sales.draw(canvas);
        pie.layout(0, 0, 600, 600);
        pie.draw(canvas);
    }

    @Test
    public void itemImageOpensFullScreenAndRefreshReadsTheLinkFromTheServer() throws Exception {
        // as the item row of the catalogue starts it
        ImageFullScreen activity = Robolectric.buildActivity(ImageFullScreen.class,
                new Intent(context, ImageFullScreen.class)
                        .putExtra("item_image", "A100.png")
                        .putExtra("item_code", "A100")).setup().get();
        PhotoView photo = activity.findViewById(R.id.mPhotoView);
        TestServer.waitFor(() -> photo.getDrawable() != null);
        // the item's picture is fetched from the server
        assertTrue(server.calls().stream().anyMatch(call -> call.contains("/GetImage_/") && call.endsWith("/A100.png 200")));

        shadowOf(activity).clickMenuItem(0);
        assertEquals(View.GONE, photo.getVisibility());
        TestServer.waitFor(() -> photo.getVisibility() == View.VISIBLE);
        assertTrue(server.calls().stream().anyMatch(call -> call.contains("/ItemDetails/A100 ")));
    }

    @Test
    public void scannedBarcodeFindsTheItemInTheItemSearch() throws Exception {
        // the catalogue as a sync stores it
        GeneralRoomHandler handler = new GeneralRoomHandler(RuntimeEnvironment.getApplication());
        handler.insertSingleItem(item("A100", "Olive oil 1L", "7290000000100"));
        handler.insertSingleItem(item("A200", "Tahini 500g", "7290000000200"));

        ManagementGoodsActivity activity = Robolectric.buildActivity(ManagementGoodsActivity.class,
                new Intent(context, ManagementGoodsActivity.class).setAction("ACTION_GOODS_RECEIPT")).setup().get();
        activity.findViewById(R.id.management_goods_add_item_btn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.rv);
        assertEquals(2, list.getAdapter().getItemCount());

        // the camera reads the barcode of A200
        System.setProperty("scanner.code", "7290000000200");
        dialog.findViewById(R.id.barcode_search).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("7290000000200", ((SearchView) dialog.findViewById(R.id.searchbox_items_dialog)).getQuery().toString());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void activityOpensUnderEachUserTheme() {
        int[] primary = {R.color.primary_sap, R.color.primary_grey, R.color.accent_pink};
        int[] header = {R.color.primary_dark_sap, R.color.blue_300, R.color.primary_light_pink};
        for (int theme = 1; theme <= 3; theme++) {
            // as the agent settings store the chosen theme
            context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE).edit()
                    .putInt("prefered_theme_number", theme).commit();
            CalendarActivityList activity = Robolectric.buildActivity(CalendarActivityList.class,
                    new Intent(context, CalendarActivityList.class)).setup().get();

            TypedValue value = new TypedValue();
            activity.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
            assertEquals(ContextCompat.getColor(context, primary[theme - 1]), value.data);
            View headerView = activity.findViewById(R.id.calendar_activity_list_header_layout);
            assertNotNull(headerView);
            assertEquals(ContextCompat.getColor(context, header[theme - 1]), ((ColorDrawable) headerView.getBackground()).getColor());
        }
    }

    private static Item item(String code, String name, String barcode) {
        Item item = new Item();
        item.setItemCode(code);
        item.setItemName(name);
        item.setItemBarCode(barcode);
        item.setItemImageLink("");
        item.setItemPrice("10");
        return item;
    }
}
