/*
 * Gathers the app's shared string and int codes (preference keys, SQLite table and column names,
 * intent extras, drawer and screen ids) together with static helpers that many screens call. The
 * drawer path runs initializeDrawer, then initDrawerLayout, then a new NavigationDrawerAdapter.
 * initDrawerLayout rereads the permissions preference file on each call, so refreshDrawer can
 * repeat the build later and pick up changed switches. The theme helpers read one int from the
 * settings preference file: setUserTheme uses it to pick a style, and setUiElements uses it to
 * recolor views by screen id. The rest are lookups (document names, actions, currency symbols,
 * file icons), connectivity checks that also alert the user, and share, print and file helpers.
 */
package il.co.quatevo.db;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.snackbar.Snackbar;
import com.sewoo.port.android.BluetoothPort;

import il.co.quatevo.ApplicationLoader;
import il.co.quatevo.R;
import il.co.quatevo.adapters.NavigationDrawerAdapter;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.db.last_document.LastDocumentHandler;
import il.co.quatevo.objects.DrawerItem;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.objects.SalesMan;
import il.co.quatevo.old_lib.tasks.TaskPrintLabel;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.services.ExportSettingsService;
import il.co.quatevo.ux.sales.DocumentHTML;
import il.co.quatevo.ux.settings.AgentSettings;
import il.co.quatevo.ux.settings.SystemSettings;
import il.co.quatevo.ux.settings.permission_settings.PermissionsSettingsActivity;
import il.co.quatevo.ux.utilities.ViewAnimationUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All fields here are static final and every helper is static, so nothing is kept between calls.
 * Each helper rereads preferences, resources or the database when it runs, and two calls made at
 * different times can return different results if those sources changed in between.
 */
public class Constants {

    public static final String DEVELOPER_EMAIL_Tzur = "developer@mail.example";
    public static final String SUPPORT_EMAIL = "support@mail.example";

    public static final int ROUND_DIGITS_NUMBER = 2;

    public static final String SAP_MAP_FIRST_TIME_SYNC = "sap_map_first_sync";
    public static final String SHARED_PREFERENCE_CURRENT_RECEIPT_NAME = "current_receipt";

    public static final String DIALOG_ITEM_HISTORY_one_bp_or_all_bp = "one_bp_or_all_bp";
    public static final String DIALOG_ITEM_HISTORY_Include_history_for_all_bp = "include_history_for_all_bp";

    public static final String SERVER_VERSION_NAME = "SERVER Ver: 1.0";


    /**
     * Returns true while a network is still connecting as well as when it is connected.
     * has_connection needs a finished connection and reports the problem in a dialog instead of a
     * snackbar. With no active network at all, getActiveNetworkInfo returns null and the result is
     * false.
     */
    public static boolean networkConnectionAvailable(Activity mActivity) {

        ConnectivityManager connMgr = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        boolean connected = networkInfo != null && networkInfo.isConnectedOrConnecting();

        if (!connected) {
            // LENGTH_INDEFINITE keeps the snackbar up until the user taps OK. The action handler
            // can stay empty because Snackbar dismisses itself when its action is clicked.
            Snackbar snackbar = Snackbar.make(mActivity.getWindow().getDecorView().getRootView(), mActivity.getString(R.string.sales_no_internet_connection_snack_bar), Snackbar.LENGTH_INDEFINITE).setAction("OK", (View view) -> {
            });

            View sbView = snackbar.getView();
            // Reaches into the Material snackbar layout through its own text id to force white
            // message text. If that id is not in the inflated snackbar, findViewById returns null
            // and the next call throws.
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(0xFFFFFFFF);

            // As an int, -1 is 0xFFFFFFFF, so the OK action gets the same opaque white as the
            // message text above.
            snackbar.setActionTextColor(-1);
            snackbar.show();
        }

        return connected;
    }

    /**
     * Operator codes for query conditions, which getHebrewCond turns into display text. The class
     * is inner and not static, but its fields are compile-time constants, so callers read them as
     * ConditionOperation.EQUAL without any instance of Constants.
     */
    public class ConditionOperation {
        public static final String START = "START";
        public static final String END = "END";
        /**
         * The field is named CONTAIN but holds CONTAINS. Any condition string compared against it
         * has to carry the value, not the field name.
         */
        public static final String CONTAIN = "CONTAINS";
        public static final String EQUAL = "EQUAL";
        public static final String NOT_EQUAL = "NOT_EQUAL";
        public static final String LESS_THAN = "LESS_THAN";
        public static final String LESS_EQUAL = "LESS_EQUAL";
        /**
         * The values keep the GRATER spelling. A condition built elsewhere as GREATER_THAN matches
         * neither this constant nor the case for it in getHebrewCond, and getHebrewCond would
         * return it as it is.
         */
        public static final String GRATER_THAN = "GRATER_THAN";
        public static final String GRATER_EQUAL = "GRATER_EQUAL";

    }


    /*********************************** Firebase push notification FLAG *****************************************************/

    public static final String FIREBASE_ACTION_Kill_client_device_license = "1";

    /**
     * Push actions are told apart only by these short string codes, so a new action needs a code
     * not already used here.
     */
    public static final String FIRE_BASE_ACTION_TO_EXECUTE_PUSH_DEVICE_CONFIGURATION = "2";

    public static final String AUTO_SYNC_NOTIFY_WHEN_DONE = "notify_when_done";
    public static final String AUTO_SYNC_AT_ENTRANCE = "sync_at_entrance";
    public static final String AUTO_SYNC_BP_CARDS = "auto_sync_bp_cards";
    public static final String AUTO_SYNC_ITEMS = "auto_sync_items";
    public static final String AUTO_SYNC_SPECIAL_PRICES = "auto_sync_special_prices";
    public static final String AUTO_SYNC_UM = "auto_sync_um";
    public static final String AUTO_SYNC_SELECTED_TIME = "auto_sync_selected_time";
    public static final String AUTO_SYNC_SELECTED_HOUR = "auto_sync_selected_hour";
    public static final String AUTO_SYNC_SELECTED_MINUTE = "auto_sync_selected_minute";

    /****** General Log tag *****/
    public static final String LOG_TAG = "SAPremum_Log_Tag";

    /******* Number of row allowed in sync log table ********/
    public static final int LOG_TOTAL_ROWS_NUMBER_ALLOWED = 10000;

    /****************  SAVED DOCUMENTS PREFERENCES ********************/
    public static final String SAVED_DOCUMENTS_PREFRENCES_LAST_SAVED_DOCUMENT_Global_id = "global_id";

    public static final String INTENT_SHOW_SAVED_DOCUMENT = "show_saved_document";

    /***************************  Sync log db ********************************************/
    public static final String SYNC_LOG_TABLE_NAME = "SyncLog";
    public static final String COLUMN_NAME_SYNC_LOG_TIME = "Time";
    public static final String COLUMN_NAME_SYNC_ERROR_CODE = "Error_Code";
    public static final String COLUMN_NAME_SYNC_MESSAGE = "Message";
    /**************************************************************************************/

    /***************************  Last document native db ********************************************/
    public static final String CURRENT_DOCUMENT_DATA_BASE_NAME = "last_document.db";
    public static final int CURRENT_DOCUMENT_DB_DATABASE_VERSION = 27;
    /**
     * This table name and CURRENT_DOCUMENT_SHARED_PREFERENCE_NAME further down share the value
     * current_document. One names a SQLite table and the other a preference file, so they live in
     * different stores and do not clash.
     */
    public static final String CURRENT_DOCUMENT_DB_TABLE_NAME = "current_document";

    /**
     * The key column is named _id, the name Android's CursorAdapter classes require if a table is
     * shown through them. The sales man, geolocation, users and saved documents tables below use
     * the same column name.
     */
    public static final String CURRENT_DOCUMENT_DB_COLUMN_NAME_Global_id = "_id";
    public static final String CURRENT_DOCUMENT_DB_ITEM_LineNum = "lineNum";

    public static final String CURRENT_DOCUMENT_DB_ITEM_Code = "item_code";
    public static final String CURRENT_DOCUMENT_DB_ITEM_Name = "item_name";

    public static final String CURRENT_DOCUMENT_DB_ITEM_Currency = "currency";
    public static final String CURRENT_DOCUMENT_DB_ITEM_Price_list_id = "price_list_id";

    public static final String CURRENT_DOCUMENT_DB_ITEM_Price_Bruto = "item_price_bruto";
    public static final String CURRENT_DOCUMENT_DB_ITEM_Price_Neto = "item_price_neto";

    public static final String CURRENT_DOCUMENT_DB_ITEM_Quantity = "item_quantity";
    public static final String CURRENT_DOCUMENT_DB_ITEM_Discount = "item_discount";
    public static final String CURRENT_DOCUMENT_DB_ITEM_Line_total = "item_line_total";

    public static final String CURRENT_DOCUMENT_DB_ITEM_Image_link = "item_image";
    public static final String CURRENT_DOCUMENT_DB_ITEM_UDF = "item_udf";
    public static final String CURRENT_DOCUMENT_DB_ITEM_BarCode = "bar_code";
    public static final String CURRENT_DOCUMENT_DB_ITEM_PACK_FACTOR = "pack_factor";

    public static final String CURRENT_DOCUMENT_DB_ITEM_Group_id = "group_id";
    public static final String CURRENT_DOCUMENT_DB_ITEM_FREE_TEXT = "free_text";

    /**
     * Columns of the last_batch_number table. item_code here has the same value as
     * CURRENT_DOCUMENT_DB_ITEM_Code, so a SQL query joining the two tables must prefix that column
     * with its table name, or SQLite reports an ambiguous column.
     */
    public static final String LAST_BATCH_NUM_TABLE_NAME = "last_batch_number";
    public static final String COLUMN_NAME_BATCH_NUM_ABS_ENTRY = "abs_entry";
    public static final String COLUMN_NAME_BATCH_NUM_WHS_CODE = "whs_code";
    public static final String COLUMN_NAME_BATCH_NUM_ITEM_CODE = "item_code";
    public static final String COLUMN_NAME_BATCH_NUM_BATCH_NUMBER = "batch_number";
    public static final String COLUMN_NAME_BATCH_NUM_ON_HAND = "on_hand";
    public static final String COLUMN_NAME_BATCH_NUM_SYS_NUM = "sys_number";
    public static final String COLUMN_NAME_BATCH_NUM_ON_HAND_QTY = "on_hand_qty";

    public static final String COLUMN_NAME_BATCH_NUM_BIN_CODE = "bin_code";
    public static final String COLUMN_NAME_BATCH_NUM_SERIAL_NUMBER = "serial_number";


    public static final String CURRENT_DOCUMENT_SHARED_PREFERENCE_NAME = "current_document";

    /**
     * Keys inside the current_document preference file. The value document_type is also the value
     * of DOCUMENT_HTML_ACTIVITY_DOCUMENT_Type. The two only interfere if both are written into the
     * same preference file or the same intent extras.
     */
    public static final String CURRENT_DOCUMENT_SHARED_PREFRENCES_Document_type = "document_type";
    public static final String CURRENT_DOCUMENT_SHARED_PREFRENCES_BP_Card_code = "bp_card_code";
    public static final String CURRENT_DOCUMENT_SHARED_PREFRENCES_BP_Name = "bp_name";
    public static final String CURRENT_DOCUMENT_SHARED_PREFRENCES_BP_Price_list_code = "bp_price_list_code";
    public static final String CURRENT_DOCUMENT_SHARED_PREFRENCES_BP_Price_list_name = "bp_price_list_name";
    public static final String CURRENT_DOCUMENT_SHARED_PREFRENCES_BP_Image_link = "BP_Image_link";
    public static final String CURRENT_DOCUMENT_SHARED_PREFRENCES_Document_discount = "document_discount";
    public static final String CURRENT_DOCUMENT_SHARED_PREFRENCES_Comments = "comments";

    public static final String CURRENT_DOCUMENT_SHARED_PREFRENCES_Restorable = "restorable";

    /** Set when the user asked to restore the last document */
    public static final String CURRENT_DOCUMENT_USER_ASKED_TO_RESTORE_DOCUMENT = "User_Requested_restore";

    public static final String BP_CARD_ITEM_HISTORY = "bp_card_item_history";

    public static final String ORDER_BY_UDF = "order_by_udf";

    public static final String SYNC_SERVICE_PERIOD = "sync_service_period";

    /************************************** Last UDF native data base ****************************************************/
    public static final String LAST_UDF_TABLE_NAME ="last_udf";
    public static final String COLUMN_NAME_UDF_TYPE ="type";
    public static final String COLUMN_NAME_UDF_TABLE_DB  ="table_db";
    public static final String COLUMN_NAME_UDF_FIELD_ID ="field_id";
    public  static final String COLUMN_NAME_UDF_DEFAULT_VALUE ="default_value";
    public static final String COLUMN_NAME_UDF_DESCRIPTION = "description";
    public static final String COLUMN_NAME_UDF_NAME = "name";


    /************************************** Sales man native data base ****************************************************/
    public static final String SALES_MAN_DB_TABLE_NAME = "sales_man_password";
    /**
     * slpCode and slpName here are also the values of SALES_MAN_Code and SALES_MAN_Name further
     * down. The same strings therefore serve both as column names in this table and as keys
     * elsewhere.
     */
    public static final String COLUMN_NAME_SALES_MAN_Global_id = "_id";
    public static final String COLUMN_NAME_SALES_MAN_Code = "slpCode";
    public static final String COLUMN_NAME_SALES_MAN_Name = "slpName";
    public static final String COLUMN_NAME_SALES_MAN_activeUser = "activeUser";

    public static final String COLUMN_NAME_SALES_MAN_Locked = "Locked";
    public static final String COLUMN_NAME_SALES_MAN_Password = "password";

    /*************************************** Google account ******************************************************/

    public static final String PREF_GMAIL_USER_ACCOUNT_NAME = "accountName";


    /************************************** Sap geolocation native data base ****************************************************/
    public static final String SAP_GEOLOCATION_DB_TABLE_NAME = "sapgeolocation";
    public static final String COLUMN_NAME_SAPGeoLocation_Global_id = "_id";

    public static final String COLUMN_NAME_SAPGeoLocation_AddressID = "address_id";
    public static final String COLUMN_NAME_SAPGeoLocation_CardCode = "card_code";
    public static final String COLUMN_NAME_SAPGeoLocation_CardName = "card_name";
    public static final String COLUMN_NAME_SAPGeoLocation_Street = "street";
    public static final String COLUMN_NAME_SAPGeoLocation_StreetNo = "street_no";
    public static final String COLUMN_NAME_SAPGeoLocation_Building = "building";
    public static final String COLUMN_NAME_SAPGeoLocation_ZipCode = "zip_code";
    public static final String COLUMN_NAME_SAPGeoLocation_Block = "block";
    public static final String COLUMN_NAME_SAPGeoLocation_City = "city";
    public static final String COLUMN_NAME_SAPGeoLocation_County = "county";
    public static final String COLUMN_NAME_SAPGeoLocation_Country = "country";
    public static final String COLUMN_NAME_SAPGeoLocation_Latitude = "latitude";
    public static final String COLUMN_NAME_SAPGeoLocation_Longitude = "longitude";
    public static final String COLUMN_NAME_SAPGeoLocation_LineNum = "lineNum";
    public static final String COLUMN_NAME_SAPGeoLocation_isDefault = "isDefault";
    public static final String COLUMN_NAME_SAPGeoLocation_AddressType = "address_type";
    public static final String COLUMN_NAME_SAPGeoLocation_ComplexAddress = "complexAddress";


