/*
 * Drives a screen of sync rows, each of which runs one background task that downloads one kind of
 * data from the server and stores it through the db handler classes. A row's button, or the
 * sync-all button, calls a starter method. The starter points the shared bar, img_success and
 * tv_percent fields at that row's views, picks full or delta mode from the delta checkbox and that
 * row's last date in the Sync_Date preferences, and executes the task. The task reports to an
 * on_..._Finished callback here, which parses the body with parseSyncList or readPriceList, writes
 * the list, and lets showRowFinished mark the row and store today's date. An intent action can
 * start chosen rows as soon as the screen opens, always in full mode.
 */
package il.co.quatevo.ux;

import android.animation.ObjectAnimator;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import il.co.quatevo.BaseActivity;
import il.co.quatevo.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import il.co.quatevo.db.Constants;
import il.co.quatevo.db.QuateVo.FullSyncRoomHandler;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.db.QuateVo.UpdatesRoomHandler;
import il.co.quatevo.db.QuateVo.entities.Lids;
import il.co.quatevo.db.QuateVo.entities.Suppliers;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.BankObject;
import il.co.quatevo.old_lib.objects.ContactPerson;
import il.co.quatevo.old_lib.objects.CreditLimit;
import il.co.quatevo.old_lib.objects.InventoryObject;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.objects.ItemGroup;
import il.co.quatevo.old_lib.objects.PriceListListObject;
import il.co.quatevo.old_lib.objects.PriceListObject;
import il.co.quatevo.old_lib.objects.PriceList;
import il.co.quatevo.old_lib.objects.SalesMan;
import il.co.quatevo.old_lib.objects.Territories;
import il.co.quatevo.old_lib.objects.Warehouse;
import il.co.quatevo.old_lib.objects.udf.ItemUDFAll;
import il.co.quatevo.old_lib.objects.udf.UDF1TableMain;
import il.co.quatevo.old_lib.tasks.TaskGetServerDateTime;
import il.co.quatevo.old_lib.tasks.TaskGetTerritoriesList;
import il.co.quatevo.old_lib.tasks.Task_Get_All_Items_Images;
import il.co.quatevo.old_lib.tasks.Task_Get_Bank_List;
import il.co.quatevo.old_lib.tasks.Task_Get_Cards;
import il.co.quatevo.old_lib.tasks.Task_Get_Cards_Leads;
import il.co.quatevo.old_lib.tasks.Task_Get_Cards_Suppliers;
import il.co.quatevo.old_lib.tasks.Task_Get_Contacts_List;
import il.co.quatevo.old_lib.tasks.Task_Get_Credit_Limit_List;
import il.co.quatevo.old_lib.tasks.Task_Get_Inventory;
import il.co.quatevo.old_lib.tasks.Task_Get_Inventory_By_Warehouse;
import il.co.quatevo.old_lib.tasks.Task_Get_ItemUDF_All;
import il.co.quatevo.old_lib.tasks.Task_Get_Item_Groups;
import il.co.quatevo.old_lib.tasks.Task_Get_Item_Price;
import il.co.quatevo.old_lib.tasks.Task_Get_Items_List;
import il.co.quatevo.old_lib.tasks.Task_Get_Price_List;
import il.co.quatevo.old_lib.tasks.Task_Get_Price_List_Full;
import il.co.quatevo.old_lib.tasks.Task_Get_Price_List_List;
import il.co.quatevo.old_lib.tasks.Task_Get_SalesMan_List;
import il.co.quatevo.old_lib.tasks.Task_Get_Udf_List;
import il.co.quatevo.old_lib.tasks.Task_Get_Warehouse_List;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the Post_Run_Callback of every task it starts, so each task is handed this activity
 * and reports its raw result string back to the matching method below. Several tasks can be in
 * flight at once, and their callbacks arrive in whatever order they finish. Each callback must
 * therefore rely only on its own arguments and on view ids, never on the shared row fields.
 */
