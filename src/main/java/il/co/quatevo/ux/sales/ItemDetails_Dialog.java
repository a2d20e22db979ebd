/*
 * Shows one item's details in a dialog opened from a sales document, the cash register, the
 * stock-transfer screen or the item catalogue, and returns the edited quantity, discount, net
 * price and total to that host screen. The constructor does all the setup: it reads preferences,
 * sizes the window, binds views, wires buttons and text watchers, and starts a background request.
 * The reply to that request, parsed by updateItemInventory, fills in stock, cost, special prices,
 * history, measure units and product-tree children. The quantity, discount, price-after-discount
 * and total fields are kept in step by text watchers that share the static textWatcherinUse guard.
 * The host activity and several views are held in static fields, so public static setters can fill
 * the attachment, alternative-item, UDF and image views. dismiss clears INSTANCE, so the next
 * getInstance call builds a fresh dialog.
 */
package il.co.quatevo.ux.sales;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;

import il.co.quatevo.ApplicationLoader;
import il.co.quatevo.R;
import il.co.quatevo.adapters.AlternativeItemsAdapter;
import il.co.quatevo.adapters.AttachmentFilesAdapter;
import il.co.quatevo.adapters.CustomDividerDecoration;
import il.co.quatevo.adapters.ExpectedArrivalsAdapter;
import il.co.quatevo.adapters.UDFDocumentLinesAdapter;
import il.co.quatevo.adapters.Udf_Generic_Adapter;
import il.co.quatevo.adapters.WarehouseAdapter;
import il.co.quatevo.adapters.WhareHouseSelectAdapter;
import il.co.quatevo.db.Constants;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.objects.CurrencyList;
import il.co.quatevo.objects.PriceObject;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.FileAttachment;
import il.co.quatevo.old_lib.objects.Inventory;
import il.co.quatevo.old_lib.objects.InventoryObject;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.objects.ItemHistory;
import il.co.quatevo.old_lib.objects.ItemsExpectedArrivals;
import il.co.quatevo.old_lib.objects.Logs;
import il.co.quatevo.old_lib.objects.MeasureUnit;
import il.co.quatevo.old_lib.objects.UDFList;
import il.co.quatevo.old_lib.objects.UserQuery;
import il.co.quatevo.old_lib.objects.Warehouse;
import il.co.quatevo.old_lib.objects.udf.DocumentUDFLines;
import il.co.quatevo.old_lib.tasks.TaskGetItemsExpectedArrivals;
import il.co.quatevo.old_lib.tasks.Task_Get_Item_Alternative_Items;
import il.co.quatevo.old_lib.tasks.Task_Get_Item_Attachment_Files_List;
import il.co.quatevo.old_lib.tasks.Task_Get_Item_Inventory_And_Price;
import il.co.quatevo.old_lib.tasks.udf.TaskGetItemUDF;
import il.co.quatevo.old_lib.tasks.udf.Task_Get_Item_UDF_Empty;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.ux.DialogItemHistory;
import il.co.quatevo.ux.ItemsCatalogActivity;
import il.co.quatevo.ux.cash_register.CashRegisterActivity;
import il.co.quatevo.ux.utilities.ViewAnimationUtils;
import il.co.quatevo.ux.wms.StockTransferActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

/**
 * The host activity, views and several values are static. Each new dialog therefore overwrites
 * what an earlier one stored, and static helpers such as setItemImageView and setAttachmentFiles
 * always act on the most recently built dialog.
 */
@SuppressWarnings("ConstantConditions")
public class ItemDetails_Dialog extends Dialog {

    /**
     * Set only by getInstance and cleared in dismiss. A dialog built directly with the constructor
     * is not stored here, so getInstance does not return it.
     */
    public static ItemDetails_Dialog INSTANCE;
    private Button btn_save_changes;

    /**
     * Cleared in dismiss.
     */
    public static boolean isDialogOpen;

    /**
     * Static so that the static setters and getItemCurrencySymbol can reach the host without an
     * instance. The constructor replaces it on every construction.
     */
    static Activity activity;
    private Item item;
    private TextView profit_cost_nis;
    private TextView profit_item;
    private TextView profit_percent;
    private LinearLayout layout_view_profit;
    private LinearLayout layout_pack_factor;
    private EditText edit_text_quantity_in_pack;
    /**
     * Filled by setItemUDF_List, which is static and so reaches the list through this field.
     */
    public static RecyclerView user_defined_fileds_recyclerView;
    /**
     * Last purchase price in local money. For a foreign currency it is multiplied by the matching
     * rate in updateItemInventory. It is read by the profit view and by both profit-limit checks,
     * and a value of 0 skips the add-time profit check. The constructor does not reset it, so
     * until a reply arrives it keeps whatever the last reply set.
     */
    private static double item_cost;
    /**
     * Set to true when the purchase currency in the reply matched an entry in the currency list.
     * That selects the foreign branch of the profit view.
     */
    private static boolean idForeignMoney;
    /**
     * Last purchase price before any exchange-rate conversion. It is shown next to the rate in the
     * profit breakdown.
     */
    private static double real_cost_price;
    private RecyclerView mItemBuildQueryRecyclerView;
    /**
     * Kept so that checkItemUDF can cancel a fetch that is still running before it starts another
     * one.
     */
    private Task_Get_Item_UDF_Empty mTaskGetItemUdf;
    private LinearLayout layoutItemBuildQuery;


    /**
     * Same preference file as mSettingsPreferences, held statically for getItemCurrencySymbol. It
     * must be assigned before the first getItemCurrencySymbol call, which is why the constructor
     * sets it before any field gets a currency prefix.
     */
    private static SharedPreferences settingsPreferences;
    public GeneralRoomHandler generalRoomHandler;
    public static TextView tv_item_discount;
    /**
     * Static copy of the item code, sent by getItemInventoryAndPrice as the item key of the server
     * request.
     */
    private static String itemCode;
    public EditText ed_after_discount;
    public EditText ed_Discount;
    public static TextView ed_Total;
    public EditText itemPrice;
    private TextView text_view_item_free_text;
    private ImageButton button_view_profit;
    private LinearLayout navigation_drawer_container_layout, main_details_container_layout, view_profit_container,
            attached_files_container_layout, alternative_items_container_layout, user_defined_fildes_container_layout;

    private LinearLayout layout_show_item_history;
    private LinearLayout drawer_main_details_btn, drawer_user_defined_fileds_btn, drawer_alternative_files_btn, drawer_attached_files_btn;
    private LinearLayout idad_item_text_btn, idad_item_text_layout;
    private CardView card_view_item_free_text;
    private FloatingActionButton fab_plus_quantity_in_pack,fab_minus_quantity_in_pack;
    public static RecyclerView attachments_recyclerView;
    public static RecyclerView alternative_items_recyclerView;
    /**
     * Tells where the dialog was opened from. The code compares it with "free_text_item",
     * "Items_catalog_activity" and "receipt_details_dialog" to choose buttons, labels and which
     * reply fields are applied.
     */
    private static String flag;
    /**
     * Row position in the host list. It is passed back to the host's add/update calls, to the
     * serial-number dialog and to the full-screen image screen.
     */
    private static int list_pos;
    public static ImageView itemPhoto;
    /**
     * Gate for the add button when the "force_add_item" permission is on. It becomes true once a
     * successful price reply is parsed, or when the user confirms adding without waiting for one.
     */
    private boolean forceAddItem = false;
    /**
     * Lets the measure-unit spinner ignore its first selection event in receipt mode, so the
     * stored line price is not replaced when the spinner is first filled.
     */
    private boolean changesMade = false;
    /**
     * Price list sent with the inventory-and-price request. It is read from the CurrentDoc
     * preference key "1", with "1" used when the key is missing.
     */
    private static String default_Price_List_Num;
    public static TextView itemInventoryOnHand;
    public static TextView committedInventory_tv;
    public static TextView freeInventory_tv;
    private FloatingActionButton plus_quantity;
    private FloatingActionButton minus_quantity;
    private FloatingActionButton plus_discount;
    private FloatingActionButton minus_discount;
    private FloatingActionButton plus_after_discount;
    private FloatingActionButton minus_after_discount;
    private EditText ed_quantity;
    private Button mButtonAddItem, mButtonDeleteItem;
    /**
     * Quantity times list price, recomputed by the quantity +/- buttons. It starts at the plain
     * list price and is used as the sell side in the profit view.
     */
    private double price;
    /**
     * Product-tree type from the reply. "iTemplateTree" makes the add button pass the tree
     * children to the Sales host.
     */
    private String treeType;
    /**
     * Children of the product tree built from the reply. Entries are appended and never cleared,
     * and the list is passed to DialogTreeItems and to Sales on add.
     */
    private ArrayList<Item> treeArrayList = new ArrayList<>();
    public static TextView idad_item_sub_total_include_vat;
    private String itemText = "";
    private TextView idad_item_text_view;
    private LinearLayout price_container_layout;
    public static TextView price_tv;
    public static TextView price_tv_currency_symbol;
    public static TextView tv_item_price;

    /**
     * Quantity as last set by the +/- buttons or a history pick, starting at 1.
     * quantityTextWatcher subtracts this value, not the typed text, from stock on hand.
     */
    private double quant;
    /**
     * Reentry guard shared by the discount and price-after-discount watchers. Each watcher writes
     * the other's field, and without the guard the two would keep updating each other.
     */
    private static boolean textWatcherinUse;
    private CardView card_view_show_all_inventory;
    /**
     * Business-partner code taken from the host, used for pricing, history and tree requests. It
     * stays null when the host is none of the three known activities or the lookup fails.
     */
    private String cardCode;

    private SharedPreferences mCurrentDocumentPreferences;
    private SharedPreferences mPermissionsPreferences;
    private SharedPreferences mSettingsPreferences;
    private SharedPreferences mTempPreferences;
    private List<CurrencyList> currencyLists;
    /**
     * Pack size the user may override. It starts as the item's pack factor and replaces it on add
     * or save when the change-pack-factor permission is on.
     */
    private double changedPackFactor;
    private EditText edit_text_changed_quantity_in_pack;
    private LinearLayout layout_changed_pack_factor;
    private boolean isTablet;
    private boolean isLandscape;
    /**
     * UDF lines last parsed from the cached preference string by getItemUDFFromString, which also
     * returns this field.
     */
    private List<DocumentUDFLines> mDocumentUDFLines;

    /**
     * Returns the dialog already stored in INSTANCE whenever there is one, ignoring the new
     * activity, item, flag and position. The arguments take effect only when INSTANCE is null.
     */
    public static ItemDetails_Dialog getInstance(Activity activity, Item item,
                                                 String flag,
                                                 int list_pos) {
        if (INSTANCE == null) {
            INSTANCE = new ItemDetails_Dialog(activity, item, flag, list_pos);
        }
        return INSTANCE;
    }

    /**
     * Builds and wires the whole dialog, and the order of steps matters. The layout must be set
     * before initializeDialogViews looks up views, and watchers are attached before the final
     * setText calls so that those calls compute the net price, total and VAT. item must not be
     * null, because its code and fields are read right away.
     */
    public ItemDetails_Dialog(Activity context,
                              Item item,
                              String flag, int list_pos) {
        super(context);
        // Tablet status comes from a boolean resource and orientation from the current
        // configuration. Both are fixed for this dialog instance.
        isTablet = context.getResources().getBoolean(R.bool.is_tablet);
        isLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        activity = context;
        generalRoomHandler = new GeneralRoomHandler(context.getApplication());
        mCurrentDocumentPreferences = activity.getSharedPreferences("CurrentDoc",
                Context.MODE_PRIVATE);
        mPermissionsPreferences = activity.getSharedPreferences(
                "permissions_preferences", Context.MODE_PRIVATE);
        mSettingsPreferences = activity.getSharedPreferences(
                "settings_preferences", Context.MODE_PRIVATE);
        mTempPreferences = activity.getSharedPreferences("Temp_values", Context.MODE_PRIVATE);

        cardCode = null;
        // The host types are checked one after another. Any exception while reading the partner
        // card is caught below, so the dialog still opens, with cardCode left null if the first
        // matching lookup failed.
        try {
            if (context instanceof Sales) {
                Sales sales = (Sales) context;
                cardCode = sales.getPassedBp().getCardCode();
            }
            if (context instanceof CashRegisterActivity) {
                CashRegisterActivity cashRegisterActivity = (CashRegisterActivity) context;
                cardCode = cashRegisterActivity.getPassedBp().getCardCode();
            }
            if (context instanceof StockTransferActivity) {
                StockTransferActivity stockTransferActivity = (StockTransferActivity) context;
                cardCode = stockTransferActivity.getBPCard().getCardCode();
            }
        } catch (Exception e) {
            // Logging only happens when the "enable_log" setting is on. Time uses pattern H:mm:ss.
            if (mSettingsPreferences.getBoolean("enable_log", false)) {
                Logs logs = new Logs(e.getMessage(),
                        new SimpleDateFormat("H:mm:ss", Locale.getDefault()).format(Calendar.getInstance().getTime()),
                        new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Calendar.getInstance().getTime()),
                        "No url");
                generalRoomHandler.insertLogs(logs);
            }
            e.printStackTrace();
        }

        this.item = item;
        ItemDetails_Dialog.flag = flag;
        itemCode = item.getItemCode();
        ItemDetails_Dialog.list_pos = list_pos;

        // With logging enabled, records the item code and card code, each with a time and a date,
        // in the local log table.
        if (mSettingsPreferences.getBoolean("enable_log", false)) {
            Logs logs = new Logs("Item " + item.ItemCode,
                    new SimpleDateFormat("H:mm:ss", Locale.getDefault()).format(Calendar.getInstance().getTime()),
                    new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Calendar.getInstance().getTime()),
                    "No url");
            generalRoomHandler.insertLogs(logs);

