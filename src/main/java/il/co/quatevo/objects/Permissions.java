/*
 * Gathers the string keys for the app's switches and settings into one place as public static
 * final constants, so other code names a key through a Java field instead of retyping its text.
 * There is no logic, no shared state and no call order: every member is a String literal, and each
 * literal is distinct, so no two fields resolve to the same key. Most texts begin with enable_,
 * disable_ or force_, or end in _hide, but a field's name and its text follow no fixed rule, so a
 * key cannot be worked out from its name.
 */
package il.co.quatevo.objects;

/**
 * Declares only static constants and no instance state. Each field is a constant variable set from
 * a literal, so the Java compiler copies its text into every class that refers to it. After a
 * value is changed, every class that refers to it must be recompiled, or it keeps the old text.
 */
public class Permissions {
	public static final String PERMISSION_DEFAULT_PASSWORD = "955";

	/**
	 * This is a separate key from enable_bp_auto_numbering further down. The two texts differ, so
	 * a lookup by one never matches the other.
	 */
	public static final String PERMISSIONS_BP_series_number_auto = "bp_series_number_auto";
	
	public static final String PERMISSIONS_CUSTOMER_BP_HIDE_SWITCH = "customer_bp_hide";
	public static final String PERMISSIONS_CUSTOMER_CONTACTS_HIDE_SWITCH = "customer_contacts_hide";
	/**
	 * The name ends in HIDE but the text is an enable_ key. Only the text reaches any lookup, so
	 * the meaning of true or false for this key is settled where it is read, not by this name.
	 */
	public static final String PERMISSIONS_SAVED_DOCUMENTS_HIDE = "enable_saved_documents";
	
	public static final String PERMISSIONS_SN_ITEMS_HIDE_SWITCH = "sn_items_hide";

	public static final String PERMISSIONS_MANAGE_ITEMS_HIDE_SWITCH = "manage_items_hide";

	public static final String PERMISSIONS_ACTIVITY_LIST_HIDE = "activity_list_hide"; // Hides
																						// all
																						// activities
	public static final String PERMISSIONS_ACTIVITY_CALENDAR_HIDE = "activity_calendar_hide"; // Hides
																								// activity
																								// calendar

	public static final String PERMISSIONS_ENABLE_Sales_opportunity = "enable_sales_opportunity";
	/**
	 * The add, edit and lead keys reuse enable_sales_opportunity as a text prefix, but each is its
	 * own literal. Setting the base key sets none of them, and any link between them exists only
	 * in the code that reads them.
	 */
	public static final String PERMISSIONS_ENABLE_Sales_opportunity_add = "enable_sales_opportunity_add";
	public static final String PERMISSIONS_ENABLE_Sales_opportunity_edit = "enable_sales_opportunity_edit";
    public static final String PERMISSIONS_ENABLE_Sales_opportunity_lead = "enable_sales_opportunity_lead";
	public static final String PERMISSIONS_ENABLE_Business_Partner_add = "enable_bp_add";
	public static final String PERMISSIONS_ENABLE_Business_Partner_edit = "enable_bp_edit";
    public static final String PERMISSIONS_Enable_bp_auto_numbering = "enable_bp_auto_numbering";
	public static final String PERMISSIONS_ENABLE_Contact_Persons_edit = "enable_cp_edit";
	public static final String PERMISSIONS_ENABLE_Item_add = "enable_item_add";
	public static final String PERMISSIONS_ENABLE_Item_edit = "enable_item_edit";
	public static final String PERMISSIONS_GOODS_ISSUE_SWITCH = "enable_goods_issue";
	public static final String PERMISSIONS_GOODS_RECEIPT_SWITCH = "enable_goods_receipt";
	/**
	 * Its text ends in string_set, like item_groups_string_set further down. The two keys differ
	 * only by the enable_sync_ prefix, so take care not to swap them when either one is edited.
	 */
	public static final String PERMISSIONS_Enable_Sync_Item_Groups_String_Set = "enable_sync_item_groups_string_set";
    public static final String PERMISSIONS_Disable_sales_man_viewing_non_aging_switch = "disable_sales_man_viewing_non_aging_switch";
    public static final String PERMISSIONS_Disable_agent_access_to_all_saleman_reports ="disable_agent_access_to_all_salesman_reports";
    public static final String PERMISSIONS_Disable_agent_access_to_all_items_reports ="disable_agent_access_to_all_items_reports";
    public static final String PERMISSIONS_ENABLE_BUILD_QUERIES="enable_build_queries";
    public static final String PERMISSIONS_Disable_agent_access_to_all_activities ="disable_agent_access_to_all_activities";
    public static final String PERMISSIONS_WRITE_SYNC_LOGS ="write_sync_logs";
    public static final String PERMISSIONS_ENABLE_Display_non_inventory_managed_items = "enable_non_inventory_managed_items";
	/**
	 * enable_wms and the ALL keys below (enable_reports, enable_activities, enable_receipts,
	 * enable_customers, enable_item_catalog) are plain literals. The finer keys for the same areas
	 * are separate texts and are not computed from these.
	 */
	public static final String PERMISSIONS_ENABLE_ALL_WMS = "enable_wms";
    public static final String PERMISSION_ENABLE_LOCATION = "enable_location";
 
