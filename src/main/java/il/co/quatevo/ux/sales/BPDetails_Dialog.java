/*
 * Shows one business partner card in a full-screen dialog with a side column of section buttons:
 * main details, payment terms and balances, attachments, addresses, general ledger, debt aging,
 * contacts, user-defined fields, a general table and item history. The constructor fills the fixed
 * fields from the card and from Room lookups, then wires every button. Tapping a section shows its
 * layout and hides the others, and most sections start a background request whose callback parses
 * JSON and fills text views or a RecyclerView. The inner AsyncTasks post the saved token and the
 * card code to server endpoints and return the body, or "Fail" on any error. Static fields hold
 * the activity, card and several recyclers of the most recently built dialog, so static methods
 * such as set_bp_addresses_list and refresh_address can update it from outside.
 */
package il.co.quatevo.ux.sales;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.transition.TransitionManager;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.crash.FirebaseCrash;

import il.co.quatevo.R;
import il.co.quatevo.adapters.AttachmentFilesAdapter;
import il.co.quatevo.adapters.BPAddresses_Bill_Adapter;
import il.co.quatevo.adapters.BPAddresses_Ship_Adapter;
import il.co.quatevo.adapters.BPDialogContactsAdapter;
import il.co.quatevo.adapters.BPItemHistoryAdapter;
import il.co.quatevo.adapters.BPTableAdapter;
import il.co.quatevo.adapters.CustomDividerDecoration;
import il.co.quatevo.adapters.DebtAgingForBpCardAdapter;
import il.co.quatevo.adapters.DebtAgingForCardDocListAdapter;
import il.co.quatevo.adapters.GeneralLedgerAdapter;
import il.co.quatevo.adapters.UDFDocumentAdapter;
import il.co.quatevo.db.Constants;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.objects.BPTable;
import il.co.quatevo.objects.DebtAgingResultForBp;
import il.co.quatevo.objects.DocumentType;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.BPAddresses;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.BPGroup;
import il.co.quatevo.old_lib.objects.ContactPerson;
import il.co.quatevo.old_lib.objects.ContactPersonList;
import il.co.quatevo.old_lib.objects.FileAttachment;
import il.co.quatevo.old_lib.objects.FileAttachmentList;
import il.co.quatevo.old_lib.objects.GeneralLedger;
import il.co.quatevo.old_lib.objects.ItemHistory;
import il.co.quatevo.old_lib.objects.Obligo;
import il.co.quatevo.old_lib.objects.PriceListListObject;
import il.co.quatevo.old_lib.objects.SalesMan;
import il.co.quatevo.old_lib.objects.udf.DocumentUDF;
import il.co.quatevo.old_lib.objects.udf.UDF1TableMain;
import il.co.quatevo.old_lib.tasks.TaskGetBPCumulativeBalance;
import il.co.quatevo.old_lib.tasks.Task_General_Ledger_Report;
import il.co.quatevo.old_lib.tasks.Task_GetAgingofReceivablesReportCollapseByCard;
import il.co.quatevo.old_lib.tasks.Task_Get_Document_HTML;
import il.co.quatevo.old_lib.tasks.bp_card.TaskGetBPCardAddresses;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.ux.AddNewBP_Dialog;
import il.co.quatevo.ux.BPActivity;
import il.co.quatevo.ux.Dialog_BP_Addresses;
import il.co.quatevo.ux.reports.Reports;
import il.co.quatevo.ux.wms.StockTransferActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor builds the whole dialog and needs the host activity and the card. The host's
 * type decides which actions appear: Sales and StockTransferActivity get the add-to-cart button,
 * BPActivity gets the add button on the address, contacts and attachments sections, and a Sales
 * host with the suppliers module gets purchase documents in the create spinner.
 */
public class BPDetails_Dialog extends Dialog {


	/**
	 * Price list row looked up in Room by the card's price list number. The constructor reads its
	 * name into the ListNum field, so the lookup has to find a row for construction to finish.
	 */
	private PriceListListObject object;
	/**
	 * Static, like act and the address and attachment recyclers, so the static methods can reach
	 * the dialog. Each new dialog overwrites these fields, so static callers act on the most
	 * recently constructed dialog.
	 */
	private static BPCard bp;

	/**
	 * Filled by the static setAttachmentFileList when the attachments task finishes.
	 */
	private static RecyclerView attachmentFilesRecycler;
	private RecyclerView userDefinedFiledsRecycler;
	/**
	 * Row of the ledger list whose document is being fetched. The fetch callback in
	 * getCurrentDocFromGeneralLedgar uses it to hide that row's progress indicator and show its
	 * open-document icon again.
	 */
	private GeneralLedgerAdapter.ItemsViewHolder viewHolder;
	private DebtAgingForCardDocListAdapter.ViewHolder holder;
	/**
	 * "settings_preferences" keeps the item history document type position and the debt aging
	 * period, so both survive between openings of the dialog.
	 */
	private SharedPreferences mSettingPreferences;
	private GeneralRoomHandler generalRoomHandler;

	private static BPDialogContactsAdapter contacts_adapter;
	private RecyclerView contactsRecycler;
	private RecyclerView debtAginRecyclerView;
	private RecyclerView open_balance_recycler;
	/**
	 * Result of the first debt aging load. The reload from the period picker keeps its own local
	 * result and passes it to the existing adapter instead of replacing this field.
	 */
	private DebtAgingResultForBp result;

	private static Activity act;

	private TextView sales_man_name, obligo_tv, obligo_deviation, cumulative_discount, cumulative_balance_tv,
			total_open_delivery_note_tv, total_open_orders_tv, checks_not_deposited;
	private ImageButton button_add_more_to_bp;
	private Spinner mSpinnerYouCanAlso;
	private LinearLayout main_details_view_btn_tv, layout_to_bill, layout_to_ship, navigation_drawer_layout;
	/**
	 * "permissions_preferences" is read by openSales. A flag that is not stored counts as allowed.
	 */
	private SharedPreferences mPermissionsPreferences;

	// Call
	private ImageButton btn_call_phone1, btn_call_phone2, btn_call_cellular;

	private static RecyclerView bp_dialog_addresses_bill_recycler, bp_dialog_addresses_ship_recycler;
	/**
	 * Cache for the contacts section. Null means the contacts have not loaded yet, or the last
	 * load failed and should be tried again.
	 */
	private ContactPersonList contactPersonList;

	/**
	 * True while a document HTML fetch started from the ledger list is running. It blocks a second
	 * fetch until the task's callback clears it.
	 */
	public boolean is_start_task_doc_html = false;

	/**
	 * Inflates the layout, resolves the price list, group and sales person from Room, fills the
	 * fixed card fields and wires every button. Section contents other than main details are
	 * fetched only when their button is tapped.
	 */
	public BPDetails_Dialog(Activity activity, final BPCard bp_card) {
		super(activity, R.style.CustomDialogStyle);
		act = activity;
		bp = bp_card;
		setContentView(R.layout.bp_details_dialog);
		generalRoomHandler = new GeneralRoomHandler(act.getApplication());

		object = generalRoomHandler.getPriceListName(String.valueOf(bp_card.getPriceListNum()));

		mSettingPreferences = act.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
		mPermissionsPreferences = act.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);

		TextView card_code = (TextView) findViewById(R.id.card_code);
		TextView card_type = (TextView) findViewById(R.id.card_type);
		final TextView email = (TextView) findViewById(R.id.EMail);
		TextView phone = (TextView) findViewById(R.id.card_phone);
		TextView additional_phone = (TextView) findViewById(R.id.card_additional_phone);
		TextView cellular = (TextView) findViewById(R.id.card_cellular);
		TextView fax = (TextView) findViewById(R.id.card_fax);
		TextView cntctprsn = (TextView) findViewById(R.id.CntctPrsn);
		final TextView notes = (TextView) findViewById(R.id.Notes);
		TextView credit_line = (TextView) findViewById(R.id.CreditLine);
		TextView discount = (TextView) findViewById(R.id.card_discount);
		TextView list_num = (TextView) findViewById(R.id.ListNum);
		final TextView Free_Text = (TextView) findViewById(R.id.Free_Text);
		TextView bp_name = (TextView) findViewById(R.id.card_bp_name);
		TextView company_id = (TextView) findViewById(R.id.companyID);
		TextView bp_group_name = (TextView) findViewById(R.id.bp_group_name);
		// A missing group, or a group without a name, leaves the field empty instead of failing.
		BPGroup bpGroup = generalRoomHandler.getGroupByID(bp_card.getGroup_Code());
		bp_group_name.setText(bpGroup != null && bpGroup.GroupName != null ? bpGroup.GroupName : "");
		sales_man_name = (TextView) findViewById(R.id.sales_man_name);

		mSpinnerYouCanAlso = (Spinner) findViewById(R.id.bp_spinner_you_can_also);


		obligo_tv = (TextView) findViewById(R.id.bp_details_dialog_obligo_tv);
		obligo_deviation = (TextView) findViewById(R.id.sales_dialog_payment_notifications_obligo_deviation);
		TextView payment_terms = (TextView) findViewById(R.id.bp_details_dialog_payment_terms);
		notes.setMovementMethod(new ScrollingMovementMethod());
		cumulative_discount = (TextView) findViewById(R.id.bp_cumulative_discount);
		cumulative_balance_tv = (TextView) findViewById(R.id.bp_details_dialog_Cumulative_Balance);
		total_open_delivery_note_tv = (TextView) findViewById(R.id.bp_details_dialog_Total_Open_Delivery_Note);
		total_open_orders_tv = (TextView) findViewById(R.id.bp_details_dialog_Total_Open_Orders);
		checks_not_deposited = (TextView) findViewById(R.id.sales_dialog_payment_notifications_checks_not_deposited);


		LinearLayout left_info_linearLayout = (LinearLayout) findViewById(R.id.bp_details_dialog_left_info_linear_layout);


