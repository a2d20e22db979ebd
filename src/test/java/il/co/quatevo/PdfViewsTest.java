package il.co.quatevo;

import static il.co.quatevo.TestServer.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.adapters.PDF_Adapter;
import il.co.quatevo.db.Constants;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.ux.DashboardActivity;
import il.co.quatevo.ux.reports.PersonalReportsActivity;
import il.co.quatevo.ux.sales.DocumentHTML;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.ErpServerStub;

/**
 * The report and document screens' in-app PDF view (PDF_Adapter) opens the PDF the
 * server built and lists its pages; the device's PDF renderer is ShadowPdfRenderer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})
public class PdfViewsTest {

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
    public void personalReportOpensInThePdfViewWithItsPages() throws Exception {
        // the drawer's item after a demo-mode login
        PersonalReportsActivity reports = open(TestServer.logIn(), Constants.DRAWER_ITEM_Personal_Report_Activity, PersonalReportsActivity.class);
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

    @Test
    public void pageBeingDrawnOnWhenTheScreenIsRebuiltClosesAndTheReportShowsAgain() throws Exception {
        DashboardActivity dashboard = TestServer.logIn();
        TestServer.clickDrawerItem(dashboard, Constants.DRAWER_ITEM_Personal_Report_Activity);
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        ActivityController<PersonalReportsActivity> screen = Robolectric.buildActivity(PersonalReportsActivity.class, intent).setup();
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ListView offered = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.custom)).getChildAt(0);
        offered.performItemClick(offered.getChildAt(0), 0, 0);
        TestServer.waitFor(() -> ((RecyclerView) screen.get().findViewById(R.id.pdf_recycler_view)).getAdapter() instanceof PDF_Adapter);
        // the user opens the pen on the first page
        firstPage(screen.get()).findViewById(R.id.edit_page).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((DialogFragment) screen.get().getFragmentManager().findFragmentByTag("dialogDrawOnPDF")).getDialog().isShowing());

        // the device turns: the screen is built anew, the report shows again and the pen opens on it
        Bundle saved = new Bundle();
        screen.pause().stop().saveInstanceState(saved);
        PersonalReportsActivity rebuilt = Robolectric.buildActivity(PersonalReportsActivity.class, intent).setup(saved).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(rebuilt.getFragmentManager().findFragmentByTag("dialogDrawOnPDF"));
        firstPage(rebuilt).findViewById(R.id.edit_page).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((DialogFragment) rebuilt.getFragmentManager().findFragmentByTag("dialogDrawOnPDF")).getDialog().isShowing());
    }

    /** The first page's row of the report's PDF view, laid out on a phone's screen. */
    private static View firstPage(PersonalReportsActivity reports) {
        RecyclerView pages = reports.findViewById(R.id.pdf_recycler_view);
        pages.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        pages.layout(0, 0, 1080, 1920);
        return pages.findViewHolderForAdapterPosition(0).itemView;
    }

    @Test
    public void documentPdfTheServerCannotGiveOpensNoEarlierPdf() throws Exception {
        DocumentHTML activity = TestServer.openInvoice(TestServer.logInAndSync(), "Sunrise Market");
        // an earlier document's PDF is on the device, and invoice 1002 is gone from the server
        File earlier = new File(Const_Lib.PATH_ROOT + "lastDocument.pdf");
        earlier.getParentFile().mkdirs();
        Files.write(earlier.toPath(), "%PDF-1.4 earlier".getBytes(StandardCharsets.ISO_8859_1));
        server.change("documents", "{\"DocNum\":1002}", "{\"DocNum\":9002}");

        shadowOf(activity).clickMenuItem(R.id.action_adobe);
        TestServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(server.calls().contains("/B1_API.svc/DocumentPDF/theToken/4/1002 404"));
        // the earlier document is not opened as if it were this one
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
