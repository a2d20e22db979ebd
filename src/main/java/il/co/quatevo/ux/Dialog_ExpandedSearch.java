/*
 * Shows an expanded search form over either a list of items or a list of BP cards, and hands the
 * matching subset back to the host activity. The constructor loads UDF definitions in the
 * background, then lists them through setItemUDF_List or setBP_UDF_List, filtered by names saved
 * in the "settings_preferences" file. The OK button sends the vendor or address fields, plus every
 * UDF that has a value, to a background search task. Its JSON reply of codes is matched against
 * the original list in onGetItemCodes or onGetBPCodes and passed to the activity's callback
 * interface. A second dialog, built from the same layout, lets the user pick which UDFs and vendor
 * fields appear and saves those picks as preferences that the main form reads again.
 */
package il.co.quatevo.ux;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.adapters.UDFDocumentAdapter;
import il.co.quatevo.adapters.Udf_Generic_Adapter;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.BPCardList;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.objects.UDFList;
import il.co.quatevo.old_lib.objects.udf.DocumentUDF;
import il.co.quatevo.old_lib.tasks.Task_Get_BP_UDF_List;
import il.co.quatevo.old_lib.tasks.Task_Get_Expanded_BP_Search;
import il.co.quatevo.old_lib.tasks.Task_Get_Expanded_Item_Search;
import il.co.quatevo.old_lib.tasks.udf.TaskGetItemUDF;
import il.co.quatevo.ux.sales.Sales;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Dialog_ExpandedSearch extends Dialog {

    /**
     * Set only when the activity is a Sales or BPActivity; the cast relies on those activities
     * implementing FethExpandBPSearch.
     */
    private FethExpandBPSearch bpListener;
    /**
     * Set only when the activity is a Sales or ItemsCatalogActivity; onGetItemCodes delivers
     * results through it.
     */
    private FethExpandItemSearch itemsListener;
    private Activity activity;
    private EditText vendorCodeEditText, vendorNameEditText, city_for_bp_edit_text, phone_for_bp_edit_text, street_for_bp_edit_text;
    private RecyclerView mRecyclerView;
    /**
     * Stays null until the item UDF task answers, and the settings dialog only opens for items
     * once it is filled.
     */
    private UDFList itemsUDF;
    private List<Item> itemList;
    private BPCardList bpCardList;
    /**
     * Stays null until the BP UDF reply parses with ErrorCode 0; the OK filter and the settings
     * dialog both read it.
     */
    private ArrayList<DocumentUDF> bpUDF;
    private ImageButton dialog_dismiss;
    private ImageButton expanded_search_settings;
    private LinearLayout vendorCodeLayout;
    private LinearLayout vendorNameLayout;
    private LinearLayout global_header;
    private LinearLayout bp_header;
    private Button btnOk;
    /**
     * Holds the "show_item_vendor_code" and "show_item_vendor_name" flags and the saved UDF name
     * sets for items and BPs.
     */
    private SharedPreferences mSettingsPreferences;

    @Override
    public void onStart() {
        super.onStart();

        // Width is a share of the screen width: 45% on tablets and 75% otherwise, so a 1200 px
        // wide tablet gives 540 px; height wraps the content.
        if (activity.getResources().getBoolean(R.bool.is_tablet)) {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            // Copying the current attributes first keeps every window setting except the width and
            // height that are overridden next.
            params.copyFrom(getWindow().getAttributes());
            int dialogWidth = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.45);
            int dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Apply the newly created layout parameters to the dialog window
            params.width = dialogWidth;
            params.height = dialogHeight;
            getWindow().setAttributes(params);

        } else {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(getWindow().getAttributes());
            int dialogWidth = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.75);
            int dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Apply the newly created layout parameters to the dialog window
            params.width = dialogWidth;
            params.height = dialogHeight;
            getWindow().setAttributes(params);
        }
    }

    public Dialog_ExpandedSearch(Activity activity, BPCardList bpCardList, List<Item> itemList) {
        super(activity);
        this.activity = activity;
        this.itemList = itemList;

        // Sales appears in both checks, so it receives both item and BP results; other activities
        // get only the callback that matches their type.
        if (activity instanceof Sales || activity instanceof ItemsCatalogActivity) {
            itemsListener = (FethExpandItemSearch) activity;
        }

        this.bpCardList = bpCardList;

        if (activity instanceof Sales || activity instanceof BPActivity) {
            bpListener = (FethExpandBPSearch) activity;
        }

        // The layout must be set before initializeViews, because findViewById only resolves views
        // once content exists; the preferences must also be loaded first, since initializeViews
        // reads them.
        setContentView(R.layout.dialog_epanded_search);
        mSettingsPreferences = activity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        initializeViews();
        // Item mode: the UDF request is keyed by the first item's code, so a non-null list needs
        // at least one element.
        if (itemList != null) {
            TaskGetItemUDF mTaskGetItemUDF = new TaskGetItemUDF(activity, result -> {
                itemsUDF = new UDFList();
                // The list is shown only when parsing succeeds, but the default values are cleared
                // either way, so OK filters only on values the user types afterwards.
                if (itemsUDF.parcelJSONObject(result)) {
                    setItemUDF_List(itemsUDF, activity, itemList);
                }

                for (int i = 0; i < itemsUDF.getList().size(); i++) {
                    itemsUDF.getList().get(i).setDefaultValue("");
                }
            });
            mTaskGetItemUDF.executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, itemList.get(0).getItemCode()
            );

            // Opens the settings dialog for item UDFs; it shows nothing until itemsUDF has
            // arrived.
            expanded_search_settings.setOnClickListener(view -> {
                showDefaultValueSelectedOfUDF(activity, itemsUDF, itemList, bpUDF, null);
            });

            // The dialog closes right after starting the task, so results reach the activity
            // through onGetItemCodes after dismissal.
            btnOk.setOnClickListener(view -> {
                String vendorCode = vendorCodeEditText.getText().toString();
                String vendorName = vendorNameEditText.getText().toString();
                UDFList udfs = new UDFList();
                // Only UDFs with a non-empty value become search criteria; the null check lets OK
                // work before the UDF reply arrives.
                for (int i = 0; itemsUDF != null && i < itemsUDF.getList().size(); i++) {
                    if (!itemsUDF.getList().get(i).getDefaultValue().equals("")) {
                        udfs.getList().add(itemsUDF.getList().get(i));
                    }
                }

                new Task_Get_Expanded_Item_Search(getContext(), udfs, this::onGetItemCodes)
                        .executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR, vendorCode, vendorName
                        );

                dismiss();
            });
        }

        // BP mode. If both lists are given, these listeners are attached last and replace the item
        // ones.
        if (bpCardList != null) {
            global_header.setVisibility(View.GONE);
            bp_header.setVisibility(View.VISIBLE);
            new Task_Get_BP_UDF_List(
                    activity,
                    result -> {
                        try {
                            JSONObject jsonObject = new JSONObject(result);

                            // The UDF list is built only when the reply's Error.ErrorCode is 0;
                            // entries that fail to parse are skipped, not fatal.
                            if (jsonObject.getJSONObject("Error").getInt("ErrorCode") == 0) {
                                bpUDF = new ArrayList<>();
                                JSONArray udfArray = jsonObject.getJSONArray("udf_list");
                                for (int i = 0; i < udfArray.length(); i++) {
                                    DocumentUDF documentUDF = new DocumentUDF();
                                    if (documentUDF.parcelJSONObject(udfArray.get(i).toString())) {
                                        bpUDF.add(documentUDF);
                                    }
                                }

                                setBP_UDF_List(bpUDF, activity, bpCardList);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
            ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");

            expanded_search_settings.setOnClickListener(view -> {
                showDefaultValueSelectedOfUDF(activity, itemsUDF, null, bpUDF, bpCardList);
            });

            btnOk.setOnClickListener(view -> {
                ArrayList<DocumentUDF> documentUDFS = new ArrayList<>();
                for (int i = 0; bpUDF != null && i < bpUDF.size(); i++) {
                    // For BP UDFs both "" and "0" count as unset, so neither is sent as a filter.
                    if (!bpUDF.get(i).getDefaultValue().equals("") && !bpUDF.get(i).getDefaultValue().equals("0")) {
                        documentUDFS.add(bpUDF.get(i));
                    }
                }

                String city = city_for_bp_edit_text.getText().toString();
                String phone = phone_for_bp_edit_text.getText().toString();
                String street = street_for_bp_edit_text.getText().toString();

                new Task_Get_Expanded_BP_Search(getContext(), documentUDFS, this::onGetBPCodes)
                        .executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR, city, phone, street
                        );
                dismiss();
            });
        }

        dialog_dismiss.setOnClickListener(view -> {
            dismiss();
        });
    }

    /**
     * Intersects the original item list with the reply's "Codes" array, keeping the original
     * order. An item is added once per matching code, so an item whose code appears twice in the
     * reply is added twice. Codes must arrive as JSON strings for equals to match the item code.
     */
    private void onGetItemCodes(String s) {
        try {
            JSONObject jsonObject = new JSONObject(s);
            ArrayList<Item> items = new ArrayList<>();

            JSONArray ar_codes = jsonObject.getJSONArray("Codes");
            for (int i = 0; i < itemList.size(); i++) {
                for (int k = 0; k < ar_codes.length(); k++) {
                    if (itemList.get(i).getItemCode().equals(ar_codes.get(k))) {
                        items.add(itemList.get(i));
                    }
                }
            }

            itemsListener.onFetchExpandItemSearch(items);
        } catch (JSONException e) {
            e.getStackTrace();
        }
    }

    /**
     * Same intersection as onGetItemCodes, but over BP card codes. For example, cards A, B, C with
     * reply Codes ["C", "A"] yield [A, C].
     */
    private void onGetBPCodes(String s) {
        try {
            JSONObject jsonObject = new JSONObject(s);
            BPCardList bps = new BPCardList();

            JSONArray ar_codes = jsonObject.getJSONArray("Codes");
            for (int i = 0; i < bpCardList.getBp_list().size(); i++) {
                for (int j = 0; j < ar_codes.length(); j++) {
                    if (bpCardList.getBp_list().get(i).getCardCode().equals(ar_codes.get(j))) {
                        bps.getBp_list().add(bpCardList.getBp_list().get(i));
                    }
                }
            }

            bpListener.onFetchExpandBPSearch(bps.getBp_list());
        } catch (JSONException e) {
            e.getStackTrace();
        }
    }

    /**
     * Builds a separate settings dialog from the main layout: the title changes, the settings
     * button is hidden, the vendor checkboxes are shown and their input cards hidden. The dialog
     * is shown only if item UDFs or BP UDFs are loaded. If both are loaded, the BP block runs
     * second and replaces the OK listener.
     */
    private void showDefaultValueSelectedOfUDF(Activity activity, UDFList itemsUDF, List<Item> itemList, ArrayList<DocumentUDF> bpUDF, BPCardList mBPCardList) {
        Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.dialog_epanded_search);
        RecyclerView mRecyclerView;
        TextView expanded_search_title_header;
        ImageButton expanded_search_settings, dialog_dismiss;
        Button btnOk;
        LinearLayout global_header, bp_header;
        CheckBox vendor_name_check_box, vendor_code_check_box, city_for_bp_check_box, phone_for_bp_check_box, street_for_bp_check_box;
        CardView vendor_name_card, vendor_code_card, city_for_bp_card, phone_for_bp_card, street_for_bp_card;

        mRecyclerView = dialog.findViewById(R.id.rv_udf_for_expanded_search);
        btnOk = dialog.findViewById(R.id.btn_expand_search_ok);
        vendor_name_check_box = dialog.findViewById(R.id.vendor_name_check_box);
        vendor_code_check_box = dialog.findViewById(R.id.vendor_code_check_box);
        global_header = dialog.findViewById(R.id.global_header);
        expanded_search_title_header = dialog.findViewById(R.id.expanded_search_title_header);
        expanded_search_title_header.setText(R.string.expand_search_default_value);
        expanded_search_settings = dialog.findViewById(R.id.expanded_search_settings);
        expanded_search_settings.setVisibility(View.GONE);

        dialog_dismiss = dialog.findViewById(R.id.dialog_dismiss);
        dialog_dismiss.setOnClickListener(view -> {
            dialog.dismiss();
        });

        vendor_code_check_box.setVisibility(View.VISIBLE);
        // Set from the stored flags before the listeners are attached, so this preset is not written to preferences;
        // only a toggle by the user is.
        vendor_code_check_box.setChecked(mSettingsPreferences.getBoolean("show_item_vendor_code", true));
        vendor_name_check_box.setVisibility(View.VISIBLE);
        vendor_name_check_box.setChecked(mSettingsPreferences.getBoolean("show_item_vendor_name", true));
        vendor_name_card = dialog.findViewById(R.id.vendor_name_card);
        vendor_name_card.setVisibility(View.GONE);
        vendor_code_card = dialog.findViewById(R.id.vendor_code_card);
        vendor_code_card.setVisibility(View.GONE);

        // Each toggle writes its flag straight away; the main form applies the flags only when OK
        // is pressed.
        vendor_code_check_box.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mSettingsPreferences.edit().putBoolean("show_item_vendor_code", isChecked).apply();
        });

        vendor_name_check_box.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mSettingsPreferences.edit().putBoolean("show_item_vendor_name", isChecked).apply();
        });

        if (activity.getResources().getBoolean(R.bool.is_tablet)) {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            // Attributes are copied from the main dialog's window, then sized to 35% of the screen
            // width on tablets or 75% otherwise.
            params.copyFrom(getWindow().getAttributes());
            int dialogWidth = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.35);
            int dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

            params.width = dialogWidth;
            params.height = dialogHeight;
            dialog.getWindow().setAttributes(params);

        } else {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(getWindow().getAttributes());
            int dialogWidth = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.75);
            int dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

            params.width = dialogWidth;
            params.height = dialogHeight;
            dialog.getWindow().setAttributes(params);
        }

        if (this.itemsUDF != null) {
            // The adapter works on the same UDF objects as the main form, so checking a row
            // changes the flags that the OK handler reads back.
            Udf_Generic_Adapter mAdapter = new Udf_Generic_Adapter(
                    activity, itemsUDF.getList(), this.mRecyclerView, itemList, true
            );
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
            mRecyclerView.setAdapter(mAdapter);

            btnOk.setOnClickListener(view -> {
                if (this.itemsUDF != null) {
                    Set<String> savedUDFHolder = new HashSet<>();
                    // saveSelectedItemUDF stores the checked names. The loop below then builds the
                    // same set again and writes it under the same key, so the stored value is the
                    // set of checked names either way.
                    saveSelectedItemUDF(itemsUDF);
                    for (int i = 0; i < this.itemsUDF.getList().size(); i++) {
                        if (this.itemsUDF.getList().get(i).isChecked()) {
                            savedUDFHolder.add(String.valueOf(this.itemsUDF.getList().get(i).getName()));
                        }
                    }
                    mSettingsPreferences.edit().putStringSet("show_item_udf_holder", savedUDFHolder).apply();
                    // Reapplies the saved names to the main form's list, then shows or hides the
                    // vendor rows using the flags the checkboxes wrote.
                    setItemUDF_List(this.itemsUDF, activity, itemList);
                }

                vendorCodeLayout.setVisibility(mSettingsPreferences.getBoolean("show_item_vendor_code", true) ? View.VISIBLE : View.GONE);
                vendorNameLayout.setVisibility(mSettingsPreferences.getBoolean("show_item_vendor_name", true) ? View.VISIBLE : View.GONE);

                dialog.dismiss();
            });

            dialog.show();
        }

        if (this.bpUDF != null) {
            // For BPs, the global header gives way to the BP header, and the city, phone and
            // street checkboxes replace the input cards.
            global_header.setVisibility(View.GONE);

            bp_header = dialog.findViewById(R.id.bp_header);
            city_for_bp_check_box = dialog.findViewById(R.id.city_for_bp_check_box);
            phone_for_bp_check_box = dialog.findViewById(R.id.phone_for_bp_check_box);
            street_for_bp_check_box = dialog.findViewById(R.id.street_for_bp_check_box);

            city_for_bp_card = dialog.findViewById(R.id.city_for_bp_card);
            phone_for_bp_card = dialog.findViewById(R.id.phone_for_bp_card);
            street_for_bp_card = dialog.findViewById(R.id.street_for_bp_card);

            bp_header.setVisibility(View.VISIBLE);

            city_for_bp_check_box.setVisibility(View.VISIBLE);
            phone_for_bp_check_box.setVisibility(View.VISIBLE);
            street_for_bp_check_box.setVisibility(View.VISIBLE);
            city_for_bp_card.setVisibility(View.GONE);
            phone_for_bp_card.setVisibility(View.GONE);
            street_for_bp_card.setVisibility(View.GONE);

            UDFDocumentAdapter mUDFDocumentAdapter = new UDFDocumentAdapter(activity, bpUDF, false, mBPCardList, true);
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
            mRecyclerView.setAdapter(mUDFDocumentAdapter);

            btnOk.setOnClickListener(view -> {
                if (this.bpUDF != null) {
                    Set<String> savedUDFHolder = new HashSet<>();
                    saveSelectedBpartnerUDF(bpUDF);
                    for (int i = 0; i < this.bpUDF.size(); i++) {
                        if (this.bpUDF.get(i).isChecked()) {
                            savedUDFHolder.add(String.valueOf(this.bpUDF.get(i).getName()));
                        }
                    }

                    mSettingsPreferences.edit().putStringSet("show_bp_udf_holder", savedUDFHolder).apply();
                    setBP_UDF_List(this.bpUDF, activity, mBPCardList);
                }

                // In this branch the vendor flags fall back to false when unset, unlike the true
                // fallback used elsewhere.
                vendorCodeLayout.setVisibility(
                        mSettingsPreferences.getBoolean("show_item_vendor_code", false) ?
                                View.VISIBLE :
                                View.GONE
                );

                vendorNameLayout.setVisibility(
                        mSettingsPreferences.getBoolean("show_item_vendor_name", false) ?
                                View.VISIBLE :
                                View.GONE
                );

                dialog.dismiss();
            });

            dialog.show();
        }
    }

    /**
     * Resolves the main dialog's views, shows or hides the vendor rows from preferences, and makes
     * Enter or the IME Done action on any text field press OK. btnOk is looked up last, but the
     * listeners reach it only when a key event fires, which is after it is set.
     */
    private void initializeViews() {
        vendorCodeLayout = findViewById(R.id.vendor_code_layout);
        global_header = findViewById(R.id.global_header);
        bp_header = findViewById(R.id.bp_header);

        vendorCodeLayout.setVisibility(
                mSettingsPreferences.getBoolean("show_item_vendor_code", true) ?
                        View.VISIBLE :
                        View.GONE
        );

        vendorCodeEditText = findViewById(R.id.vendor_code_edit_text);
        vendorCodeEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        vendorCodeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // A hardware Enter key or the Done action both run the OK handler; returning false
                // leaves the event's default handling in place.
                if ((keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) ||
                        (i == EditorInfo.IME_ACTION_DONE)) {
                    btnOk.performClick();
                }
                return false;
            }
        });

        city_for_bp_edit_text = findViewById(R.id.city_for_bp_edit_text);
        city_for_bp_edit_text.setImeOptions(EditorInfo.IME_ACTION_DONE);
        city_for_bp_edit_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if ((keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) ||
                        (i == EditorInfo.IME_ACTION_DONE)) {
                    btnOk.performClick();
                }
                return false;
            }
        });

        phone_for_bp_edit_text = findViewById(R.id.phone_for_bp_edit_text);
        phone_for_bp_edit_text.setImeOptions(EditorInfo.IME_ACTION_DONE);
        phone_for_bp_edit_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if ((keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) ||
                        (i == EditorInfo.IME_ACTION_DONE)) {
                    btnOk.performClick();
                }
                return false;
            }
        });

        street_for_bp_edit_text = findViewById(R.id.street_for_bp_edit_text);
        street_for_bp_edit_text.setImeOptions(EditorInfo.IME_ACTION_DONE);
        street_for_bp_edit_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if ((keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) ||
                        (i == EditorInfo.IME_ACTION_DONE)) {
                    btnOk.performClick();
                }
                return false;
            }
        });

        vendorNameLayout = findViewById(R.id.vendor_name_layout);
        vendorNameLayout.setVisibility(mSettingsPreferences.getBoolean("show_item_vendor_name", true) ? View.VISIBLE : View.GONE);
        vendorNameEditText = findViewById(R.id.vendor_name_edit_text);
        vendorNameEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        vendorNameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if ((keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) ||
                        (i == EditorInfo.IME_ACTION_DONE)) {
                    btnOk.performClick();
                }
                return false;
            }
        });

        mRecyclerView = findViewById(R.id.rv_udf_for_expanded_search);
        dialog_dismiss = findViewById(R.id.dialog_dismiss);
        expanded_search_settings = findViewById(R.id.expanded_search_settings);
        btnOk = findViewById(R.id.btn_expand_search_ok);
    }


    /**
     * Rebuilds the UDF list from the saved name set. Each UDF whose name is in the set, or is
     * named "all", is kept, and its checked flag is set to whether the set holds its name. With
     * saved {"color"} and UDFs [all, color, size], the result is all (unchecked) and color
     * (checked). A missing or empty set, or no matches, falls back to the full list. An empty set
     * adds nothing, not even "all", because the inner loop never runs.
     */
    private void setItemUDF_List(UDFList itemsUDF, Activity activity, List<Item> itemList) {
        UDFList mUDFList = new UDFList();
        Set<String> savedUDFHolder = mSettingsPreferences.getStringSet("show_item_udf_holder", null);
        List<String> modifiedList = new ArrayList<>();
        if (savedUDFHolder != null) {
            modifiedList.addAll(savedUDFHolder);
            for (int i = 0; i < this.itemsUDF.getList().size(); i++) {
                for (int k = 0; k < modifiedList.size(); k++) {
                    // The break stops a UDF from being added once for each saved name it matches.
                    if (this.itemsUDF.getList().get(i).getName().equals(modifiedList.get(k)) || this.itemsUDF.getList().get(i).getName().equals("all")) {
                        this.itemsUDF.getList().get(i).setChecked(savedUDFHolder.contains(this.itemsUDF.getList().get(i).getName()));
                        mUDFList.getList().add(this.itemsUDF.getList().get(i));
                        break;
                    }
                }
            }
        }

        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        mRecyclerView.setLayoutManager(layoutManager);

        if (!mUDFList.getList().isEmpty()) {
            mRecyclerView.setAdapter(new Udf_Generic_Adapter(activity, mUDFList.getList(), mRecyclerView, itemList, false));
        } else {
            mRecyclerView.setAdapter(new Udf_Generic_Adapter(activity, itemsUDF.getList(), mRecyclerView, itemList, false));
        }
    }

    /**
     * The BP version of setItemUDF_List: same filtering by the "show_bp_udf_holder" set, with the
     * same fallback to the full list.
     */
    public void setBP_UDF_List(ArrayList<DocumentUDF> bpUDF, Activity activity, BPCardList bpcard) {

        ArrayList<DocumentUDF> mUDFList = new ArrayList<>();

        Set<String> savedUDFHolder = mSettingsPreferences.getStringSet("show_bp_udf_holder", null);

        List<String> modifiedList = new ArrayList<>();
        if (savedUDFHolder != null) {
            modifiedList.addAll(savedUDFHolder);
            for (int i = 0; i < this.bpUDF.size(); i++) {
                for (int k = 0; k < modifiedList.size(); k++) {
                    if (this.bpUDF.get(i).getName().equals(modifiedList.get(k)) || this.bpUDF.get(i).getName().equals("all")) {
                        this.bpUDF.get(i).setChecked(savedUDFHolder.contains(this.bpUDF.get(i).getName()));
                        mUDFList.add(this.bpUDF.get(i));
                        break;
                    }
                }
            }
        }

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        if (!mUDFList.isEmpty()) {
            mRecyclerView.setAdapter(new UDFDocumentAdapter(activity, mUDFList, false, bpcard, false));
        } else {
            mRecyclerView.setAdapter(new UDFDocumentAdapter(activity, bpUDF, false, bpcard, false));
        }
    }


    /**
     * Replaces the stored BP name set with the names checked now; if none are checked, an empty
     * set is stored and the list later falls back to showing every UDF.
     */
    private void saveSelectedBpartnerUDF(ArrayList<DocumentUDF> mUDFList) {
        Set<String> savedUDFHolder = new HashSet<>();
        for (int i = 0; i < mUDFList.size(); i++) {
            if (mUDFList.get(i).isChecked()) {
                savedUDFHolder.add(String.valueOf(mUDFList.get(i).getName()));
            }
        }
        mSettingsPreferences.edit().putStringSet("show_bp_udf_holder", savedUDFHolder).apply();
    }

    /**
     * Item version of saveSelectedBpartnerUDF, writing "show_item_udf_holder".
     */
    private void saveSelectedItemUDF(UDFList mUDFList) {
        Set<String> savedUDFHolder = new HashSet<>();
        for (int i = 0; i < mUDFList.getList().size(); i++) {
            if (mUDFList.getList().get(i).isChecked()) {
                savedUDFHolder.add(String.valueOf(mUDFList.getList().get(i).getName()));
            }
        }
        mSettingsPreferences.edit().putStringSet("show_item_udf_holder", savedUDFHolder).apply();
    }

    /**
     * Implemented by the host activity to receive the matched items after the dialog has closed.
     */
    public interface FethExpandItemSearch {
        void onFetchExpandItemSearch(ArrayList<Item> list);
    }

    /**
     * Implemented by the host activity to receive the matched BP cards after the dialog has
     * closed.
     */
    public interface FethExpandBPSearch {
        void onFetchExpandBPSearch(ArrayList<BPCard> list);
    }
}
