/*
 * Robolectric tests that drive the app's screens against an ErpServerStub started before each test
 * and stopped after it. Each test logs in and syncs, then opens one screen from the dashboard's
 * drawer: the item catalogue, sales documents or the cash register. Each then checks prices, lines
 * and totals in the shown lists and in the documents and receipts the stub records. Shared helpers
 * turn a RecyclerView's rows into sorted "name=price" strings, pick a price list through its
 * dialog, read a stored document's lines and run raw SQL over the app's Room database. The last
 * tests call the Room handlers directly, with no screen or server.
 */
package il.co.quatevo;

import static il.co.quatevo.TestServer.addItem;
import static il.co.quatevo.TestServer.chooseCustomer;
import static il.co.quatevo.TestServer.clickDrawerItem;
import static il.co.quatevo.TestServer.find;
import static il.co.quatevo.TestServer.last;
import static il.co.quatevo.TestServer.open;
import static il.co.quatevo.TestServer.pickCustomer;
import static il.co.quatevo.TestServer.shownDialogWith;
import static il.co.quatevo.TestServer.started;
import static il.co.quatevo.TestServer.syncAll;
import static il.co.quatevo.TestServer.tapRowShowing;
import static il.co.quatevo.TestServer.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static il.co.quatevo.TestServer.row;
import static il.co.quatevo.TestServer.rowShowing;
import static il.co.quatevo.TestServer.rowTexts;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import il.co.quatevo.db.Constants;
import il.co.quatevo.db.QuateVo.AppDatabase;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.db.QuateVo.UpdatesRoomHandler;
import il.co.quatevo.old_lib.objects.BPItemSpecialPrices;
import il.co.quatevo.old_lib.objects.BPCatalogNumber;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.objects.PriceListObject;
import il.co.quatevo.ux.DashboardActivity;
import il.co.quatevo.ux.ItemsCatalogActivity;
import il.co.quatevo.ux.PDFViewerActivity;
import il.co.quatevo.ux.Syncronize_;
import il.co.quatevo.ux.cash_register.CashRegisterActivity;
import il.co.quatevo.ux.sales.Sales;
import il.co.quatevo.ux.settings.permission_settings.PermissionsSettingsActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import android.view.ViewGroup;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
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
import org.robolectric.shadows.ShadowToast;

import server.ErpServerStub;

