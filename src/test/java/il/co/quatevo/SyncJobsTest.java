package il.co.quatevo;

import static il.co.quatevo.TestServer.allow;
import static il.co.quatevo.TestServer.calls;
import static il.co.quatevo.TestServer.clickDrawerItem;
import static il.co.quatevo.TestServer.shownDialog;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.db.Constants;
import il.co.quatevo.db.QuateVo.AppDatabase;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.db.last_document.LastDocumentHandler;
import il.co.quatevo.objects.DocumentType;
import il.co.quatevo.old_lib.objects.BPAddresses;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.sync_manager.NotificationActivity;
import il.co.quatevo.sync_service.service.Globals;
import il.co.quatevo.sync_service.service.SyncLog;
import il.co.quatevo.sync_service.service.SyncService;
import il.co.quatevo.ux.DashboardActivity;
import il.co.quatevo.ux.Syncronize;
import il.co.quatevo.ux.Syncronize_;
import il.co.quatevo.ux.reports.Reports;
import il.co.quatevo.ux.sales.Sales;
import il.co.quatevo.ux.settings.SettingsToolsDialog;
import il.co.quatevo.ux.settings.SystemSettings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BiFunction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import server.ErpServerStub;

/**
 * The sync jobs: the background delta sync service, the daily auto sync and
 * the older per-table sync screen (as Sales opens it for a document whose customer is not
 * on the device), against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncJobsTest {

    private ErpServerStub server;
    private Context context;
    private GeneralRoomHandler database;

    @Before
    public void startServer() throws Exception {
        server = TestServer.start();
        context = RuntimeEnvironment.getApplication();
        database = new GeneralRoomHandler(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Turns a settings switch on and presses OK in the dialog it opens. */
    private static void switchOn(SystemSettings settings, int switchId) {
        ((CompoundButton) settings.findViewById(switchId)).setChecked(true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backgroundServiceBringsOnlyWhatChangedEachPeriod() throws Exception {
        SystemSettings settings = TestServer.open(TestServer.logIn(), Constants.DRAWER_ITEM_Settings_system, SystemSettings.class);
        // the period as the settings tools (the drawer's "about") set it: five taps on the version
        // number open its panel
        clickDrawerItem(settings, Constants.DRAWER_ITEM_Help);
        Dialog tools = shownDialog(dialog -> dialog instanceof SettingsToolsDialog);
        for (int i = 0; i < 5; i++) tools.findViewById(R.id.layout_version_num).performClick();
        Dialog panel = ShadowDialog.getLatestDialog();
        ((EditText) panel.findViewById(R.id.service_period)).setText("1");
        ((Spinner) panel.findViewById(R.id.service_period_spinner)).setSelection(2);
        panel.findViewById(R.id.ok).performClick();
        // service sync on: the dialog's OK keeps the time to sync from and starts the service
        switchOn(settings, R.id.ssa_switch_enable_service_sync);
        SharedPreferences permissions = context.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);
        String fromSettings = permissions.getString(Globals.LAST_TIME_UPDATED, "");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceController<SyncService> service = Robolectric.buildService(SyncService.class, started).create().startCommand(0, 1);
        try {
            // a first run is answered and stored (the sync log says so); the server's time is kept for the next one
            TestServer.waitFor(() -> received() > 0);
            // it runs in the foreground, with its notification
            assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
            assertNotEquals(fromSettings, permissions.getString(Globals.LAST_TIME_UPDATED, fromSettings));
            // nothing changed at the server since the time the settings stored: no customer came
            assertTrue(customers().isEmpty());
            int runs = calls(server, "AllLastDataChanges_");

            server.change("cards", "{\"CardCode\":\"C1002\"}", "{\"CardName\":\"Sunrise Market North\"}");
            server.change("inventory", "{\"ItemCode\":\"A100\",\"WhsCode\":\"01\"}", "{\"OnHand\":150}");
            TestServer.waitFor(() -> customers().containsValue("Sunrise Market North"));

            // the next run brings only the change
            assertEquals(Map.of("C1002", "Sunrise Market North"), customers());
            // one stock row for the item, over both warehouses (150 + 40)
            assertEquals(190, database.getItemInventoryObjectByCode("A100").OnHand, 0);
            assertTrue(calls(server, "AllLastDataChanges_") > runs);
        } finally {
            service.destroy();
        }
    }

    private int received() {
        int n = 0;
        for (SyncLog log : new LastDocumentHandler(context).getAllSyncLogs()) if ("data received".equals(log.Message)) n++;
        return n;
    }

    /** The local customers, code to name. */
    private Map<String, String> customers() {
        Map<String, String> names = new TreeMap<>();
        for (BPCard card : database.getAllCards(1)) names.put(card.getCardCode(), card.getCardName());
        return names;
    }

    @Test
    public void dailyAlarmSyncsCustomersAndItemsThenPostsTheResult() throws Exception {
        // the drawer's system settings: auto sync on, its dialog's OK arms the alarm
        SystemSettings settings = TestServer.open(TestServer.logIn(), Constants.DRAWER_ITEM_Settings_system, SystemSettings.class);
        switchOn(settings, R.id.ssa_switch_enable_auto_sync);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(context.getSystemService(AlarmManager.class)).getNextScheduledAlarm();

        // the alarm goes off: Android sends its broadcast to AlarmReceiver
        alarm.operation.send();
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        TestServer.waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty());

        assertTrue(calls(server, "BPList") > 0);
        assertTrue(calls(server, "ItemList_") > 0);
        assertEquals(3, database.getAllCards(1).size());
        assertEquals("Olive oil 1L", database.getItemByCode("A100").getItemName());
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        Intent result = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(NotificationActivity.class.getName(), result.getComponent().getClassName());
        assertArrayEquals(new boolean[]{true, true}, result.getBooleanArrayExtra("taskList"));

        // the next day the server is down: the result says neither was synced
        server.stop();
        alarm.operation.send();
        TestServer.waitFor(() -> !shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent)
                .getSavedIntent().getBooleanArrayExtra("taskList")[0]);
        result = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertArrayEquals(new boolean[]{false, false}, result.getBooleanArrayExtra("taskList"));
    }

    @Test
    public void orderOfACustomerNotOnTheDeviceOpensTheOldSyncScreenWhichSyncsTheCustomersThenEachTable() throws Exception {
        // a fresh install: the sync screen's general tables only (the price lists a document reads),
        // no customer yet; then the document copy report's order 1001, opened for editing
        DashboardActivity dashboard = allow(TestServer.logIn(), R.id.permissions_settings_activity_display_item_udf);
        TestServer.open(dashboard, Constants.DRAWER_ITEM_Synchronize, Syncronize_.class).findViewById(R.id.imageButton_sync_general).performClick();
        TestServer.waitFor(() -> database.getPriceListListTable().size() == 2);
        Reports reports = TestServer.open(dashboard, Constants.DRAWER_ITEM_Reports_documentCopy, Reports.class);
        Spinner docType = reports.findViewById(R.id.spinner_doc_type);
        for (int i = 0; i < docType.getCount(); i++) {
            if (((DocumentType) docType.getItemAtPosition(i)).documentType == DocumentType.ORDERS) docType.setSelection(i);
        }
        TestServer.pickDate(reports.findViewById(R.id.doc_copy_select_from_date), 2026, Calendar.NOVEMBER, 1);
        TestServer.pickDate(reports.findViewById(R.id.doc_copy_select_to_date), 2026, Calendar.NOVEMBER, 30);
        reports.findViewById(R.id.action_button).performClick();
        RecyclerView copies = reports.findViewById(R.id.document_copy_recycler);
        TestServer.waitFor(() -> copies.getAdapter() != null && copies.getAdapter().getItemCount() > 0);
        TestServer.row(copies, 0).findViewById(R.id.document_copy_options_dialog_copy_to_cv).performClick();
        TestServer.waitFor(() -> shadowOf(reports).peekNextStartedActivity() != null);
        Sales sales = TestServer.started(reports, Sales.class);

        // the order's customer is not stored: Sales offers the customers' sync, which opens the old
        // sync screen, and it syncs the customers at once
        String notSelected = sales.getString(R.string.common_hint_bp_card_not_selected);
        AlertDialog offer = (AlertDialog) TestServer.shownDialog(d -> d instanceof AlertDialog
                && TestServer.viewShowing(d.getWindow().getDecorView(), notSelected) != null);
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Syncronize activity = TestServer.started(sales, Syncronize.class);
        assertEquals(Syncronize.ACTION_SYNC_BP, activity.getIntent().getAction());
        TextView customersRow = activity.findViewById(R.id.textView_sy_bp_progress_percent);
        TestServer.waitFor(() -> customersRow.getText().toString().contains("הסנכרון"));
        // the stand-in's three customers (not its supplier or lead) are stored locally
        assertEquals("[C1001, C1002, C1003]", customers().keySet().toString());
        // the row shows the finished sync with its count, and the date is kept for the next delta
        String shown = customersRow.getText().toString();
        assertTrue(shown, shown.contains("הסנכרון בוצע בהצלחה") && shown.contains(" 3 "));
        assertFalse(context.getSharedPreferences("Sync_Date", Context.MODE_PRIVATE).getString("LAST_DATE_SYNC_Cards", "").isEmpty());

        // then the user taps "sync all"
        activity.findViewById(R.id.button_sy_sync_all).performClick();
        // each row of sync-all shows its success
        int[] rows = {R.id.textView_sy_item_group_progress_percent, R.id.textView_sy_bp_progress_percent,
                R.id.textView_sy_bp_suppliers_progress_percent, R.id.textView_sy_items_progress_percent,
                R.id.textView_sy_price_list_list_progress_percent, R.id.textView_sy_territory_list_progress_percent,
                R.id.textView_sy_inventory_progress_percent, R.id.textView_sy_agents_list_progress_percent,
                R.id.textView_sy_credit_limit_list_progress_percent, R.id.textView_sy_contact_person_list_progress_percent,
                R.id.textView_sy_udf_list_progress_percent, R.id.textView_sy_bank_list_progress_percent,
                R.id.textView_sy_warehouse_list_progress_percent, R.id.textView_sy_udf_list__for_item_progress_percent};
        TestServer.waitFor(() -> {
            for (int id : rows)
                if (!((TextView) activity.findViewById(id)).getText().toString().contains("הסנכרון בוצע בהצלחה")) return false;
            return true;
        });

        assertNotEmpty(database.getAllCards(1));
        assertNotEmpty(database.getAllSuppliers(1));
        assertTrue(database.getItemCount() > 0);
        assertTrue(database.getItemGroupObject(10) != null);
        assertEquals(2, database.getPriceListListTable().size());
        assertNotEmpty(database.getAllTerritories());
        assertTrue(database.getItemInventoryObjectByCode("A100") != null);
        assertNotEmpty(database.getAllSalesMan());
        assertNotEmpty(database.getAllContacts(0));
        assertNotEmpty(database.getAllBanksList());
        assertNotEmpty(database.getAllWarehouses());
        assertEquals(2, database.getUDF1TableMainSpinnerList(0, "ORDR").size());
        assertEquals("U_Origin", database.getUFieldsDetails().get(0).Name);

        // the price-list list again replaces its rows rather than adding to them (the territories
        // are asked for once it is stored)
        int territories = calls(server, "TerritoriesList");
        activity.findViewById(R.id.imageButton_sy_price_list_list).performClick();
        TestServer.waitFor(() -> calls(server, "Price_ListList") == 2 && calls(server, "TerritoriesList") > territories);
        assertEquals(2, database.getPriceListListTable().size());

        // the prices: every list's 4, then with "delta" only what changed since
        TextView prices = activity.findViewById(R.id.textView_sy_price_list_progress_percent);
        activity.findViewById(R.id.imageButton_sy_price_list).performClick();
        TestServer.waitFor(() -> prices.getText().toString().contains("סה\"כ 8 "));
        ((CompoundButton) activity.findViewById(R.id.checkBox_sy_sync_delta)).setChecked(true);
        // nothing changed at the server: a success with nothing stored
        activity.findViewById(R.id.imageButton_sy_price_list).performClick();
        TestServer.waitFor(() -> prices.getText().toString().contains("הסנכרון") && !prices.getText().toString().contains("סה\"כ 8 "));
        assertTrue(prices.getText().toString(), prices.getText().toString().contains("הסנכרון בוצע בהצלחה") && prices.getText().toString().contains("סה\"כ 0 "));
        // a price changed in each of the two lists: both are stored
        server.change("item_prices", "{\"ItemCode\":\"A100\",\"PriceListCode\":\"1\"}", "{\"ItemPrice\":33.9}");
        server.change("item_prices", "{\"ItemCode\":\"B100\",\"PriceListCode\":\"2\"}", "{\"ItemPrice\":19.5}");
        activity.findViewById(R.id.imageButton_sy_price_list).performClick();
        TestServer.waitFor(() -> prices.getText().toString().contains("הסנכרון") && !prices.getText().toString().contains("סה\"כ 0 "));
        assertTrue(prices.getText().toString(), prices.getText().toString().contains("סה\"כ 2 "));
        BiFunction<String, String, String> price = (list, code) -> database.getAllItemsInnerJoinPrices_ISPL_MU_History(null, list)
                .stream().filter(item -> item.getItemCode().equals(code)).findFirst().get().getItemPrice();
        assertEquals(33.9, Double.parseDouble(price.apply("1", "A100")), 0.001);
        assertEquals(19.5, Double.parseDouble(price.apply("2", "B100")), 0.001);
    }

    @Test
    public void syncScreenEndsTheCustomersSectionWhenTheServerRefusesIt() throws Exception {
        Syncronize_ screen = TestServer.open(TestServer.logIn(), Constants.DRAWER_ITEM_Synchronize, Syncronize_.class);
        // the server's address names a service that refuses the customers' request (403)
        SharedPreferences parameters = context.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        parameters.edit().putString("SERVER_BASE_URL", parameters.getString("SERVER_BASE_URL", "") + "Old/").apply();
        View sync = screen.findViewById(R.id.imageButton_sync_cards);
        sync.performClick();
        // the section ends as failed: its button can be tapped again and its panel opens
        TestServer.waitFor(sync::isEnabled);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cards_toggle).getVisibility());
        assertEquals(View.VISIBLE, sync.getVisibility());
        assertTrue(calls(server, "BPList") > 0);
        // a full sync refused the same way ends too: it can be started again and the background sync is back on
        SharedPreferences settings = context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        settings.edit().putBoolean("enable_service_sync", true).commit();
        View syncAll = screen.findViewById(R.id.button_sy_sync_all);
        syncAll.performClick();
        TestServer.waitFor(syncAll::isEnabled);
        assertTrue(settings.getBoolean("enable_service_sync", false));
    }

    /** A customer's address stored again updates its row instead of adding a second one, and its other addresses stay. */
    @Test
    public void aCustomersAddressStoredAgainUpdatesItsRow() {
        for (String street : new String[] {"Herzl", "Weizmann"}) {
            BPAddresses address = new BPAddresses("Ship To");
            address.CardCode = "C20000";
            address.Street = street;
            database.insertBPAddresses(new ArrayList<>(List.of(address)));
        }
        try (Cursor rows = AppDatabase.getDatabase(context).query("SELECT street FROM bp_address WHERE card_code = ?", new Object[] {"C20000"})) {
            assertEquals(1, rows.getCount());
            rows.moveToFirst();
            assertEquals("Weizmann", rows.getString(0));
        }
        // a customer's addresses stored twice all stay, each in its own row: bill-to and ship-to may share a name
        String[][] addresses = {{"Main", "1", "Herzl"}, {"Main", "2", "Port"}, {"Warehouse", "2", "Dock"}};
        for (int sync = 0; sync < 2; sync++) {
            ArrayList<BPAddresses> list = new ArrayList<>();
            for (String[] fields : addresses) {
                BPAddresses address = new BPAddresses(fields[0]);
                address.CardCode = "C20001";
                address.AddressType = fields[1];
                address.Street = fields[2];
                list.add(address);
            }
            database.insertBPAddresses(list);
        }
        try (Cursor rows = AppDatabase.getDatabase(context).query("SELECT address_id, AddressType, street FROM bp_address WHERE card_code = ? ORDER BY street", new Object[] {"C20001"})) {
            assertEquals(3, rows.getCount());
            for (String[] fields : new String[][] {addresses[2], addresses[0], addresses[1]}) {
                rows.moveToNext();
                assertArrayEquals(fields, new String[] {rows.getString(0), rows.getString(1), rows.getString(2)});
            }
        }
    }

    private static void assertNotEmpty(List<?> rows) {
        assertFalse(rows.isEmpty());
    }
}
