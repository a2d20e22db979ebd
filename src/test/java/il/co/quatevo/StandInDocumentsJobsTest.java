/*
 * Drives the app end to end under Robolectric against the test server: each test logs in through
 * TestServer, opens a screen from the drawer or a document view, acts as a user would, and then
 * checks both what the screen shows and what the server recorded in its calls log and tables. A
 * fresh server is started before every test and stopped after it, and a row count taken with
 * size() before an action tells which rows that action added. The tests that open a document view
 * register ShadowPdfRenderer and its page shadow, so the view's PDF handling runs without a native
 * library. Private helpers near the end hold the repeated steps: picking a gallery picture,
 * setting a line's quantity, refreshing the document copy report, building a transfer request,
 * tapping its menu buttons and leaving a screen.
 */
package il.co.quatevo;

import static il.co.quatevo.TestServer.clickDrawerItem;
import static il.co.quatevo.TestServer.find;
import static il.co.quatevo.TestServer.open;
import static il.co.quatevo.TestServer.openInvoice;
import static il.co.quatevo.TestServer.openWithManagerPassword;
import static il.co.quatevo.TestServer.pickCustomer;
import static il.co.quatevo.TestServer.pickDate;
import static il.co.quatevo.TestServer.row;
import static il.co.quatevo.TestServer.rowText;
import static il.co.quatevo.TestServer.shownDialog;
import static il.co.quatevo.TestServer.shownDialogWith;
import static il.co.quatevo.TestServer.tapRowShowing;
import static il.co.quatevo.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.github.clans.fab.FloatingActionButton;
import com.google.gson.JsonObject;

import il.co.quatevo.db.Constants;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.db.QuateVo.entities.transactions;
import il.co.quatevo.objects.BpPaymentDetails;
import il.co.quatevo.objects.DocumentType;
import il.co.quatevo.objects.LastReceipt;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.payment.Credit_Card;
import il.co.quatevo.services.ExportSettingsService;
import il.co.quatevo.ux.BPActivity;
import il.co.quatevo.ux.DashboardActivity;
import il.co.quatevo.ux.SerialNumbersDialog;
import il.co.quatevo.ux.Syncronize_;
import il.co.quatevo.ux.receipts.ReceiptsActivity;
import il.co.quatevo.ux.reports.Reports;
import il.co.quatevo.ux.sales.DocumentHTML;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.ux.sales.Sales;
import il.co.quatevo.ux.settings.permission_settings.PermissionsSettingsActivity;
import il.co.quatevo.ux.settings.SettingsToolsDialog;
import il.co.quatevo.ux.settings.SystemSettings;
import il.co.quatevo.ux.wms.StockTransferActivity;
import il.co.quatevo.ux.wms.StockTransferCopyListActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import server.ErpServerStub;