		navigation_drawer_layout = (LinearLayout) findViewById(R.id.bp_dialog_navigation_buttons_container);
		LinearLayout main_details_layout = (LinearLayout) findViewById(R.id.bp_dialog_main_details_layout);
		LinearLayout payment_terms_layout = (LinearLayout) findViewById(R.id.bp_dialog_payment_terms_layout);
		LinearLayout attachments_layout = (LinearLayout) findViewById(R.id.bp_dialog_attachments_layout);
		LinearLayout address_layout = (LinearLayout) findViewById(R.id.bp_dialog_address_layout);
		LinearLayout general_ledger_layout = (LinearLayout) findViewById(R.id.bp_dialog_general_ledger_layout);
		LinearLayout bp_dialog_debt_aging_layout = (LinearLayout) findViewById(R.id.bp_dialog_debt_aging_layout);
		final LinearLayout contacts_layout = (LinearLayout) findViewById(R.id.bp_dialog_contacts_layout);
		LinearLayout user_defined_fileds_layout = (LinearLayout) findViewById(R.id.bp_dialog_user_defined_fileds_layout);
		LinearLayout general_table_layout = (LinearLayout) findViewById(R.id.general_table_layout_layout);
		LinearLayout bp_history_layout = (LinearLayout) findViewById(R.id.bp_history_layout);


		main_details_view_btn_tv = (LinearLayout) findViewById(R.id.main_details_view_tv_btn);
		LinearLayout payment_terms_view_btn_tv = (LinearLayout) findViewById(R.id.payment_terms_view_tv_btn);
		LinearLayout attachments_view_btn_tv = (LinearLayout) findViewById(R.id.attachments_view_tv_btn);
		LinearLayout address_view_btn_tv = (LinearLayout) findViewById(R.id.address_view_tv_btn);
		LinearLayout general_ledger_view_btn_tv = (LinearLayout) findViewById(R.id.general_ledger_view_tv_btn);
		LinearLayout debt_aging_view_btn_tv = (LinearLayout) findViewById(R.id.debt_aging_view_tv_btn);
		final LinearLayout contacts_view_btn_tv = (LinearLayout) findViewById(R.id.bp_dialog_contacts_view_tv_btn);
		LinearLayout user_defined_fileds_view_btn_tv = (LinearLayout) findViewById(R.id.bp_dialog_user_defined_fileds_view_tv_btn);
		LinearLayout general_table_btn_tv = (LinearLayout) findViewById(R.id.general_table_btn_tv);
		LinearLayout bp_history_btn_tv = (LinearLayout) findViewById(R.id.bp_history_btn_tv);


		ImageButton toggle_drawer_btn = (ImageButton) findViewById(R.id.bp_dialog_toggle_drawer_btn);
		ImageButton bp_dialog_close_dialog = (ImageButton) findViewById(R.id.bp_dialog_close_dialog);
		ImageButton button_bp_dialog_edit = (ImageButton) findViewById(R.id.button_bp_dialog_edit);
		button_add_more_to_bp = (ImageButton) findViewById(R.id.button_add_cp_to_bp);
		// Hidden at start. Only the address, contacts and attachments sections show it, and only
		// when the host is a BPActivity.
		button_add_more_to_bp.setVisibility(View.GONE);
		FloatingActionButton button_bp_dialog_add_to_cart = (FloatingActionButton) findViewById(R.id.button_bp_dialog_add_to_cart);
		attachmentFilesRecycler = (RecyclerView) findViewById(R.id.bp_dialog_attachments_recycler);
		userDefinedFiledsRecycler = (RecyclerView) findViewById(R.id.bp_dialog_ser_defined_fileds_recycler);

		bp_dialog_addresses_bill_recycler = (RecyclerView) findViewById(R.id.bp_dialog_addresses_bill_recycler);
		bp_dialog_addresses_ship_recycler = (RecyclerView) findViewById(R.id.bp_dialog_addresses_ship_recycler);

		layout_to_bill = (LinearLayout) findViewById(R.id.layout_to_bill);
		layout_to_ship = (LinearLayout) findViewById(R.id.layout_to_ship);

		// Call
		btn_call_phone1 = (ImageButton) findViewById(R.id.btn_call_phone1);
		btn_call_phone2 = (ImageButton) findViewById(R.id.btn_call_phone2);
		btn_call_cellular = (ImageButton) findViewById(R.id.btn_call_cellular);

		// Each call button dials only a non-empty number. A null or blank number makes the tap do
		// nothing.
		btn_call_phone1.setOnClickListener(v -> {
			if (bp_card.getPhone1()!=null&&!bp_card.getPhone1().isEmpty())
				AppUtils.call(activity,bp_card.getPhone1());
		});

		btn_call_phone2.setOnClickListener(v -> {
			if (bp_card.getPhone2()!=null&&!bp_card.getPhone2().isEmpty())
				AppUtils.call(activity,bp_card.getPhone2());
		});

		btn_call_cellular.setOnClickListener(v -> {
			if (bp_card.Cellular!=null&&!bp_card.Cellular.isEmpty())
				AppUtils.call(activity,bp_card.Cellular);
		});

		ImageView arrow_to_bill = (ImageView) findViewById(R.id.arrow_to_bill);
		ImageView arrow_to_ship = (ImageView) findViewById(R.id.arrow_to_ship);

		// Each address header keeps its own toggle, which starts at false. The first tap runs a
		// delayed transition, rotates the arrow to 90 degrees and expands the list. The next tap
		// turns the arrow to 180 degrees and collapses the list.
		layout_to_bill.setOnClickListener(new View.OnClickListener() {
			boolean toggle = false;

			@Override
			public void onClick(View v) {
				if (!toggle) {
					TransitionManager.beginDelayedTransition(bp_dialog_addresses_bill_recycler);
					arrow_to_bill.animate().rotation(90).setDuration(300).start();
					bp_dialog_addresses_bill_recycler.setVisibility(View.VISIBLE);

				} else {
					arrow_to_bill.animate().rotation(180).setDuration(300).start();
					bp_dialog_addresses_bill_recycler.setVisibility(View.GONE);
				}
				toggle = !toggle;
			}
		});

		// Works the same way as the billing header, for the shipping address list.
		layout_to_ship.setOnClickListener(new View.OnClickListener() {
			boolean toggle = false;

			@Override
			public void onClick(View v) {
				if (!toggle) {
					TransitionManager.beginDelayedTransition(bp_dialog_addresses_ship_recycler);
					arrow_to_ship.animate().rotation(90).setDuration(300).start();
					bp_dialog_addresses_ship_recycler.setVisibility(View.VISIBLE);

				} else {
					arrow_to_ship.animate().rotation(180).setDuration(300).start();
					bp_dialog_addresses_ship_recycler.setVisibility(View.GONE);
				}
				toggle = !toggle;
			}
		});


		// The add-to-cart button is shown only for the two hosts that can take the chosen card.
		if (activity instanceof Sales || activity instanceof StockTransferActivity) {
			button_bp_dialog_add_to_cart.setVisibility(View.VISIBLE);
		}

		// Opens the card editor in mode 0 for the same card, then closes this dialog.
		button_bp_dialog_edit.setOnClickListener(view -> {
			new AddNewBP_Dialog(act, bp_card, 0).show();
			dismiss();
		});

		// A Sales host gets the card through OnBPDetails_Dialog, so it has to implement that
		// interface. StockTransferActivity gets it through setSelectedBP with true. The dialog
		// closes in both cases and stays open for any other host.
		button_bp_dialog_add_to_cart.setOnClickListener(view -> {
			if (act instanceof Sales) {
				((OnBPDetails_Dialog) act).onBPDetails_Dialog_Dismissed(bp_card);
				dismiss();
			}

			if (act instanceof StockTransferActivity) {
				((StockTransferActivity) act).setSelectedBP(bp_card, true);
				dismiss();
			}
		});

		bp_dialog_close_dialog.setOnClickListener(view -> dismiss());

		// Acts on whichever section is visible. The address section opens a blank address for this
		// card code. The contacts section adds a contact through the host and closes the dialog.
		// The attachments section opens the host's attach-image dialog. The button is shown on
		// those sections only for a BPActivity host, which the casts depend on.
		button_add_more_to_bp.setOnClickListener(view -> {
			if (address_layout.getVisibility() == View.VISIBLE) {

				BPAddresses bpAddresses = new BPAddresses();
				bpAddresses.setCardCode(bp_card.getCardCode());
				new Dialog_BP_Addresses(act, bpAddresses, 0).show();
			} else if (contacts_layout.getVisibility() == View.VISIBLE) {
				((BPActivity) act).add_new_cp_to_card(bp_card, 1);
				dismiss();
			} else if (attachments_layout.getVisibility() == View.VISIBLE) {
				((BPActivity) act).inflate_attach_image_dialog(bp_card.getCardCode());
			}
		});

		ImageButton share_bp_card = findViewById(R.id.idad_share_bp_card);
		share_bp_card.setVisibility(View.VISIBLE);
		share_bp_card.setOnClickListener(view -> Constants.shareCard(bp_card));

		// The first tap hides both the navigation column and the share button. The second tap
		// shows both again, and so on.
		toggle_drawer_btn.setOnClickListener(new View.OnClickListener() {
			private boolean toggle_drawer = false;

			@Override
			public void onClick(View v) {
				navigation_drawer_layout.setVisibility(!toggle_drawer ? View.GONE : View.VISIBLE);
				share_bp_card.setVisibility(toggle_drawer ? View.VISIBLE : View.GONE);
				toggle_drawer = !toggle_drawer;
			}
		});

		// Each navigation button shows its own section and hides the others. The add button stays
		// hidden except on the address, contacts and attachments sections.
		main_details_view_btn_tv.setOnClickListener(view -> {
			main_details_layout.setVisibility(View.VISIBLE);
			payment_terms_layout.setVisibility(View.GONE);
			attachments_layout.setVisibility(View.GONE);
			address_layout.setVisibility(View.GONE);
			contacts_layout.setVisibility(View.GONE);
			user_defined_fileds_layout.setVisibility(View.GONE);
			general_table_layout.setVisibility(View.GONE);

			button_add_more_to_bp.setVisibility(View.GONE);
			bp_history_layout.setVisibility(View.GONE);
			general_ledger_layout.setVisibility(View.GONE);
			bp_dialog_debt_aging_layout.setVisibility(View.GONE);
		});

