package il.co.quatevo;

import static il.co.quatevo.TestServer.allow;
import static il.co.quatevo.TestServer.calls;
import static il.co.quatevo.TestServer.chooseAgent;
import static il.co.quatevo.TestServer.find;
import static il.co.quatevo.TestServer.last;
import static il.co.quatevo.TestServer.open;
import static il.co.quatevo.TestServer.pickCustomer;
import static il.co.quatevo.TestServer.pickDate;
import static il.co.quatevo.TestServer.row;
import static il.co.quatevo.TestServer.rowShowing;
import static il.co.quatevo.TestServer.shownDialogWith;
import static il.co.quatevo.TestServer.shows;
import static il.co.quatevo.TestServer.tapRowShowing;
import static il.co.quatevo.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static il.co.quatevo.TestServer.rowTexts;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import il.co.quatevo.adapters.PDF_Adapter;
import il.co.quatevo.db.Constants;
import il.co.quatevo.objects.DocumentType;
import il.co.quatevo.old_lib.objects.Opportunity;
import il.co.quatevo.old_lib.objects.OpportunityLine;
import il.co.quatevo.ux.DashboardActivity;
import il.co.quatevo.ux.LogAutoSendActivity;
import il.co.quatevo.ux.Syncronize_;
import il.co.quatevo.ux.TimeClockActivity;
import il.co.quatevo.ux.calendar.CalendarActivityList;
import il.co.quatevo.ux.production.ProductionActivity;
import il.co.quatevo.ux.reports.Reports;
import il.co.quatevo.ux.sales.DocumentHTML;
import il.co.quatevo.ux.sales_opportunities.SalesOpportunitiesActivity;
import il.co.quatevo.ux.service.ServiceActivity;
import il.co.quatevo.ux.wms.StockTransferActivity;
import il.co.quatevo.ux.wms.StockTransferCopyListActivity;
import il.co.quatevo.ux.wms.collection.CollectionActivity;

import android.widget.CheckBox;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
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
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.ErpServerStub;

/**
 * Jobs of partners, calendar, service, opportunities and the warehouse, run from their
 * screens against the server stand-in, each ending in what the stand-in computed from the input.
 */
@RunWith(RobolectricTestRunner.class)
public class StandInPartnersJobsTest {

    private ErpServerStub server;
    /**
     * The Robolectric application, used for string resources, shared preferences and system
     * services.
     */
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