/**
 * Jobs whose answers the server stand-in computes from the documents, receipts and settings it
 * holds: a document's PDF, an invoice paid by a receipt, the customer's history, the
 * server version check after login and the settings export and import; an order edited after
 * part of it was copied, a receipt applying more than it pays and the line totals of a transfer
 * request made in the app; the serial picked for a serial-managed item on an invoice,
 * no longer offered once sold; the card details a receipt keeps on the device; a gallery
 * picture attached to an invoice;
 * each started from Login in demo mode and the drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class StandInDocumentsJobsTest {

    /**
     * The server for the current test; its calls() log and table() rows are what the tests check
     * the app's requests against.
     */
    private ErpServerStub server;
    /**
     * The Robolectric application, used to read strings and the app's SharedPreferences files that
     * the tests set up or inspect.
     */
    private Context context;

    /**
     * Runs before every test, so each test works against a server started for it alone.
     */
    @Before
    public void startServer() throws Exception {
        server = TestServer.start();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Runs after every test, failed ones included, so a server left running cannot answer the next
     * test's requests.
     */
    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The PDF menu item leads to a viewer intent, which is not started within the click itself, so
     * the test polls with waitFor before reading the started activity.
     */
    @Test
    @Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})
    public void documentPdfIsBuiltFromTheDocumentAndOpened() throws Exception {
        DocumentHTML activity = openInvoice(TestServer.logInAndSync(), "Sunrise Market");
        shadowOf(activity).clickMenuItem(R.id.action_adobe);
        TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        // the viewer is asked to open the PDF the server built of invoice 1002
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        // The logged entry holds the path segments theToken, 4 and 1002, followed by the status
        // 200, and must match exactly.
        assertTrue(server.calls().contains("/B1_API.svc/DocumentPDF/theToken/4/1002 200"));
        // ISO_8859_1 maps every byte to exactly one char, so the binary file reads without
        // replacement characters and its header can be compared as text.
        String pdf = new String(Files.readAllBytes(new File(Const_Lib.PATH_ROOT + "lastDocument.pdf").toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(pdf.startsWith("%PDF-"));
    }

    /**
     * With SDK_INT set to 29, the app resolves the picked picture through the provider that
     * attachFromGallery registers. The cursor puts _display_name after _id and _data, and the
     * attach dialog must still show its save button.
     */
    @Test
    @Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})
    public void galleryPictureAttachedOnAndroid10IsFoundWhateverTheGallerysColumnOrder() throws Exception {
        DocumentHTML activity = openInvoice(TestServer.logInAndSync(), "Sunrise Market");
        // The real SDK level is kept so the finally block can restore it; SDK_INT is a static
        // field shared by every later test in the same JVM.
        int sdk = Build.VERSION.SDK_INT;
        // Reflection is needed because Build.VERSION.SDK_INT is final; the change reaches only
        // code that reads the field after this line.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        try {
            // the gallery's picture 7, its columns in the gallery's own order
            Dialog attach = attachFromGallery(activity, selection -> {
                MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "_data", "_display_name"});
                cursor.addRow(new Object[] {7, "/sdcard/DCIM/Camera/shelf.jpg", "shelf.jpg"});
                return cursor;
            });
            // the picture is shown, ready to be sent
            assertEquals(View.VISIBLE, attach.findViewById(R.id.button_attached_save).getVisibility());
        } finally {
            // Restored even when an assertion fails, so other tests don't run as if on SDK 29.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    /**
     * The provider returns the picture's row only for a query with no selection, and an empty
     * cursor for any query that has one. A lookup that filters therefore finds nothing, and the
     * select-image error message must be shown instead of an attachment.
     */
    @Test
    @Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})
    public void galleryPictureNoLongerInTheGalleryIsRefusedWithAMessage() throws Exception {
        DocumentHTML activity = openInvoice(TestServer.logInAndSync(), "Sunrise Market");
        // the picked picture 7 is gone when the gallery is asked for its file
        attachFromGallery(activity, selection -> {
            MatrixCursor cursor = new MatrixCursor(new String[] {"_id", "_data"});
            if (selection == null)
                cursor.addRow(new Object[] {7, "/sdcard/DCIM/Camera/shelf.jpg"});
            return cursor;
        });
        // the user is told the picture can't be used
        assertTrue(TestServer.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), context.getString(R.string.document_html_error_select_image_message)));
    }

    @Test
    @Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})
    public void emailPickerSearchOfDeviceContactsBeforeTheirPermissionFindsNothing() throws Exception {
        DocumentHTML activity = openInvoice(TestServer.logInAndSync(), "Sunrise Market");
        shadowOf(activity).clickMenuItem(R.id.action_directly_to_bp_email);
        // Opens the contact picker from the recipient field of the email dialog that the menu item
        // showed; the picker then becomes the latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.search_contact_ed_to).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // device contacts, tapped before the contacts permission is granted, then a search typed
        picker.findViewById(R.id.selected_device_contacts).performClick();
        ((SearchView) picker.findViewById(R.id.searchbox_contact_list)).setQuery("sun", false);
        // The search set with setQuery and submit false reaches only the text-change listener, as
        // typing would. With no permission granted, the not-found view must be visible.
        assertEquals(View.VISIBLE, picker.findViewById(R.id.not_found_contacts).getVisibility());
    }

    /**
     * Copying invoice 1004 to a receipt opens the receipts screen with that invoice as its only
     * open balance, ticked. A cash payment of its full 348.66, sent once, clears it, so the
     * customer's next receipt has no open balance.
     */
    @Test
    @Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})
    public void invoiceCopiedToAReceiptIsPaidAndLeavesTheOpenBalances() throws Exception {
        DashboardActivity dashboard = TestServer.logInAndSync();
        // invoice 1004 copied to a receipt from its document view
        DocumentHTML invoice = openInvoice(dashboard, "Blue Harbor Cafe");
        // Clicks the menu item with id 99; idling the main looper lets the choice dialog it brings
        // up be shown before ShadowDialog reads it.
        shadowOf(invoice).clickMenuItem(99);
        shadowOf(Looper.getMainLooper()).idle();
        ListView choices = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Every choice whose documentType is 7 is clicked; the loop does not stop at the first
        // match.
        for (int i = 0; i < choices.getCount(); i++) {
            if (((DocumentType) choices.getItemAtPosition(i)).documentType == 7) {
                choices.performItemClick(choices.getChildAt(i), i, i);
            }
        }
        // The receipts screen is not started within the item click, so the test polls for the
        // started intent before building the activity from it.
        TestServer.waitFor(() -> shadowOf(invoice).peekNextStartedActivity() != null);
        ReceiptsActivity receipt = TestServer.started(invoice, ReceiptsActivity.class);
        // the invoice is payable and the screen ticks it
        RecyclerView open = receipt.findViewById(R.id.receipts_activity_open_balances_recycler_view);
        // Waits until the adapter is set and holds exactly the one invoice; the open balances load
        // after the screen is created.
        TestServer.waitFor(() -> open.getAdapter() != null && open.getAdapter().getItemCount() == 1);
        assertEquals("1004", ((TextView) row(open, 0).findViewById(R.id.doc_num)).getText().toString());
        // Advances the main looper's clock by one second, so delayed work the screen posts runs
        // before the checkbox is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(((CompoundButton) row(open, 0).findViewById(R.id.checkbox_open_balance)).isChecked());

        // a lone minus sign is not taken as a sum
        ((EditText) receipt.findViewById(R.id.cash_fragment_CashSum_editText)).setText("-");
        // If saving with "-" threw, the test would end here; the sum 348.66 checked below shows
        // the next entry replaced it.
        receipt.findViewById(R.id.cash_fragment_save_changes_btn).performClick();
        // paid in cash
        ((EditText) receipt.findViewById(R.id.cash_fragment_CashSum_editText)).setText("348.66");
        receipt.findViewById(R.id.cash_fragment_save_changes_btn).performClick();
        // The row count before sending, so the later check can tell how many receipts the two taps
        // added.
        int before = server.table("receipts").size();
        // tapped twice before the reply: one receipt is sent
        receipt.findViewById(R.id.receipts_activity_create_btn).performClick();
        receipt.findViewById(R.id.receipts_activity_create_btn).performClick();
        // Waits first for a new receipt row, then for every progress dialog to close, so a second
        // send started by the second tap has time to land before the count is checked.
        TestServer.waitFor(() -> server.table("receipts").size() > before);
        TestServer.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof android.app.ProgressDialog && d.isShowing()));
        // Exactly one more row: the double tap must not create two receipts.
        assertEquals(before + 1, server.table("receipts").size());
        List<JsonObject> receipts = server.table("receipts");
        // The last row is read as the one this test added. It must carry customer code C1003, with
        // the whole 348.66 in cash and applied to DocEntry 1004.
        JsonObject created = receipts.get(receipts.size() - 1);
        assertEquals("C1003", created.get("CardCode").getAsString());
        assertEquals(348.66, created.getAsJsonObject("payment").getAsJsonObject("cash").get("CashSum").getAsDouble(), 0.001);
        JsonObject paid = created.getAsJsonObject("payment").getAsJsonArray("openInvoiceList").get(0).getAsJsonObject();
        assertEquals(1004, paid.get("DocEntry").getAsInt());
        assertEquals(348.66, paid.get("SumApplied").getAsDouble(), 0.001);

        // the next receipt for the customer, from the drawer, has nothing left to pay
        ReceiptsActivity next = open(dashboard, Constants.DRAWER_ITEM_Receipts, ReceiptsActivity.class);
        pickCustomer(next.findViewById(R.id.receipts_activity_select_bp_btn), "Blue Harbor Cafe");
        RecyclerView none = next.findViewById(R.id.receipts_activity_open_balances_recycler_view);
        // Here the wait is for the adapter only, since an empty list is the expected result and a
        // wait for a positive item count would never end.
        TestServer.waitFor(() -> none.getAdapter() != null);
        assertEquals(0, none.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, next.findViewById(R.id.receipts_activity_open_balances_empty).getVisibility());
    }

    /**
     * The customer card, opened from the customers list, shows on its history tab with orders
     * chosen a header row for each document followed by that document's lines.
     */
    @Test
    public void customerHistoryListsTheLinesOfItsDocuments() throws Exception {
        // the customer card as the customers list opens it
        BPActivity customers = open(TestServer.logInAndSync(), Constants.DRAWER_ITEM_Customers_customers, BPActivity.class);
        RecyclerView list = customers.findViewById(R.id.bprv);
        // The customers list fills after the screen opens, so the tap waits for at least one row.
        TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        tapRowShowing(list, "Green Grocers Ltd");
        Dialog card = shownDialogWith(R.id.bp_history_btn_tv);

        // the history tab, orders chosen
        card.findViewById(R.id.bp_history_btn_tv).performClick();
        ((Spinner) card.findViewById(R.id.spinner_bp_history)).setSelection(1);
        RecyclerView history = card.findViewById(R.id.bp_history_recycler);
        // History rows load after the spinner change. The wait only ensures that some rows are
        // there; the exact count of 3 is asserted next.
        TestServer.waitFor(() -> history.getAdapter() != null && history.getAdapter().getItemCount() > 0);
        // order 1001's header and its two lines
        assertEquals(3, history.getAdapter().getItemCount());
        // Row 0 is the header for order 1001 and row 2 its second line. endsWith allows text in
        // front of the item name.
        assertTrue(((TextView) row(history, 0).findViewById(R.id.headerTitleTextview)).getText().toString().contains("1001"));
        assertTrue(((TextView) row(history, 2).findViewById(R.id.bp_item_history_item_name)).getText().toString().endsWith("Tahini 500g"));
    }

    /**
     * Order 1001 holds 10 olive oil at 32.5 and 24 tahini at 14.9. Invoicing all the oil and 20
     * tahini leaves 4 tahini open; cutting the order's tahini to 20 must then keep the copied oil
     * in its total and close the order.
     */
    @Test
    public void orderPartlyCopiedToAnInvoiceAndThenEditedKeepsItsCopiedLinesAndTotal() throws Exception {
        // order 1001 copied from the document copy report to an invoice of its 10 olive oil and 20 of its 24 tahini
        DashboardActivity dashboard = TestServer.logInAndSync();
        // The type spinner is set to the entry whose documentType is DocumentType.ORDERS; the loop
        // scans every entry.
        Reports report = open(dashboard, Constants.DRAWER_ITEM_Reports_documentCopy, Reports.class);
        Spinner type = report.findViewById(R.id.spinner_doc_type);
        for (int i = 0; i < type.getCount(); i++) {
            if (((DocumentType) type.getItemAtPosition(i)).documentType == DocumentType.ORDERS) type.setSelection(i);
        }
        // The range covers all of November 2026, and listed requires exactly one document in it.
        // Months are passed as Calendar constants.
        pickDate(report.findViewById(R.id.doc_copy_select_from_date), 2026, Calendar.NOVEMBER, 1);
        pickDate(report.findViewById(R.id.doc_copy_select_to_date), 2026, Calendar.NOVEMBER, 30);
        RecyclerView orders = listed(report);
        // Copy-to on the only row opens a list of targets; idling lets that dialog be shown before
        // it is read.
        row(orders, 0).findViewById(R.id.document_copy_options_dialog_copy_to).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView targets = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < targets.getCount(); i++) {
            // The target whose documentType is 4 is clicked, and the Sales screen for the copy is
            // taken from the intent it starts.
            if (((DocumentType) targets.getItemAtPosition(i)).documentType == 4) targets.performItemClick(targets.getChildAt(i), i, i);
        }
        TestServer.waitFor(() -> shadowOf(report).peekNextStartedActivity() != null);
        Sales invoice = TestServer.started(report, Sales.class);
        // The tahini line is set to 20 before sending, so 4 of the order's 24 stay uncopied.
        setQuantity(invoice, "Tahini 500g", "20");
        invoice.findViewById(R.id.fab_send_document).performClick();
        // Waits for the message dialog that follows the send, so the invoice is on the server
        // before the report is refreshed.
        shownDialogWith(R.id.tv_swdd_massage);

        // the order opened for editing shows its open tahini alone; cut to the 20 invoiced and sent
        listed(report);
        // listed keeps the same RecyclerView, so orders, taken earlier, now shows the new adapter;
        // copy_to_cv opens the order for editing.
        row(orders, 0).findViewById(R.id.document_copy_options_dialog_copy_to_cv).performClick();
        TestServer.waitFor(() -> shadowOf(report).peekNextStartedActivity() != null);
        Sales order = TestServer.started(report, Sales.class);
        // Only the open tahini line is on the edit screen, and the fully copied olive oil is left
        // out. Quantities print as doubles.
        assertEquals("Tahini 500g x 24.0", order.getDestList().stream().map(l -> l.getItemName() + " x " + l.getQuantity()).collect(Collectors.joining(", ")));
        setQuantity(order, "Tahini 500g", "20");
        order.findViewById(R.id.fab_send_document).performClick();
        // The edit goes out as an update rather than a new document, so the wait is on a logged
        // call ending in /DocUpdate 200.
        TestServer.waitFor(() -> server.calls().stream().anyMatch(c -> c.endsWith("/DocUpdate 200")));

        // the report shows the order at the total of both lines, (10 x 32.5 + 20 x 14.9) x 1.17, and closed: nothing to edit
        listed(report);
        // 10 × 32.5 + 20 × 14.9 = 325 + 298 = 623, and 623 × 1.17 = 728.91; the 4 tahini cut from
        // the order no longer count.
        assertEquals("728.91", rowText(orders, 0, R.id.total_of_document));
        // The edit action being hidden is what shows the order as closed.
        assertEquals(View.GONE, row(orders, 0).findViewById(R.id.document_copy_options_dialog_copy_to_cv).getVisibility());
    }

    @Test
    public void serialPickedForASerialItemIsSentWithItsLine() throws Exception {
        // serial numbers switched on in the system settings, then the sync
        DashboardActivity dashboard = TestServer.logIn();
        // logIn rather than logInAndSync, so the setting is changed before the sync runs.
        SystemSettings settings = open(dashboard, Constants.DRAWER_ITEM_Settings_system, SystemSettings.class);
        ((CompoundButton) settings.findViewById(R.id.ssa_support_serial_numbers_switch)).setChecked(true);
        TestServer.syncAll(open(dashboard, Constants.DRAWER_ITEM_Synchronize, Syncronize_.class));

        // an invoice for one espresso machine asks for its serial, listing those on hand
        Sales sales = open(dashboard, Constants.DRAWER_ITEM_Sales_Invoices, Sales.class);
        TestServer.chooseCustomer(sales, "Sunrise Market");
        TestServer.addItem(sales.findViewById(R.id.recycler_view_item_catalog), "Espresso machine", "1");
        // The dialog is a fragment tagged with its class's simple name. It appears only after the
        // line is added, so the test polls for it.
        TestServer.waitFor(() -> sales.getSupportFragmentManager().findFragmentByTag(SerialNumbersDialog.class.getSimpleName()) != null);
        View dialog = sales.getSupportFragmentManager().findFragmentByTag(SerialNumbersDialog.class.getSimpleName()).getView();
        RecyclerView serials = dialog.findViewById(R.id.numbers_recycler);
        assertEquals("SN-B200-0002", rowText(serials, 0, R.id.serial_number_tv));

        // picked and saved, the line is on the invoice, and the invoice sent carries the serial for it
        row(serials, 0).findViewById(R.id.serial_number_dialog_cv).performClick();
        // Saving the dialog with the row tapped puts the line on the invoice; idling runs the work
        // the save posted.
        dialog.findViewById(R.id.save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Espresso machine", sales.getDestList().get(0).getItemName());
        // The get(before) below is the first document added after this count.
        int before = server.table("documents").size();
        sales.findViewById(R.id.fab_send_document).performClick();
        TestServer.waitFor(() -> server.table("documents").size() > before);
        // The sent document's sn_list ties the serial to item code B200 and to line number 0, the
        // invoice's only line.
        JsonObject serial = server.table("documents").get(before).getAsJsonObject("doc").getAsJsonArray("sn_list").get(0).getAsJsonObject();
        assertEquals("SN-B200-0002", serial.get("SerialNumber").getAsString());
        assertEquals("B200", serial.get("ItemCode").getAsString());
        assertEquals(0, serial.get("LineNum").getAsInt());

        // sold, it is no longer on hand: the next invoice's dialog lists the other espresso machine alone
        Sales next = open(dashboard, Constants.DRAWER_ITEM_Sales_Invoices, Sales.class);
        TestServer.chooseCustomer(next, "Sunrise Market");
        TestServer.addItem(next.findViewById(R.id.recycler_view_item_catalog), "Espresso machine", "1");
        TestServer.waitFor(() -> next.getSupportFragmentManager().findFragmentByTag(SerialNumbersDialog.class.getSimpleName()) != null);
        RecyclerView left = next.getSupportFragmentManager().findFragmentByTag(SerialNumbersDialog.class.getSimpleName()).getView().findViewById(R.id.numbers_recycler);
        // Exactly one serial remains; the sold SN-B200-0002 must not be listed.
        assertEquals(1, left.getAdapter().getItemCount());
        assertEquals("SN-B200-0003", rowText(left, 0, R.id.serial_number_tv));

        // the device turned while the dialog shows: the screen and the dialog are re-created
        next.recreate();
        // No assertion follows: the test fails only if re-creating the screen while the dialog
        // shows throws as the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * An order left unsent is offered for restore when the orders screen opens again. The restored
     * lines must hold the edited quantity 3 and the item added after the edit, in that order.
     */
    @Test
    public void orderLeftWithAnEditedLineIsRestoredWithAllItsLines() throws Exception {
        DashboardActivity dashboard = TestServer.logInAndSync();
        Sales sales = open(dashboard, Constants.DRAWER_ITEM_Sales_Orders, Sales.class);
        TestServer.chooseCustomer(sales, "Sunrise Market");
        TestServer.addItem(sales.findViewById(R.id.recycler_view_item_catalog), "Olive oil 1L", "2");
        // The quantity goes from 2 to 3 through the line's dialog before a second line is added,
        // so the kept state must hold the edit, not the first value.
        setQuantity(sales, "Olive oil 1L", "3");
        TestServer.addItem(sales.findViewById(R.id.recycler_view_item_catalog), "Ground coffee 250g", "1");

        // the order left unsent; opened anew, the user takes its restore
        Sales again = open(dashboard, Constants.DRAWER_ITEM_Sales_Orders, Sales.class);
        // The restore button is clicked in the dialog that the screen shows on opening.
        shownDialogWith(R.id.button_dialog_restore).findViewById(R.id.button_dialog_restore).performClick();
        List<String> lines = new ArrayList<>();
        for (Item line : again.getDestList()) lines.add(line.getItemName() + " x " + line.getQuantity());
        // Compared as a list, so both order and count matter; quantities print as doubles, for
        // example 3.0.
        assertEquals(Arrays.asList("Olive oil 1L x 3.0", "Ground coffee 250g x 1.0"), lines);
    }

    /** The document line's quantity changed in the dialog that tapping its row opens. */
    /** Picks the gallery's picture 7 in the invoice's attach dialog; the gallery answers each query with rows. */
    private static Dialog attachFromGallery(DocumentHTML activity, Function<String, Cursor> rows) {
        // Registered under the authority media, so the MediaStore image URI returned below
        // resolves to this provider. query hands only the selection to rows; insert, delete and
        // update do nothing.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) { return rows.apply(selection); }
            public String getType(Uri uri) { return "image/jpeg"; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String selection, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
        // The attach dialog is a framework DialogFragment, not a support one.
        // executePendingTransactions adds it at once, so findFragmentByTag finds it.
        shadowOf(activity).clickMenuItem(R.id.attach_image_to_doc);
        activity.getFragmentManager().executePendingTransactions();
        Dialog attach = ((android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog")).getDialog();
        // The gallery button records a for-result intent. The test answers it with RESULT_OK and
        // an image URI ending in 7, as a gallery would after a pick.
        attach.findViewById(R.id.select_from_gallery).performClick();
        Intent picked = new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7"));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        // Idling runs the result handling and its provider queries before the dialog is returned
        // for checking.
        shadowOf(Looper.getMainLooper()).idle();
        return attach;
    }

    /**
     * The item's line must already be on the document's list; the quantity goes in as text, the
     * way a user types it.
     */
    private static void setQuantity(Sales sales, String item, String quantity) throws InterruptedException {
        tapRowShowing(sales.findViewById(R.id.recite_recycler), item);
        Dialog line = shownDialogWith(R.id.idad_button_itmdtl_save_changes);
        ((TextView) line.findViewById(R.id.idad_quantity)).setText(quantity);
        line.findViewById(R.id.idad_button_itmdtl_save_changes).performClick();
    }

    /** The document copy report's list as its button fetches it anew: one document. */
    private static RecyclerView listed(Reports report) throws InterruptedException {
        // The adapter shown before the click is kept, so the wait ends only when the report has
        // put in a new adapter with exactly one row, not on the old list.
        RecyclerView orders = report.findViewById(R.id.document_copy_recycler);
        RecyclerView.Adapter<?> shown = orders.getAdapter();
        report.findViewById(R.id.action_button).performClick();
        // An empty or larger result keeps the wait going. Callers may hold on to the returned
        // RecyclerView, since it is the same view across refreshes.
        TestServer.waitFor(() -> orders.getAdapter() != null && orders.getAdapter() != shown && orders.getAdapter().getItemCount() == 1);
        return orders;
    }

    /**
     * Ticking invoice 1004 of 348.66 and paying 300 gives a receipt the server refuses. Its
     * message must be shown, and the invoice must stay open for the next receipt.
     */
    @Test
    public void receiptApplyingMoreThanItPaysIsRefusedAndTheInvoiceStaysOpen() throws Exception {
        // Blue Harbor Cafe's invoice 1004 of 348.66 ticked, 300 paid in cash
        DashboardActivity dashboard = TestServer.logInAndSync();
        ReceiptsActivity receipt = open(dashboard, Constants.DRAWER_ITEM_Receipts, ReceiptsActivity.class);
        pickCustomer(receipt.findViewById(R.id.receipts_activity_select_bp_btn), "Blue Harbor Cafe");
        RecyclerView open = receipt.findViewById(R.id.receipts_activity_open_balances_recycler_view);
        TestServer.waitFor(() -> open.getAdapter() != null && open.getAdapter().getItemCount() == 1);
        // performClick, unlike setChecked, goes through the click listener, as a user's tap does.
        row(open, 0).findViewById(R.id.checkbox_open_balance).performClick();
        ((EditText) receipt.findViewById(R.id.cash_fragment_CashSum_editText)).setText("300");
        receipt.findViewById(R.id.cash_fragment_save_changes_btn).performClick();
        // The server's refusal gives 348.66 applied against a payment of 300.00, with two
        // decimals, and the dialog is matched on that exact text.
        receipt.findViewById(R.id.receipts_activity_create_btn).performClick();

        // the server's refusal is shown
        shownDialog(d -> TestServer.viewShowing(d.getWindow().getDecorView(), "The sums applied (348.66) exceed the payment (300.00)") != null);
        // and a new receipt for the customer still has the invoice to pay
        ReceiptsActivity next = open(dashboard, Constants.DRAWER_ITEM_Receipts, ReceiptsActivity.class);
        pickCustomer(next.findViewById(R.id.receipts_activity_select_bp_btn), "Blue Harbor Cafe");
        RecyclerView still = next.findViewById(R.id.receipts_activity_open_balances_recycler_view);
        // The invoice is again the only open balance, so the refusal left nothing applied to it.
        TestServer.waitFor(() -> still.getAdapter() != null && still.getAdapter().getItemCount() == 1);
        assertEquals("1004", ((TextView) row(still, 0).findViewById(R.id.doc_num)).getText().toString());
    }

    /**
     * A transfer request made in the app is found in the copy list, edited and updated with
     * today's date in dd/MM/yyyy. It is then copied to a transfer with tahini added, and the
     * totals are checked at each step.
     */
    @Test
    public void transferRequestMadeInTheAppIsEditedAndCopiedWithItsLineTotal() throws Exception {
        // a request for 12 olive oil from the main warehouse to the van, made in the app
        DashboardActivity dashboard = TestServer.logInAndSync();
        requestOliveOilForTheVan(dashboard);
        // The message shown after creating is dismissed, so later lookups of the latest dialog
        // don't find it.
        shownDialogWith(R.id.tv_swdd_massage).dismiss();

        // listed among today's requests, the last one
        StockTransferCopyListActivity copies = open(dashboard, Constants.DRAWER_ITEM_STOCK_TRANSFER_COPY_LIST, StockTransferCopyListActivity.class);
        // Both ends of the range are today, since the request was just made; Calendar months are
        // zero-based, the form pickDate takes elsewhere too.
        Calendar today = Calendar.getInstance();
        pickDate(copies.findViewById(R.id.swr_select_from_date), today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        pickDate(copies.findViewById(R.id.swr_select_to_date), today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        copies.findViewById(R.id.fab_get_list).performClick();
        RecyclerView requests = copies.findViewById(R.id.recycler_stock_transfer_copy);
        // The list loads after the button is pressed, so the test polls until it has a row.
        TestServer.waitFor(() -> requests.getAdapter().getItemCount() > 0);
        // The request made above is taken as the last row of the day's list.
        int made = requests.getAdapter().getItemCount() - 1;

        // edited: 12 olive oil at 32.5 make 390, 456.3 with VAT; the update is taken, its date sent as the app writes dates
        row(requests, made).findViewById(R.id.stock_transfer_copy_edit).performClick();
        TestServer.waitFor(() -> shadowOf(copies).peekNextStartedActivity() != null);
        StockTransferActivity edit = TestServer.started(copies, StockTransferActivity.class);
        // Row 0 holds the line total 390.0, which is 12 × 32.5; the sub total 456.3 is 390 × 1.17.
        assertTrue(TestServer.rowTexts(edit.findViewById(R.id.recycler_view_stock_transfer), 0).contains("390.0"));
        assertTrue(text(edit.getWindow().getDecorView(), R.id.sub_total).endsWith("456.3"));
        // The update button is found by its label among the menu's buttons.
        tapMenuButton(edit, R.string.sales_button_update_document_label);
        shownDialogWith(R.id.tv_swdd_massage);
        // The date the server received must equal today formatted dd/MM/yyyy in the default
        // locale.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(today.getTime()), TestServer.last(server.table("stock_transfers")).get("DocDate").getAsString());

        // copied to a transfer with 4 tahini at 14.9 added: (390 + 59.6) x 1.17
        row(requests, made).findViewById(R.id.stock_transfer_copy_to).performClick();
        // Idling shows the target dialog, and the first target in its list is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ListView targets = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        targets.performItemClick(targets.getChildAt(0), 0, 0);
        TestServer.waitFor(() -> shadowOf(copies).peekNextStartedActivity() != null);
        StockTransferActivity copy = TestServer.started(copies, StockTransferActivity.class);
        TestServer.addItem(copy.findViewById(R.id.recycler_view_item_catalog), "Tahini 500g", "4");
        // tv_s_total is the sum before VAT, 390 + 4 × 14.9 = 449.6; sub_total is 449.6 × 1.17 =
        // 526.032, shown as 526.03.
        assertTrue(text(copy.getWindow().getDecorView(), R.id.tv_s_total).endsWith("449.6"));
        assertTrue(text(copy.getWindow().getDecorView(), R.id.sub_total).endsWith("526.03"));
    }

    /**
     * The reminder to set a delivery date is on, with a due date two days on and business days
     * given as 1 to 5. The request's due date must fall from Sunday to Thursday.
     */
    @Test
    public void transferRequestAskedForItsDeliveryDateIsDueOnABusinessDay() throws Exception {
        // asked for a delivery date two days on, with business days Sunday to Thursday
        DashboardActivity dashboard = TestServer.logInAndSync();
        // Set after login and sync, before the request. apply() writes to disk later but updates
        // the in-memory preferences at once, so the screen reads the new values.
        context.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE).edit().putBoolean("remind_set_delivery_date", true).apply();
        context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE).edit().putInt("delivery_date_day", 2)
                .putStringSet("active_days", new HashSet<>(Arrays.asList("1", "2", "3", "4", "5"))).apply();
        requestOliveOilForTheVan(dashboard);
        ((androidx.appcompat.app.AlertDialog) shownDialogWith(R.id.delivery_date_today)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the message after the send, so the request is on the server before its due
        // date is read.
        shownDialogWith(R.id.tv_swdd_massage);

        Calendar due = Calendar.getInstance();
        due.setTime(new SimpleDateFormat("dd/MM/yyyy").parse(TestServer.last(server.table("stock_transfers")).get("DocDueDate").getAsString()));
        // Calendar numbers Sunday 1 through Thursday 5, the same values as the active_days
        // strings, so the check accepts exactly Sunday to Thursday.
        assertTrue(due.get(Calendar.DAY_OF_WEEK) <= Calendar.THURSDAY);
    }

    /**
     * Creates a request for 12 olive oil from Main warehouse to Van stock and taps create. Callers
     * wait for what follows, either the message or a delivery date dialog.
     */
    private static void requestOliveOilForTheVan(DashboardActivity dashboard) throws Exception {
        StockTransferActivity request = open(dashboard, Constants.DRAWER_ITEM_STOCK_TRANSFER_REQUEST, StockTransferActivity.class);
        request.findViewById(R.id.stock_transfer_select_from_whs).performClick();
        // Each warehouse button opens a dialog; find locates a RecyclerView in its view tree, and
        // the row showing the warehouse's name is tapped.
        tapRowShowing(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RecyclerView.class), "Main warehouse");
        request.findViewById(R.id.stock_transfer_select_to_whs).performClick();
        tapRowShowing(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RecyclerView.class), "Van stock");
        TestServer.addItem(request.findViewById(R.id.recycler_view_item_catalog), "Olive oil 1L", "12");
        tapMenuButton(request, R.string.common_create_document);
    }

    /** Taps the button of the transfer's button menu that shows this label. */
    private static void tapMenuButton(StockTransferActivity screen, int label) {
        // Every FloatingActionButton child whose label equals the resolved string is clicked;
        // other children are skipped.
        ViewGroup menu = screen.findViewById(R.id.fab_stock_transfer_menu);
        for (int i = 0; i < menu.getChildCount(); i++)
            if (menu.getChildAt(i) instanceof FloatingActionButton && screen.getString(label).equals(((FloatingActionButton) menu.getChildAt(i)).getLabelText()))
                menu.getChildAt(i).performClick();
    }

    /** Whether a dialog shows the server-version warning. */
    private boolean versionWarningShown() {
        // contentEquals is used because the message is a CharSequence that need not be a String.
        // Only dialogs still showing count, so a warning already dismissed does not.
        String warning = context.getString(R.string.server_version_dont_match_app_version);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            if (dialog.isShowing() && message != null && warning.contentEquals(message.getText())) return true;
        }
        return false;
    }

    /**
     * Login calls the server's Information endpoint. At the server's own version no warning shows;
     * once the version is changed to 2020, the next login must show one.
     */
    @Test
    public void serverVersionIsCheckedAfterLogin() throws Exception {
        // the stand-in's version (01.11.2026) is not older than the app needs
        TestServer.logIn();
        // The check runs after login, so the test waits for the logged Information call and idles,
        // letting any warning be shown before it asserts that none is.
        TestServer.waitFor(() -> server.calls().stream().anyMatch(c -> c.endsWith("/Information 200")));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(versionWarningShown());

        // a server of 2020 is older: the next login warns
        server.change("server_info", "{\"VersionAddOn\":1}", "{\"Version\":\"01.01.2020\"}");
        // After server_info gets Version 01.01.2020, logging in again must bring up the warning;
        // waitFor polls until it is shown.
        TestServer.logIn();
        TestServer.waitFor(this::versionWarningShown);
    }

    /**
     * A permission toggled on the manager's screen and a set of allowed documents are exported to
     * the server when the screen is left. Both are then changed locally, and the import from the
     * tools dialog must bring back the exported values.
     */
    @Test
    public void settingsImportBringsBackTheExportedConfiguration() throws Exception {
        // a permission changed on the manager's screen is kept at once
        DashboardActivity dashboard = TestServer.logIn();
        PermissionsSettingsActivity screen = openWithManagerPassword(dashboard, Constants.DRAWER_ITEM_Settings_permissions, PermissionsSettingsActivity.class);
        CompoundButton addCustomers = screen.findViewById(R.id.permissions_settings_activity_enable_bp_add);
        addCustomers.setChecked(!addCustomers.isChecked());
        // The value after the toggle is what the export must carry and the import must restore.
        boolean exported = addCustomers.isChecked();
        SharedPreferences permissions = context.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);
        // The default passed is the opposite value, so the assertion fails if the key was never
        // written.
        assertEquals(exported, permissions.getBoolean("enable_bp_add", !exported));
        // and order type 2 blocked on the device
        SharedPreferences settings = context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        settings.edit().putStringSet("allowed_documents_set", Collections.singleton("2")).apply();

        // leaving the screen exports the configuration to the company's server
        leave(screen);
        // Leaving the screen starts ExportSettingsService. Robolectric records the intent but does
        // not run the service, so the test builds it from that intent and calls startCommand
        // itself.
        Intent export = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ExportSettingsService.class.getName(), export.getComponent().getClassName());
        Robolectric.buildService(ExportSettingsService.class, export).create().startCommand(0, 1);
        // Waits for exactly one configuration row on the server, then for is_settings_change to be
        // cleared; the default true keeps the wait going while the key is absent.
        TestServer.waitFor(() -> server.table("device_configs").size() == 1);
        TestServer.waitFor(() -> !settings.getBoolean("is_settings_change", true));

        // changed again on the screen and the blocked types lost (not exported), then imported from the tools the drawer's item opens
        screen = openWithManagerPassword(dashboard, Constants.DRAWER_ITEM_Settings_permissions, PermissionsSettingsActivity.class);
        ((CompoundButton) screen.findViewById(R.id.permissions_settings_activity_enable_bp_add)).setChecked(!exported);
        assertEquals(!exported, permissions.getBoolean("enable_bp_add", exported));
        // With the set removed, it can come back only through the import.
        settings.edit().remove("allowed_documents_set").apply();
        // The Help drawer item opens the tools dialog that holds the import button.
        clickDrawerItem(dashboard, Constants.DRAWER_ITEM_Help);
        shownDialog(dialog -> dialog instanceof SettingsToolsDialog).findViewById(R.id.settings_tools_dialog_import_settings_btn).performClick();
        TestServer.waitFor(() -> server.calls().stream().anyMatch(c -> c.endsWith("/Import 200")));
        // Each default is the value the import must replace, so each wait ends only once the
        // exported value is back.
        TestServer.waitFor(() -> permissions.getBoolean("enable_bp_add", !exported) == exported);
        TestServer.waitFor(() -> settings.getStringSet("allowed_documents_set", Collections.emptySet()).contains("2"));
    }

    /**
     * Card data that a receipt and a customer's payment details keep on the device must hold
     * neither the card number nor the owner id. The transaction log must not keep the security
     * code, while the expiry and the last digits stay.
     */
    @Test
    public void cardDetailsKeptOnTheDeviceHoldNoCardNumberOwnerIdOrSecurityCode() throws Exception {
        // a receipt's card saved, and a customer's card details saved for the receipt
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A bare Activity gives these objects a context without any of the app's screens.
        LastReceipt receipt = new LastReceipt(activity);
        receipt.payment.setCreditCardArrayList(new ArrayList<>(Collections.singletonList(
                new Credit_Card("4580123412345678", "01/05/27", "123456782", "0501234567", 1, 120, 1, 120, "77"))));
        // Both createJSONObject here and saveToPrefrences below run before current_receipt is
        // read, so the check covers whatever either one writes there.
        receipt.createJSONObject();
        BpPaymentDetails details = new BpPaymentDetails(activity);
        details.setCreditCardDtl(details.new CreditCardDtl("05/27", "4580123412345678", "123456782"));
        details.saveToPrefrences();
        // getAll().toString() renders every key and value as one string, so a number anywhere in
        // the file is found; the same string is the assertion's message.
        String stored = context.getSharedPreferences("current_receipt", Context.MODE_PRIVATE).getAll().toString();
        assertFalse(stored, stored.contains("4580123412345678") || stored.contains("123456782"));
        BpPaymentDetails restored = new BpPaymentDetails(activity);
        restored.restoreFromPrefrences();
        // The expiry must survive the save and the restore.
        assertEquals("05/27", restored.getCreditCardDtl().getCardValid());

        // a charge's log row keeps its last digits but not its security code
        transactions charge = new transactions();
        charge.lastDigits = "5678";
        charge.cvv = "321";
        // The row is read back as element 0 of all transactions.
        GeneralRoomHandler database = new GeneralRoomHandler(activity.getApplication());
        database.insertTransactionLogs(charge);
        transactions logged = database.getAllTransactions().get(0);
        assertEquals("5678", logged.lastDigits);
        // The cvv read back must be anything but 321, whether blank, null or changed.
        assertFalse("321".equals(logged.cvv));
    }

    /** The user leaves the screen: Android pauses and stops it. */
    private static void leave(Activity screen) {
        // Pause and stop are called on the same activity through instrumentation, so its lifecycle
        // callbacks run; idling then runs work they posted before the caller looks for it.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(screen);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(screen);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