    /************************************** Users native data base ****************************************************/
    public static final String USERS_DB_TABLE_NAME = "users";
    public static final String USERS_DB_COLUMN_NAME_Global_id = "_id";
    public static final String USERS_DB_COLUMN_NAME_User_firstName = "firstName";
    public static final String USERS_DB_COLUMN_NAME_User_lastName = "lastName";
    public static final String USERS_DB_COLUMN_NAME_User_EmployeeID = "EmployeeID";
    public static final String USERS_DB_COLUMN_NAME_User_Department = "Department";
    public static final String USERS_DB_COLUMN_NAME_User_jobTitle = "jobTitle";
    public static final String USERS_DB_COLUMN_NAME_User_password = "password";
    public static final String USERS_DB_COLUMN_NAME_User_currently_active = "currentlyActive";
    public static final String USERS_DB_COLUMN_NAME_User_EmployeeNumber = "EmployeeNumber";


    /************************************** Saved documents native data base ****************************************************/
    public static final String SAVED_DOCUMENTS_DB_TABLE_NAME = "saved_documents";
    public static final String SAVED_DOCUMENTS_DB_COLUMN_NAME_Global_id = "_id";
    public static final String SAVED_DOCUMENTS_DB_COLUMN_NAME_Data_array = "data_array";

    /******************************************* Drawer menu values ******************************************************/
    public static final int DRAWER_ITEM_Sales = 201;
    /**
     * Drawer row ids, passed as the first DrawerItem argument in initDrawerLayout. Across this
     * block and the later drawer blocks the values are out of order and leave gaps (215 is
     * unused), but no two share a value. A new row needs a value not taken anywhere among them, or
     * two rows become indistinguishable by id.
     */
    public static final int DRAWER_ITEM_Customers = 202;
    public static final int DRAWER_ITEM_Customers_customers = 203;
    public static final int DRAWER_ITEM_Customers_ContactPerson = 204;
    public static final int DRAWER_ITEM_Sales_opportunities = 205;
    public static final int DRAWER_ITEM_Items = 206;
    public static final int DRAWER_ITEM_Reports = 207;
    public static final int DRAWER_ITEM_Reports_agent = 208;
    public static final int DRAWER_ITEM_Reports_karteset = 209;
    public static final int DRAWER_ITEM_Reports_documentCopy = 210;
    public static final int DRAWER_ITEM_Reports_receipt_copy = 211;
    public static final int DRAWER_ITEM_Reports_items_sales = 212;
    public static final int DRAWER_ITEM_Time_Clock = 213;
    public static final int DRAWER_ITEM_Synchronize = 214;
    public static final int DRAWER_ITEM_Receipts = 216;
    public static final int DRAWER_ITEM_Help = 217;
    public static final int DRAWER_ITEM_Settings = 218;
    public static final int DRAWER_ITEM_Settings_system = 219;
    public static final int DRAWER_ITEM_Settings_agnet = 220;
    public static final int DRAWER_ITEM_Settings_permissions = 221;
    public static final int DRAWER_ITEM_Exit = 222;
    public static final int DRAWER_ITEM_Geographics = 223;
    public static final int DRAWER_ITEM_Activities = 224;
    public static final int DRAWER_ITEM_Calendar_Activity = 225;
    public static final int DRAWER_ITEM_Calendar_Activity_List = 226;
    public static final int DRAWER_ITEM_Service = 227;
    public static final int DRAWER_ITEM_Credit_cards = 228;
    public static final int DRAWER_ITEM_Receipts_head = 229;
    public static final int DRAWER_ITEM_Reports_loading_adn_distribution = 230;
    public static final int DRAWER_ITEM_Reports_Open_documents = 231;
    public static final int DRAWER_ITEM_Reports_Debt_Aging = 232;
    public static final int DRAWER_ITEM_Personal_Report_Activity = 233;
    public static final int DRAWER_ITEM_Track_Report = 234;
    public static final int DRAWER_ITEM_Purchases = 235;
    public static final int DRAWER_ITEM_Purchases_Order = 236;
    public static final int DRAWER_ITEM_Purchases_goods_receipt_po = 237;
    public static final int DRAWER_ITEM_Reports_draftCopy = 238;
    public static final int DRAWER_ITEM_Sales_Quotation = 239;
    /**
     * Sales_RESERVE (246) and the purchase request, cash register and purchase quotation ids below
     * break the ascending run. Their values only have to be unique, not ordered.
     */
    public static final int DRAWER_ITEM_Sales_RESERVE = 246;
    public static final int DRAWER_ITEM_Purchases_Request = 248;
    public static final int DRAWER_ITEM_CASH_REGISTER = 245;
    public static final int DRAWER_ITEM_Purchases_quotations = 247;
    public static final int DRAWER_ITEM_Reports_sap_query = 250;
    public static final int DRAWER_ITEM_Sales_Orders = 240;
    public static final int DRAWER_ITEM_Sales_Delivery_Notes = 241;
    public static final int DRAWER_ITEM_Sales_Invoices = 242;
    public static final int DRAWER_ITEM_Sales_Returns = 243;
    public static final int DRAWER_ITEM_Sales_A_R_Credit = 244;
    public static final int DRAWER_ITEM_Sales_RETURN_REQUEST = 249;

    /**
     * These three form their own group. initDrawerLayout uses DRAWER_ITEM_WMS_MAIN as the head,
     * and stock counting and pick list go into its child list.
     */
    public static final int DRAWER_ITEM_WMS_MAIN = 500;
    public static final int DRAWER_ITEM_PICK_LIST = 501;
    public static final int DRAWER_ITEM_STOCK_COUNTING = 502;
    public static final String ITEMS_SALES_REPORT_DOCUMENTS_TYPES_STRING_SET = "item_sales_report_document_types_string_set";
    public static final String ITEMS_SALES_REPORT_from_date = "items_sales_report_from_date";
    public static final String ITEMS_SALES_REPORT_to_date = "items_sales_report_to_date";

    /**
     * The documents log head (450) and its two children, saved documents (451) and the auto-send
     * log (452), are the last permission-controlled group that initDrawerLayout builds.
     */
    public static final int DRAWER_ITEM_Documents_Log = 450;
    public static final int DRAWER_ITEM_Saved_Documents = 451;
    public static final int DRAWER_ITEM_Log_auto_send = 452;

    /**
     * The stock transfer request, stock transfer, copy list and warehouse report ids have no head
     * of their own. initDrawerLayout places all four under the DRAWER_ITEM_WMS_MAIN head.
     */
    public static final int DRAWER_ITEM_STOCK_TRANSFER_REQUEST = 302;
    public static final int DRAWER_ITEM_STOCK_TRANSFER = 303;
    public static final int DRAWER_ITEM_STOCK_TRANSFER_COPY_LIST = 304;
    public static final int DRAWER_ITEM_STOCK_WAREHOUSE_REPORT = 305;

    /**
     * Goods receipt and goods issue are also children of the DRAWER_ITEM_WMS_MAIN head in
     * initDrawerLayout.
     */
    public static final int DRAWER_ITEM_GOODS_RECEIPT = 350;
    public static final int DRAWER_ITEM_GOODS_ISSUE = 351;

    /**
     * Manage items and serial-number items are the two possible children of the DRAWER_ITEM_Items
     * head.
     */
    public static final int DRAWER_ITEM_MANAGE_ITEMS = 300;
    public static final int DRAWER_ITEM_SN_ITEMS = 301;

    /**
     * Collection is a child of the DRAWER_ITEM_WMS_MAIN head, even though its value sits next to
     * the stock transfer ids.
     */
    public static final int DRAWER_ITEM_COLLECTION = 306;

    /**
     * Production head (270) with production order (271) and receipt from production (272) as its
     * children.
     */
    public static final int DRAWER_ITEM_PRODUCTION = 270;
    public static final int DRAWER_ITEM_PRODUCTION_ORDER = 271;
    public static final int DRAWER_ITEM_RECEIPT_FROM_PRODUCTION = 272;

    /**
     * Service call and equipment card are the children of the DRAWER_ITEM_Service head (227).
     */
    public static final int DRAWER_ITEM_ServiceCall = 280;
    public static final int DRAWER_ITEM_ServiceEquipment = 281;

    /**
     * The row kinds DrawerItem is built with. A Head is a top-level row; a Child sits in a head's
     * child list. Heads built with the short four-argument constructor have no list and no arrows:
     * cash register, sales opportunities, location, time clock, synchronize, help and exit.
     */
    public static final int DRAWER_ITEM_TYPE_Head = 0;
    public static final int DRAWER_ITEM_TYPE_Child = 1;

    /*************************************************************************************************************************/

    public static final String CURRENT_DOCUMENT_BATCH_NUM = "batch_num";

    /*************************************************************************************************************************/

    public static final String USER_PREFRENCES_Prefered_language = "prefered_language";
    public static final String USER_PREFRENCES_PREFERED_FIXED_MAIL = "prefered_fixed_mail";
    public static final String USER_PREFRENCES_ENABLE_AUTO_SYNC = "enable_auto_sync";
    public static final String USER_PREFRENCES_ENABLE_SERVICE_SYNC = "enable_service_sync";

    public static final String USER_PREFRENCES_Prefered_Sales_Delivery_date = "sales_delivery_date";
    /**
     * setUserTheme and setUiElements read this key with getInt from the settings file. If it was
     * stored as another type, such as a String, SharedPreferences throws ClassCastException when
     * it is read.
     */
    public static final String USER_PREFRENCES_Prefered_theme_number = "prefered_theme_number";
    public static final String USER_PREFRENCES_Prefered_show_payment_notifications = "show_payment_notifications";
    public static final String USER_PREFRENCES_Local_currency = "local_currency";
    public static final String USER_PREFRENCES_Prefered_Active_log_tracker = "active_log_tracker";
    public static final String USER_PREFRENCES_Prefered_Support_Sewoo_Printer = "enable_support_sewoo_numbers";
    public static final String USER_PREFRENCES_Prefered_Support_serial_numbers = "enable_support_serial_numbers";
    public static final String USER_PREFRENCES_Prefered_Support_batch_numbers  = "enable_support_bach_numbers";
    public static final String USER_PREFRENCES_Prefered_Support_credit_cards_transactions  = "enable_credit_card_transactions";
    public static final String USER_PREFRENCES_Prefered_Creating_document_without_inventory_managment  = "document_without_inventory_managment";
    public static final String USER_PREFRENCES_Prefered_Currency_json_object  = "currency_json_object";
    public static final String DEFAULT_LOGIN_PASSWORD_IS_SET = "defult_login_password_is_set";
    public static final String DEFAULT_LOGIN_PASSWORD_STRING = "1111";
    public static final String USER_PREFRENCES_Prefered_item_udf_in_reciept = "item_udf_in_reciept";
    public static final String USER_PREFRENCES_Prefered_gmail_recipient_cc = "gmail_recipient_cc";
    public static final String USER_PREFRENCES_Prefered_gmail_recipient_bcc = "gmail_recipient_bcc";
    public static final String USER_PREFRENCES_Prefered_enable_gmail_recipient = "enable_gmail_recipient";
    public static final String USER_PREFRENCES_Prefered_enable_support_foreign_currency = "enable_support_foreign_currency";
    public static final String USER_PREFRENCES_Prefered_last_updated_currency_date = "last_updated_currency_date";
    public static final String USER_PREFRENCES_Printer_Type = "printer_type";

    public static final String PRINTER_ACTION = "print_action";

    public static final String USER_PREFRENCES_Sales_opportunities_alerts = "sales_opportunities_alerts";

    public static final String USER_PREFRENCES_Sales_opportunities_alerts_default_hour = "sales_opportunities_alerts_default_hour";

    public static final int PRINT_ITEM_LABEL = 1;

    public static final int PRINT_DOC_LABEL = 2;

    public static final String PRINT_STICKER = "print_sticker";
    public static final String PRINT_WAREHOUSE = "print_warehouse";

    /**************************** Const theme numbers ******************************************************************************************/
    public static final int THEME_NUMBER_SAP_COLORS = 0x01;
    /**
     * Theme codes stored under USER_PREFRENCES_Prefered_theme_number. setUserTheme and
     * setUiElements fold a stored 0 into THEME_NUMBER_SAP_COLORS. Any value other than 1, 2 or 3
     * matches none of their cases.
     */
    public static final int THEME_NUMBER_GREY_AMBER = 0x02;
    public static final int THEME_NUMBER_PINK = 0x03;


    /*************************************************************************************************************************/

    public static final String CURRENT_RECEIPT_CardCode = "current_receipt_bp_card_code";
    public static final String CURRENT_RECEIPT_CardName = "current_receipt_bp_card_name";
    public static final String CURRENT_RECEIPT_CardImageLink = "current_receipt_bp_card_image_link";
    public static final String CURRENT_RECEIPT_Address = "current_receipt_bp_address";
    public static final String CURRENT_RECEIPT_cash = "current_receipt_bp_cash";
    public static final String CURRENT_RECEIPT_JournalRemarks = "current_receipt_bp_jornal_remarks";
    public static final String CURRENT_RECEIPT_FULL_OBJECT = "current_receipt_full_object";
    public static final String CURRENT_RECEIPT_BP_PAYMENT_DETAILS_FULL_OBJECT = "bp_payment_details_object";

    /*************************************************************************************************************************/

    public static final String COLLECTION_COPY_TO_Json = "collection_copy_to_json";
    public static final String COLLECTION_COPY_TO_isOrder = "collection_copy_to_is_order";
    public static final String COLLECTION_COPY_TO_baseNum = "collection_copy_to_base_num";
    public static final String COLLECTION_COPY_TO_baseType = "collection_copy_to_base_type";
    public static final String COLLECTION_COPY_TO_Doc_Type = "collection_copy_to_doc_type";

    public static final String COLLECTION_PREFERED_DOCUMENT_TYPE = "collection_document_type";
    /*************************************************************************************************************************/

    public static final String DOCUMENT_COPY_FROM_Json = "document_copy_from_json";
    public static final String DOCUMENT_COPY_FROM_From_DocumentHTML = "document_copy_from_from_DocumentHTML";
    public static final String DOCUMENT_COPY_FROM_Document_Base_Type = "document_copy_from_document_base_type";
    public static final String DOCUMENT_COPY_FROM_Document_Base_Number = "document_copy_from_document_base_number";
    public static final String DOCUMENT_COPY_FROM_Document_Type = "document_copy_from_document_type";
    public static final String DOCUMENT_COPY_FROM_Sales_restore = "document_copy_from_sales_restore";
    public static final String DOCUMENT_COPY_FROM_DATE = "document_copy_from_date";

    /**
     * This key, DOCUMENT_COPY_FROM_From_DocumentHTML and DOCUMENT_COPY_TO_From_DocumentHTML differ
     * only in letter case or a repeated word. Keys are compared exactly, so they address three
     * separate entries: documentHTML here and DocumentHTML in the copy-to key are not the same
     * key.
     */
    public static final String DOCUMENT_DUPLICATE_From_DocumentHTML = "document_copy_from_documentHTML";

    /*************************************************************************************************************************/

    public static final String DOCUMENT_COPY_TO_Json = "document_copy_to_json";
    public static final String DOCUMENT_COPY_TO_From_DocumentHTML = "document_copy_from_DocumentHTML";
    public static final String DOCUMENT_COPY_TO_Document_Base_Type = "document_copy_to_document_base_type";
    public static final String DOCUMENT_COPY_TO_Document_Base_Number = "document_copy_to_document_base_number";
    public static final String DOCUMENT_COPY_TO_Document_Type = "document_copy_to_document_type";
    public static final String DOCUMENT_COPY_TO_Sales_restore = "document_copy_to_sales_restore";
    public static final String DOCUMENT_COPY_TO_DATE = "document_copy_to_date";
    public static final String DOCUMENT_COPY_TO_First_duplicate = "document_copy_to_first_duplicate";