    public static final String PERMISSIONS_SYNC_ONLY_SALES_PRODUCTS = "sync_only_sales_products";

	public static final String PERMISSION_STOCK_COUNTING = "enable_stock_counting";
    public static final String PERMISSIONS_Enable_View_Item_price_List = "enable_view_item_price_list";

	public static final String PERMISSIONS_ALERT_BEFORE_CREATE_DOCUMENT = "alert_before_create_document";

	public static final String PERMISSION_ENABLE_CASH_REGISTER = "enable_cash_register";
	public static final String PERMISSION_ENABLE_ALL_REPORTS = "enable_reports";
	public static final String PERMISSION_ENABLE_ALL_ACTIVITIES = "enable_activities";
	public static final String PERMISSION_ENABLE_ALL_RECEIPT = "enable_receipts";
	public static final String PERMISSIONS_ENABLE_ALL_CUSTOMER = "enable_customers";
    public static final String PERMISSIONS_ENABLE_ALL_ITEMS = "enable_item_catalog";
	public static final String PERMISSIONS_STOCK_WAREHOUSE_REPORT_SWITCH = "enable_stock_warehouse_report";

    //reports
    public static final String PERMISSIONS_ENABLE_PERSONAL_REPORTS = "enable_personal_reports";
	public static final String PERMISSIONS_ENABLE_DRAFT_COPY_REPORTS = "enable_draft_copy";
    public static final String PERMISSIONS_ENABLE_TRACK_REPORTS = "enable_track_reports";
    public static final String PERMISSIONS_ENABLE_ITEM_SALES_REPORTS = "enable_item_sales";
    public static final String PERMISSIONS_ENABLE_CUSTOMER_DEBT_AGING_REPORTS = "enable_customer_debt_aging";
    public static final String PERMISSIONS_ENABLE_DISTRIBUTION_REPORTS = "enable_distribution";
	public static final String PERMISSIONS_Disable_agent_access_to_all_document_copys = "disable_access_to_all_document_copys";
	public static final String PERMISSIONS_Disable_agent_access_to_all_report_copys = "disable_access_to_all_report_copys";
	/**
	 * This is the only text in the class that starts with permissions_. Stripping the PERMISSIONS_
	 * prefix from a field name and lowercasing the rest does not give its key here, nor for fields
	 * such as SN_ITEMS_HIDE_SWITCH, so always refer to the field.
	 */
	public static final String PERMISSIONS_Disable_agent_view_another_agent_dashboard = "permissions_disable_agent_view_another_agent_dashboard";
	public static final String PERMISSIONS_Disable_agent_access_to_all_customers = "disable_access_to_all_customers";
	public static final String PERMISSIONS_Disable_agent_access_to_all_service_calls = "disable_agent_access_to_all_service_calls";
	public static final String PERMISSIONS_ENABLE_Force_opening_documents_in_adobe_reader = "enable_force_opening_documents_in_adobe_reader";
    /**
     * The five force_enter_customer_ keys are independent literals; each is looked up on its own,
     * and no shared prefix lookup reaches them together.
     */
    public static final String PERMISSIONS_FORCE_ENTER_CUSTOMER_ID = "force_enter_customer_id";
	public static final String PERMISSIONS_FORCE_ENTER_CUSTOMER_EMAIL = "force_enter_customer_email";
	public static final String PERMISSIONS_FORCE_ENTER_CUSTOMER_PHONE = "force_enter_customer_phone";
	public static final String PERMISSIONS_FORCE_ENTER_CUSTOMER_CITY = "force_enter_customer_city";
	public static final String PERMISSIONS_FORCE_ENTER_CUSTOMER_STREET = "force_enter_customer_street";
	/**
	 * Unlike the enable_, disable_ and force_ texts around it, this key has no on/off word, and
	 * nothing in this class fixes what type of value is kept under it.
	 */
	public static final String PERMISSIONS_NUMBER_AMOUNT_AFTER_DOT = "number_amount_after_dot";
	public static final String PERMISSIONS_Disable_agent_all_graph ="disable_agent_all_graph";
	public static final String PERMISSIONS_FORCE_AGENT_TO_DOC = "force_agent_to_doc";