    /**
     * Counts rows of the list whose view shows the text, going index by index over the adapter's
     * count; a result of 1 proves a row is neither missing nor duplicated after the list is
     * reloaded.
     */
    private static int rowsShowing(RecyclerView list, String text) {
        int n = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) if (shows(row(list, i), text)) n++;
        return n;
    }

    /** Picks a time in the time dialog that the control opens. */
    private static void pickTime(View control, int hour, int minute) {
        // The click opens a TimePickerDialog, which Robolectric then reports as the latest dialog.
        control.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Setting the time on the dialog itself, then confirming with the positive button,
        // delivers the time through the picker's own listener as a user's choice would.
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The listener's work is posted to the main looper, so it is run here before the caller
        // reads the control.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap on the view, as the finger gives it (down, then up). */
    private static void touch(View view) {
        // Both events share the down time; the up event's time is 10 ms later, which makes the
        // pair a short tap at point (1, 1) rather than a long press.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 1, 1, 0));
        // Runs what the touch posted, such as a checkbox change listener, before the caller checks
        // the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in with leads allowed, syncs, and opens the opportunities list once its one opportunity shows. */
    private static SalesOpportunitiesActivity openOpportunities() throws Exception {
        // Logs in with the leads permission switched on, since the tests below add opportunities
        // for a lead card.
        DashboardActivity dashboard = allow(TestServer.logIn(), R.id.permissions_settings_activity_enable_sales_opportunity_leads);
        // The sync brings the cards, including the lead, onto the device before the opportunities
        // screen is opened.
        TestServer.syncAll(open(dashboard, Constants.DRAWER_ITEM_Synchronize, Syncronize_.class));
        SalesOpportunitiesActivity activity = open(dashboard, Constants.DRAWER_ITEM_Sales_opportunities, SalesOpportunitiesActivity.class);
        RecyclerView list = activity.findViewById(R.id.sales_opportunities_recycler_view);
        TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        return activity;
    }

    @Test
    public void newOpportunityIsListedOpenAtItsStagesClosingPercentage() throws Exception {
        SalesOpportunitiesActivity activity = openOpportunities();
        RecyclerView list = activity.findViewById(R.id.sales_opportunities_recycler_view);

        // The add button is a menu item, so it is clicked through the activity's shadow rather
        // than found as a view.
        shadowOf(activity).clickMenuItem(R.id.sales_opportunities_add_sales_opp_btn);
        Dialog dialog = shownDialogWith(R.id.dso_save_btn);
        dialog.findViewById(R.id.dso_CardName_cv).performClick();
        // The customer chooser is its own dialog holding the bprv list; the lead is tapped there
        // by its shown name.
        tapRowShowing(shownDialogWith(R.id.bprv).findViewById(R.id.bprv), "Corner Bakery (lead)");
        ((EditText) dialog.findViewById(R.id.dso_opp_name_edittext)).setText("Bakery supply deal");
        ((EditText) dialog.findViewById(R.id.max_sum_loc)).setText("8000");
        // The open date control opens a platform AlertDialog; confirming it with its positive
        // button accepts the date it proposes.
        dialog.findViewById(R.id.dso_OpenDate_cv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // refused while the server does not know the lead: the form stays open with what was typed
        server.change("cards", "{\"CardCode\":\"L3001\"}", "{\"CardCode\":\"L9001\"}");
        dialog.findViewById(R.id.dso_save_btn).performClick();
        // Waits for the failure message in whatever dialog is latest, then checks that the
        // opportunity form itself is still showing and so keeps its fields.
        TestServer.waitFor(() -> shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), context.getString(R.string.opportunity_details_result_massage_fail)));
        assertTrue(dialog.isShowing());
        // Restores the card code; the same form, untouched, is saved again and this time succeeds.
        server.change("cards", "{\"CardCode\":\"L9001\"}", "{\"CardCode\":\"L3001\"}");
        dialog.findViewById(R.id.dso_save_btn).performClick();

        // 2 rows: the seeded opportunity plus the new one, read back after the save.
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 2);
        // the server opened it at the stage of its line (the first, "Lead": 20%), with the lead's name
        View added = rowShowing(list, "Bakery supply deal");
        assertEquals("Corner Bakery (lead)", text(added, R.id.sales_opportunity_single_item_card_name));
        // The closing percentage is shown with one decimal, a percent sign and a trailing space,
        // so the expected text keeps that space.
        assertEquals("20.0 % ", text(added, R.id.sales_opportunity_single_item_closing_present));
        // the area of the lead's territory
        assertEquals("Center", text(added, R.id.sales_opportunity_single_item_card_area));
        // open: the open lock
        assertEquals(R.drawable.ic_lock_open_black_24dp, shadowOf(((ImageView) added.findViewById(R.id.sales_oppt_status_image)).getDrawable()).getCreatedFromResId());
        // The last row of the opportunities table is the one this test added; 8000 typed into the
        // form is stored as the integer MaxSumLoc.
        JsonObject stored = last(server.table("opportunities"));
        assertEquals("L3001", stored.get("CardCode").getAsString());
        assertEquals(8000, stored.get("MaxSumLoc").getAsInt());
    }

    @Test
    public void stageLineAddedToAnOpportunityKeepsItsStepsClosingPercentage() throws Exception {
        SalesOpportunitiesActivity activity = openOpportunities();
        RecyclerView list = activity.findViewById(R.id.sales_opportunities_recycler_view);

        // a stage line at "Proposal" (50%) with a sum in shekels and agorot
        tapRowShowing(list, "Cafe chain rollout");
        Dialog dialog = shownDialogWith(R.id.stage_save_btn);
        dialog.findViewById(R.id.stages_btn).performClick();
        dialog.findViewById(R.id.dso_add_stage_btn).performClick();
        Spinner step = dialog.findViewById(R.id.stage_step_spinner);
        TestServer.waitFor(() -> step.getAdapter() != null && step.getAdapter().getCount() == 3);
        step.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Months are zero-based as in java.util.Calendar, so 0 is January and the close date is 31
        // January 2027.
        pickDate(dialog.findViewById(R.id.stage_close_date_cv), 2027, 0, 31);
        ((EditText) dialog.findViewById(R.id.stage_MaxSumLoc_et)).setText("1500.5");
        ((EditText) dialog.findViewById(R.id.stage_WtSumLoc_et)).setText("750.25");
        dialog.findViewById(R.id.stage_save_btn).performClick();

        // One stage line stored; its ClosePrcnt of 50 is the chosen step's percentage, not
        // something typed.
        TestServer.waitFor(() -> server.table("opp_lines").size() == 1);
        assertEquals(50, last(server.table("opp_lines")).get("ClosePrcnt").getAsInt());
        // back on the opportunity, it can still be edited
        TestServer.waitFor(() -> dialog.findViewById(R.id.dso_edit).isShown());
    }

    @Test
    public void opportunityFieldWhoseValueIsNotAmongItsChoicesIsSentBackUnchanged() throws Exception {
        SalesOpportunitiesActivity activity = openOpportunities();
        RecyclerView list = activity.findViewById(R.id.sales_opportunities_recycler_view);

        // "Priority" is kept as "L", which is neither of its choices (Y, N)
        tapRowShowing(list, "Cafe chain rollout");
        Dialog dialog = shownDialogWith(R.id.dso_save_btn);
        Spinner source = dialog.findViewById(R.id.source_spinner);
        // Edit is only clicked once the source spinner has its choices, so the form is fully
        // loaded before any field is touched.
        TestServer.waitFor(() -> source.getAdapter() != null && source.getAdapter().getCount() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.dso_edit).performClick();
        dialog.findViewById(R.id.udf_btn).performClick();
        RecyclerView fields = dialog.findViewById(R.id.dso_udf_recycler);
        // The opportunity has one user-defined field, the Priority whose stored value is outside
        // its choices.
        TestServer.waitFor(() -> fields.getAdapter() != null && fields.getAdapter().getItemCount() == 1);
        // The first field's row is fetched from the list before the save.
        row(fields, 0);
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.dso_save_btn).performClick();

        // Exactly one update call; the stored opportunity must still carry its UdfList with "L" as
        // DefaultValue, showing the unmatched value went back as it came.
        TestServer.waitFor(() -> calls(server, "OpportunityUpdate") == 1);
        JsonObject stored = server.table("opportunities").get(0);
        assertTrue(stored.has("UdfList"));
        assertEquals("L", stored.getAsJsonArray("UdfList").get(0).getAsJsonObject().get("DefaultValue").getAsString());
    }

    @Test
    public void opportunityWrittenAsJsonReadsBackWithItsDatesAreaAndLines() throws Exception {
        // the stand-in's opportunity, given a stage line, written out and read back
        Opportunity listed = new Opportunity();
        assertTrue(listed.parcelJSONObject(server.table("opportunities").get(0).toString()));
        // The line's second date, 2027-01-31, is the value getPredDate is checked against once the
        // object is written and read back.
        listed.getOpp_lines().add(new OpportunityLine(901, 1, "2026-10-01", "2027-01-31", 1, "Moshe Agent", 2, "Proposal", 50, 1500.5, 750.25));

        Opportunity read = new Opportunity();
        // Round trip: createJSONObject writes the opportunity with its added line, and a fresh
        // object parses that text.
        assertTrue(read.parcelJSONObject(listed.createJSONObject().toString()));
        assertEquals("2027-01-31", read.getPredDate());
        assertEquals("Center", read.getAreaName());
        // Exactly one line comes back, with its step description "Proposal", so lines survive the
        // write and read.
        assertEquals(1, read.getOpp_lines().size());
        assertEquals("Proposal", read.getOpp_lines().get(0).getStep_Descript());
    }

    @Test
    public void activityAddedFromTheListShowsItsCustomersName() throws Exception {
        CalendarActivityList activity = open(TestServer.logInAndSync(), Constants.DRAWER_ITEM_Calendar_Activity_List, CalendarActivityList.class);
        RecyclerView list = activity.findViewById(R.id.calendar_activity_list_rv);
        // The calendar list starts with the 2 seeded activities.
        TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);

        // Keeps the adapter in use before the add; waiting for a different adapter with 3 items
        // shows the list was rebuilt from the server's answer, not just appended on the device.
        RecyclerView.Adapter<?> before = list.getAdapter();
        activity.findViewById(R.id.base_activity_add_event_btn).performClick();
        Dialog dialog = shownDialogWith(R.id.calendar_event_dialog_save_event_btn);
        pickCustomer(dialog.findViewById(R.id.select_bp_card), "Sunrise Market");
        ((EditText) dialog.findViewById(R.id.calendar_event_dialog_Details_et)).setText("Shelf reset");
        // The activity is set from 15:00 to 15:45 through each control's time dialog.
        pickTime(dialog.findViewById(R.id.calendar_event_dialog_StartTime_cv), 15, 0);
        pickTime(dialog.findViewById(R.id.calendar_event_dialog_EndTime_cv), 15, 45);
        dialog.findViewById(R.id.calendar_event_dialog_save_event_btn).performClick();

        // the list as the server answers it after the add
        TestServer.waitFor(() -> list.getAdapter() != before && list.getAdapter().getItemCount() == 3);
        View added = rowShowing(list, "Shelf reset");
        assertEquals("Sunrise Market", text(added, R.id.calendar_activity_list_item_card_name));
        // The stored activity carries the chosen customer's code C1002, while the row shows the
        // customer's name.
        assertEquals("C1002", last(server.table("activities")).get("CardCode").getAsString());
    }

    @Test
    public void serviceCallAddedIsListedAtOnceAndOnItsCustomersEquipmentCard() throws Exception {
        DashboardActivity dashboard = TestServer.logInAndSync();
        ServiceActivity activity = open(dashboard, Constants.DRAWER_ITEM_ServiceCall, ServiceActivity.class);
        RecyclerView list = activity.findViewById(R.id.service_calls_activity_recycler);
        // call 701 and the "load more" row
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 2);
        // each page the app receives sets the list again
        int[] pages = {1};
        // Counts every full refresh the list adapter reports; the counter lives in a one-element
        // array so the anonymous observer can change it.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                // Starting at 1 for the page already shown, a value of 2 means one refresh has
                // come in since the add.
                pages[0]++;
            }
        });

        activity.findViewById(R.id.service_calls_fab_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The service call dialog is a DialogFragment found by the tag the screen gives it; its
        // decor view is searched for the form fields.
        View dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("equipmentCard_dialog")).getDialog().getWindow().getDecorView();
        pickCustomer(dialog.findViewById(R.id.service_call_dialog_CardName_cv), "Blue Harbor Cafe");
        ((EditText) dialog.findViewById(R.id.service_call_dialog_subject_et)).setText("Grinder jams");
        dialog.findViewById(R.id.service_call_dialog_save_event_btn).performClick();
        // Waits both for the stored call (2 rows: 701 and the new one) and for the list's refresh,
        // so the checks below see the reloaded list.
        TestServer.waitFor(() -> server.table("service_calls").size() == 2 && pages[0] == 2);
        assertEquals("C1003", last(server.table("service_calls")).get("CardCode").getAsString());

        // the list is read again from its first page: the new call beside 701, each listed once
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(1, rowsShowing(list, "Grinder jams"));
        assertEquals(1, rowsShowing(list, "Espresso machine leaks"));
        // The number the app shows for the new call is kept to compare with the equipment card's
        // row below.
        String number = text(rowShowing(list, "Grinder jams"), R.id.service_call_doc_num);

        // the customer's equipment card, found by its serial, lists it beside call 701 with the same number
        ServiceActivity equipment = open(dashboard, Constants.DRAWER_ITEM_ServiceEquipment, ServiceActivity.class);
        ((EditText) equipment.findViewById(R.id.et_serial_num)).setText("SN-B200-0001");
        // Searching by serial opens the equipment card directly under the same dialog tag as the
        // service call form.
        equipment.findViewById(R.id.search_serial_num).performClick();
        TestServer.waitFor(() -> equipment.getSupportFragmentManager().findFragmentByTag("equipmentCard_dialog") != null);
        RecyclerView card = ((DialogFragment) equipment.getSupportFragmentManager().findFragmentByTag("equipmentCard_dialog")).getView().findViewById(R.id.equipment_service_call_recycler);
        assertEquals(2, card.getAdapter().getItemCount());
        // The new call shows today's date as dd/MM/yyyy, while call 701 shows its stored date as
        // given, so the expected text is built at run time.
        String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        // Both rows of the card joined with a comma; the new call comes first, then 701, both for
        // Blue Harbor Cafe.
        assertEquals("Grinder jams " + today + " " + number + " Blue Harbor Cafe,Espresso machine leaks 2026-12-10 701 Blue Harbor Cafe",
                rowTexts(card, 0) + "," + rowTexts(card, 1));
    }

    @Test
    public void serviceCallAddedFromADocumentIsSavedForItsCustomer() throws Exception {
        // order 1001 in the document copy report; its "you can also" menu adds a service call
        Reports report = open(TestServer.logInAndSync(), Constants.DRAWER_ITEM_Reports_documentCopy, Reports.class);
        Spinner type = report.findViewById(R.id.spinner_doc_type);
        // Selects the position whose DocumentType is ORDERS; the loop does not stop, so the last
        // matching position would win.
        for (int i = 0; i < type.getCount(); i++) {
            if (((DocumentType) type.getItemAtPosition(i)).documentType == DocumentType.ORDERS) type.setSelection(i);
        }
        // From 1 to 30 November 2026, the range in which order 1001 falls.
        pickDate(report.findViewById(R.id.doc_copy_select_from_date), 2026, Calendar.NOVEMBER, 1);
        pickDate(report.findViewById(R.id.doc_copy_select_to_date), 2026, Calendar.NOVEMBER, 30);
        RecyclerView orders = report.findViewById(R.id.document_copy_recycler);
        report.findViewById(R.id.action_button).performClick();
        TestServer.waitFor(() -> orders.getAdapter() != null && orders.getAdapter().getItemCount() > 0);
        row(orders, 0).findViewById(R.id.document_copy_options_you_can_also).performClick();
        ListView menu = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        // Position 1 is the second entry of the popup menu; the test only needs the item click, so
        // no view is passed.
        menu.performItemClick(null, 1, 1);
        // The menu entry starts ServiceActivity; TestServer.started builds that started activity
        // from the report's intent.
        ServiceActivity activity = TestServer.started(report, ServiceActivity.class);
        shadowOf(Looper.getMainLooper()).idle();

        // the call's dialog opens on the order's customer: a subject typed and saved
        View dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("equipmentCard_dialog")).getDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.service_call_dialog_subject_et)).setText("Order arrived damaged");
        dialog.findViewById(R.id.service_call_dialog_save_event_btn).performClick();
        TestServer.waitFor(() -> server.table("service_calls").size() == 2);
        // The call is stored for C1001, the order's customer, without the test choosing one in the
        // dialog.
        assertEquals("C1001", last(server.table("service_calls")).get("CardCode").getAsString());
    }

    @Test
    public void editedServiceCallKeepsItsTechnician() throws Exception {
        DashboardActivity dashboard = TestServer.logInAndSync();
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
        // Save is only pressed after the technician spinner has been filled from the server.
        TestServer.waitFor(() -> technicians.getAdapter() != null && technicians.getAdapter().getCount() > 0);
        view.findViewById(R.id.service_call_dialog_save_event_btn).performClick();
        TestServer.waitFor(() -> TestServer.calls(server, "ServiceCallUpdate") > 0);

        JsonObject call = server.table("service_calls").get(0);
        // service_calls row 0 is call 701, updated in place rather than added.
        assertEquals("Espresso machine leaks again", call.get("subject").getAsString());
        assertEquals(2, call.get("TechnicianCode").getAsInt());
    }

    @Test
    @Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})
    public void documentForAServiceCallIsShownOnTheCallsConnectionsMap() throws Exception {
        DashboardActivity dashboard = TestServer.logInAndSync();
        ServiceActivity calls = open(dashboard, Constants.DRAWER_ITEM_ServiceCall, ServiceActivity.class);
        RecyclerView list = calls.findViewById(R.id.service_calls_activity_recycler);
        TestServer.waitFor(() -> list.getAdapter().getItemCount() > 0);
        // call 701's dialog, its "add document" and the order from the types offered
        rowShowing(list, "Espresso machine leaks").findViewById(R.id.edit_service_call_layout).performClick();
        TestServer.waitFor(() -> calls.getSupportFragmentManager().findFragmentByTag("equipmentCard_dialog") != null);
        ((DialogFragment) calls.getSupportFragmentManager().findFragmentByTag("equipmentCard_dialog")).getDialog()
                .findViewById(R.id.service_call_dialog_expenses_add_document_btn).performClick();
        ListView types = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Position 1 of the type list is the second type offered, chosen here for the order.
        types.performItemClick(types.getChildAt(1), 1, 1);
        il.co.quatevo.ux.sales.Sales sales = TestServer.started(calls, il.co.quatevo.ux.sales.Sales.class);
        // the screen opens on its customer list: the call's customer, then the item
        TestServer.chooseCustomer(sales, "Blue Harbor Cafe");
        TestServer.addItem(sales.findViewById(R.id.recycler_view_item_catalog), "Olive oil 1L", "2");
        sales.findViewById(R.id.fab_send_document).performClick();

        // the document shown: the call's connections map opens on it with the order's number
        shownDialogWith(R.id.button_swdd_watch_doc).findViewById(R.id.button_swdd_watch_doc).performClick();
        // The watch button starts DocumentHTML; the test waits until the start is recorded before
        // building it.
        TestServer.waitFor(() -> shadowOf(sales).peekNextStartedActivity() != null);
        String header = text(TestServer.started(sales, DocumentHTML.class).getWindow().getDecorView(), R.id.tv_document_number);
        // The document number is the last space-separated word of the header text.
        String number = header.substring(header.lastIndexOf(' ') + 1);
        View map = shownDialogWith(R.id.connections_map_dialog_frame_layout).findViewById(R.id.connections_map_dialog_frame_layout);
        il.co.quatevo.connection_mapper.views.RectangleView document = find(map, il.co.quatevo.connection_mapper.views.RectangleView.class);
        // The rectangle for the document is drawn onto a plain Canvas whose Robolectric shadow
        // records each drawText call.
        android.graphics.Canvas canvas = new android.graphics.Canvas();
        document.draw(canvas);
        org.robolectric.shadows.ShadowCanvas drawn = org.robolectric.shadow.api.Shadow.extract(canvas);
        // The first two texts drawn are the document type's name and its number, joined here with
        // a comma to compare both at once.
        assertEquals(context.getString(R.string.document_html_doc_type_name_Orders) + "," + number,
                drawn.getDrawnTextEvent(0).text + "," + drawn.getDrawnTextEvent(1).text);
    }

    @Test
    public void equipmentCardIsShownForItsSerialAndChosenFromACustomersSerials() throws Exception {
        DashboardActivity dashboard = TestServer.logInAndSync();
        ServiceActivity activity = open(dashboard, Constants.DRAWER_ITEM_ServiceEquipment, ServiceActivity.class);
        ((EditText) activity.findViewById(R.id.et_serial_num)).setText("SN-B200-0001");
        activity.findViewById(R.id.search_serial_num).performClick();
        // the card opens straight away, no chooser
        TestServer.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("equipmentCard_dialog") != null);
        // The card's fields are looked up from the activity's content view, where the equipment
        // card dialog's fields are found.
        assertEquals("Blue Harbor Cafe", text(activity.findViewById(android.R.id.content), R.id.equipment_card_bp_name));
        assertEquals("MF-0001", text(activity.findViewById(android.R.id.content), R.id.et_mfr_serial_num));
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("equipmentCard_dialog")).dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        // by customer: the customer's serials to choose from, then the chosen card
        pickCustomer(activity.findViewById(R.id.equipment_card_select_bp), "Blue Harbor Cafe");
        // Waits until the latest dialog is showing and holds a ListView, which is the chooser of
        // the customer's serials.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class) != null);
        ListView serials = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        assertEquals(1, serials.getAdapter().getCount());
        // Each choice is the serial and the item code on two lines; Blue Harbor Cafe has one.
        assertEquals("SN-B200-0001\nB200", serials.getAdapter().getItem(0));
        serials.performItemClick(serials.getChildAt(0), 0, 0);
        // After the choice, the card is filled for that serial, with B200 as its item code.
        TestServer.waitFor(() -> "SN-B200-0001".equals(text(activity.findViewById(android.R.id.content), R.id.et_serial_num)));
        assertEquals("B200", text(activity.findViewById(android.R.id.content), R.id.equipment_card_item_code));
    }

    @Test
    public void collectedOrderLinesAreSentAsADeliveryNote() throws Exception {
        // Collection and document creation are switched on, since the test first saves a draft and
        // then a delivery note.
        DashboardActivity dashboard = allow(TestServer.logInAndSync(), R.id.collection_switch, R.id.psa_allowed_create_doc_or_draft);
        // a delivery date is asked for, 3 days on, on the working days the settings keep by default (all but Saturday)
        context.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE).edit().putBoolean("remind_set_delivery_date", true).apply();
        context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE).edit().putInt("delivery_date_day", 3)
                .putStringSet("active_days", new HashSet<>(Arrays.asList("1", "2", "3", "4", "5", "6"))).apply();
        CollectionActivity activity = ordersDueInNovember2026(dashboard);
        RecyclerView orders = activity.findViewById(R.id.document_copy_recycler);
        TestServer.waitFor(() -> orders.getAdapter() != null && orders.getAdapter().getItemCount() == 1);
        row(orders, 0).findViewById(R.id.collection_btn).performClick();
        TestServer.waitFor(() -> activity.findViewById(R.id.collection_rv) != null
                && ((RecyclerView) activity.findViewById(R.id.collection_rv)).getAdapter() != null);
        RecyclerView lines = activity.findViewById(R.id.collection_rv);
        // The order has 2 lines: olive oil and a second item.
        assertEquals(2, lines.getAdapter().getItemCount());

        // the personal view the server keeps for collection lines
        shadowOf(activity).clickMenuItem(1);
        Dialog view = shownDialogWith(R.id.btn_confirm);
        RecyclerView fields = view.findViewById(R.id.rv_pv_params);
        TestServer.waitFor(() -> fields.getAdapter() != null);
        assertEquals(4, fields.getAdapter().getItemCount());
        // Confirming applies that view to the collection lines before they are edited.
        view.findViewById(R.id.btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // a new price counts every unit: the 10 olive oil at 30 come to 300, then back at its price
        RecyclerView collected = activity.findViewById(R.id.collection_rv);
        EditText price = row(collected, 0).findViewById(R.id.edit_text_item_price);
        // The field gets focus before the text is set, as a user typing would.
        price.requestFocus();
        price.setText("30");
        // 10 ordered units at 30 give 300.0 in the after-discount field, shown as a double.
        assertEquals("300.0", text(row(collected, 0), R.id.edit_text_item_after_discount));
        // The price is set again to 32.5, the price the note is checked against.
        price.setText("32.5");

        // both lines collected, the first with 7 of the 10 ordered
        EditText quantity = row(collected, 0).findViewById(R.id.edit_text_item_quantity);
        quantity.requestFocus();
        // Collects 7 of the 10 ordered.
        quantity.setText("7");
        for (int i = 0; i < 2; i++) {
            // The save box is tapped with real touch events, then each must show as checked.
            touch(row(collected, i).findViewById(R.id.save));
            assertTrue(((android.widget.CompoundButton) row(collected, i).findViewById(R.id.save)).isChecked());
        }
        // first a draft, on the date proposed, then, its message closed, the delivery note itself
        int before = server.table("documents").size();
        activity.findViewById(R.id.fab_generate_draft).performClick();
        ((AlertDialog) shownDialogWith(R.id.delivery_days_text)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(() -> server.table("documents").size() == before + 1);
        assertTrue(last(server.table("documents")).get("IsDraft").getAsBoolean());
        // The result message is closed before the send button is used.
        shownDialogWith(R.id.tv_swdd_massage).cancel();
        activity.findViewById(R.id.fab_send_document).performClick();
        TestServer.waitFor(() -> server.table("documents").size() == before + 2);

        JsonObject note = last(server.table("documents"));
        assertFalse(note.get("IsDraft").getAsBoolean());
        assertEquals(3, note.get("DocType").getAsInt());
        assertEquals("C1001", note.get("CardCode").getAsString());
        JsonObject oil = note.getAsJsonObject("doc").getAsJsonArray("item_list").get(0).getAsJsonObject();
        assertEquals(7.0, oil.get("Quantity").getAsDouble(), 0.001);
        assertEquals(32.5, oil.get("ItemPrice").getAsDouble(), 0.001);
        // 7 x 32.5 = 227.5, the line's total for the collected quantity at the new price.
        assertEquals(227.5, oil.get("LineTotal").getAsDouble(), 0.001);
        // (7 x 32.5 + 24 x 14.9) with 17% VAT
        assertEquals(684.57, note.get("DocTotal").getAsDouble(), 0.001);
        // 3 of the olive oil are still to be delivered: the order is still listed to collect
        RecyclerView open = ordersDueInNovember2026(dashboard).findViewById(R.id.document_copy_recycler);
        TestServer.waitFor(() -> open.getAdapter() != null);
        assertEquals(1, open.getAdapter().getItemCount());
    }

    @Test
    public void deliveryNoteOfACollectionSentWhileOfflineIsKeptToSendLater() throws Exception {
        DashboardActivity dashboard = allow(TestServer.logInAndSync(), R.id.collection_switch, R.id.psa_allowed_create_doc_or_draft);
        CollectionActivity activity = ordersDueInNovember2026(dashboard);
        RecyclerView orders = activity.findViewById(R.id.document_copy_recycler);
        TestServer.waitFor(() -> orders.getAdapter() != null && orders.getAdapter().getItemCount() == 1);
        row(orders, 0).findViewById(R.id.collection_btn).performClick();
        TestServer.waitFor(() -> activity.findViewById(R.id.collection_rv) != null
                && ((RecyclerView) activity.findViewById(R.id.collection_rv)).getAdapter() != null);
        // the server's personal view for collection lines, then both lines collected
        shadowOf(activity).clickMenuItem(1);
        Dialog view = shownDialogWith(R.id.btn_confirm);
        TestServer.waitFor(() -> ((RecyclerView) view.findViewById(R.id.rv_pv_params)).getAdapter() != null);
        view.findViewById(R.id.btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView lines = activity.findViewById(R.id.collection_rv);
        // Both lines are collected with real taps before the network goes.
        for (int i = 0; i < 2; i++) touch(row(lines, i).findViewById(R.id.save));
        // the device loses its connection; the user agrees to send the delivery note later
        ConnectivityManager network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network: the app sees the device as offline when the note is sent.
        shadowOf(network).setActiveNetworkInfo(null);
        activity.findViewById(R.id.fab_send_document).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        LogAutoSendActivity log = open(dashboard, Constants.DRAWER_ITEM_Log_auto_send, LogAutoSendActivity.class);
        // The auto-send log lists the kept note by its customer's name.
        assertEquals("Green Grocers Ltd", TestServer.rowsText(log.findViewById(R.id.log_auto_send_recycler_view), R.id.bp));
    }

    @Test
    public void orderOfACustomerNotSyncedYetOpensForCollection() throws Exception {
        // Only logged in, not synced, so the order's customer is not on the device when the order
        // is opened.
        CollectionActivity activity = ordersDueInNovember2026(allow(TestServer.logIn(), R.id.collection_switch));
        RecyclerView orders = activity.findViewById(R.id.document_copy_recycler);
        TestServer.waitFor(() -> orders.getAdapter() != null && orders.getAdapter().getItemCount() == 1);
        row(orders, 0).findViewById(R.id.collection_btn).performClick();
        TestServer.waitFor(() -> activity.findViewById(R.id.collection_rv) != null
                && ((RecyclerView) activity.findViewById(R.id.collection_rv)).getAdapter() != null);
        // The order still opens with both of its lines.
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.collection_rv)).getAdapter().getItemCount());
    }

    @Test
    public void ordersToCollectThatComeAfterTheUserLeftTheScreenAreDropped() throws Exception {
        DashboardActivity dashboard = allow(TestServer.logIn(), R.id.collection_switch);
        // Started through the drawer, then built by hand from the intent, so the test holds the
        // ActivityController and can end the screen itself.
        TestServer.clickDrawerItem(dashboard, Constants.DRAWER_ITEM_COLLECTION);
        ActivityController<CollectionActivity> screen = Robolectric.buildActivity(CollectionActivity.class,
                shadowOf(dashboard).getNextStartedActivity()).setup();
        // 10 is November, matching Calendar.NOVEMBER used for the report above; the range is 1 to
        // 30 November 2026.
        pickDate(screen.get().findViewById(R.id.doc_copy_select_from_date), 2026, 10, 1);
        pickDate(screen.get().findViewById(R.id.doc_copy_select_to_date), 2026, 10, 30);
        // the app's background tasks wait here until the test runs them
        List<Runnable> tasks = new ArrayList<>();
        // Background tasks are queued in the list instead of run, so the request can be held until
        // the screen is gone.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        screen.get().findViewById(R.id.action_button).performClick();
        // the orders are still coming when the user leaves the screen; their coming changes nothing
        screen.get().onBackPressed();
        // The screen is paused, stopped and destroyed before its task runs.
        screen.pause().stop().destroy();
        // Runs the held task, whose result then arrives on the main looper to a screen that no
        // longer exists; the test fails if that delivery throws.
        tasks.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        // Passing null stops queueing background tasks after this point.
        ShadowPausedAsyncTask.overrideExecutor(null);
        assertTrue(server.calls().stream().anyMatch(call -> call.contains("/DocumentList ") && call.endsWith(" 200")));
    }

    /** The collection screen as the drawer opens it, asked for the open orders due in November 2026. */
    private static CollectionActivity ordersDueInNovember2026(DashboardActivity dashboard) {
        // Opens the screen from the drawer, sets 1 to 30 November 2026 (months zero-based), and
        // starts the search; callers wait for the orders themselves.
        CollectionActivity activity = open(dashboard, Constants.DRAWER_ITEM_COLLECTION, CollectionActivity.class);
        pickDate(activity.findViewById(R.id.doc_copy_select_from_date), 2026, 10, 1);
        pickDate(activity.findViewById(R.id.doc_copy_select_to_date), 2026, 10, 30);
        activity.findViewById(R.id.action_button).performClick();
        return activity;
    }

    @Test
    public void productionOrdersNewQuantityAndWarehouseAreListed() throws Exception {
        ProductionActivity activity = open(TestServer.logInAndSync(), Constants.DRAWER_ITEM_PRODUCTION_ORDER, ProductionActivity.class);
        RecyclerView list = activity.findViewById(R.id.production_order_recycler_view);
        // 2 production orders are listed at the start.
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 2);

        // planned order 501: 15 in the van stock
        tapRowShowing(list, "501");
        Dialog details = shownDialogWith(R.id.production_details_item_code);
        ((EditText) details.findViewById(R.id.production_details_planned_quantity)).setText("15");
        details.findViewById(R.id.production_details_warehouse).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The warehouse chooser is a RecyclerView in the latest dialog; Van stock is tapped by its
        // shown name.
        tapRowShowing(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RecyclerView.class), "Van stock");
        // the server can't be reached when the order is saved: the user is told, and saves again once it is back
        int port = server.getPort();
        server.stop();
        details.findViewById(R.id.save_production_order_details).performClick();
        TestServer.waitFor(() -> "The production order was not saved.".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // The new instance goes into the field, so stopServer stops it after the test.
        server = TestServer.start(port);
        // The list-call count before the second save; a higher count shows the list was asked for
        // again.
        int listed = calls(server, "ProductionOrder_List");
        details.findViewById(R.id.save_production_order_details).performClick();
        // the list is read again
        TestServer.waitFor(() -> !details.isShowing() && calls(server, "ProductionOrder_List") > listed && list.getAdapter().getItemCount() == 2);

        JsonObject order = server.table("production_orders").get(0);
        assertEquals(501, order.get("DocNum").getAsInt());
        assertEquals(15.0, order.get("PlannedQuantity").getAsDouble(), 0.001);
        // The order keeps status P and its number 501; only quantity and warehouse change.
        assertEquals("P", order.get("Status").getAsString());
        assertTrue(shows(rowShowing(list, "501"), "02"));
        tapRowShowing(list, "501");
        Dialog again = shownDialogWith(R.id.production_details_item_code);
        // Reopened, the quantity reads 15.0, as a double from the stored order, not the 15 that
        // was typed.
        assertEquals("15.0", ((TextView) again.findViewById(R.id.production_details_planned_quantity)).getText().toString());
    }

    @Test
    public void packOfATransferCopiedFromARequestIsClosedInTheChosenBox() throws Exception {
        StockTransferCopyListActivity copies = open(allow(TestServer.logInAndSync(), R.id.psa_pod_enable_sticker_print), Constants.DRAWER_ITEM_STOCK_TRANSFER_COPY_LIST, StockTransferCopyListActivity.class);
        pickDate(copies.findViewById(R.id.swr_select_from_date), 2026, 10, 1);
        // From 1 November to 31 December 2026, with months zero-based.
        pickDate(copies.findViewById(R.id.swr_select_to_date), 2026, 11, 31);
        copies.findViewById(R.id.fab_get_list).performClick();
        RecyclerView requests = copies.findViewById(R.id.recycler_stock_transfer_copy);
        TestServer.waitFor(() -> requests.getAdapter().getItemCount() == 1);
        // request 801 copied to a stock transfer
        row(requests, 0).findViewById(R.id.stock_transfer_copy_to).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView targets = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The first target in the copy-to list opens the stock transfer screen.
        targets.performItemClick(targets.getChildAt(0), 0, 0);
        TestServer.waitFor(() -> shadowOf(copies).peekNextStartedActivity() != null);
        StockTransferActivity transfer = TestServer.started(copies, StockTransferActivity.class);
        // its line picked
        row(transfer.findViewById(R.id.recycler_view_stock_transfer), 0).findViewById(R.id.cb_select_row).performClick();

        // Print opens the sticker dialog, found by its fragment tag.
        transfer.findViewById(R.id.button_print).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment sticker = (DialogFragment) transfer.getSupportFragmentManager().findFragmentByTag("DialogPrintSticker");
        View dialog = sticker.getDialog().getWindow().getDecorView();
        RecyclerView items = dialog.findViewById(R.id.recycler_pod_items_from_pack);
        // the box types the server keeps
        TestServer.waitFor(() -> items.getAdapter().getItemCount() == 1 && ((Spinner) row(items, 0).findViewById(R.id.spinner_pod_item_row)).getCount() == 2);
        ((Spinner) row(items, 0).findViewById(R.id.spinner_pod_item_row)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.sticker_action_close_pack).performClick();
        // Closing the pack stores one row in esd_packs, tied to request 801 and holding item A100
        // in box BOX-L.
        TestServer.waitFor(() -> server.table("esd_packs").size() == 1);

        JsonObject pack = server.table("esd_packs").get(0);
        assertEquals(801, pack.get("OrderEntry").getAsInt());
        JsonObject line = pack.getAsJsonArray("PackItems").get(0).getAsJsonObject();
        assertEquals("A100", line.get("ItemCode").getAsString());
        assertEquals("BOX-L", line.get("BoxTypeID").getAsString());
        // "the pack is closed"
        TestServer.waitFor(() -> shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "המשטח נסגר בהצלחה"));
    }

    @Test
    @Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})
    public void documentIsSentToTheChosenServerPrinter() throws Exception {
        // an open invoice, as the open documents screen opens it
        DocumentHTML activity = TestServer.openInvoice(TestServer.logInAndSync(), "Sunrise Market");
        // its preview shows the PDF's page
        RecyclerView preview = activity.findViewById(R.id.pdf_recycler_view);
        // The preview is ready once its adapter is the PDF adapter, which shows the one page.
        TestServer.waitFor(() -> preview.getAdapter() instanceof PDF_Adapter);
        assertEquals(1, preview.getAdapter().getItemCount());
        // The file name is the part of the stored document URL after its last slash; an empty
        // default gives an empty name.
        String file = context.getSharedPreferences("CurrentDoc", Context.MODE_PRIVATE).getString("document_url", "").replaceAll(".*/", "");

        shadowOf(activity).clickMenuItem(R.id.action_server_print);
        Dialog printers = shownDialogWith(R.id.rv_printers);
        RecyclerView names = printers.findViewById(R.id.rv_printers);
        assertEquals(2, names.getAdapter().getItemCount());
        ((android.widget.CheckBox) rowShowing(names, "Warehouse laser").findViewById(R.id.checkbox_printer)).setChecked(true);
        // Only the checked printer is sent, so the job's Printers array holds that one name.
        printers.findViewById(R.id.btn_print).performClick();
        TestServer.waitFor(() -> server.table("print_jobs").size() == 1);

        JsonObject job = server.table("print_jobs").get(0);
        // The print job refers to the same file the preview showed.
        assertEquals(file, job.get("FileName").getAsString());
        assertEquals("[\"Warehouse laser\"]", job.get("Printers").toString());
    }

    @Test
    public void timeClockListsTheChosenAgentsReports() throws Exception {
        // without an agent the time clock only says so
        DashboardActivity dashboard = TestServer.logIn();
        TimeClockActivity clock = open(dashboard, Constants.DRAWER_ITEM_Time_Clock, TimeClockActivity.class);
        // With no agent chosen, the time clock shows only the hint.
        assertTrue(shows(clock.getWindow().getDecorView(), context.getString(R.string.common_hint_agent_not_selected)));

        // Chooses the agent with their code, then opens the time clock again so it loads that
        // agent's reports.
        chooseAgent(dashboard, "Sarah Agent", "2468");
        TimeClockActivity activity = open(dashboard, Constants.DRAWER_ITEM_Time_Clock, TimeClockActivity.class);
        RecyclerView list = activity.findViewById(R.id.recycler_view_clock);
        TestServer.waitFor(() -> list.getAdapter() != null);
        // Sarah's entrance and exit, newest first
        assertEquals(2, list.getAdapter().getItemCount());
        // Newest first: row 0 is the exit at 17:05, row 1 the entrance.
        assertEquals("17:05", text(row(list, 0), R.id.time_clock_time));
        assertEquals("Sarah Agent", text(row(list, 1), R.id.time_clock_agent_name));
    }
}