public class Syncronize extends BaseActivity implements View.OnClickListener, Task_Get_All_Items_Images.Post_Run_Callback,
        Task_Get_Cards.Post_Run_Callback, Task_Get_Cards_Leads.Post_Run_Callback, Task_Get_Cards_Suppliers.Post_Run_Callback,
        Task_Get_Items_List.Post_Run_Callback, Task_Get_Item_Groups.Post_Run_Callback, Task_Get_Price_List.Post_Run_Callback,
        Task_Get_Price_List_Full.Post_Run_Callback, Task_Get_Price_List_List.Post_Run_Callback, Task_Get_Warehouse_List.Post_Run_Callback,
        Task_Get_SalesMan_List.Post_Run_Callback, Task_Get_Credit_Limit_List.Post_Run_Callback, Task_Get_Contacts_List.Post_Run_Callback,
        Task_Get_Udf_List.Post_Run_Callback, Task_Get_ItemUDF_All.Post_Run_CallBack, Task_Get_Bank_List.Post_Run_Callback,
        TaskGetTerritoriesList.Callback, Task_Get_Inventory.Post_Run_Callback {
    /**
     * Intent actions read in onCreate. Each one unticks the delta checkbox and then starts its
     * rows, so a sync started from another screen always downloads everything rather than changes
     * since the last date.
     */
    public static final String ACTION_SYNC_BP = "ACTION_SYNC_BP";
    public static final String ACTION_SYNC_BP_AND_WHS = "ACTION_SYNC_BP_AND_WHS";
    public static final String ACTION_SYNC_INVENTORY = "ACTION_SYNC_INVENTORY";
    public static final String ACTION_SYNC_ITEM_UDF = "ACTION_SYNC_ITEM_UDF";
    /**
     * Set to true by the sync-all button and to false by the territory button.
     */
    private boolean syncAll = false;
    /**
     * Must be assigned before syncCardsLeads or syncCardsSuppliers run, because both read it
     * before anything else. onCreate assigns it ahead of the intent actions, and syncCards and
     * syncCardsLeads reload it again.
     */
    private SharedPreferences pref_permissions;
    /**
     * When ticked, starters that support delta mode send the row's last stored sync date. Without
     * a stored date they still do a full download.
     */
    private CheckBox cb_syncDelta;
    /**
     * These three fields are shared by every row and overwritten by each starter. After sync-all
     * they point at the last row started, which is why the callbacks look their views up by id
     * instead of using them.
     */
    private ProgressBar bar;
    private ImageView img_success;
    private TextView tv_percent;
    /**
     * Spins the image-list button while images download. getAllItemImage creates and starts it,
     * and on_Get_All_Items_Images_Finished cancels it.
     */
    private ObjectAnimator objectAnimator;
    private CardView card_leads, card_suppliers;
    /**
     * Kept so that a second tap can check whether a download is still running instead of starting
     * another one.
     */
    private Task_Get_All_Items_Images taskGetAllItemsImages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Constants.setUiElements(this, getLayoutInflater().inflate(R.layout.activity_syncronize_new, null), Constants.ACTIVITY_ID_Synchronize));
        Constants.initializeDrawer(this);

        // Read at the moment each starter runs, not when the screen opens, so ticking it between
        // taps changes the mode of later rows only.
        cb_syncDelta = findViewById(R.id.checkBox_sy_sync_delta);
        ImageButton imageButton_item_group = findViewById(R.id.imageButton_sy_item_group);
        ImageButton imageButton_items = findViewById(R.id.imageButton_sy_items);
        ImageButton imageButton_bp = findViewById(R.id.imageButton_sy_bp);
        ImageButton imageButton_bp_lids = findViewById(R.id.imageButton_sy_bp_lids);
        ImageButton imageButton_priceList_list = findViewById(R.id.imageButton_sy_price_list_list);
        ImageButton imageButton_priceList = findViewById(R.id.imageButton_sy_price_list);
        ImageButton imageButton_inventory = findViewById(R.id.imageButton_sy_inventory);
        ImageButton imageButton_image_list = findViewById(R.id.imageButton_sy_image_list);
        ImageButton imageButton_warehouse_list = findViewById(R.id.imageButton_sy_warehouse_list);
        ImageButton imageButton_agentsList = findViewById(R.id.imageButton_sy_agents_list);
        ImageButton imageButton_creditLimitList = findViewById(R.id.imageButton_sy_credit_limit_list);
        ImageButton imageButton_contactPersonList = findViewById(R.id.imageButton_sy_contact_person_list);
        ImageButton imageButton_udfList = findViewById(R.id.imageButton_sy_udf_list);
        ImageButton imageButton_udfListForItem = findViewById(R.id.imageButton_sy_udf_list_for_item);
        ImageButton imageButton_bankList = findViewById(R.id.imageButton_sy_bank_list);
        ImageButton imageButton_suppliers = findViewById(R.id.imageButton_sy_bp_suppliers);
        ImageButton imageButton_territoryList = findViewById(R.id.imageButton_sy_territory_list);
        ImageButton imageButton_otherTable = findViewById(R.id.imageButton_sy_other_table);

        // Every row button shares onClick, which dispatches on the view id.
        imageButton_item_group.setOnClickListener(this);
        imageButton_items.setOnClickListener(this);
        imageButton_bp.setOnClickListener(this);
        imageButton_bp_lids.setOnClickListener(this);
        imageButton_priceList_list.setOnClickListener(this);
        imageButton_priceList.setOnClickListener(this);
        imageButton_inventory.setOnClickListener(this);
        imageButton_image_list.setOnClickListener(this);
        imageButton_warehouse_list.setOnClickListener(this);
        imageButton_agentsList.setOnClickListener(this);
        imageButton_creditLimitList.setOnClickListener(this);
        imageButton_contactPersonList.setOnClickListener(this);
        imageButton_udfList.setOnClickListener(this);
        imageButton_udfListForItem.setOnClickListener(this);
        imageButton_bankList.setOnClickListener(this);
        imageButton_suppliers.setOnClickListener(this);
        imageButton_territoryList.setOnClickListener(this);
        imageButton_otherTable.setOnClickListener(this);

        // Shows each row's last successful sync date, as stored by showRowFinished or the image
        // callback. The date is appended to whatever text the label already has, and a row that
        // has never synced gets an empty string appended.
        SharedPreferences pref_sync_date = getSharedPreferences("Sync_Date", MODE_PRIVATE);
        TextView tv_date_bp_sync = findViewById(R.id.textView_sy_bp_progress_percent);
        TextView tv_date_bp_lids_sync = findViewById(R.id.textView_sy_bp_lids_progress_percent);
        TextView tv_date_bp_suppliers_sync = findViewById(R.id.textView_sy_bp_suppliers_progress_percent);
        TextView tv_date_items_sync = findViewById(R.id.textView_sy_items_progress_percent);
        TextView tv_date_inventory_sync = findViewById(R.id.textView_sy_inventory_progress_percent);
        TextView tv_date_price_list_sync = findViewById(R.id.textView_sy_price_list_progress_percent);
        TextView tv_date_price_list_list_sync = findViewById(R.id.textView_sy_price_list_list_progress_percent);
        TextView tv_date_image_list_sync = findViewById(R.id.textView_sy_image_list_progress_percent);
        TextView tv_date_sync_item_group = findViewById(R.id.textView_sy_item_group_progress_percent);
        TextView tv_date_agents_list = findViewById(R.id.textView_sy_agents_list_progress_percent);
        TextView tv_date_credit_limit_list = findViewById(R.id.textView_sy_credit_limit_list_progress_percent);
        TextView tv_date_contact_person = findViewById(R.id.textView_sy_contact_person_list_progress_percent);
        TextView tv_date_udf_list = findViewById(R.id.textView_sy_udf_list_progress_percent);
        TextView tv_date_udf_list_for_item = findViewById(R.id.textView_sy_udf_list__for_item_progress_percent);
        TextView tv_date_bank_list = findViewById(R.id.textView_sy_bank_list_progress_percent);
        TextView tv_date_other_table = findViewById(R.id.textView_sy_other_table_progress_percent);
        card_leads = findViewById(R.id.card_leads);
        card_suppliers = findViewById(R.id.card_suppliers);
        tv_date_bp_sync.append(pref_sync_date.getString("LAST_DATE_SYNC_Cards", ""));
        tv_date_bp_lids_sync.append(pref_sync_date.getString("LAST_DATE_SYNC_Cards_Lids", ""));
        tv_date_bp_suppliers_sync.append(pref_sync_date.getString("LAST_DATE_SYNC_Cards_Suppliers", ""));
        tv_date_items_sync.append(pref_sync_date.getString("LAST_DATE_SYNC_Items", ""));
        tv_date_inventory_sync.append(pref_sync_date.getString("LAST_DATE_SYNC_Inventory", ""));
        tv_date_price_list_sync.append(pref_sync_date.getString("LAST_DATE_SYNC_Price_List", ""));
        tv_date_image_list_sync.append(pref_sync_date.getString("LAST_DATE_SYNC_Item_Image_Link", ""));
        tv_date_sync_item_group.append(pref_sync_date.getString("LAST_DATE_SYNC_Items_Group", ""));
        tv_date_price_list_list_sync.append(pref_sync_date.getString("LAST_DATE_SYNC_Price_List_List", ""));
        tv_date_agents_list.append(pref_sync_date.getString("LAST_DATE_SYNC_SalesMen_List", ""));
        tv_date_credit_limit_list.append(pref_sync_date.getString("LAST_DATE_SYNC_CreditLimit_List", ""));
        tv_date_contact_person.append(pref_sync_date.getString("LAST_DATE_SYNC_Contact_Person", ""));
        tv_date_udf_list.append(pref_sync_date.getString("LAST_DATE_SYNC_Udf_List", ""));
        tv_date_udf_list_for_item.append(pref_sync_date.getString("LAST_DATE_SYNC_Udf_List_for_item", ""));
        tv_date_bank_list.append(pref_sync_date.getString("LAST_DATE_SYNC_Banks_List", ""));
        tv_date_other_table.append(pref_sync_date.getString("LAST_DATE_SYNC_other_tables", ""));

        // The sync-all button starts a fixed set of rows.
        View btn_sync_all = findViewById(R.id.button_sy_sync_all);

        // Each starter returns right after executing its task, so the rows here are started back
        // to back without waiting for any of them. After the loop the shared row fields point at
        // the warehouse row, or at the item UDF row when that is started.
        btn_sync_all.setOnClickListener(v -> {
            syncAll = true;
            getItemGroups();
            syncCards();
            syncCardsLeads();
            syncCardsSuppliers();
            syncItems();
            // Price lists themselves and item images are not part of sync-all. Territories are
            // started afterwards by on_Get_Price_List_List_Finished, and only when that list
            // succeeds.
            getPriceListList();
            setInventory();
            getSalesManList();
            getCreditLimitList();
            getContactPersonList();
            getUdfList();
            getBanksList();
            getWarehouseList();
            // The item UDF row joins sync-all only when this permission flag is set, and the flag
            // defaults to off.
            if (mPermissionsPreferences.getBoolean("item_udf_to_display_in_views", false)) {
                getItemUdfAll();
            }
        });
        pref_permissions = getSharedPreferences("permissions_preferences", MODE_PRIVATE);

        // An activity can be opened with no action, so both the intent and its action are
        // null-checked before the switch. Unknown actions fall through and start nothing.
        if (getIntent() != null && getIntent().getAction() != null) {
            switch (getIntent().getAction()) {
                case ACTION_SYNC_BP:
                    cb_syncDelta.setChecked(false);
                    // callOnClick and performClick both reach onClick here. performClick
                    // additionally plays the click sound and sends the accessibility event.
                    imageButton_bp.callOnClick();
                    break;
                case ACTION_SYNC_BP_AND_WHS:
                    cb_syncDelta.setChecked(false);
                    imageButton_bp.callOnClick();
                    // Business partners and warehouses are started one after the other. Their
                    // callbacks update separate rows by id, so the order in which they finish does
                    // not matter.
                    imageButton_warehouse_list.performClick();
                    break;
                case ACTION_SYNC_INVENTORY:
                    cb_syncDelta.setChecked(false);
                    imageButton_inventory.performClick();
                    break;
                case ACTION_SYNC_ITEM_UDF:
                    cb_syncDelta.setChecked(false);
                    ScrollView scrollView = findViewById(R.id.syncronize_scroll_view);
                    // The item UDF row sits at the bottom of the list. The scroll is posted so
                    // that it runs after layout, when fullScroll can see the real content height.
                    scrollView.post(() -> scrollView.fullScroll(ScrollView.FOCUS_DOWN));
                    imageButton_udfListForItem.callOnClick();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each case maps one button id to its starter.
        switch (v.getId()) {
            case R.id.imageButton_sy_bp:
                syncCards();
                break;
            case R.id.imageButton_sy_bp_lids:
                syncCardsLeads();
                break;
            case R.id.imageButton_sy_bp_suppliers:
                syncCardsSuppliers();
                break;
            case R.id.imageButton_sy_territory_list:
                // Only the territory button clears the syncAll flag before starting its row.
                syncAll = false;
                getTerritoryList();
                break;
            case R.id.imageButton_sy_items:
                syncItems();
                break;
            case R.id.imageButton_sy_item_group:
                getItemGroups();
                break;
            case R.id.imageButton_sy_price_list_list:
                getPriceListList();
                break;
            case R.id.imageButton_sy_warehouse_list:
                getWarehouseList();
                break;
            case R.id.imageButton_sy_price_list:
                getPriceList();
                break;
            case R.id.imageButton_sy_inventory:
                setInventory();
                break;
            case R.id.imageButton_sy_image_list:
                getAllItemImage();
                break;
            case R.id.imageButton_sy_agents_list:
                getSalesManList();
                break;
            case R.id.imageButton_sy_credit_limit_list:
                getCreditLimitList();
                break;
            case R.id.imageButton_sy_contact_person_list:
                getContactPersonList();
                break;
            case R.id.imageButton_sy_udf_list:
                getUdfList();
                break;
            case R.id.imageButton_sy_udf_list_for_item:
                getItemUdfAll();
                break;
            case R.id.imageButton_sy_bank_list:
                getBanksList();
                break;

        }
    }

    public void on_InsertItemsList_Finished() {

    }

    public void on_InsertPriceList_Finished() {

    }

    /**
     * Chains the territory sync onto the price-list-list sync. on_Get_Price_List_List_Finished
     * calls this only after a successful parse.
     */
    public void on_InsertPriceListList_Finished() {
        getTerritoryList();
    }

    /**
     * Item groups are always fetched in full, because no date is sent whatever the checkbox says.
     */
    public void getItemGroups() {
        bar = (ProgressBar) findViewById(R.id.progressBar_sy_item_group);
        img_success = (ImageView) findViewById(R.id.imageView_sy_item_group);
        tv_percent = (TextView) findViewById(R.id.textView_sy_item_group_progress_percent);
        Task_Get_Item_Groups UpdateTask = new Task_Get_Item_Groups(this, bar, tv_percent);
        UpdateTask.execute("theToken");
    }

    public void getAllItemImage() {
        // The row fields are repointed even when a download is already running and no new task
        // starts.
        bar = (ProgressBar) findViewById(R.id.progressBar_sy_image_list);
        img_success = (ImageView) findViewById(R.id.imageView_sy_image_list);
        tv_percent = (TextView) findViewById(R.id.textView_sy_image_list_progress_percent);
        // only one image download may run at a time; the button spins while it does
        if (taskGetAllItemsImages == null || taskGetAllItemsImages.getStatus() != AsyncTask.Status.RUNNING) {
            ImageButton imageButton_sy_image_list = (ImageButton) findViewById(R.id.imageButton_sy_image_list);
            // One full turn every 4000 ms with a linear interpolator, repeating forever until the
            // finish callback cancels it.
            objectAnimator = ObjectAnimator.ofFloat(imageButton_sy_image_list, View.ROTATION, 0f, 360f);
            objectAnimator.setDuration(4000);
            objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            objectAnimator.setInterpolator(new LinearInterpolator());
            objectAnimator.start();
            // The task is stored before execute so the status check above sees it on the next tap.
            taskGetAllItemsImages = new Task_Get_All_Items_Images(this, bar, tv_percent);
            taskGetAllItemsImages.execute();
        }
    }

    /**
     * Syncs business partner cards, optionally limited to one agent and optionally as a delta.
     */
    public void syncCards() {
        bar = (ProgressBar) findViewById(R.id.progressBar_sy_bp);
        img_success = (ImageView) findViewById(R.id.imageView_sy_bp);
        tv_percent = (TextView) findViewById(R.id.textView_sy_bp_progress_percent);
        SharedPreferences pref_sync_date = getSharedPreferences("Sync_Date", MODE_PRIVATE);
        Task_Get_Cards UpdateTask;
        pref_permissions = getSharedPreferences("permissions_preferences", MODE_PRIVATE);
        // When the permission limits access to all customers and an agent is known, the task is
        // built with mCurrentAgent. With no agent it falls back to the unrestricted constructor.
        if (pref_permissions.getBoolean("disable_access_to_all_customers", false) && mCurrentAgent != null)
            UpdateTask = new Task_Get_Cards(this, bar, tv_percent, mCurrentAgent);
        else
            UpdateTask = new Task_Get_Cards(this, bar, tv_percent);
        // Delta mode needs both a ticked checkbox and a non-empty stored date. For example, ticked
        // with no date stored gives a full run with only the token, while ticked with a stored
        // date sends the token and that date.
        if (cb_syncDelta.isChecked() && !pref_sync_date.getString("LAST_DATE_SYNC_Cards", "").isEmpty())
            UpdateTask.execute("theToken", pref_sync_date.getString("LAST_DATE_SYNC_Cards", ""));
        else
            UpdateTask.execute("theToken");

    }

    public void syncCardsLeads() {
        // Leads are off unless the permission is stored as true. When they are off the row is left
        // untouched and no callback follows.
        if (!pref_permissions.getBoolean("enable_sales_opportunity_lead", false))
            return;
        bar = (ProgressBar) findViewById(R.id.progressBar_sy_bp_lids);
        img_success = (ImageView) findViewById(R.id.imageView_sy_bp_lids);
        tv_percent = (TextView) findViewById(R.id.textView_sy_bp_lids_progress_percent);
        SharedPreferences pref_sync_date = getSharedPreferences("Sync_Date", MODE_PRIVATE);
        Task_Get_Cards_Leads UpdateTask;
        pref_permissions = getSharedPreferences("permissions_preferences", MODE_PRIVATE);
        if (pref_permissions.getBoolean("disable_access_to_all_customers", false) && mCurrentAgent != null)
            UpdateTask = new Task_Get_Cards_Leads(this, bar, tv_percent, mCurrentAgent);
        else
            UpdateTask = new Task_Get_Cards_Leads(this, bar, tv_percent);
        if (cb_syncDelta.isChecked() && !pref_sync_date.getString("LAST_DATE_SYNC_Cards_Lids", "").isEmpty())
            UpdateTask.execute("theToken", pref_sync_date.getString("LAST_DATE_SYNC_Cards_Lids", ""));
        else
            UpdateTask.execute("theToken");

    }

    public void syncCardsSuppliers() {
        // Unlike leads, suppliers default to enabled, so the row runs unless the flag is stored as
        // false.
        if (!pref_permissions.getBoolean("enable_purchases", true))
            return;
        bar = (ProgressBar) findViewById(R.id.progressBar_sy_bp_suppliers);
        img_success = (ImageView) findViewById(R.id.imageView_sy_suppliers);
        tv_percent = (TextView) findViewById(R.id.textView_sy_bp_suppliers_progress_percent);
        // Suppliers are always fetched in full, and the task gets no execute arguments at all.
        Task_Get_Cards_Suppliers UpdateTask = new Task_Get_Cards_Suppliers(this, bar, tv_percent);
        UpdateTask.execute();

    }

    /**
     * Same delta rule as syncCards, keyed on LAST_DATE_SYNC_Items.
     */
    public void syncItems() {

        bar = (ProgressBar) findViewById(R.id.progressBar_sy_items);
        img_success = (ImageView) findViewById(R.id.imageView_sy_items);
        tv_percent = (TextView) findViewById(R.id.textView_sy_items_progress_percent);
        SharedPreferences pref_sync_date = getSharedPreferences("Sync_Date", MODE_PRIVATE);
        Task_Get_Items_List UpdateTask = new Task_Get_Items_List(this, bar, tv_percent);
        if (cb_syncDelta.isChecked() && !pref_sync_date.getString("LAST_DATE_SYNC_Items", "").isEmpty())
            UpdateTask.execute("theToken", pref_sync_date.getString("LAST_DATE_SYNC_Items", ""));
        else
            UpdateTask.execute("theToken");

    }

    /**
     * Sends a JSON object holding only the stored API token, plus the item code and price as
     * further task parameters. When no token is stored, the default string is used.
     */
    public void getItemPrice(String ItemCode, String ItemPrice) {
        JSONObject js_input = new JSONObject();
        SharedPreferences Pref_Parameters;
        Pref_Parameters = getSharedPreferences("Parameters", MODE_PRIVATE);
        String token = Pref_Parameters.getString("TOKEN_API", "easySale");
        try {
            // JSONObject.put throws only for a null key or an invalid number, neither of which
            // occurs with a string value, so the catch just logs.
            js_input.put("Token", token);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        Task_Get_Item_Price UpdateTask = new Task_Get_Item_Price(this);
        UpdateTask.execute(js_input.toString(), ItemCode, ItemPrice);

    }

    /**
     * Delta and full price syncs use different task classes and so different callbacks. Delta
     * updates only the prices sent, while full replaces each list's stored rows.
     */
    public void getPriceList() {

        bar = (ProgressBar) findViewById(R.id.progressBar_sy_price_list);
        img_success = (ImageView) findViewById(R.id.imageView_sy_price_list);
        tv_percent = (TextView) findViewById(R.id.textView_sy_price_list_progress_percent);
        SharedPreferences pref_sync_date = getSharedPreferences("Sync_Date", MODE_PRIVATE);
        if (cb_syncDelta.isChecked() && !pref_sync_date.getString("LAST_DATE_SYNC_Price_List", "").isEmpty()) {
            Task_Get_Price_List UpdateTask = new Task_Get_Price_List(this, bar, tv_percent);
            UpdateTask.execute("theToken", pref_sync_date.getString("LAST_DATE_SYNC_Price_List", ""));
        } else {
            Task_Get_Price_List_Full UpdateTask = new Task_Get_Price_List_Full(this, bar, tv_percent);
            UpdateTask.execute("theToken");
        }
    }

    public void getPriceListList() {
        bar = (ProgressBar) findViewById(R.id.progressBar_sy_price_list_list);
        img_success = (ImageView) findViewById(R.id.imageView_sy_price_list_list);
        tv_percent = (TextView) findViewById(R.id.textView_sy_price_list_list_progress_percent);
        Task_Get_Price_List_List UpdateTask = new Task_Get_Price_List_List(this, bar, tv_percent);
        UpdateTask.execute("theToken");
    }

    /**
     * Warehouses store no sync date, because onCreate shows no date label for this row.
     */
    public void getWarehouseList() {
        bar = (ProgressBar) findViewById(R.id.progressBar_sy_warehouse_list);
        img_success = (ImageView) findViewById(R.id.imageView_sy_warehouse_list);
        tv_percent = (TextView) findViewById(R.id.textView_sy_warehouse_list_progress_percent);
        Task_Get_Warehouse_List UpdateTask = new Task_Get_Warehouse_List(this, bar, tv_percent);
        UpdateTask.execute("theToken");
    }

    public void getSalesManList() {

        JSONObject js_SalesManList = new JSONObject();
        bar = (ProgressBar) findViewById(R.id.progressBar_sy_agents_list);
        img_success = (ImageView) findViewById(R.id.imageView_sy_agents_list);
        tv_percent = (TextView) findViewById(R.id.textView_sy_agents_list_progress_percent);
        Task_Get_SalesMan_List UpdateTask = new Task_Get_SalesMan_List(this, bar, tv_percent);
        UpdateTask.execute("theToken");
    }

    public void getCreditLimitList() {
        JSONObject js_SalesManList = new JSONObject();
        bar = (ProgressBar) findViewById(R.id.progressBar_sy_credit_limit_list);
        img_success = (ImageView) findViewById(R.id.imageView_sy_credit_limit_list);
        tv_percent = (TextView) findViewById(R.id.textView_sy_credit_limit_list_progress_percent);
        Task_Get_Credit_Limit_List UpdateTask = new Task_Get_Credit_Limit_List(this, bar, tv_percent);
        UpdateTask.execute("theToken");
    }

    public void getContactPersonList() {
        JSONObject js_SalesManList = new JSONObject();
        bar = (ProgressBar) findViewById(R.id.progressBar_sy_contact_person_list);
        img_success = (ImageView) findViewById(R.id.imageView_sy_contact_person_list);
        tv_percent = (TextView) findViewById(R.id.textView_sy_contact_person_list_progress_percent);
        Task_Get_Contacts_List UpdateTask = new Task_Get_Contacts_List(this, bar, tv_percent);
        UpdateTask.execute("theToken");
    }

    public void getUdfList() {
        bar = (ProgressBar) findViewById(R.id.progressBar_sy_udf_list);
        img_success = (ImageView) findViewById(R.id.imageView_sy_udf_list);
        tv_percent = (TextView) findViewById(R.id.textView_sy_udf_list_progress_percent);
        Task_Get_Udf_List UpdateTask = new Task_Get_Udf_List(this, bar, tv_percent);
        UpdateTask.execute("theToken");
    }

    public void getItemUdfAll() {
        bar = (ProgressBar) findViewById(R.id.progressBar_sy_udf_list_for_item);
        img_success = (ImageView) findViewById(R.id.imageView_sy_udf_list_for_item);
        tv_percent = (TextView) findViewById(R.id.textView_sy_udf_list__for_item_progress_percent);
        Task_Get_ItemUDF_All UpdateTask = new Task_Get_ItemUDF_All(this, bar, tv_percent);
        UpdateTask.execute();
    }

    public void getBanksList() {
        bar = (ProgressBar) findViewById(R.id.progressBar_sy_bank_list);
        img_success = (ImageView) findViewById(R.id.imageView_sy_bank_list);
        tv_percent = (TextView) findViewById(R.id.textView_sy_bank_list_progress_percent);
        Task_Get_Bank_List UpdateTask = new Task_Get_Bank_List(this, bar, tv_percent);
        UpdateTask.execute("theToken");
    }

    public void getTerritoryList() {
        bar = (ProgressBar) findViewById(R.id.progressBar_sy_territory_list);
        img_success = (ImageView) findViewById(R.id.imageView_sy_territory_list);
        tv_percent = (TextView) findViewById(R.id.textView_sy_territory_list_progress_percent);
        TaskGetTerritoriesList task = new TaskGetTerritoriesList(this, bar, tv_percent);
        task.execute();
    }

    /**
     * The second task argument is null in both modes. In delta mode the stored inventory date goes
     * third.
     */
    public void setInventory() {

        bar = (ProgressBar) findViewById(R.id.progressBar_sy_inventory);
        img_success = (ImageView) findViewById(R.id.imageView_sy_inventory);
        tv_percent = (TextView) findViewById(R.id.textView_sy_inventory_progress_percent);
        SharedPreferences pref_sync_date = getSharedPreferences("Sync_Date", MODE_PRIVATE);
        Task_Get_Inventory UpdateTask = new Task_Get_Inventory(this, bar, tv_percent);
        if (cb_syncDelta.isChecked() && !pref_sync_date.getString("LAST_DATE_SYNC_Inventory", "").isEmpty())
            UpdateTask.execute("theToken", null, pref_sync_date.getString("LAST_DATE_SYNC_Inventory", ""));
        else
            UpdateTask.execute("theToken", null);

    }

    /**
     * Not reached from any button here. The task receives only this activity and fixed arguments.
     */
    public void setInventoryByWarehouse() {

        Task_Get_Inventory_By_Warehouse UpdateTask = new Task_Get_Inventory_By_Warehouse(this);
        UpdateTask.execute("token", null, "0");
    }

    public void getServerDateTime() {
        // Stores the server's date-time string under last_time_updated when the task returns it,
        // overwriting any earlier value.
        new TaskGetServerDateTime(this, dateTime -> mPermissionsPreferences.edit().putString("last_time_updated", dateTime).apply()).execute();
    }

    @Override
    public void on_Get_All_Items_Images_Finished(int count) {
        // objectAnimator is non-null here, because getAllItemImage creates it before executing the
        // only task that calls back here.
        objectAnimator.cancel();
        img_success = (ImageView) findViewById(R.id.imageView_sy_image_list);
        tv_percent = (TextView) findViewById(R.id.textView_sy_image_list_progress_percent);
        // The image row keeps its own success handling instead of using showRowFinished and has no
        // failure branch. Any count it receives is shown as a success.
        img_success.setImageResource(R.drawable.abc_btn_check_to_on_mtrl_015);
        img_success.setVisibility(View.VISIBLE);

        try {
            Calendar now = Calendar.getInstance();
            // Day-month-year with zero padding, the same pattern showRowFinished uses, so all date
            // labels read alike.
            SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");

            String date = (df.format(now.getTime()));
            SharedPreferences pref_sync_date = getSharedPreferences("Sync_Date", MODE_PRIVATE);
            SharedPreferences.Editor ed_sync_date = pref_sync_date.edit();
            ed_sync_date.putString("LAST_DATE_SYNC_Item_Image_Link", date);
            ed_sync_date.apply();
            // apply writes to the in-memory preferences at once, so reading the key back returns
            // the date just stored even though the disk write is still pending.
            String msg = " הסנכרון בוצע בהצלחה : " + pref_sync_date.getString("LAST_DATE_SYNC_Item_Image_Link", "") + " סה\"כ " + count + " רשומות עודכנו ";
            tv_percent.setText(msg);
            tv_percent.setTextColor(getResources().getColor(R.color.green_900));
        } catch (Exception e) {
            e.getCause();
        }
        // last_time_updated is filled from the device clock only when nothing is stored yet. Its
        // pattern also carries hours and minutes, and a value saved by getServerDateTime is never
        // overwritten here.
        if (mPermissionsPreferences.getString("last_time_updated", "").isEmpty()) {
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm");
            Date date = new Date();
            mPermissionsPreferences.edit().putString("last_time_updated", format.format(date)).apply();
        }

    }

    @Override
    public void on_Get_Cards_Finished(String result) {
        // A null list skips the write and marks the row failed. The stored date is then left
        // unchanged, so the next delta run asks again from the last successful date.
        List<BPCard> list = parseSyncList(result, "BP_List", new TypeToken<ArrayList<BPCard>>(){}.getType());
        if (list != null)
            new UpdatesRoomHandler(getApplication()).insertOrUpdateBP(list);
        showRowFinished(R.id.imageView_sy_bp, R.id.textView_sy_bp_progress_percent, "LAST_DATE_SYNC_Cards", list);
    }

    @Override
    public void on_Get_Cards_Lids_Finished(String result) {
        // Leads and suppliers read the same BP_List key as cards, each deserialized into its own
        // entity type.
        List<Lids> list = parseSyncList(result, "BP_List", new TypeToken<ArrayList<Lids>>(){}.getType());
        if (list != null)
            new UpdatesRoomHandler(getApplication()).insertOrUpdateLid(list);
        showRowFinished(R.id.imageView_sy_bp_lids, R.id.textView_sy_bp_lids_progress_percent, "LAST_DATE_SYNC_Cards_Lids", list);
    }

    @Override
    public void on_Get_Cards_Suppliers_Finished(String result) {
        List<Suppliers> list = parseSyncList(result, "BP_List", new TypeToken<ArrayList<Suppliers>>(){}.getType());
        if (list != null)
            new UpdatesRoomHandler(getApplication()).insertOrUpdateSuppliers(list);
        showRowFinished(R.id.imageView_sy_suppliers, R.id.textView_sy_bp_suppliers_progress_percent, "LAST_DATE_SYNC_Cards_Suppliers", list);
    }

    @Override
    public void on_Get_Items_List_Finished(String result) {
        // An empty array still counts as success, so the date is stored and the row shows zero
        // records updated.
        List<Item> list = parseSyncList(result, "ItemsList", new TypeToken<ArrayList<Item>>(){}.getType());
        if (list != null)
            new UpdatesRoomHandler(getApplication()).insertOrUpdateItem(list);
        showRowFinished(R.id.imageView_sy_items, R.id.textView_sy_items_progress_percent, "LAST_DATE_SYNC_Items", list);
    }

    @Override
    public void on_Get_Item_Groups_Finished(String result) {
        List<ItemGroup> list = parseSyncList(result, "ItemGroupsList", new TypeToken<ArrayList<ItemGroup>>(){}.getType());
        if (list != null)
            new UpdatesRoomHandler(getApplication()).insertOrUpdateItemGroups(list);
        showRowFinished(R.id.imageView_sy_item_group, R.id.textView_sy_item_group_progress_percent, "LAST_DATE_SYNC_Items_Group", list);
    }

    /**
     * Delta price sync: only the prices sent are updated.
     */
    @Override
    public void on_Get_Price_List_Finished(String result) {
        // An empty list means no price changed. Nothing is written, but the row still shows
        // success with zero records and stores today's date.
        List<PriceListObject> list = readPriceList(result);
        if (list != null)
            new UpdatesRoomHandler(getApplication()).updateItemsPrices(list);
        showRowFinished(R.id.imageView_sy_price_list, R.id.textView_sy_price_list_progress_percent, "LAST_DATE_SYNC_Price_List", list);
    }

    /**
     * Full price sync: one body per price list, each replacing the stored rows of its list. A
     * failed body leaves its list as it was and marks the row failed.
     */
    @Override
    public void on_Get_Price_List_Full_Finished(ArrayList<String> result) {
        // One handler is reused for all bodies, and all collects every price only to give the
        // total count.
        GeneralRoomHandler handler = new GeneralRoomHandler(getApplication());
        List<PriceListObject> all = new ArrayList<>();
        boolean failed = false;
        for (String body : result) {
            List<PriceListObject> list = readPriceList(body);
            // A failed body does not stop the loop, so the lists in the bodies that parsed are
            // still replaced.
            if (list == null) {
                failed = true;
            } else if (!list.isEmpty()) {
                // The list code is taken from the first price of the body and covers every price
                // read from it.
                handler.insertNewPrices(list.get(0).getPriceListCode(), list, true);
                all.addAll(list);
            }
        }
        // Any failed body reports the whole row as failed and keeps the old date. For example,
        // with three bodies where the second fails, lists one and three are replaced yet the row
        // shows failure. With no failure the count is the total number of prices across all
        // bodies.
        showRowFinished(R.id.imageView_sy_price_list, R.id.textView_sy_price_list_progress_percent, "LAST_DATE_SYNC_Price_List", failed ? null : all);
    }

    @Override
    public void on_Get_Price_List_List_Finished(String result) {
        // Unlike most rows, this one writes through FullSyncRoomHandler.
        List<PriceListListObject> list = parseSyncList(result, "Price_List", new TypeToken<ArrayList<PriceListListObject>>(){}.getType());
        if (list != null)
            new FullSyncRoomHandler(getApplication()).insertPriceListListTable(list);
        showRowFinished(R.id.imageView_sy_price_list_list, R.id.textView_sy_price_list_list_progress_percent, "LAST_DATE_SYNC_Price_List_List", list);
        // Territories start only after the price list list has been parsed and written, never when
        // it failed.
        if (list != null)
            on_InsertPriceListList_Finished();
    }

    @Override
    public void on_Get_Warehouse_List_Finished(String result) {
        List<Warehouse> list = parseSyncList(result, "WhsList", new TypeToken<ArrayList<Warehouse>>(){}.getType());
        if (list != null)
            new UpdatesRoomHandler(getApplication()).insertOrUpdateWareHouses(list);
        showRowFinished(R.id.imageView_sy_warehouse_list, R.id.textView_sy_warehouse_list_progress_percent, null, list);
    }

    @Override
    public void on_Get_SalesMan_List_Finished(String result) {
        List<SalesMan> list = parseSyncList(result, "slpList", new TypeToken<ArrayList<SalesMan>>(){}.getType());
        if (list != null)
            new UpdatesRoomHandler(getApplication()).insertOrUpdateSalesMen(list);
        showRowFinished(R.id.imageView_sy_agents_list, R.id.textView_sy_agents_list_progress_percent, "LAST_DATE_SYNC_SalesMen_List", list);
    }

    @Override
    public void on_Get_Credit_Limit_List_Finished(String result) {
        List<CreditLimit> list = parseSyncList(result, "creditList", new TypeToken<ArrayList<CreditLimit>>(){}.getType());
        if (list != null)
            new UpdatesRoomHandler(getApplication()).insertOrUpdateCreditLimits(list);
        showRowFinished(R.id.imageView_sy_credit_limit_list, R.id.textView_sy_credit_limit_list_progress_percent, "LAST_DATE_SYNC_CreditLimit_List", list);
    }

    @Override
    public void on_Get_Contacts_List_Finished(String result) {
        List<ContactPerson> list = parseSyncList(result, "cnt_list", new TypeToken<ArrayList<ContactPerson>>(){}.getType());
        if (list != null)
            new UpdatesRoomHandler(getApplication()).insertContacts(list);
        showRowFinished(R.id.imageView_sy_contact_person_list, R.id.textView_sy_contact_person_list_progress_percent, "LAST_DATE_SYNC_Contact_Person", list);
    }

    @Override
    public void on_Get_Udf_Finished(String result) {
        List<UDF1TableMain> list = parseSyncList(result, "udf_list", new TypeToken<ArrayList<UDF1TableMain>>(){}.getType());
        if (list != null)
            new FullSyncRoomHandler(getApplication()).insertMainUdfTable(list);
        showRowFinished(R.id.imageView_sy_udf_list, R.id.textView_sy_udf_list_progress_percent, "LAST_DATE_SYNC_Udf_List", list);
    }

    @Override
    public void on_Get_ItemUDFAll_finished(String result) {
        // FieldsDetails is parsed only as a success check and for the count. The whole body is
        // then deserialized again into ItemUDFAll for the write.
        List<Object> list = parseSyncList(result, "FieldsDetails", new TypeToken<ArrayList<Object>>(){}.getType());
        if (list != null)
            new FullSyncRoomHandler(getApplication()).insertItemUdfTables(new Gson().fromJson(result, ItemUDFAll.class));
        showRowFinished(R.id.imageView_sy_udf_list_for_item, R.id.textView_sy_udf_list__for_item_progress_percent, "LAST_DATE_SYNC_Udf_List_for_item", list);
    }

    @Override
    public void on_Get_Bank_List_Finished(String result) {
        List<BankObject> list = parseSyncList(result, "bnkList", new TypeToken<ArrayList<BankObject>>(){}.getType());
        if (list != null)
            new UpdatesRoomHandler(getApplication()).insertOrUpdateBankList(list);
        showRowFinished(R.id.imageView_sy_bank_list, R.id.textView_sy_bank_list_progress_percent, "LAST_DATE_SYNC_Banks_List", list);
    }

    @Override
    public void OnTaskGetTerritoriesFinished(String result) {
        List<Territories> list = parseSyncList(result, "TerritoriesList", new TypeToken<ArrayList<Territories>>(){}.getType());
        if (list != null)
            new UpdatesRoomHandler(getApplication()).insertOrUpdateTerritories(list);
        // Territories pass a null key and store no sync date.
        showRowFinished(R.id.imageView_sy_territory_list, R.id.textView_sy_territory_list_progress_percent, null, list);
    }

    @Override
    public void on_Get_Inventory_Finished(String result) {
        List<InventoryObject> list = parseSyncList(result, "inventory_list", new TypeToken<ArrayList<InventoryObject>>(){}.getType());
        if (list != null)
            new UpdatesRoomHandler(getApplication()).insertOrUpdateInventory(list);
        showRowFinished(R.id.imageView_sy_inventory, R.id.textView_sy_inventory_progress_percent, "LAST_DATE_SYNC_Inventory", list);
    }

    /**
     * Reads the array under key from a task's result. Null when the task failed ("Fail"), the
     * server sent an error code or the body is not the expected JSON.
     */
    private <T> List<T> parseSyncList(String result, String key, Type type) {
        try {
            // The Error object is optional here. When it is absent the body is read as a success,
            // whereas readPriceList requires it.
            JSONObject obj = new JSONObject(result);
            if (obj.has("Error") && obj.getJSONObject("Error").getInt("ErrorCode") != 0)
                return null;
            // A missing key throws and is caught below. For example, a body whose Error has
            // ErrorCode 0 and whose key holds three entries returns three objects, and an empty
            // array returns an empty list.
            return new Gson().fromJson(obj.getJSONArray(key).toString(), type);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The prices of every price list in a Price_List reply, each list read as old_lib PriceList
     * reads one and its prices tagged with its code; empty when no list changed. Null when the
     * task failed or the server sent an error.
     */
    private static List<PriceListObject> readPriceList(String result) {
        try {
            JSONObject reply = new JSONObject(result);
            // A body without an Error object throws JSONException and therefore returns null.
            if (reply.getJSONObject("Error").getInt("ErrorCode") != 0) return null;
            // The array is fetched before the loop changes reply, so later iterations keep reading
            // the original lists.
            JSONArray lists = reply.getJSONArray("Price_List");
            List<PriceListObject> all = new ArrayList<>();
            for (int i = 0; i < lists.length(); i++) {
                PriceList priceList = new PriceList();
                // put replaces Price_List in reply with a one-element array holding list i.
                // PriceList then parses a reply that carries that list alone. A false result from
                // parcelJSONObject discards every list read so far and returns null.
                if (!priceList.parcelJSONObject(reply.put("Price_List", new JSONArray().put(lists.get(i))).toString()))
                    return null;
                all.addAll(priceList.getItem_list());
            }
            return all;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Shows a row's outcome. Its views are looked up by id because the shared fields may by now
     * point at a row started later. On success the date is stored under dateKey (rows without a
     * date label pass null) and shown with the count, as on_Get_All_Items_Images_Finished does.
     * A null list marks the row failed.
     */
    private void showRowFinished(int imgId, int percentId, String dateKey, List<?> list) {
        ImageView img = (ImageView) findViewById(imgId);
        TextView percent = (TextView) findViewById(percentId);
        // The icon is made visible in both branches, so a row that failed earlier and then
        // succeeds just swaps its image.
        img.setVisibility(View.VISIBLE);
        // A null list means a failed task or parse. The row shows the failure text in red and
        // keeps its previous stored date.
        if (list == null) {
            img.setImageResource(R.drawable.abc_btn_check_material);
            percent.setText(" הסנכרון נכשל ");
            percent.setTextColor(getResources().getColor(R.color.red_600));
            return;
        }
        img.setImageResource(R.drawable.abc_btn_check_to_on_mtrl_015);
        // Only the day goes into the label and the stored key, so a later delta run sends a date
        // and not a time.
        String date = new SimpleDateFormat("dd-MM-yyyy").format(Calendar.getInstance().getTime());
        // A null dateKey still updates the label, but nothing is stored.
        if (dateKey != null)
            getSharedPreferences("Sync_Date", MODE_PRIVATE).edit().putString(dateKey, date).apply();
        // The count is the size of the list passed in. For the full price sync that is the total
        // number of prices across all lists, and for item UDF it is the number of FieldsDetails
        // entries.
        percent.setText(" הסנכרון בוצע בהצלחה : " + date + " סה\"כ " + list.size() + " רשומות עודכנו ");
        percent.setTextColor(getResources().getColor(R.color.green_900));
    }

}