    public static final String DOCUMENT_COPY_PREFERED_DOCUMENT_TYPE = "doc_copy_document_type";

    /*************************************************************************************************************************/

    public static final String BROAD_CAST_RECIVER_Email = "il.co.quatevo.services.EmailBroadcastReceiver";

    /*************************************************************************************************************************/

    public static final String FRAGMENT_NAME_CollectionFragment = "CollectionFragment";
    /**
     * Fixed fragment names kept as plain strings. A lookup by one of them finds a fragment only if
     * it was registered under exactly the same string.
     */
    public static final String FRAGMENT_NAME_CollectionDocCopyFragment = "CollectionDocCopyFragment";
    public static final String FRAGMENT_NAME_DocumentCopyFragment = "DocumentCopy";
    public static final String FRAGMENT_NAME_FreeText = "freeText";
    public static final String FRAGMENT_NAME_SapQueryFragment = "SapQuery";
    public static final String FRAGMENT_NAME_AgentReportFragment = "AgentReport";
    public static final String FRAGMENT_NAME_GeneralLedgerFragment = "GeneralLedger";

    /********************************** Included by Label print actions **************************************************************/
    public static final String LABEL_PRINT_ORDER_NUMBER_ONLY = "label_print_order_number_only";
    /*********************************************************************************************************************************/

    /********************************** Shared preference tag's ***********************************************************************/
    public static final String SETTINGS_SHARED_PREFRENCES = "settings_preferences";
    /**
     * The names of the two preference files. settings_preferences is read by setUserTheme,
     * setUiElements and the settings-change check when the drawer opens; permissions_preferences
     * is read by initDrawerLayout. Both are opened with MODE_PRIVATE, so their contents belong to
     * this app alone.
     */
    public static final String PERMISSIONS_SHARED_PREFRENCES = "permissions_preferences";
    public static final String SELECTED_WAREHOUSES_IN_INVENTORY_DIALOG = "select_warehouse_in_inventory_dialog";

    public static final String SELECTED_OWNER_ID = "selected_owner_id";
    public static final String SELECTED_OWNER_NAME = "selected_owner_name";
    public static final String SYNCHRONIZED_WAREHOUSES = "synchronized_warehouses";

    /*************************************************************************************************************************/

    public static final String MUST_IN_PERSONAL_VIEW = "must_in_personal_view";
    public static final String IMAGE_MODE_IN_PERSONAL_VIEW = "image_mode_in_personal_view";

    public static final int ACTIVITY_ID_Sales = 1;
    /**
     * Screen ids passed as the flag argument of setUiElements. Only Sales (1), Sales_opportunities
     * (24) and Calendar_Activity_List (27) have theme cases there, so any other id returns the
     * view untouched. The values are out of order and skip numbers, but none of them repeats.
     */
    public static final int ACTIVITY_ID_Customers = 2;
    public static final int ACTIVITY_ID_Items_catalog = 3;
    public static final int ACTIVITY_ID_Reports = 4;
    public static final int ACTIVITY_ID_Time_Clock = 5;
    public static final int ACTIVITY_ID_Synchronize = 6;
    public static final int ACTIVITY_ID_Receipts = 8;

    public static final int ACTIVITY_ID_Settings_agnet = 11;
    public static final int ACTIVITY_ID_Settings_permissions = 12;
    public static final int ACTIVITY_ID_License_activity = 22;
    public static final int ACTIVITY_ID_Customers_Contacts = 23;
    public static final int ACTIVITY_ID_Sales_opportunities = 24;
    public static final int ACTIVITY_ID_Geo_Activity = 25;
    public static final int ACTIVITY_ID_Calendar_Activity = 26;
    public static final int ACTIVITY_ID_Calendar_Activity_List = 27;
    public static final int ACTIVITY_ID_Items_sales_report_activity = 19;
    public static final int ACTIVITY_ID_Receipt_copy = 17;
    public static final int ACTIVITY_ID_Document_HTML = 15;

    /*************************************************************************************************************************/

    public static final String DEFAULT_LOGIN_PASSWORD = "defult_login_password";

    /*************************************************************************************************************************/
    public static final String CC_SUPPLIER = "cc_supplier";
    public static final String CREDIT_CARD_LAST_SLIP = "last_slip";
    public static final String CREDIT_CARD_SLIP_LAST_VAUCHER_NUMBER = "vaucher_last_num";

    /*************************************************************************************************************************/
    public static final String LICENSE_EXPIRATION_DELTA_Int = "delta_int";
    public static final String LICENSE_Time_stamp_created = "license_time_stamp_created";
    public static final String LICENSE_Encrypted_license = "encrypted_license";
    public static final String LICENSE_SERVER_Date = "license_server_date";
    public static final String LICENSE_DISABLED = "license_disabled";
    public static final String LICENSE_COMPANY_NUMBER = "companyNumber";

    /*************************************************************************************************************************/
    public static final int LICENSE_EXPIRATION_DELTA = 45;

    /*************************************************************************************************************************/
    public static final String LICENSE_ACTIVITY_Company_name = "license_company_name";
    public static final String LICENSE_ACTIVITY_Company_id = "license_company_id";
    public static final String LICENSE_ACTIVITY_Agent_name = "license_agent_name";
    public static final String LICENSE_ACTIVITY_Agent_phone = "license_agent_phone";

    /*************************************************************************************************************************/
    public static final String LOGO_IMAGE_STATUS = "logo_image_status";

    public static final String APP_VERSION = "app_version";


    /**
     * Each chart setting has a _DUPLICATE twin whose key value differs, so the original and its
     * twin are stored and read independently.
     */
    public static final String GRAPH_CHART_AGENT_SELECTED = "graph_chart_agent_selected";
    public static final String GRAPH_CHART_AGENT_SELECTED_DUPLICATE = "graph_chart_agent_selected_duplicate";
    public static final String GRAPH_CHART_DOC_TYPE = "graph_chart_doc_type";
    public static final String GRAPH_CHART_DOC_TYPE_DUPLICATE = "graph_chart_doc_type_duplicate";
    public static final String GRAPH_CHART_DOC_MONTH = "graph_chart_doc_month";
    public static final String GRAPH_CHART_DOC_MONTH_DUPLICATE = "graph_chart_doc_month_duplicate";
    public static final String GRAPH_CHART_DOC_YEAR = "graph_chart_doc_year";
    public static final String GRAPH_CHART_DOC_YEAR_DUPLICATE = "graph_chart_doc_year_duplicate";
    public static final String GRAPH_CHART_DOC_YEAR_SELECTED = "graph_chart_doc_year_selected";
    public static final String GRAPH_CHART_DOC_YEAR_SELECTED_DUPLICATE = "graph_chart_doc_year_selected_duplicate";
    public static final String GRAPH_CHART_FONT_SIZE = "graph_chart_font_size";

    public static final String GRAPH_RATING_AGENT_SELECTED ="graph_rating_agent_selected";
    public static final String GRAPH_RATING_DOC_TYPE = "graph_rating_doc_type";
    public static final String GRAPH_RATING_DOC_MONTH = "graph_rating_doc_month";
    public static final String GRAPH_RATING_DOC_YEAR = "graph_rating_doc_year";
    public static final String GRAPH_RATING_DOC_YEAR_SELECTED = "graph_rating_doc_year_selected";
    public static final String GRAPH_RATING_FONT_SIZE = "graph_rating_font_size";


    public static final String GRAPH_LINE_FONT_SIZE = "graph_line_font_size";

    public static final String GRAPH_PERIOD_TYPE = "graph_period_type";
    public static final String GRAPH_DOC_TYPE = "graph_doc_type";
    public static final String GRAPH_CURRENT_DATE = "graph_current_date";
    public static final String GRAPH_CARD_CODE = "graph_card_code";
    public static final String GRAPH_CARD_NAME = "graph_card_name";

    public static final String GRAPH_COMPARE_PERIOD_TYPE = "graph_compare_period_type";
    public static final String GRAPH_COMPARE_DOC_TYPE = "graph_compare_doc_type";
    public static final String GRAPH_COMPARE_SLP_CODE = "graph_compare_slp_code";
    public static final String GRAPH_COMPARE_CURRENT_DATE = "graph_compare_current_date";
    public static final String GRAPH_COMPARE_COMPARE_DATE = "graph_compare_compare_date";
    public static final String GRAPH_COMPARE_DATE = "graph_compare_date";
    public static final String GRAPH_COMPARE_CARD_CODE = "graph_compare_card_code";
    public static final String GRAPH_COMPARE_CARD_NAME = "graph_compare_card_name";

    /**
     * This field holds the same value as GRAPH_COMPARE_DOC_TYPE, so reading or writing through
     * either field uses one preference entry.
     */
    public static final String GRAPH_COPMARE_DOC_TYPE ="graph_compare_doc_type";

    public static final String GRAPH_LINE__COMPARE_FONT_SIZE = "graph_line_compare_font_size";

    public static final String GRAPH_SLP_CODE = "graph_slp_code";
    public static final String GRAPH_SLP_CODE_OPPT = "graph_slp_code_oppt";

    public static final String GRAPH_GROSS_PROFIT_BPCARD_CARDCODE = "graph_gross_profit_bpcard_cardcode";
    public static final String GRAPH_GROSS_PROFIT_BPCARD_CARDNAME = "graph_gross_profit_bpcard_cardname";
    public static final String GRAPH_GROSS_PROFIT_BPCARD_NUM_OF_MONTHS = "graph_gross_profit_bpcard_num_of_months";

    public static final String GRAPH_GROSS_PROFIT_SALESMAN_NUM_OF_MONTHS = "graph_gross_profit_salesman_num_of_months";

    public static final int SALES_OPPORTUNITY_ACTIVITY_SET_OPEN_DATE_TO_DIALOG_OPP_STAGE_Details = 20;
    public static final int SALES_OPPORTUNITY_ACTIVITY_SET_CLOSE_DATE_TO_DIALOG_OPP_STAGE_Details = 30;
    public static final String SALES_OPPORTUNITY_ACTIVITY_SET_DATE_TO_DIALOG = "sales_opp_set_date_to_dialog";
    public static final int SALES_OPPORTUNITY_ACTIVITY_SET_EXTRA_DATA_TO_Dialog_STAGE_Details = 50;
    public static final String SALES_OPPORTUNITY_ACTIVITY_SET_EXTRA_DATA_TO_Dialog = "sales_opp_set_extra_data_to_dialog";

    /**
     * Three distinct codes, 33, 34 and 35, so a receiver can switch on which calendar dialog
     * action arrived.
     */
    public static final int CALENDAR_ACTIVITY_CalendarEvent_Dialog_ACTION_Add = 33;
    public static final int CALENDAR_ACTIVITY_CalendarEvent_Dialog_ACTION_Update = 34;
    public static final int CALENDAR_ACTIVITY_CalendarEvent_Dialog_ACTION_Delete = 35;

    /*************************************************************************************************************/

    public static final String COMPANY_DETAILS_JSON_OBJECT = "comp_det_jsn";
    public static final String COMPANY_DETAILS_FLAG = "com_det_flag";

    public static final String DISPLAY_FROM_DATE = "display_from_date";
    public static final String DISPLAY_TO_DATE = "display_to_date";
    public static final String DISPLAY_BP_NAME = "display_BP_name";

    /*************************************************************************************************************/

    public static final String BPF_VM_NAME = "bpf_vm_name";
    public static final String BPF_VM_MAIL = "bpf_vm_mail";
    public static final String BPF_VM_ADDRESS = "bpf_vm_address";
    public static final String BPF_VM_PHONE = "bpf_vm_phone";
    public static final String BPF_VM_CODE = "bpf_vm_code";
    public static final String BPF_SPAN_COUNT = "bpf_span_count";

    /*************************************************************************************************************/


    public static final String SHOW_BP_UDF_HOLDER = "show_bp_udf_holder";
    public static final String SHOW_BP_QUERY = "show_bp_query";
    public static final String SHOW_BP_PROPERTIES = "show_bp_properties";

    /*************************************************************************************************************/

    public static final String SHOW_ITEM_UDF_HOLDER = "show_item_udf_holder";
    public static final String SHOW_ITEM_PROPERTIES = "show_item_properties";
    public static final String SHOW_ITEM_ITEMS_QUERY = "show_item_item_query";
    public static final String SHOW_ITEM_VENDOR_CODE = "show_item_vendor_code";
    public static final String SHOW_ITEM_VENDOR_NAME = "show_item_vendor_name";

    public static final String SHOW_ITEM_SPECIAL_PRICE = "show_item_special_price";

    /*************************************************************************************************************/
    public static final String ITEMS_CATALOG_USER_SORT_Preferences = "sort_preferences";
    public static final String ITEMS_CATALOG_USER_DOCUMENT_TYPE_Preferences = "document_type_preferences";
    public static final String IS_SHOW_CLOSED_OPPORTUNITIES = "is_show_closed_opportunities";

    /*************************************************************************************************************/
    public static final String IS_SETTINGS_CHANGE = "is_settings_change";
    /**
     * The types hidden from the document copy report. A key of its own: ALLOWED_DOCUMENTS_SET
     * below holds the types that may not be created.
     */
    public static final String ALLOWED_DOCUMENTS_COPY_FRAGMENT_SET = "allowed_documents_copy_fragment_set";
    public static final String OPEN_DOCUMENTS_TYPES_STRING_SET = "open_document_types";
    public static final String ALLOWED_DOCUMENTS_SET = "allowed_documents_set";

    /*************************************************************************************************************/
    public static final String PREFERENCE_SEWOO_PRINTER_BT_ADDRESS = "sewoo_printer_bt_address";
    /**
     * 0x02 is also THEME_NUMBER_GREY_AMBER. The printer codes and the theme codes stay apart only
     * because each set is stored under its own preference key.
     */
    public static final int Printer_Type_Sewoo_2_inch = 0x02;
    public static final int Printer_Type_Sewoo_4_inch = 0x04;

    public static final String ITEM_DETAIL_DIALOG_CALLBACK_FLAG_Save_changes = "save_changes";
    public static final String ITEM_DETAIL_DIALOG_CALLBACK_FLAG_Save_changes_btn = "save_changes_btn";
    public static final String ITEM_DETAIL_DIALOG_CALLBACK_FLAG_Add = "add";

    public static final String ITEM_DETAIL_DIALOG_FLAG_Receipt = "receipt_details_dialog";
    public static final String ITEM_DETAIL_DIALOG_FLAG_Items_catalog_activity = "Items_catalog_activity";
    public static final String ITEM_DETAIL_DIALOG_FLAG_Free_text_item = "free_text_item";

    public static final String TERRITORY_ID = "territory_id";
    public static final String DISPLAY_SALES_MAN = "display_sales_man";
    public static final String DISPLAY_BP_GROUP = "display_BP_group";
    public static final String DISPLAY_DOC_TYPE = "display_doc_type";
    public static final String STEP_LAST = "step_last";

    /*******************  debt aging report properties ********************/
    public static final String DEBT_AGING_TIME_PERIOD = "debt_aging_time_period";
    public static final String DEBT_AGING_SEARCH_BY_TERRITORY = "debt_aging_dearch_by_catagory";

    /*******************  item history dialog properties ********************/
    public static final String ITEM_HISTORY_TIME_PERIOD = "item_history_time_period";
    public static final String ITEM_HISTORY_NUM_OF_DOCUMENTS = "item_history_num_of_documents";
    public static final String ITEM_HISTORY_SELECTED_DOCUMENTS = "item_history_selected_documents";