	public static final String PERMISSIONS_ALLOWED_CREATE_DOC_OR_DRAFT = "allowed_create_doc_or_draft";

	public static final String PERMISSIONS_DISABLE_CHANGE_ITEM_PRICE = "disable_editing_item_price";

	public static final String PERMISSIONS_DISABLE_CHANGE_ITEM_DISCOUNT = "disable_change_item_discount";

	public static final String PERMISSIONS_DISABLE_CHANGE_ITEM_PRICE_AFTER_DISCOUNT = "disable_change_item_price_after_discount";

	public static final String PERMISSIONS_ENABLE_RECEIPTS_CREDIT_CARD = "enable_receipts_credit_card";

	public static final String PERMISSIONS_PICK_LIST = "enable_pick_list";

    public static final String PERMISSIONS_PROMOTION = "enable_promotion";
    /**
     * chosen_factor_num and chosen_factor_new below differ only in their last word. They are two
     * keys, not one key under two names.
     */
    public static final String PERMISSIONS_CHOSEN_FACTOR_NUM = "chosen_factor_num" ;

	public static final String PERMISSIONS_CHOSEN_FACTOR_NEW = "chosen_factor_new" ;

	public static final String PERMISSIONS_ENABLE_Watching_price_lists = "enable_watching_price_lists";

	public static final String PERMISSIONS_ENABLE_RECEIPT_FROM_PRODUCTION = "receipt_from_production";


    public static final String PERMISSIONS_FORCE_SIGN_NAME = "force_sign_name";
    public static final String PERMISSIONS_FORCE_SIGN_PHONE = "force_sign_phone";
    public static final String PERMISSIONS_FORCE_SIGN_ID = "force_sign_id";
    /**
     * The name reads DATE_AND_TIME while the text reads time_and_date. If the key is ever typed
     * out anywhere instead of going through this field, copy the text exactly.
     */
    public static final String PERMISSIONS_FORCE_DATE_AND_TIME = "force_time_and_date";

	public static final String PERMISSIONS_ENABLE_OLD_SAVED_DOC = "old_saved_doc";
	public static final String PERMISSIONS_SHOW_LAYOUT_OLD_SAVED_DOC = "show_old_saved_doc";

    public static final String PERMISSIONS_FILTER_DOC_TYPE_IN_COPY_DOC ="filter_docs_in_doc_copy";

	/**
	 * This name lacks the PERMISSION prefix, as does DRAWER_ITEM_Reports_sap_query, yet it shares
	 * the same pool of texts. A new key must therefore not reuse settings_imported.
	 */
	public static final String SETTINGS_IMPORTED = "settings_imported";

	public static final String PERMISSIONS_ENABLE_SUPPORT_PACK_FACTOR = "enable_support_pack_factor";

	public static final String PERMISSIONS_ENABLE_CHANGE_PACK_FACTOR = "enable_change_pack_factor";

	public static final String PERMISSIONS_TRANSFER_ACCOUNT = "transfer_account";
	/**
	 * transfer_account_code extends the text of transfer_account but is its own key, so reading
	 * one never returns the value stored under the other.
	 */
	public static final String PERMISSIONS_TRANSFER_ACCOUNT_CODE = "transfer_account_code";

    public static final String PERMISSIONS_ENABLE_WATCH_TRANSFER_REQUEST = "enable_watch_transfer_request";

	public static final String PERMISSIONS_STOCK_TRANSFER_SWITCH = "enable_stock_transfer";
	public static final String PERMISSIONS_STOCK_COLLECTION = "enable_collection";
	public static final String PERMISSIONS_STOCK_TRANSFER_REQUEST_SWITCH = "enable_stock_transfer_request";
	public static final String	PERMISSIONS_STOCK_TRANSFER_COPY_LIST_SWITCH = "enable_stock_transfer_copy_list";

