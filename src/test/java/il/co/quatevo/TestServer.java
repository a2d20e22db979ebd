package il.co.quatevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import il.co.quatevo.db.Constants;
import il.co.quatevo.db.QuateVo.AppDatabase;
import il.co.quatevo.db.last_document.LastDocumentDB;
import il.co.quatevo.objects.DrawerItem;
import il.co.quatevo.ux.DashboardActivity;
import il.co.quatevo.ux.Syncronize_;
import il.co.quatevo.ux.reports.OpenDocumentsActivity;
import il.co.quatevo.ux.sales.DocumentHTML;
import il.co.quatevo.ux.sales.ItemDetails_Dialog;
import il.co.quatevo.ux.sales.Sales;
import il.co.quatevo.ux.settings.AgentSettings;
import il.co.quatevo.ux.settings.DialogSelectAgent;
import il.co.quatevo.ux.settings.permission_settings.PermissionsSettingsActivity;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.ErpServerStub;

/**
 * Test support: starts the server stand-in in-process on a free port and points the app's
 * Parameters preferences at it, as a user points the app at the company's server: the company's
 * services, the licence server, the vendor's configuration server, the date service and the old
 * licence servers (these three over plain HTTP). Beside it, the steps the tests share, as a user
 * takes them: a demo-mode login, the drawer, the full sync, list rows, dialogs and pickers.
 */
public final class TestServer {

    private TestServer() {
    }

    public static ErpServerStub start() throws Exception {
        return start(0);
    }

    /**
     * A fresh install with the server stand-in started.
     *
     * @param port the HTTPS port, 0 for a free one (the plain-HTTP listener takes its own)
     */
    public static ErpServerStub start(int port) throws Exception {
        freshInstall();
        deliverRetrofitCallbacksOnTheMainThread();
        ErpServerStub server = ErpServerStub.start(port, "stubs/server/data.json");
        String base = "https://127.0.0.1:" + server.getPort() + "/";
        String plain = "http://127.0.0.1:" + server.getHttpPort() + "/";
        RuntimeEnvironment.getApplication().getSharedPreferences("Parameters", Context.MODE_PRIVATE).edit()
                .putString("SERVER_BASE_URL", base + "B1_API.svc/")
                .putString("SERVER_BASE_CR_URL", base + "CR_API.svc/")
                .putString("SERVER_BASE_CONF_URL", base + "CONF_API.svc/")
                .putString("SERVER_BASE_CC_URL", base + "CC_API.svc/")
                .putString("SERVER_BASE_ESD_URL", base + "ESD_API.svc/")
                .putString("SERVER_BASE_SYNC_URL", base + "SYNC_API.svc/")
                .putString("SERVER_LIC_URL", base + "LIC_API.svc/")
                .putString("SERVER_VENDOR_CONF_URL", base + "vendor/CONF_API.svc/")
                .putString("SERVER_DATE_URL", plain + "service/rest/srv/")
                .putString("SERVER_OLD_LIC_URL", plain + "SAPremum_Support/rest/srv/")
                .putString("SERVER_LICENSE_SERVER_URL", plain)
                .commit();
        return server;
    }

    /**
     * Each test is a fresh install: the app's database singletons, which outlive a test in the
     * JVM, must not keep an earlier test's files.
     */
    private static void freshInstall() throws ReflectiveOperationException {
        for (Class<?> type : new Class<?>[] {AppDatabase.class, LastDocumentDB.class}) {
            Field database = type.getDeclaredField("INSTANCE");
            database.setAccessible(true);
            database.set(null, null);
        }
    }

