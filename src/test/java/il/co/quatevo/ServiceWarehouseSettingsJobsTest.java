/*
 * Runs the production, warehouse, service, settings and label printing screens, plus the app's
 * boot handling, against a local test server started before each test and stopped after it. Each
 * test logs in, often syncs, and then opens a screen through the drawer or runs a task directly.
 * It acts on views and dialogs, waits for background work, and checks the rows the server recorded
 * in its tables or call log together with what the screen shows. Several tests stop the server,
 * check the failure message and restart it on the same port so the app's requests reach it again.
 * The field is then reassigned so the after-hook stops the new instance.
 */
package il.co.quatevo;

import static il.co.quatevo.TestServer.addItem;
import static il.co.quatevo.TestServer.allow;
import static il.co.quatevo.TestServer.find;
import static il.co.quatevo.TestServer.last;
import static il.co.quatevo.TestServer.open;
import static il.co.quatevo.TestServer.pickCustomer;
import static il.co.quatevo.TestServer.pickDate;
import static il.co.quatevo.TestServer.pickItem;
import static il.co.quatevo.TestServer.row;
import static il.co.quatevo.TestServer.rowText;
import static il.co.quatevo.TestServer.shownDialogWith;
import static il.co.quatevo.TestServer.syncAll;
import static il.co.quatevo.TestServer.tapRowShowing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import il.co.quatevo.db.Constants;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.old_lib.objects.stock_transfer.StockTransferDetails;
import il.co.quatevo.old_lib.tasks.Task_Get_Item_History;
import il.co.quatevo.old_lib.tasks.Task_Get_Item_Inventory_And_Price;
import il.co.quatevo.old_lib.tasks.Task_Get_Items_Serial_Numbers;
import il.co.quatevo.sync_manager.AlarmReceiver;
import il.co.quatevo.ux.DashboardActivity;
import il.co.quatevo.ux.Syncronize;
import il.co.quatevo.ux.Syncronize_;
import il.co.quatevo.ux.production.DialogProductionReceiptDetails;
import il.co.quatevo.ux.production.ProductionActivity;
import il.co.quatevo.ux.sales.DialogLabelAmount;
import il.co.quatevo.ux.sales.DocumentHTML;
import il.co.quatevo.ux.sales.Sales;
import il.co.quatevo.ux.service.ServiceActivity;
import il.co.quatevo.ux.settings.SystemSettings;
import il.co.quatevo.ux.wms.PickListActivity;
import il.co.quatevo.ux.wms.StockTransferActivity;
import il.co.quatevo.ux.wms.StockTransferCopyListActivity;
import il.co.quatevo.ux.wms.StockWarehouseReportActivity;
import il.co.quatevo.ux.wms.stock_counting.StockCountingActivity;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ErpServerStub;