		// The balance figures are fetched again on every visit, and the response goes to
		// setBPCumulativeBalance.
		payment_terms_view_btn_tv.setOnClickListener(view -> {
			payment_terms_layout.setVisibility(View.VISIBLE);
			main_details_layout.setVisibility(View.GONE);
			attachments_layout.setVisibility(View.GONE);
			address_layout.setVisibility(View.GONE);
			contacts_layout.setVisibility(View.GONE);
			user_defined_fileds_layout.setVisibility(View.GONE);
			general_table_layout.setVisibility(View.GONE);

			button_add_more_to_bp.setVisibility(View.GONE);
			bp_history_layout.setVisibility(View.GONE);
			general_ledger_layout.setVisibility(View.GONE);
			bp_dialog_debt_aging_layout.setVisibility(View.GONE);
			new TaskGetBPCumulativeBalance(act, this::setBPCumulativeBalance).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					bp.getCardCode());
		});

		// Attachments are fetched again on each visit. The task reads the card code from its
		// second argument, and the response reaches the static setAttachmentFileList.
		attachments_view_btn_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				attachments_layout.setVisibility(View.VISIBLE);
				main_details_layout.setVisibility(View.GONE);
				payment_terms_layout.setVisibility(View.GONE);
				address_layout.setVisibility(View.GONE);
				contacts_layout.setVisibility(View.GONE);
				general_table_layout.setVisibility(View.GONE);
				user_defined_fileds_layout.setVisibility(View.GONE);

				button_add_more_to_bp.setVisibility(act instanceof BPActivity ? View.VISIBLE : View.GONE);
				bp_history_layout.setVisibility(View.GONE);
				general_ledger_layout.setVisibility(View.GONE);
				bp_dialog_debt_aging_layout.setVisibility(View.GONE);
				new Task_Get_BP_Attachment_Files_List(act)
						.execute("token", bp_card.getCardCode());
			}
		});

		// Addresses come from the server on every visit, and getBPCardAddresses rewrites the local
		// address table with them.
		address_view_btn_tv.setOnClickListener(view -> {
			address_layout.setVisibility(View.VISIBLE);
			main_details_layout.setVisibility(View.GONE);
			payment_terms_layout.setVisibility(View.GONE);
			attachments_layout.setVisibility(View.GONE);
			contacts_layout.setVisibility(View.GONE);
			general_table_layout.setVisibility(View.GONE);
			user_defined_fileds_layout.setVisibility(View.GONE);
			bp_history_layout.setVisibility(View.GONE);
			general_ledger_layout.setVisibility(View.GONE);
			bp_dialog_debt_aging_layout.setVisibility(View.GONE);

			button_add_more_to_bp.setVisibility(act instanceof BPActivity ? View.VISIBLE : View.GONE);
			getBPCardAddresses(bp_card.getCardCode());
		});

		// On every visit, the ledger from the start of the current year up to today is requested.
		general_ledger_view_btn_tv.setOnClickListener(view -> {
			general_ledger_layout.setVisibility(View.VISIBLE);

			address_layout.setVisibility(View.GONE);
			main_details_layout.setVisibility(View.GONE);
			payment_terms_layout.setVisibility(View.GONE);
			attachments_layout.setVisibility(View.GONE);
			contacts_layout.setVisibility(View.GONE);
			general_table_layout.setVisibility(View.GONE);
			user_defined_fileds_layout.setVisibility(View.GONE);
			bp_history_layout.setVisibility(View.GONE);
			bp_dialog_debt_aging_layout.setVisibility(View.GONE);

			getGeneralLedger();
		});

		// getDebtAging reloads the data and also rewires the period button on each visit.
		debt_aging_view_btn_tv.setOnClickListener(view -> {
			bp_dialog_debt_aging_layout.setVisibility(View.VISIBLE);

			general_ledger_layout.setVisibility(View.GONE);
			address_layout.setVisibility(View.GONE);
			main_details_layout.setVisibility(View.GONE);
			payment_terms_layout.setVisibility(View.GONE);
			attachments_layout.setVisibility(View.GONE);
			contacts_layout.setVisibility(View.GONE);
			general_table_layout.setVisibility(View.GONE);
			user_defined_fileds_layout.setVisibility(View.GONE);
			bp_history_layout.setVisibility(View.GONE);

			getDebtAging();
		});

		contacts_view_btn_tv.setOnClickListener(view -> {
			contacts_layout.setVisibility(View.VISIBLE);
			address_layout.setVisibility(View.GONE);
			main_details_layout.setVisibility(View.GONE);
			payment_terms_layout.setVisibility(View.GONE);
			attachments_layout.setVisibility(View.GONE);
			general_table_layout.setVisibility(View.GONE);
			user_defined_fileds_layout.setVisibility(View.GONE);
			bp_history_layout.setVisibility(View.GONE);
			general_ledger_layout.setVisibility(View.GONE);
			bp_dialog_debt_aging_layout.setVisibility(View.GONE);

			button_add_more_to_bp.setVisibility(act instanceof BPActivity ? View.VISIBLE : View.GONE);


			// Contacts come from the local database on the first successful visit and are reused
			// on later taps.
			if (contactPersonList == null) {
				// A null card code skips the load and leaves the cache null, so a later tap tries
				// again.
				if (bp_card.getCardCode() != null) {
					try {
						contactPersonList = new ContactPersonList();
						contactPersonList.setContactPerson_list((ArrayList<ContactPerson>) generalRoomHandler.getContactsByCardCode(0, bp_card.getCardCode()));


						contactsRecycler = (RecyclerView) findViewById(R.id.bp_dialog_contacts_recycler);
						ArrayList<ContactPerson> list = contactPersonList.getContactPersonList();


						contactsRecycler.setHasFixedSize(true);
						final LinearLayoutManager layoutManager = new LinearLayoutManager(act);
						contactsRecycler.setLayoutManager(layoutManager);
						contacts_adapter = new BPDialogContactsAdapter(act, list, contactsRecycler);
						contactsRecycler.setAdapter(contacts_adapter);
					} catch (Exception e) {
						contactPersonList = null;
						FirebaseCrash.log("getContactsByCardCode *" + bp_card + "*");
						FirebaseCrash.report(new Exception(e));
					}
				}
			}
		});

		// User-defined field values are fetched again on each visit. Edits are sent by the
		// save_bp_udf button through saveUDF.
		user_defined_fileds_view_btn_tv.setOnClickListener(view -> {
			contacts_layout.setVisibility(View.GONE);
			address_layout.setVisibility(View.GONE);
			main_details_layout.setVisibility(View.GONE);
			payment_terms_layout.setVisibility(View.GONE);
			attachments_layout.setVisibility(View.GONE);
			general_table_layout.setVisibility(View.GONE);
			user_defined_fileds_layout.setVisibility(View.VISIBLE);

			button_add_more_to_bp.setVisibility(View.GONE);
			bp_history_layout.setVisibility(View.GONE);
			general_ledger_layout.setVisibility(View.GONE);
			bp_dialog_debt_aging_layout.setVisibility(View.GONE);
			new Task_Get_BP_UDF_List().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bp_card.getCardCode());
		});

		// The server table arrives as JSON, and setTable turns it into one BPTable entry per row.
		general_table_btn_tv.setOnClickListener(view -> {
			contacts_layout.setVisibility(View.GONE);
			address_layout.setVisibility(View.GONE);
			main_details_layout.setVisibility(View.GONE);
			payment_terms_layout.setVisibility(View.GONE);
			attachments_layout.setVisibility(View.GONE);
			user_defined_fileds_layout.setVisibility(View.GONE);
			general_table_layout.setVisibility(View.VISIBLE);

			button_add_more_to_bp.setVisibility(View.GONE);
			bp_history_layout.setVisibility(View.GONE);
			general_ledger_layout.setVisibility(View.GONE);
			bp_dialog_debt_aging_layout.setVisibility(View.GONE);
			new Task_Get_BP_General_Table(act).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bp_card.getCardCode());
		});

		bp_history_btn_tv.setOnClickListener(view -> {
			contacts_layout.setVisibility(View.GONE);
			address_layout.setVisibility(View.GONE);
			main_details_layout.setVisibility(View.GONE);
			payment_terms_layout.setVisibility(View.GONE);
			attachments_layout.setVisibility(View.GONE);
			user_defined_fileds_layout.setVisibility(View.GONE);
			general_table_layout.setVisibility(View.GONE);
			bp_history_layout.setVisibility(View.VISIBLE);

			button_add_more_to_bp.setVisibility(View.GONE);
			general_ledger_layout.setVisibility(View.GONE);
			bp_dialog_debt_aging_layout.setVisibility(View.GONE);


			// The spinner, its adapter and its listener are rebuilt on every visit to the history
			// section.
			Spinner doc_type_spinner = (Spinner) findViewById(R.id.spinner_bp_history);
			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(act, R.array.DocumentType, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			doc_type_spinner.setAdapter(adapter);
			// The saved position is used only if it is a valid index in the document type array.
			// Otherwise it falls back to 3. For example, if the array had 8 entries, a saved 9
			// would show position 3.
			int start_number = 3;
			int position_type_from_shared_preferences = mSettingPreferences.getInt("bp_card_item_history", start_number);
			doc_type_spinner.setSelection((position_type_from_shared_preferences) < adapter.getCount() ? position_type_from_shared_preferences : start_number);


			// Each selection is saved and loads the history. The server takes DocType as position
			// plus one, so position 3 sends "4". The spinner also reports its initial selection
			// once laid out, which loads the saved type without a tap.
			doc_type_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					mSettingPreferences.edit().putInt("bp_card_item_history", position).apply();
					new Task_Get_Item_History(act).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bp_card.getCardCode(), String.valueOf((position + 1)));
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

		});

		// The fixed fields are filled straight from the card's own values.
		card_type.setText(bp_card.getCardType());
		card_code.setText(bp_card.getCardCode());
		bp_name.setText(bp_card.getCardName());
		company_id.setText(bp_card.getCompany_ID());
		email.setText(bp_card.getEMail());
		phone.setText(bp_card.getPhone1());
		additional_phone.setText(bp_card.getPhone2());


		// Linear search for the card's sales person code. If nothing matches, the name keeps the
		// text from the layout.
		ArrayList<SalesMan> sales_man_list = (ArrayList<SalesMan>) generalRoomHandler.getAllSalesMan();
		for (int i = 0; i < sales_man_list.size(); i++) {
			if (bp_card.getSlpCode() == sales_man_list.get(i).getSlpCode()) {
				sales_man_name.setText(sales_man_list.get(i).getSlpName());
				break;
			}
		}

		cellular.setText(bp_card.Cellular != null ? bp_card.Cellular : "");
		fax.setText(bp_card.getFax());
		// A null contact, or the literal text "null", is replaced by an empty string on the card
		// object itself, so later readers of this card see the empty value too.
		if (bp_card.getCntctPrsn() == null || bp_card.getCntctPrsn().equals("null")) {
			bp_card.setCntctPrsn("");
		}
		cntctprsn.setText(bp_card.getCntctPrsn());
		String mNotes = bp_card.getNotes();
		notes.setText(mNotes);
		// The credit limit is shown through String.valueOf of the card's numeric value.
		credit_line.setText(String.valueOf(bp_card.getCreditLimit()));
		discount.setText(bp_card.getDiscount());
		list_num.setText(object.getPriceListName());
		String free_Text = bp_card.getFree_Text();
		Free_Text.setText(free_Text);
		// The payment terms name is looked up only when the group number is non-empty. Otherwise
		// the field keeps the text from the layout.
		if (bp_card.getPaymentTermsGroupNum() != null && !bp_card.getPaymentTermsGroupNum().isEmpty()) {
			payment_terms.setText(generalRoomHandler.getCreditLimitDetails(bp_card.getPaymentTermsGroupNum()).getPaymentTermsGroupName());
		}

		// Tapping the free text shows the full trimmed text in an alert, so long text is readable.
		// Blank text makes the tap do nothing.
		Free_Text.setOnClickListener(v -> {
			if (!Free_Text.getText().toString().trim().isEmpty()) {
				(new AlertDialog.Builder(act, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth))
						.setMessage(Free_Text.getText().toString().trim())
						.setPositiveButton(android.R.string.ok, null).show();
			}
		});

		// Same alert for the notes, which can also be scrolled in place.
		notes.setOnClickListener(v -> {
			if (!notes.getText().toString().trim().isEmpty()) {
				(new AlertDialog.Builder(act, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth))
						.setMessage(notes.getText().toString().trim())
						.setPositiveButton(android.R.string.ok, null).show();
			}
		});


		findViewById(R.id.save_bp_udf).setOnClickListener(v -> {
			saveUDF();
		});


		// Fills the create-document spinner according to the host type and the suppliers module.
		setYouCanAlsoSpinner();

		// The info icon shows a fixed message about how the obligo deviation figure is calculated.
		findViewById(R.id.bp_dd_payment_information).setOnClickListener(v -> {
			AppUtils.showAlertDialog(getContext(), "חישוב חריגה כולל אובליגו בחיסור, יתרת לקוח, ת.משלוח פתוחות וצקים שלא נפרעו או נדחו על ידי הבנק.");
		});
	}

	/**
	 * Requests ledger lines for this card from the first day of the current year up to the date
	 * from AppUtils.getTodayDate. It shows them in a list together with the opening and closing
	 * balances.
	 */
	private void getGeneralLedger() {
		// Day and month are fixed, so the range starts on January 1 of the device's current year.
		final String start_of_the_year = "01/01/" + Calendar.getInstance().get(Calendar.YEAR);
		final String today = AppUtils.getTodayDate();
		new Task_General_Ledger_Report(act, response -> {
			GeneralLedger general_ledger = new GeneralLedger();
			// When parcelJSONObject returns false, the ledger section is left as it was.
			if (general_ledger.parcelJSONObject(response)) {


				ArrayList<GeneralLedger.GeneralLedgerObject> items = general_ledger.getGL_list();
				open_balance_recycler = (RecyclerView) findViewById(R.id.bp_general_ledger_recycler);
				open_balance_recycler.setHasFixedSize(true);
				LinearLayoutManager mLayoutManager_done_docs = new LinearLayoutManager(act);
				open_balance_recycler.setLayoutManager(mLayoutManager_done_docs);
				// The adapter gets this dialog so that tapping a row can call
				// getCurrentDocFromGeneralLedgar.
				open_balance_recycler.setAdapter(new GeneralLedgerAdapter(act, items, open_balance_recycler, BPDetails_Dialog.this));
				try {
					JSONObject jsonObject = new JSONObject(response);
					TextView init_balance_tv = (TextView) findViewById(R.id.init_balance_tv);
					TextView bp_balance_tv = (TextView) findViewById(R.id.bp_balance_tv);
					// Balance is set first with optDouble, which gives NaN when the key is
					// missing. OpeningBalance uses getDouble, which throws when the key is
					// missing. The catch then leaves only Balance updated.
					bp_balance_tv.setText(String.valueOf(jsonObject.optDouble("Balance")));
					init_balance_tv.setText(String.valueOf(jsonObject.getDouble("OpeningBalance")));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bp.getCardCode(), start_of_the_year, today);
	}

	/**
	 * Loads debt aging for the saved period, 5 by default, and wires the period picker. The
	 * picker's OK reloads into the adapter created by the first successful load, or creates it.
	 */
	private void getDebtAging() {
		Button monthButton = (Button) findViewById(R.id.select_date_range_debt_aging);
		final TextView bp_balance_tv = (TextView) findViewById(R.id.bp_balance_debt_aging_tv);
		// The button label shows the saved period number, which is 5 before the user picks one.
		monthButton.setText(String.format("%s (%s)", act.getString(R.string.item_details_dialog_history_select_time_period), mSettingPreferences.getInt("debt_aging_time_period", 5)));
		new Task_GetAgingofReceivablesReportCollapseByCard(act, response -> {
			result = new DebtAgingResultForBp();
			if (result.parcelJSONObject(response)) {

				// The totals of all months are summed into an int and shown after a shekel sign.
				int total = 0;
				for (int i = 0; i < result.getMonthList().size(); i++) {
					total += result.getMonthList().get(i).getTotalSum();
				}

				bp_balance_tv.setText("₪" + total);
				// The recycler field is set only after a successful parse. The picker's reload
				// relies on it staying null until then.
				debtAginRecyclerView = (RecyclerView) findViewById(R.id.bp_debt_aging_recycler);
				debtAginRecyclerView.setHasFixedSize(true);
				debtAginRecyclerView.setLayoutManager(new LinearLayoutManager(act));
				debtAginRecyclerView.setAdapter(new DebtAgingForBpCardAdapter(act, result, BPDetails_Dialog.this));
			} else {
				AppUtils.showToast(act, "Something went wrong, please try again");
			}
		}).execute(bp.getCardCode(), String.valueOf(mSettingPreferences.getInt("debt_aging_time_period", 5)));


		// Picker values run from 1 to 12. Value 1 shows the single-month label and each value v
		// from 2 to 12 shows "v months", so displayedValues[v - 1] is the label for value v.
		monthButton.setOnClickListener(v -> {
			List<String> displayedValues = new ArrayList<>();
			displayedValues.add(0, act.getString(R.string.item_details_dialog_history_month));
			for (int i = 2; i <= 12; i++) {
				displayedValues.add(String.format("%s %s", i, act.getString(R.string.item_details_dialog_history_months)));
			}


			NumberPicker picker = new NumberPicker(getContext());
			picker.setMinValue(1);
			picker.setMaxValue(displayedValues.size());
			picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			picker.setWrapSelectorWheel(false);
			picker.setDisplayedValues(displayedValues.toArray(new String[0]));


			int position_type_from_shared_preferences = mSettingPreferences.getInt("debt_aging_time_period", 5);

			// A saved period above 12 is not applied, and the picker starts at its minimum of 1.
			if (position_type_from_shared_preferences <= displayedValues.size()) {
				picker.setValue(position_type_from_shared_preferences);
			}

			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme);

			alertBuilder.setPositiveButton(android.R.string.ok, (dialog, id) -> {
				// OK saves the chosen value and loads again. For example, picking value 3 labels
				// the button with the third entry and sends period "3" to the server.
				monthButton.setText(String.format("%s (%s)", act.getString(R.string.item_details_dialog_history_select_time_period), displayedValues.get(picker.getValue() - 1)));
				mSettingPreferences.edit().putInt("debt_aging_time_period", picker.getValue()).apply();
				new Task_GetAgingofReceivablesReportCollapseByCard(act, response -> {
					DebtAgingResultForBp result = new DebtAgingResultForBp();
					if (result.parcelJSONObject(response)) {
						int total = 0;
						for (int i = 0; i < result.getMonthList().size(); i++) {
							total += result.getMonthList().get(i).getTotalSum();
						}

						// This updates the adapter attached by the first load, or attaches one if
						// that load did not succeed.
						bp_balance_tv.setText("₪" + total);
						if (debtAginRecyclerView == null) {
							debtAginRecyclerView = (RecyclerView) findViewById(R.id.bp_debt_aging_recycler);
							debtAginRecyclerView.setHasFixedSize(true);
							debtAginRecyclerView.setLayoutManager(new LinearLayoutManager(act));
							debtAginRecyclerView.setAdapter(new DebtAgingForBpCardAdapter(act, result, BPDetails_Dialog.this));
						} else
							((DebtAgingForBpCardAdapter) debtAginRecyclerView.getAdapter()).setmDataSet(result);
					} else {
						AppUtils.showToast(act, "Something went wrong, please try again");
					}
				}).execute(bp.getCardCode(), String.valueOf(picker.getValue()));
			}).setView(picker);
			AlertDialog alert = alertBuilder.create();
			alert.show();
		});

	}

	/**
	 * Builds the create-document spinner. Position 0 is a prompt, then comes one "create" entry
	 * per document type, then a general ledger entry that is removed for the suppliers module.
	 */
	private void setYouCanAlsoSpinner() {

		List<DocumentType> list = new ArrayList<>();


		// Purchase documents when the suppliers module is on, sales documents otherwise
		List<DocumentType> documentsList = act instanceof Sales ? ((Sales) act).isSuppliersModuleEnabled() ? DocumentType.getInstance().getDocumentsList(new Integer[]{
				8,
				9,
				10,
				1470000113
		}) : (DocumentType.getInstance().getDocumentsList(new Integer[]{
				1,
				2,
				3,
				4,
				5,
				6

		})) : (DocumentType.getInstance().getDocumentsList(new Integer[]{
				1,
				2,
				3,
				4,
				5,
				6
		}));

		// The switch below maps positions by hand, so it assumes the documents come back in the
		// order of these arrays. Sales types 1 to 6 take positions 1 to 6 with the ledger at 7.
		// The four purchase types take positions 1 to 4 with no ledger entry.
		list.addAll(documentsList);

		List<String> spinner_values_list = new ArrayList<>();
		spinner_values_list.add(0, act.getString(R.string.bp_details_dialog_you_can_also));

		for (DocumentType documentType : list) {
			spinner_values_list.add(String.format("%s %s", act.getString(R.string.bp_details_dialog_you_can_also_create), documentType.documentName));
		}

		spinner_values_list.add(spinner_values_list.size(), act.getString(R.string.bp_details_dialog_you_can_also_view_general_ledger));

		// With the suppliers module on, the last entry, the general ledger, is dropped, which
		// matches the purchase switch having no ledger case.
		if (act instanceof Sales) {
			if (((Sales) act).isSuppliersModuleEnabled()) {
				spinner_values_list.remove(spinner_values_list.size() - 1);
			}
		}

		ArrayAdapter<String> spinner_adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, spinner_values_list);
		spinner_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinnerYouCanAlso.setAdapter(spinner_adapter);

		mSpinnerYouCanAlso.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the prompt and matches no case, so it does nothing. That covers
				// the selection reported when the adapter is attached and the reset to 0 after a
				// permission refusal.
				if (act instanceof Sales) {

					if (((Sales) act).isSuppliersModuleEnabled()) {
						switch (position) {
							case 1:
								openSales(8, "ACTION_PURCHASES_ORDER");
								break;

							case 2:
								openSales(9, "ACTION_PURCHASES_GOODS_RECEIPT_PO");
								break;

							case 3:
								openSales(10, "ACTION_PURCHASES_QUOTATION");
								break;

							case 4:
								openSales(1470000113, "ACTION_PURCHASES_REQUEST");
								break;

						}
					} else {
						switch (position) {
							case 1:
								openSales(1,"ACTION_SALES_QUOTATION");
								break;

							case 2:
								openSales(2, "ACTION_SALES_ORDERS");
								break;

							case 3:
								openSales(3, "ACTION_SALES_DELIVERY_NOTES");
								break;

							case 4:
								openSales(4, "ACTION_SALES_INVOICES");
								break;

							case 5:
								openSales(5, "ACTION_SALES_RETURNS");
								break;

							case 6:
								openSales(6, "ACTION_Sales_A_R_Credit");
								break;

							// The ledger entry opens Reports on the card's ledger fragment and
							// passes the card along.
							case 7: {
								if (bp != null) {
									act.startActivity(new Intent(act, Reports.class).putExtra("bp_card", bp).putExtra("fragment_name", Constants.DRAWER_ITEM_Reports_karteset));
								}
							}
							break;
						}
					}

				} else {

					switch (position) {
						case 1:
							openSales(1,"ACTION_SALES_QUOTATION");
							break;

						case 2:
							openSales(2, "ACTION_SALES_ORDERS");
							break;

						case 3:
							openSales(3, "ACTION_SALES_DELIVERY_NOTES");
							break;

						case 4:
							openSales(4, "ACTION_SALES_INVOICES");
							break;

						case 5:
							openSales(5, "ACTION_SALES_RETURNS");
							break;

						case 6:
							openSales(6, "ACTION_Sales_A_R_Credit");
							break;

						case 7: {
							if (bp != null) {
								act.startActivity(new Intent(act, Reports.class).putExtra("bp_card", bp).putExtra("fragment_name", Constants.DRAWER_ITEM_Reports_karteset));
							}
						}
						break;
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

			// Checks the create permission for the document type, then reopens Sales with the given action
			private void openSales(int document_type, String action) {
				// Only sales types 1 to 6 have a permission flag, so the purchase types pass this
				// switch unchecked. A refused type resets the spinner to its prompt and shows a
				// toast, and nothing is opened.
				switch (document_type) {
					case 1:
						if (!mPermissionsPreferences.getBoolean("enable_creating_quotations", true)) {
							mSpinnerYouCanAlso.setSelection(0);
							AppUtils.showToast(act, act.getString(R.string.permissions_settings_activity_no_pemission_msg));
							return;
						}
						break;
					case 2:
						if (!mPermissionsPreferences.getBoolean("enable_creating_orders", true)) {
							mSpinnerYouCanAlso.setSelection(0);
							AppUtils.showToast(act, act.getString(R.string.permissions_settings_activity_no_pemission_msg));
							return;
						}
						break;

					case 3:
						if (!mPermissionsPreferences.getBoolean("enable_delivery_notes", true)) {
							mSpinnerYouCanAlso.setSelection(0);
							AppUtils.showToast(act, act.getString(R.string.permissions_settings_activity_no_pemission_msg));
							return;
						}
						break;

					case 4:
						if (!mPermissionsPreferences.getBoolean("enable_creating_invoices", true)) {
							mSpinnerYouCanAlso.setSelection(0);
							AppUtils.showToast(act, act.getString(R.string.permissions_settings_activity_no_pemission_msg));
							return;
						}
						break;

					case 5:
						if (!mPermissionsPreferences.getBoolean("enable_creating_returns", true)) {
							mSpinnerYouCanAlso.setSelection(0);
							AppUtils.showToast(act, act.getString(R.string.permissions_settings_activity_no_pemission_msg));
							return;
						}
						break;

					case 6:
						if (!mPermissionsPreferences.getBoolean("enable_creating_ar_credit", true)) {
							mSpinnerYouCanAlso.setSelection(0);
							AppUtils.showToast(act, act.getString(R.string.permissions_settings_activity_no_pemission_msg));
							return;
						}
						break;
				}

				// A Sales host is finished before the new Sales starts, so the new screen replaces
				// it rather than stacking on it. Any other host stays beneath. The cast requires
				// the host to be an AppCompatActivity.
				AppCompatActivity appCompatActivity = (AppCompatActivity) act;
				if (appCompatActivity instanceof Sales) {
					appCompatActivity.finish();
				}

				if (bp != null) {
					act.startActivity(new Intent(act, Sales.class).setAction(action).putExtra("bp_card", bp));
				}
			}
		});
	}

	/**
	 * Sends the values currently held by the user-defined fields adapter. Nothing happens until
	 * that section has loaded once and attached the adapter.
	 */
	private void saveUDF() {
		if (userDefinedFiledsRecycler != null) {
			if (userDefinedFiledsRecycler.getAdapter() != null && bp!= null) {
				ArrayList<DocumentUDF> docUdfList =
						((UDFDocumentAdapter) userDefinedFiledsRecycler.getAdapter()).getDataSet();
				if (docUdfList != null) {
					new Task_UDFBPUpdate(docUdfList).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bp.getCardCode());
				}
			}
		}
	}

	/**
	 * Static so that the attachments task can fill the list of the most recent dialog. The divider
	 * is added only when none exists yet, because every visit calls this again and dividers would
	 * otherwise pile up.
	 */
	public static void setAttachmentFileList(String response) {
		FileAttachmentList mFileAttachmentList = new FileAttachmentList();
		if (mFileAttachmentList.parcelJSONObject(response)) {
			ArrayList<FileAttachment> items = mFileAttachmentList.getAttachmentsList();
			attachmentFilesRecycler.setHasFixedSize(true);
			attachmentFilesRecycler.setLayoutManager(new LinearLayoutManager(act));
			if (attachmentFilesRecycler.getItemDecorationCount() == 0)
				attachmentFilesRecycler.addItemDecoration(new CustomDividerDecoration());
			attachmentFilesRecycler.setAdapter(new AttachmentFilesAdapter(items));
		}
	}

	/**
	 * Expects an Error object whose ErrorCode is 0. Any other code shows the JSON in an alert. A
	 * body that is not JSON, such as "Fail", is dropped after the stack trace is printed.
	 */
	private void setBPCumulativeBalance(String response) {
		try {
			JSONObject JsonObject = new JSONObject(response);
			JSONObject Error = JsonObject.getJSONObject("Error");
			if (Error.getInt("ErrorCode") == 0) {
				Obligo obligo = new Obligo();
				if (obligo.parcelJSONObject(response)) {

					// The discount is shown as the label, a colon, the value and a percent sign,
					// so a discount of 10 reads with "%" right after the number.
					cumulative_discount.setText(String.format("%s: %s%%", getContext().getString(R.string.item_sales_report_dialog_discPrcnt), String.valueOf(obligo.CardDiscount)));
					obligo_tv.setText(String.valueOf(obligo.Obligo));
					obligo_deviation.setText(String.valueOf(obligo.ObligoDeviation));
					cumulative_balance_tv.setText(String.valueOf(obligo.Cumulative_Balance));
					total_open_delivery_note_tv.setText(String.valueOf(obligo.Total_Open_Delivery_Note));
					total_open_orders_tv.setText(String.valueOf(obligo.Total_Open_Orders));
					checks_not_deposited.setText(String.valueOf(obligo.Total_Undeposited_Cheques));

					// A negative deviation, for example -1500, gets the warning text on a second
					// line and turns dark red. Zero or more turns dark green.
					if (obligo.ObligoDeviation < 0) {
						obligo_deviation.setText(String.format("%s\n%s", obligo_deviation.getText().toString(),
								act.getString(R.string.bp_details_dialog_Cumulative_Balance_deviation_warning)));
						obligo_deviation.setTextColor(ContextCompat.getColor(act, android.R.color.holo_red_dark));
					} else {
						obligo_deviation.setTextColor(ContextCompat.getColor(act, android.R.color.holo_green_dark));
					}
				}
			} else {
				AppUtils.showJsonAlertDialog(act, JsonObject, true);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the adapter on every load. saveUDF later reads the edited values back from this
	 * adapter.
	 */
	public void setBP_UDF_List(ArrayList<DocumentUDF> udf_list) {
		userDefinedFiledsRecycler.setHasFixedSize(true);
		userDefinedFiledsRecycler.setLayoutManager(new LinearLayoutManager(act));
		userDefinedFiledsRecycler.setAdapter(new UDFDocumentAdapter(act, udf_list, false));
	}


	/**
	 * Splits the addresses by type: "1" goes to the billing list and "2" to the shipping list, and
	 * any other type appears in neither. For example, types 1, 2, 1 give two billing rows and one
	 * shipping row.
	 */
	public static void set_bp_addresses_list(ArrayList<BPAddresses> bpAddresses_list) {
		bp_dialog_addresses_bill_recycler.setHasFixedSize(true);
		bp_dialog_addresses_ship_recycler.setHasFixedSize(true);
		bp_dialog_addresses_bill_recycler.setLayoutManager(new LinearLayoutManager(act));
		bp_dialog_addresses_ship_recycler.setLayoutManager(new LinearLayoutManager(act));

		ArrayList<BPAddresses> list1 = new ArrayList<>();
		ArrayList<BPAddresses> list2 = new ArrayList<>();

		for (int i = 0; i < bpAddresses_list.size(); i++) {
			if (bpAddresses_list.get(i).getAddressType().equals("1")) {
				list1.add(bpAddresses_list.get(i));

			}
		}

		for (int i = 0; i < bpAddresses_list.size(); i++) {
			if (bpAddresses_list.get(i).getAddressType().equals("2")) {
				list2.add(bpAddresses_list.get(i));
			}
		}

		BPAddresses_Bill_Adapter bpAddresses_bill_adapter = new BPAddresses_Bill_Adapter(act, list1);
		bp_dialog_addresses_bill_recycler.setAdapter(bpAddresses_bill_adapter);

		BPAddresses_Ship_Adapter bpAddresses_ship_adapter = new BPAddresses_Ship_Adapter(act, list2);
		bp_dialog_addresses_ship_recycler.setAdapter(bpAddresses_ship_adapter);
	}

	/**
	 * Static entry point for code outside the dialog after an address change. It reloads the
	 * addresses of the latest dialog's card and shows msg in a snackbar with white text, anchored
	 * on the billing list.
	 */
	public static void refresh_address(String msg) {
		BPDetails_Dialog.getBPCardAddresses(bp.getCardCode());

		Snackbar snackbar = Snackbar.make(bp_dialog_addresses_bill_recycler, msg, Snackbar.LENGTH_LONG);
		View snackbarView = snackbar.getView();
		TextView textView = snackbarView.findViewById(R.id.snackbar_text);
		textView.setTextColor(Color.WHITE);
		snackbar.setActionTextColor(Color.WHITE);
		snackbar.show();
	}

	/**
	 * On ErrorCode 0, it clears the local address table, inserts the entries that parse, and shows
	 * them in the two lists. Entries that fail to parse are left out of both Room and the lists.
	 * Other error codes change nothing.
	 */
	private static void getBPCardAddresses(String cardCode) {

		new TaskGetBPCardAddresses(act, response -> {
			try {
				JSONObject JsonObject = new JSONObject(response);
				JSONObject Error = JsonObject.getJSONObject("Error");
				if (Error.getInt("ErrorCode") == 0) {
					GeneralRoomHandler generalRoomHandler = new GeneralRoomHandler(act.getApplication());
					generalRoomHandler.clearBpAddressTable();
					ArrayList<BPAddresses> items = new ArrayList<BPAddresses>();
					// A missing bpa_list throws JSONException, which is caught below before the
					// table is touched again.
					JSONArray jsonArray = JsonObject.getJSONArray("bpa_list");
					for (int i = 0; i < jsonArray.length(); i++) {
						BPAddresses object = new BPAddresses();
						if (object.parcelJSONObject(jsonArray.get(i).toString())) {
							items.add(object);
						}
					}
					generalRoomHandler.insertBPAddresses(items);
					set_bp_addresses_list(items);

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cardCode);
	}

	// ======= General Table ==================>
	private void setGeneralTable(String response) {
		if (response.equals("Fail"))
			return;
		try {
			JSONObject JsonObject = new JSONObject(response);
			JSONObject Error = JsonObject.getJSONObject("Error");
			if (Error.getInt("ErrorCode") == 0) {
				// The table is nested as a JSON string under Json, and Titles is another string
				// inside that, so each level is parsed again.
				JSONObject inner_json = new JSONObject(JsonObject.optString("Json"));
				JSONObject titles_json = new JSONObject(inner_json.optString("Titles"));
				TableRow tr_head = new TableRow(act);
				tr_head.setBackgroundColor(Color.parseColor("#c0c0c0"));
				tr_head.setLayoutParams(new TableLayout.LayoutParams(
						TableRow.LayoutParams.MATCH_PARENT,
						TableRow.LayoutParams.WRAP_CONTENT));

				Iterator<String> temp = titles_json.keys();
				while (temp.hasNext()) {
					String key = temp.next();
					String value = titles_json.getString(key);
					TextView label_header_text_field = new TextView(act);
					label_header_text_field.setLayoutParams(new TableRow.LayoutParams(
							TableRow.LayoutParams.WRAP_CONTENT,
							TableRow.LayoutParams.WRAP_CONTENT));
					label_header_text_field.setGravity(Gravity.CENTER);
					label_header_text_field.setTextSize(10);
					label_header_text_field.setPadding(5, 5, 5, 5);
					label_header_text_field.setText(value);
					tr_head.addView(label_header_text_field);
				}

				JSONArray jsonArray = inner_json.optJSONArray("Values");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject values_json = jsonArray.getJSONObject(i);
					TableRow tr_body = new TableRow(act);
					tr_body.setLayoutParams(new TableLayout.LayoutParams(
							TableRow.LayoutParams.MATCH_PARENT,
							TableRow.LayoutParams.WRAP_CONTENT));

					Iterator<String> values_json_keys = values_json.keys();
					while (values_json_keys.hasNext()) {
						String key = values_json_keys.next();
						String value = values_json.getString(key);
						TextView temp_label = new TextView(act);
						temp_label.setLayoutParams(new TableRow.LayoutParams(
								TableRow.LayoutParams.WRAP_CONTENT,
								TableRow.LayoutParams.WRAP_CONTENT));
						temp_label.setGravity(Gravity.CENTER);
						temp_label.setTextSize(8);
						temp_label.setPadding(5, 5, 5, 5);
						temp_label.setText(value);
						tr_body.addView(temp_label);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// ======= General Table ==================>
	private void setTable(String response) {
		if (response.equals("Fail"))
			return;

		try {
			JSONObject JsonObject = new JSONObject(response);
			JSONObject Error = JsonObject.getJSONObject("Error");
			if (Error.getInt("ErrorCode") == 0) {

				RecyclerView table_recycler = (RecyclerView) findViewById(R.id.bp_table_recycler);
				table_recycler.setHasFixedSize(true);
				table_recycler.setLayoutManager(new LinearLayoutManager(act));
				ArrayList<BPTable> items = new ArrayList<BPTable>();
				JSONObject inner_json = new JSONObject(JsonObject.optString("Json"));
				JSONObject titles_json = new JSONObject(inner_json.optString("Titles"));
				Iterator<String> temp1 = titles_json.keys();
				String title = "";
				while (temp1.hasNext()) {
					String key_title = temp1.next();
					title = title + titles_json.getString(key_title) + ":\n";
				}

				JSONArray jsonArray = inner_json.optJSONArray("Values");
				for (int i = 0; i < jsonArray.length(); i++) {
					BPTable object = new BPTable();

					JSONObject values_json = jsonArray.getJSONObject(i);
					Iterator<String> temp2 = values_json.keys();
					String value = "";
					while (temp2.hasNext()) {
						String key_value = temp2.next();
						value = value + values_json.getString(key_value) + "\n";
					}
					object.setTitles(title);
					object.setValues(value);
					items.add(object);
				}

				BPTableAdapter bpTableAdapter = new BPTableAdapter(act, items);
				table_recycler.setAdapter(bpTableAdapter);
				// The outer scroll view and the list both go back to the top, so the new table is
				// seen from its first row.
				ScrollView scroll = (ScrollView) findViewById(R.id.scroll);
				scroll.fullScroll(View.FOCUS_UP);
				table_recycler.scrollToPosition(0);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses itmHistList, skips entries that do not parse, and shows the rest grouped by document.
	 * A non-zero ErrorCode shows the code and the message in an alert.
	 */
	private void setItemHistory(String response) {
		if (response.equals("Fail"))
			return;
		try {
			JSONObject JsonObject = new JSONObject(response);
			JSONObject Error = JsonObject.getJSONObject("Error");
			if (Error.getInt("ErrorCode") == 0) {
				RecyclerView bp_history_table_recycler = (RecyclerView) findViewById(R.id.bp_history_recycler);
				bp_history_table_recycler.setHasFixedSize(true);
				bp_history_table_recycler.setLayoutManager(new LinearLayoutManager(act));
				ArrayList<ItemHistory> items = new ArrayList<>();
				JSONArray jsonArray = JsonObject.optJSONArray("itmHistList");
				for (int i = 0; i < jsonArray.length(); i++) {
					ItemHistory object = new ItemHistory();
					if (object.parcelJSONObject(jsonArray.get(i).toString())) {
						items.add(object);
					}
				}

				// A header row is inserted before the lines of each document
				ArrayList<ItemHistory> new_list = new ArrayList<>();
				// A header is inserted whenever the document number differs from the previous
				// line's number. For example, numbers 10, 10, 11 give header, line, line, header,
				// line. A number that returns after a different one gets a second header.
				String last_doc_num = "";
				for (int i = 0; i < items.size(); i++) {
					ItemHistory itemHistory = items.get(i);
					String doc_num = String.valueOf(itemHistory.getDocNum());
					if (!TextUtils.equals(last_doc_num, doc_num)) {

						// The header text joins the document type name, the document number and
						// the document date.
						new_list.add(new ItemHistory(String.format("%s מספר %s מתאריך %s",
								DocumentType.getInstance().getDocumentName(itemHistory.getDocType()),
								itemHistory.getDocNumber(), itemHistory.getDocDate()), true));
						last_doc_num = doc_num;
					}
					new_list.add(itemHistory);
				}


				BPItemHistoryAdapter bpTableAdapter = new BPItemHistoryAdapter(act, new_list);
				bp_history_table_recycler.setAdapter(bpTableAdapter);

			} else {

				new AlertDialog.Builder(act, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
						.setTitle("ErrorCode: " + Error.getInt("ErrorCode"))
						.setMessage(Error.getString("ErrorMessage"))
						.setPositiveButton(android.R.string.ok, null).show();

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts Token, CardCode and DocType to the ItemHistory endpoint and passes the body, or
	 * "Fail", to setItemHistory. It expects the card code as the first argument and the document
	 * type as the second.
	 */
	public class Task_Get_Item_History extends AsyncTask<String, Integer, String> {

		private ProgressDialog mProgressDialog;
		private Activity mActivity;
		private static final int progress_start = 1;
		private String SERVER_URL;
		private String TOKEN;

		public Task_Get_Item_History(Activity activity) {
			mActivity = activity;
			SharedPreferences sp = mActivity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
			// The server base URL and the token come from the "Parameters" preferences, with
			// fallbacks when they are not set.
			SERVER_URL = sp.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
			TOKEN = sp.getString("TOKEN_API", "YOUR_API_TOKEN");
		}

		@Override
		protected void onPreExecute() {
			// show progress dialog
			mProgressDialog = new ProgressDialog(act, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
			mProgressDialog.setMessage(act.getString(R.string.global_dialog_please_wait));
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			HttpsURLConnection myConnection = null;
			try {
				// preparing security certificate
				if (!Const_Lib.prepareSecurityCertificate(mActivity)) {
					return "Fail";
				}

				publishProgress(progress_start);
				URL connectURL = new URL(SERVER_URL + "ItemHistory");
				myConnection = (HttpsURLConnection) connectURL.openConnection();
				myConnection.setDoOutput(true);
				myConnection.setRequestMethod("POST");
				myConnection.setRequestProperty("Content-Type", "application/json");
				myConnection.setRequestProperty("Accept", "application/json");
				// Both timeouts are 240000 ms, which is four minutes.
				myConnection.setConnectTimeout(240000);
				myConnection.setReadTimeout(240000);
				JSONObject jsonParam = new JSONObject();
				try {

					jsonParam.put("Token", TOKEN);

					jsonParam.put("CardCode", params[0]);

					jsonParam.put("DocType", params[1]);
				} catch (JSONException e) {
					return "Fail";
				}

				OutputStream os = myConnection.getOutputStream();
				os.write(jsonParam.toString().getBytes());
				os.flush();

				if (myConnection.getResponseCode() != HttpsURLConnection.HTTP_OK) {
					return "Fail";
				}


				BufferedReader reader = new BufferedReader(new InputStreamReader(myConnection.getInputStream()));
				StringBuilder sb = new StringBuilder();
				String output;
				// The lines are joined without separators, which the JSON parsing does not need.
				while ((output = reader.readLine()) != null) {
					sb.append(output);
				}
				myConnection.disconnect();
				return sb.toString();
			} catch (IOException e) {
				return "Fail";
			} finally {
				if (myConnection != null) {
					myConnection.disconnect();
				}
			}
		}

		@Override
		protected void onPostExecute(String response) {
			// dismiss progress dialog
			if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			// The progress dialog is closed before the result is applied, so it also closes on
			// "Fail".
			setItemHistory(response);
		}
	}

	/**
	 * Same request pattern as the item history task. It posts Token and CardCode to BPGeneralTable
	 * and passes the body, or "Fail", to setTable.
	 */
	public class Task_Get_BP_General_Table extends AsyncTask<String, Integer, String> {

		private ProgressDialog mProgressDialog;
		private Activity mActivity;
		private static final int progress_start = 1;
		private String SERVER_URL;
		private String TOKEN;

		public Task_Get_BP_General_Table(Activity activity) {
			mActivity = activity;
			SharedPreferences sp = mActivity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
			SERVER_URL = sp.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
			TOKEN = sp.getString("TOKEN_API", "YOUR_API_TOKEN");
		}

		@Override
		protected void onPreExecute() {
			// show progress dialog
			mProgressDialog = new ProgressDialog(act, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
			mProgressDialog.setMessage(act.getString(R.string.global_dialog_please_wait));
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			HttpsURLConnection myConnection = null;
			try {
				// preparing security certificate
				if (!Const_Lib.prepareSecurityCertificate(mActivity)) {
					return "Fail";
				}

				publishProgress(progress_start);
				URL connectURL = new URL(SERVER_URL + "BPGeneralTable");
				myConnection = (HttpsURLConnection) connectURL.openConnection();
				myConnection.setDoOutput(true);
				myConnection.setRequestMethod("POST");
				myConnection.setRequestProperty("Content-Type", "application/json");
				myConnection.setRequestProperty("Accept", "application/json");
				myConnection.setConnectTimeout(240000);
				myConnection.setReadTimeout(240000);
				JSONObject jsonParam = new JSONObject();
				try {

					jsonParam.put("Token", TOKEN);

					jsonParam.put("CardCode", params[0]);

				} catch (JSONException e) {
					return "Fail";
				}

				OutputStream os = myConnection.getOutputStream();
				os.write(jsonParam.toString().getBytes());
				os.flush();

				if (myConnection.getResponseCode() != HttpsURLConnection.HTTP_OK) {
					return "Fail";
				}


				BufferedReader reader = new BufferedReader(new InputStreamReader(myConnection.getInputStream()));
				StringBuilder sb = new StringBuilder();
				String output;
				while ((output = reader.readLine()) != null) {
					sb.append(output);
				}
				myConnection.disconnect();
				return sb.toString();
			} catch (IOException e) {
				return "Fail";
			} finally {
				if (myConnection != null) {
					myConnection.disconnect();
				}
			}
		}

		@Override
		protected void onPostExecute(String response) {
			// dismiss progress dialog
			if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			setTable(response);
		}
	}

	/**
	 * Shows no progress dialog, and its publishProgress calls report stages 1, 2 for each line
	 * read, and 5 at the end. It reads the card code from params[1].
	 */
	public class Task_Get_BP_Attachment_Files_List extends AsyncTask<String, Integer, String> {

		private Activity mActivity;
		private String SERVER_URL;
		private String TOKEN;
		private static final int progress_start = 1, progress_1 = 2, progress_max = 5;

		public Task_Get_BP_Attachment_Files_List(Activity activity) {
			mActivity = activity;
			SharedPreferences sp = mActivity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
			SERVER_URL = sp.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
			TOKEN = sp.getString("TOKEN_API", "YOUR_API_TOKEN");
		}

		@Override
		protected String doInBackground(String... params) {
			HttpsURLConnection connection = null;
			try {
				if (!Const_Lib.prepareSecurityCertificate(mActivity)) {
					return "Fail";
				}

				publishProgress(progress_start);
				URL connectUrl = new URL(SERVER_URL + "AttachmentsFiles");
				connection = (HttpsURLConnection) connectUrl.openConnection();
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "application/json");
				connection.setRequestProperty("Accept", "application/json");

				connection.setConnectTimeout(240000);
				connection.setReadTimeout(240000);

				JSONObject jsonParam = new JSONObject();
				try {

					jsonParam.put("Token", TOKEN);
					jsonParam.put("CardCode", params[1]);

				} catch (JSONException e) {
					return "Fail";
				}

				OutputStream os = connection.getOutputStream();
				os.write(jsonParam.toString().getBytes());
				os.flush();

				if (connection.getResponseCode() != HttpsURLConnection.HTTP_OK) {
					return "Fail";
				}


				BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				StringBuilder sb = new StringBuilder();
				String output;
				while ((output = reader.readLine()) != null) {
					publishProgress(progress_1);
					sb.append(output);
				}
				publishProgress(progress_max);
				connection.disconnect();
				return sb.toString();
			} catch (IOException e) {
				return "Fail";
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
		}

		@Override
		protected void onPostExecute(String response) {
			// The response, "Fail" included, goes straight to setAttachmentFileList, which changes
			// the list only when the response parses.
			setAttachmentFileList(response);
		}
	}

	/**
	 * Reads its settings through the static act and posts Token and CardCode to BPCardUDF. On
	 * ErrorCode 0 it passes the parsed entries to setBP_UDF_List. A "Fail" body throws
	 * JSONException, which is caught, so nothing changes.
	 */
	public class Task_Get_BP_UDF_List extends AsyncTask<String, Integer, String> {

		private String SERVER_URL;
		private String TOKEN;


		public Task_Get_BP_UDF_List() {
			SharedPreferences sp = act.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
			SERVER_URL = sp.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
			TOKEN = sp.getString("TOKEN_API", "YOUR_API_TOKEN");
		}

		@Override
		protected String doInBackground(String... params) {
			HttpsURLConnection connection = null;
			try {
				if (!Const_Lib.prepareSecurityCertificate(act)) {
					return "Fail";
				}
				URL connectUrl = new URL(SERVER_URL + "/BPCardUDF");
				connection = (HttpsURLConnection) connectUrl.openConnection();
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "application/json");
				connection.setRequestProperty("Accept", "application/json");

				connection.setConnectTimeout(240000);
				connection.setReadTimeout(240000);

				JSONObject jsonParam = new JSONObject();
				try {

					jsonParam.put("Token", TOKEN);
					jsonParam.put("CardCode", params[0]);

				} catch (JSONException e) {
					return "Fail";
				}

				OutputStream os = connection.getOutputStream();
				os.write(jsonParam.toString().getBytes());
				os.flush();

				if (connection.getResponseCode() != HttpsURLConnection.HTTP_OK) {
					return "Fail";
				}
				BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				StringBuilder sb = new StringBuilder();
				String output;
				while ((output = reader.readLine()) != null) {
					sb.append(output);
				}
				connection.disconnect();
				return sb.toString();
			} catch (IOException e) {
				return "Fail";
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
		}

		@Override
		protected void onPostExecute(String response) {
			try {
				JSONObject JsonObject = new JSONObject(response);
				JSONObject Error = JsonObject.getJSONObject("Error");
				if (Error.getInt("ErrorCode") == 0) {
					ArrayList<DocumentUDF> items = new ArrayList<DocumentUDF>();
					JSONArray jsonArray = JsonObject.getJSONArray("udf_list");
					for (int i = 0; i < jsonArray.length(); i++) {
						DocumentUDF object = new DocumentUDF();
						// Entries that do not parse are skipped instead of failing the whole list.
						if (object.parcelJSONObject(jsonArray.get(i).toString())) {
							items.add(object);
						}
					}

					setBP_UDF_List(items);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Posts the edited user-defined fields for the card. On success it shows a confirmation and
	 * starts a fresh load of the fields, so the section shows what the server saved.
	 */
	class Task_UDFBPUpdate extends AsyncTask<String, Integer, String> {

		private String SERVER_URL;
		private String TOKEN;
		private ProgressDialog mProgressDialog;
		private ArrayList<DocumentUDF> mDataSet_udf;

		public Task_UDFBPUpdate(ArrayList<DocumentUDF> dataSet) {
			this.mDataSet_udf = dataSet;

			SharedPreferences sp = act.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
			SERVER_URL = sp.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
			TOKEN = sp.getString("TOKEN_API", "YOUR_API_TOKEN");
		}

		@Override
		protected void onPreExecute() {
			// show progress dialog
			mProgressDialog = new ProgressDialog(act, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
			mProgressDialog.setMessage(act.getString(R.string.global_dialog_please_wait));
			mProgressDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			HttpsURLConnection connection = null;
			try {
				if (!Const_Lib.prepareSecurityCertificate(act)) {
					return "Fail";
				}
				URL connectURL = new URL(SERVER_URL + "/UDFBPUpdate");
				connection = (HttpsURLConnection) connectURL.openConnection();
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "application/json");
				connection.setRequestProperty("Accept", "application/json");

				connection.setConnectTimeout(240000);
				connection.setReadTimeout(240000);
				JSONObject jsonParam = new JSONObject();
				try {

					jsonParam.put("Token", TOKEN);
					jsonParam.put("CardCode", params[0]);

					// An empty or null list sends only Token and CardCode, without a udf_list key.
					if (mDataSet_udf != null && !mDataSet_udf.isEmpty()) {
						JSONArray jsonArray = new JSONArray();
						for (int i = 0; i < mDataSet_udf.size(); i++) {
							JSONObject object_udf = new JSONObject();
							// A field with table choices sends DefaultValue only if one choice
							// matches its current value, its field ID and its table. With no
							// match, the key is left out. A field without choices sends its value
							// as it is.
							if (mDataSet_udf.get(i).getTableMainArrayList().size() > 0) {

								for (UDF1TableMain udf1TableMain_Item : mDataSet_udf.get(i).getTableMainArrayList()) {
									if (mDataSet_udf.get(i).getDefaultValue().equals(udf1TableMain_Item.getFldValue()) &&
											mDataSet_udf.get(i).getFieldID() == udf1TableMain_Item.getFieldID() &&
											mDataSet_udf.get(i).getTable().equals(udf1TableMain_Item.getTable())) {

										object_udf.put("DefaultValue", udf1TableMain_Item.getFldValue());
										break;
									}
								}
							} else {
								object_udf.put("DefaultValue", mDataSet_udf.get(i).getDefaultValue());
							}

							object_udf.put("CategoryName", mDataSet_udf.get(i).getCategoryName());
							object_udf.put("Description", mDataSet_udf.get(i).getDescription());
							object_udf.put("FieldID", mDataSet_udf.get(i).getFieldID());
							object_udf.put("Name", mDataSet_udf.get(i).getName());
							object_udf.put("Table", mDataSet_udf.get(i).getTable());
							object_udf.put("Type", mDataSet_udf.get(i).getType());
							jsonArray.put(object_udf);
						}
						jsonParam.put("udf_list", jsonArray);
					}

				} catch (JSONException e) {
					return "Fail";
				}

				OutputStream os = connection.getOutputStream();
				os.write(jsonParam.toString().getBytes());
				os.flush();

				if (connection.getResponseCode() != HttpsURLConnection.HTTP_OK) {
					return "Fail";
				}
				BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				StringBuilder sb = new StringBuilder();
				String output;
				while ((output = reader.readLine()) != null) {
					sb.append(output);
				}
				connection.disconnect();
				return sb.toString();
			} catch (IOException e) {
				return "Fail";
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
		}

		@Override
		protected void onPostExecute(String response) {
			if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			try {
				JSONObject JsonObject = new JSONObject(response);
				// This response is read with ErrorCode at the top level, while the other endpoints
				// here nest it under Error.
				if (JsonObject.getInt("ErrorCode") == 0) {
					AppUtils.showAlertDialog(act, "השינויים נשמרו בהתלחה");
					new Task_Get_BP_UDF_List().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bp.getCardCode());
				} else {
					AppUtils.showAlertDialog(act, "ErrorCode: " + JsonObject.getInt("ErrorCode"), JsonObject.getString("ErrorMessage"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A "Fail" body does not parse and ends here as a toast.
				AppUtils.showToast(act, "Something went wrong, please try again");
			}
		}
	}

	/**
	 * Called by the ledger adapter for a tapped row. Type 7 entries show their number, posting
	 * date and credit in an alert. Other types fetch document HTML when a connection exists and
	 * then open DocumentHTML. Nothing is shown when offline.
	 */
	public void getCurrentDocFromGeneralLedgar(GeneralLedger.GeneralLedgerObject mDocuments, final View view) {
		// Document type 7 is shown as a journal entry message instead of an HTML document
		if (mDocuments.getDocType() == 7) {
			show_alert_dialog(R.drawable.ic_info_outline_black_24dp, null, act.getResources().getString(R.string.receipts_activity_tnuat_yoman,
					String.valueOf(mDocuments.getDocNum()), mDocuments.getPostingDate(), String.valueOf(mDocuments.getCredit())));
		} else if (Constants.has_connection(act)) {
			if (!is_start_task_doc_html) {
				// The row's holder is kept in a field so that the callback restores the icon on
				// that same row.
				viewHolder = (GeneralLedgerAdapter.ItemsViewHolder) open_balance_recycler.getChildViewHolder(view);
				viewHolder.itemView.findViewById(R.id.get_current_doc).setVisibility(View.GONE);
				viewHolder.itemView.findViewById(R.id.progress_load_doc).setVisibility(View.VISIBLE);

				new Task_Get_Document_HTML(act, String.valueOf(mDocuments.getDocType()), String.valueOf(mDocuments.getDocNum()),
						null, null, false, false, false,
						(document_url, document_type, document_number, BPCardCode, EContractSignedBy, mShowEContractsSignature, isDraft) -> {
					// share url document
					SharedPreferences.Editor share_this_document_url = act.getSharedPreferences("CurrentDoc", Context.MODE_PRIVATE).edit();
					// The document URL is handed over through the "CurrentDoc" preferences under
					// document_url, and the other details go in the intent.
					share_this_document_url.putString("document_url", document_url);
					share_this_document_url.apply();

					Intent intent = new Intent(act, DocumentHTML.class);
					intent.putExtra("document_number", document_number);
					intent.putExtra("document_type", Integer.valueOf(document_type));
					intent.putExtra("is_draft", isDraft);
					intent.putExtra("print_action", 1);
					if (BPCardCode != null) {
						intent.putExtra("document_html_card_code", BPCardCode);
					}
					act.startActivity(intent);

					viewHolder.itemView.findViewById(R.id.get_current_doc).setVisibility(View.VISIBLE);
					viewHolder.itemView.findViewById(R.id.progress_load_doc).setVisibility(View.GONE);

					is_start_task_doc_html = false;
				}).execute("the_token", String.valueOf(mDocuments.getDocNum()), String.valueOf(mDocuments.getDocType()));
				// The flag is set right after the task starts. The callback runs later and clears
				// it, so a second tap in between gets the please-wait toast.
				is_start_task_doc_html = true;
			} else {
				AppUtils.showToast(act, act.getString(R.string.receipts_activity_please_wait_finish_doc_html));
			}
		}
	}

	/**
	 * Uses the platform AlertDialog builder. A null title is passed through as is, and OK only
	 * closes the dialog.
	 */
	private void show_alert_dialog(int icon_resource_id, String title, String message) {
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(act);
		builder.setIcon(icon_resource_id)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null);
		android.app.AlertDialog Dialog = builder.create();
		Dialog.show();
	}

	/**
	 * Implemented by a Sales host to receive the card chosen with add-to-cart just before the
	 * dialog closes.
	 */
	public interface OnBPDetails_Dialog {
		void onBPDetails_Dialog_Dismissed(BPCard card);
	}
}