    /**
     * On a device Retrofit answers the app's calls on the main thread; it picks that platform by the
     * VM's name, so the name is the device's while Retrofit looks it up (once per sandbox).
     */
    private static void deliverRetrofitCallbacksOnTheMainThread() throws ClassNotFoundException {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /**
     * Runs the main looper until the condition holds (tasks post their results there), at most 30 s.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** How often the app called the stand-in's endpoint. */
    public static int calls(ErpServerStub server, String endpoint) {
        int n = 0;
        for (String call : server.calls()) if (call.contains("/" + endpoint + " ")) n++;
        return n;
    }

    /** The row the stand-in stored last. */
    public static JsonObject last(List<JsonObject> rows) {
        return rows.get(rows.size() - 1);
    }

    /** The user has granted what Login asks for. */
    public static void grantLoginPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * The manager allows the agent these: the screen's drawer opens the permission settings with the
     * manager's password, each control (a switch or box on its tabs, which saves as it changes) is
     * turned on and the dialog it may open confirmed, and back leaves for the Dashboard it opens.
     */
    public static DashboardActivity allow(Activity screen, int... controls) throws InterruptedException {
        PermissionsSettingsActivity permissions = openWithManagerPassword(screen, Constants.DRAWER_ITEM_Settings_permissions,
                PermissionsSettingsActivity.class);
        for (int control : controls) {
            Dialog before = ShadowDialog.getLatestDialog();
            permissions.findViewById(control).performClick();
            idle();
            Dialog shown = ShadowDialog.getLatestDialog();
            if (shown != before && shown instanceof AlertDialog) ((AlertDialog) shown).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        permissions.onBackPressed();
        idle();
        return started(permissions, DashboardActivity.class);
    }

    /** The Dashboard as Login opens it after a demo-mode login on a fresh install. */
    public static DashboardActivity logIn() {
        grantLoginPermissions();
        Context context = RuntimeEnvironment.getApplication();
        Login login = Robolectric.buildActivity(Login.class, new Intent(context, Login.class)).setup().get();
        idle();
        login.findViewById(R.id.login_button).performClick();
        idle();
        return started(login, DashboardActivity.class);
    }

    /** Starts what the last click on the screen started, as Android would. */
    public static <T extends Activity> T started(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("a screen was started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** Clicks the drawer item and starts the screen it started. */
    public static <T extends Activity> T open(Activity screen, int id, Class<T> type) {
        clickDrawerItem(screen, id);
        return started(screen, type);
    }

    /** Clicks the screen's drawer row with this id, opening its group first and closing it after, as the user does. */
    public static void clickDrawerItem(Activity screen, int id) {
        List<DrawerItem> rows = Constants.initDrawerLayout(screen);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).getId() == id) {
                clickDrawerRow(screen, i);
                return;
            }
            List<DrawerItem> children = rows.get(i).getChild_list();
            for (int c = 0; rows.get(i).getHas_children() && children != null && c < children.size(); c++) {
                if (children.get(c).getId() == id) {
                    clickDrawerRow(screen, i);
                    clickDrawerRow(screen, i + 1 + c);
                    clickDrawerRow(screen, i);
                    return;
                }
            }
        }
        throw new AssertionError("the drawer lists " + id);
    }

    private static void clickDrawerRow(Activity screen, int position) {
        RecyclerView drawer = screen.findViewById(R.id.drawer_recycler_global);
        drawer.scrollToPosition(position);
        drawer.measure(View.MeasureSpec.makeMeasureSpec(drawer.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(drawer.getHeight(), View.MeasureSpec.EXACTLY));
        drawer.layout(drawer.getLeft(), drawer.getTop(), drawer.getRight(), drawer.getBottom());
        drawer.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** Taps the sync screen's "sync all" and waits for its last stage, which keeps the server's time. */
    public static void syncAll(Syncronize_ screen) throws InterruptedException {
        idle();
        screen.findViewById(R.id.button_sy_sync_all).performClick();
        waitFor(() -> !RuntimeEnvironment.getApplication().getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE)
                .getString("last_time_updated", "").isEmpty());
    }

    /**
     * Taps the customer in the sales document's customer list and its card's "add to cart", and
     * waits while the customer's prices and item history come; the catalogue shows next.
     */
    public static void chooseCustomer(Sales sales, String name) throws InterruptedException {
        RecyclerView customers = sales.findViewById(R.id.bprv);
        waitFor(() -> customers.getAdapter() != null && customers.getAdapter().getItemCount() > 0);
        tapRowShowing(customers, name);
        shownDialogWith(R.id.button_bp_dialog_add_to_cart).findViewById(R.id.button_bp_dialog_add_to_cart).performClick();
        idle();
        Dialog customerSync = ShadowDialog.getLatestDialog();
        waitFor(() -> !customerSync.isShowing());
    }

    /** Taps the item in the list, waits for its stock and price from the server, types the quantity and adds it. */
    public static ItemDetails_Dialog addItem(RecyclerView items, String name, String quantity) throws InterruptedException {
        waitFor(() -> items.getAdapter() != null && items.getAdapter().getItemCount() > 0);
        tapRowShowing(items, name);
        ItemDetails_Dialog dialog = (ItemDetails_Dialog) ShadowDialog.getLatestDialog();
        waitFor(() -> dialog.findViewById(R.id.card_view_show_all_inventory).getVisibility() == View.VISIBLE);
        ((TextView) dialog.findViewById(R.id.idad_quantity)).setText(quantity);
        dialog.findViewById(R.id.idad_button_itmdtl_add).performClick();
        idle();
        return dialog;
    }

    private static AgentSettings chooseAgentIn(AgentSettings settings, String name, String password) throws InterruptedException {
        settings.findViewById(R.id.select_sales_man).performClick();
        idle();
        DialogSelectAgent dialog = (DialogSelectAgent) settings.getFragmentManager().findFragmentByTag("DialogSelectAgent");
        View view = dialog.getView() != null ? dialog.getView() : dialog.getDialog().getWindow().getDecorView();
        RecyclerView agents = view.findViewById(R.id.agent_settings_select_sales_man_dialog_recycler_view);
        waitFor(() -> agents.getAdapter() != null && agents.getAdapter().getItemCount() > 0);
        tapRowShowing(agents, name);
        ((TextView) settings.findViewById(R.id.ed_enter_password)).setText(password);
        ((TextView) settings.findViewById(R.id.ed_enter_password_confirmation)).setText(password);
        settings.findViewById(R.id.asa_save_changes_button).performClick();
        return settings;
    }

    /** The row at position, the list laid out as the screen shows it (scrolled to it when needed). */
    public static View row(RecyclerView list, int position) {
        layOut(list);
        if (list.findViewHolderForAdapterPosition(position) == null) {
            list.scrollToPosition(position);
            layOut(list);
        }
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void layOut(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    /** The row of the list that shows this text. */
    public static View rowShowing(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) if (shows(row(list, i), text)) return row(list, i);
        throw new AssertionError("no row shows " + text);
    }

    /** Taps the row of the list that shows this text. */
    public static void tapRowShowing(RecyclerView list, String text) {
        rowShowing(list, text).performClick();
        idle();
    }

    /** Whether a shown TextView under the view shows the text. */
    public static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString().trim())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** The text of view id in the row at position, as the list's adapter binds it. */
    public static String rowText(RecyclerView list, int position, int id) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(row, position);
        return ((TextView) row.itemView.findViewById(id)).getText().toString().trim();
    }

    /** The text of view id in each row of the list, comma-separated. */
    public static String rowsText(RecyclerView list, int id) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) rows.append(i == 0 ? "" : ",").append(rowText(list, i, id));
        return rows.toString();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The first view of the type under root. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return (T) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * The dialog shown last of those that match, once one shows. (A screen may show its own alert
     * while the test taps, so the latest dialog is not always the one the tap opened.)
     */
    public static Dialog shownDialog(Predicate<Dialog> match) throws InterruptedException {
        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && match.test(d)));
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; ; i--) if (dialogs.get(i).isShowing() && match.test(dialogs.get(i))) return dialogs.get(i);
    }

    public static Dialog shownDialogWith(int view) throws InterruptedException {
        return shownDialog(dialog -> dialog.findViewById(view) != null);
    }

    /** Picks the customer in the customer dialog that the control opens. */
    public static void pickCustomer(View control, String name) throws InterruptedException {
        control.performClick();
        idle();
        tapRowShowing(shownDialogWith(R.id.selectbpdialogrecycler).findViewById(R.id.selectbpdialogrecycler), name);
    }

    /** Picks the item in the item dialog that the control opens. */
    public static void pickItem(View control, String name) throws InterruptedException {
        control.performClick();
        idle();
        tapRowShowing(shownDialogWith(R.id.rv).findViewById(R.id.rv), name);
    }

    /** Picks a date in the date dialog that the control opens. */
    public static void pickDate(View control, int year, int month, int day) {
        control.performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * A document written in the app and sent: the drawer's document item, the customer from its
     * list, one item of the catalogue with the quantity typed. Answers what the stand-in stored.
     */
    public static JsonObject sendDocument(ErpServerStub server, Activity dashboard, int drawerItem, String customer,
                                          String item, String quantity) throws InterruptedException {
        Sales sales = open(dashboard, drawerItem, Sales.class);
        chooseCustomer(sales, customer);
        addItem(sales.findViewById(R.id.recycler_view_item_catalog), item, quantity);
        int before = server.table("documents").size();
        sales.findViewById(R.id.fab_send_document).performClick();
        waitFor(() -> server.table("documents").size() > before);
        return server.table("documents").get(before);
    }

    /** The texts a row of the list shows, as its adapter binds it, space-separated. */
    public static String rowTexts(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(row, position);
        return texts(row.itemView).trim();
    }

    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString().trim().isEmpty() ? "" : " " + ((TextView) view).getText().toString().trim();
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) texts.append(texts(((ViewGroup) view).getChildAt(i)));
        return texts.toString();
    }

    /** Login in demo mode, then the drawer's Synchronize and its "sync all": the Dashboard. */
    public static DashboardActivity logInAndSync() throws InterruptedException {
        DashboardActivity dashboard = logIn();
        syncAll(open(dashboard, Constants.DRAWER_ITEM_Synchronize, Syncronize_.class));
        return dashboard;
    }

    /** Clicks the drawer item that asks for the manager's password, gives it and starts the screen. */
    public static <T extends Activity> T openWithManagerPassword(Activity screen, int id, Class<T> type) throws InterruptedException {
        clickDrawerItem(screen, id);
        Dialog dialog = shownDialogWith(R.id.permission_password_dialog_password_et);
        ((TextView) dialog.findViewById(R.id.permission_password_dialog_password_et)).setText("955");
        dialog.findViewById(R.id.permission_password_dialog_ok).performClick();
        return started(screen, type);
    }

    /** The agent chosen and saved in the agent settings, which the screen's drawer opens after the manager's password. */
    public static AgentSettings chooseAgent(Activity screen, String name, String password) throws InterruptedException {
        return chooseAgentIn(openWithManagerPassword(screen, Constants.DRAWER_ITEM_Settings_agnet, AgentSettings.class), name, password);
    }

    /** The customer's open invoice as the open documents screen (the drawer's item) opens it in the document view. */
    public static DocumentHTML openInvoice(Activity screen, String customer) throws InterruptedException {
        OpenDocumentsActivity documents = open(screen, Constants.DRAWER_ITEM_Reports_Open_documents, OpenDocumentsActivity.class);
        pickCustomer(documents.findViewById(R.id.select_bp_card), customer);
        documents.findViewById(R.id.fab).performClick();
        RecyclerView list = documents.findViewById(R.id.open_documents_activity_recycler_view);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        row(list, 0).findViewById(R.id.layout_list_open_doc).performClick();
        waitFor(() -> shadowOf(documents).peekNextStartedActivity() != null);
        return started(documents, DocumentHTML.class);
    }

    /** The shown TextView under root that shows the text, or null. */
    public static TextView viewShowing(View root, String text) {
        if (root instanceof TextView && shows(root, text)) return (TextView) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = viewShowing(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }
}
