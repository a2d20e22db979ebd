package il.co.quatevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.adapters.PDF_Adapter;
import il.co.quatevo.db.Constants;
import il.co.quatevo.objects.DrawerItem;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.ux.DashboardActivity;
import il.co.quatevo.ux.reports.PersonalReportsActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.ErpServerStub;

/**
 * Issue 21: the report and document screens' in-app PDF view (PDF_Adapter) opens the PDF the
 * server built and lists its pages; the device's PDF renderer is ShadowPdfRenderer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})
public class PdfViewsTest {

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

    /** The Dashboard as Login starts it after a demo-mode login; the drawer item's screen as its click starts it. */
    private PersonalReportsActivity openPersonalReports() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class,
                new Intent(context, DashboardActivity.class).putExtra("fromLogin", true)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView drawer = dashboard.findViewById(R.id.drawer_recycler_global);
        List<DrawerItem> items = Constants.initDrawerLayout(dashboard);
        for (int i = 0; i < items.size(); i++) {
            List<DrawerItem> children = items.get(i).getChild_list();
            for (int c = 0; items.get(i).getHas_children() && children != null && c < children.size(); c++) {
                if (children.get(c).getId() == Constants.DRAWER_ITEM_Personal_Report_Activity) {
                    row(drawer, i).performClick();
                    row(drawer, i + 1 + c).performClick();
                    Intent intent = shadowOf(dashboard).getNextStartedActivity();
                    return Robolectric.buildActivity(PersonalReportsActivity.class, intent).setup().get();
                }
            }
        }
        throw new AssertionError("personal reports are not in the drawer");
    }

    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForLayoutPosition(position).itemView;
    }

    @Test
    public void personalReportOpensInThePdfViewWithItsPages() throws Exception {
        PersonalReportsActivity reports = openPersonalReports();
        // the user picks the report the server offers
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ListView offered = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.custom)).getChildAt(0);
        assertEquals("MonthlySales", offered.getItemAtPosition(0).toString());
        offered.performItemClick(offered.getChildAt(0), 0, 0);

        // the PDF the server built is downloaded and shown, a row for each page it holds
        RecyclerView pages = reports.findViewById(R.id.pdf_recycler_view);
        TestServer.waitFor(() -> pages.getAdapter() instanceof PDF_Adapter);
        assertTrue(server.calls().contains("/CR_API.svc/PersonalReports_CR 200"));
        String pdf = new String(Files.readAllBytes(new File(Const_Lib.PATH_ROOT + "lastDocument.pdf").toPath()), StandardCharsets.ISO_8859_1);
        Matcher count = Pattern.compile("/Type/Pages/Kids\\[[^]]*]/Count (\\d+)").matcher(pdf);
        assertTrue(count.find());
        assertEquals(Integer.parseInt(count.group(1)), pages.getAdapter().getItemCount());

        // the first page is drawn at three times its A4 size, and the report can be shared
        pages.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        pages.layout(0, 0, 1080, 1920);
        ImageView page = pages.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.pdfView);
        assertEquals(595 * 3, ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth());
        assertEquals(842 * 3, ((BitmapDrawable) page.getDrawable()).getBitmap().getHeight());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(reports.findViewById(R.id.fab_share_personal_report_pdf).isShown());
    }
}