    public static final String ITEM_MOST_PURCHASED_VALUE = "item_most_purchased_value";

    /*************************************************************************************************************************/
    public static final String ALERT_MESSAGE_BEFORE_CREATE_DOCUMENT = "alert_message_for_document";

    /*************************************************************************************************************************/
    public static final String SEARCH_BY_NUM_AT_CARD = "search_by_num_at_card";

    /*************************************************************************************************************************/
    public static final String DEFAULT_PRICE_LIST_NUMBER = "1";

    /*************************************************************************************************************************/
    public static final String DEMO_VERSION = "demo_version";

    /*************************************************************************************************************************/
    public static final String DOC_TYPE_SELECTED = "doc_type_selected";

    /*************************************************************************************************************************/
    public static final String SERVICE_CALLS_ACTIVITY_SET_DATE_UDF_ITEM = "service_calls_activity_set_udf_item_date";

    public static final String SERVICE_CALLS_EXPENSES_TO_SALES_ADD_DOCUMENT_FLAG = "service_calls_to_sales_add_document_flag";
    public static final String SERVICE_CALLS_EXPENSES_TO_SALES_ADD_DOCUMENT_BP_CODE = "service_calls_to_sales_add_document_bp_code";
    public static final String SERVICE_CALLS_EXPENSES_TO_SALES_ADD_DOCUMENT_CALL_ID = "service_calls_to_sales_add_document_call_id";

    public static final String STR_FROM_DATE = "str_from_date";

    public static final String STOCK_TRANSFER_FROM_DATE = "stock_transfer_from_date";
    public static final String STOCK_TRANSFER_TO_DATE = "stock_transfer_to_date";

    /*************************************************************************************************************************/
    public static final String PROJECT_SELECTED = "project_selected";

    public static final String DISPLAY_PROJECT = "display_project";


    /*************************************************************************************************************************/
    public static final String SALEMAN_SELECTED = "saleman_selected";

    /**
     * These two repeat the column values slpCode and slpName. SALES_MAN_Password is slpPassword,
     * which differs from the password column name COLUMN_NAME_SALES_MAN_Password.
     */
    public static final String SALES_MAN_Code = "slpCode";
    public static final String SALES_MAN_Name = "slpName";
    public static final String SALES_MAN_Password = "slpPassword";

    /*************************************************************************************************************************/

    public static final String ACTIVE_DAYS = "active_days";
    public static final String FILTER_BP = "filter_bp";

    /*************************************************************************************************************************/
    public static final String DELIVERY_DATE_DAY = "delivery_date_day";
    public static final String MARK_BP = "mark_bp";

    /*************************************************************************************************************************/
    public static final String SALES_SELECTED_WAREHOUSES = "sales_selected_warehouses";
    /**
     * The returns selection is stored under the plain key selected_warehouses.
     * SALES_SELECTED_WAREHOUSES and SELECTED_WAREHOUSES_IN_INVENTORY_DIALOG each have a key of
     * their own.
     */
    public static final String RETURNS_SELECTED_WAREHOUSES = "selected_warehouses";

    /*************************************************************************************************************************/
    public static final String VIEW_PRICE_LIST = "view_price_list";

    /*************************************************************************************************************************/
    public static final String USER_PREFRENCES_Prefered_enable_gmail_settings = "enable_gmail_settings";
    public static final String USER_PREFRENCES_Prefered_gmail_recipient = "gmail_recipient";
    public static final String SEND_GMAIL_AUTO = "send_gmail_auto";

    /*************************************************************************************************************************/
    public static final String SHOW_ONLY_OPEN_DOCUMENT = "show_only_open_document";
    public static final String TOP_DOCUMENT = "top_document";

    /*************************************************************************************************************************/

    public static final int DOCUMENT_COPY_FRAGMENT_SORT_TYPE_Bp = 0x01;
    /**
     * Sort choices numbered 1 to 6 with no gaps or repeats. A new sort type needs the next free
     * value.
     */
    public static final int DOCUMENT_COPY_FRAGMENT_SORT_TYPE_Bp_code = 0x02;
    public static final int DOCUMENT_COPY_FRAGMENT_SORT_TYPE_Date = 0x03;
    public static final int DOCUMENT_COPY_FRAGMENT_SORT_TYPE_DUE_Date = 0x04;
    public static final int DOCUMENT_COPY_FRAGMENT_SORT_TYPE_Document_number = 0x05;
    public static final int DOCUMENT_COPY_FRAGMENT_SORT_TYPE_Document_sub_total = 0x06;

    /*************************************************************************************************************************/
    public static final String ALLOW_SENDING_DOCUMENT_WITHOUT_INVENTORY = "AllowSendingDocumentWithOutInventory";
    /*************************************************************************************************************************/

    public static final String DOCUMENT_HTML_ACTIVITY_DOCUMENT_Type = "document_type";
    public static final String DOCUMENT_HTML_ACTIVITY_Card_Code = "document_html_card_code";
    public static final String DOCUMENT_HTML_ACTIVITY_DOCUMENT_Number = "document_number";
    public static final String DOCUMENT_HTML_ACTIVITY_DOCUMENT_URL_String = "document_url";
    /**
     * This field and DOCUMENT_HTML_ACTIVITY_DOCUMENT_URL_String both hold document_url, so writing
     * through one changes what the other reads from the same intent or preference file.
     */
    public static final String DOCUMENT_HTML_ACTIVITY_DOCUMENT_URL_String_prefrences = "document_url";

    /*************************************************************************************************************************/
    public static final String SAP_MAP_RADIUS_SEARCH_NUMBER = "radius_search_number";

    /*************************************************************************************************************************/
    public static final String SALES_OPT_PREF = "sales_opt_pref";

    /*************************************************************************************************************************/
    public static final String SAVED_DOCUMENT_ADAPTER_DOC_TYPE_NAME_Quotations = "הצעת מחיר";
    /**
     * Document type names written directly in Hebrew in the source. getDocumentTypeName reads
     * localized resources instead, but these names stay the same whatever the device language.
     */
    public static final String SAVED_DOCUMENT_ADAPTER_DOC_TYPE_NAME_Orders = "הזמנה";
    public static final String SAVED_DOCUMENT_ADAPTER_DOC_TYPE_NAME_DeliveryNotes = "תעודת משלוח";
    public static final String SAVED_DOCUMENT_ADAPTER_DOC_TYPE_NAME_Invoices = "חשבונית";
    public static final String SAVED_DOCUMENT_ADAPTER_DOC_TYPE_NAME_Returns = "תעודת החזרה";

    public static final String PRINTER_RECEIPT_InvoiceType = "";
    public static final String PRINTER_RECEIPT_DocEntry = "";
    public static final String PRINTER_RECEIPT_SumApplied = "";

    public static final String DATE_TYPE_FOR_ORDERS = "date_type_for_orders";
    /*************************************************************************************************************************/

    public static final String SAP_QUERY_CARD_CODE = "CardCode";
    public static final String SAP_QUERY_SLP_CODE = "SlpCode";
    public static final String SAP_QUERY_ITEM_CODE = "ItemCode";
    public static final String SAP_QUERY_BP_GROUP = "GroupCode";

    /*************************************************************************************************************************/

    public static final String ALLOWED_DRAFT_SET = "allowed_draft_set";

    public static final String APP_OPENED_FIRST_TIME = "app_opened_first_time";
    public static final String DEFAULT_ARRANGE = "default_arrange";

    /*************************************************************************************************************************/
    public static String getDocumentTypeName (int DocType, Context context) {

        // Maps a document type code to its localized name. Codes 1 to 9 and 35 have names, and any
        // other code returns an empty string; for example 4 gives the invoices string and 41 gives
        // an empty string. getActionByDocumentType only overlaps for 1 to 6: 41 and 234000031 have
        // actions but no name here.
        String temp = "";

        switch (DocType) {
            case   1: temp = context.getResources().getString(R.string.document_html_doc_type_name_Quotations); break;
            case   2: temp = context.getResources().getString(R.string.document_html_doc_type_name_Orders); break;
            case   3: temp = context.getResources().getString(R.string.document_html_doc_type_name_DeliveryNotes); break;
            case   4: temp = context.getResources().getString(R.string.document_html_doc_type_name_Invoices); break;
            case   5: temp = context.getResources().getString(R.string.document_html_doc_type_name_Returns); break;
            case   6: temp = context.getResources().getString(R.string.document_html_doc_type_name_A_R_Credit); break;
            case   7: temp = context.getResources().getString(R.string.document_html_doc_type_name_Receipt); break;
            case   8: temp = context.getResources().getString(R.string.document_html_doc_type_name_Purchase_order); break;
            case   9: temp = context.getResources().getString(R.string.document_html_doc_type_name_Purchase_goods_receipt); break;
            case  35: temp = context.getResources().getString(R.string.document_html_doc_type_name_delivery_notes_and_returns); break;
            default : break;
        }

        return temp;
    }

    /**
     * This method will return string symbol of the item price currency symbol
     *
     * @param currencyName the string representation of the currency name
     * @return string symbol of the currency
     */
    public static String getItemCurrencySymbol(String currencyName) {

        String v = "";

        // A switch on a String throws NullPointerException when the value is null, so null is
        // first replaced by ILS and comes out as the shekel sign.
        if (currencyName == null) {
            currencyName = "ILS";
        }

        switch (currencyName) {
            case "ILS":
            case "₪":
            // default shares the shekel branch, so any code not listed falls back to it: lowercase
            // eur, usd or a code such as CHF all give ₪. Java runs default only when no other case
            // matches, wherever it appears in the switch, so GBP still gives £.
            default: {
                v = "₪";
                break;
            }
            case "GBP":
            case "£": {
                v = "£";
                break;
            }
            case "EUR":
            // Eur is accepted alongside EUR; other mixed spellings such as eUR fall to the shekel
            // default.
            case "Eur":
            case "€": {
                v = "€";
                break;
            }
            case "USD":
            case "$": {
                v = "$";
                break;
            }
            case "JPY":
            case "¥": {
                v = "¥";
                break;
            }
            case "FR":
            case "₣": {
                v = "₣";
                break;
            }
        }

        return v;
    }

    /**
     *
     * @param cond from cond string (look on the ConditionOperation)
     * @return hebrew representation of the condition
     */
    public static String getHebrewCond(String cond) {

        // A switch on a String throws NullPointerException when cond is null. A value that matches
        // no case, including a letter-case variant such as equal, is returned unchanged, so the
        // caller shows the raw code.
        switch (cond) {

            case ConditionOperation.CONTAIN: {
              cond = "מכיל את";
              break;
            }
            case ConditionOperation.EQUAL: {
                cond = "שווה ל";
                break;
            }
            case ConditionOperation.NOT_EQUAL: {
                cond = "לא שווה ל";
                break;
            }
            case ConditionOperation.START: {
                cond = "מתחיל ב";
                break;
            }
            case ConditionOperation.END: {
                cond = "נגמר ב";
                break;
            }
            case ConditionOperation.GRATER_THAN: {
                cond = "גדול מ";
                break;
            }
            case ConditionOperation.LESS_THAN: {
                cond = "קטן מ";
                break;
            }
            case ConditionOperation.GRATER_EQUAL: {
                cond = "גדול/שווה";
                break;
            }
            case ConditionOperation.LESS_EQUAL: {
                cond = "קטן/שווה";
                break;
            }
        }


        return cond;
    }

    /** Init Drawer cell layout view with all child when user have permission
     *
     * @param activity the current activity
     * @return List of Drawer cells (item and or group of child item)
     */
    public static List<DrawerItem> initDrawerLayout(Activity activity){

        // Builds the drawer from top to bottom; the order of the add calls is the order of the
        // rows. Each group's children are put into childArrayList first and its head is created
        // last, taking that list. A head that is switched off therefore drops its children with
        // it, and a head that is switched on while every child is off appears as an empty group.
        List<DrawerItem> drawerItems = new ArrayList<>();
        // A missing key falls back to the default given in each
        // getBoolean call. On a fresh install most modules therefore show. The ones read with a
        // default of false stay hidden until their key is written as true: reserve invoices,
        // return request, serial-number items, cash register, collection, goods receipt and goods
        // issue.
        SharedPreferences permissionsPreferences = activity.getSharedPreferences(Constants.PERMISSIONS_SHARED_PREFRENCES, Context.MODE_PRIVATE);

        // salesItemName is reused as the label for every row in the drawer, not only sales rows.
        // Each block sets it just before building its DrawerItem, so a block that skipped that
        // step would show the previous row's label.
        String        salesItemName = "";
        ArrayList<DrawerItem> childArrayList = new ArrayList<>();

        // The Sales children are collected into the list created above, which the Sales head takes
        // below. With no permission keys stored, the Sales group gets six children: quotations,
        // orders, delivery notes, invoices, returns and A/R credit.
        if (permissionsPreferences.getBoolean("enable_creating_quotations",    true )){

            salesItemName = activity.getResources().getString(R.string.document_html_doc_type_name_Quotations);
            // The four-argument child constructor takes id, kind, label and icon. All sales
            // children reuse the green sales icon of their head.
            DrawerItem drawerItemChild = new DrawerItem(Constants.DRAWER_ITEM_Sales_Quotation, Constants.DRAWER_ITEM_TYPE_Child,salesItemName,activity.getResources().getDrawable(R.drawable.ic_monetization_on_green_24dp));
            childArrayList.add(drawerItemChild);
        }

        if (permissionsPreferences.getBoolean("enable_creating_orders",    true )){

            salesItemName = activity.getResources().getString(R.string.document_html_doc_type_name_Orders);
            DrawerItem drawerItemChild = new DrawerItem(Constants.DRAWER_ITEM_Sales_Orders, Constants.DRAWER_ITEM_TYPE_Child,salesItemName,activity.getResources().getDrawable(R.drawable.ic_monetization_on_green_24dp));
            childArrayList.add(drawerItemChild);
        }

        if (permissionsPreferences.getBoolean("enable_delivery_notes",    true )){

            salesItemName = activity.getResources().getString(R.string.document_html_doc_type_name_DeliveryNotes);
            DrawerItem drawerItemChild = new DrawerItem(Constants.DRAWER_ITEM_Sales_Delivery_Notes, Constants.DRAWER_ITEM_TYPE_Child,salesItemName,activity.getResources().getDrawable(R.drawable.ic_monetization_on_green_24dp));
            childArrayList.add(drawerItemChild);
        }

        if (permissionsPreferences.getBoolean("enable_creating_invoices",    true )){

            salesItemName = activity.getResources().getString(R.string.document_html_doc_type_name_Invoices);
            DrawerItem drawerItemChild = new DrawerItem(Constants.DRAWER_ITEM_Sales_Invoices, Constants.DRAWER_ITEM_TYPE_Child,salesItemName,activity.getResources().getDrawable(R.drawable.ic_monetization_on_green_24dp));
            childArrayList.add(drawerItemChild);
        }

        if (permissionsPreferences.getBoolean("enable_creating_returns",    true )){

            salesItemName = activity.getResources().getString(R.string.document_html_doc_type_name_Returns);
            DrawerItem drawerItemChild = new DrawerItem(Constants.DRAWER_ITEM_Sales_Returns, Constants.DRAWER_ITEM_TYPE_Child,salesItemName,activity.getResources().getDrawable(R.drawable.ic_monetization_on_green_24dp));
            childArrayList.add(drawerItemChild);
        }

        if (permissionsPreferences.getBoolean("enable_creating_ar_credit",    true )){

            salesItemName = activity.getResources().getString(R.string.document_html_doc_type_name_A_R_Credit);
            DrawerItem drawerItemChild = new DrawerItem(Constants.DRAWER_ITEM_Sales_A_R_Credit, Constants.DRAWER_ITEM_TYPE_Child,salesItemName,activity.getResources().getDrawable(R.drawable.ic_monetization_on_green_24dp));
            childArrayList.add(drawerItemChild);
        }

        if (permissionsPreferences.getBoolean("enable_creating_reserve_invoices",    false )) {

            salesItemName = activity.getResources().getString(R.string.document_html_doc_type_name_Reserve);
            DrawerItem drawerItemChild = new DrawerItem(Constants.DRAWER_ITEM_Sales_RESERVE, Constants.DRAWER_ITEM_TYPE_Child, salesItemName, activity.getResources().getDrawable(R.drawable.ic_monetization_on_green_24dp));
            childArrayList.add(drawerItemChild);
        }

        if (permissionsPreferences.getBoolean("enable_creating_return_request",    false )) {

            salesItemName = activity.getResources().getString(R.string.document_html_doc_type_name_return_request);
            DrawerItem drawerItemChild = new DrawerItem(Constants.DRAWER_ITEM_Sales_RETURN_REQUEST, Constants.DRAWER_ITEM_TYPE_Child, salesItemName, activity.getResources().getDrawable(R.drawable.ic_monetization_on_green_24dp));
            childArrayList.add(drawerItemChild);
        }

        if (permissionsPreferences.getBoolean("enable_sales",    true )){
            salesItemName = activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_Sales);

            // The long constructor builds an expandable head. It takes the flag true, the group
            // icon, the down and up arrow icons and the child list.
            DrawerItem drawerItem = new DrawerItem(Constants.DRAWER_ITEM_Sales, Constants.DRAWER_ITEM_TYPE_Head, true,salesItemName, activity.getResources().getDrawable(R.drawable.ic_monetization_on_green_24dp),
                    activity.getResources().getDrawable(R.drawable.ic_arrow_drop_down),activity.getResources().getDrawable(R.drawable.ic_arrow_drop_up),childArrayList);
            drawerItems.add(drawerItem);
        }