/**
 * After a new user's sync from the drawer, the price list chosen in the item catalogue
 * is brought from the server (SyncBPItemDialog), so items show once with that list's prices in the
 * catalogue, in a sales document (a customer's special price with its discount taken once), in the
 * cash register and when an item is edited; each job started from Login in demo mode and the drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemsPricesJobsTest {

    /**
     * Started fresh by startServer before each test; tests that call server.stop() midway use it
     * to make the server unreachable, and stopServer stops it again afterwards.
     */
    private ErpServerStub server;
    private Context context;
    /**
     * Set only by logInAndSync, so any test that reads it must call logInAndSync first.
     */
    private DashboardActivity dashboard;

    @Before
    public void startServer() throws Exception {
        // A new stub per test, so calls() and table() hold only what this test's run sent.
        server = TestServer.start();
        context = RuntimeEnvironment.getApplication();
        // Gives the device a fixed ANDROID_ID for every test, set before any screen is opened.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Login on a fresh install (demo mode), then the drawer's Synchronize and its "sync all". */
    private void logInAndSync() throws Exception {
        // Login in demo mode ends on the dashboard, whose drawer every later step goes through.
        dashboard = TestServer.logIn();
        // The sync runs from the drawer's Synchronize screen, which fills the local database that
        // the catalogue, sales and cash register screens read.
        syncAll(open(dashboard, Constants.DRAWER_ITEM_Synchronize, Syncronize_.class));
    }

    /** Each row's item name and price as the list shows them, "name=price", in name order. */
    private static List<String> namesAndPrices(RecyclerView list) {
        // The shown strings, which are compared against lists such as BASE_PRICES and
        // WHOLESALE_PRICES.
        List<String> shown = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder is created and bound for every adapter position, so rows not laid out
            // on screen are read too and each item's text comes from the adapter alone.
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            // Both texts are trimmed so padding in the row layout does not reach the comparison.
            shown.add(((TextView) row.itemView.findViewById(R.id.item_name)).getText().toString().trim() + "="
                    + ((TextView) row.itemView.findViewById(R.id.item_price)).getText().toString().trim());
        }
        // Sorting makes the comparison independent of the adapter's order; an item listed twice
        // still shows up as two entries, so an assertion against four names catches duplicates.
        Collections.sort(shown);
        return shown;
    }

    private static RecyclerView shownList(RecyclerView list) throws InterruptedException {
        // Lists fill asynchronously after a screen opens or a price list is chosen, so the test
        // waits until the adapter exists and holds at least one row.
        TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // Returned unchanged so a caller can wrap findViewById in this call and keep the list.
        return list;
    }

    /**
     * Taps the catalogue's price-list button and the list's row, as the user picks a price list,
     * and waits until the wait dialog of its download is gone.
     */
    private static void choosePriceList(View catalogue, String list) throws InterruptedException {
        // The button opens the price-list dialog; idling the main looper lets it show before the
        // latest dialog is read.
        catalogue.findViewById(R.id.imageButton_price_list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The row whose text contains the given label, such as "2 - Wholesale", is tapped.
        tapRowShowing(ShadowDialog.getLatestDialog().findViewById(R.id.items_catalog_price_list_list_dialog_recycler_view), list);
        // Read right after the tap, the latest dialog is the wait dialog of the download, not the
        // price-list dialog.
        Dialog wait = ShadowDialog.getLatestDialog();
        // The dialog hides when the download ends, which runs off the main thread, so a poll is
        // needed here rather than a single idle.
        TestServer.waitFor(() -> !wait.isShowing());
        // A last idle runs what the download posted back to the main thread, so the list shows the
        // new prices before any assertion reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The price and quantity of each line of a document the stand-in stored, "code=price x qty". */
    private static List<String> lines(JsonObject document) {
        List<String> lines = new ArrayList<>();
        // Lines sit under doc.item_list of the stored JSON; a document without them would throw
        // here.
        for (JsonElement line : document.getAsJsonObject("doc").getAsJsonArray("item_list")) {
            JsonObject l = line.getAsJsonObject();
            // The price is read as a double, so 29.25 prints as "29.25" and 21 as "21.0", matching
            // the expected strings.
            lines.add(l.get("ItemCode").getAsString() + "=" + l.get("ItemPrice").getAsDouble() + " x " + l.get("Quantity").getAsInt());
        }
        return lines;
    }

    /**
     * The "1 - Base prices" list as namesAndPrices renders it, already sorted by name.
     */
    private static final List<String> BASE_PRICES = Arrays.asList(
            "Espresso machine=1450.0", "Ground coffee 250g=21.0", "Olive oil 1L=32.5", "Tahini 500g=14.9");
    /**
     * Each wholesale price is 90% of the base price: 1450 x 0.9 = 1305.0, 21.0 x 0.9 = 18.9, 32.5
     * x 0.9 = 29.25 and 14.9 x 0.9 = 13.41.
     */
    private static final List<String> WHOLESALE_PRICES = Arrays.asList(
            "Espresso machine=1305.0", "Ground coffee 250g=18.9", "Olive oil 1L=29.25", "Tahini 500g=13.41");

    @Test
    public void catalogueShowsEachItemOnceWithTheChosenListsPrices() throws Exception {
        logInAndSync();
        ItemsCatalogActivity catalogue = open(dashboard, Constants.DRAWER_ITEM_MANAGE_ITEMS, ItemsCatalogActivity.class);
        RecyclerView items = shownList(catalogue.findViewById(R.id.recycler_view_item_catalog));
        choosePriceList(catalogue.getWindow().getDecorView(), "2 - Wholesale");
        // the stand-in keeps each item in two warehouses; the catalogue lists it once
        assertEquals(WHOLESALE_PRICES, namesAndPrices(items));

        // a price changed at the server: choosing the list again brings it
        server.change("item_prices", "{\"ItemCode\":\"A100\",\"PriceListCode\":\"2\"}", "{\"ItemPrice\":27.5}");
        // Picking the same list again triggers a new download rather than reusing the stored
        // prices, so only olive oil's price changes.
        choosePriceList(catalogue.getWindow().getDecorView(), "2 - Wholesale");
        assertEquals(Arrays.asList("Espresso machine=1305.0", "Ground coffee 250g=18.9", "Olive oil 1L=27.5", "Tahini 500g=13.41"),
                namesAndPrices(items));
    }

    @Test
    public void catalogueGroupsDialogTakesOffItsExtraEntriesAndKeepsEveryGroup() throws Exception {
        logInAndSync();
        ItemsCatalogActivity catalogue = open(dashboard, Constants.DRAWER_ITEM_MANAGE_ITEMS, ItemsCatalogActivity.class);
        shownList(catalogue.findViewById(R.id.recycler_view_item_catalog));
        catalogue.findViewById(R.id.imageButton_groups).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View groups = ((DialogFragment) catalogue.getSupportFragmentManager().findFragmentByTag("groups_dialog")).getView();
        // special prices, then item properties, unticked in the dialog's menu
        android.view.Menu menu = ((android.widget.Toolbar) groups.findViewById(R.id.group_search_toolbar)).getMenu();
        // Each call acts as if that menu entry were tapped, with no menu shown.
        menu.performIdentifierAction(R.id.group_item_special_price, 0);
        menu.performIdentifierAction(R.id.group_item_items_properties, 0);
        RecyclerView list = groups.findViewById(R.id.items_catalog_groups_dialog_recycler_view);
        // Once the two entries are taken off, the dialog's counter reads three results, so every
        // group is still listed.
        assertEquals(context.getString(R.string.search_total_results, 3), text(groups, R.id.icgd_count_result));
        // Rows 1 and 2 are checked by text to show that groups, not only the entries taken off,
        // fill the list.
        assertTrue(rowTexts(list, 1).contains("Pantry") && rowTexts(list, 2).contains("Coffee"));
    }

    @Test
    public void orderOfTwoItemsCarriesTheCustomersListAndHistoryPrices() throws Exception {
        logInAndSync();
        Sales sales = open(dashboard, Constants.DRAWER_ITEM_Sales_Orders, Sales.class);
        // Sunrise Market buys at the "Wholesale" price list, with a 5% discount; the catalogue
        // brings the customer's special prices and item history
        chooseCustomer(sales, "Sunrise Market");
        // Choosing the customer alone must have fetched the customer's special prices and item
        // history, each answered with 200.
        assertTrue(server.calls().stream().anyMatch(c -> c.contains("/ItemListSpecialPriceForBP 200")));
        assertTrue(server.calls().stream().anyMatch(c -> c.contains("/BPItemHistory 200")));
        // The list must be chosen before the items are read, so the rows carry wholesale prices.
        choosePriceList(sales.getWindow().getDecorView(), "2 - Wholesale");
        RecyclerView items = shownList(sales.findViewById(R.id.recycler_view_item_catalog));
        assertEquals(WHOLESALE_PRICES, namesAndPrices(items));
        // the item dialog offers the customer's history of an item it bought: coffee, 20 at 21.0 in
        // invoice 1002, and none of olive oil
        assertEquals(View.GONE, addItem(items, "Olive oil 1L", "1").findViewById(R.id.layout_show_item_history).getVisibility());
        tapRowShowing(items, "Ground coffee 250g");
        Dialog coffee = ShadowDialog.getLatestDialog();
        // The inventory card shows once the item's details have loaded; the history entry is
        // tapped only after that.
        TestServer.waitFor(() -> coffee.findViewById(R.id.card_view_show_all_inventory).getVisibility() == View.VISIBLE);
        coffee.findViewById(R.id.layout_show_item_history).performClick();
        RecyclerView history = shownDialogWith(R.id.dialog_item_history_recycler_view).findViewById(R.id.dialog_item_history_recycler_view);
        assertEquals(1, history.getAdapter().getItemCount());
        // The history row as rowTexts joins its columns: document, date, prices, a zero discount
        // and the quantity 20.
        assertEquals("Invoice 1002 From date 2026-11-10 21.0 21.0 0.0 20.0", rowTexts(history, 0));
        // the line picked gives the coffee its price, not the list's 18.9
        row(history, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Picking the history line sets the price after discount to 21.0, replacing the list's
        // 18.9.
        assertEquals("21.0", text(coffee.getWindow().getDecorView(), R.id.idad_item_price_after_discount));
        ((TextView) coffee.findViewById(R.id.idad_quantity)).setText("1");
        coffee.findViewById(R.id.idad_button_itmdtl_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The count before sending marks where the new document will land in the stub's table.
        int before = server.table("documents").size();
        sales.findViewById(R.id.fab_send_document).performClick();
        TestServer.waitFor(() -> server.table("documents").size() > before);
        // The first document stored after the count is the order just sent.
        JsonObject order = server.table("documents").get(before);
        assertEquals("C1002", order.get("CardCode").getAsString());
        // Olive oil (A100) keeps the list price 29.25 = 32.5 x 0.9; coffee (B100) keeps the 21.0
        // picked from its history.
        assertEquals(Arrays.asList("A100=29.25 x 1", "B100=21.0 x 1"), lines(order));
        // less the customer's 5%
        assertEquals(5.0, order.getAsJsonObject("doc").get("DiscountPercent").getAsDouble(), 0.001);
        // the screen tells the new number
        String number = order.get("DocNum").getAsString();
        // The success dialog may show before its text holds the document number, so its text is
        // polled.
        View done = shownDialogWith(R.id.tv_swdd_massage).getWindow().getDecorView();
        TestServer.waitFor(() -> text(done, R.id.tv_swdd_massage).contains(number));
    }

    @Test
    public void personalViewThatCannotBeFetchedLetsTheUserCloseItsDialog() throws Exception {
        logInAndSync();
        Sales sales = open(dashboard, Constants.DRAWER_ITEM_Sales_Orders, Sales.class);
        chooseCustomer(sales, "Sunrise Market");
        shownList(sales.findViewById(R.id.recycler_view_item_catalog));
        // Opens the view-mode dialog while the server still runs; the stop on the next line hits
        // only the personal view's fetch.
        sales.findViewById(R.id.imageButton_view_mode).performClick();
        // the personal view picked while the server cannot be reached
        server.stop();
        TestServer.shownDialogWith(R.id.view_type_personal_sales_view).findViewById(R.id.view_type_personal_sales_view).performClick();
        Dialog fetch = TestServer.shownDialogWith(R.id.dialog_personal_view_progress_bar);
        // A hidden progress bar marks the failed fetch as finished; the confirm button must then
        // close the dialog rather than leave it stuck.
        TestServer.waitFor(() -> fetch.findViewById(R.id.dialog_personal_view_progress_bar).getVisibility() == View.GONE);
        fetch.findViewById(R.id.btn_confirm).performClick();
        assertFalse(fetch.isShowing());
    }

    @Test
    public void personalViewLineTotalCountsEveryUnit() throws Exception {
        logInAndSync();
        Sales sales = open(dashboard, Constants.DRAWER_ITEM_Sales_Orders, Sales.class);
        chooseCustomer(sales, "Sunrise Market");
        shownList(sales.findViewById(R.id.recycler_view_item_catalog));
        sales.findViewById(R.id.imageButton_view_mode).performClick();
        shownDialogWith(R.id.view_type_personal_sales_view).findViewById(R.id.view_type_personal_sales_view).performClick();
        // Here the server is up, so the fetch succeeds and the personal view replaces the list.
        Dialog fetch = shownDialogWith(R.id.dialog_personal_view_progress_bar);
        TestServer.waitFor(() -> fetch.findViewById(R.id.dialog_personal_view_progress_bar).getVisibility() == View.GONE);
        fetch.findViewById(R.id.btn_confirm).performClick();
        // 3 olive oil at 30 come to 90; a line total of 81 is 10% off each of them
        View oil = rowShowing(shownList(sales.findViewById(R.id.recycler_view_item_catalog)), "Olive oil 1L");
        ((EditText) oil.findViewById(R.id.edit_text_item_quantity)).setText("3");
        ((EditText) oil.findViewById(R.id.edit_text_item_price)).setText("30");
        // 3 units x 30 = 90.0, the line total before discount.
        assertEquals("90.0", text(oil, R.id.edit_text_item_after_discount));
        ((EditText) oil.findViewById(R.id.edit_text_item_after_discount)).setText("81");
        // 81 of 90 is 0.9, so the discount field is recomputed as 10.00 percent.
        assertEquals("10.00", text(oil, R.id.edit_text_item_discount));
        oil.findViewById(R.id.button_add_item).performClick();

        int before = server.table("documents").size();
        sales.findViewById(R.id.fab_send_document).performClick();
        TestServer.waitFor(() -> server.table("documents").size() > before);
        // The order's first and only line is the olive oil entered above.
        JsonObject line = last(server.table("documents")).getAsJsonObject("doc").getAsJsonArray("item_list").get(0).getAsJsonObject();
        assertEquals(10.0, line.get("DiscountPercent").getAsDouble(), 0.001);
        // The stored line total is 3 x 30 less 10% = 81.0, not a single unit's 27.
        assertEquals(81.0, line.get("LineTotal").getAsDouble(), 0.001);
    }

    @Test
    public void viewSettingsShownWhenTheScreenIsRebuiltCloseWithTheOldScreen() throws Exception {
        logInAndSync();
        clickDrawerItem(dashboard, Constants.DRAWER_ITEM_Sales_Orders);
        // The intent is kept so the rebuilt screen is started with the same extras.
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        // A controller rather than open() is used, so the lifecycle can be driven by hand below.
        ActivityController<Sales> sales = Robolectric.buildActivity(Sales.class, intent).setup();
        chooseCustomer(sales.get(), "Sunrise Market");
        shownList(sales.get().findViewById(R.id.recycler_view_item_catalog));
        sales.get().findViewById(R.id.imageButton_view_mode).performClick();
        // Only checks that the view-mode dialog showed; it is left open on purpose.
        shownDialogWith(R.id.view_type_list);

        // Android ends the app in the background while the view settings show, and builds the
        // screen anew from its saved state: the settings of the old screen's list are not shown
        Bundle saved = new Bundle();
        // Pausing and stopping before saving follows the platform's order, so the saved bundle is
        // what the system would keep.
        sales.pause().stop().saveInstanceState(saved);
        // A new activity is built from the bundle, as after the process is ended in the
        // background.
        Sales rebuilt = Robolectric.buildActivity(Sales.class, intent).setup(saved).get();
        shadowOf(Looper.getMainLooper()).idle();
        // No dialog that still shows may hold the view-mode choices, since those would act on the
        // old screen's list.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.findViewById(R.id.view_type_list) != null));
        // opened anew, they change the new screen's list
        RecyclerView list = shownList(rebuilt.findViewById(R.id.recycler_view_item_catalog));
        // The adapter is kept so the change of view can be checked by identity.
        RecyclerView.Adapter before = list.getAdapter();
        rebuilt.findViewById(R.id.imageButton_view_mode).performClick();
        shownDialogWith(R.id.view_type_image).findViewById(R.id.view_type_image).performClick();
        // Choosing the image view sets a new adapter on the rebuilt screen's list, proof the
        // dialog is bound to the new screen.
        assertTrue(list.getAdapter() != before);
    }

    @Test
    public void customersCatalogNumbersListTheirItemsAlsoWithItemUdfsShown() throws Exception {
        logInAndSync();
        Sales sales = open(dashboard, Constants.DRAWER_ITEM_Sales_Orders, Sales.class);
        chooseCustomer(sales, "Sunrise Market");
        choosePriceList(sales.getWindow().getDecorView(), "2 - Wholesale");
        // the manager turns on both the customers' catalog numbers and the item UDFs in views;
        // Sunrise Market's catalog has olive oil, which the customer's item list then holds alone
        context.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE).edit()
                .putBoolean("enable_bp_item_catalog_num", true).putBoolean("item_udf_to_display_in_views", true).apply();
        GeneralRoomHandler database = new GeneralRoomHandler(RuntimeEnvironment.getApplication());
        // The catalog number ties customer C1002 to item A100 alone.
        database.insertBpCatalogNum(Arrays.asList(new BPCatalogNumber("C1002", "A100", "SM-7")));
        // The same query the sales screen uses, for customer C1002 and price list "2".
        List<Item> items = database.getAllItemsInnerJoinPrices_ISPL_MU_History(database.getBPCard("C1002"), "2");
        // With catalog numbers on, only items in the customer's catalog come back: one item, A100,
        // not four.
        assertEquals(1, items.size());
        assertEquals("A100", items.get(0).getItemCode());
    }

    @Test
    @Config(qualifiers = "sw800dp-w800dp-h1280dp")
    public void cashRegisterListsPricesChargesAnInvoiceOfTwoItemsAndSaysWhenOneWasNotSaved() throws Exception {
        logInAndSync();
        // the manager gives the agent the cash register in the permission settings
        clickDrawerItem(dashboard, Constants.DRAWER_ITEM_Settings_permissions);
        // The permission settings are guarded by the password dialog; the typed value must pass
        // for the settings screen to start.
        Dialog password = shownDialogWith(R.id.permission_password_dialog_password_et);
        ((EditText) password.findViewById(R.id.permission_password_dialog_password_et)).setText("955");
        password.findViewById(R.id.permission_password_dialog_ok).performClick();
        // The settings screen is started from the dashboard; the drawer used next is that
        // screen's.
        PermissionsSettingsActivity permissions = started(dashboard, PermissionsSettingsActivity.class);
        ((CheckBox) permissions.findViewById(R.id.cb_enable_cash_register)).setChecked(true);
        // The cash register is opened from the settings screen right after the box is ticked, so
        // the setting is already in force.
        CashRegisterActivity register = open(permissions, Constants.DRAWER_ITEM_CASH_REGISTER, CashRegisterActivity.class);
        // Sunrise Market buys at the Wholesale list, which no screen has brought yet
        pickCustomer(register.findViewById(R.id.cash_register_select_bp_btn), "Sunrise Market");
        // Picking the customer starts a download of that customer's list; the latest dialog is its
        // wait dialog, polled until it hides.
        Dialog wait = ShadowDialog.getLatestDialog();
        TestServer.waitFor(() -> !wait.isShowing());
        RecyclerView items = shownList(register.findViewById(R.id.cash_register_items_recycler_view));
        // The register lists the wholesale prices too, without any screen having chosen that list
        // before.
        assertEquals(WHOLESALE_PRICES, namesAndPrices(items));
        // Adds olive oil at quantity 1, 29.25.
        addItem(items, "Olive oil 1L", "1");
        // four tahini at 10% off the line
        tapRowShowing(items, "Tahini 500g");
        Dialog tahini = ShadowDialog.getLatestDialog();
        TestServer.waitFor(() -> tahini.findViewById(R.id.card_view_show_all_inventory).getVisibility() == View.VISIBLE);
        ((TextView) tahini.findViewById(R.id.idad_quantity)).setText("4");
        ((TextView) tahini.findViewById(R.id.idad_item_discount)).setText("10");
        tahini.findViewById(R.id.idad_button_itmdtl_add).performClick();
        // Idling lets the total refresh with the added line before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // (29.25 + 13.41 x 4 less 10%) = 77.53, with 17% VAT
        assertEquals("90.71", ((TextView) register.findViewById(R.id.cash_register_total_sum)).getText().toString());

        // paid in cash, the amount the register suggests, and charged
        register.findViewById(R.id.cash_register_pay_cash_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog cash = (AlertDialog) ShadowDialog.getLatestDialog();
        // The cash dialog's only EditText is prefilled with the whole total.
        assertEquals("90.71", find(cash.getWindow().getDecorView(), EditText.class).getText().toString());
        // Accepting the cash amount only records the payment; the charge button below sends the
        // documents.
        cash.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        int before = server.table("documents").size();
        int receipts = server.table("receipts").size();
        register.findViewById(R.id.cash_register_charge_btn).performClick();
        // The wait is on the receipts table, which fills after the invoice, so by then the
        // documents table holds the invoice too.
        TestServer.waitFor(() -> server.table("receipts").size() > receipts);
        // The first document after the count is the invoice of this sale.
        JsonObject invoice = server.table("documents").get(before);
        assertEquals(4, invoice.get("DocType").getAsInt());
        // The 10% discount stays on the line, so tahini's price is still 13.41 with quantity 4.
        assertEquals(Arrays.asList("A100=29.25 x 1", "A200=13.41 x 4"), lines(invoice));
        // the receipt pays the whole invoice: nothing of it stays open
        JsonObject payment = last(server.table("receipts")).getAsJsonObject("payment");
        assertEquals(90.71, payment.getAsJsonObject("cash").get("CashSum").getAsDouble(), 0.001);
        JsonObject applied = payment.getAsJsonArray("openInvoiceList").get(0).getAsJsonObject();
        // The receipt points to the invoice by its DocEntry and applies its full total, 90.71.
        assertEquals(invoice.get("DocEntry").getAsInt(), applied.get("DocEntry").getAsInt());
        assertEquals(90.71, applied.get("SumApplied").getAsDouble(), 0.001);

        // the next sale, one olive oil (34.22), paid with 50 in cash: the receipt applies the invoice's total
        ((AlertDialog) TestServer.shownDialog(d -> d instanceof AlertDialog)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // One olive oil: 29.25 x 1.17 = 34.2225, rounded 34.22.
        addItem(items, "Olive oil 1L", "1");
        register.findViewById(R.id.cash_register_pay_cash_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog fifty = (AlertDialog) ShadowDialog.getLatestDialog();
        // 50 is typed over the suggested 34.22, so more cash is given than the invoice's total.
        find(fifty.getWindow().getDecorView(), EditText.class).setText("50");
        fifty.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        register.findViewById(R.id.cash_register_charge_btn).performClick();
        // One more receipt than before the first sale marks the second charge done.
        TestServer.waitFor(() -> server.table("receipts").size() > receipts + 1);
        // The applied sum is the invoice's 34.22, not the 50 paid, so the change is not applied to
        // the invoice.
        assertEquals(34.22, last(server.table("receipts")).getAsJsonObject("payment").getAsJsonArray("openInvoiceList")
                .get(0).getAsJsonObject().get("SumApplied").getAsDouble(), 0.001);

        // a third sale charged with the server unreachable: the user is told, and the cart stays
        ((AlertDialog) TestServer.shownDialog(d -> d instanceof AlertDialog)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        addItem(items, "Olive oil 1L", "1");
        register.findViewById(R.id.cash_register_pay_cash_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Stopping just before the charge leaves the cart built and paid while the upload fails.
        server.stop();
        register.findViewById(R.id.cash_register_charge_btn).performClick();
        // The failed charge is reported by toast; the wait polls for its exact text.
        TestServer.waitFor(() -> "The invoice was not saved.".equals(ShadowToast.getTextOfLatestToast()));
        // The total still shows one olive oil, so the cart was not cleared by the failed charge.
        assertEquals("34.22", ((TextView) register.findViewById(R.id.cash_register_total_sum)).getText().toString());
    }

    @Test
    public void editedItemShowsItsListPriceAndDemoModeRefusesTheSave() throws Exception {
        logInAndSync();
        ItemsCatalogActivity catalogue = open(dashboard, Constants.DRAWER_ITEM_MANAGE_ITEMS, ItemsCatalogActivity.class);
        RecyclerView items = shownList(catalogue.findViewById(R.id.recycler_view_item_catalog));
        // The base list is picked so the edit dialog below shows olive oil's base price, 32.5.
        choosePriceList(catalogue.getWindow().getDecorView(), "1 - Base prices");
        assertEquals(BASE_PRICES, namesAndPrices(items));
        tapRowShowing(items, "Olive oil 1L");
        Dialog details = ShadowDialog.getLatestDialog();
        // the stock the server keeps for it, summed over its two warehouses (120 + 40)
        TestServer.waitFor(() -> details.findViewById(R.id.card_view_show_all_inventory).getVisibility() == View.VISIBLE);
        // The details dialog fetched the item's stock from the server, answered with 200.
        assertTrue(server.calls().stream().anyMatch(c -> c.contains("/InventoryAndPrice 200")));
        // 120 + 40 = 160 units over the item's two warehouses, shown with two decimals.
        assertEquals("160.00", ((TextView) details.findViewById(R.id.idad_item_quantity)).getText().toString());
        details.findViewById(R.id.idad_button_itmdtl_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The edit dialog is a platform DialogFragment under the tag "dialog", found through the
        // platform fragment manager rather than the support one.
        Dialog edit = ((android.app.DialogFragment) catalogue.getFragmentManager().findFragmentByTag("dialog")).getDialog();
        // the price that saving would send is the stand-in's, not 0.0
        assertEquals("32.5", ((EditText) edit.findViewById(R.id.add_new_item_price)).getText().toString());

        ((EditText) edit.findViewById(R.id.add_new_item_name)).setText("Olive oil 1L extra virgin");
        // The call count is taken before saving so any request the save sends would show as a
        // difference.
        int calls = server.calls().size();
        edit.findViewById(R.id.save_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // In demo mode the save is refused with the no-permission toast.
        assertEquals(context.getString(R.string.demo_version_no_permission_massage), ShadowToast.getTextOfLatestToast());
        // No server call was made, and the dialog stays open with the user's edit.
        assertEquals(calls, server.calls().size());
        assertTrue(edit.isShowing());
    }

    @Test
    public void expectedArrivalsAskedWithTheServerUnreachableSayTheyWereNotLoaded() throws Exception {
        logInAndSync();
        ItemsCatalogActivity catalogue = open(dashboard, Constants.DRAWER_ITEM_MANAGE_ITEMS, ItemsCatalogActivity.class);
        tapRowShowing(shownList(catalogue.findViewById(R.id.recycler_view_item_catalog)), "Olive oil 1L");
        Dialog details = ShadowDialog.getLatestDialog();
        TestServer.waitFor(() -> details.findViewById(R.id.card_view_show_all_inventory).getVisibility() == View.VISIBLE);
        // The details are loaded first, so only the expected-arrivals request meets the stopped
        // server.
        server.stop();
        details.findViewById(R.id.item_expected_arrival).performClick();
        TestServer.waitFor(() -> ShadowToast.showedToast("Unable to load expected arrivals"));
        // Closes the details dialog once the toast has been checked.
        details.onBackPressed();
    }

    @Test
    public void specialPriceWithADiscountIsTakenOnce() throws Exception {
        logInAndSync();
        Sales sales = open(dashboard, Constants.DRAWER_ITEM_Sales_Orders, Sales.class);
        // Blue Harbor Cafe buys olive oil at its special price: 10% off the base price 32.5
        chooseCustomer(sales, "Blue Harbor Cafe");
        View line = addItem(sales.findViewById(R.id.recycler_view_item_catalog), "Olive oil 1L", "2").getWindow().getDecorView();
        // The line keeps the base price 32.5 with the 10% as a separate discount, rather than
        // 29.25 with 10% off again.
        assertEquals(32.5, Double.parseDouble(text(line, R.id.idad_iprice)), 0.001);
        assertEquals(10.0, Double.parseDouble(text(line, R.id.idad_item_discount)), 0.001);
        // 32.5 less 10% = 29.25.
        assertEquals(29.25, Double.parseDouble(text(line, R.id.idad_item_price_after_discount)), 0.001);
        // The subtotal may carry a currency sign, so all but digits and dots are stripped: 2 x
        // 29.25 = 58.5.
        assertEquals(58.5, Double.parseDouble(text(line, R.id.idad_item_sub_total).replaceAll("[^0-9.]", "")), 0.001);

        int before = server.table("documents").size();
        sales.findViewById(R.id.fab_send_document).performClick();
        TestServer.waitFor(() -> server.table("documents").size() > before);
        JsonObject order = last(server.table("documents"));
        assertEquals("C1003", order.get("CardCode").getAsString());
        // The stored line total is 58.5, so the discount was taken once, not twice (2 x 32.5 x 0.9
        // x 0.9 would give 52.65).
        assertEquals(58.5, order.getAsJsonObject("doc").getAsJsonArray("item_list").get(0).getAsJsonObject().get("LineTotal").getAsDouble(), 0.001);
    }

    @Test
    @Config(shadows = ShadowPdfDocument.class)
    public void catalogPdfTakesTheItemUdfsPickedInItsDialog() throws Exception {
        logInAndSync();
        ItemsCatalogActivity catalog = open(dashboard, Constants.DRAWER_ITEM_MANAGE_ITEMS, ItemsCatalogActivity.class);
        Fragment items = catalog.getSupportFragmentManager().findFragmentByTag("ItemsCatalogFragment");
        // The items fragment loads its list asynchronously; the menu is used only once rows are
        // there.
        TestServer.waitFor(() -> ((RecyclerView) items.getView().findViewById(R.id.recycler_view_item_catalog)).getAdapter().getItemCount() > 0);
        // export to PDF, with the items' UDFs
        shadowOf(catalog).clickMenuItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The PDF settings are a child of the items fragment, and the UDF picker is in turn a
        // child of the settings.
        Fragment settings = items.getChildFragmentManager().findFragmentByTag("DialogSettingsPDF");
        settings.getView().findViewById(R.id.pdf_show_item_udf).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the UDF dialog offers the item UDF the stand-in defines; the user ticks it and saves
        ViewGroup picker = (ViewGroup) settings.getChildFragmentManager().findFragmentByTag("DialogUDFPDF").getView();
        RecyclerView fields = find(picker, RecyclerView.class);
        TestServer.waitFor(() -> fields.getAdapter().getItemCount() > 0);
        // Exactly one item UDF is offered, the one the stub defines.
        assertEquals(1, fields.getAdapter().getItemCount());
        assertEquals("Origin", rowTexts(fields, 0));
        find(row(fields, 0), CheckBox.class).performClick();
        ((ViewGroup) picker.getChildAt(0)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // a first-page text longer than a line (80 characters) is wrapped with no character lost
        String freeText = "Spring catalogue: our oils, honey and spices are pressed, packed and shipped from the farm";
        ((EditText) settings.getView().findViewById(R.id.first_page_view_free_text_edit_text)).setText(freeText);

        // the PDF, opened in the viewer, draws under each item its value of that UDF (olive oil's alone has one)
        settings.getView().findViewById(R.id.create_pdf_button).performClick();
        TestServer.waitFor(() -> shadowOf(catalog).peekNextStartedActivity() != null);
        List<String> udfs = new ArrayList<>();
        // Every item draws its "Origin" line, empty when the item has no value, so four items give
        // four lines.
        for (String text : ShadowPdfDocument.drawnText()) if (text.startsWith("Origin")) udfs.add(text);
        Collections.sort(udfs);
        // Sorted, the three empty values come before the one filled in.
        assertEquals(Arrays.asList("Origin: ", "Origin: ", "Origin: ", "Origin: Galilee"), udfs);
        // substring(80) needs a text of at least 80 characters; shorter text would throw here.
        assertTrue(ShadowPdfDocument.drawnText().containsAll(Arrays.asList(freeText.substring(0, 80), freeText.substring(80))));
        // the items start on page 2, after the first page's text, and the footers count that page
        List<String> pages = new ArrayList<>();
        for (String text : ShadowPdfDocument.drawnText()) if (text.startsWith("Page ")) pages.add(text);
        // The free text fills page 1 and the items page 2, and each footer counts two pages.
        assertEquals(Arrays.asList("Page 1 of 2", "Page 2 of 2"), pages);
    }

    @Test
    @Config(shadows = ShadowPdfDocument.class)
    public void catalogPdfSettingsShownWhenTheScreenIsRebuiltStillMakeThePdf() throws Exception {
        logInAndSync();
        clickDrawerItem(dashboard, Constants.DRAWER_ITEM_MANAGE_ITEMS);
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        // A controller rather than open() is used, so the lifecycle can be driven by hand below.
        ActivityController<ItemsCatalogActivity> catalog = Robolectric.buildActivity(ItemsCatalogActivity.class, intent).setup();
        shownList(catalog.get().findViewById(R.id.recycler_view_item_catalog));
        shadowOf(catalog.get()).clickMenuItem(1);
        // Only checks that the PDF settings showed; they stay open for the rebuild.
        shownDialogWith(R.id.create_pdf_button);

        // Android ends the app in the background while the PDF settings show, and builds the
        // screen anew from its saved state: the settings show again, and make the PDF
        Bundle saved = new Bundle();
        // The bundle holds the catalogue's saved state, including its open fragments, as the
        // system would keep them.
        catalog.pause().stop().saveInstanceState(saved);
        ItemsCatalogActivity rebuilt = Robolectric.buildActivity(ItemsCatalogActivity.class, intent).setup(saved).get();
        shadowOf(Looper.getMainLooper()).idle();
        // The settings are sought under the restored items fragment, where the platform recreates
        // them from the saved state.
        Fragment settings = rebuilt.getSupportFragmentManager().findFragmentByTag("ItemsCatalogFragment")
                .getChildFragmentManager().findFragmentByTag("DialogSettingsPDF");
        // The restored settings must show their dialog without the menu being used again.
        assertTrue(((DialogFragment) settings).getDialog().isShowing());
        settings.getView().findViewById(R.id.create_pdf_button).performClick();
        // The PDF viewer starts only after the PDF is written, so the wait polls for the started
        // activity.
        TestServer.waitFor(() -> shadowOf(rebuilt).peekNextStartedActivity() != null);
        // The activity started is the PDF viewer.
        assertEquals(PDFViewerActivity.class.getName(), shadowOf(rebuilt).getNextStartedActivity().getComponent().getClassName());
    }

    /** The rows the query reads, each row's columns joined by spaces. */
    private List<String> rows(String sql) {
        List<String> rows = new ArrayList<>();
        // The query runs on the same Room database the handlers write to, so rows inserted through
        // them are read here.
        try (Cursor c = AppDatabase.getDatabase(context).query(sql, null)) {
            while (c.moveToNext()) {
                // Column 0 starts the row and each further column is appended after a space,
                // giving for example "1 A100 32.5".
                StringBuilder row = new StringBuilder(c.getString(0));
                for (int i = 1; i < c.getColumnCount(); i++) row.append(' ').append(c.getString(i));
                rows.add(row.toString());
            }
        }
        return rows;
    }

    @Test
    public void storedPricesFollowTheirDeclaredConflictRules() {
        GeneralRoomHandler database = new GeneralRoomHandler(RuntimeEnvironment.getApplication());
        // Each call stores one price for its list; after both, list 1 holds A100 and list 2 holds
        // A200.
        database.insertNewPrices("1", Arrays.asList(new PriceListObject("1", "A100", "32.5")), true);
        database.insertNewPrices("2", Arrays.asList(new PriceListObject("2", "A200", "13.41")), true);
        // a list 2 row carrying the key of list 1's row is refused, and list 2's delete undone
        PriceListObject clash = new PriceListObject("2", "A100", "29.25");
        // The clash carries list 1's row id, so inserting it hits that row's key.
        clash._id = Integer.parseInt(rows("select _id from PriceList where PriceListCode = '1'").get(0));
        try {
            database.insertNewPrices("2", Arrays.asList(clash), true);
            // Reached only if the insert did not throw; the catch below takes the expected
            // constraint error and lets the test go on.
            fail();
        } catch (SQLiteConstraintException expected) {
        }
        // Both rows are unchanged after the refused insert, including list 2's A200 row.
        assertEquals(Arrays.asList("1 A100 32.5", "2 A200 13.41"), rows("select PriceListCode, itemCode, itemPrice from PriceList order by _id"));

        // a special price of a new pair carrying a stored row's key replaces that row, as declared
        BPItemSpecialPrices oil = new BPItemSpecialPrices();
        oil.cardCode = "C1003";
        oil.ItemCode = "A100";
        // One special price stored for C1003, for olive oil.
        database.insertNewSpecialPrices("C1003", Arrays.asList(oil), true);
        BPItemSpecialPrices tahini = new BPItemSpecialPrices();
        tahini.cardCode = "C1003";
        tahini.ItemCode = "A200";
        // Tahini takes olive oil's row id; get(0) is that one row, the only one in the table.
        tahini._id = Integer.parseInt(rows("select _id from bp_item_special_prices").get(0));
        // The update goes through UpdatesRoomHandler, whose rule for a key clash is tested here.
        new UpdatesRoomHandler(RuntimeEnvironment.getApplication()).updateSpecialPrices(Arrays.asList(tahini));
        // One row remains, now for tahini, so the clash replaced the olive-oil row rather than
        // adding a second.
        assertEquals(Arrays.asList("C1003 A200"), rows("select card_code, item_code from bp_item_special_prices"));
    }

    @Test
    public void priceListSyncStampIsKeptOncePerList() {
        GeneralRoomHandler database = new GeneralRoomHandler(RuntimeEnvironment.getApplication());
        // The same list code 2 is written twice, the second time with a later stamp.
        database.updateOrInsertUnitMesureORPriceList("Wholesale", "01-12-2026", "09:00", 2);
        database.updateOrInsertUnitMesureORPriceList("Wholesale", "02-12-2026", "10:30", 2);
        // The handler's read returns the second stamp.
        assertEquals("02-12-2026", database.getLastDateSyncByPriceListLastSync(2).getDate());
        // The table holds one row for list 2, so the second call updated the first row rather than
        // adding another.
        assertEquals(Arrays.asList("2 02-12-2026"), rows("select PriceListCode, update_date from price_list_last_sync"));
    }
}