    public static final String PERMISSIONS_ENABLE_ALL_PURCHASES = "enable_purchases";
	public static final String PERMISSIONS_ENABLE_ALL_SALES = "enable_sales";
	public static final String PERMISSIONS_ENABLE_SERVICE_CALL = "enable_service_call";
	public static final String PERMISSIONS_ENABLE_ALL_PRODUCTION = "enable_production";
	public static final String PERMISSIONS_ENABLE_SUPPLY_CHAIN = "enable_supply_chain";

    //purchases
	public static final String PERMISSIONS_ENABLE_Purchases_Quotations = "enable_purchase_quotations";
	public static final String PERMISSIONS_ENABLE_Creating_return_request = "enable_creating_return_request";
	public static final String PERMISSIONS_ENABLE_Purchases_Module_Request_Purchase = "enable_module_request_purchase";
	public static final String PERMISSIONS_ENABLE_Purchases_Module_Purchase_Order = "enable_purchases_module_purchase_order";
	public static final String PERMISSIONS_ENABLE_Purchases_Module_Purchase_Goods_Receipt_Po = "enable_module_goods_receipt_po";

    //sales
    public static final String PERMISSIONS_ENABLE_Disable_sales_man_viewing_all_opportunities = "disable_sales_man_viewing_all_opportunities";
    public static final String PERMISSIONS_DISABLE_SALES_MAN_to_change_items_display = "disable_sales_change_items_display";
    public static final String PERMISSIONS_DISABLE_SALES_MAN_to_share_customer_receivables_report = "disable_sales_man_share_customer_receivables_report";
	public static final String PERMISSIONS_DISABLE_SALES_MAN_to_create_item_catalog_pdf = "disable_sales_create_item_catalog_pdf";
	/**
	 * This field is named DRAWER_ITEM_ rather than PERMISSIONS_, but it sits among the sales keys,
	 * and its text reports_sap_query must stay distinct from every other literal here.
	 */
	public static final String DRAWER_ITEM_Reports_sap_query = "reports_sap_query";

	public static final String PERMISSIONS_ENABLE_Creating_orders = "enable_creating_orders";
	public static final String PERMISSIONS_ENABLE_Creating_quotations = "enable_creating_quotations";
	public static final String PERMISSIONS_ENABLE_Creating_invoices = "enable_creating_invoices";
	public static final String PERMISSIONS_ENABLE_Discount_document = "enable_discount_document";
	public static final String PERMISSIONS_ENABLE_Creating_reserve_invoices = "enable_creating_reserve_invoices";
	public static final String PERMISSIONS_ENABLE_Creating_Returns = "enable_creating_returns";
	public static final String PERMISSIONS_ENABLE_Creating_delivery_notes = "enable_delivery_notes";
	public static final String PERMISSIONS_ENABLE_Uploading_attached_file = "enable_uploading_attached_file";
	public static final String PERMISSIONS_ENABLE_Creating_receipts = "enable_creating_receipts";
	public static final String PERMISSIONS_ENABLE_Creating_AR_credit = "enable_creating_ar_credit";
	public static final String PERMISSIONS_REMIND_SET_DELIVERY_DATE_IN_DOCUMENT = "remind_set_delivery_date";
	public static final String PERMISSIONS_FORCE_DRIVER_NAME = "force_driver_name";

	/**
	 * The name says HIDE while its text is enable_time_clock. Callers receive only the text, so
	 * the sense of a true or false value is decided where it is read.
	 */
	public static final String PERMISSIONS_TIME_CLOCK_HIDE = "enable_time_clock";