/**
 * Jobs of the settings, service, maps and time clock, warehouse, production and packing areas
 * (A9, A11, A13-A16) and the parts Android starts (B), each run as the app starts it against the
 * server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceWarehouseSettingsJobsTest {

    /**
     * Reassigned when a test restarts the server, so later assertions and the after-hook use the
     * running instance.
     */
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
    public void receiptFromProductionIsCreatedForAReleasedOrder() throws Exception {
        ProductionActivity activity = open(TestServer.logIn(), Constants.DRAWER_ITEM_PRODUCTION_ORDER, ProductionActivity.class);
        RecyclerView list = activity.findViewById(R.id.production_order_recycler_view);
        // The server lists two production orders; row 0 is the released order 502.
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 2);

        // released order 502 offers the receipt from production
        row(list, 0).performClick();
        ((AlertDialog) shownDialogWith(R.id.production_details_item_code)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The receipt dialog proposes 4.0 as the quantity. The test overrides it with 3 so the
        // sent line can be told apart from the proposal.
        AlertDialog create = (AlertDialog) shownDialogWith(R.id.receipt_production_quantity);
        assertEquals("4.0", ((EditText) create.findViewById(R.id.receipt_production_quantity)).getText().toString());
        ((EditText) create.findViewById(R.id.receipt_production_quantity)).setText("3");
        create.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Two receipts means one new receipt beside receipt 701, which the server already held.
        // The closed dialog shows that the app accepted the answer.
        TestServer.waitFor(() -> server.table("production_receipts").size() == 2 && !create.isShowing());

        // last gives the newest receipt, the one just created.
        JsonObject receipt = last(server.table("production_receipts"));
        JsonObject line = receipt.getAsJsonArray("Lines").get(0).getAsJsonObject();
        assertEquals(502, line.get("BaseRef").getAsInt());
        // Quantity arrives as the text "3", and BaseRef ties the line to order 502.
        assertEquals("3", line.get("Quantity").getAsString());
        assertEquals("C", line.get("TranType").getAsString());
        // the drawer's receipts from production list it above receipt 701
        ProductionActivity receiptsScreen = open(activity, Constants.DRAWER_ITEM_RECEIPT_FROM_PRODUCTION, ProductionActivity.class);
        RecyclerView receipts = receiptsScreen.findViewById(R.id.production_receipt_recycler_view);
        TestServer.waitFor(() -> receipts.getAdapter().getItemCount() == 2);
        // The new receipt sorts above receipt 701. Its row reads its due date, a space and its
        // number, while 701's row also carries its remark text.
        assertEquals(receipt.get("DueDate").getAsString() + " " + receipt.get("DocNum").getAsString(), TestServer.rowTexts(receipts, 0));
        assertEquals("2026-12-01 701 Receipt from production", TestServer.rowTexts(receipts, 1));

        // its details list the line created, named from its item
        row(receipts, 0).performClick();
        // Picks the shown dialog that is a receipt details dialog, not just the latest one.
        Dialog details = TestServer.shownDialog(d -> d instanceof DialogProductionReceiptDetails);
        RecyclerView lines = find(details.getWindow().getDecorView(), RecyclerView.class);
        assertEquals(1, lines.getAdapter().getItemCount());
        assertEquals("Olive oil 1L", TestServer.rowTexts(lines, 0));
    }

    @Test
    public void stockPerWarehouseReportListsTheServersStock() throws Exception {
        DashboardActivity dashboard = TestServer.logIn();
        // The sync puts the items on the device, so the item picker can find Tahini 500g.
        syncAll(open(dashboard, Constants.DRAWER_ITEM_Synchronize, Syncronize_.class));
        StockWarehouseReportActivity activity = open(dashboard, Constants.DRAWER_ITEM_STOCK_WAREHOUSE_REPORT, StockWarehouseReportActivity.class);
        pickItem(activity.findViewById(R.id.swr_select_item), "Tahini 500g");
        RecyclerView list = activity.findViewById(R.id.recycler_stock_warehouse_report);
        activity.findViewById(R.id.fab_get_warehouse_report_list).performClick();
        // one header for the item, then its stock in the two warehouses: on hand, and available
        // after what is committed and on order
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 3);
        // Main warehouse shows 300 on hand and 350 available, so there the quantity on order
        // exceeds the committed quantity by 50. In the van both figures are 80, so the two cancel
        // out.
        assertEquals("Main warehouse 300.00 350.00", rowText(list, 1, R.id.swr_whs_name) + " "
                + rowText(list, 1, R.id.swr_on_hand) + " " + rowText(list, 1, R.id.swr_available_inv));
        assertEquals("Van stock 80.00 80.00", rowText(list, 2, R.id.swr_whs_name) + " "
                + rowText(list, 2, R.id.swr_on_hand) + " " + rowText(list, 2, R.id.swr_available_inv));
    }

    @Test
    public void stockCountingIsOpenedEditedAndUpdated() throws Exception {
        StockCountingActivity activity = open(TestServer.logIn(), Constants.DRAWER_ITEM_STOCK_COUNTING, StockCountingActivity.class);
        RecyclerView list = activity.findViewById(R.id.recycler_stock_counting_list);
        // The server lists exactly one stock count.
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 1);

        row(list, 0).performClick();
        // The count-by-item button is clicked only after tapping the count has expanded the button
        // menu.
        TestServer.waitFor(() -> activity.mFab.isExpanded());
        activity.findViewById(R.id.count_by_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Counting by item shows one line, together with the remarks the server held.
        RecyclerView lines = activity.findViewById(R.id.stock_counting_details_recycler);
        assertEquals(1, lines.getAdapter().getItemCount());
        EditText remarks = activity.findViewById(R.id.stock_counting_details_remarks);
        assertEquals("Shelf A", remarks.getText().toString());
        remarks.setText("Shelf A recounted");
        // the server can't be reached when the count is saved: the user is told, and saves again once it is back
        int port = server.getPort();
        server.stop();
        // Robolectric hands the activity a menu item with id 1, the id the screen handles as save.
        shadowOf(activity).clickMenuItem(1);
        TestServer.waitFor(() -> "The stock count was not saved.".equals(ShadowToast.getTextOfLatestToast()));
        // Reassigned so the assertions and the after-hook use the restarted server.
        server = TestServer.start(port);
        // the toolbar's save icon
        shadowOf(activity).clickMenuItem(1);
        TestServer.waitFor(() -> "Shelf A recounted".equals(server.table("stock_counts").get(0).get("Remarks").getAsString()));
        // The counted quantity of 118 comes through the failed and repeated save unchanged.
        assertEquals(118.0, server.table("stock_counts").get(0).getAsJsonArray("Lines").get(0).getAsJsonObject().get("CountQty").getAsDouble(), 0.001);
    }

    @Test
    public void pickListOfAnOpenOrderIsPickedAndBecomesADeliveryNote() throws Exception {
        PickListActivity activity = open(TestServer.logIn(), Constants.DRAWER_ITEM_PICK_LIST, PickListActivity.class);
        // orders from the first of November
        pickDate(activity.findViewById(R.id.pick_list_select_from_date), 2026, 10, 1);
        pickDate(activity.findViewById(R.id.pick_list_select_to_date), 2026, 11, 31);
        activity.findViewById(R.id.pick_list_fab).performClick();
        RecyclerView orders = activity.findViewById(R.id.recycler_view_pick_list);
        TestServer.waitFor(() -> orders.getAdapter().getItemCount() == 1);

        // the server can't be reached when the pick list is created: the user is told, and creates it again once it is back
        int port = server.getPort();
        server.stop();
        // The row's pick list button is tapped while the server is down, then again after the
        // restart.
        row(orders, 0).findViewById(R.id.document_copy_options_pick_list).performClick();
        TestServer.waitFor(() -> "The pick list was not created.".equals(ShadowToast.getTextOfLatestToast()));
        server = TestServer.start(port);
        row(orders, 0).findViewById(R.id.document_copy_options_pick_list).performClick();
        Dialog pick = shownDialogWith(R.id.recycler_view_create_pick_list);
        // Only the digits of the label are kept, so the number 41 is compared without the text
        // around it.
        assertEquals("41", ((TextView) pick.findViewById(R.id.pick_number)).getText().toString().replaceAll("\\D", ""));
        RecyclerView lines = pick.findViewById(R.id.recycler_view_create_pick_list);
        View line = row(lines, 0);
        // 50 typed after the line was marked picked unmarks it: the released 5 can't be exceeded
        ((EditText) line.findViewById(R.id.picked_quantity)).setText("5");
        // Marks the line picked at 5, the released quantity.
        line.findViewById(R.id.picked_button).performClick();
        ((EditText) line.findViewById(R.id.picked_quantity)).setText("50");
        // Typing 50 over a picked line unmarks it, so the update button is disabled.
        assertFalse(pick.findViewById(R.id.update_pick_list).isEnabled());
        ((EditText) line.findViewById(R.id.picked_quantity)).setText("5");
        // Setting the quantity back to 5 and marking the line again lets the update go through.
        line.findViewById(R.id.picked_button).performClick();
        pick.findViewById(R.id.update_pick_list).performClick();
        // The delivery note button becomes enabled only once the pick list update has been
        // accepted.
        TestServer.waitFor(() -> pick.findViewById(R.id.create_auto_delivery_note_doc).isEnabled());
        JsonObject picked = server.table("pick_lists").get(0).getAsJsonArray("Lines").get(0).getAsJsonObject();
        assertEquals(5.0, picked.get("PickedQuantity").getAsDouble(), 0.001);

        pick.findViewById(R.id.create_auto_delivery_note_doc).performClick();
        TestServer.waitFor(() -> server.table("delivery_notes").size() == 1 && !pick.isShowing());
        // AbsEntry 41 ties the delivery note to pick list 41.
        assertEquals(41, server.table("delivery_notes").get(0).get("AbsEntry").getAsInt());
    }

    @Test
    public void stockTransferBetweenTwoWarehousesIsCreated() throws Exception {
        DashboardActivity dashboard = TestServer.logIn();
        TestServer.syncAll(TestServer.open(dashboard, Constants.DRAWER_ITEM_Synchronize, Syncronize_.class));
        StockTransferActivity activity = TestServer.open(dashboard, Constants.DRAWER_ITEM_STOCK_TRANSFER, StockTransferActivity.class);
        activity.findViewById(R.id.stock_transfer_select_from_whs).performClick();
        Dialog from = ShadowDialog.getLatestDialog();
        // tapRowShowing taps the warehouse list row with that name; the source warehouse is chosen
        // first.
        tapRowShowing(find(from.getWindow().getDecorView(), RecyclerView.class), "Main warehouse");
        activity.findViewById(R.id.stock_transfer_select_to_whs).performClick();
        Dialog to = ShadowDialog.getLatestDialog();
        // A different dialog that is showing proves the destination picker was opened fresh rather
        // than the first dialog being reused.
        assertTrue(to != from && to.isShowing());
        tapRowShowing(find(to.getWindow().getDecorView(), RecyclerView.class), "Van stock");
        addItem(activity.findViewById(R.id.recycler_view_item_catalog), "Olive oil 1L", "6");
        // the "create document" button of the button menu
        ViewGroup menu = activity.findViewById(R.id.fab_stock_transfer_menu);
        String create = context.getString(R.string.common_create_document);
        // The create button is found by its label among the floating menu's children, since the
        // menu holds several buttons.
        for (int i = 0; i < menu.getChildCount(); i++) {
            View button = menu.getChildAt(i);
            if (button instanceof FloatingActionButton && create.equals(((FloatingActionButton) button).getLabelText())) {
                button.performClick();
            }
        }
        Dialog done = shownDialogWith(R.id.tv_swdd_massage);

        JsonObject transfer = last(server.table("stock_transfers"));
        // Main warehouse has code 01 and Van stock 02. Filler holds the source warehouse and
        // ToWhsCode the destination.
        assertEquals("01", transfer.get("Filler").getAsString());
        assertEquals("02", transfer.get("ToWhsCode").getAsString());
        JsonObject line = transfer.getAsJsonArray("Lines").get(0).getAsJsonObject();
        assertEquals("A100", line.get("ItemCode").getAsString());
        assertEquals(6.0, line.get("Quantity").getAsDouble(), 0.001);
        // The result dialog's message names the new transfer's DocNum.
        assertTrue(((TextView) done.findViewById(R.id.tv_swdd_massage)).getText().toString()
                .contains(transfer.get("DocNum").getAsString()));
    }

    @Test
    public void stockTransferRequestIsListedAndOpensForEditing() throws Exception {
        StockTransferCopyListActivity activity = TestServer.open(TestServer.logIn(),
                Constants.DRAWER_ITEM_STOCK_TRANSFER_COPY_LIST, StockTransferCopyListActivity.class);
        pickDate(activity.findViewById(R.id.swr_select_from_date), 2026, 10, 1);
        pickDate(activity.findViewById(R.id.swr_select_to_date), 2026, 11, 31);
        activity.findViewById(R.id.fab_get_list).performClick();
        RecyclerView list = activity.findViewById(R.id.recycler_stock_transfer_copy);
        // only the request: the spinner starts on transfer requests
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == 1);
        View request = row(list, 0);
        // Digits only, as with the pick number: request 801.
        assertEquals("801", ((TextView) request.findViewById(R.id.stc_doc_num)).getText().toString().replaceAll("\\D", ""));

        request.findViewById(R.id.stock_transfer_copy_edit).performClick();
        // The edit button starts the transfer screen, so the test waits until an intent is queued.
        TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent edit = shadowOf(activity).peekNextStartedActivity();
        assertEquals(StockTransferActivity.STOCK_TRANSFER_EDIT, edit.getAction());
        // The request travels as a serializable extra carrying its number and lines: 801, with 12
        // units on the first line.
        StockTransferDetails details = (StockTransferDetails) edit.getSerializableExtra("stockTransferDetails");
        assertEquals(801, details.doc.DocNum);
        assertEquals(12.0, details.doc.Lines.get(0).Quantity, 0.001);

        // its customer C1001 is not on the device yet: the transfer offers the old sync screen,
        // which brings the customers and warehouses
        StockTransferActivity transfer = TestServer.started(activity, StockTransferActivity.class);
        shownDialogWith(R.id.sync_required_dialog_go_to_sync_btn).findViewById(R.id.sync_required_dialog_go_to_sync_btn).performClick();
        Syncronize sync = TestServer.started(transfer, Syncronize.class);
        // The sync screen is started with the action that syncs only customers and warehouses.
        assertEquals(Syncronize.ACTION_SYNC_BP_AND_WHS, sync.getIntent().getAction());
        GeneralRoomHandler database = new GeneralRoomHandler(RuntimeEnvironment.getApplication());
        // Waits until that sync has stored both the customer and warehouse 02.
        TestServer.waitFor(() -> database.getBPCard("C1001") != null && database.getWarehouse("02") != null);
        assertEquals("Green Grocers Ltd", database.getBPCard("C1001").getCardName());
        assertEquals("Van stock", database.getWarehouse("02").getWhsName());
    }

    @Test
    public void stockTransferRequestsWatchedForOneCustomerKeepItThroughClear() throws Exception {
        DashboardActivity dashboard = TestServer.logInAndSync();
        // Both preferences are written before the screen opens, so it reads the watch switch and
        // the default customer when it starts.
        context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE).edit().putBoolean("enable_watch_transfer_request", true)
                .putString("default_bp_code_default_preferences", "C1001").apply();
        StockTransferCopyListActivity activity = TestServer.open(dashboard, Constants.DRAWER_ITEM_STOCK_TRANSFER_COPY_LIST, StockTransferCopyListActivity.class);
        // the menu's clear
        shadowOf(activity).clickMenuItem(0);
        assertEquals("Green Grocers Ltd", ((TextView) activity.findViewById(R.id.swr_bp_name)).getText().toString());
    }

    @Test
    public void equipmentCardIsAddedOnTheServer() throws Exception {
        DashboardActivity dashboard = TestServer.logInAndSync();
        ServiceActivity activity = TestServer.open(dashboard, Constants.DRAWER_ITEM_ServiceEquipment, ServiceActivity.class);
        // the fragment's "add" menu item
        shadowOf(activity).clickMenuItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment added = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("equipmentCard_dialog");
        View view = added.getDialog().getWindow().getDecorView();
        pickCustomer(view.findViewById(R.id.equipment_card_select_bp), "Green Grocers Ltd");
        pickItem(view.findViewById(R.id.equipment_card_select_item), "Espresso machine");
        ((EditText) view.findViewById(R.id.et_serial_num)).setText("SN-B200-0002");
        // the server can't be reached when the card is saved: the user is told, and saves again once it is back
        int port = server.getPort();
        server.stop();
        view.findViewById(R.id.save_equipment_card).performClick();
        TestServer.waitFor(() -> "The equipment card was not saved.".equals(ShadowToast.getTextOfLatestToast()));
        server = TestServer.start(port);
        // Counted after the restart, since the new server's table is the one expected to grow.
        int before = server.table("equipment").size();
        view.findViewById(R.id.save_equipment_card).performClick();
        TestServer.waitFor(() -> server.table("equipment").size() == before + 1);
        JsonObject equipment = last(server.table("equipment"));
        assertEquals("C1001", equipment.get("CardCode").getAsString());
        assertEquals("B200", equipment.get("ItemCode").getAsString());
        // Waits for the add dialog to be removed, so the lookup by the same tag below finds the
        // card shown by the serial search.
        TestServer.waitFor(() -> !added.isAdded());

        // its serial finds it, at the customer's address
        ((EditText) activity.findViewById(R.id.et_serial_num)).setText("SN-B200-0002");
        activity.findViewById(R.id.search_serial_num).performClick();
        TestServer.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("equipmentCard_dialog") != null);
        // The search shows the found card in a dialog fragment under the same tag as the add
        // dialog.
        View card = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("equipmentCard_dialog")).getDialog().getWindow().getDecorView();
        assertEquals("Green Grocers Ltd", TestServer.text(card, R.id.equipment_card_bp_name));
        assertEquals("12 Herzl St", TestServer.text(card, R.id.equipment_card_street));
        assertEquals("Haifa", TestServer.text(card, R.id.equipment_card_city));
    }

    @Test
    public void bootReArmsTheDailySyncAlarm() throws Exception {
        // auto sync switched on in the system settings, at 03:30 picked in its dialog
        SystemSettings settings = open(TestServer.logIn(), Constants.DRAWER_ITEM_Settings_system, SystemSettings.class);
        ((CompoundButton) settings.findViewById(R.id.ssa_switch_enable_auto_sync)).setChecked(true);
        // Checking the switch opens the auto sync dialog. Tapping its card view opens the time
        // picker, which is confirmed at 03:30 before the auto sync dialog itself is confirmed.
        AlertDialog autoSync = (AlertDialog) ShadowDialog.getLatestDialog();
        find(autoSync.getWindow().getDecorView(), CardView.class).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(3, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        autoSync.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the saved setting schedule its alarm.
        shadowOf(Looper.getMainLooper()).idle();
        // the device restarts without its alarms, and starts up
        AlarmManager alarms = context.getSystemService(AlarmManager.class);
        // Cancelling the scheduled alarm copies what a reboot does to alarms, so only the boot
        // broadcast can schedule it again.
        alarms.cancel(shadowOf(alarms).getNextScheduledAlarm().operation);
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        // Read in the default time zone, the one the calendar used to set the alarm: 3:30,
        // repeating every day.
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(3, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        // The pending intent's saved intent carries the alarm receiver's trigger action.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.ALARM_TRIGGER, fired.getAction());
    }

    /**
     * Runs with the test package's PdfRenderer and page shadows in place of the platform classes.
     */
    @Test
    @Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})
    public void labelsOfADocumentArePrintedByTheServer() throws Exception {
        // The label print permission is allowed before the Sunrise Market invoice opens; the
        // menu's label item depends on it.
        DocumentHTML activity = TestServer.openInvoice(allow(TestServer.logInAndSync(), R.id.psa_pod_enable_sticker_print), "Sunrise Market");
        shadowOf(activity).clickMenuItem(R.id.action_label_print);
        shadowOf(Looper.getMainLooper()).idle();
        // The label dialog is found by its fragment tag once idling has let it attach.
        DialogLabelAmount dialog = (DialogLabelAmount) activity.getSupportFragmentManager().findFragmentByTag("dialogLabelAmount");
        ((EditText) dialog.getView().findViewById(R.id.quantity)).setText("3");
        dialog.getView().findViewById(R.id.print).performClick();
        TestServer.waitFor(() -> server.table("print_jobs").size() == 1);

        JsonObject job = server.table("print_jobs").get(0);
        // One job for invoice 1002, document type 4, with TotalPages equal to the 3 labels typed.
        assertEquals(1002, job.get("DocNum").getAsInt());
        assertEquals(4, job.get("DocType").getAsInt());
        assertEquals(3, job.get("TotalPages").getAsInt());

        // raised, typed back to 1 and lowered: still one label, not none
        shadowOf(activity).clickMenuItem(R.id.action_label_print);
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is looked up again after the second menu click.
        dialog = (DialogLabelAmount) activity.getSupportFragmentManager().findFragmentByTag("dialogLabelAmount");
        dialog.getView().findViewById(R.id.fab_add).performClick();
        ((EditText) dialog.getView().findViewById(R.id.quantity)).setText("1");
        dialog.getView().findViewById(R.id.fab_remove).performClick();
        dialog.getView().findViewById(R.id.print).performClick();
        TestServer.waitFor(() -> server.table("print_jobs").size() == 2);
        // The second job's TotalPages is 1.
        assertEquals(1, server.table("print_jobs").get(1).get("TotalPages").getAsInt());
    }

    @Test
    public void itemHistoryWithOnlyADocumentCountSetReachesEarlierDocuments() throws Exception {
        DashboardActivity dashboard = TestServer.logIn();
        // the history settings hold 5 documents and no time period
        context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE).edit().putInt("item_history_num_of_documents", 5).apply();
        // One slot per task, each filled by that task's callback. The array lets the lambdas store
        // results that the wait below can read.
        String[] answers = new String[2];
        // Both tasks run with the same token, item, number and customer arguments, so their
        // answers can be checked alike.
        new Task_Get_Item_History(dashboard, result -> answers[0] = result).execute("token", "B100", "2", "C1002");
        new Task_Get_Item_Inventory_And_Price(dashboard, result -> answers[1] = result).execute("token", "B100", "2", "C1002");
        // Waits until both callbacks have delivered.
        TestServer.waitFor(() -> answers[0] != null && answers[1] != null);
        // both hold the coffee of invoice 1002, dated 2026-11-10
        for (String answer : answers)
            assertEquals(1, JsonParser.parseString(answer).getAsJsonObject().getAsJsonArray("itemHistory").size());
    }

    @Test
    public void serialNumbersAskedForWithoutAnItemReachTheServer() throws Exception {
        // the order screen asks for the serial numbers of the warehouse, no item chosen
        Sales sales = open(TestServer.logIn(), Constants.DRAWER_ITEM_Sales_Orders, Sales.class);
        // The task is executed directly, with the order screen as its context.
        new Task_Get_Items_Serial_Numbers(sales).execute("17", "1001", "C1001");
        // The log entry is the path followed by a 200 status, so the request reached the server
        // and was answered.
        TestServer.waitFor(() -> server.calls().contains("/B1_API.svc/ItemSerialNumbers 200"));
    }
}