        // A new list, not clear(): the Sales head keeps a reference to the old list, and clearing
        // it would also empty the Sales group. Every later group starts with a new list for the
        // same reason.
        childArrayList = new ArrayList<>();

        if (permissionsPreferences.getBoolean("enable_purchases_module_purchase_order",    true )){
            salesItemName = activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_Purchases_order);
            DrawerItem drawerItemChild = new DrawerItem(Constants.DRAWER_ITEM_Purchases_Order, Constants.DRAWER_ITEM_TYPE_Child,salesItemName,activity.getResources().getDrawable(R.drawable.ic_shopping_red_24dp));
            childArrayList.add(drawerItemChild);
        }

        if (permissionsPreferences.getBoolean("enable_module_goods_receipt_po",    true )){
            salesItemName = activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_Purchases_goods_receipt_po);
            DrawerItem drawerItemChild = new DrawerItem(Constants.DRAWER_ITEM_Purchases_goods_receipt_po, Constants.DRAWER_ITEM_TYPE_Child,salesItemName,activity.getResources().getDrawable(R.drawable.ic_shopping_red_24dp));
            childArrayList.add(drawerItemChild);
        }

        if (permissionsPreferences.getBoolean("enable_module_request_purchase",    true )){
            salesItemName = activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_Purchases_request);
            DrawerItem drawerItemChild = new DrawerItem(Constants.DRAWER_ITEM_Purchases_Request, Constants.DRAWER_ITEM_TYPE_Child,salesItemName,activity.getResources().getDrawable(R.drawable.ic_shopping_red_24dp));
            childArrayList.add(drawerItemChild);
        }

        if (permissionsPreferences.getBoolean("enable_purchase_quotations",    true )){
            salesItemName = activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_Purchases_quotations);
            DrawerItem drawerItemChild = new DrawerItem(Constants.DRAWER_ITEM_Purchases_quotations, Constants.DRAWER_ITEM_TYPE_Child,salesItemName,activity.getResources().getDrawable(R.drawable.ic_shopping_red_24dp));
            childArrayList.add(drawerItemChild);
        }

        // The Purchases head takes whatever of the four purchase children passed their checks. It
        // is shown only if enable_purchases is true or absent.
        if (permissionsPreferences.getBoolean("enable_purchases",    true )){
            salesItemName = activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_Purchases);

            DrawerItem drawerItem = new DrawerItem(Constants.DRAWER_ITEM_Purchases, Constants.DRAWER_ITEM_TYPE_Head, true,salesItemName, activity.getResources().getDrawable(R.drawable.ic_shopping_red_24dp),
                    activity.getResources().getDrawable(R.drawable.ic_arrow_drop_down),activity.getResources().getDrawable(R.drawable.ic_arrow_drop_up),childArrayList);
            drawerItems.add(drawerItem);
        }

        childArrayList = new ArrayList<>();

        // These keys end in _hide, yet a true value adds the row and false leaves it out. With the
        // default true, both customer rows appear.
        if (permissionsPreferences.getBoolean("customer_bp_hide",    true )){
            salesItemName = activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_Customers);
            DrawerItem drawerItemChild = new DrawerItem(Constants.DRAWER_ITEM_Customers_customers, Constants.DRAWER_ITEM_TYPE_Child,salesItemName,activity.getResources().getDrawable(R.drawable.ic_account_circle_24dp));
            childArrayList.add(drawerItemChild);
        }

        if (permissionsPreferences.getBoolean("customer_contacts_hide",    true )){
            salesItemName = activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_Customers_Contact_person);
            DrawerItem drawerItemChild = new DrawerItem(Constants.DRAWER_ITEM_Customers_ContactPerson, Constants.DRAWER_ITEM_TYPE_Child,salesItemName,activity.getResources().getDrawable(R.drawable.ic_supervisor_account_black_24dp));
            childArrayList.add(drawerItemChild);
        }

        // The Customers head and its first child use the same label string and differ only by id
        // and icon.
        if (permissionsPreferences.getBoolean("enable_customers",    true )){
            salesItemName = activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_Customers);

            DrawerItem drawerItem = new DrawerItem(Constants.DRAWER_ITEM_Customers, Constants.DRAWER_ITEM_TYPE_Head, true,salesItemName, activity.getResources().getDrawable(R.drawable.ic_account_circle_24dp),
                    activity.getResources().getDrawable(R.drawable.ic_arrow_drop_down), activity.getResources().getDrawable(R.drawable.ic_arrow_drop_up), childArrayList);
            drawerItems.add(drawerItem);
        }

        childArrayList = new ArrayList<>();

        if (permissionsPreferences.getBoolean("manage_items_hide",    true )){
            salesItemName = activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_MANAGE_ITEMS);
            DrawerItem drawerItemChild = new DrawerItem(Constants.DRAWER_ITEM_MANAGE_ITEMS, Constants.DRAWER_ITEM_TYPE_Child,salesItemName, activity.getResources().getDrawable(R.drawable.ic_shopping_cart_orange_24dp));
            childArrayList.add(drawerItemChild);
        }

        if (permissionsPreferences.getBoolean("sn_items_hide",    false )){
            salesItemName = activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_SN_ITEMS);
            DrawerItem drawerItemChild = new DrawerItem(Constants.DRAWER_ITEM_SN_ITEMS, Constants.DRAWER_ITEM_TYPE_Child,salesItemName, activity.getResources().getDrawable(R.drawable.ic_shopping_cart_orange_24dp));
            childArrayList.add(drawerItemChild);
        }

        // The Items head takes the manage items and serial-number items rows collected just above.
        if (permissionsPreferences.getBoolean("enable_item_catalog",    true )){
            salesItemName = activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_Items);

            DrawerItem drawerItem = new DrawerItem(Constants.DRAWER_ITEM_Items, Constants.DRAWER_ITEM_TYPE_Head, true,salesItemName, activity.getResources().getDrawable(R.drawable.ic_shopping_cart_orange_24dp),
                    activity.getResources().getDrawable(R.drawable.ic_arrow_drop_down), activity.getResources().getDrawable(R.drawable.ic_arrow_drop_up), childArrayList);
            drawerItems.add(drawerItem);
        }

        // Cash register is a head with no children. The short constructor gives it no list and no
        // arrows, so the row acts as a single entry.
        if (permissionsPreferences.getBoolean("enable_cash_register",    false )){
            salesItemName = activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_Cash_register);

            DrawerItem drawerItem = new DrawerItem(Constants.DRAWER_ITEM_CASH_REGISTER, Constants.DRAWER_ITEM_TYPE_Head, salesItemName, activity.getResources().getDrawable(R.drawable.ic_monitor_dashboard_black_24dp));
            drawerItems.add(drawerItem);
        }

        // Sales opportunities is also a single-entry head, using the same green icon as the Sales
        // group.
        if (permissionsPreferences.getBoolean("enable_sales_opportunity",    true )){
            salesItemName = activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_Sales_opportunities);

            DrawerItem drawerItem = new DrawerItem(Constants.DRAWER_ITEM_Sales_opportunities, Constants.DRAWER_ITEM_TYPE_Head, salesItemName, activity.getResources().getDrawable(R.drawable.ic_monetization_on_green_24dp));
            drawerItems.add(drawerItem);
        }

        // This list becomes the DRAWER_ITEM_WMS_MAIN group. It can hold up to nine children: stock
        // counting, pick list, the four stock transfer and report rows, collection, goods receipt
        // and goods issue.
        childArrayList = new ArrayList<>();

        if (permissionsPreferences.getBoolean("enable_stock_counting",    true )){
            salesItemName = activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_STOCK_COUNTING);
            DrawerItem drawerItemChild = new DrawerItem(Constants.DRAWER_ITEM_STOCK_COUNTING, Constants.DRAWER_ITEM_TYPE_Child, salesItemName, activity.getResources().getDrawable(R.drawable.ic_counter_24dp));
            childArrayList.add(drawerItemChild);
        }

        if (permissionsPreferences.getBoolean("enable_pick_list",    true )){
            salesItemName = activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_PICK_LIST);
            DrawerItem drawerItemChild = new DrawerItem(Constants.DRAWER_ITEM_PICK_LIST, Constants.DRAWER_ITEM_TYPE_Child,salesItemName, activity.getResources().getDrawable(R.drawable.ic_view_list_black_24dp));
            childArrayList.add(drawerItemChild);
        }

        if (permissionsPreferences.getBoolean("enable_stock_transfer_request",    true )){
            salesItemName = activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_STOCK_TRANSFER_REQUEST);
            DrawerItem drawerItemChild = new DrawerItem(Constants.DRAWER_ITEM_STOCK_TRANSFER_REQUEST, Constants.DRAWER_ITEM_TYPE_Child,salesItemName, activity.getResources().getDrawable(R.drawable.ic_store_black_24dp));
            childArrayList.add(drawerItemChild);
        }

        if (permissionsPreferences.getBoolean("enable_stock_transfer",    true )){
            salesItemName = activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_STOCK_TRANSFER);
            DrawerItem drawerItemChild = new DrawerItem(Constants.DRAWER_ITEM_STOCK_TRANSFER, Constants.DRAWER_ITEM_TYPE_Child,salesItemName, activity.getResources().getDrawable(R.drawable.ic_store_black_24dp));
            childArrayList.add(drawerItemChild);
        }

        if (permissionsPreferences.getBoolean("enable_collection",    false )){
            salesItemName = activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_COLLECTION);
            DrawerItem drawerItemChild = new DrawerItem(Constants.DRAWER_ITEM_COLLECTION, Constants.DRAWER_ITEM_TYPE_Child,salesItemName, activity.getResources().getDrawable(R.drawable.ic_store_black_24dp));
            childArrayList.add(drawerItemChild);
        }

        if (permissionsPreferences.getBoolean("enable_stock_transfer_copy_list",    true )){
            salesItemName = activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_STOCK_TRANSFER_COPY_LIST);
            DrawerItem drawerItemChild = new DrawerItem(Constants.DRAWER_ITEM_STOCK_TRANSFER_COPY_LIST, Constants.DRAWER_ITEM_TYPE_Child, salesItemName, activity.getResources().getDrawable(R.drawable.ic_file_chart_24dp));
            childArrayList.add(drawerItemChild);
        }

        if (permissionsPreferences.getBoolean("enable_stock_warehouse_report",    true )){
            salesItemName = activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_STOCK_WAREHOUSE_REPORT);
            DrawerItem drawerItemChild = new DrawerItem(Constants.DRAWER_ITEM_STOCK_WAREHOUSE_REPORT, Constants.DRAWER_ITEM_TYPE_Child, salesItemName, activity.getResources().getDrawable(R.drawable.ic_file_chart_24dp));
            childArrayList.add(drawerItemChild);
        }

        if (permissionsPreferences.getBoolean("enable_goods_receipt",    false )){
            salesItemName = activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_GOODS_RECEIPT);
            DrawerItem drawerItemChild = new DrawerItem(Constants.DRAWER_ITEM_GOODS_RECEIPT, Constants.DRAWER_ITEM_TYPE_Child, salesItemName, activity.getResources().getDrawable(R.drawable.ic_archive_arrow_down_outline_24dp));
            childArrayList.add(drawerItemChild);
        }

        if (permissionsPreferences.getBoolean("enable_goods_issue",    false )){
            salesItemName = activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_GOODS_ISSUE);
            DrawerItem drawerItemChild = new DrawerItem(Constants.DRAWER_ITEM_GOODS_ISSUE, Constants.DRAWER_ITEM_TYPE_Child, salesItemName, activity.getResources().getDrawable(R.drawable.ic_archive_arrow_up_outline_24dp));
            childArrayList.add(drawerItemChild);
        }

        // The warehouse head is added after Items, cash register and sales opportunities. That
        // position sets where the group appears in the drawer.
        if (permissionsPreferences.getBoolean("enable_wms",    true )){
            salesItemName = activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_WMS_MAIN);

            DrawerItem drawerItem = new DrawerItem(Constants.DRAWER_ITEM_WMS_MAIN, Constants.DRAWER_ITEM_TYPE_Head, true,salesItemName, activity.getResources().getDrawable(R.drawable.ic_store_black_24dp),
                    activity.getResources().getDrawable(R.drawable.ic_arrow_drop_down), activity.getResources().getDrawable(R.drawable.ic_arrow_drop_up), childArrayList);
            drawerItems.add(drawerItem);
        }

        /*************** Production screen items **************/
        childArrayList = new ArrayList<>();

        if (permissionsPreferences.getBoolean("enable_production_order",    true )){
            salesItemName = activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_Production_Order);
            DrawerItem drawerItemChild = new DrawerItem(Constants.DRAWER_ITEM_PRODUCTION_ORDER, Constants.DRAWER_ITEM_TYPE_Child, salesItemName, activity.getResources().getDrawable(R.drawable.ic_barcode_gun_24dp));
            childArrayList.add(drawerItemChild);
        }

        if (permissionsPreferences.getBoolean("receipt_from_production",    true )){
            salesItemName = activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_Receipt_from_Production);
            DrawerItem drawerItemChild = new DrawerItem(Constants.DRAWER_ITEM_RECEIPT_FROM_PRODUCTION, Constants.DRAWER_ITEM_TYPE_Child,salesItemName, activity.getResources().getDrawable(R.drawable.ic_barcode_gun_24dp));
            childArrayList.add(drawerItemChild);
        }

        if (permissionsPreferences.getBoolean("enable_production",    true )){
            salesItemName = activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_Production);

            DrawerItem drawerItem = new DrawerItem(Constants.DRAWER_ITEM_PRODUCTION, Constants.DRAWER_ITEM_TYPE_Head, true,salesItemName, activity.getResources().getDrawable(R.drawable.ic_barcode_gun_24dp),
                    activity.getResources().getDrawable(R.drawable.ic_arrow_drop_down), activity.getResources().getDrawable(R.drawable.ic_arrow_drop_up), childArrayList);
            drawerItems.add(drawerItem);
        }
        /******************************************************/

        childArrayList = new ArrayList<>();

        // The general ledger label goes with the id DRAWER_ITEM_Reports_karteset. The row is
        // identified by its id, not by its text.
        if (permissionsPreferences.getBoolean("enable_import_general_ledger_report",    true )){
            salesItemName = activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_Reports_General_ledger);
            DrawerItem drawerItemChild = new DrawerItem(Constants.DRAWER_ITEM_Reports_karteset, Constants.DRAWER_ITEM_TYPE_Child, salesItemName, activity.getResources().getDrawable(R.drawable.ic_file_chart_24dp));
            childArrayList.add(drawerItemChild);
        }

        if (permissionsPreferences.getBoolean("enable_import_document_copy_report",    true )){
            salesItemName = activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_Reports_Document_copy);
            DrawerItem drawerItemChild = new DrawerItem(Constants.DRAWER_ITEM_Reports_documentCopy, Constants.DRAWER_ITEM_TYPE_Child, salesItemName, activity.getResources().getDrawable(R.drawable.ic_file_chart_24dp));
            childArrayList.add(drawerItemChild);
        }

        if (permissionsPreferences.getBoolean("enable_draft_copy",    true )){
            salesItemName = activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_Reports_Draft_copy);
            DrawerItem drawerItemChild = new DrawerItem(Constants.DRAWER_ITEM_Reports_draftCopy, Constants.DRAWER_ITEM_TYPE_Child, salesItemName, activity.getResources().getDrawable(R.drawable.ic_file_chart_24dp));
            childArrayList.add(drawerItemChild);
        }

        if (permissionsPreferences.getBoolean("enable_import_receipt_copy_report",    true )){
            salesItemName = activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_Reports_Receipt_copy);
            DrawerItem drawerItemChild = new DrawerItem(Constants.DRAWER_ITEM_Reports_receipt_copy, Constants.DRAWER_ITEM_TYPE_Child, salesItemName, activity.getResources().getDrawable(R.drawable.ic_file_chart_24dp));
            childArrayList.add(drawerItemChild);
        }

        if (permissionsPreferences.getBoolean("enable_import_sales_man_sales_report",    true )){
            salesItemName = activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_Reports_Agent_report);
            DrawerItem drawerItemChild = new DrawerItem(Constants.DRAWER_ITEM_Reports_agent, Constants.DRAWER_ITEM_TYPE_Child, salesItemName, activity.getResources().getDrawable(R.drawable.ic_file_chart_24dp));
            childArrayList.add(drawerItemChild);
        }

        if (permissionsPreferences.getBoolean("enable_distribution",    true )){
            salesItemName = activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_Reports_Loadind_and_distribution);
            DrawerItem drawerItemChild = new DrawerItem(Constants.DRAWER_ITEM_Reports_loading_adn_distribution, Constants.DRAWER_ITEM_TYPE_Child, salesItemName, activity.getResources().getDrawable(R.drawable.ic_file_chart_24dp));
            childArrayList.add(drawerItemChild);
        }

        if (permissionsPreferences.getBoolean("enable_item_sales",    true )){
            salesItemName = activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_Reports_Items_sales);
            DrawerItem drawerItemChild = new DrawerItem(Constants.DRAWER_ITEM_Reports_items_sales, Constants.DRAWER_ITEM_TYPE_Child, salesItemName, activity.getResources().getDrawable(R.drawable.ic_file_chart_24dp));
            childArrayList.add(drawerItemChild);
        }

        if (permissionsPreferences.getBoolean("enable_import_open_document_report",    true )){
            salesItemName = activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_Reports_Open_Documents);
            DrawerItem drawerItemChild = new DrawerItem(Constants.DRAWER_ITEM_Reports_Open_documents, Constants.DRAWER_ITEM_TYPE_Child, salesItemName, activity.getResources().getDrawable(R.drawable.ic_file_chart_24dp));
            childArrayList.add(drawerItemChild);
        }

        if (permissionsPreferences.getBoolean("enable_customer_debt_aging",    true )){
            salesItemName = activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_Reports_Debt_Aging);
            DrawerItem drawerItemChild = new DrawerItem(Constants.DRAWER_ITEM_Reports_Debt_Aging, Constants.DRAWER_ITEM_TYPE_Child, salesItemName, activity.getResources().getDrawable(R.drawable.ic_file_chart_24dp));
            childArrayList.add(drawerItemChild);
        }

        if (permissionsPreferences.getBoolean("enable_personal_reports",    true )){
            salesItemName = activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_Reports_Personal_Reports);
            DrawerItem drawerItemChild = new DrawerItem(Constants.DRAWER_ITEM_Personal_Report_Activity, Constants.DRAWER_ITEM_TYPE_Child, salesItemName, activity.getResources().getDrawable(R.drawable.ic_file_chart_24dp));
            childArrayList.add(drawerItemChild);
        }

        if (permissionsPreferences.getBoolean("enable_track_reports",    true )){
            salesItemName = activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_Reports_track_reports);
            DrawerItem drawerItemChild = new DrawerItem(Constants.DRAWER_ITEM_Track_Report, Constants.DRAWER_ITEM_TYPE_Child, salesItemName, activity.getResources().getDrawable(R.drawable.ic_file_chart_24dp));
            childArrayList.add(drawerItemChild);
        }

        if (permissionsPreferences.getBoolean("reports_sap_query",    true )){
            salesItemName = activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_Reports_sap_query_reports);
            DrawerItem drawerItemChild = new DrawerItem(Constants.DRAWER_ITEM_Reports_sap_query, Constants.DRAWER_ITEM_TYPE_Child, salesItemName, activity.getResources().getDrawable(R.drawable.ic_file_chart_24dp));
            childArrayList.add(drawerItemChild);
        }

        // The Reports head takes up to eleven report children, all using the same chart icon.
        if (permissionsPreferences.getBoolean("enable_reports",    true )){
            salesItemName = activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_Reports);

            DrawerItem drawerItem = new DrawerItem(Constants.DRAWER_ITEM_Reports, Constants.DRAWER_ITEM_TYPE_Head, true, salesItemName, activity.getResources().getDrawable(R.drawable.ic_file_chart_24dp),
                    activity.getResources().getDrawable(R.drawable.ic_arrow_drop_down), activity.getResources().getDrawable(R.drawable.ic_arrow_drop_up), childArrayList);
            drawerItems.add(drawerItem);
        }

        childArrayList = new ArrayList<>();

        // The Receipts child and the Receipts head below share one label string. They differ by
        // id: DRAWER_ITEM_Receipts for the child and DRAWER_ITEM_Receipts_head for the head.
        if ((permissionsPreferences.getBoolean("enable_creating_receipts",    true ))){

            salesItemName = activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_Receipts);
            DrawerItem drawerItemChild = new DrawerItem(Constants.DRAWER_ITEM_Receipts, Constants.DRAWER_ITEM_TYPE_Child,salesItemName,activity.getResources().getDrawable(R.drawable.ic_receipt_black_24dp));
            childArrayList.add(drawerItemChild);

        }

        if (permissionsPreferences.getBoolean("enable_receipts_credit_card",    true )){
            salesItemName = activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_Credit_cards);
            DrawerItem drawerItemChild = new DrawerItem(Constants.DRAWER_ITEM_Credit_cards, Constants.DRAWER_ITEM_TYPE_Child,salesItemName,activity.getResources().getDrawable(R.drawable.ic_credit_card_black_24dp));
            childArrayList.add(drawerItemChild);
        }

        if (permissionsPreferences.getBoolean("enable_receipts",    true )){
            salesItemName = activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_Receipts);
            DrawerItem drawerItem = new DrawerItem(Constants.DRAWER_ITEM_Receipts_head, Constants.DRAWER_ITEM_TYPE_Head, true,salesItemName, activity.getResources().getDrawable(R.drawable.ic_receipt_black_24dp),
                    activity.getResources().getDrawable(R.drawable.ic_arrow_drop_down), activity.getResources().getDrawable(R.drawable.ic_arrow_drop_up), childArrayList);
            drawerItems.add(drawerItem);
        }

        // The location entry is a single-entry head with the id DRAWER_ITEM_Geographics.
        if (permissionsPreferences.getBoolean("enable_location",    true )){
            salesItemName = activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_Geographics);

            DrawerItem drawerItem = new DrawerItem(Constants.DRAWER_ITEM_Geographics, Constants.DRAWER_ITEM_TYPE_Head, salesItemName, activity.getResources().getDrawable(R.drawable.ic_place_black_24dp));
            drawerItems.add(drawerItem);
        }

        childArrayList = new ArrayList<>();

        if (permissionsPreferences.getBoolean("activity_calendar_hide",    true )){
            salesItemName = activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_Calendar_Activity);
            DrawerItem drawerItemChild = new DrawerItem(Constants.DRAWER_ITEM_Calendar_Activity, Constants.DRAWER_ITEM_TYPE_Child, salesItemName, activity.getResources().getDrawable(R.drawable.ic_event_black_24dp));
            childArrayList.add(drawerItemChild);
        }

        if (permissionsPreferences.getBoolean("activity_list_hide",    true )){
            salesItemName = activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_Calendar_Activity_list);
            DrawerItem drawerItemChild = new DrawerItem(Constants.DRAWER_ITEM_Calendar_Activity_List, Constants.DRAWER_ITEM_TYPE_Child,salesItemName,activity.getResources().getDrawable(R.drawable.ic_event_note_black_24dp));
            childArrayList.add(drawerItemChild);
        }

        if (permissionsPreferences.getBoolean("enable_activities",    true )){
            salesItemName = activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_Calendar_Activities);

            DrawerItem drawerItem = new DrawerItem(Constants.DRAWER_ITEM_Activities, Constants.DRAWER_ITEM_TYPE_Head, true, salesItemName, activity.getResources().getDrawable(R.drawable.ic_event_black_24dp),
                    activity.getResources().getDrawable(R.drawable.ic_arrow_drop_down), activity.getResources().getDrawable(R.drawable.ic_arrow_drop_up), childArrayList);
            drawerItems.add(drawerItem);
        }

        childArrayList = new ArrayList<>();

        if (permissionsPreferences.getBoolean("enable_service_call",    true )){
            salesItemName = activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_Service_call);
            DrawerItem drawerItemChild = new DrawerItem(Constants.DRAWER_ITEM_ServiceCall, Constants.DRAWER_ITEM_TYPE_Child, salesItemName, activity.getResources().getDrawable(R.drawable.ic_phone_log_black_24dp));
            childArrayList.add(drawerItemChild);
        }

        if (permissionsPreferences.getBoolean("enable_equipment_card",    true )){
            salesItemName = activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_Service_equipment_card);
            DrawerItem drawerItemChild = new DrawerItem(Constants.DRAWER_ITEM_ServiceEquipment, Constants.DRAWER_ITEM_TYPE_Child, salesItemName, activity.getResources().getDrawable(R.drawable.ic_phone_log_black_24dp));
            childArrayList.add(drawerItemChild);
        }

        // The service head is controlled by enable_all_service_call, a different key from the
        // enable_service_call that controls its first child.
        if (permissionsPreferences.getBoolean("enable_all_service_call",    true )){
            salesItemName = activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_Service);

            DrawerItem drawerItem = new DrawerItem(Constants.DRAWER_ITEM_Service, Constants.DRAWER_ITEM_TYPE_Head, true,salesItemName, activity.getResources().getDrawable(R.drawable.ic_phone_log_black_24dp),
                    activity.getResources().getDrawable(R.drawable.ic_arrow_drop_down), activity.getResources().getDrawable(R.drawable.ic_arrow_drop_up), childArrayList);
            drawerItems.add(drawerItem);
        }

        if (permissionsPreferences.getBoolean("enable_time_clock",    true )){
            salesItemName = activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_Time_Clock);

            DrawerItem drawerItem = new DrawerItem(Constants.DRAWER_ITEM_Time_Clock, Constants.DRAWER_ITEM_TYPE_Head, salesItemName, activity.getResources().getDrawable(R.drawable.ic_watch_later_yellow_24dp));
            drawerItems.add(drawerItem);
        }

        childArrayList = new ArrayList<>();

        if (permissionsPreferences.getBoolean("enable_saved_documents",    true )){
            salesItemName = activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_Saved_Documents);
            DrawerItem drawerItemChild = new DrawerItem(Constants.DRAWER_ITEM_Saved_Documents, Constants.DRAWER_ITEM_TYPE_Child, salesItemName, activity.getResources().getDrawable(R.drawable.ic_clipboard_text_24dp));
            childArrayList.add(drawerItemChild);
        }

        if (permissionsPreferences.getBoolean("auto_send_documents_log",    true )){
            salesItemName = activity.getResources().getString(R.string.DRAWER_ITEM_Log_auto_send);
            DrawerItem drawerItemChild = new DrawerItem(Constants.DRAWER_ITEM_Log_auto_send, Constants.DRAWER_ITEM_TYPE_Child, salesItemName, activity.getResources().getDrawable(R.drawable.ic_clipboard_text_24dp));
            childArrayList.add(drawerItemChild);
        }

        // The documents log head is controlled by enable_all_saved_documents, a separate key from
        // the enable_saved_documents that controls its saved documents child.
        if (permissionsPreferences.getBoolean("enable_all_saved_documents",    true )){
            salesItemName = activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_Documents_log);

            DrawerItem drawerItem = new DrawerItem(Constants.DRAWER_ITEM_Documents_Log, Constants.DRAWER_ITEM_TYPE_Head, true, salesItemName, activity.getResources().getDrawable(R.drawable.ic_clipboard_text_24dp),
                    activity.getResources().getDrawable(R.drawable.ic_arrow_drop_down), activity.getResources().getDrawable(R.drawable.ic_arrow_drop_up), childArrayList);
            drawerItems.add(drawerItem);
        }

        // Synchronize, the settings group, About and Exit are added without any permission check.
        // The returned list therefore always holds at least these four heads, even when every
        // permission key is false.
        salesItemName = activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_Synchronize);
        DrawerItem drawerItem = new DrawerItem(Constants.DRAWER_ITEM_Synchronize, Constants.DRAWER_ITEM_TYPE_Head, salesItemName, activity.getResources().getDrawable(R.drawable.syncsmall));
        drawerItems.add(drawerItem);

        // The settings group always has its three children: system, agent and permissions.
        childArrayList = new ArrayList<>();
        salesItemName = activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_Settings_system);
        DrawerItem drawerItemChild = new DrawerItem(Constants.DRAWER_ITEM_Settings_system, Constants.DRAWER_ITEM_TYPE_Child, salesItemName , activity.getResources().getDrawable(R.drawable.ic_settings_black_24dp));
        childArrayList.add(drawerItemChild);

        salesItemName = activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_Settings_agnet);
        drawerItemChild = new DrawerItem(Constants.DRAWER_ITEM_Settings_agnet, Constants.DRAWER_ITEM_TYPE_Child, salesItemName, activity.getResources().getDrawable(R.drawable.ic_account_settings_variant_24dp));
        childArrayList.add(drawerItemChild);

        salesItemName = activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_Settings_permissions);
        drawerItemChild = new DrawerItem(Constants.DRAWER_ITEM_Settings_permissions, Constants.DRAWER_ITEM_TYPE_Child, salesItemName, activity.getResources().getDrawable(R.drawable.ic_tune_24dp));
        childArrayList.add(drawerItemChild);

        salesItemName = activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_Settings);
        drawerItem = new DrawerItem(Constants.DRAWER_ITEM_Settings, Constants.DRAWER_ITEM_TYPE_Head, true, salesItemName, activity.getResources().getDrawable(R.drawable.ic_settings_black_24dp),
                activity.getResources().getDrawable(R.drawable.ic_arrow_drop_down), activity.getResources().getDrawable(R.drawable.ic_arrow_drop_up),childArrayList);
        drawerItems.add(drawerItem);

        salesItemName = activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_About);
        // The About label goes with the id DRAWER_ITEM_Help.
        drawerItem = new DrawerItem(Constants.DRAWER_ITEM_Help, Constants.DRAWER_ITEM_TYPE_Head, salesItemName, activity.getResources().getDrawable(R.drawable.ic_help_black_24dp));
        drawerItems.add(drawerItem);

        salesItemName = activity.getResources().getString(R.string.navigation_DRAWER_ITEM_NAME_Exit);
        drawerItem = new DrawerItem(Constants.DRAWER_ITEM_Exit, Constants.DRAWER_ITEM_TYPE_Head, salesItemName, activity.getResources().getDrawable(R.drawable.ic_exit_to_app_black_24dp));
        drawerItems.add(drawerItem);

        return drawerItems;
    }

    public static void setUserTheme(Activity activity) {

        // Activity.setTheme only applies to views inflated after it, so this call has an effect
        // only before the activity inflates its layout.
        SharedPreferences settingsPreferences = activity.getSharedPreferences(Constants.SETTINGS_SHARED_PREFRENCES   , Context.MODE_PRIVATE);
        int theme_number                      = settingsPreferences.getInt(Constants.USER_PREFRENCES_Prefered_theme_number, Constants.THEME_NUMBER_SAP_COLORS);
        // getInt returns the stored value, or 1 when the key is missing, and a stored 0 is also
        // turned into 1. For example 0 becomes 1 and gives AppTheme, and 2 gives
        // AppTheme_Grey_Amber. A value of 7 matches no case, setTheme is not called, and the
        // activity keeps the theme it already has.
        theme_number                          = theme_number == 0 ? Constants.THEME_NUMBER_SAP_COLORS : theme_number;

        switch (theme_number) {
            case Constants.THEME_NUMBER_SAP_COLORS : {
                activity.setTheme(R.style.AppTheme);
                break;
            }
            case Constants.THEME_NUMBER_GREY_AMBER : {
                activity.setTheme(R.style.AppTheme_Grey_Amber);
                break;
            }
            case Constants.THEME_NUMBER_PINK : {
                activity.setTheme(R.style.AppTheme_Pink_colors);
                break;
            }
        }
    }

    public static View setUiElements (Activity activity, View mView, int flag) {

        // Uses the same theme lookup as setUserTheme, then passes the view to the helper for that
        // palette. Each helper recolors views in place and returns the same view. A theme outside
        // 1 to 3 returns mView unchanged.
        SharedPreferences settingsPreferences = activity.getSharedPreferences(Constants.SETTINGS_SHARED_PREFRENCES   , Context.MODE_PRIVATE);
        int theme_number                      = settingsPreferences.getInt(Constants.USER_PREFRENCES_Prefered_theme_number, Constants.THEME_NUMBER_SAP_COLORS);
        theme_number                          = theme_number == 0 ? Constants.THEME_NUMBER_SAP_COLORS : theme_number;

        switch (theme_number) {
            case Constants.THEME_NUMBER_SAP_COLORS: {
                mView = setUiElements_SAP_COLORS(activity, mView, flag);
                break;
            }
            case Constants.THEME_NUMBER_GREY_AMBER: {
                mView = setUiElements_GREY_AMBER_COLORS(activity, mView, flag);
                break;
            }
            case Constants.THEME_NUMBER_PINK: {
                mView = setUiElements_PINK_COLORS(activity, mView, flag);
                break;
            }
        }

        return mView;
    }

    public static View setUiElements_SAP_COLORS(Activity activity, View mView, int flag) {

        // Views are found by id inside mView, so mView must be the layout of the screen named by
        // flag. For ACTIVITY_ID_Sales it must contain menu1, totals and
        // sales_receipt_recycler_header; otherwise findViewById returns null and the color call
        // throws. Flags with no case leave the view as it was.
        switch (flag) {

            case Constants.ACTIVITY_ID_Sales: {

                FloatingActionMenu mFloatingActionMenu    = mView.findViewById(R.id.menu1);
                LinearLayout       mTotalsLayout          = mView.findViewById(R.id.totals);
                LinearLayout       mReceiptRecyclerHeader = mView.findViewById(R.id.sales_receipt_recycler_header);

                mFloatingActionMenu.setMenuButtonColorNormal((activity.getResources().getColor(R.color.accent_sap)));
                mFloatingActionMenu.setMenuButtonColorPressed(activity.getResources().getColor(R.color.accent_pressed_sap));

                mTotalsLayout.setBackgroundColor(activity.getResources().getColor(R.color.primary_dark_sap));
                mReceiptRecyclerHeader.setBackgroundColor(activity.getResources().getColor(R.color.primary_dark_sap));

                break;
            }
            case Constants.ACTIVITY_ID_Sales_opportunities: {

                LinearLayout  mHeader = mView.findViewById(R.id.sales_opportunities_recycler_header_layout);
                mHeader.setBackgroundColor(activity.getResources().getColor(R.color.primary_dark_sap));
                break;
            }
            case Constants.ACTIVITY_ID_Calendar_Activity_List: {

                LinearLayout       mListHeader = mView.findViewById(R.id.calendar_activity_list_header_layout);
                mListHeader.setBackgroundColor(activity.getResources().getColor(R.color.primary_dark_sap));
                break;
            }
        }

        return mView;
    }

    public static View setUiElements_GREY_AMBER_COLORS(Activity activity, View mView, int flag) {

        // The grey-amber palette recolors only the floating menu on the sales screen and leaves
        // the totals and header in their layout colors. It uses blue_300 for the two list headers.
        switch (flag) {

            case Constants.ACTIVITY_ID_Sales: {

                FloatingActionMenu mFloatingActionMenu = mView.findViewById(R.id.menu1);

                mFloatingActionMenu.setMenuButtonColorNormal((activity.getResources().getColor(R.color.accent)));
                mFloatingActionMenu.setMenuButtonColorPressed(activity.getResources().getColor(R.color.accent_pressed));

                break;
            }
            case Constants.ACTIVITY_ID_Sales_opportunities: {

                LinearLayout  mHeader = mView.findViewById(R.id.sales_opportunities_recycler_header_layout);
                mHeader.setBackgroundColor(activity.getResources().getColor(R.color.blue_300));
                break;
            }
            case Constants.ACTIVITY_ID_Calendar_Activity_List: {

                LinearLayout       mListHeader = mView.findViewById(R.id.calendar_activity_list_header_layout);
                mListHeader.setBackgroundColor(activity.getResources().getColor(R.color.blue_300));
                break;
            }
        }

        return mView;
    }

    public static View setUiElements_PINK_COLORS(Activity activity, View mView, int flag) {

        // The pink palette uses the light pink primary for the sales totals, the sales header and
        // both list headers, and the pink accents for the floating menu.
        switch (flag) {

            case Constants.ACTIVITY_ID_Sales: {

                FloatingActionMenu mFloatingActionMenu = mView.findViewById(R.id.menu1);
                LinearLayout       mTotalsLayout          = mView.findViewById(R.id.totals);
                LinearLayout       mReceiptRecyclerHeader = mView.findViewById(R.id.sales_receipt_recycler_header);

                mFloatingActionMenu.setMenuButtonColorNormal((activity.getResources().getColor(R.color.accent_pink)));
                mFloatingActionMenu.setMenuButtonColorPressed(activity.getResources().getColor(R.color.accent_pressed_pink));

                mTotalsLayout.setBackgroundColor(activity.getResources().getColor(R.color.primary_light_pink));
                mReceiptRecyclerHeader.setBackgroundColor(activity.getResources().getColor(R.color.primary_light_pink));

                break;
            }
            case Constants.ACTIVITY_ID_Sales_opportunities: {

                LinearLayout  mHeader = mView.findViewById(R.id.sales_opportunities_recycler_header_layout);
                mHeader.setBackgroundColor(activity.getResources().getColor(R.color.primary_light_pink));
                break;
            }
            case Constants.ACTIVITY_ID_Calendar_Activity_List: {

                LinearLayout       mListHeader = mView.findViewById(R.id.calendar_activity_list_header_layout);
                mListHeader.setBackgroundColor(activity.getResources().getColor(R.color.primary_light_pink));
                break;
            }
        }

        return mView;
    }

    public static boolean isDoubleNumber(String str) {

        // Accepts anything Double.valueOf parses. Leading and trailing spaces are trimmed, and
        // NaN, Infinity, 1e3, 0x1p3 and a trailing d or f as in 2.5f all count as numbers; 2,5
        // does not. null throws NullPointerException and an empty string throws
        // NumberFormatException; both are caught and give false.
        try {
            Double.valueOf(str);
            return true;

        } catch (Exception e) {

            return false;
        }
    }

    public static String pad(int c) {
        // Pads values 0 to 9 to two digits: 7 gives 07, 12 gives 12 and 123 stays 123. A negative
        // value also gets the prefix, so -3 gives 0-3.
        if (c >= 10)
            return String.valueOf(c);
        else
            return "0" + String.valueOf(c);
    }

    /**
     * Return true if there is internet connection and false if not,
     * As well, will show alert dialog to notify the user about the no internet connection.
     *
     * @param activity the actvity that need knowledge
     * @return return true if there is internet connection and false if not
     */
    public static boolean has_connection(Activity activity) {

        // Needs a finished connection: a network that is still connecting counts as none here,
        // unlike in networkConnectionAvailable.
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnected()) {
            return true;
        }

        // The dialog needs an Activity context. Its only button is OK with no listener, which just
        // closes it. The method returns false right after showing it, without waiting for the
        // user.
        AlertDialog.Builder alert_dialog_no_connection = new AlertDialog.Builder(activity);
        alert_dialog_no_connection.setIcon(R.drawable.ic_info_outline_black_24dp)
                .setTitle(R.string.alert_dialog_no_connection_header)
                .setMessage(R.string.alert_dialog_no_connection_message)
                .setPositiveButton(android.R.string.ok, null);

        AlertDialog alertDialog_No_Connection = alert_dialog_no_connection.create();
        alertDialog_No_Connection.show();

        return false;
    }

    /**
     * This method will refresh drawer item for current activity
     *
     * @param activity the current activity
     */
    public static void refreshDrawer(Activity activity) {

        // Does nothing for a null activity, or when the current layout has no
        // drawer_recycler_global.
        if (activity == null) return;
        RecyclerView drawerRecyclerView = activity.findViewById(R.id.drawer_recycler_global);
        if (drawerRecyclerView != null) {
            // Rebuilding through initDrawerLayout picks up permission changes made since the
            // drawer was first set up. A new adapter replaces the old one instead of the old one
            // being notified.
            List<DrawerItem> drawerItems = Constants.initDrawerLayout(activity);
            drawerRecyclerView.setAdapter(new NavigationDrawerAdapter(activity,drawerItems));
        }
    }

    /**
     * Initialize the drawer item , main adapter and click listener
     * *
     *
     * @param mActivity the current activity
     */
    public static void initializeDrawer(Activity mActivity) {

        // drawer_layout_global, drawer_recycler_global and tool_bar must all exist in the
        // activity's layout. A missing one makes the calls below throw, because only the
        // action-bar block is inside a try.
        DrawerLayout   drawerLayout         = mActivity.findViewById(R.id.drawer_layout_global);
        RecyclerView   drawerRecyclerView   = mActivity.findViewById(R.id.drawer_recycler_global);
        Toolbar        toolbar              = mActivity.findViewById(R.id.tool_bar);
        TextView       agentName            = mActivity.findViewById(R.id.drawer_agent_name_global);

        final CharSequence mTitle           = mActivity.getTitle();

        // Set up the drawer recycler view and its adapter
        drawerRecyclerView.setHasFixedSize(true);
        // The layout manager is set before the adapter; RecyclerView lays out no rows without one.
        drawerRecyclerView.setLayoutManager(new LinearLayoutManager(mActivity));

        List<DrawerItem> drawerItems = Constants.initDrawerLayout(mActivity);
        NavigationDrawerAdapter adapter = new NavigationDrawerAdapter(mActivity,drawerItems);
        drawerRecyclerView.setAdapter(adapter);

        // Casts the activity to AppCompatActivity. For any other activity the ClassCastException
        // is caught and printed, and the drawer toggle below is still attached to the toolbar.
        try {

            ((AppCompatActivity) mActivity).setSupportActionBar(toolbar);
            ((AppCompatActivity) mActivity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);  //Show back button or not
            ((AppCompatActivity) mActivity).getSupportActionBar().setHomeButtonEnabled(true);      //show home button or not
            ((AppCompatActivity) mActivity).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_menu_white_24dp); //set hamburger or back button

        }catch (Exception e) {

            e.printStackTrace();
        }

        // The toggle links the toolbar's home button to the drawer. drawer_open and drawer_close
        // supply the accessibility descriptions for opening and closing.
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(mActivity, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {

            @Override public void onDrawerOpened(View drawerView) {

                super.onDrawerOpened(drawerView);

                // Rebuilds the options menu so it reflects the open drawer. onDrawerClosed
                // rebuilds it again on close.
                mActivity.invalidateOptionsMenu();

                // Leaving a DocumentHTML screen through the drawer drops its Bluetooth printer
                // connection first.
                if (mActivity instanceof DocumentHTML) {
                    ((DocumentHTML) mActivity).disconnectFromBluetooth();
                }

                /***
                 * If the current activity is a settings activity
                 * and the settings were changed, start the export settings service
                 ***/
                if ((mActivity instanceof SystemSettings || mActivity instanceof AgentSettings || mActivity instanceof PermissionsSettingsActivity)) {

                    // Only reads IS_SETTINGS_CHANGE from the settings file. While it stays true,
                    // every time the drawer opens on one of the three settings screens
                    // ExportSettingsService is started again.
                    SharedPreferences settingsPreferences       = mActivity.getSharedPreferences(SETTINGS_SHARED_PREFRENCES, Context.MODE_PRIVATE);
                    boolean           settings_change           = settingsPreferences.getBoolean(IS_SETTINGS_CHANGE, false);
                    if (settings_change ) {
                        Intent intent = new Intent(mActivity, ExportSettingsService.class);
                        mActivity.startService(intent);
                    }
                }

                // Hides the keyboard of the focused view so it does not stay up over the opened
                // drawer.
                AppUtils.hideKeyboard(mActivity.getCurrentFocus());
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                mActivity.invalidateOptionsMenu();
            }
        };

        // setDrawerListener replaces any listener set before, so this toggle is the only one
        // receiving drawer events.
        drawerLayout.setDrawerListener(mDrawerToggle);

        // Sets the toolbar title from the activity title read at the top and clears any subtitle.
        toolbar.setTitle(mTitle);
        toolbar.setSubtitle("");

        /********************************************
         * Adding agent name
         ******************************************/

        displayActiveUserName(mActivity, agentName);
    }

    /***
     *  Adding agent name
     *
     * @param mActivity the activity that need to display user name
     * @param agentName text view to set active agent name
     */
    static public void displayActiveUserName(Activity mActivity , TextView agentName) {

        // Loads every stored sales man through LastDocumentHandler and shows the name of the first
        // one marked active. If none is active, the TextView keeps whatever text it had.
        LastDocumentHandler mLastDocumentHandler    = new LastDocumentHandler(mActivity);
        ArrayList<SalesMan> SalesManPasswordList    = new ArrayList<>();
        SalesManPasswordList                        = (ArrayList<SalesMan>) mLastDocumentHandler.getSalesManPasswordList();

        for (int i = 0; i < SalesManPasswordList.size(); i++) {

            if (SalesManPasswordList.get(i).isActiveUser()) {
                agentName.setText(SalesManPasswordList.get(i).getSlpName());
                // break stops at the first match, so when several rows are active only the first
                // one in list order is shown.
                break;
            }
        }
    }

    /***
     * get the active agent (the one whose isActiveUser() is true)
     * *
     * @param mActivity the activity that we need him info
     * @return return the active agent
     */
    static public SalesMan getActiveSalesMan(Activity mActivity) {


        // Does the same scan as displayActiveUserName. Returns the first sales man whose
        // isActiveUser is true, or null when none is, so callers have to check for null.
        LastDocumentHandler mLastDocumentHandler    = new LastDocumentHandler(mActivity);
        ArrayList<SalesMan> SalesManPasswordList    = new ArrayList<>();
        SalesManPasswordList                        = (ArrayList<SalesMan>) mLastDocumentHandler.getSalesManPasswordList();

        for (int i = 0; i < SalesManPasswordList.size(); i++) {

            if (SalesManPasswordList.get(i).isActiveUser()) {

                return SalesManPasswordList.get(i);
            }
        }

        return null;
    }

    /***
     * get the active agent (the one whose isActiveUser() is true)
     * *
     * @param mContext the context that we need him info
     * @return return the active agent
     */
    static public SalesMan getActiveSalesMan(Context mContext) {


        // Context variant for callers without an Activity. An argument typed as Activity picks the
        // Activity overload, which behaves the same.
        LastDocumentHandler mLastDocumentHandler    = new LastDocumentHandler(mContext);
        ArrayList<SalesMan> SalesManPasswordList    = new ArrayList<>();
        SalesManPasswordList                        = (ArrayList<SalesMan>) mLastDocumentHandler.getSalesManPasswordList();

        for (int i = 0; i < SalesManPasswordList.size(); i++) {

            if (SalesManPasswordList.get(i).isActiveUser()) {

                return SalesManPasswordList.get(i);
            }
        }

        return null;
    }

    public static void disconnectFromBluetooth(BluetoothPort mBluetoothPort) {

        // The disconnect runs inside the Runnable given to ApplicationLoader.runOnUIThread, so
        // this method can return before the port is closed. A null port is skipped. An IOException
        // or InterruptedException from disconnect is only printed.
        ApplicationLoader.runOnUIThread(()-> {

            if (mBluetoothPort != null) {
                try {
                    mBluetoothPort.disconnect();

                } catch (IOException | InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * @param fileExt The file type of the attachment.
     *
     * @return The resource ID of the icon used for this file type.
     */
    public static int getImageByFileExt(String fileExt) {

        int resourceId;

        // Matching is exact and case-sensitive, without the dot: pdf gets the PDF icon, but PDF,
        // .pdf or jpeg get the question-mark icon. A null extension throws NullPointerException
        // from the string switch.
        switch (fileExt) {
            case "mp4":
                resourceId = R.drawable.ic_local_movies_black_24dp;
                break;
            case "jpg":
            case "png":
            case "bmp":
                resourceId = R.drawable.ic_image_black_24dp;
                break;
            case "pdf":
                resourceId = R.drawable.ic_picture_as_pdf_black_24dp;
                break;
            case "txt":
                resourceId = R.drawable.ic_file_text_black_24dp;
                break;
            case "xls":
            case "xlsx":
                resourceId = R.drawable.ic_file_excel_black_24dp;
                break;
            default:
                resourceId = R.drawable.ic_file_question_black_24dp;
                break;
        }

        return resourceId;
    }

    /**
     * This method will share item information on social networks
     * @param mItem the item to share
     */
    public static void shareItem (Item mItem) {

        // A null item is ignored. Other failures in the synchronous part are caught below and
        // shown as a toast of the exception, for example a null barcode or image link, or a group
        // id that is not a number.
        if (mItem == null) return;

        try {

            // Works from the application context rather than an Activity. That is why each chooser
            // is started with FLAG_ACTIVITY_NEW_TASK: Android requires that flag to start an
            // activity from a context that is not an Activity.
            Context mContext = ApplicationLoader.context;

            StringBuilder mTextBilder = new StringBuilder();
            mTextBilder.append(String.format("%s: %s\n", mContext.getString(R.string.common_item_name) , mItem.getItemName()));
            mTextBilder.append(String.format("%s: %s\n", mContext.getString(R.string.common_item_code) , mItem.getItemCode()));
            mTextBilder.append(String.format("%s: %s\n", mContext.getString(R.string.item_details_dialog_price_bruto) , mItem.getItemPrice()));

            mTextBilder.append(String.format("%s %s\n",
                    mContext.getString(R.string.item_details_dialog_invetory_on_hand),
                    mItem.getInventoryObj().getOnHand()));

            // The barcode line is added only when the barcode is not empty; the name, code, price
            // and on-hand lines are always present.
            if (!mItem.getItemBarCode().isEmpty()) {
                mTextBilder.append(String.format("%s %s\n",
                        mContext.getString(R.string.item_details_dialog_bar_code),
                        mItem.getItemBarCode()));
            }

            /** Append the item group name */
            GeneralRoomHandler mGeneralRoomHandler = new GeneralRoomHandler((Application) mContext.getApplicationContext());

            // The group line comes last and has no trailing newline. Integer.parseInt throws
            // NumberFormatException for a group id that is not a number, which ends the share in
            // the catch block before anything opens.
            mTextBilder.append(String.format("%s: %s",
                    mContext.getString(R.string.common_group),
                    mGeneralRoomHandler.getItemGroupObject(Integer.parseInt(mItem.getItemGroupId())).getItmsGrpNam()));

            if (!mItem.getItemImageLink().isEmpty()) {

                String itemImageFileLink = mItem.getItemImageLink();
                // Only spaces are escaped: a link such as my item.jpg becomes my%20item.jpg and is
                // then appended after the server URL and the GetImage_ path segment.
                itemImageFileLink        = itemImageFileLink.replace(" ", "%20");
                String GetImageLink      = AppUtils.getServerURL(mContext) + "GetImage_/" + AppUtils.getToken(mContext)+ "/" + itemImageFileLink;

                File PATH_IMAGES         = new File(Const_Lib.PATH_IMAGES);
                // getLocalBitmapUri writes into this folder, so it has to exist before the
                // downloaded image arrives.
                if (!PATH_IMAGES.exists()) { //Make sure that the directory exists, and create it if not.
                    PATH_IMAGES.mkdirs();
                }

                File mLocalFile = new File(Const_Lib.PATH_IMAGES + "shareImage.jpg");
                // Removes the previous shareImage.jpg before the new download. getLocalBitmapUri
                // later writes a new one under the same name.
                if (mLocalFile.exists()) {mLocalFile.delete();} //Delete old share image if needed

                // Glide loads the bitmap asynchronously, so this method returns before sharing
                // starts, and an exception inside onResourceReady is outside this try. If the
                // download fails, CustomTarget's default onLoadFailed does nothing and no chooser
                // opens.
                Glide.with(mContext)
                        .asBitmap()
                        .load(GetImageLink)
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

                                mContext.startActivity(Intent.createChooser(new Intent()
                                        .setAction(Intent.ACTION_SEND)
                                        .setType("*/*")
                                        .putExtra(Intent.EXTRA_TEXT , mTextBilder.toString())
                                        .putExtra(Intent.EXTRA_STREAM , getLocalBitmapUri(resource ,mContext)), "Share via").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            }

                            // Nothing to release here: the bitmap is written to a file right away
                            // in onResourceReady and no view keeps it.
                            @Override
                            public void onLoadCleared(Drawable placeholder) {

                            }
                        });
            } else {

                // Without an image link only the text is shared, as text/plain.
                mContext.startActivity(Intent.createChooser(new Intent()
                        .setAction(Intent.ACTION_SEND)
                        .setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT ,  mTextBilder.toString()), "Share via").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }

        }catch (Exception e){

            e.printStackTrace();
            Toast.makeText(ApplicationLoader.context, e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /***
     * This method will print a label on the sewoo printer through
     * {@link il.co.quatevo.old_lib.tasks.TaskPrintLabel } and show the result <br>
     */
    public static void printLabel (int taskMode,
                                   String itemName,
                                   int mode,
                                   int barType,
                                   Context mContext,
                                   int printCount) {

        // TaskPrintLabel receives the values as strings in this fixed order: task mode, item name,
        // mode, bar type, print count. The task has to read the indexes in that same order.
        String[] param = new String[]{
                String.valueOf(taskMode),
                itemName,
                String.valueOf(mode),
                String.valueOf(barType),
                String.valueOf(printCount)
        };

        // The callback gets the task's JSON reply. ErrorCode 0 shows a fixed message; any other
        // code shows the whole reply through showJsonAlertDialog. A reply that is not JSON or has
        // no ErrorCode throws JSONException, which is printed, and no dialog appears.
        TaskPrintLabel mTaskPrintLabel = new TaskPrintLabel(mContext, (r_json) -> {

            try {
                JSONObject c = new JSONObject(r_json);

                if (c.getInt("ErrorCode") == 0) {
                    AppUtils.showAlertDialog(mContext, "הודפס בהצלחה!");
                } else {
                    AppUtils.showJsonAlertDialog(mContext,c,false);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        });

        mTaskPrintLabel.execute(param);
    }

    /**Get data for share on different activity or different application
     *
     * @param bitmap The item bitmap that will be share
     * @param context The Activity Context mean
     * @return the local processed file Uri ready for share
     */
    public static Uri getLocalBitmapUri(Bitmap bitmap  , Context context) {

        Uri bmpUri = null;

        try {

            // Writes to the same shareImage.jpg in Const_Lib.PATH_IMAGES on every call, replacing
            // the previous share. The folder must already exist; shareItem creates it before
            // loading the image.
            File file =  new File(Const_Lib.PATH_IMAGES + "shareImage.jpg");
            FileOutputStream out = new FileOutputStream(file);
            // The data is PNG despite the .jpg name. For PNG, Bitmap.compress ignores the quality
            // value of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            // insertImage copies the file into the device's MediaStore images and returns a
            // content URI string, and that URI is what the share intent carries. On IOException
            // the method returns null.
            bmpUri = Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), null, null));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }

    /***
     * Share Cart information on social networks or save it as a vcf file
     *
     * @param mCard the business partner object to parse to a vcf file
     */
    public static void shareCard(BPCard mCard) {

        // A null card is ignored. Null fields inside a card are written by String.format as the
        // text null.
        if (mCard == null) return;

        Context mContext = ApplicationLoader.context;

        // Builds a vCard 2.1 entry. In ADR the first two parts are post office box and extended
        // address, left empty by the two semicolons, so the mail address lands in the street part:
        // an address A is written as ADR;HOME:;;A. Only %s is used, so the default Locale changes
        // nothing in the output.
        StringBuilder fileContents = new StringBuilder(String.format(Locale.getDefault(),
                "BEGIN:VCARD\n" +                                       //start entry
                        "VERSION:2.1\n"+                                        //vCard version
                        "FN:%s\n" +                                             //Name
                        "TEL;CELL:%s\n" +                                       //First phone
                        "TEL;CELL:%s\n" +                                       //Second phone
                        "EMAIL:%s\n" +                                          //Email
                        "ADR;HOME:;;%s\n" +                                     //Address
                        "END:VCARD",                                                //End entry
                mCard.getCardName(),
                mCard.getPhone1(),
                mCard.getPhone2(),
                mCard.getEMail() ,
                mCard.getMailAddres()));

        try {
            // Writes to the Download folder on external storage and creates it if it is missing.
            File file  = new File(Environment.getExternalStorageDirectory() + "/Download");

            if (!file.exists()) { //Make sure that the directory exists, and create it if not.
                file.mkdirs();
            }
            // The file name is always vcard.vcf. FileWriter truncates the file, so each share
            // overwrites the previous card.
            File myFile = new File(String.format("%s/vcard.vcf",file));

            BufferedWriter output = new BufferedWriter(new FileWriter(myFile));
            output.write(fileContents.toString());
            output.close();

            // The authority "il.co.quatevo.provider" must match the FileProvider declared for the
            // app, and its paths must cover this folder. Otherwise getUriForFile throws
            // IllegalArgumentException, which the catch below only logs.
            Uri uriForFile =  FileProvider.getUriForFile(mContext, "il.co.quatevo.provider", myFile);

            // The read-URI grant is set on the inner send intent so the app the user picks can
            // open the file.
            mContext.startActivity(
                    Intent.createChooser(new Intent()
                            .setAction(Intent.ACTION_SEND)
                            .setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            .setType("*/*")
                            .putExtra(Intent.EXTRA_STREAM , uriForFile), "Share via").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));

        }catch (Exception e){

            e.printStackTrace();
        }
    }

    /***
     * This method will help to animate the collepse section event
     *
     * @param mCollapseLayout currnet section layout
     * @param mArrow the arrow that will be animated
     */
    public static void toggleSectionInput(View mCollapseLayout, View mArrow) {

        // The arrow's angle is the only record of state. Exactly 0 means collapsed, so the section
        // expands and the arrow turns to 180; any other angle collapses it and turns the arrow
        // back to 0. A second tap during the 250 ms turn reads an in-between angle and therefore
        // collapses.
        boolean expanded = mArrow.getRotation() == 0;

        mArrow.animate().setDuration(250).rotation(expanded ? 180 : 0);
        if (expanded) {
            ViewAnimationUtils.expand(mCollapseLayout);
        } else {
            ViewAnimationUtils.collapse(mCollapseLayout);
        }
    }


    /**
     * Delete apk file from downloads directory<br>
     * */
    public static void deleteFileFromDownloadDirectoryAndroid() {

        try {

            // Works on the public Downloads folder. If listFiles returns null, as it does when the
            // folder cannot be read, the loop throws and the exception is caught below.
            File myDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

            if (myDirectory != null) {

                for (File file1 : myDirectory.listFiles()) {

                    // Compares the path suffix case-sensitively, so x.apk is deleted but X.APK is
                    // kept. Subfolders are not searched.
                    if (file1.toString().endsWith(".apk")) {
                        File file = new File(file1.toString());

                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
            }

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public static String getActionByDocumentType(int documentType) {

        // Turns a document type code into an action string. Codes 1 to 6, 41 and 234000031 have
        // one, and any other code gives an empty string. For example 3 gives
        // ACTION_SALES_DELIVERY_NOTES, while 7 to 9 and 35, which getDocumentTypeName does name,
        // give an empty string.
        String action;

        switch (documentType) {

            case 1: {
                action = "ACTION_SALES_QUOTATION";
                break;
            }
            case 2: {
                action = "ACTION_SALES_ORDERS";
                break;
            }
            case 3: {
                action = "ACTION_SALES_DELIVERY_NOTES";
                break;
            }
            case 4: {
                action = "ACTION_SALES_INVOICES";
                break;
            }
            case 5: {
                action = "ACTION_SALES_RETURNS";
                break;
            }
            case 6: {
                action = "ACTION_Sales_A_R_Credit";
                break;
            }
            case 41: {
                action = "ACTION_Sales_RESERVE";
                break;
            }
            case 234000031: {
                action = "ACTION_Sales_RETURN_REQUEST";
                break;
            }
            default: {
                action = "";
            }
        }

        return action;
    }
}