            Logs logs1 = new Logs("Card " + cardCode,
                    new SimpleDateFormat("H:mm:ss", Locale.getDefault()).format(Calendar.getInstance().getTime()),
                    new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Calendar.getInstance().getTime()),
                    "No url");
            generalRoomHandler.insertLogs(logs1);
        }
        // Must run before any findViewById. Every lookup in initializeDialogViews and below
        // depends on this layout.
        setContentView(R.layout.item_details_add_dialog);

        Window window = getWindow();
        if (mSettingsPreferences.getBoolean("enable_log", false)) {
            Logs logs = new Logs("Window " + window.toString(),
                    new SimpleDateFormat("H:mm:ss", Locale.getDefault()).format(Calendar.getInstance().getTime()),
                    new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Calendar.getInstance().getTime()),
                    "No url");
            generalRoomHandler.insertLogs(logs);
        }
        if (window != null) {
            // Keeps the soft keyboard closed when the dialog first appears.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            if (!isTablet) {
                // Phones use the full width and the content's height.
                window.setLayout(MATCH_PARENT, WRAP_CONTENT);
            } else {
                // Tablets size by screen pixels. On a 1200×800 display the width is 960 (80%) and
                // the height 560 (70%). Catalog hosts, or screens with the UDF setting off, get
                // 720 (60%) wide with wrapped height.
                DisplayMetrics displayMetrics = new DisplayMetrics();
                window.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int width = (int) (displayMetrics.widthPixels * 0.8);
                int height = (int) (displayMetrics.heightPixels * 0.7);
                if (!(context instanceof ItemsCatalogActivity) &&
                        mSettingsPreferences.getBoolean("item_udf_in_reciept",
                                false)) {
                    // Inside this branch the setting is already known to be true, so height
                    // becomes WRAP_CONTENT and the window wraps its content in both orientations.
                    if (mSettingsPreferences.getBoolean("item_udf_in_reciept",
                            false)) {
                        height = WRAP_CONTENT;
                    }
                    window.setLayout(width,
                            isLandscape ? WRAP_CONTENT : height);
                } else {
                    window.setLayout((int) (displayMetrics.widthPixels * 0.6), WRAP_CONTENT);
                }
            }
        }

        // Binds the views to fields before any listener below uses them.
        initializeDialogViews();

        LinearLayout layout = findViewById(R.id.idad_linear);
        settingsPreferences = activity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        default_Price_List_Num = mCurrentDocumentPreferences.getString("1", "1");

        // Free-text items have no server record, so they skip the inventory and price request and
        // hide the history row. Other items start the request here, and its reply arrives after
        // the constructor returns.
        if (flag != "free_text_item")
            getItemInventoryAndPrice(cardCode);
        else
            layout_show_item_history.setVisibility(View.GONE);
        EditText itemName = findViewById(R.id.idad_item_name);
        TextView itemBarCode = findViewById(R.id.idad_item_barCode);
        TextView itemCode = findViewById(R.id.idad_item_itemCode);

        TextView itemQntPerPackage = findViewById(R.id.idad_item_qnt_per_package);
        TextView GroupId = findViewById(R.id.idad_item_GroupId);
        TextView price_list_name = findViewById(R.id.idad_price_list_name);
        TextView item_f_name = findViewById(R.id.item_f_name);
        mButtonAddItem = findViewById(R.id.idad_button_itmdtl_add);
        mButtonDeleteItem = findViewById(R.id.button_delete_item);
        Button mButton_edit = findViewById(R.id.idad_button_itmdtl_edit);

        ImageButton mButtonToggleDrawer = findViewById(R.id.idad_toggle_drawer_btn);
        findViewById(R.id.drawer_dismiss_dialog_btn).setOnClickListener(view -> dismiss());
        // Turns off typing in the price field while leaving it visible. TYPE_NULL and a null key
        // listener stop both the keyboard and key input.
        if (mPermissionsPreferences.getBoolean("disable_editing_item_price", false)) {
            itemPrice.setInputType(InputType.TYPE_NULL);
            itemPrice.setKeyListener(null);
        }

        // Locks the discount the same way and also disables its +/- buttons, so the discount can
        // change only through code such as a special price or history pick.
        if (mPermissionsPreferences.getBoolean("disable_change_item_discount", false)) {
            plus_discount.setEnabled(false);
            minus_discount.setEnabled(false);
            ed_Discount.setInputType(InputType.TYPE_NULL);
            ed_Discount.setKeyListener(null);
        }

        // Locks the price-after-discount field and its +/- buttons, so the user cannot set a net
        // price directly.
        if (mPermissionsPreferences.getBoolean("disable_change_item_price_after_discount", false)) {
            plus_after_discount.setEnabled(false);
            minus_after_discount.setEnabled(false);
            ed_after_discount.setInputType(InputType.TYPE_NULL);
            ed_after_discount.setKeyListener(null);

        }

        // button listener to VIEW ITEM PROFIT
        button_view_profit.setOnClickListener(new View.OnClickListener() {
            // Toggle state held by this listener. The first tap opens the profit panel and the
            // next one closes it.
            boolean view_profit = false;

            @Override
            public void onClick(View v) {
                view_profit = !view_profit;
                if (view_profit) {
                    view_profit_container.setVisibility(View.VISIBLE);
                    button_view_profit.animate().rotation(-90).setDuration(500).start();
                    // Cost side of the profit figure, already converted to local money by
                    // updateItemInventory.
                    double item_price = item_cost;
                    double exchange_rate = 0;
                    // Profit is computed only once a reply has set currencyLists. Before that the
                    // panel opens showing no new figures.
                    if (currencyLists != null) {
                        // Finds the rate for the item's currency. A non-matching entry sets the
                        // rate to 1 and the loop goes on, while a match sets the real rate and
                        // stops. With [EUR, USD at 3.7] and item currency USD, the rate goes 1
                        // then 3.7. An empty list leaves it at 0.
                        for (int i = 0; i < currencyLists.size(); i++) {
                            if (item.getCurrency().equals(currencyLists.get(i).getCurrencyCode())) {
                                exchange_rate = currencyLists.get(i).getCurrencyRate();
                                break;
                            } else
                                exchange_rate = 1;
                        }
                        double item_profit;
                        if (idForeignMoney) {
                            // A rate other than 1 shows the breakdown, for example ( 10$ x 3.7 )₪
                            // 37.0. Otherwise only the converted cost is shown.
                            if (exchange_rate != 1) {
                                profit_cost_nis.setText(" ( " + real_cost_price + getItemCurrencySymbol(item.getCurrency()) + " x " + exchange_rate + " )" + "₪ " + item_price);
                            } else {
                                profit_cost_nis.setText("₪ " + item_price);
                            }
                            // item_price is nis buy price  price is nis sell price
                            item_profit = price > item_price ? price - item_price : price * exchange_rate - item_price;
                        } else {
                            profit_cost_nis.setText("₪ " + item_price);
                            // Local money: price 50 and cost 30 give a profit of 20.
                            item_profit = price - item_price;
                        }
                        profit_item.setText("₪ " + Const_Lib.roundDouble(item_profit));
                        // Profit as a percentage of cost. 20 over a cost of 30 gives about 66.7
                        // before Const_Lib.roundDouble. A cost of 0 makes the double division
                        // infinite, which the next check replaces with an error text.
                        double item_profit_precent = ((item_profit * 100) / item_cost);
                        profit_percent.setText("% " + item_profit_precent);

                        if (profit_percent.getText().toString().contains("Infinity")) {
                            profit_percent.setText(context.getString(R.string.item_details_dialog_error_profit));
                        } else {
                            item_profit_precent = Const_Lib.roundDouble(item_profit_precent);
                            profit_percent.setText("% " + item_profit_precent);
                        }
                    }
                } else {
                    view_profit_container.setVisibility(View.GONE);
                    button_view_profit.animate().rotation(0).setDuration(500).start();

                }
            }
        });

        // The cash register hides the drawer toggle, so the attachment, alternative, UDF and text
        // panes cannot be opened from there.
        if (context instanceof CashRegisterActivity) {
            mButtonToggleDrawer.setVisibility(View.GONE);
        }
        ImageButton mButtonShareItem = findViewById(R.id.idad_share_item);
        // Share and print start hidden, and the drawer toggle shows them. Print shows only with
        // the "enable_print_sticker" permission.
        mButtonShareItem.setVisibility(View.GONE);
        mButtonShareItem.setOnClickListener(view -> Constants.shareItem(item));

        ImageButton printItemLabel = findViewById(R.id.idad_print_item);
        printItemLabel.setVisibility(View.GONE);
        printItemLabel.setOnClickListener(v -> Constants.printLabel(1, item.getItemCode(), 0, 0,
                context, 1));
        mButtonToggleDrawer.setOnClickListener(new View.OnClickListener() {
            // Starts false, so the first tap shows the drawer and the second hides it. The flag is
            // flipped after the views are updated.
            private boolean toggleDrawer;

            @Override
            public void onClick(View view) {
                navigation_drawer_container_layout.setVisibility(toggleDrawer ? View.GONE : View.VISIBLE);
                mButtonShareItem.setVisibility(toggleDrawer ? View.GONE : View.VISIBLE);
                if (mPermissionsPreferences.getBoolean("enable_print_sticker", false))
                    printItemLabel.setVisibility(toggleDrawer ? View.GONE : View.VISIBLE);
                toggleDrawer = !toggleDrawer;
            }
        });

        // Each drawer button shows exactly one of the five panes and hides the other four. Any new
        // pane must be added to all of these listeners.
        drawer_main_details_btn.setOnClickListener(view1 -> {
            main_details_container_layout.setVisibility(View.VISIBLE);
            attached_files_container_layout.setVisibility(View.GONE);
            alternative_items_container_layout.setVisibility(View.GONE);
            user_defined_fildes_container_layout.setVisibility(View.GONE);
            idad_item_text_layout.setVisibility(View.GONE);
        });

        //item attached files
        drawer_attached_files_btn.setOnClickListener(view12 -> {
            main_details_container_layout.setVisibility(View.GONE);
            attached_files_container_layout.setVisibility(View.VISIBLE);
            alternative_items_container_layout.setVisibility(View.GONE);
            user_defined_fildes_container_layout.setVisibility(View.GONE);
            idad_item_text_layout.setVisibility(View.GONE);

            // Looks up the attachment entry number in the local database. 0 means the item has no
            // attachments, so a snackbar is shown and no request is made.
            int entryNumber = generalRoomHandler.getItemAttachmentEntry(item.ItemCode);
            if (entryNumber != 0) {
                new Task_Get_Item_Attachment_Files_List(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "token",
                        String.valueOf(entryNumber));
            } else {
                Snackbar.make(attached_files_container_layout, activity.getString(R.string.item_details_dialog_no_attachments_message), Snackbar.LENGTH_SHORT).show();
            }
        });

        //Item Alternative Items
        drawer_alternative_files_btn.setOnClickListener(view1 -> {
            main_details_container_layout.setVisibility(View.GONE);
            attached_files_container_layout.setVisibility(View.GONE);
            user_defined_fildes_container_layout.setVisibility(View.GONE);
            alternative_items_container_layout.setVisibility(View.VISIBLE);
            idad_item_text_layout.setVisibility(View.GONE);

            // Requests the alternative items every time the pane is opened, without reusing an
            // earlier result.
            new Task_Get_Item_Alternative_Items(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "token", item.getItemCode());
        });

        //user defined fileds list
        drawer_user_defined_fileds_btn.setOnClickListener(view1 -> {
            main_details_container_layout.setVisibility(View.GONE);
            attached_files_container_layout.setVisibility(View.GONE);
            user_defined_fildes_container_layout.setVisibility(View.VISIBLE);
            alternative_items_container_layout.setVisibility(View.GONE);
            idad_item_text_layout.setVisibility(View.GONE);

            // Loads the item's UDF values each time the pane opens. The list is replaced only when
            // the reply parses, and a failed parse leaves the previous list in place.
            new TaskGetItemUDF(activity, result -> {
                UDFList udfList = new UDFList();
                if (udfList.parcelJSONObject(result)) {
                    setItemUDF_List(udfList);
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, item.getItemCode());
        });

        // Builds the per-line UDF entry list, or hides it, based on the settings and the host.
        checkItemUDF();

        //item text
        idad_item_text_btn.setOnClickListener(v -> {
            main_details_container_layout.setVisibility(View.GONE);
            attached_files_container_layout.setVisibility(View.GONE);
            user_defined_fildes_container_layout.setVisibility(View.GONE);
            alternative_items_container_layout.setVisibility(View.GONE);
            idad_item_text_layout.setVisibility(View.VISIBLE);
        });

        // Opens the full-screen image only for a non-null link that does not contain "item_null".
        // The shared-element transition is named "item_image" and carries the item code and row
        // position.
        itemPhoto.setOnClickListener(v -> {
            String imageUrl = item.getItemImageLink();
            if (imageUrl != null) {
                if (!imageUrl.contains("item_null")) {
                    context.startActivity(new Intent(ItemDetails_Dialog.activity, ImageFullScreen.class)
                                    .putExtra("item_image", imageUrl)
                                    .putExtra("item_code", item.getItemCode())
                                    .putExtra("position",
                                            ItemDetails_Dialog.list_pos),
                            ActivityOptionsCompat.makeSceneTransitionAnimation(context,
                                    itemPhoto, "item_image").toBundle());
                }
            }
        });

        // First values of the price fields. Later calls at the end of the constructor overwrite
        // them, after the watchers are attached.
        ed_Discount.setText(String.valueOf(item.getDiscountPrecent()));
        ed_after_discount.setText(activity.getString(R.string.item_details_dialog_100_holder));
        ed_Total.setText(getItemCurrencySymbol(item.getCurrency()) + "0");

        // A lone "." counts as 0, and an empty field falls back to the last value of quant. The
        // new quantity also resets price to quantity × list price: "2" with list price 12.5
        // becomes 3.0 and price 37.5. The setText call fires the quantity watchers.
        plus_quantity.setOnClickListener(v -> {
            if (ed_quantity.getText().toString().equals(".")) {
                ed_quantity.setText("0");
            }

            if (!ed_quantity.getText().toString().isEmpty()) {
                quant = Double.parseDouble(ed_quantity.getText().toString());
                quant = quant + 1;
                ed_quantity.setText(String.valueOf(quant));
                price = quant * Double.parseDouble(item.getItemPrice());
            } else {
                quant = quant + 1;
                ed_quantity.setText(String.valueOf(quant));
                price = quant * Double.parseDouble(item.getItemPrice());
            }
        });

        // Same as plus but subtracts 1. No lower bound is applied here, so the quantity can reach
        // 0 or below, and the main quantity watcher then zeroes the net price, discount and total.
        minus_quantity.setOnClickListener(v -> {
            if (ed_quantity.getText().toString().equals(".")) {
                ed_quantity.setText("0");
            }

            if (!ed_quantity.getText().toString().isEmpty()) {
                quant = Double.parseDouble(ed_quantity.getText().toString());
                quant = quant - 1;
                ed_quantity.setText(String.valueOf(quant));
                price = quant * Double.parseDouble(item.getItemPrice());
            } else {
                quant = quant - 1;
                ed_quantity.setText(String.valueOf(quant));
                price = quant * Double.parseDouble(item.getItemPrice());
            }
        });

        // An empty field or a discount at or below 0 is reset to "0" without subtracting.
        // Otherwise 1 is subtracted and the result rounded, so 2.5 becomes 1.5.
        minus_discount.setOnClickListener(v -> {
            double temp_discount;
            String discount_EditText = ed_Discount.getText().toString();
            if (discount_EditText.isEmpty()) {
                ed_Discount.setText("0");
                return;
            }

            temp_discount = Double.parseDouble(ed_Discount.getText().toString());
            if (temp_discount <= 0) {
                ed_Discount.setText("0");
                return;
            }
            temp_discount = temp_discount - 1;
            temp_discount = Const_Lib.roundDouble(temp_discount);
            ed_Discount.setText(String.valueOf(temp_discount));
        });

        // Empty becomes "1". Otherwise 1 is added with no upper cap, and the discount watcher
        // recomputes the net price and total from each new value.
        plus_discount.setOnClickListener(v -> {
            double temp_discount;
            String discount_EditText = ed_Discount.getText().toString();
            if (discount_EditText.isEmpty()) {
                ed_Discount.setText("1");
                return;
            }
            temp_discount = Double.parseDouble(ed_Discount.getText().toString());
            temp_discount = temp_discount + 1;
            temp_discount = Const_Lib.roundDouble(temp_discount);
            ed_Discount.setText(String.valueOf(temp_discount));
        });

        // Works like the discount minus button on the net price. Each change fires
        // priceAfterDiscountTextWatcher, which back-computes the discount.
        minus_after_discount.setOnClickListener(v -> {
            double priceAfterDiscount;
            String priceAfterDiscount_EditText = ed_after_discount.getText().toString();
            if (priceAfterDiscount_EditText.isEmpty()) {
                ed_after_discount.setText("0");
                return;
            }

            priceAfterDiscount = Double.parseDouble(ed_after_discount.getText().toString());
            if (priceAfterDiscount <= 0) {
                ed_after_discount.setText("0");
                return;
            }
            priceAfterDiscount = priceAfterDiscount - 1;
            priceAfterDiscount = Const_Lib.roundDouble(priceAfterDiscount);
            ed_after_discount.setText(String.valueOf(priceAfterDiscount));
        });

        // Empty becomes "1". Otherwise the net price rises by 1 and the discount is recomputed
        // from it.
        plus_after_discount.setOnClickListener(v -> {
            double priceAfterDiscount_EditText;
            String discount_EditText = ed_after_discount.getText().toString();
            if (discount_EditText.isEmpty()) {
                ed_after_discount.setText("1");
                return;
            }
            priceAfterDiscount_EditText = Double.parseDouble(ed_after_discount.getText().toString());
            priceAfterDiscount_EditText = priceAfterDiscount_EditText + 1;
            priceAfterDiscount_EditText = Const_Lib.roundDouble(priceAfterDiscount_EditText);
            ed_after_discount.setText(String.valueOf(priceAfterDiscount_EditText));
        });
        
        // Builds the image URL from the server URL, "GetImage_/", the token and the link with
        // spaces turned into %20. An empty link shows the local placeholder instead, and failed
        // loads show the no-image icon.
        if (!item.getItemImageLink().isEmpty()) {
            String itemImageUrl = item.getItemImageLink().replace(" ", "%20");
            itemImageUrl = AppUtils.getServerURL(context) + "GetImage_/" +
                    AppUtils.getToken(context) + "/" + itemImageUrl;
            Glide.with(context)
                    .load(itemImageUrl)
                    .error(R.drawable.ic_no_image_black_24dp)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(itemPhoto);
        } else {
            Glide.with(context)
                    .load(R.drawable.itemholder)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(itemPhoto);

        }
        
        GeneralRoomHandler mGeneralRoomHandler = new GeneralRoomHandler(activity.getApplication());
        // Start values before any reply: quantity 1 and price equal to the list price.
        quant = 1;
        price = Double.parseDouble(item.getItemPrice());
        itemName.setText(item.getItemName());
        // With pack-factor support, the quantity is set later by check_item_pack_factor from the
        // pack count, so it is not preset here.
        if (!mPermissionsPreferences.getBoolean("enable_support_pack_factor", false))
            ed_quantity.setText(String.valueOf(quant));
        // The price starts red with the currency symbol. setSpecial_Price_And_Group_Discount later
        // writes the server price and switches it to the primary text colour.
        itemPrice.setText(getItemCurrencySymbol(item.getCurrency()) + String.valueOf(price));
        itemPrice.setTextColor(activity.getResources().getColor(R.color.red_500));

        itemBarCode.setText(item.getItemBarCode());

        // Stock from the item as passed in, shown until the reply replaces it. Free stock is
        // on-hand minus committed, so 10 and 4 give "6.00". All three start red.
        double inventory = item.getInventoryObj().getOnHand();
        double committed = item.getInventoryObj().getIsCommitted();
        committedInventory_tv.setText(String.format(Locale.getDefault(), "%.2f", committed));
        freeInventory_tv.setText(String.format(Locale.getDefault(), "%.2f", inventory - committed));
        itemInventoryOnHand.setTextColor(activity.getResources().getColor(R.color.red_600));
        committedInventory_tv.setTextColor(activity.getResources().getColor(R.color.red_600));
        freeInventory_tv.setTextColor(activity.getResources().getColor(R.color.red_600));

        if (inventory <= 0)
            itemInventoryOnHand.setTextColor(activity.getResources().getColor(R.color.red_600));
        if (flag != "Items_catalog_activity") {
            itemInventoryOnHand.setText(String.format(Locale.getDefault(), "%.2f", item.getInventoryObj().getOnHand()));
        }

        itemCode.setText(item.getItemCode());
        // The per-package line appears only when the item has a non-zero quantity per package.
        if (item.getQtyPerPackage() != 0)
            itemQntPerPackage.setText(activity.getString(R.string.item_details_dialog_item_qnt_per_package, item.getQtyPerPackage()));
        // Group and price-list names come from the local database. A non-numeric group id or a
        // failed lookup is caught, leaving those fields as the layout set them.
        try {
            GroupId.setText(mGeneralRoomHandler.getItemGroupObject(Integer.parseInt(item.getItemGroupId())).getItmsGrpNam());
            price_list_name.setText(mGeneralRoomHandler.getPriceListName(item.getPriceListCode()).getPriceListName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        item_f_name.setText(item.getItemFName());
        // Net price and total start at the plain list price, with no discount applied yet.
        ed_after_discount.setText(String.valueOf(price));
        ed_Total.setText(getItemCurrencySymbol(item.getCurrency()) + price);

        // Receipt mode edits a line already in the document. Delete and save replace add, and the
        // quantity comes from the stored line.
        if (flag == "receipt_details_dialog") {
            mButtonDeleteItem.setVisibility(View.VISIBLE);
            btn_save_changes.setVisibility(View.VISIBLE);
            mButtonAddItem.setVisibility(View.GONE);
            ed_quantity.setText(item.getQuantity());
            if (mPermissionsPreferences.getBoolean("enable_view_item_profit", false)) {
                layout_view_profit.setVisibility(View.VISIBLE);
            }
            if (mPermissionsPreferences.getBoolean("enable_limit_item_profit", false)) {
            }
        } else if (flag == "Items_catalog_activity") {
            // Catalog mode is a read-only view. Tapping outside does not close it, edit replaces
            // add, the quantity/discount block is hidden, and a separate price field is shown.
            setCanceledOnTouchOutside(false);
            mButtonAddItem.setVisibility(View.GONE);
            mButton_edit.setVisibility(View.VISIBLE);
            layout.setVisibility(View.GONE);
            price_tv = findViewById(R.id.idad_item_price2);
            price_tv_currency_symbol = findViewById(R.id.idad_item_price2_currency);
            // With foreign-currency support, the catalog price gets its own symbol and starts red
            // until the reply's price arrives.
            if (mSettingsPreferences.getBoolean("enable_support_foreign_currency", false)) {
                price_tv.setTextColor(activity.getResources().getColor(R.color.red_500));
                price_tv_currency_symbol.setTextColor(activity.getResources().getColor(R.color.red_500));
                price_tv_currency_symbol.setText(Constants.getItemCurrencySymbol(item.getCurrency()));
            }
            price_container_layout = findViewById(R.id.price_container_layout);
            price_container_layout.setVisibility(View.VISIBLE);
            price_tv.setText(item.getItemPrice());

            if (mPermissionsPreferences.getBoolean("enable_view_item_profit", false))
                layout_view_profit.setVisibility(View.VISIBLE);

        } else {
            if (mPermissionsPreferences.getBoolean("enable_view_item_profit", false))
                layout_view_profit.setVisibility(View.VISIBLE);
            if (mPermissionsPreferences.getBoolean("enable_limit_item_profit", false)) {
            }
        }

        // Checks run in this order: price-refresh gate, profit limit, price-list limit. Any failed
        // check returns and leaves the dialog open. Only then is a new line item built and handed
        // to the host.
        mButtonAddItem.setOnClickListener(v -> {
            // With the "force_add_item" permission, which defaults to on, adding waits for the
            // reply. checkIfCanAddItem can also let the user confirm and click again.
            if (mPermissionsPreferences.getBoolean("force_add_item", true)) {
                if (!checkIfCanAddItem()) {
                    return;
                }
            }
            // check if the profit limit is enabled and the item cost is known
            if (item_cost != 0 && mPermissionsPreferences.getBoolean("enable_limit_item_profit", false)) {

                double item_sell_price_after_discount = 0;
                double item_profit_precent;
                double item_min_price;

                // Share of the margin that may be given away as discount. The minimum price is
                // list − (list − cost) × share / 100. List 100, cost 60 and share 25 give 10, so
                // the minimum is 90, and a net price of 85 is refused.
                int item_profit_limit_precent = mPermissionsPreferences.getInt("seekbar_limit_profit", 0);

                try {
                    // An unreadable net price stays 0, which is below any positive minimum, so the
                    // add is refused.
                    item_sell_price_after_discount = Double.parseDouble(ed_after_discount.getText().toString());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                item_profit_precent = ((Double.parseDouble(item.getItemPrice()) - item_cost) * item_profit_limit_precent) / 100;
                item_profit_precent = Const_Lib.roundDouble(item_profit_precent);
                item_min_price = Double.parseDouble(item.getItemPrice()) - item_profit_precent;
                item_min_price = Const_Lib.roundDouble(item_min_price);

                if (item_sell_price_after_discount < item_min_price) {
                    //not passing the limit profit precent
                    String limit_profit_msg = context.getResources().getString(R.string.item_details_dialog_limit_profit_details, item_cost + " " + getItemCurrencySymbol(item.getCurrency()), item_min_price + " " + getItemCurrencySymbol(item.getCurrency()));
                    new AlertDialog.Builder(context)
                            .setTitle(Html.fromHtml("<font color='#FF0000'>" + context.getString(R.string.item_details_dialog_limit_profit_title) + "</font>"))
                            .setMessage(String.format(context.getString(R.string.item_details_dialog_limit_profit_msg), item_profit_limit_precent) + "%\n\n" + limit_profit_msg)
                            .setNegativeButton(context.getString(android.R.string.ok), null)
                            .show();
                    return;
                }
            }

            if (mPermissionsPreferences.getBoolean("enable_limit_item_price_list", false)) {
                //check if can add item
                int item_limit_precent = mPermissionsPreferences.getInt("seekbar_limit_price_list", 1);
                double item_sell_price_after_discount;
                double item_list_price;
                double item_min_price;
                try {
                    item_sell_price_after_discount = Double.parseDouble(ed_after_discount.getText().toString());
                } catch (NumberFormatException e) {
                    item_sell_price_after_discount = 0;
                    e.printStackTrace();
                }
                item_list_price = Double.parseDouble(item.getItemPrice());
                item_min_price = item_list_price - ((item_list_price * item_limit_precent) / 100);

                //item after discount is below minimum price
                if (item_sell_price_after_discount < item_min_price) {
                    new AlertDialog.Builder(context)
                            .setTitle(Html.fromHtml("<font color='#FF0000'>" + context.getString(R.string.item_details_dialog_limit_price_list_title) + "</font>"))
                            .setMessage(String.format("%s%%",
                                    context.getString(R.string.item_details_dialog_limit_price_list_msg, item_limit_precent)))
                            .setPositiveButton(context.getString(android.R.string.ok), null)
                            .show();
                    return;
                }
            }


            // Builds a new Item field by field from the dialog's item, so that the line written to
            // the host is a separate object from the one this dialog edits.
            Item cloned_item = new Item();
            cloned_item.setItemCode(item.getItemCode());
            cloned_item.setItemName(item.getItemName());
            cloned_item.setItemBarCode(item.getItemBarCode());
            cloned_item.setItemGroupId(item.getItemGroupId());

            cloned_item.setItemImageLink(item.getItemImageLink());
            cloned_item.setItemStoreNumber(item.getItemStoreNumber());
            cloned_item.setTaxCode(item.getTaxCode());
            cloned_item.setLineTotal(item.getLineTotal());
            cloned_item.setItemPrice(item.getItemPrice());
            cloned_item.setItemNetoPrice(item.getItemNetoPrice());
            cloned_item.setQuantity(item.getQuantity());
            cloned_item.setCurrency(item.getCurrency());
            cloned_item.setPriceListCode(item.getPriceListCode());
            cloned_item.setDiscountPrecent(item.getDiscountPrecent());
            cloned_item.setInventoryObj(item.getInventoryObj());
            cloned_item.setPackFactor(item.getPackFactor());
            cloned_item.setUMEntry(item.getUMEntry());
            cloned_item.setItemType(item.getItemType());
            cloned_item.setPrprty(item.getPrprty());
            cloned_item.setBC(item.isBC());
            cloned_item.setSN(item.isSN());
            // Free text is carried over only with the document free-text permission.
            if (mPermissionsPreferences.getBoolean("enable_add_free_text_to_item_in_document", false))
                cloned_item.setFreeTxt(item.getFreeTxt());
            // A missing weight is stored as "0", so later weight scaling can parse it.
            cloned_item.Wgt = (item.Wgt == null ? "0" : item.Wgt);
            cloned_item.WgtId = item.WgtId;
            // The name typed in the dialog replaces the copied name, so edits to it reach the
            // document line.
            cloned_item.setItemName(itemName.getText().toString());

            // The edited pack size replaces the item's pack size only when pack support is on, the
            // pack factor is above 1 and changing it is allowed.
            if (mPermissionsPreferences.getBoolean("enable_support_pack_factor", false)
                    && item.getPackFactor() > 1) {
                if (mPermissionsPreferences.getBoolean("enable_change_pack_factor", false))
                    cloned_item.setPackFactor(changedPackFactor);
            }
            // Values are read back from the fields. A lone "." quantity becomes "0", an empty
            // discount 0, and an empty net price "0". The currency symbol is stripped from the
            // total and the price before parsing, so "₪12.5" becomes 12.5. A price that cannot be
            // parsed is stored as 0.0.
            String temp = ed_quantity.getText().toString();
            temp = temp.equals(".") ? "0" : temp;
            cloned_item.setQuantity(temp);
            temp = ed_Discount.getText().toString();
            cloned_item.setDiscountPrecent(!temp.isEmpty() ? Double.parseDouble(temp) : 0);
            temp = ed_after_discount.getText().toString();
            cloned_item.setItemNetoPrice(!temp.isEmpty() ? ed_after_discount.getText().toString() : "0");
            temp = ed_Total.getText().toString().replace(getItemCurrencySymbol(item.getCurrency()), "");
            cloned_item.setLineTotal(String.valueOf(Const_Lib.roundDouble(!temp.isEmpty() ? Double.parseDouble(temp) : 0)));
            temp = itemPrice.getText().toString().replace(getItemCurrencySymbol(item.getCurrency()), "");
            double currentItemPriceDouble = 0;
            try {
                currentItemPriceDouble = Double.parseDouble(temp);
            } catch (Exception ignore) {
            }
            cloned_item.setItemPrice(String.valueOf(currentItemPriceDouble));
            // Line UDFs are attached only when the current document stores "item_udf" and the UDF
            // setting is on. The stored JSON is parsed, and entries whose parse fails are dropped.
            if (mCurrentDocumentPreferences.contains("item_udf")) {
                if (settingsPreferences.getBoolean("item_udf_in_reciept",
                        false)) {
                    ArrayList<DocumentUDFLines> documentUDFLines = new ArrayList<>();
                    try {
                        JSONArray jsonArray = new JSONArray(mCurrentDocumentPreferences.getString("item_udf",
                                null));
                        for (int i = 0; i < jsonArray.length(); i++) {
                            DocumentUDFLines documentUDFLine = new DocumentUDFLines();
                            if (documentUDFLine.parcelJSONObject(jsonArray.getJSONObject(i).toString())) {
                                documentUDFLines.add(documentUDFLine);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // When the per-line UDF list has an adapter, its data set, which holds what
                    // the user entered, is used instead of the stored defaults.
                    List<DocumentUDFLines> finalDocumentUDFLines = !(mItemBuildQueryRecyclerView != null && mItemBuildQueryRecyclerView.getAdapter() != null)
                            ? documentUDFLines : ((UDFDocumentLinesAdapter) mItemBuildQueryRecyclerView.getAdapter()).getDataSet();
                    cloned_item.setUdfObjects((ArrayList<DocumentUDFLines>) finalDocumentUDFLines);
                }
            }

            // The cash register gets the line through its own addItem and the dialog closes. The
            // return skips the keyboard step at the end.
            if (context instanceof CashRegisterActivity) {
                cloned_item.setItemPrice(cloned_item.getItemPrice());
                ((CashRegisterActivity) context).addItem(cloned_item, list_pos, cloned_item.getQuantity());
                dismiss();
                return;
            } else if (context instanceof Sales) {
                // The document's addItem returns the id stored on the new line. Template trees
                // also pass their children to the Sales host.
                cloned_item.set_id(Sales.lastDocument.addItem(cloned_item, ed_Discount.getText().toString(), ed_after_discount.getText().toString()));
                if (treeType != null && treeType.equals("iTemplateTree"))
                    ((Sales) context).addOrUpdateItem(cloned_item, list_pos, "add", treeArrayList);
                else
                    ((Sales) context).addOrUpdateItem(cloned_item, list_pos, "add", null);
                dismiss();
            } else if (context instanceof StockTransferActivity) {
                StockTransferActivity stockTransferActivity1 = ((StockTransferActivity) context);
                Warehouse tempWarehouse = stockTransferActivity1.getmSelectedToWhs();
                Warehouse tempWarehouse2 = stockTransferActivity1.getmSelectedFromWhs();
                // Stock transfers need both warehouses chosen. If either is missing, the
                // from-warehouse selector is animated when it is missing, otherwise the
                // to-warehouse one. A snackbar is shown and the dialog still closes without
                // adding.
                if (tempWarehouse != null && tempWarehouse2 != null) {
                    stockTransferActivity1.addOrUpdateItem(cloned_item, list_pos, "add");
                    dismiss();
                } else {
                    ViewAnimationUtils.animateErrorLayout(
                            tempWarehouse2 == null ?
                                    ((LinearLayout) context.findViewById(R.id.stock_transfer_select_from_whs)) :
                                    ((LinearLayout) context.findViewById(R.id.stock_transfer_select_to_whs)));
                    AppUtils.showSnackBar(stockTransferActivity1.getmRecyclerView(),
                            context.getString(R.string.sales_select_warehouse_title));
                    dismiss();
                    return;
                }
            }

            // Runs after a Sales or successful stock-transfer add, keeping the host's soft
            // keyboard hidden once the dialog is gone.
            context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        });

        // Removes the line from a Sales or stock-transfer host. Other hosts do nothing, and the
        // dialog closes either way.
        mButtonDeleteItem.setOnClickListener(view -> {
            if (ItemDetails_Dialog.activity instanceof Sales) {
                ((Sales) ItemDetails_Dialog.activity).deleteItemFromDocument(item);
            }
            if (ItemDetails_Dialog.activity instanceof StockTransferActivity) {
                ((StockTransferActivity) ItemDetails_Dialog.activity).deleteItemFromDocument(item);
            }
            dismiss();
        });

        btn_save_changes.setOnClickListener(v -> {
            // Same profit floor as on add, but a "." or empty net price is read as 0, and there is
            // no check that the cost is known. List 100, cost 60 and share 25 give a minimum of
            // 90.
            if (mPermissionsPreferences.getBoolean("enable_limit_item_profit", false)) {
                //check if item prise profit below set precent 
                int profitLimit = mPermissionsPreferences.getInt("seekbar_limit_profit", 0);
                String temp = ed_after_discount.getText().toString();
                temp = temp.equals(".") || temp.isEmpty() ? "0" : temp;
                double item_price_after_discount = Double.parseDouble(temp);
                double item_profit_precent = ((Double.parseDouble(item.getItemPrice()) - item_cost) * profitLimit) / 100;
                item_profit_precent = Const_Lib.roundDouble(item_profit_precent);
                double item_min_price = Double.parseDouble(item.getItemPrice()) - item_profit_precent;
                item_min_price = Const_Lib.roundDouble(item_min_price);
                if (item_price_after_discount < item_min_price) {
                    //not passing the limit profit precent
                    String limit_profit_msg = context.getResources().getString(R.string.item_details_dialog_limit_profit_details, item_cost + " " + getItemCurrencySymbol(item.getCurrency()), item_min_price + " " + getItemCurrencySymbol(item.getCurrency()));
                    new AlertDialog.Builder(context)
                            .setTitle(Html.fromHtml("<font color='#FF0000'>" + context.getString(R.string.item_details_dialog_limit_profit_title) + "</font>"))
                            .setMessage(String.format(context.getString(R.string.item_details_dialog_limit_profit_msg), profitLimit) + "%\n\n" + limit_profit_msg)
                            .setNegativeButton(context.getString(android.R.string.ok), null)
                            .show();
                    return;
                }
            }

            if (context instanceof Sales) {
                // With serial-number support, the item's serial flag is taken from the local item
                // table. The first local item with the same code that requires serials marks this
                // one as serial-tracked and selected.
                if (mSettingsPreferences.getBoolean("enable_support_serial_numbers", false)) {
                    for (int i = 0; i < mGeneralRoomHandler.getAllItems().size(); i++) {
                        if (mGeneralRoomHandler.getAllItems().get(i).ItemCode.equals(item.ItemCode))
                            if (mGeneralRoomHandler.getAllItems().get(i).isSN()) {
                                item.setSN(true);
                                item.selected = true;
                                break;
                            }
                    }
                }
                // For serial-tracked items in the document types that need them, this opens the
                // serial-number dialog with the quantity stored before this edit. The save below
                // still runs in the same click.
                if (checkSupportSerialNumber(item)) {
                    AppUtils.hideKeyboard(ItemDetails_Dialog.this.getCurrentFocus());
                    int documentType = ((Sales) ItemDetails_Dialog.activity).getDocumentType();
                    new SerialNumberDialog.Builder(ItemDetails_Dialog.activity, ItemDetails_Dialog.this)
                            .item(item)
                            .quantity(Double.parseDouble(item.getQuantity()))
                            .position(list_pos)
                            .documentType(documentType)
                            .build()
                            .openSerialNumberDialog();
                }
                // Weight is scaled by the change in quantity: stored weight ÷ old quantity × new
                // quantity. Weight 6 at quantity 3 becomes 10 at quantity 5.
                double currentQuantity = Double.parseDouble(item.getQuantity());
                item.Wgt = String.valueOf((Double.parseDouble(item.Wgt == null ? "0" : item.Wgt) /
                        currentQuantity) *
                        Double.parseDouble(ed_quantity.getText().toString()));
                item.setItemName(itemName.getText().toString());
                item.setQuantity(ed_quantity.getText().toString());
                String temp = ed_Discount.getText().toString();
                item.setDiscountPrecent(!temp.isEmpty() ? Double.parseDouble(temp) : 0);
                temp = ed_after_discount.getText().toString();
                // A lone "." or empty net price is saved as "0". Price and total lose their
                // currency symbol before they are stored.
                item.setItemNetoPrice(temp.equals(".") || temp.isEmpty() ? "0" : ed_after_discount.getText().toString());
                temp = itemPrice.getText().toString().replace(getItemCurrencySymbol(item.getCurrency()), "");
                item.setItemPrice(temp);
                temp = ed_Total.getText().toString().replace(getItemCurrencySymbol(item.getCurrency()), "");
                item.setLineTotal(String.valueOf(Const_Lib.roundDouble(!temp.isEmpty() ? Double.parseDouble(temp) : 0)));
                item.setLineNum(item.getLineNum());
                item.setUdfObjects(item.getUdfObjects());
                item.setPackFactor(item.getPackFactor());
                if (mPermissionsPreferences.getBoolean("enable_add_free_text_to_item_in_document", false))
                    item.setFreeTxt(item.getFreeTxt());
                // Applies the edited pack size under the same three conditions as on add.
                if (mPermissionsPreferences.getBoolean("enable_support_pack_factor", false)
                        && item.getPackFactor() > 1) {
                    if (mPermissionsPreferences.getBoolean("enable_change_pack_factor", false))
                        item.setPackFactor(changedPackFactor);
                }

                ((Sales) context).addOrUpdateItem(item, list_pos, "save_changes", null);
                // The host's list is updated before the document record. An empty net price is
                // sent as "0".
                Sales.lastDocument.updateItem(item, ed_Discount.getText().toString(), !ed_after_discount.getText().toString().isEmpty() ? ed_after_discount.getText().toString() : "0");
                dismiss();
            } else if (context instanceof StockTransferActivity) {
                // Stock transfer saves the same fields as Sales, but with no serial-number step
                // and no document call, and then closes the dialog.
                double currentQuantity = Double.parseDouble(item.getQuantity());
                item.Wgt = String.valueOf((Double.parseDouble(item.Wgt == null ? "0" : item.Wgt) /
                        currentQuantity) *
                        Double.parseDouble(ed_quantity.getText().toString()));
                item.setItemName(itemName.getText().toString());
                item.setQuantity(ed_quantity.getText().toString());
                String temp = ed_Discount.getText().toString();
                item.setDiscountPrecent(!temp.isEmpty() ? Double.parseDouble(temp) : 0);
                temp = ed_after_discount.getText().toString();
                item.setItemNetoPrice(temp.equals(".") || temp.isEmpty() ? "0" : ed_after_discount.getText().toString());
                temp = itemPrice.getText().toString().replace(getItemCurrencySymbol(item.getCurrency()), "");
                item.setItemPrice(temp);
                temp = ed_Total.getText().toString().replace(getItemCurrencySymbol(item.getCurrency()), "");
                item.setLineTotal(String.valueOf(Const_Lib.roundDouble(!temp.isEmpty() ? Double.parseDouble(temp) : 0)));
                item.setLineNum(item.getLineNum());
                item.setUdfObjects(item.getUdfObjects());
                item.setPackFactor(item.getPackFactor());
                if (mPermissionsPreferences.getBoolean("enable_add_free_text_to_item_in_document", false))
                    item.setFreeTxt(item.getFreeTxt());
                if (mPermissionsPreferences.getBoolean("enable_support_pack_factor", false)
                        && item.getPackFactor() > 1) {
                    if (mPermissionsPreferences.getBoolean("enable_change_pack_factor", false))
                        item.setPackFactor(changedPackFactor);
                }

                ((StockTransferActivity) context).addOrUpdateItem(item, list_pos, "save_changes");
                dismiss();
            }
        });

        mButton_edit.setOnClickListener(view -> {
            // Editing is allowed by default. With permission, only a catalog host opens its edit
            // dialog, and the dialog closes in every permitted case.
            if (mPermissionsPreferences.getBoolean("enable_item_edit", true)) {
                if (ItemDetails_Dialog.activity instanceof ItemsCatalogActivity)
                    ((ItemsCatalogActivity) ItemDetails_Dialog.activity).openEditDialog(item);
                dismiss();
            } else {
                Toast.makeText(ItemDetails_Dialog.activity, ItemDetails_Dialog.activity.getResources().getString(R.string.permissions_settings_activity_no_pemission_msg),
                        Toast.LENGTH_LONG).show();
            }
        });


        ed_Discount.setText(String.valueOf(item.getDiscountPrecent()));

        // Main quantity watcher. For a non-zero quantity it recomputes the net price from the
        // current discount and list price, then the total. Quantity 3, price "₪20" and discount 10
        // give a net price of 18.0 and a total of 54.0. A "-" or "." zeroes the net price and
        // total, and a quantity of 0 also zeroes the discount.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String quantity = "";
                try {
                    quantity = charSequence.toString();
                    // An empty quantity is replaced with "1". That write re-enters this watcher,
                    // which prices the line for 1, so this call writes nothing after it.
                    if (charSequence.toString().isEmpty()) {
                        ed_quantity.setText("1");
                        return;
                    }
                    // A lone minus sign is left for the user to finish, so only the net price and
                    // total are zeroed.
                    if (charSequence.toString().equals("-")) {
                        ed_after_discount.setText("0");
                        ed_Total.setText(getItemCurrencySymbol(item.getCurrency()) + "0");
                        return;
                    }
                    if (charSequence.toString().equals(".")) {
                        ed_after_discount.setText("0");
                        ed_Total.setText(getItemCurrencySymbol(item.getCurrency()) + "0");
                    } else {
                        if (!charSequence.toString().isEmpty() && Double.parseDouble(charSequence.toString()) != 0) {
                            String itemPriceString = itemPrice.getText().toString().replace(getItemCurrencySymbol(item.getCurrency()), "");
                            ed_after_discount.setText(calcPriceAfterDiscount(ed_Discount.getText().toString(), itemPriceString));
                            // A discount of exactly 100 is reset to 0 after the net price has been
                            // computed with it. That write fires the discount watcher, which
                            // prices the line again without discount.
                            if (Double.parseDouble(ed_Discount.getText().toString()) == 100.0)
                                ed_Discount.setText("0");

                            ed_Total.setText(getItemCurrencySymbol(item.getCurrency())
                                    + calcTotalPriceAfterDiscount(ed_quantity.getText().toString(), ed_Discount.getText().toString(), itemPriceString));
                        } else {
                            ed_after_discount.setText("0");
                            ed_Discount.setText("0");
                            ed_Total.setText(getItemCurrencySymbol(item.getCurrency()) + "0");
                        }
                    }
                } catch (Exception e) {
                    // Parse errors, such as a quantity like "1-", are only logged with the
                    // quantity text. The fields keep their last values.
                    Log.e("item details dialog", "quantity is: *" + quantity + "*");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) { }
        };

        // Discount watcher. It recomputes the net price and total from the new discount, using the
        // list price without its symbol. Discount 25, price 80 and quantity 2 give a net price of
        // 60 and a total of 120. The guard stops priceAfterDiscountTextWatcher from recomputing
        // the discount when this watcher writes the net price.
        final TextWatcher discountTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                try {
                    if (!textWatcherinUse) {
                        textWatcherinUse = true;
                        String itemPriceString;
                        // An empty discount means no discount. The net price becomes the list
                        // price, and the total uses a discount of 0.
                        if (charSequence.toString().isEmpty()) {
                            itemPriceString = itemPrice.getText().toString().replace(getItemCurrencySymbol(item.getCurrency()), "");
                            ed_after_discount.setText(itemPriceString);
                            String total = getItemCurrencySymbol(item.getCurrency()) +
                                    calcTotalPriceAfterDiscount(ed_quantity.getText().toString(), ed_Discount.getText().toString(), itemPriceString);
                            ed_Total.setText(total);
                        } else {
                            itemPriceString = itemPrice.getText().toString().replace(getItemCurrencySymbol(item.getCurrency()), "");
                            ed_after_discount.setText(calcPriceAfterDiscount(ed_Discount.getText().toString(), itemPriceString));
                            String total = getItemCurrencySymbol(item.getCurrency()) +
                                    calcTotalPriceAfterDiscount(ed_quantity.getText().toString(), ed_Discount.getText().toString(), itemPriceString);
                            ed_Total.setText(total);
                        }
                        textWatcherinUse = false;
                    }
                } catch (Exception e) {
                    // Clears the guard after a parse error too, so one bad value cannot stop both
                    // watchers for good.
                    textWatcherinUse = false;
                }
            }

            @Override
            public void afterTextChanged(Editable editable) { }
        };

        // Net-price watcher. It computes the discount as (list − net) × 100 / list, then the
        // total. List 80 and net 60 give 25. While it writes the discount, the guard keeps
        // discountTextWatcher from rewriting the net price.
        final TextWatcher priceAfterDiscountTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                try {
                    if (!textWatcherinUse) {
                        textWatcherinUse = true;
                        String itemPriceString;
                        // An empty net price sets the discount to 0, and the total is then priced
                        // at the full list price.
                        if (charSequence.toString().isEmpty()) {
                            ed_Discount.setText("0");
                            itemPriceString = itemPrice.getText().toString().replace(getItemCurrencySymbol(item.getCurrency()), "");
                            String total = getItemCurrencySymbol(item.getCurrency()) +
                                    calcTotalPriceAfterDiscount(ed_quantity.getText().toString(), ed_Discount.getText().toString(), itemPriceString);
                            ed_Total.setText(total);
                        } else {
                            double discount;
                            itemPriceString = itemPrice.getText().toString().replace(getItemCurrencySymbol(item.getCurrency()), "");
                            double temp = Double.parseDouble(itemPriceString);
                            double itemNetoPrice = Double.parseDouble(charSequence.toString());
                            discount = (temp - itemNetoPrice) * 100 / temp;
                            discount = Const_Lib.roundDouble(discount);
                            ed_Discount.setText(String.valueOf(discount));
                            String total = getItemCurrencySymbol(item.getCurrency()) +
                                    calcTotalPriceAfterDiscount(ed_quantity.getText().toString(), ed_Discount.getText().toString(), itemPriceString);
                            ed_Total.setText(total);
                        }
                    }
                    textWatcherinUse = false;
                } catch (Exception e) {
                    textWatcherinUse = false;
                }
            }

            @Override
            public void afterTextChanged(Editable editable) { }
        };

        // Shows stock on hand minus quant, in red when the result is 0 or below. On-hand 10 and
        // quant 3 show "7.00" in normal colour. Catalog mode shows plain on-hand, since no line is
        // being added.
        final TextWatcher quantityTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                try {

                    double item_stock_on_hand = item.getInventoryObj().getOnHand();

                    double temp = item_stock_on_hand - quant;
                    if (flag != "Items_catalog_activity") {
                        itemInventoryOnHand.setText(String.format(Locale.getDefault(), "%.2f", temp));
                    } else {
                        itemInventoryOnHand.setText(String.format(Locale.getDefault(), "%.2f", item.getInventoryObj().getOnHand()));
                    }
                    if (temp <= 0)
                        itemInventoryOnHand.setTextColor(activity.getResources().getColor(R.color.red_600));
                    else {
                        itemInventoryOnHand.setTextColor(activity.getResources().getColor(R.color.primary_text));
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void afterTextChanged(Editable editable) { }
        };

        // Shows the total plus 17 percent, rounded, in the include-VAT field. A total of 100 shows
        // 117.0, and an unreadable total counts as 0.
        final TextWatcher vatTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                double temp = 0;
                try {
                    temp = Double.parseDouble(ed_Total.getText().toString().replace(getItemCurrencySymbol(item.getCurrency()), ""));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                double itemPriceAfterVat = temp + (temp * 0.17);
                idad_item_sub_total_include_vat.setText(String.valueOf(Const_Lib.roundDouble(itemPriceAfterVat)));
            }

            @Override
            public void afterTextChanged(Editable editable) { }
        };

        // Writes the quantity text back into its own field, which fires both quantity watchers.
        // The net price, total and remaining stock are then recomputed with the new list price.
        TextWatcher priceTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                ed_quantity.setText(ed_quantity.getText());
            }

            @Override
            public void afterTextChanged(Editable editable) { }
        };

        // Two watchers sit on the quantity field, and the pricing one is added first. The calls
        // below run after all six are attached, so they compute the net price, total and VAT line
        // for the starting values.
        ed_quantity.addTextChangedListener(watcher);
        ed_Discount.addTextChangedListener(discountTextWatcher);
        ed_after_discount.addTextChangedListener(priceAfterDiscountTextWatcher);
        ed_quantity.addTextChangedListener(quantityTextWatcher);
        itemPrice.addTextChangedListener(priceTextWatcher);
        ed_Total.addTextChangedListener(vatTextWatcher);
        // The item's stored line total goes into the total field and fires the VAT watcher.
        ed_Total.setText(String.valueOf(item.getLineTotal()));
        // Setting the discount again fires discountTextWatcher, which computes the net price and
        // total from the current list price, quantity and discount.
        ed_Discount.setText(String.valueOf(item.getDiscountPrecent()));

        LinearLayout layout_include_vat = findViewById(R.id.layout_include_vat);
        // The include-VAT row starts hidden, and the arrow beside it shows or hides it.
        layout_include_vat.setVisibility(View.GONE);

        ImageButton arrow_show_include_vat = findViewById(R.id.arrow_show_include_vat);
        arrow_show_include_vat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow turns to −90 when the row is visible and to 90 when it is hidden. The
                // row's visibility flips only when the 300 ms turn ends.
                arrow_show_include_vat.animate().rotation(layout_include_vat.getVisibility() == View.VISIBLE ? -90f : 90f).setDuration(300).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);

                        layout_include_vat.setVisibility(layout_include_vat.getVisibility() == View.GONE ?
                                View.VISIBLE : View.GONE);
                    }
                }).start();
            }
        });

        // Runs after the watchers are attached, so the quantity it derives from the pack count
        // prices the line through them.
        check_item_pack_factor();

        findViewById(R.id.item_expected_arrival).setOnClickListener(v -> {
            String warehouseCode = null;
            // A warehouse is sent only when the selected-warehouse setting is on. A stored default
            // of "00" or no default sends null.
            if (mSettingsPreferences.getBoolean("enable_managing_selected_warehous_inventory",
                    false)) {
                String defaultWarehouseCode = mSettingsPreferences.getString(
                        "default_warehouse_id", null);
                if (defaultWarehouseCode == null || !defaultWarehouseCode.equals("00")) {
                    warehouseCode = defaultWarehouseCode;
                }
            }
            new TaskGetItemsExpectedArrivals(activity, jsonObjectString -> {
                // The reply is parsed with Gson. A null result or a missing date list shows no
                // dialog at all.
                ItemsExpectedArrivals itemsExpectedArrivals = new Gson().fromJson(jsonObjectString, ItemsExpectedArrivals.class);
                if (itemsExpectedArrivals != null
                        && itemsExpectedArrivals.ItemPurchaseOrderDatesList != null) {
                    Dialog expectedArrivalDialog =
                            new Dialog(activity, R.style.CustomDialogStyle);
                    LinearLayout linearLayout = new LinearLayout(activity);
                    linearLayout.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
                    linearLayout.setOrientation(LinearLayout.VERTICAL);

                    // The themed context gives the list the scrollbar style that a plain activity
                    // context lacks.
                    Context themedContext = new ContextThemeWrapper(activity, R.style.ScrollbarRecyclerView);

                    RecyclerView recyclerView = new RecyclerView(themedContext);
                    recyclerView.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(new LinearLayoutManager(activity));
                    recyclerView.addItemDecoration(new CustomDividerDecoration());
                    recyclerView.setAdapter(new ExpectedArrivalsAdapter(itemsExpectedArrivals.ItemPurchaseOrderDatesList));

                    LinearLayout mTableHeader = new LinearLayout(activity);
                    mTableHeader.setOrientation(LinearLayout.HORIZONTAL);
                    // Header row above the four result columns.
                    mTableHeader.setBackgroundColor(0xfff09400);
                    mTableHeader.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));

                    // One set of layout params with weight 1 is shared by all four header cells,
                    // so they split the width equally.
                    LinearLayout.LayoutParams headerLayoutParams = new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT, 1);
                    TextView available = new TextView(activity);
                    available.setTextColor(Color.WHITE);
                    available.setText(ApplicationLoader.context.getString(R.string.item_details_dialog_available));
                    available.setGravity(Gravity.CENTER);
                    available.setLayoutParams(headerLayoutParams);

                    TextView date = new TextView(activity);
                    date.setTextColor(Color.WHITE);
                    date.setText(ApplicationLoader.context.getString(R.string.common_date));
                    date.setGravity(Gravity.CENTER);
                    date.setLayoutParams(headerLayoutParams);

                    TextView orderId = new TextView(activity);
                    orderId.setTextColor(Color.WHITE);
                    orderId.setText(ApplicationLoader.context.getString(R.string.navigation_DRAWER_ITEM_NAME_Purchases_order));
                    orderId.setGravity(Gravity.CENTER);
                    orderId.setLayoutParams(headerLayoutParams);

                    TextView quantity = new TextView(activity);
                    quantity.setTextColor(Color.WHITE);
                    quantity.setText(ApplicationLoader.context.getString(R.string.item_details_dialog_quantity));
                    quantity.setGravity(Gravity.CENTER);

                    quantity.setLayoutParams(headerLayoutParams);
                    mTableHeader.addView(available);
                    mTableHeader.addView(date);
                    mTableHeader.addView(orderId);
                    mTableHeader.addView(quantity);

                    linearLayout.addView(mTableHeader);
                    linearLayout.addView(recyclerView);

                    // An empty result replaces the header and list with a centred empty-list
                    // message padded 56 dp above and below.
                    if (itemsExpectedArrivals.ItemPurchaseOrderDatesList.size() == 0) {
                        linearLayout.removeView(mTableHeader);
                        linearLayout.removeView(recyclerView);
                        TextView message = new TextView(activity);
                        message.setTextColor(Color.BLACK);
                        message.setText(ApplicationLoader.context.getString(R.string.common_empty_list));
                        message.setGravity(Gravity.CENTER);
                        message.setTextAppearance(ApplicationLoader.context, android.R.style.TextAppearance_Medium);
                        message.setPadding(0, AppUtils.dp2px(ApplicationLoader.context, 56), 0, AppUtils.dp2px(ApplicationLoader.context, 56));
                        linearLayout.addView(message);
                    }

                    expectedArrivalDialog.setContentView(linearLayout);
                    expectedArrivalDialog.show();
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, item.getItemCode(), warehouseCode);
        });
    }

    /**
     * Per-line UDF entries show only with the "item_udf_in_reciept" setting. Catalog hosts hide
     * them. For Sales and stock-transfer hosts the source is, in order: the item's own UDF lines,
     * the list cached in Temp_values, or a server request keyed by document type. Any earlier
     * running request is cancelled first.
     */
    private void checkItemUDF() {
        if (mSettingsPreferences.getBoolean("item_udf_in_reciept",
                false)
                && activity != null) {
            if (mTaskGetItemUdf != null && mTaskGetItemUdf.getStatus() == AsyncTask.Status.RUNNING)
                mTaskGetItemUdf.cancel(true);
            if (activity instanceof ItemsCatalogActivity) {
                layoutItemBuildQuery.setVisibility(View.GONE);
            } else if (activity instanceof Sales || activity instanceof StockTransferActivity) {
                int documentType = 0;
                if (activity instanceof Sales) {
                    documentType = ((Sales) activity).getDocumentType();
                }
                if (activity instanceof StockTransferActivity) {
                    documentType = ((StockTransferActivity) activity).getDocumentType();
                }
                if (item.getUdfObjects() != null) {
                    setItemBuildQueries(item.getUdfObjects());
                } else {
                    // The cached list is reused across items and dialogs. It is written only after
                    // a successful request.
                    mDocumentUDFLines = getItemUDFFromString(mTempPreferences.getString("item_udf_for_build_query", null));
                    if (mDocumentUDFLines != null) {
                        setItemBuildQueries(mDocumentUDFLines);
                    } else {
                        mTaskGetItemUdf =
                                new Task_Get_Item_UDF_Empty(activity,
                                        result -> {
                                            try {
                                                JSONObject jsonObject = new JSONObject(result);
                                                // Only an ErrorCode of 0 fills and caches the list.
                                                // Entries whose parse fails are skipped, and a
                                                // malformed reply is caught and leaves the layout
                                                // empty.
                                                int errorCode = jsonObject.getJSONObject("Error").getInt("ErrorCode");
                                                if (errorCode == 0) {
                                                    ArrayList<DocumentUDFLines> documentUDFLines = new ArrayList<>();
                                                    JSONArray udfList = jsonObject.getJSONArray("udf_list");
                                                    for (int i = 0; i < udfList.length(); i++) {
                                                        DocumentUDFLines documentUDFLine = new DocumentUDFLines();
                                                        if (documentUDFLine.parcelJSONObject(udfList.getJSONObject(i).toString())) {
                                                            documentUDFLines.add(documentUDFLine);
                                                        }
                                                    }
                                                    mTempPreferences.edit()
                                                            .putString("item_udf_for_build_query",
                                                                    new Gson().toJson(documentUDFLines)).apply();
                                                    setItemBuildQueries(documentUDFLines);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        });
                        mTaskGetItemUdf.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                String.valueOf(documentType));
                    }
                }
            }
        } else {
            layoutItemBuildQuery.setVisibility(View.GONE);

        }
    }

    /**
     * Rebuilds UDF lines from the cached JSON. Missing keys fall back to opt defaults, such as an
     * empty string or 0. Null input returns null. An empty array or a parse error returns
     * mDocumentUDFLines as it already stood, which this method also assigns.
     */
    private List<DocumentUDFLines> getItemUDFFromString(String listString) {
        if (listString == null) {
            return null;
        }
        try {
            JSONArray jsonArray = new JSONArray(listString);
            if (jsonArray.length() > 0) {
                mDocumentUDFLines = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = new JSONObject(jsonArray.get(i).toString());
                    DocumentUDFLines documentUDFLines = new DocumentUDFLines();
                    documentUDFLines.setCategoryName(item.optString("CategoryName"));
                    documentUDFLines.setDefaultValue(item.optString("DefaultValue"));
                    documentUDFLines.setDescription(item.optString("Description"));
                    documentUDFLines.setFieldID(item.optInt("FieldID"));
                    documentUDFLines.setName(item.optString("Name"));
                    documentUDFLines.setTable(item.optString("Table"));
                    documentUDFLines.setType(item.optString("Type"));
                    documentUDFLines.setLineNum(item.optInt("LineNum"));
                    mDocumentUDFLines.add(documentUDFLines);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mDocumentUDFLines;
    }

    /**
     * Returns true once a price reply has been parsed or the user has confirmed. Otherwise it
     * shows an alert and returns false. Pressing OK sets the flag and clicks add again, so the
     * checks run a second time and this one passes. The other button just closes the alert.
     */
    private boolean checkIfCanAddItem() {
        if (forceAddItem) {
            return true;
        }
        new android.app.AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
                .setMessage(activity.getString(R.string.idd_item_price_not_refreshed_alert)).
                setPositiveButton(android.R.string.ok, (dialog, id) -> {
                    forceAddItem = true;
                    mButtonAddItem.performClick();
                })
                .setNegativeButton(activity.getString(R.string.idd_item_price_alert_wait), null)
                .show();
        return false;
    }

    /**
     * Hides the product-tree button until the reply reveals it. The request sends the item code,
     * price list, card code and the all-partners history flag as a string, and hands the reply to
     * updateItemInventory on completion.
     */
    public void getItemInventoryAndPrice(String cardCode) {

        findViewById(R.id.tree_items_btn).setVisibility(View.GONE);
        boolean isIncludeAllBP = mSettingsPreferences.getBoolean("include_history_for_all_bp",
                false);
        new Task_Get_Item_Inventory_And_Price(activity, output -> updateItemInventory(output))
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "token", itemCode, default_Price_List_Num,
                cardCode, String.valueOf(isIncludeAllBP));
    }


    /**
     * Binds the fields to views in the layout. It must run after setContentView. The static list
     * views it assigns are the ones the static setters fill, so a newer dialog takes them over.
     */
    private void initializeDialogViews() {

        layoutItemBuildQuery = findViewById(R.id.layout_item_build_query);
        main_details_container_layout = findViewById(R.id.idad_container);
        navigation_drawer_container_layout = findViewById(R.id.idad_navigation_buttons_container);
        attached_files_container_layout = findViewById(R.id.idad_attached_files_container_layout);
        alternative_items_container_layout = findViewById(R.id.idad_alternative_items_container_layout);
        user_defined_fildes_container_layout = findViewById(R.id.idad_user_defined_fileds_layout);
        idad_item_text_layout = findViewById(R.id.idad_item_text_layout);
        drawer_main_details_btn = findViewById(R.id.idad_main_details_view_btn);
        drawer_attached_files_btn = findViewById(R.id.idad_attached_files_btn);
        drawer_alternative_files_btn = findViewById(R.id.idad_alternative_items_btn);
        drawer_user_defined_fileds_btn = findViewById(R.id.idad_user_defined_fileds_btn);
        idad_item_text_btn = findViewById(R.id.idad_item_text_btn);

        attachments_recyclerView = findViewById(R.id.idad_attachments_recycler_view);
        alternative_items_recyclerView = findViewById(R.id.idad_alternative_items_recycler_view);
        user_defined_fileds_recyclerView = findViewById(R.id.idad_user_defined_fileds_recycler);
        mItemBuildQueryRecyclerView = findViewById(R.id.idad_built_queries_recycler);

        fab_minus_quantity_in_pack = findViewById(R.id.fab_minus_quantity_in_pack);
        fab_plus_quantity_in_pack = findViewById(R.id.fab_plus_quantity_in_pack);

        profit_cost_nis = findViewById(R.id.profit_cost_nis);
        profit_item = findViewById(R.id.profit_item);
        profit_percent = findViewById(R.id.profit_percent);
        button_view_profit = findViewById(R.id.button_view_profit);
        view_profit_container = findViewById(R.id.view_profit_container);
        layout_view_profit = findViewById(R.id.layout_view_profit);
        layout_pack_factor = findViewById(R.id.layout_pack_factor);

        layout_changed_pack_factor = findViewById(R.id.layout_changed_pack_factor);
        tv_item_price = findViewById(R.id.tv_item_price);
        tv_item_discount = findViewById(R.id.tv_item_discount);

        layout_show_item_history = findViewById(R.id.layout_show_item_history);
        edit_text_quantity_in_pack = findViewById(R.id.edit_text_quantity_in_pack);
        edit_text_changed_quantity_in_pack = findViewById(R.id.edit_text_changed_quantity_in_pack);
        itemPrice = findViewById(R.id.idad_iprice);

        itemInventoryOnHand = findViewById(R.id.idad_item_quantity);
        committedInventory_tv = findViewById(R.id.idad_item_isCommited);
        freeInventory_tv = findViewById(R.id.idad_item_free_inventory);
        plus_quantity = findViewById(R.id.idad_buttonPlus_quantity);
        minus_quantity = findViewById(R.id.idad_buttonMinus_quantity);
        plus_discount = findViewById(R.id.idad_buttonPlus_discount);
        minus_discount = findViewById(R.id.idad_buttonMinus_discount);
        plus_after_discount = findViewById(R.id.idad_buttonPlus_after_discount);
        minus_after_discount = findViewById(R.id.idad_buttonMinus_after_discount);
        ed_quantity = findViewById(R.id.idad_quantity);
        ed_Discount = findViewById(R.id.idad_item_discount);
        ed_after_discount = findViewById(R.id.idad_item_price_after_discount);
        ed_Total = findViewById(R.id.idad_item_sub_total);
        idad_item_sub_total_include_vat = findViewById(R.id.idad_item_sub_total_include_vat);
        itemPhoto = findViewById(R.id.idad_item_photo);

        btn_save_changes = findViewById(R.id.idad_button_itmdtl_save_changes);
        card_view_item_free_text = findViewById(R.id.card_view_item_free_text);
        text_view_item_free_text = findViewById(R.id.edit_text_item_free_text);
        idad_item_text_view = findViewById(R.id.idad_item_text_view);

        card_view_show_all_inventory = findViewById(R.id.card_view_show_all_inventory);
        card_view_show_all_inventory.setVisibility(View.GONE);
        // The item free-text card shows only for Sales hosts with the free-text permission. Any
        // text already on the item is shown in it.
        card_view_item_free_text.setVisibility(activity instanceof Sales &&
                mPermissionsPreferences.getBoolean("enable_add_free_text_to_item_in_document", false)
                ? View.VISIBLE : View.GONE);
        if (item.getFreeTxt() != null && !item.getFreeTxt().isEmpty()) {
            text_view_item_free_text.setText(item.getFreeTxt());
        }
        // Tapping the free text opens an editor limited to 100 characters. OK writes the trimmed
        // text to the view and to the item, so it is carried over on add or save.
        text_view_item_free_text.setOnClickListener(v -> {
            EditText editText = new EditText(activity);
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
            new AlertDialog.Builder(activity)
                    .setView(editText)
                    .setIcon(R.drawable.ic_text_black_24dp)
                    .setTitle(R.string.item_details_dialog_free_text)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        text_view_item_free_text.setText(editText.getText().toString().trim());
                        item.setFreeTxt(text_view_item_free_text.getText().toString().trim());
                    })
                    .show();
            editText.setText(text_view_item_free_text.getText().toString().trim());
        });

        // On phones the expected-arrival and inventory block stacks vertically.
        if (!isTablet)
            ((LinearLayout) findViewById(R.id.layout_expected_and_inventory))
                    .setOrientation(LinearLayout.VERTICAL);

    }

    /**
     * With pack support and a pack factor above 1, quantity is entered in packs. Direct quantity
     * entry and its buttons are disabled and greyed, and quantity = packs × pack size.
     */
    private void check_item_pack_factor() {
        if (mPermissionsPreferences.getBoolean("enable_support_pack_factor", false)
                && item.getPackFactor() > 1) {
            ed_quantity.setEnabled(false);
            plus_quantity.setEnabled(false);
            minus_quantity.setEnabled(false);
            plus_quantity.setBackgroundTintList(ColorStateList.valueOf(activity.getResources().getColor(R.color.divider)));
            minus_quantity.setBackgroundTintList(ColorStateList.valueOf(activity.getResources().getColor(R.color.divider)));
            if (mPermissionsPreferences.getBoolean("enable_change_pack_factor", false)) {
                layout_changed_pack_factor.setVisibility(View.VISIBLE);
                changedPackFactor = item.getPackFactor();
                edit_text_changed_quantity_in_pack.setText(String.valueOf(changedPackFactor));
            }
            final double pack_factor = item.getPackFactor();
            layout_pack_factor.setVisibility(View.VISIBLE);
            edit_text_quantity_in_pack.setText("1.0");
            // The starting pack count comes from the stored quantity when it is above 1 or
            // negative: 24 with a factor of 12 gives 2.0. Otherwise one pack is assumed and
            // quantity becomes the factor, so 12.0.
            if (Double.parseDouble(item.getQuantity()) > 1) {
                edit_text_quantity_in_pack.setText(String.valueOf(Double.parseDouble(item.getQuantity()) / pack_factor));
            } else if (Double.parseDouble(item.getQuantity()) < 0) {
                edit_text_quantity_in_pack.setText(String.valueOf(Double.parseDouble(item.getQuantity()) / pack_factor));
            } else {
                double total_qty = 0;
                try {
                    total_qty = Double.parseDouble(edit_text_quantity_in_pack.getText().toString()) * pack_factor;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                ed_quantity.setText(String.valueOf(total_qty));
            }
            // Adds a pack and writes packs × the original factor to the quantity. The pack-count
            // write after it fires the count watcher, which uses the changed factor when that
            // permission is on. 2 packs of 12 become 3 and 36.0.
            fab_plus_quantity_in_pack.setOnClickListener(view -> {
                ObjectAnimator.ofFloat(fab_plus_quantity_in_pack, "rotation", 0, 90).setDuration(250).start();
                double quantity_in_pack = 0;
                try {
                    quantity_in_pack = Double.parseDouble(edit_text_quantity_in_pack.getText().toString()) + 1;
                    ed_quantity.setText(String.valueOf(quantity_in_pack * pack_factor));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    ed_quantity.setText(String.valueOf(quantity_in_pack));
                }
                edit_text_quantity_in_pack.setText(String.valueOf(quantity_in_pack));
            });
            // Removes a pack in the same way. No lower bound is applied, and an unreadable count
            // writes 0.0 and −1.0.
            fab_minus_quantity_in_pack.setOnClickListener(view -> {
                ObjectAnimator.ofFloat(fab_minus_quantity_in_pack, "rotation", 0, -180).setDuration(250).start();
                double quantity_in_pack = 0;
                try {
                    quantity_in_pack = Double.parseDouble(edit_text_quantity_in_pack.getText().toString()) - 1;
                    ed_quantity.setText(String.valueOf(quantity_in_pack * pack_factor));
                } catch (NumberFormatException e) {
                    ed_quantity.setText(String.valueOf(quantity_in_pack));
                }
                edit_text_quantity_in_pack.setText(String.valueOf(quantity_in_pack));
            });
            edit_text_quantity_in_pack.requestFocus();
            // Any edit of the pack count rewrites the quantity as count × factor, using the
            // changed factor when allowed. An unreadable count gives a quantity of 0.0.
            edit_text_quantity_in_pack.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    double total_qty = 0;
                    try {
                        total_qty = mPermissionsPreferences.getBoolean("enable_change_pack_factor", false)
                                ? (Double.parseDouble(edit_text_quantity_in_pack.getText().toString()) * changedPackFactor) :
                                (Double.parseDouble(edit_text_quantity_in_pack.getText().toString()) * pack_factor);
                    } catch (NumberFormatException e) {
                        ed_quantity.setText(String.valueOf(0.0));
                    }
                    ed_quantity.setText(String.valueOf(total_qty));
                }

                @Override
                public void afterTextChanged(Editable s) { }
            });

            // Changing the pack size stores it and rewrites quantity = packs × new size. An empty
            // field is ignored, so clearing it keeps the last size.
            edit_text_changed_quantity_in_pack.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.toString().isEmpty()) return;
                    changedPackFactor = Double.parseDouble(s.toString());
                    double total_qty = 0;
                    try {
                        total_qty = Double.parseDouble(edit_text_quantity_in_pack.getText().toString()) * changedPackFactor;
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    ed_quantity.setText(String.valueOf(total_qty));
                }

                @Override
                public void afterTextChanged(Editable s) { }
            });
            edit_text_changed_quantity_in_pack.setSelectAllOnFocus(true);
            edit_text_changed_quantity_in_pack.setOnFocusChangeListener(((v, hasFocus) ->
                    edit_text_changed_quantity_in_pack.setSelectAllOnFocus(true)));
        }
    }

    /**
     * Net unit price = price − price × discount / 100, then rounded. An empty discount counts as
     * 0, and a missing or non-numeric price as 0. Price 80 and discount 12.5 give 70.0.
     */
    private String calcPriceAfterDiscount(String discount, String itemPrice) {
        double temp_discount = !discount.isEmpty() ? Double.parseDouble(discount) : 0;
        double temp_price = 0;
        if (!itemPrice.isEmpty() && Constants.isDoubleNumber(itemPrice))
            temp_price = Double.parseDouble(itemPrice);
        double priceAfterDiscount = temp_price - ((temp_discount * temp_price) / 100);
        priceAfterDiscount = Const_Lib.roundDouble(priceAfterDiscount);
        return String.valueOf(priceAfterDiscount);
    }

    /**
     * Multiplies the rounded net price by the quantity and rounds again. An empty quantity counts
     * as 1, so an empty quantity, discount 10 and price 50 give 45.0.
     */
    private String calcTotalPriceAfterDiscount(String quantity, String discount, String itemPrice) {
        double temp_quantity = !quantity.isEmpty() ? Double.parseDouble(quantity) : 1;
        double priceAfterDiscount = Double.parseDouble(calcPriceAfterDiscount(discount, itemPrice));
        double totalPriceAfterDiscount = priceAfterDiscount * temp_quantity;
        totalPriceAfterDiscount = Const_Lib.roundDouble(totalPriceAfterDiscount);
        return String.valueOf(totalPriceAfterDiscount);
    }

    /**
     * Reloads the dialog's image from outside code. It does nothing when the view or the link is
     * null. An empty link shows the placeholder. Caches are skipped, so a replaced image at the
     * same address is fetched again.
     */
    public static void setItemImageView(String imageUrl) {
        if (itemPhoto != null) {
            if (imageUrl != null) {
                String itemImageUrl = "";
                if (!imageUrl.isEmpty()) {
                    imageUrl = imageUrl.replace(" ", "%20");
                    itemImageUrl = AppUtils.getServerURL(activity) + "GetImage_/" +
                            AppUtils.getToken(activity) + "/" + imageUrl;
                }
                Glide.with(activity)
                        .load(imageUrl.isEmpty() ? R.drawable.itemholder : itemImageUrl)
                        .error(R.drawable.ic_no_image_black_24dp)
                        .placeholder(R.drawable.ic_no_image_black_24dp)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(itemPhoto);
            }
        }
    }

    /**
     * Parses the reply twice. The first pass reads the item text, purchase history and product
     * tree. The second reads stock, measure units, currencies, cost and prices. Each pass runs
     * only when ErrorCode is 0, and a JSON error ends that pass early.
     */
    private void updateItemInventory(String result) {
        Inventory inventory;
        JSONArray itemHistoryJsonArray;
        ArrayList<ItemHistory> itemHistoryAllBP;
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject errorObject = jsonObject.getJSONObject("Error");
            int errorCode = errorObject.getInt("ErrorCode");
            if (errorCode == 0) {
                itemText = jsonObject.optString("ItemText");

                idad_item_text_view.setText(itemText);
                // A successful reply lifts the add-button gate in checkIfCanAddItem.
                forceAddItem = true;

                // all bp item history
                itemHistoryJsonArray = jsonObject.optJSONArray("itemHistoryFromAllBP");
                itemHistoryAllBP = new ArrayList<>();
                if (itemHistoryJsonArray != null) {
                    for (int i = 0; i < itemHistoryJsonArray.length(); i++) {
                        ItemHistory itemHistory = new ItemHistory();
                        if (itemHistory.parcelJSONObject(itemHistoryJsonArray.get(i).toString())) {
                            itemHistoryAllBP.add(itemHistory);
                        }
                    }
                }

                JSONArray itemHistoryArrayList = jsonObject.optJSONArray("itemHistory");
                final ArrayList<ItemHistory> itemHistory = new ArrayList<>();
                if (itemHistoryArrayList != null) {
                    for (int i = 0; i < itemHistoryArrayList.length(); i++) {
                        ItemHistory itemHistory1 = new ItemHistory();
                        if (itemHistory1.parcelJSONObject(itemHistoryArrayList.get(i).toString())) {
                            itemHistory.add(itemHistory1);
                        }
                    }
                }

                // The history row stays hidden when the partner has no own history, even if
                // all-partner history exists.
                if (itemHistory.isEmpty()) {
                    layout_show_item_history.setVisibility(View.GONE);
                } else {
                    layout_show_item_history.setOnClickListener(v -> new DialogItemHistory(activity, cardCode, null, item.getItemCode(), itemHistory, itemHistoryAllBP,
                            output -> {
                                // Picking a history row copies its price before discount, discount
                                // and net price into the dialog. The total is quantity × net
                                // price, so 4 at 9.5 gives 38.0.
                                ItemHistory selectedItem = (ItemHistory) output;
                                item.setItemPrice(String.valueOf(selectedItem.getPriceBefDi()));
                                itemPrice.setText(getItemCurrencySymbol(item.getCurrency()) + item.getItemPrice());
                                ed_Discount.setText(String.valueOf(selectedItem.getDiscount()));
                                ed_after_discount.setText(String.valueOf(selectedItem.getPrice()));
                                quant = Double.parseDouble(ed_quantity.getText().toString());
                                double ht = quant * selectedItem.getPrice();
                                ed_Total.setText(getItemCurrencySymbol(item.getCurrency()) + String.valueOf(ht));
                            }).show());
                }


                JSONArray productTreeChildrenJSONArray = null;
                try{
                    // A reply without productTree fails here and is caught, so no tree is built.
                    productTreeChildrenJSONArray = jsonObject.optJSONObject("productTree").optJSONArray("ProductTreeChildren");
                    treeType = jsonObject.optJSONObject("productTree").optString("TreeType");
                } catch (Exception e){
                    e.printStackTrace();
                }

                if (productTreeChildrenJSONArray != null && productTreeChildrenJSONArray.length() != 0) {
                    for (int i = 0; i < productTreeChildrenJSONArray.length(); i++) {
                        JSONObject JsonObject = productTreeChildrenJSONArray.getJSONObject(i);
                        // Each child becomes a new Item with only its name, code and quantity. A
                        // missing quantity becomes "NaN".
                        Item item = new Item();
                        item.setItemName(JsonObject.optString("ItemName"));
                        item.setItemCode(JsonObject.optString("ItemCode"));
                        item.setQuantity(String.valueOf(JsonObject.optDouble("Quantity")));
                        treeArrayList.add(item);
                    }
                    if (!treeArrayList.isEmpty()) {
                        setTreeItem(treeArrayList, treeType);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        inventory = new Inventory();
        PriceObject priceObject = new PriceObject();
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject errorObject = jsonObject.getJSONObject("Error");
            int errorCode = errorObject.getInt("ErrorCode");

            if (errorCode == 0) {

                // inventory_list is required. Without it this pass throws and stops before measure
                // units, cost and prices are applied.
                inventory.parcelJSONArray(jsonObject.getJSONArray("inventory_list").toString());

                JSONArray measures_jsonArray = jsonObject.optJSONArray("measureUnit_price_list");
                ArrayList<MeasureUnit> measure_Array_list = new ArrayList<>();
                if (measures_jsonArray != null) {
                    for (int i = 0; i < measures_jsonArray.length(); i++) {
                        MeasureUnit measure = new MeasureUnit();
                        measure.parcelJSONObject(measures_jsonArray.get(i).toString());
                        measure_Array_list.add(measure);
                    }
                }
                currencyLists = new ArrayList<>();
                // priceObj is parsed only when the reply has CurrencyList. Otherwise priceObject
                // stays as newly constructed, and cost is taken from it unparsed.
                if (jsonObject.has("CurrencyList")) {

                    JSONArray jsonArray = jsonObject.getJSONArray("CurrencyList");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        CurrencyList currencyList = new CurrencyList();
                        currencyList.parcelJSONObject(jsonArray.get(i).toString());
                        currencyLists.add(currencyList);
                    }
                    priceObject.parcelJSONObject(jsonObject.getJSONObject("priceObj").toString());

                    if (currencyLists.size() != 0) {
                        // Converts cost when the purchase currency matches a list entry. A last
                        // price of 10 at rate 3.7 gives item_cost 37 and real_cost_price 10. Each
                        // non-matching entry sets the raw cost and clears the foreign flag until a
                        // match stops the loop.
                        for (int i = 0; i < currencyLists.size(); i++) {
                            if (priceObject.getLatsPurCur().equals(currencyLists.get(i).getCurrencyCode())) {
                                item_cost = priceObject.getLastPurPrc() * currencyLists.get(i).getCurrencyRate();
                                real_cost_price = priceObject.getLastPurPrc();
                                idForeignMoney = true;
                                break;
                            } else {
                                item_cost = priceObject.getLastPurPrc();
                                real_cost_price = priceObject.getLastPurPrc();
                                idForeignMoney = false;
                            }
                        }
                    } else {
                        item_cost = priceObject.getLastPurPrc();
                    }
                } else {
                    item_cost = priceObject.getLastPurPrc();
                }

                // The item takes the reply's currency, which changes the symbol that the fields
                // and parsing strip from now on.
                item.setCurrency(priceObject.getCurrency());

                double item_on_hand;
                double is_committed;
                double fre_inventory;
                // The first warehouse row gives the headline on-hand and committed numbers, which
                // are also written back to the item's inventory object. The card lists all rows.
                if (inventory.getInventory_list().size() >= 1) {
                    InventoryObject temp_inventoryObject = inventory.getInventory_list()
                            .get(0);
                    item_on_hand = temp_inventoryObject.getOnHand();
                    is_committed = temp_inventoryObject.getIsCommitted();
                    fre_inventory = item_on_hand - is_committed;
                    item.getInventoryObj().setOnHand(item_on_hand);
                    item.getInventoryObj().setIsCommitted(is_committed);
                    item.getInventoryObj().setOnOrder(temp_inventoryObject.getOnOrder());
                    card_view_show_all_inventory.setVisibility(View.VISIBLE);
                    // With a saved warehouse selection, the rows whose code is in it or equals
                    // "all" are listed. With no saved selection, or no row matching, every row is
                    // listed.
                    card_view_show_all_inventory.setOnClickListener(v -> {
                        ArrayList<InventoryObject> filteredInventoryArrayList = new ArrayList<>();
                        Set<String> whsCodesSaved = mSettingsPreferences
                                .getStringSet("select_warehouse_in_inventory_dialog", null);
                        List<String> newCodes = new ArrayList<>();
                        if (whsCodesSaved != null) {
                            newCodes.addAll(whsCodesSaved);
                            for (int i = 0; i < inventory.getInventory_list().size(); i++) {
                                for (int j = 0; j < newCodes.size(); j++) {
                                    if (inventory.getInventory_list().get(i).getWhsCode().equals(newCodes.get(j))
                                            || inventory.getInventory_list().get(i).getWhsCode().equals("all")) {
                                        filteredInventoryArrayList.add(inventory.getInventory_list().get(i));
                                        break;
                                    }
                                }
                            }
                        }
                        Dialog dialog = new Dialog(activity, R.style.CustomDialogStyle);
                        dialog.setContentView(R.layout.dialog_warehouse_inventory);
                        LinearLayout layout_settings = dialog.findViewById(R.id.layout_settings);
                        LinearLayout whs_param_header = dialog.findViewById(R.id.whs_param_header);
                        LinearLayout layout_content = dialog.findViewById(R.id.layout_content);
                        ImageButton button_open_settings = dialog.findViewById(R.id.warehouse_inventory_settings);
                        ImageButton dialog_dismiss = dialog.findViewById(R.id.dialog_dismiss);
                        RecyclerView reciclerView_settings = dialog.findViewById(R.id.whs_recycler);
                        ImageButton save_selected_whs_list = dialog.findViewById(R.id.save_selected_whs_list);
                        save_selected_whs_list.setVisibility(View.GONE);
                        SearchView searchBox = dialog.findViewById(R.id.searchbox_for_whs);
                        searchBox.setFocusable(false);

                        dialog_dismiss.setOnClickListener(v1 -> dialog.dismiss());
                        GeneralRoomHandler generalRoomHandler = new GeneralRoomHandler(activity.getApplication());
                        List<Warehouse> warehouses = generalRoomHandler.getAllWarehouses();
                        // An empty Warehouse is put at position 0 of the local list, ahead of the
                        // stored warehouses.
                        warehouses.add(0, new Warehouse());
                        reciclerView_settings.setHasFixedSize(true);
                        reciclerView_settings.setLayoutManager(new LinearLayoutManager(activity));
                        reciclerView_settings.addItemDecoration(new CustomDividerDecoration());
                        reciclerView_settings.setAdapter(new WhareHouseSelectAdapter(activity,
                                warehouses, null));

                        whsCodesSaved = mSettingsPreferences.getStringSet("select_warehouse_in_inventory_dialog", null);

                        if (whsCodesSaved != null) {
                            for (int i = 0; i < warehouses.size(); i++) {
                                // Pre-checks the warehouses saved before, by comparing codes as
                                // strings.
                                warehouses.get(i).setChecked(whsCodesSaved.contains(String.valueOf(warehouses.get(i).getWhsCode())));
                            }
                        }

                        searchBox.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                            private ArrayList<Warehouse> search_filterdNames = new ArrayList<>();

                            @Override
                            public boolean onQueryTextSubmit(String query) {
                                return false;
                            }

                            @Override
                            public boolean onQueryTextChange(String query) {
                                // Searches begin at two characters and match warehouse names
                                // without regard to case. One character or none shows the full
                                // list again. The filtered list holds the same Warehouse objects,
                                // so checks made while searching are kept.
                                if (query.length() > 1) {
                                    search_filterdNames.clear();
                                    for (int i = 0; i < warehouses.size(); i++) {
                                        if (warehouses.get(i).getWhsName().toLowerCase().contains(query.toLowerCase())) {
                                            search_filterdNames.add(warehouses.get(i));
                                        }
                                    }
                                    reciclerView_settings.setAdapter(new WhareHouseSelectAdapter(activity, search_filterdNames, null));
                                } else {
                                    reciclerView_settings.setAdapter(new WhareHouseSelectAdapter(activity, warehouses, null));
                                }
                                return false;
                            }
                        });

                        // Switches the dialog between the inventory table and the warehouse
                        // picker. The save button, search box and icon change with it.
                        button_open_settings.setOnClickListener(v1 -> {
                            if (layout_content.getVisibility() == View.VISIBLE) {
                                layout_content.setVisibility(View.GONE);
                                whs_param_header.setVisibility(View.GONE);
                                layout_settings.setVisibility(View.VISIBLE);
                                save_selected_whs_list.setVisibility(View.VISIBLE);
                                searchBox.setVisibility(View.VISIBLE);
                                button_open_settings.setImageResource(R.drawable.ic_arrow_back_black_24dp);
                            } else {
                                layout_content.setVisibility(View.VISIBLE);
                                whs_param_header.setVisibility(View.VISIBLE);
                                layout_settings.setVisibility(View.GONE);
                                save_selected_whs_list.setVisibility(View.GONE);
                                searchBox.setVisibility(View.GONE);
                                button_open_settings.setImageResource(R.drawable.ic_settings_black_24dp);
                            }
                        });

                        // Saves the codes of all checked warehouses as a string set. The filter
                        // above is applied when the card is tapped, so the new choice shows the
                        // next time it opens.
                        save_selected_whs_list.setOnClickListener(v12 -> {
                            Set<String> selectedAgentsAllIdsString = new HashSet<>();
                            for (int i = 0; i < warehouses.size(); i++) {
                                if (warehouses.get(i).isChecked()) {
                                    selectedAgentsAllIdsString.add(String.valueOf(warehouses.get(i).getWhsCode()));
                                }
                            }
                            mSettingsPreferences.edit().putStringSet("select_warehouse_in_inventory_dialog", selectedAgentsAllIdsString).apply();
                            newCodes.clear();
                            dialog.dismiss();
                        });

                        RecyclerView mRecyclerView_dialog_warehouse = dialog.findViewById(R.id.dialog_warehouse_inventory_recycler_view);
                        mRecyclerView_dialog_warehouse.setHasFixedSize(true);
                        LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity);
                        mRecyclerView_dialog_warehouse.setLayoutManager(mLayoutManager);
                        mRecyclerView_dialog_warehouse.addItemDecoration(new CustomDividerDecoration());
                        if (!filteredInventoryArrayList.isEmpty()) {
                            mRecyclerView_dialog_warehouse.setAdapter(new WarehouseAdapter(activity, filteredInventoryArrayList));
                        } else {
                            mRecyclerView_dialog_warehouse.setAdapter(new WarehouseAdapter(activity, inventory.getInventory_list()));
                        }
                        dialog.show();
                    });
                } else {
                    // No warehouse rows means 0 on hand, 0 committed and 0 free.
                    item_on_hand = 0;
                    is_committed = 0;
                    fre_inventory = 0;
                }

                if (flag != "Items_catalog_activity") {
                    itemInventoryOnHand.setText(String.format(Locale.getDefault(), "%.2f", item_on_hand));
                    committedInventory_tv.setText(String.format(Locale.getDefault(), "%.2f", is_committed));
                    freeInventory_tv.setText(String.format(Locale.getDefault(), "%.2f", fre_inventory));
                }

                if (item_on_hand <= 0)
                    itemInventoryOnHand.setTextColor(activity.getResources().getColor(R.color.red_600));
                else {
                    itemInventoryOnHand.setTextColor(activity.getResources().getColor(R.color.primary_text));
                }

                committedInventory_tv.setTextColor(activity.getResources().getColor(R.color.primary_text));
                freeInventory_tv.setTextColor(activity.getResources().getColor(R.color.primary_text));
                // Measure-unit prices take over when the reply has any. Otherwise, outside receipt
                // mode, the special or group price is applied. In receipt mode without units the
                // stored price is kept.
                if (!measure_Array_list.isEmpty()) {
                    setMeasure_Unit(measure_Array_list);
                } else if (flag != "receipt_details_dialog") {
                    setSpecial_Price_And_Group_Discount(priceObject);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the server price, which fires priceTextWatcher to reprice the line. A special price
     * or special discount turns the price green, relabels it and fills the discount. Failing that,
     * a group discount gets the accent colour and group label. Each discount write fires
     * discountTextWatcher.
     */
    private void setSpecial_Price_And_Group_Discount(PriceObject priceObject) {

        itemPrice.setText(priceObject.getItemPrice());
        itemPrice.setTextColor(activity.getResources().getColor(R.color.primary_text));
        if (flag == "Items_catalog_activity") {
            if (mSettingsPreferences.getBoolean("enable_support_foreign_currency", false)) {
                price_tv_currency_symbol.setText(Constants.getItemCurrencySymbol(priceObject.getCurrency()));
                price_tv_currency_symbol.setTextColor(activity.getResources().getColor(R.color.primary_text));
            }
            price_tv.setText(priceObject.getItemPrice());
            price_tv.setTextColor(activity.getResources().getColor(R.color.primary_text));
        }
        if (priceObject.getSpecialDiscount() != 0 || priceObject.getSpecialPrice() != 0) {
            itemPrice.setTextColor(activity.getResources().getColor(R.color.green_200));
            itemPrice.setText(String.valueOf(priceObject.getItemPrice()));
            tv_item_price.setText(activity.getString(R.string.item_details_dialog_et_special_price));
            tv_item_price.setTextColor(activity.getResources().getColor(R.color.green_200));
            ed_Discount.setText(String.valueOf(priceObject.getSpecialDiscount()));
            ed_after_discount.setTextColor(activity.getResources().getColor(R.color.green_200));
        } else if (priceObject.getSpecialDiscount() == 0 && priceObject.getSpecialPrice() == 0) {
            if (priceObject.getCardGroupCodeDiscount() != 0) {
                itemPrice.setTextColor(activity.getResources().getColor(R.color.accent_sap));
                itemPrice.setText(String.valueOf(priceObject.getItemPrice()));
                tv_item_price.setTextColor(activity.getResources().getColor(R.color.accent_sap));
                tv_item_discount.setText(activity.getString(R.string.item_details_dialog_et_group_discount));
                tv_item_discount.setTextColor(activity.getResources().getColor(R.color.accent_sap));
                ed_Discount.setText(String.valueOf(priceObject.getCardGroupCodeDiscount()));
                ed_Discount.setTextColor(activity.getResources().getColor(R.color.accent_sap));
            }
        }
    }

    /**
     * Offers the reply's measure units in a spinner. Outside receipt mode the default unit is
     * preselected. In receipt mode the line's stored unit is preselected and its stored price
     * restored.
     */
    private void setMeasure_Unit(ArrayList<MeasureUnit> measure_Array_list) {
        if (!measure_Array_list.isEmpty()) {
            View card_layout_measure_unit = findViewById(R.id.card_layout_measure_unit);
            card_layout_measure_unit.setVisibility(View.VISIBLE);

            Spinner spinner = findViewById(R.id.spinner_measure_unit);
            TextView measure_unit_text_description = findViewById(R.id.measure_unit_text_description);

            ArrayAdapter<MeasureUnit> adapter = new ArrayAdapter<>(
                    activity, android.R.layout.simple_list_item_1, measure_Array_list);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            if (flag != "receipt_details_dialog") {
                for (int i = 0; i < measure_Array_list.size(); i++) {
                    if (measure_Array_list.get(i).isDefault()) {
                        spinner.setSelection(i);
                        break;
                    }
                }
            } else {  //for receipt dialog
                for (int i = 0; i < measure_Array_list.size(); i++) {
                    if (item.getUMEntry() == measure_Array_list.get(i).getUMEntry()) {
                        spinner.setSelection(i);
                        itemPrice.setText(String.valueOf(item.getItemPrice()));
                        break;
                    }
                }
            }
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // In receipt mode the first selection event, which comes from filling the
                    // spinner, only sets changesMade, so the restored price survives. Every later
                    // pick reprices the line.
                    if (flag == "receipt_details_dialog" && !changesMade) {
                        changesMade = true;
                    } else {
                        measure_unit_text_description.setText(position == 0 ?
                                activity.getString(R.string.item_details_dialog_single_unit_header) :
                                activity.getString(R.string.item_details_dialog_measure_unit_header));
                        MeasureUnit measureUnit = adapter.getItem(position);

                        // Price per base unit is computed first: 120 over 12 gives 10.00, and a
                        // discount factor of 5 gives 9.50. The final write in both branches leaves
                        // the field holding the unit's full price, 120.0. With a factor the
                        // discount field also gets 5.0, and each write fires priceTextWatcher.
                        double price = measureUnit.getPrice() / measureUnit.getBaseQuntity();

                        itemPrice.setText(String.format(Locale.getDefault(), "%.2f", price));
                        if (measureUnit.getDiscountFactor() > 0.0) {
                            price = price - ((price / 100) * measureUnit.getDiscountFactor());
                            itemPrice.setText(String.format(Locale.getDefault(), "%.2f", price));
                            ed_Discount.setText(String.valueOf(measureUnit.getDiscountFactor()));

                            itemPrice.setText(String.valueOf(measureUnit.getPrice()));
                            itemPrice.setTextColor(activity.getResources().getColor(R.color.green_200));
                            tv_item_price.setText(activity.getString(R.string.item_details_dialog_et_special_price));

                        } else {
                            itemPrice.setText(String.valueOf(measureUnit.getPrice()));
                            itemPrice.setTextColor(activity.getResources().getColor(R.color.primary_text));
                        }
                        // The chosen unit's entry is stored on the item for add and save.
                        item.setUMEntry(measureUnit.getUMEntry());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) { }
            });
        }
    }

    /**
     * Adds the line to the Sales document and list with the dialog's current discount and net
     * price, then closes. The host must be Sales, because of the cast.
     */
    public void addItem(Item item, int position) {
        item.set_id(Sales.lastDocument.addItem(item,
                ed_Discount.getText().toString(),
                ed_after_discount.getText().toString()));
        ((Sales) activity).addOrUpdateItem(item, position,
                "add", null);
        dismiss();
    }

    /**
     * Updates the document first and then the Sales list, the reverse of the save button's order,
     * and closes the dialog. The host must be Sales.
     */
    public void updateItem(Item item, int position) {
        Sales.lastDocument.updateItem(item, ed_Discount.getText().toString(), ed_after_discount.getText().toString());
        ((Sales) activity).addOrUpdateItem(item, position, "save_changes", null);
        dismiss();
    }

    /**
     * Without foreign-currency support the given code is ignored and the local_currency setting is
     * used, with "ILS" as default. Codes and symbols map to one symbol: "EUR" or "Eur" gives €.
     * Null and unknown codes such as "CHF" give ₪. settingsPreferences must be set before this is
     * called.
     */
    private static String getItemCurrencySymbol(String symbol) {
        if (!settingsPreferences.getBoolean("enable_support_foreign_currency", false)) {
            symbol = settingsPreferences.getString("local_currency", "ILS");
        }
        if (symbol == null) symbol = "ILS";
        switch (symbol) {
            case "USD":
            case "$":
                return "$";
            case "GBP":
            case "£":
                return "£";
            case "JPY":
            case "¥":
                return "¥";
            case "₣":
            case "FR":
                return "₣";
            case "Eur":
            case "EUR":
            case "€":
                return "€";
            case "₪":
            case "ILS":
                return "₪";

            default:
                return "₪";
        }
    }

    /**
     * Shows the given attachments in the attachments pane, replacing the adapter on each call.
     */
    public static void setAttachmentFiles(ArrayList<FileAttachment> attachments) {

        attachments_recyclerView.setHasFixedSize(true);
        LinearLayoutManager mlLayoutMeneger = new LinearLayoutManager(activity);
        attachments_recyclerView.setLayoutManager(mlLayoutMeneger);
        attachments_recyclerView.addItemDecoration(new CustomDividerDecoration());
        AttachmentFilesAdapter attachmentFilesAdapter = new AttachmentFilesAdapter(attachments);

        attachments_recyclerView.setAdapter(attachmentFilesAdapter);
    }

    /**
     * A non-empty list replaces the alternatives adapter. An empty list keeps what was shown and
     * displays a snackbar.
     */
    public static void setAlternativeItemsList(ArrayList<Item> alternativeItems, String itemCode) {
        if (alternativeItems.size() > 0) {

            alternative_items_recyclerView.setHasFixedSize(true);
            LinearLayoutManager mLayoutMenager = new LinearLayoutManager(activity);
            alternative_items_recyclerView.setLayoutManager(mLayoutMenager);
            AlternativeItemsAdapter mAdapter = new AlternativeItemsAdapter(activity, alternativeItems, itemCode);
            alternative_items_recyclerView.setAdapter(mAdapter);
        } else {
            Snackbar.make(alternative_items_recyclerView, activity.getString(R.string.item_details_dialog_no_alternatives_message), Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the item's UDF values in the UDF pane. The adapter also receives the list view itself.
     */
    public static void setItemUDF_List(UDFList udfList) {

        user_defined_fileds_recyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutMenager = new LinearLayoutManager(activity);
        user_defined_fileds_recyclerView.setLayoutManager(mLayoutMenager);
        Udf_Generic_Adapter mAdapter = new Udf_Generic_Adapter(activity, udfList.getList(), user_defined_fileds_recyclerView);
        user_defined_fileds_recyclerView.setAdapter(mAdapter);
    }

    /**
     * Gives the adapter its own copy of the list, so adding or removing rows there does not change
     * the caller's list. The line objects themselves are shared.
     */
    private void setItemBuildQueries(final List<DocumentUDFLines> udfArrayList) {
        mItemBuildQueryRecyclerView.setHasFixedSize(true);
        mItemBuildQueryRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        UDFDocumentLinesAdapter adapter = new UDFDocumentLinesAdapter(activity, new ArrayList<>(udfArrayList), false);
        mItemBuildQueryRecyclerView.setAdapter(adapter);
    }

    /**
     * Builds a query request for one line: item code, net price and quantity, which must all parse
     * as numbers, plus each UDF line copied field by field. Null UDFs give an empty list.
     */
    private UserQuery createUserQuery(Item item) {
        UserQuery mUserQuery = new UserQuery();
        UserQuery.UserQueryObject userQueryObject = new UserQuery().new UserQueryObject();
        userQueryObject.ItemCode = item.getItemCode();
        userQueryObject.Price = Double.parseDouble(item.getItemNetoPrice());
        userQueryObject.Quantity = Double.parseDouble(item.getQuantity());

        List<UserQuery.UserQueryObject.UDF_Item_List> udfItemList = new ArrayList<>();

        if (item.getUdfObjects() != null) {
            for (int i = 0; i < item.getUdfObjects().size(); i++) {
                UserQuery.UserQueryObject.UDF_Item_List itemList = new UserQuery().new UserQueryObject().new UDF_Item_List();
                itemList.CategoryName = item.getUdfObjects().get(i).getCategoryName();
                itemList.DefaultValue = item.getUdfObjects().get(i).getDefaultValue();
                itemList.Description = item.getUdfObjects().get(i).getDescription();
                itemList.FieldID = item.getUdfObjects().get(i).getFieldID();
                itemList.Name = item.getUdfObjects().get(i).getName();
                itemList.Table = item.getUdfObjects().get(i).getTable();
                itemList.Type = item.getUdfObjects().get(i).getType();
                itemList.LineNum = item.getUdfObjects().get(i).getLineNum();
                udfItemList.add(itemList);
            }
        }

        userQueryObject.UDF_Item_List = udfItemList;
        mUserQuery.UserQueryObject = userQueryObject;
        return mUserQuery;
    }

    /**
     * Reveals the product-tree button and pulses it between scale 1.0 and 1.1 every 500 ms without
     * end. A tap opens DialogTreeItems with the children, item code, card code and tree type.
     */
    private void setTreeItem(final ArrayList<Item> treeItems, final String treeType) {
        ImageButton tree_btn = findViewById(R.id.tree_items_btn);
        tree_btn.setVisibility(View.VISIBLE);
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1.1f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1.1f);
        ObjectAnimator pulse = ObjectAnimator.ofPropertyValuesHolder(tree_btn, scaleX, scaleY);
        pulse.setDuration(500);
        pulse.setRepeatCount(ObjectAnimator.INFINITE);
        pulse.setRepeatMode(ObjectAnimator.REVERSE);
        pulse.start();

        tree_btn.setOnClickListener(view -> {
            DialogTreeItems dialog = DialogTreeItems.newInstance(ItemDetails_Dialog.this);
            Bundle args = new Bundle();
            args.putSerializable("treeArrayList", treeItems);
            args.putString("itemCode", item.getItemCode());
            args.putString("cardCode", cardCode);
            args.putString("treeType", treeType);
            dialog.setArguments(args);
            dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialogStyle);
            dialog.show(activity.getFragmentManager(), "newInstance");
        });
    }

    /**
     * Serial numbers are asked for only when the host is Sales, the item is serial-tracked, the
     * setting is on and the document type is 3, 4, 5, 6 or 9.
     */
    private boolean checkSupportSerialNumber(Item item) {
        if (activity instanceof Sales && item.isSN() &&
                mSettingsPreferences.getBoolean("enable_support_serial_numbers", false)) {
            switch (((Sales) activity).globalDocumentType) {
                case 3:
                case 4:
                case 5:
                case 6:
                case 9:
                    return true;
                default:
                    return false;
            }
        }
        return false;
    }

    /**
     * Clears INSTANCE before closing, so the next getInstance builds a new dialog with new
     * arguments instead of returning this one.
     */
    @Override
    public void dismiss() {
        isDialogOpen = false;
        INSTANCE = null;
        super.dismiss();
    }
}
