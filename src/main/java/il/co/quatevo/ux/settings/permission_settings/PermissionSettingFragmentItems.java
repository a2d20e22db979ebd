/*
 * Shows a screen of item-related permission switches, each backed by a boolean in the
 * "permissions_preferences" store, plus one switch kept in the settings store. onCreate opens the
 * store, and onViewCreated finds the views and copies the saved values into them. Only after that
 * does it attach the listeners, so restoring state does not re-run any listener's dialogs or
 * network work. Several switches do more than save a flag: they open a picker for a price list, a
 * free-text item, a pack factor or a limit percent, and save that choice under its own key. The
 * item-group switch starts Task_Get_Item_Groups, whose reply fills a searchable checklist built on
 * SelectItemGroupsAdapter, and OK stores the ticked group codes as a string set.
 */
package il.co.quatevo.ux.settings.permission_settings;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.ApplicationLoader;
import il.co.quatevo.BaseFragment;
import il.co.quatevo.R;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.objects.ItemGroup;
import il.co.quatevo.old_lib.objects.ItemGroupList;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.printer.sewoo_printer.SeekBarView;
import il.co.quatevo.ux.DialogSelectItem;
import il.co.quatevo.ux.settings.DialogSelectViewPriceList;
import il.co.quatevo.ux.utilities.ViewAnimationUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class PermissionSettingFragmentItems extends BaseFragment {
	/**
	 * Switches for item permissions. Each is bound in initializeViews, seeded from a preference in
	 * onViewCreated, and writes that preference back from its listener in
	 * initializeSwitchListeners. The key does not always match the field name:
	 * enable_multi_barcode, for example, uses "enable_multiple_barcodes".
	 */
	private Switch enable_item_add_switch, enable_item_edit_switch, enable_watching_price_lists_switch, enable_view_item_profit, enable_view_document_profit,
			enable_limit_item_profit, enable_limit_item_price_list, enable_view_item_price_list, enable_free_text_items_switch, enable_sync_item_groups_string_set,
			enable_displaying_items_not_managed_in_inventory, permissions_sync_only_sales_products, enable_add_free_text_to_item_in_document_switch,
			enable_support_pack_factor, enable_change_default_qnt_in_pack, enable_build_queries, enable_bp_item_catalog_num, enable_view_all_measurement_unit_switch,
			enable_multi_barcode, ssa_support_item_udf_switch, force_add_item;

	/**
	 * Price and discount editing restrictions, which sit in the collapsible edit-price section,
	 * plus the switch for displaying item UDF values.
	 */
	private Switch disable_change_item_price_switch, disable_change_item_discount_switch, disable_change_item_price_after_discount_switch, disable_change_item_price_in_item_history,
			display_item_udf;

	/**
	 * The edit-price header row, its collapsible body and its arrow. toggleSectionInput expands or
	 * collapses the body according to the arrow's rotation.
	 */
	private LinearLayout layout_expand_edit_item_price, layout_edit_item_price;
	private ImageButton arrow_edit_item_price;
	private NestedScrollView mNestedScrollView;

	/**
	 * Seek bar of whichever percent dialog opened last; openLimitProfitDialog and
	 * openPriceListPercentDialog each replace it with a new one.
	 */
	private SeekBarView mSeekBar;
	/**
	 * Store for every permission key on this screen. It stays null if the fragment had no activity
	 * in onCreate.
	 */
	private SharedPreferences mPermissionPreferences;
	private Context mContext;
	/**
	 * The four pack-factor labels, filled in initializeViews. Stored choices are 1-based indexes
	 * into this array, and 0 means nothing has been chosen.
	 */
	private String factor_num[];
	/**
	 * Help icons; each one opens showHelpDialog with its own Help value.
	 */
	private ImageButton psa_help_bp_item_catalog_num, psa_help_item_packaging_support, psa_help_item_pack_factor_num, psa_help_view_all_measurement_list,
			psa_help_view_item_price_list, psa_help_limit_item_profit, psa_help_limit_item_rice_list;

	/**
	 * Create new instance of {@link PermissionSettingFragmentItems}
	 * @return new instance of {@link PermissionSettingFragmentItems}
	 */
	public static PermissionSettingFragmentItems newInstance() {
		return new PermissionSettingFragmentItems();
	}

	/**
	 * Called from DialogSelectItem with the item chosen for free text, and saves its name and code
	 * under two separate keys. A null choice returns early and leaves the previously stored item
	 * in place.
	 */
	private void setItem(Item item) {
		if (item == null) {
			return;
		}

		try {
			// These are two separate edits, each applied on its own. If reading the name throws,
			// the exception is printed and the code is never written.
			mPermissionPreferences.edit().putString("free_text_item_name", item.getItemName()).apply();
			mPermissionPreferences.edit().putString("free_text_item_code", item.getItemCode()).apply();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Kept so that dialogs and views built later can use it without calling getActivity again.
		mContext = getContext();

		if (getActivity() != null) {
			// Every switch on the screen reads and writes this private file, so it has to exist
			// before onViewCreated runs.
			mPermissionPreferences = getActivity().getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);
		}
	}

	/**
	 * Inflates permission_fragment_items without attaching it to the container; the views are
	 * wired in onViewCreated.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.permission_fragment_items, container, false);
	}

	/**
	 * Seeds each switch from its saved value, then attaches the listeners, then adjusts dependent
	 * state and labels. The order matters because setChecked fires any listener that is already
	 * attached, which would open dialogs or start a fetch during restore.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		initializeViews(view);

		// The defaults decide what the screen shows when nothing has been saved yet. Adding,
		// editing, price lists, non-inventory items and force_add_item start on, and every other
		// switch starts off.
		enable_item_add_switch.setChecked(mPermissionPreferences.getBoolean("enable_item_add", true));
		enable_item_edit_switch.setChecked(mPermissionPreferences.getBoolean("enable_item_edit", true));
		enable_watching_price_lists_switch.setChecked(mPermissionPreferences.getBoolean("enable_watching_price_lists", true));
		enable_sync_item_groups_string_set.setChecked(mPermissionPreferences.getBoolean("enable_sync_item_groups_string_set", false));
		enable_view_item_price_list.setChecked(mPermissionPreferences.getBoolean("enable_view_item_price_list", false));
		enable_free_text_items_switch.setChecked(mPermissionPreferences.getBoolean("enable_free_text_items", false));
		enable_displaying_items_not_managed_in_inventory.setChecked(mPermissionPreferences.getBoolean("enable_non_inventory_managed_items", true));
		enable_view_item_profit.setChecked(mPermissionPreferences.getBoolean("enable_view_item_profit", false));
		enable_view_document_profit.setChecked(mPermissionPreferences.getBoolean("enable_view_document_profit", false));
		enable_limit_item_profit.setChecked(mPermissionPreferences.getBoolean("enable_limit_item_profit", false));
		enable_limit_item_price_list.setChecked(mPermissionPreferences.getBoolean("enable_limit_item_price_list", false));
		permissions_sync_only_sales_products.setChecked(mPermissionPreferences.getBoolean("sync_only_sales_products", false));
		enable_add_free_text_to_item_in_document_switch.setChecked(mPermissionPreferences.getBoolean("enable_add_free_text_to_item_in_document", false));
		enable_view_all_measurement_unit_switch.setChecked(mPermissionPreferences.getBoolean("enable_view_all_measurement_unit_switch", false));
		enable_support_pack_factor.setChecked(mPermissionPreferences.getBoolean("enable_support_pack_factor", false));
		enable_change_default_qnt_in_pack.setChecked(mPermissionPreferences.getBoolean("enable_change_pack_factor", false));
		enable_build_queries.setChecked(mPermissionPreferences.getBoolean("enable_build_queries", false));
		enable_bp_item_catalog_num.setChecked(mPermissionPreferences.getBoolean("enable_bp_item_catalog_num", false));
		enable_multi_barcode.setChecked(mPermissionPreferences.getBoolean("enable_multiple_barcodes", false));
		force_add_item.setChecked(mPermissionPreferences.getBoolean("force_add_item", true));

		disable_change_item_price_switch.setChecked(mPermissionPreferences.getBoolean("disable_editing_item_price", false));
		disable_change_item_discount_switch.setChecked(mPermissionPreferences.getBoolean("disable_change_item_discount", false));
		disable_change_item_price_after_discount_switch.setChecked(mPermissionPreferences.getBoolean("disable_change_item_price_after_discount", false));
		disable_change_item_price_in_item_history.setChecked(mPermissionPreferences.getBoolean("disable_change_item_price_in_item_history", false));

		// This one switch reads mSettingsPreferences rather than the permission store, under the
		// key "item_udf_in_reciept".
		ssa_support_item_udf_switch.setChecked(mSettingsPreferences.getBoolean("item_udf_in_reciept", false));
		display_item_udf.setChecked(mPermissionPreferences.getBoolean("item_udf_to_display_in_views", false));

		// now initialize all listeners
		initializeSwitchListeners();

		// The change-quantity switch can be toggled only while pack-factor support is checked; the
		// pack-factor listener keeps the two in step afterwards.
		enable_change_default_qnt_in_pack.setEnabled(enable_support_pack_factor.isChecked());

		// Appends the saved limit to the label, so a stored 25 gives "<label>, <limited text>25%".
		// The default of 1 is the lowest value the seek bar maps to.
		if (enable_limit_item_profit.isChecked()) {
			enable_limit_item_profit.setText(String.format("%s, %s%s%%", getString(R.string.permissions_settings_activity_enable_limit_item_profit),
					getString(R.string.permissions_settings_activity_limited_percentage), mPermissionPreferences.getInt("seekbar_limit_profit", 1)));
		}

		// Same label rule for the price-list limit, using the value read from
		// "seekbar_limit_price_list".
		if (enable_limit_item_price_list.isChecked()) {
			enable_limit_item_price_list.setText(String.format("%s, %s%s%%", getString(R.string.permissions_settings_activity_enable_limit_item_price_list),
					getString(R.string.permissions_settings_activity_limited_percentage), mPermissionPreferences.getInt("seekbar_limit_price_list", 1)));
		}
	}

	/**
	 * Initialize all views of fragment
	 * @param view - parent view to search in
	 */
	private void initializeViews(final View view) {
		// Looks up every view in the inflated layout. All view fields are null until this runs,
		// which is why onViewCreated calls it first.
		mNestedScrollView = view.findViewById(R.id.nested_permission_items);

		// initialize switches
		enable_item_add_switch = view.findViewById(R.id.permissions_settings_activity_enable_item_add);
		enable_item_edit_switch = view.findViewById(R.id.permissions_settings_activity_enable_item_edit);
		enable_watching_price_lists_switch = view.findViewById(R.id.permissions_settings_activity_enable_price_list_list_switch);
		enable_sync_item_groups_string_set = view.findViewById(R.id.permissions_settings_activity_enable_choos_item_group);
		enable_view_item_price_list = view.findViewById(R.id.permissions_settings_activity_enable_view_item_price_list);
		enable_free_text_items_switch = view.findViewById(R.id.permissions_settings_activity_enable_free_text_items_switch);
		enable_displaying_items_not_managed_in_inventory = view.findViewById(R.id.permissions_settings_activity_enable_display_items_not_managed_inventory);
		enable_view_item_profit = view.findViewById(R.id.permissions_settings_activity_enable_view_item_profit);
		enable_view_document_profit = view.findViewById(R.id.permissions_settings_activity_enable_view_document_profit);
		enable_limit_item_profit = view.findViewById(R.id.permissions_settings_activity_enable_limit_item_profit);
		enable_limit_item_price_list = view.findViewById(R.id.permissions_settings_activity_enable_limit_item_price_list);
		permissions_sync_only_sales_products = view.findViewById(R.id.permissions_settings_activity_sync_only_sales_products);
		enable_add_free_text_to_item_in_document_switch = view.findViewById(R.id.permissions_settings_activity_enable_add_free_text_to_item_in_document_switch);
		enable_view_all_measurement_unit_switch = view.findViewById(R.id.permissions_settings_activity_enable_get_all_mesurment_unit_switch);
		enable_support_pack_factor = view.findViewById(R.id.permissions_settings_activity_support_item_pack_factor);
		enable_change_default_qnt_in_pack = view.findViewById(R.id.permissions_settings_activity_enable_change_default_qnt_in_pack);
		enable_build_queries = view.findViewById(R.id.permissions_settings_activity_enable_build_queries);
		enable_bp_item_catalog_num = view.findViewById(R.id.permissions_settings_activity_enable_bp_item_catalog_num);
		enable_multi_barcode = view.findViewById(R.id.permissions_settings_activity_enable_multi_barcode_switch);
		force_add_item = view.findViewById(R.id.permissions_settings_activity_force_add_item);

		disable_change_item_price_switch = view.findViewById(R.id.permissions_settings_activity_disable_change_item_price_switch);
		disable_change_item_discount_switch = view.findViewById(R.id.permissions_settings_activity_disable_change_item_discount_switch);
		disable_change_item_price_after_discount_switch = view.findViewById(R.id.permissions_settings_activity_disable_change_item_price_after_discount_switch);
		disable_change_item_price_in_item_history = view.findViewById(R.id.permissions_settings_activity_disable_change_item_price_in_item_history);
		ssa_support_item_udf_switch = view.findViewById(R.id.ssa_support_item_udf_switch);
		display_item_udf = view.findViewById(R.id.permissions_settings_activity_display_item_udf);

		layout_edit_item_price = view.findViewById(R.id.layout_edit_item_price);
		layout_expand_edit_item_price = view.findViewById(R.id.layout_expand_edit_item_price);
		// The edit-price body starts collapsed, and toggleSectionInput expands it when the arrow's
		// rotation is 0.
		layout_expand_edit_item_price.setVisibility(View.GONE);
		arrow_edit_item_price = view.findViewById(R.id.arrow_edit_item_price);
		psa_help_bp_item_catalog_num = view.findViewById(R.id.psa_help_bp_item_catalog_num);
		psa_help_item_packaging_support = view.findViewById(R.id.psa_help_item_packaging_support);
		psa_help_item_pack_factor_num = view.findViewById(R.id.psa_help_item_pack_factor_num);
		psa_help_view_all_measurement_list = view.findViewById(R.id.psa_help_view_all_measurement_list);
		psa_help_view_item_price_list = view.findViewById(R.id.psa_help_view_item_price_list);
		psa_help_limit_item_profit = view.findViewById(R.id.psa_help_limit_item_profit);
		psa_help_limit_item_rice_list = view.findViewById(R.id.psa_help_limit_item_rice_list);

		psa_help_bp_item_catalog_num.setOnClickListener(v -> showHelpDialog(PermissionsSettingsActivity.Help.HELP_BP_ITEM_CATALOG_NUM));
		psa_help_item_packaging_support.setOnClickListener(v -> showHelpDialog(PermissionsSettingsActivity.Help.HELP_ITEM_ITEM_PACKAGING_SUPPORT));
		psa_help_item_pack_factor_num.setOnClickListener(v -> showHelpDialog(PermissionsSettingsActivity.Help.HELP_ITEM_PACK_FACTOR_NUM));
		psa_help_view_all_measurement_list.setOnClickListener(v -> showHelpDialog(PermissionsSettingsActivity.Help.HELP_VIEW_ALL_MEASUREMENT_LIST));
		psa_help_view_item_price_list.setOnClickListener(v -> showHelpDialog(PermissionsSettingsActivity.Help.HELP_VIEW_ITEM_PRICE_LIST));
		psa_help_limit_item_profit.setOnClickListener(v -> showHelpDialog(PermissionsSettingsActivity.Help.HELP_LIMIT_ITEM_PROFIT));
		psa_help_limit_item_rice_list.setOnClickListener(v -> showHelpDialog(PermissionsSettingsActivity.Help.HELP_LIMIT_ITEM_RICE_LIST));

		layout_edit_item_price.setOnClickListener(view3 -> toggleSectionInput(layout_expand_edit_item_price, arrow_edit_item_price, true));
		// The arrow forwards to the header click, so both run the same single toggle and cannot
		// get out of step.
		arrow_edit_item_price.setOnClickListener(view3 -> layout_edit_item_price.performClick());

		// Tapping the price-list row reopens the picker when the switch is already on. Otherwise
		// it turns the switch on, and the switch listener opens the picker, so the dialog shows
		// once either way.
		view.findViewById(R.id.layout_view_item_price_list).setOnClickListener(v -> {
			if (enable_view_item_price_list.isChecked()) {
				openViewPriceListDialog();
			} else {
				enable_view_item_price_list.setChecked(true);
			}
		});

		// Built here because getString needs the fragment attached. The order of the four strings
		// fixes the numbers saved as chosen_factor_num and chosen_factor_new.
		factor_num = new String[] {
				getString(R.string.permissions_settings_activity_factor_num1), getString(R.string.permissions_settings_activity_factor_num2), getString(R.string.permissions_settings_activity_factor_num3), getString(R.string.permissions_settings_activity_factor_num4)
		};

		// Stored values run from 1 to 4, so 1 is subtracted to index factor_num. A stored 3, for
		// example, shows factor_num[2] in brackets after the label.
		if (mPermissionPreferences.getInt("chosen_factor_num", 0) != 0) {
			enable_support_pack_factor.setText(getResources().getString(R.string.permissions_settings_activity_support_item_pack_factor) + " (" + factor_num[mPermissionPreferences.getInt("chosen_factor_num", 0) - 1]
					+ ")");
		}

		// Same rule for the change-quantity label, using chosen_factor_new.
		if (mPermissionPreferences.getInt("chosen_factor_new", 0) != 0) {
			enable_change_default_qnt_in_pack.setText(getResources().getString(R.string.permissions_settings_activity_support_enable_change_item_pack_factor) + " ("
					+ factor_num[mPermissionPreferences.getInt("chosen_factor_new", 0) - 1] + ")");
		}
	}

	/**
	 * initialize listeners for all switches of fragment
	 */
	private void initializeSwitchListeners() {

		// These first listeners save with commit, which writes before returning; most of the
		// others use apply, which returns at once and writes later.
		enable_item_add_switch.setOnCheckedChangeListener((buttonView, isChecked) -> mPermissionPreferences.edit().putBoolean("enable_item_add", isChecked).commit());

		enable_item_edit_switch.setOnCheckedChangeListener((buttonView, isChecked) -> mPermissionPreferences.edit().putBoolean("enable_item_edit", isChecked).commit());

		enable_watching_price_lists_switch.setOnCheckedChangeListener((buttonView, isChecked) -> mPermissionPreferences.edit().putBoolean("enable_watching_price_lists", isChecked).commit());

		enable_sync_item_groups_string_set.setOnCheckedChangeListener((buttonView, isChecked) -> {
			// get item groups if enabled
			if (isChecked) {
				// A fetch starts each time the switch turns on. The flag is saved whether or not
				// that fetch later succeeds, and turning the switch off leaves the stored group
				// set untouched.
				new PermissionSettingFragmentItems.Task_Get_Item_Groups().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "theToken");
			}

			mPermissionPreferences.edit().putBoolean("enable_sync_item_groups_string_set", isChecked).apply();
		});

		enable_view_item_price_list.setOnCheckedChangeListener((buttonView, isChecked) -> {
			// allow user to select view price list
			if (isChecked) {
				// Each time the switch turns on, the user picks a price list in
				// DialogSelectViewPriceList; turning it off only saves false.
				openViewPriceListDialog();
			}

			mPermissionPreferences.edit().putBoolean("enable_view_item_price_list", isChecked).apply();
		});

		enable_free_text_items_switch.setOnCheckedChangeListener((buttonView, isChecked) -> {
			// allow user to select the free-text item
			if (isChecked) {
				// The chosen item reaches setItem. The flag itself is saved as true at once,
				// before any choice is made.
				new DialogSelectItem(getActivity(), selectedItem -> setItem(selectedItem)).show();
			}

			mPermissionPreferences.edit().putBoolean("enable_free_text_items", isChecked).apply();
		});

		// Plain switches from here on just save their value. Each key matches the one read in
		// onViewCreated; this one, for example, uses "enable_non_inventory_managed_items".
		enable_displaying_items_not_managed_in_inventory.setOnCheckedChangeListener((buttonView, isChecked) -> mPermissionPreferences.edit().putBoolean("enable_non_inventory_managed_items", isChecked).apply());

		enable_view_item_profit.setOnCheckedChangeListener((buttonView, isChecked) -> mPermissionPreferences.edit().putBoolean("enable_view_item_profit", isChecked).apply());

		enable_view_document_profit.setOnCheckedChangeListener((buttonView, isChecked) -> mPermissionPreferences.edit().putBoolean("enable_view_document_profit", isChecked).apply());

		enable_limit_item_profit.setOnCheckedChangeListener((buttonView, isChecked) -> {

			if (isChecked) {
				openLimitProfitDialog();

				// The two limits exclude each other. Unchecking the price-list switch runs its own
				// listener, which resets its label and saves its flag as false; if that switch was
				// already off, setChecked changes nothing and no listener fires.
				enable_limit_item_price_list.setChecked(false);
			} else {
				// Turning the limit off removes the percent from the label. The saved percent
				// stays and becomes the seek bar's starting position next time.
				enable_limit_item_profit.setText(getString(R.string.permissions_settings_activity_enable_limit_item_profit));
			}

			mPermissionPreferences.edit().putBoolean("enable_limit_item_profit", isChecked).apply();
		});

		enable_limit_item_price_list.setOnCheckedChangeListener((buttonView, isChecked) -> {

			if (isChecked) {
				openPriceListPercentDialog();

				// Mirror of the profit listener: checking this limit clears the profit limit.
				enable_limit_item_profit.setChecked(false);
			} else {
				enable_limit_item_price_list.setText(getString(R.string.permissions_settings_activity_enable_limit_item_price_list));
			}

			mPermissionPreferences.edit().putBoolean("enable_limit_item_price_list", isChecked).apply();
		});

		permissions_sync_only_sales_products.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
				mPermissionPreferences.edit().putBoolean("sync_only_sales_products", isChecked).apply();
			}
		});

		enable_add_free_text_to_item_in_document_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
				mPermissionPreferences.edit().putBoolean("enable_add_free_text_to_item_in_document", isChecked).apply();
			}
		});

		enable_view_all_measurement_unit_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
				mPermissionPreferences.edit().putBoolean("enable_view_all_measurement_unit_switch", isChecked).apply();
			}
		});

		enable_support_pack_factor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
				// Checking opens a list of the four factors. The flag is saved as true at the end
				// of this call, before the user picks, and chosen_factor_num is written only when
				// a row is tapped.
				if (isChecked) {
					ListView list = new ListView(getActivity());
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, factor_num) {

						@Override
						public View getView(final int position, final View convertView, final ViewGroup parent) {
							View view = super.getView(position, convertView, parent);
							TextView text = view.findViewById(android.R.id.text1);
							// Each row's text is drawn in black inside the light dialog theme.
							text.setTextColor(Color.BLACK);

							return view;
						}
					};

					list.setAdapter(adapter);

					// Cancel unchecks the switch, which re-enters this listener with false and
					// clears the dependent switch and both labels.
					final AlertDialog dialog = new AlertDialog.Builder(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth).setView(list).setTitle(getString(R.string.permissions_settings_activity_choose_factor_num))
							.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog, final int which) {
									enable_support_pack_factor.setChecked(false);
									enable_change_default_qnt_in_pack.setEnabled(false);
								}
							}).create();

					// Taps outside the dialog do not close it.
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();

					// when user choose item
					list.setOnItemClickListener((l, v, position, id) -> {
						// save chosen factor-number
						mPermissionPreferences.edit().putInt("chosen_factor_num", position + 1).apply();

						// Picking position p stores p + 1, so the first factor is saved as 1 and 0
						// keeps meaning none, as initializeViews expects.
						dialog.dismiss();
						enable_change_default_qnt_in_pack.setEnabled(true);

						// The label shows the chosen factor in brackets, the same text
						// initializeViews rebuilds when the screen is opened again.
						enable_support_pack_factor.setText(getResources().getString(R.string.permissions_settings_activity_support_item_pack_factor) + " (" + factor_num[position] + ")");
					});
				} else {
					// Turning support off also forces the change-quantity switch off. That
					// switch's listener saves false, the next line saves the same value again, and
					// then both labels lose their bracketed factor.
					enable_change_default_qnt_in_pack.setEnabled(false);
					enable_change_default_qnt_in_pack.setChecked(false);
					mPermissionPreferences.edit().putBoolean("enable_change_pack_factor", false).apply();

					enable_support_pack_factor.setText(getResources().getString(R.string.permissions_settings_activity_support_item_pack_factor));
					enable_change_default_qnt_in_pack.setText(getResources().getString(R.string.permissions_settings_activity_support_enable_change_item_pack_factor));

				}

				mPermissionPreferences.edit().putBoolean("enable_support_pack_factor", isChecked).apply();
			}
		});

		enable_change_default_qnt_in_pack.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
				// Same picker, used here for the change-quantity factor and saved as
				// chosen_factor_new. Cancelling unchecks this switch, which saves false through
				// this same listener.
				if (isChecked) {
					ListView list = new ListView(getActivity());
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, factor_num) {

						@Override
						public View getView(final int position, final View convertView, final ViewGroup parent) {
							View view = super.getView(position, convertView, parent);
							TextView text = view.findViewById(android.R.id.text1);
							text.setTextColor(Color.BLACK);

							return view;
						}
					};

					list.setAdapter(adapter);

					final AlertDialog dialog = new AlertDialog.Builder(mContext, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth).setView(list)
							.setTitle(getString(R.string.permissions_settings_activity_choose_factor_num_new)).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(final DialogInterface dialog, final int which) {
									enable_change_default_qnt_in_pack.setChecked(false);
								}
							}).create();

					dialog.setCanceledOnTouchOutside(false);
					dialog.show();

					// when user choose item
					list.setOnItemClickListener((l, v, position, id) -> {
						// save chosen factor-number
						mPermissionPreferences.edit().putInt("chosen_factor_new", position + 1).apply();

						dialog.dismiss();

						enable_change_default_qnt_in_pack.setText(getResources().getString(R.string.permissions_settings_activity_support_enable_change_item_pack_factor) + " (" + factor_num[position] + ")");
					});
				}

				// Saved on every change, including the true written before the user has picked a
				// factor.
				mPermissionPreferences.edit().putBoolean("enable_change_pack_factor", isChecked).apply();
			}
		});

		enable_build_queries.setOnCheckedChangeListener((buttonView, isChecked) -> mPermissionPreferences.edit().putBoolean("enable_build_queries", isChecked).apply());

		enable_bp_item_catalog_num.setOnCheckedChangeListener((buttonView, isChecked) -> mPermissionPreferences.edit().putBoolean("enable_bp_item_catalog_num", isChecked).apply());

		enable_multi_barcode.setOnCheckedChangeListener((buttonView, isChecked) -> mPermissionPreferences.edit().putBoolean("enable_multiple_barcodes", isChecked).apply());

		force_add_item.setOnCheckedChangeListener((buttonView, isChecked) -> mPermissionPreferences.edit().putBoolean("force_add_item", isChecked).apply());

		// Price-editing restrictions. The switch for item price changes saves under
		// "disable_editing_item_price", the key onViewCreated reads.
		disable_change_item_price_switch.setOnCheckedChangeListener((buttonView, isChecked) -> mPermissionPreferences.edit().putBoolean("disable_editing_item_price", isChecked).apply());

		disable_change_item_discount_switch.setOnCheckedChangeListener((buttonView, isChecked) -> mPermissionPreferences.edit().putBoolean("disable_change_item_discount", isChecked).apply());

		disable_change_item_price_after_discount_switch.setOnCheckedChangeListener((buttonView, isChecked) -> mPermissionPreferences.edit().putBoolean("disable_change_item_price_after_discount", isChecked).apply());

		disable_change_item_price_in_item_history.setOnCheckedChangeListener((buttonView, isChecked) -> mPermissionPreferences.edit().putBoolean("disable_change_item_price_in_item_history", isChecked).apply());

		// Writes to the settings store with commit, matching where onViewCreated read this value.
		ssa_support_item_udf_switch.setOnCheckedChangeListener((buttonView, isChecked) -> mSettingsPreferences.edit().putBoolean("item_udf_in_reciept", isChecked).commit());

		display_item_udf.setOnCheckedChangeListener((buttonView, isChecked) -> {
			// The flag is saved before the explanation dialog shows, and the dialog does not
			// change it.
			mPermissionPreferences.edit().putBoolean("item_udf_to_display_in_views", isChecked).apply();
			if (isChecked) {
				AppUtils.showAlertDialog((Context) Objects.requireNonNull(getActivity()), getString(R.string.permissions_settings_activity_item_udf_values_sync_explanation));
			}
		});

	}

	/**
	 * Open dialog to display all supported item groups and allow client to select the ones he want to have
	 * @param itemGroupsList - item groups retrieved from server
	 */
	private void openSelectedItemGroupsDialog(final ItemGroupList itemGroupsList) {
		// if list is null give up
		if (itemGroupsList == null) {
			return;
		}

		// get xml layout
		View view = getLayoutInflater().inflate(R.layout.dialog_seleced_item_groups, null);

		// The picker is a RecyclerView plus a search box, inflated from
		// dialog_seleced_item_groups. A null list has already returned without showing anything.
		RecyclerView recyclerView = view.findViewById(R.id.selected_item_groups_recycler);
		SearchView searchView = view.findViewById(R.id.searchbox_permissions_active_group_dialog);
		searchView.setFocusable(false);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.setHasFixedSize(true);

		// load ItemGroups string set from preferences
		Set<String> stringSet = null;

		// A failure while reading is printed and treated the same as having no saved set.
		try {
			stringSet = mPermissionPreferences.getStringSet("item_groups_string_set", null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// set item-groups to be active if in the set
		if (stringSet != null) {
			// With a saved set, each group is marked active exactly when its code, as a string, is
			// in that set. Without one, the flags stay as parsed, so a saved {"5"} ticks group 5
			// and unticks all the others.
			for (int i = 0; i < itemGroupsList.getItemGroupsList().size(); i++) {
				itemGroupsList.getItemGroupsList().get(i).setActive(stringSet.contains(String.valueOf(itemGroupsList.getItemGroupsList().get(i).getItmsGrpCod())));
			}
		}

		// set adapter to recycler view
		recyclerView.setAdapter(new SelectItemGroupsAdapter(itemGroupsList, null));

		// support searching
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(final String query) {
				return false;
			}

			@Override
			public boolean onQueryTextChange(final String newText) {
				// Each keystroke builds a new ItemGroupList holding the same ItemGroup objects
				// whose name or code contains the text, ignoring case. Ticks made in the filtered
				// view therefore land in the full list that OK saves. For example, "10" matches
				// code 110 and any name containing "10".
				ItemGroupList list = new ItemGroupList();

				for (int k = 0; k < itemGroupsList.getItemGroupsList().size(); k++) {
					if (itemGroupsList.getItemGroupsList().get(k).getItmsGrpNam().toLowerCase().contains(newText.toLowerCase()) || String.valueOf(itemGroupsList.getItemGroupsList().get(k).getItmsGrpCod())
							.toLowerCase().contains(newText.toLowerCase())) {

						list.getItemGroupsList().add(itemGroupsList.getItemGroupsList().get(k));
					}

					recyclerView.setAdapter(new SelectItemGroupsAdapter(list, newText));
				}
				return false;
			}
		});

		// show dialog and on OK button - save list
		if (getActivity() != null) {
			// OK saves the full list, so groups ticked before a filter hid them stay in the saved set.
			new AlertDialog.Builder(getActivity()).setView(view)
					.setPositiveButton(android.R.string.ok, (dialog, which) -> saveSelectedItemGroupsSet(itemGroupsList))
					.show();
		}
	}

	/**
	 * Save codes of the selected Item-Groups to preferences
	 * @param itemGroupsList - list containing the actual data
	 */
	private void saveSelectedItemGroupsSet(final ItemGroupList itemGroupsList) {
		// A fresh set of the ticked codes replaces the stored one, so unticked groups drop out.
		// Ticking none stores an empty set, which the picker then reads as every group unticked.
		Set<String> set = new HashSet<>();

		for (int i = 0; i < itemGroupsList.getItemGroupsList().size(); i++) {
			if (itemGroupsList.getItemGroupsList().get(i).isActive()) {
				set.add(String.valueOf(itemGroupsList.getItemGroupsList().get(i).getItmsGrpCod()));
			}
		}

		mPermissionPreferences.edit().putStringSet("item_groups_string_set", set).apply();
	}

	/**
	 * Open sub-dialog with View specified help
	 * @param enType - the type of help to display
	 */
	private void showHelpDialog(final PermissionsSettingsActivity.Help enType) {
		// Maps each Help value to its message string and shows it under the shared help title; a
		// value with no matching case keeps the initial message.
		String message = "";

		switch (enType) {
		case HELP_BP_ITEM_CATALOG_NUM :
			message = getString(R.string.psa_help_bp_item_catalog_num);
			break;
		case HELP_ITEM_ITEM_PACKAGING_SUPPORT :
			message = getString(R.string.psa_help_item_packaging_support);
			break;
		case HELP_ITEM_PACK_FACTOR_NUM :
			message = getString(R.string.psa_help_item_pack_factor_num);
			break;
		case HELP_VIEW_ALL_MEASUREMENT_LIST :
			message = getString(R.string.psa_help_view_all_measurement_list);
			break;
		case HELP_LIMIT_ITEM_PROFIT :
			message = getString(R.string.psa_help_limit_item_profit);
			break;
		case HELP_LIMIT_ITEM_RICE_LIST :
			message = getString(R.string.psa_help_limit_item_rice_list);
			break;
		default :
			break;
		}

		// Uses getContext, so the help dialog needs the fragment to be attached.
		AppUtils.showAlertDialog(getContext(), getString(R.string.global_help), message);
	}

	/**
	 * Handler which manages the expand/collapse of views and also scroll when required
	 * @param bodyView     - view to expand/collapse {@link View}
	 * @param arrowPointer - the arrow view to rotate
	 * @param scrollToPos  - (boolean) should we scroll view when expand
	 */
	private void toggleSectionInput(final View bodyView, final View arrowPointer, boolean scrollToPos) {
		// Rotation 0 means collapsed, so the arrow turns to 180 and the body expands. Any other
		// rotation turns the arrow back to 0 and collapses the body.
		boolean rotationExpanded = arrowPointer.getRotation() == 0;

		// first reverse arrow
		arrowPointer.animate().setDuration(250).rotation(arrowPointer.getRotation() == 0 ? 180 : 0);

		// now expand target view - if arrow has expanded (180°) - expand
		if (rotationExpanded) {
			// Scrolling happens in the callback passed to expand, and only when scrollToPos is
			// true.
			ViewAnimationUtils.expand(bodyView, () -> {
				// scroll to position if allowed
				if (scrollToPos) {
					ViewAnimationUtils.scrollToPosition(mNestedScrollView, bodyView);
				}
			});
			// else - arrow not expanded (0°) -> collapse
		} else {
			ViewAnimationUtils.collapse(bodyView);
		}
	}

	/**
	 * Open dialog with seek-bar, to choose profit percent
	 */
	private void openLimitProfitDialog() {
		// Builds the dialog content in code: a percent label above a seek bar 56 dp tall, with 16
		// dp of padding on every side except the top.
		LinearLayout lLayout = new LinearLayout(mContext);
		lLayout.setOrientation(LinearLayout.VERTICAL);
		lLayout.setGravity(Gravity.CENTER);
		int padding = AppUtils.dp2px(mContext, 16);
		lLayout.setPadding(padding, 0, padding, padding);

		final TextView textView = new TextView(mContext);
		LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		textView.setLayoutParams(textLayoutParams);
		textView.setTextAppearance(mContext, android.R.style.TextAppearance_Medium);

		mSeekBar = new SeekBarView(mContext);
		LinearLayout.LayoutParams seekBarLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dp2px(mContext, 56));
		mSeekBar.setLayoutParams(seekBarLayoutParams);
		mSeekBar.setReportChanges(true);

		mSeekBar.setDelegate(progress -> {
			// The bar reports a fraction from 0 to 1, which is mapped onto 1 to 100: 0 gives 1, 1
			// gives 100, and 0.5 gives round(50.5) = 51. Each move updates the switch label and
			// the dialog text and saves the value at once, so there is no OK step.
			final int value = Math.round(1 + (100 - 1) * progress);

			enable_limit_item_profit.setText(String.format("%s, %s%s%%", getString(R.string.permissions_settings_activity_enable_limit_item_profit),
					getString(R.string.permissions_settings_activity_limited_percentage), value));

			textView.setText(String.format(Locale.getDefault(), "%d%%", value));

			// save value to shared preferences
			mPermissionPreferences.edit().putInt("seekbar_limit_profit", value).apply();

		});

		lLayout.addView(textView);
		lLayout.addView(mSeekBar);

		// The dialog has no buttons; the limit is whatever the last move saved.
		new AlertDialog.Builder(mContext, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth).setMessage(getString(R.string.permissions_settings_activity_seekbar_limit_profit))
				.setView(lLayout).show();

		// set seek-bar
		int progress = mPermissionPreferences.getInt("seekbar_limit_profit", 1);

		// Restores the saved percent with the inverse mapping (p - 1) / 99. A saved 25 gives about
		// 0.2424, which maps back to round(25.0) = 25, and a value never saved starts at 1, the
		// far left.
		ApplicationLoader.runOnUIThread(() -> {
			mSeekBar.setProgress(((float) (progress - 1)) / (100 - 1));

			textView.setText(String.format(Locale.getDefault(), "%d%%", progress));

			enable_limit_item_profit.setText(String.format("%s, %s%s%%", getString(R.string.permissions_settings_activity_enable_limit_item_profit),
					getString(R.string.permissions_settings_activity_limited_percentage), progress));
		});
	}

	/**
	 * Open dialog with seek-bar, to choose price-list limit percent
	 */
	private void openPriceListPercentDialog() {
		// Same dialog as openLimitProfitDialog, but it labels and saves the price-list limit under
		// "seekbar_limit_price_list".
		LinearLayout lLayout = new LinearLayout(mContext);
		lLayout.setOrientation(LinearLayout.VERTICAL);
		lLayout.setGravity(Gravity.CENTER);
		int padding = AppUtils.dp2px(mContext, 16);
		lLayout.setPadding(padding, 0, padding, padding);

		// a textview to set percent value
		final TextView textView = new TextView(mContext);
		LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		textView.setLayoutParams(textLayoutParams);
		textView.setTextAppearance(mContext, android.R.style.TextAppearance_Medium);

		// seekbar to allow choose value easily
		mSeekBar = new SeekBarView(mContext);
		LinearLayout.LayoutParams seekBarLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dp2px(mContext, 56));
		mSeekBar.setLayoutParams(seekBarLayoutParams);
		mSeekBar.setReportChanges(true);

		mSeekBar.setDelegate(progress -> {
			// Same 1-to-100 mapping as the profit dialog, and each move is saved immediately.
			final int value = Math.round(1 + (100 - 1) * progress);

			// set text and use format to specify what mean
			enable_limit_item_price_list.setText(String.format("%s, %s%s%%", getString(R.string.permissions_settings_activity_enable_limit_item_price_list),
					getString(R.string.permissions_settings_activity_limited_percentage), value));

			// set text to chosen value
			textView.setText(String.format(Locale.getDefault(), "%d%%", value));

			// save value to shared preferences
			mPermissionPreferences.edit().putInt("seekbar_limit_price_list", value).apply();
		});

		lLayout.addView(textView);
		lLayout.addView(mSeekBar);

		// add message and view and show
		new AlertDialog.Builder(mContext, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth).setMessage(getString(R.string.permissions_settings_activity_enable_limit_item_price_list))
				.setView(lLayout).show();

		// set seek-bar
		int progress = mPermissionPreferences.getInt("seekbar_limit_price_list", 1);

		// Starts the bar at the saved price-list percent, which defaults to 1.
		ApplicationLoader.runOnUIThread(() -> {
			mSeekBar.setProgress(((float) (progress - 1)) / (100 - 1));

			textView.setText(String.format(Locale.getDefault(), "%d%%", progress));

			enable_limit_item_price_list.setText(String.format("%s, %s%s%%", getString(R.string.permissions_settings_activity_enable_limit_item_price_list),
					getString(R.string.permissions_settings_activity_limited_percentage), progress));
		});
	}

	/**
	 * Open dialog with all price-lists to select the one for Item view
	 */
	private void openViewPriceListDialog() {
		// open dialog if activity is not null
		if (getActivity() != null) {
			// Does nothing when the fragment is detached.
			new DialogSelectViewPriceList(getActivity()).show();
		}
	}

	/**
	 * An AsyncTask Class, to get from server supported Item-Groups
	 */
	public class Task_Get_Item_Groups extends AsyncTask<String, Integer, String> {
		/**
		 * Server base URL and token, read once in the constructor from the "Parameters" store; the
		 * URL falls back to Const_Lib.SERVER_DEMO_URL.
		 */
		private String   SERVER_URL, TOKEN;
		private ProgressDialog mProgressDialog;

		public Task_Get_Item_Groups() {
			// getActivity is used here without a null check, so the task has to be created while
			// the fragment is attached.
			SharedPreferences prefs = getActivity().getSharedPreferences("Parameters", Context.MODE_PRIVATE);
			SERVER_URL = prefs.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
			TOKEN = prefs.getString("TOKEN_API", "easySale");
		}

		@Override
		protected void onPreExecute() {
			// The wait dialog shows only while the fragment is attached; onPostExecute dismisses
			// it if it is still showing.
			if (getActivity() != null) {
				mProgressDialog = new ProgressDialog(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
				mProgressDialog.setMessage(getActivity().getString(R.string.global_dialog_please_wait));
				mProgressDialog.show();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			HttpsURLConnection urlConnection = null;
			try {
				// Const_Lib prepares the certificate setup first, and if that reports false no
				// request is made.
				if (!Const_Lib.prepareSecurityCertificate(getActivity())) {
					return "Fail";
				}

				// The endpoint name is appended directly, so the stored base URL has to supply any
				// trailing slash.
				URL serviceUrl = new URL(SERVER_URL + "ItemGroups");

				urlConnection = (HttpsURLConnection) serviceUrl.openConnection();
				urlConnection.setDoOutput(true);
				urlConnection.setRequestMethod("POST");
				urlConnection.setRequestProperty("Content-Type", "application/json");
				urlConnection.setRequestProperty("Accept", "application/json");
				// Connecting and reading can each wait up to 240 seconds.
				urlConnection.setConnectTimeout(240 * 1000);
				urlConnection.setReadTimeout(240 * 1000);

				// The request body is a single JSON object, {"Token": TOKEN}.
				JSONObject item = new JSONObject();
				try {
					item.put("Token", TOKEN);

				} catch (JSONException r) {
					return "Fail";
				}

				String jsonObj = item.toString();
				OutputStream os = urlConnection.getOutputStream();
				os.write(jsonObj.getBytes());
				os.flush();

				int responseCode = urlConnection.getResponseCode();

				// Only status 200 returns the body. Its lines are joined with no separator, which
				// leaves JSON intact. Any other status, or an IOException, yields the text "Fail",
				// which is passed to the parser like any other reply.
				if (responseCode == HttpURLConnection.HTTP_OK) {
					BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
					String line;
					StringBuilder stringBuilder = new StringBuilder();

					while ((line = in.readLine()) != null) {
						stringBuilder.append(line);
					}

					urlConnection.disconnect();
					return stringBuilder.toString();
				} else {
					return "Fail";
				}

			} catch (IOException e) {
				return "Fail";
			} finally {
				// Disconnects on every exit path, including the early returns.
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}
		}

		@Override
		protected void onPostExecute(final String result) {

			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}

			// parse string result from server to list
			ItemGroupList itemData = new ItemGroupList();

			// The picker opens only when parcelJSONObject returns true, and only while the
			// fragment is still attached: a reply that comes after the user left is dropped.
			boolean parseSuccessful = itemData.parcelJSONObject(result);

			// open selectable list of item groups
			if (parseSuccessful && getActivity() != null) {
				openSelectedItemGroupsDialog(itemData);
			}
		}
	}

	/**
	 * Adapter to view item groups for a permission settings activity
	 */
	private class SelectItemGroupsAdapter extends RecyclerView.Adapter {
		/**
		 * Groups shown by this adapter: either the full list or a filtered list that shares its
		 * ItemGroup objects.
		 */
		private ItemGroupList mDataSet;
		/**
		 * Current search text, or null when the full list is shown without highlighting.
		 */
		private String        mSearchChar;

		public SelectItemGroupsAdapter(final ItemGroupList dataSet, String searchChar) {
			mDataSet = dataSet;
			mSearchChar = searchChar;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
			// Rows are inflated with the parent for layout parameters but not attached;
			// RecyclerView adds them itself.
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_selected_item_groups_checkbox, parent, false);

			return new ViewHolder(view);
		}

		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
			ViewHolder viewHolder = (ViewHolder) holder;
			ItemGroup itemGroup = mDataSet.getItemGroupsList().get(position);

			viewHolder.item_group_name_text_view.setText(itemGroup.getItmsGrpNam());
			viewHolder.select_item_group_checkbox.setChecked(itemGroup.isActive());
			viewHolder.select_item_group_checkbox.setOnCheckedChangeListener(null);
			// The listener looks up the row through getAdapterPosition at the moment of the change
			// and writes the tick into that ItemGroup, which is also in the full list saved on OK.
			viewHolder.select_item_group_checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> mDataSet.getItemGroupsList().get(viewHolder.getAdapterPosition()).setActive(isChecked));

			/*
			 * if in "search mode" -> highlight the query string
			 * The list is filtered to items which contain the query string, and the matches
			 * to color-span are calculated here on the go.
			 */

			if (mSearchChar != null) {
				// Every occurrence of the query is highlighted, but only in names that contain it.
				String main_text = itemGroup.getItmsGrpNam();

				// check if main-text contains text
				if (main_text.toLowerCase().contains(mSearchChar.toLowerCase())) {
					// The spannable is built from the original name, so a highlighted row
					// keeps its case. Groups matched only by their code get no
					// highlight.
					android.text.Spannable spannable = Spannable.Factory.getInstance().newSpannable(main_text);
					// Pattern.quote makes characters such as '.' or '(' match literally. Matching
					// runs on a lowercased copy, and each span reuses those indices on the
					// original name: for "Soft Drinks" and the query "dr", the match at 5 colours
					// characters 5 to 7.
					Pattern pattern = Pattern.compile(Pattern.quote(mSearchChar.toLowerCase()));
					Matcher matcher = pattern.matcher(main_text.toLowerCase());

					while (matcher.find()) {
						spannable.setSpan(new BackgroundColorSpan(-0x100), matcher.start(), matcher.start() + mSearchChar.length(), android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}

					// set text to the view
					viewHolder.item_group_name_text_view.setText(spannable);
				}
			}
		}

		@Override
		public int getItemCount() {
			// Counts only the list this adapter shows, so a filtered adapter reports just the
			// matching groups.
			return mDataSet.getItemGroupsList().size();
		}

		/**
		 * Get data set contained in adapter
		 * @return data set contained in adapter
		 */
		public ItemGroupList getDataSet() {
			return mDataSet;
		}

		/**
		 * Simple view holder, to bind viewHolder to relevant layout
		 */
		public class ViewHolder extends RecyclerView.ViewHolder {
			/**
			 * Name label and tick box of one row, taken from list_selected_item_groups_checkbox.
			 */
			TextView   item_group_name_text_view;
			CheckBox select_item_group_checkbox;

			public ViewHolder(final View itemView) {
				super(itemView);

				item_group_name_text_view = itemView.findViewById(R.id.item_group_name_text_view);
				select_item_group_checkbox = itemView.findViewById(R.id.select_item_group_checkbox);

				// check-box gets an empty click listener
				select_item_group_checkbox.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
			}
		}
	}
}