	public static final String PERMISSIONS_Active_Item_Groups_String_Set = "item_groups_string_set";
    public static final String PERMISSIONS_enable_limit_item_price_list = "enable_limit_item_price_list";
	public static final String PERMISSIONS_enable_view_document_profit = "enable_view_document_profit";
	public static final String PERMISSIONS_enable_view_item_profit = "enable_view_item_profit";
	public static final String PERMISSIONS_enable_limit_item_profit = "enable_limit_item_profit";
	/**
	 * In wording, the seekbar_ texts pair with enable_limit_item_profit and
	 * enable_limit_item_price_list above, but they are independent keys. Nothing in this class
	 * ties one to the other.
	 */
	public static final String PERMISSIONS_seekbar_limit_profit = "seekbar_limit_profit";
	public static final String PERMISSIONS_seekbar_limit_item_price_list = "seekbar_limit_price_list";
	public static final String PERMISSIONS_collection_enable_delete_item = "enable_delete_item_in_collection";
	public static final String PERMISSIONS_PREVENT_CREATE_DOC_IN_OBLIGO = "prevent_create_doc_in_obligo";
	public static final String PERMISSIONS_ENABLE_ADD_FREE_TEXT_TO_ITEM_IN_DOCUMENT = "enable_add_free_text_to_item_in_document";
	public static final String PERMISSIONS_Enable_free_text_items = "enable_free_text_items";
	/**
	 * free_text_item_code and free_text_item_name sit beside the enable_free_text_items switch but
	 * have no on/off word in their text. This class does not say what kind of value they hold.
	 */
	public static final String PERMISSIONS_Free_text_item_code = "free_text_item_code";
	public static final String PERMISSIONS_Free_text_item_name = "free_text_item_name";
	public static final String PERMISSIONS_ENABLE_Import_sales_man_sales_report = "enable_import_sales_man_sales_report";
	public static final String PERMISSIONS_ENABLE_Import_open_document_report = "enable_import_open_document_report";
	public static final String PERMISSIONS_ENABLE_Import_document_copy_report = "enable_import_document_copy_report";
	public static final String PERMISSIONS_ENABLE_Import_receipt_copy_report = "enable_import_receipt_copy_report";
	public static final String PERMISSIONS_ENABLE_Import_general_ledger_report = "enable_import_general_ledger_report";
	public static final String PERMISSIONS_ENABLE_PRODUCTION_ORDER = "enable_production_order";
	public static final String PERMISSIONS_ENABLE_Opening_attached_file = "enable_opening_attached_file";
	public static final String PERMISSIONS_ENABLE_POD = "enable_pod";
    public static final String PERMISSIONS_ENABLE_POD_CONFIRMATION =   "enable_pod_confirmation";
    public static final String PERMISSIONS_ENABLE_EQUIPMENT_CARD =   "enable_equipment_card";
    public static final String PERMISSIONS_ENABLE_VIEW_ALL_MEASUREMENT_UNIT_SWITCH = "enable_view_all_measurement_unit_switch";
    public static final String PERMISSIONS_ENABLE_ALL_SAVED_DOCUMENTS = "enable_all_saved_documents";
	public static final String PERMISSIONS_ENABLE_ALL_SERVICE = "enable_all_service_call";
	public static final String PERMISSIONS_DISABLE_SALES_MAN_VIEWING_ALL_VISIT_CARDS = "disable_sales_man_viewing_all_visit_cards";
	public static final String PERMISSIONS_force_agent_select_card_in_doc_copy = "force_agent_select_card_in_doc_copy";
	/**
	 * These fields carry pod only in their Java names. Their texts
	 * (show_warning_doc_without_packs, enable_print_sticker,
	 * disable_creating_doc_items_not_packed) do not contain pod, so searching the key texts for
	 * pod will not find them.
	 */
	public static final String PERMISSIONS_pod_show_warning_doc_without_packs = "show_warning_doc_without_packs";
	public static final String PERMISSIONS_pod_enable_sticker_print = "enable_print_sticker";
	public static final String PERMISSIONS_pod_disable_creating_doc_items_not_packed = "disable_creating_doc_items_not_packed";
	public static final String PERMISSIONS_force_agent_select_card_in_doc_transfer_request_copy = "force_agent_select_card_in_doc_transfer_request_copy";
	/**
	 * The name begins with ENABLE_, but its text is plain manager_password with no enable_ prefix.
	 */
	public static final String PERMISSIONS_ENABLE_Manager_password = "manager_password";
	public static final String PERMISSIONS_AUTO_SEND_DOCUMENTS_LOG = "auto_send_documents_log";
    public static final String PERMISSIONS_ALLOWED_ITEM_WEIGHT = "allowed_item_weight";

    public static final String PERMISSIONS_DISABLE_CHANGE_ITEM_PRICE_IN_ITEM_HISTORY = "disable_change_item_price_in_item_history";
    /**
     * Before adding a key, search the class for its text. The compiler accepts two constants with
     * equal values, and that would make two names read and write the same key.
     */
    public static final String PERMISSIONS_DISABLE_SALES_MAN_COPY_TO = "disable_sales_man_copy_to";


}
