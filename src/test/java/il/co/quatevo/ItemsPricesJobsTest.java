package il.co.quatevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import il.co.quatevo.db.Constants;
import il.co.quatevo.db.QuateVo.AppDatabase;
import il.co.quatevo.db.last_document.LastDocumentDB;
import il.co.quatevo.objects.DrawerItem;
import il.co.quatevo.ux.DashboardActivity;
import il.co.quatevo.ux.ItemsCatalogActivity;
import il.co.quatevo.ux.Syncronize_;
import il.co.quatevo.ux.cash_register.CashRegisterActivity;
import il.co.quatevo.ux.sales.ItemDetails_Dialog;
import il.co.quatevo.ux.sales.Sales;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ErpServerStub;

/**
 * Issue 17: after a new user's sync from the drawer, the price list chosen in the item catalogue
 * is brought from the server (SyncBPItemDialog), so items show once with that list's prices in the
 * catalogue, in a sales document, in the cash register and when an item is edited; each job
 * started from Login in demo mode and the drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemsPricesJobsTest {

    private ErpServerStub server;
    private Context context;
    private DashboardActivity dashboard;

    @Before
    public void startServer() throws Exception {
        // a fresh install: no database of an earlier test
        for (Class<?> database : new Class<?>[]{AppDatabase.class, LastDocumentDB.class}) {
            Field instance = database.getDeclaredField("INSTANCE");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        server = TestServer.start();
        context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Login on a fresh install (demo mode), then the drawer's Synchronize and its "sync all". */
    private void logInAndSync() throws Exception {
        Login login = Robolectric.buildActivity(Login.class, new Intent(context, Login.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        login.findViewById(R.id.login_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dashboard = Robolectric.buildActivity(DashboardActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Syncronize_ sync = open(Constants.DRAWER_ITEM_Synchronize, Syncronize_.class);
        sync.findViewById(R.id.button_sy_sync_all).performClick();
        TestServer.waitFor(() -> !context.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE)
                .getString("last_time_updated", "").isEmpty());
    }

    /** Clicks the drawer row (opening its group first) and starts the screen it started. */
    private <T extends Activity> T open(int id, Class<T> screen) {
        RecyclerView drawer = dashboard.findViewById(R.id.drawer_recycler_global);
        List<DrawerItem> rows = Constants.initDrawerLayout(dashboard);
        Intent started = null;
        for (int i = 0; i < rows.size() && started == null; i++) {
            if (rows.get(i).getId() == id) {
                drawerRow(drawer, i).performClick();
                started = shadowOf(dashboard).getNextStartedActivity();
            }
            List<DrawerItem> children = rows.get(i).getChild_list();
            for (int c = 0; rows.get(i).getHas_children() && children != null && c < children.size(); c++) {
                if (children.get(c).getId() == id) {
                    drawerRow(drawer, i).performClick();
                    drawerRow(drawer, i + 1 + c).performClick();
                    started = shadowOf(dashboard).getNextStartedActivity();
                    drawerRow(drawer, i).performClick();
                }
            }
        }
        assertNotNull("drawer item " + id + " started a screen", started);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static View drawerRow(RecyclerView drawer, int position) {
        drawer.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return drawer.findViewHolderForLayoutPosition(position).itemView;
    }

    /** Lays the list out as the screen shows it and answers the row at position. */
    private static View shownRow(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Each row's item name and price as the list shows them, "name=price", in name order. */
    private static List<String> namesAndPrices(RecyclerView list) {
        List<String> shown = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            shown.add(((TextView) row.itemView.findViewById(R.id.item_name)).getText().toString().trim() + "="
                    + ((TextView) row.itemView.findViewById(R.id.item_price)).getText().toString().trim());
        }
        Collections.sort(shown);
        return shown;
    }

    /** Scrolls the list as the user does and taps the row that shows this text. */
    private static void tapRowShowing(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = shownRow(list, i);
            if (shows(row, text)) {
                row.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static RecyclerView shownList(RecyclerView list) throws InterruptedException {
        TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    /**
     * Taps the catalogue's price-list button and the list's row, as the user picks a price list,
     * and waits until the wait dialog of its download is gone.
     */
    private static void choosePriceList(View catalogue, String list) throws InterruptedException {
        catalogue.findViewById(R.id.imageButton_price_list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tapRowShowing(ShadowDialog.getLatestDialog().findViewById(R.id.items_catalog_price_list_list_dialog_recycler_view), list);
        Dialog wait = ShadowDialog.getLatestDialog();
        TestServer.waitFor(() -> !wait.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the item in the list, waits for its stock and price from the server and adds it. */
    private static void addItem(RecyclerView items, String name) throws InterruptedException {
        tapRowShowing(items, name);
        ItemDetails_Dialog dialog = (ItemDetails_Dialog) ShadowDialog.getLatestDialog();
        TestServer.waitFor(() -> dialog.findViewById(R.id.card_view_show_all_inventory).getVisibility() == View.VISIBLE);
        dialog.findViewById(R.id.idad_button_itmdtl_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The price and quantity of each line of a document the stand-in stored, "code=price x qty". */
    private static List<String> lines(JsonObject document) {
        List<String> lines = new ArrayList<>();
        for (JsonElement line : document.getAsJsonObject("doc").getAsJsonArray("item_list")) {
            JsonObject l = line.getAsJsonObject();
            lines.add(l.get("ItemCode").getAsString() + "=" + l.get("ItemPrice").getAsDouble() + " x " + l.get("Quantity").getAsInt());
        }
        return lines;
    }

    private static final List<String> BASE_PRICES = Arrays.asList(
            "Espresso machine=1450.0", "Ground coffee 250g=21.0", "Olive oil 1L=32.5", "Tahini 500g=14.9");
    private static final List<String> WHOLESALE_PRICES = Arrays.asList(
            "Espresso machine=1305.0", "Ground coffee 250g=18.9", "Olive oil 1L=29.25", "Tahini 500g=13.41");

    @Test
    public void catalogueShowsEachItemOnceWithTheChosenListsPrices() throws Exception {
        logInAndSync();
        ItemsCatalogActivity catalogue = open(Constants.DRAWER_ITEM_MANAGE_ITEMS, ItemsCatalogActivity.class);
        RecyclerView items = shownList(catalogue.findViewById(R.id.recycler_view_item_catalog));
        choosePriceList(catalogue.getWindow().getDecorView(), "2 - Wholesale");
        // the stand-in keeps each item in two warehouses; the catalogue lists it once
        assertEquals(WHOLESALE_PRICES, namesAndPrices(items));

        // a price changed at the server: choosing the list again brings it
        server.change("item_prices", "{\"ItemCode\":\"A100\",\"PriceListCode\":\"2\"}", "{\"ItemPrice\":27.5}");
        choosePriceList(catalogue.getWindow().getDecorView(), "2 - Wholesale");
        assertEquals(Arrays.asList("Espresso machine=1305.0", "Ground coffee 250g=18.9", "Olive oil 1L=27.5", "Tahini 500g=13.41"),
                namesAndPrices(items));
    }

    @Test
    public void orderOfTwoItemsCarriesTheCustomersListPrices() throws Exception {
        logInAndSync();
        Sales sales = open(Constants.DRAWER_ITEM_Sales_Orders, Sales.class);
        Fragment partners = sales.getSupportFragmentManager().findFragmentByTag("BPartnersFragment");
        // Sunrise Market buys at the "Wholesale" price list, with a 5% discount
        tapRowShowing(shownList(partners.getView().findViewById(R.id.bprv)), "Sunrise Market");
        ShadowDialog.getLatestDialog().findViewById(R.id.button_bp_dialog_add_to_cart).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the catalogue brings the customer's special prices and item history
        Dialog customerSync = ShadowDialog.getLatestDialog();
        TestServer.waitFor(() -> !customerSync.isShowing());
        assertTrue(server.calls().stream().anyMatch(c -> c.contains("/ItemListSpecialPriceForBP 200")));
        assertTrue(server.calls().stream().anyMatch(c -> c.contains("/BPItemHistory 200")));
        Fragment catalogue = sales.getSupportFragmentManager().findFragmentByTag("ItemsCatalogFragment");
        choosePriceList(catalogue.getView(), "2 - Wholesale");
        RecyclerView items = shownList(catalogue.getView().findViewById(R.id.recycler_view_item_catalog));
        assertEquals(WHOLESALE_PRICES, namesAndPrices(items));
        addItem(items, "Olive oil 1L");
        addItem(items, "Ground coffee 250g");

        int before = server.table("documents").size();
        sales.findViewById(R.id.fab_send_document).performClick();
        TestServer.waitFor(() -> server.table("documents").size() > before);
        JsonObject order = server.table("documents").get(before);
        assertEquals("C1002", order.get("CardCode").getAsString());
        assertEquals(Arrays.asList("A100=29.25 x 1", "B100=18.9 x 1"), lines(order));
        // (29.25 + 18.9) less 5%, with 17% VAT
        assertEquals(53.52, order.get("DocTotal").getAsDouble(), 0.001);
    }

    @Test
    @Config(qualifiers = "sw800dp-w800dp-h1280dp")
    public void cashRegisterListsPricesAndChargesAnInvoiceOfTwoItems() throws Exception {
        // the manager has given the agent the cash register
        context.getSharedPreferences("permissions_preferences", 0).edit().putBoolean("enable_cash_register", true).commit();
        logInAndSync();
        // the customer's price list brought from the catalogue, where base prices were looked at last
        ItemsCatalogActivity catalogue = open(Constants.DRAWER_ITEM_MANAGE_ITEMS, ItemsCatalogActivity.class);
        shownList(catalogue.findViewById(R.id.recycler_view_item_catalog));
        choosePriceList(catalogue.getWindow().getDecorView(), "2 - Wholesale");
        choosePriceList(catalogue.getWindow().getDecorView(), "1 - Base prices");
        CashRegisterActivity register = open(Constants.DRAWER_ITEM_CASH_REGISTER, CashRegisterActivity.class);
        register.findViewById(R.id.cash_register_select_bp_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tapRowShowing(ShadowDialog.getLatestDialog().findViewById(R.id.selectbpdialogrecycler), "Sunrise Market");
        RecyclerView items = shownList(register.findViewById(R.id.cash_register_items_recycler_view));
        assertEquals(WHOLESALE_PRICES, namesAndPrices(items));
        addItem(items, "Olive oil 1L");
        addItem(items, "Ground coffee 250g");
        assertEquals("48.15", ((TextView) register.findViewById(R.id.cash_register_total_sum)).getText().toString());

        // paid in cash, the amount the register suggests, and charged
        register.findViewById(R.id.cash_register_pay_cash_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        int before = server.table("documents").size();
        register.findViewById(R.id.cash_register_charge_btn).performClick();
        TestServer.waitFor(() -> server.table("documents").size() > before);
        JsonObject invoice = server.table("documents").get(before);
        assertEquals(4, invoice.get("DocType").getAsInt());
        assertEquals(Arrays.asList("A100=29.25 x 1", "B100=18.9 x 1"), lines(invoice));
        // 48.15 with 17% VAT
        assertEquals(56.34, invoice.get("DocTotal").getAsDouble(), 0.001);
    }

    @Test
    public void editedItemShowsItsListPriceAndDemoModeRefusesTheSave() throws Exception {
        logInAndSync();
        ItemsCatalogActivity catalogue = open(Constants.DRAWER_ITEM_MANAGE_ITEMS, ItemsCatalogActivity.class);
        RecyclerView items = shownList(catalogue.findViewById(R.id.recycler_view_item_catalog));
        choosePriceList(catalogue.getWindow().getDecorView(), "1 - Base prices");
        assertEquals(BASE_PRICES, namesAndPrices(items));
        tapRowShowing(items, "Olive oil 1L");
        ShadowDialog.getLatestDialog().findViewById(R.id.idad_button_itmdtl_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog edit = ((android.app.DialogFragment) catalogue.getFragmentManager().findFragmentByTag("dialog")).getDialog();
        // the price that saving would send is the stand-in's, not 0.0
        assertEquals("32.5", ((EditText) edit.findViewById(R.id.add_new_item_price)).getText().toString());

        ((EditText) edit.findViewById(R.id.add_new_item_name)).setText("Olive oil 1L extra virgin");
        int calls = server.calls().size();
        edit.findViewById(R.id.save_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(context.getString(R.string.demo_version_no_permission_massage), ShadowToast.getTextOfLatestToast());
        assertEquals(calls, server.calls().size());
        assertTrue(edit.isShowing());
    }
}
