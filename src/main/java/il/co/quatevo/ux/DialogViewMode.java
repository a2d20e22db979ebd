/*
 * Lets the user choose how the host screen's item list is shown and filtered: a list or image grid
 * with sizes set by seek bars, a single-column "without dialog" mode, a server-fetched personal
 * view, and check boxes for each item detail, user-defined field and stock filter. The dialog is
 * opened through newInstance, which hands it the host's RecyclerView, item list, BP card,
 * total-items label and context. onViewCreated opens three SharedPreferences stores and the
 * database handler, then initializeView restores every control from "layout_preferences" and
 * attaches listeners. Each listener writes its choice back to that store and then replaces the
 * host list's adapter or layout manager so the change shows at once. The personal view option also
 * runs a background task whose callback stores the fetched view definitions and either installs
 * them or restores the earlier view type.
 */
package il.co.quatevo.ux;

import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.adapters.MasterItemAdapter;
import il.co.quatevo.adapters.PersonalViewParamsAdapter;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.objects.DocumentType;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.objects.ObjectViewList;
import il.co.quatevo.old_lib.objects.udf.FieldsDetails;
import il.co.quatevo.old_lib.tasks.Task_Get_PersonalSalesView;
import il.co.quatevo.ux.sales.Sales;
import il.co.quatevo.ux.wms.StockTransferActivity;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Must be created through newInstance; an instance made any other way has no host list and closes
 * itself in onCreate.
 */
public class DialogViewMode extends DialogFragment {

    /**
     * Store for view_type, the three grid sizes and every display and filter flag; it is read when
     * the controls are filled and written by every listener.
     */
    private SharedPreferences mLayoutPreferences;
    /**
     * Store for the serial-number setting, the personal view image-mode flag and the
     * "must_in_personal_view" string cleared after a successful import.
     */
    private SharedPreferences mSettingsPreferences;
    /**
     * Read for a single flag, "item_udf_to_display_in_views", which decides whether the
     * user-defined field section is shown.
     */
    private SharedPreferences mPermissionsPreferences;
    /**
     * The host screen's list; this dialog replaces its adapter and layout manager but does not
     * create it.
     */
    private RecyclerView mRecyclerView;

    private TextView text_list_type;
    private TextView text_image_type;
    private SeekBar seekbar_vertical;
    private SeekBar seekbar_horizontal;
    private SeekBar seekbar_type_image;
    private CardView card_type_list;
    private CardView card_type_image;

    private CheckBox cb_with_image;
    private CheckBox cb_circle_image;
    private CheckBox cb_crop_image;
    private CheckBox cb_with_item_name;
    private CheckBox cb_with_item_price;
    private CheckBox cb_with_item_price_with_vat;
    private CheckBox cb_with_item_price_before_discount;
    private CheckBox cb_with_item_measure_unit;
    private CheckBox cb_with_item_measure_discount;
    private CheckBox cb_with_item_measure_single_price;
    private CheckBox cb_show_items_exist_in_inventory;
    private CheckBox cb_show_items_exist_only_available;
    private CheckBox cb_hide_items_without_price;
    private CheckBox cb_with_item_id;
    private CheckBox cb_with_inventory;
    private CheckBox cb_with_committed_inventory;
    private CheckBox cb_with_free_inventory;
    private CheckBox cb_with_item_barcode;
    private CheckBox cb_fast_mode;
    private Button btnImageSettings;
    /**
     * Info icons that each show the Name of the field behind the matching user field box, while
     * the box itself shows the field's Description.
     */
    private ImageView info_u_field1;
    private ImageView info_u_field2;
    private ImageView info_u_field3;
    private ImageView info_u_field4;
    private ImageView info_u_field5;
    private ImageView info_u_field6;
    private LinearLayout open_udf_item_all_layout;
    private LinearLayout item_udf_layout_collapse;

    private CheckBox cb_item_u_field1;
    private CheckBox cb_item_u_field2;
    private CheckBox cb_item_u_field3;
    private CheckBox cb_item_u_field4;
    private CheckBox cb_item_u_field5;
    private CheckBox cb_item_u_field6;

    private RadioButton view_type_list;
    private RadioButton view_type_image;
    private RadioButton view_type_without_dialog;
    private RadioButton view_type_personal_sales_view;
    private LinearLayout mCollapsedLayout;

    /**
     * The host's item count label; it may be null, and setItemsRecyclerAdapter then leaves it
     * alone.
     */
    private TextView text_total_items;
    /**
     * Context handed in by the host, used for toasts, the personal view dialog, its database
     * handler and screen metrics.
     */
    private Context context;

    /**
     * Read from the arguments bundle under "mPriceListNum"; it stays null when no arguments were
     * set and is passed as is to the item query.
     */
    private String mPriceListNum;
    private GeneralRoomHandler generalRoomHandler = null;
    /**
     * Static, so it is shared by every instance; it holds the view definitions loaded after the
     * latest successful personal view import and is given to the adapter when the user confirms.
     */
    private static ObjectViewList allObjectsView;


    private BPCard bpCard;
    /**
     * The view type stored just before the personal view option was clicked, handed to the fetch
     * task so a failed import can go back to it.
     */
    private int viewMode = 0;
    /**
     * First visible position of the host list when the dialog was built; most listeners scroll
     * back to this fixed value after replacing the adapter or grid, not to wherever the list was
     * later.
     */
    private int mFirstPosition = 0;
    /**
     * The items each new adapter is built over; a filter box replaces it with a fresh database
     * query.
     */
    private ArrayList<Item> mDataSet;
    /**
     * The host references are passed straight into fields rather than an arguments bundle; the
     * price list number is not among them and is read from the arguments in onCreateView.
     */
    public static DialogViewMode newInstance(@Nonnull RecyclerView recyclerView, ArrayList<Item> mDataSet
            , BPCard bpCard, TextView text_total_items, Context context) {
        DialogViewMode dialogViewMode = new DialogViewMode();
        dialogViewMode.setParams(recyclerView, mDataSet, bpCard,
                text_total_items, context);
        return dialogViewMode;
    }

    private void setParams(RecyclerView recyclerView, ArrayList<Item> mDataSet, BPCard bpCard,
                           TextView text_total_items, Context context) {
        this.mRecyclerView = recyclerView;
        this.mDataSet = mDataSet;
        this.bpCard = bpCard;
        this.text_total_items = text_total_items;
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fields from setParams exist only on this object and not in a Bundle, and they belong
        // to the screen that opened the dialog. A dialog re-created with a new screen (after a
        // configuration change, or from the saved state) has them all null, so it closes.
        super.onCreate(savedInstanceState);
        if (mRecyclerView == null)
            dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments are optional; without them only mPriceListNum is left unset.
        if (getArguments() != null) {
            mPriceListNum = getArguments().getString("mPriceListNum");
        }
        return inflater.inflate(R.layout.layout_dialog_view_mode, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // get SharedPreferences instance
        mLayoutPreferences = getActivity().getSharedPreferences("layout_preferences", Context.MODE_PRIVATE);
        mSettingsPreferences = getActivity().getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        mPermissionsPreferences = getActivity().getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);
        generalRoomHandler = new GeneralRoomHandler(getActivity().getApplication());

        // Must follow the preference and handler setup above, since initializeView reads all of
        // them in its first steps.
        initializeView(view);
    }

    /**
     * Decides whether the fast-mode box may be enabled. Sales gives true unless
     * "enable_support_serial_numbers" is on and the document type is DELIVERY_NOTES, INVOICES,
     * RETURNS, A_R_CREDIT or PURCHASE_GOODS_RECEIPT.
     * StockTransferActivity always gives true. Any other host always gives false.
     */
    private boolean checkFastModeAvailability() {
        // Starts true, so a Sales host without the serial-number setting, or with a document type
        // outside the five listed, keeps fast mode available.
        boolean result = true;
        if (getActivity() instanceof Sales) {
            if (mSettingsPreferences.getBoolean("enable_support_serial_numbers", false)) {
                int mDocumentType = ((Sales) getActivity()).getDocumentType();
                if (mDocumentType == DocumentType.DELIVERY_NOTES
                        || mDocumentType == DocumentType.INVOICES
                        || mDocumentType == DocumentType.RETURNS
                        || mDocumentType == DocumentType.A_R_CREDIT
                        || mDocumentType == DocumentType.PURCHASE_GOODS_RECEIPT){
                    result = false;
                }
            }
        } else if (getActivity() instanceof StockTransferActivity) {

            return true;
        } else {
            return false;
        }
        return result;
    }

    /**
     * Builds the dialog in one pass: binds views, labels the user field boxes from the database,
     * restores each control from the stores and only then attaches listeners. Because every
     * setChecked and setProgress restore runs before its listener exists, opening the dialog
     * neither writes back to the stores nor rebuilds the host list.
     */
    private void initializeView(View view) {
        // init
        seekbar_vertical = (SeekBar) view.findViewById(R.id.seekbar_vertical);
        seekbar_horizontal = (SeekBar) view.findViewById(R.id.seekbar_horizontal);
        seekbar_type_image = (SeekBar) view.findViewById(R.id.seekbar_type_image);

        cb_with_image = (CheckBox) view.findViewById(R.id.cb_with_image);
        cb_circle_image = (CheckBox) view.findViewById(R.id.cb_circle_image);
        cb_crop_image = (CheckBox) view.findViewById(R.id.cb_crop_image);
        cb_with_item_name = (CheckBox) view.findViewById(R.id.cb_with_item_name);
        cb_with_item_price = (CheckBox) view.findViewById(R.id.cb_with_item_price);
        cb_with_item_price_with_vat = (CheckBox) view.findViewById(R.id.cb_with_item_price_with_vat);
        cb_with_item_measure_unit = (CheckBox) view.findViewById(R.id.cb_with_item_measure_unit);
        cb_with_item_measure_discount = (CheckBox) view.findViewById(R.id.cb_with_item_discount);
        cb_with_item_measure_single_price = (CheckBox) view.findViewById(R.id.cb_with_item_measure_single_price);
        cb_show_items_exist_in_inventory = (CheckBox) view.findViewById(R.id.cb_show_items_exist_in_inventory);
        cb_show_items_exist_only_available = (CheckBox) view.findViewById(R.id.cb_show_items_exist_only_available);
        cb_hide_items_without_price = (CheckBox) view.findViewById(R.id.cb_hide_items_without_price);
        cb_with_item_id = (CheckBox) view.findViewById(R.id.cb_with_item_id);
        cb_with_inventory = (CheckBox) view.findViewById(R.id.cb_with_inventory);
        cb_with_committed_inventory = (CheckBox) view.findViewById(R.id.cb_with_committed_inventory);
        cb_with_free_inventory = (CheckBox) view.findViewById(R.id.cb_with_free_inventory);
        cb_with_item_barcode = (CheckBox) view.findViewById(R.id.cb_with_item_barcode);
        cb_fast_mode = (CheckBox) view.findViewById(R.id.cb_fast_mode);
        cb_with_item_price_before_discount = (CheckBox) view.findViewById(R.id.cb_with_item_price_before_discount);


        // Only the first six entries are used; further entries match no switch case. With fewer
        // than six, the remaining boxes keep their layout text and are hidden below only if that
        // text is empty.
        List<FieldsDetails> listFields = generalRoomHandler.getUFieldsDetails();


        cb_item_u_field1 = (CheckBox) view.findViewById(R.id.cb_item_u_field1);
        cb_item_u_field2 = (CheckBox) view.findViewById(R.id.cb_item_u_field2);
        cb_item_u_field3 = (CheckBox) view.findViewById(R.id.cb_item_u_field3);
        cb_item_u_field4 = (CheckBox) view.findViewById(R.id.cb_item_u_field4);
        cb_item_u_field5 = (CheckBox) view.findViewById(R.id.cb_item_u_field5);
        cb_item_u_field6 = (CheckBox) view.findViewById(R.id.cb_item_u_field6);

        info_u_field1 = (ImageView) view.findViewById(R.id.info_u_field1);
        info_u_field2 = (ImageView) view.findViewById(R.id.info_u_field2);
        info_u_field3 = (ImageView) view.findViewById(R.id.info_u_field3);
        info_u_field4 = (ImageView) view.findViewById(R.id.info_u_field4);
        info_u_field5 = (ImageView) view.findViewById(R.id.info_u_field5);
        info_u_field6 = (ImageView) view.findViewById(R.id.info_u_field6);


        // Names start empty and stay so for slots with no field; the icons for such slots are
        // hidden below whenever their box has no text.
        String uField1 = "";
        String uField2 = "";
        String uField3 = "";
        String uField4 = "";
        String uField5 = "";
        String uField6 = "";

        // Example: a list of three fields gives boxes 1 to 3 their Description and the Name
        // strings 1 to 3 their Name, while boxes 4 to 6 and their Names are untouched.
        for (int i = 0; i < listFields.size(); i++) {
            switch (i) {
                case 0: {
                    cb_item_u_field1.setText(listFields.get(i) != null ? listFields.get(i).Description : "");
                    uField1 = listFields.get(i).Name;
                    break;
                }
                case 1: {
                    cb_item_u_field2.setText(listFields.get(i) != null ? listFields.get(i).Description : "");
                    uField2 = listFields.get(i).Name;
                    break;
                }
                case 2: {
                    cb_item_u_field3.setText(listFields.get(i) != null ? listFields.get(i).Description : "");
                    uField3 = listFields.get(i).Name;
                    break;
                }
                case 3: {
                    cb_item_u_field4.setText(listFields.get(i) != null ? listFields.get(i).Description : "");
                    uField4 = listFields.get(i).Name;
                    break;
                }
                case 4: {
                    cb_item_u_field5.setText(listFields.get(i) != null ? listFields.get(i).Description : "");
                    uField5 = listFields.get(i).Name;
                    break;
                }
                case 5: {
                    cb_item_u_field6.setText(listFields.get(i) != null ? listFields.get(i).Description : "");
                    uField6 = listFields.get(i).Name;
                    break;
                }
            }
        }
        // A box with empty text, whether its slot had no field or its Description was empty, is
        // removed from the layout.
        cb_item_u_field1.setVisibility(cb_item_u_field1.getText().toString().isEmpty() ? View.GONE : View.VISIBLE);
        cb_item_u_field2.setVisibility(cb_item_u_field2.getText().toString().isEmpty() ? View.GONE : View.VISIBLE);
        cb_item_u_field3.setVisibility(cb_item_u_field3.getText().toString().isEmpty() ? View.GONE : View.VISIBLE);
        cb_item_u_field4.setVisibility(cb_item_u_field4.getText().toString().isEmpty() ? View.GONE : View.VISIBLE);
        cb_item_u_field5.setVisibility(cb_item_u_field5.getText().toString().isEmpty() ? View.GONE : View.VISIBLE);
        cb_item_u_field6.setVisibility(cb_item_u_field6.getText().toString().isEmpty() ? View.GONE : View.VISIBLE);

        // Each icon follows its own box's text, so an icon shows only beside a box that shows.
        info_u_field1.setVisibility(cb_item_u_field1.getText().toString().isEmpty() ? View.GONE : View.VISIBLE);
        info_u_field2.setVisibility(cb_item_u_field2.getText().toString().isEmpty() ? View.GONE : View.VISIBLE);
        info_u_field3.setVisibility(cb_item_u_field3.getText().toString().isEmpty() ? View.GONE : View.VISIBLE);
        info_u_field4.setVisibility(cb_item_u_field4.getText().toString().isEmpty() ? View.GONE : View.VISIBLE);
        info_u_field5.setVisibility(cb_item_u_field5.getText().toString().isEmpty() ? View.GONE : View.VISIBLE);
        info_u_field6.setVisibility(cb_item_u_field6.getText().toString().isEmpty() ? View.GONE : View.VISIBLE);

        // Saved states use keys "with_item_field1" to "with_item_field6", all defaulting to
        // unchecked.
        cb_item_u_field1.setChecked(mLayoutPreferences.getBoolean("with_item_field1", false));
        cb_item_u_field2.setChecked(mLayoutPreferences.getBoolean("with_item_field2", false));
        cb_item_u_field3.setChecked(mLayoutPreferences.getBoolean("with_item_field3", false));
        cb_item_u_field4.setChecked(mLayoutPreferences.getBoolean("with_item_field4", false));
        cb_item_u_field5.setChecked(mLayoutPreferences.getBoolean("with_item_field5", false));
        cb_item_u_field6.setChecked(mLayoutPreferences.getBoolean("with_item_field6", false));

        // These six listeners are attached after the saved values are restored above, so opening
        // the dialog fires none of them.
        cb_item_u_field1.setOnCheckedChangeListener(((buttonView, isChecked) -> {
            // Each user field box stores its own key, builds a new adapter over mDataSet and
            // returns to mFirstPosition; the other five follow the same steps with their own key.
            mLayoutPreferences.edit()
                    .putBoolean("with_item_field1", isChecked)
                    .apply();
            mRecyclerView.setAdapter(new MasterItemAdapter(getActivity(), mDataSet, mRecyclerView));
            mRecyclerView.scrollToPosition(mFirstPosition);
        }));

        cb_item_u_field2.setOnCheckedChangeListener(((buttonView, isChecked) -> {
            mLayoutPreferences.edit()
                    .putBoolean("with_item_field2", isChecked)
                    .apply();
          mRecyclerView.setAdapter(new MasterItemAdapter(getActivity(), mDataSet, mRecyclerView));
            mRecyclerView.scrollToPosition(mFirstPosition);
        }));

        cb_item_u_field3.setOnCheckedChangeListener(((buttonView, isChecked) -> {
            mLayoutPreferences.edit()
                    .putBoolean("with_item_field3", isChecked)
                    .apply();
          mRecyclerView.setAdapter(new MasterItemAdapter(getActivity(), mDataSet, mRecyclerView));
            mRecyclerView.scrollToPosition(mFirstPosition);
        }));

        cb_item_u_field4.setOnCheckedChangeListener(((buttonView, isChecked) -> {
            mLayoutPreferences.edit()
                    .putBoolean("with_item_field4", isChecked)
                    .apply();
         mRecyclerView.setAdapter(new MasterItemAdapter(getActivity(), mDataSet, mRecyclerView));
            mRecyclerView.scrollToPosition(mFirstPosition);
        }));

        cb_item_u_field5.setOnCheckedChangeListener(((buttonView, isChecked) -> {
            mLayoutPreferences.edit()
                    .putBoolean("with_item_field5", isChecked)
                    .apply();
          mRecyclerView.setAdapter(new MasterItemAdapter(getActivity(), mDataSet, mRecyclerView));
            mRecyclerView.scrollToPosition(mFirstPosition);
        }));

        cb_item_u_field6.setOnCheckedChangeListener(((buttonView, isChecked) -> {
            mLayoutPreferences.edit()
                    .putBoolean("with_item_field6", isChecked)
                    .apply();
          mRecyclerView.setAdapter(new MasterItemAdapter(getActivity(), mDataSet, mRecyclerView));
            mRecyclerView.scrollToPosition(mFirstPosition);
        }));


        // Java lets a lambda capture only effectively final locals, and uField1 to uField6 are
        // reassigned in the loop, so each gets a final copy for its toast.
        String uField1Copy = uField1;
        info_u_field1.setOnClickListener(v -> {
            Toast.makeText(context, uField1Copy, Toast.LENGTH_SHORT).show();
        });

        String uField2Copy = uField2;
        info_u_field2.setOnClickListener(v -> {
            Toast.makeText(context, uField2Copy, Toast.LENGTH_SHORT).show();
        });

        String uField3Copy = uField3;
        info_u_field3.setOnClickListener(v -> {
            Toast.makeText(context, uField3Copy, Toast.LENGTH_SHORT).show();
        });

        String uField4Copy = uField4;
        info_u_field4.setOnClickListener(v -> {
            Toast.makeText(context, uField4Copy, Toast.LENGTH_SHORT).show();
        });

        String uField5Copy = uField5;
        info_u_field5.setOnClickListener(v -> {
            Toast.makeText(context, uField5Copy, Toast.LENGTH_SHORT).show();
        });

        String uField6Copy = uField6;
        info_u_field6.setOnClickListener(v -> {
            Toast.makeText(context, uField6Copy, Toast.LENGTH_SHORT).show();
        });


        view_type_list = (RadioButton) view.findViewById(R.id.view_type_list);
        view_type_image = (RadioButton) view.findViewById(R.id.view_type_image);
        view_type_without_dialog = (RadioButton) view.findViewById(R.id.view_type_without_dialog);
        view_type_personal_sales_view = (RadioButton) view.findViewById(R.id.view_type_personal_sales_view);

        card_type_list = (CardView) view.findViewById(R.id.card_type_list);
        card_type_image = (CardView) view.findViewById(R.id.card_type_image);

        text_image_type = (TextView) view.findViewById(R.id.text_image_type);
        text_list_type = (TextView) view.findViewById(R.id.text_list_type);

        btnImageSettings= view.findViewById(R.id.btn_image_settings);
        mCollapsedLayout = view.findViewById(R.id.collapse_layout);

        // Without the "item_udf_to_display_in_views" permission the whole user field section
        // header is hidden, so its collapse toggle below can never be reached.
        open_udf_item_all_layout= view.findViewById(R.id.open_udf_item_all_layout);
        open_udf_item_all_layout.setVisibility(
                mPermissionsPreferences.getBoolean("item_udf_to_display_in_views", false)?
                View.VISIBLE : View.GONE
        );
        item_udf_layout_collapse= view.findViewById(R.id.item_udf_layout_collapse);

        // The image settings area always starts collapsed; btnImageSettings toggles it.
        mCollapsedLayout.setVisibility(View.GONE);

        // set progress and radio button
        seekbar_vertical.setProgress(mLayoutPreferences.getInt("vertical", 4));
        // Defaults when nothing is stored are 4 for "vertical" and 1 for "horizontal" and
        // "num_of_grid", matching the label defaults below.
        seekbar_horizontal.setProgress(mLayoutPreferences.getInt("horizontal", 1));
        seekbar_type_image.setProgress(mLayoutPreferences.getInt("num_of_grid", 1));

        // Sets the radio buttons from the stored view type, falling back to the list when nothing
        // is stored.
        doSwitch(mLayoutPreferences.getInt("view_type", 0));

        // Example: "num_of_grid" of 3 gives "3X3", and "vertical" 4 with "horizontal" 1 gives
        // "4X1".
        text_image_type.setText(mLayoutPreferences.getInt("num_of_grid", 1) +
                "X" + mLayoutPreferences.getInt("num_of_grid", 1));
        text_list_type.setText(mLayoutPreferences.getInt("vertical", 4) +
                "X" + mLayoutPreferences.getInt("horizontal", 1));

        // set booleans
        cb_with_image.setChecked(mLayoutPreferences.getBoolean("with_image", true));
        // Image, circle image, crop image, item name and item price default to checked; every
        // other box here defaults to unchecked.
        cb_circle_image.setChecked(mLayoutPreferences.getBoolean("circle_image", true));
        cb_crop_image.setChecked(mLayoutPreferences.getBoolean("crop_image", true));
        cb_with_item_id.setChecked(mLayoutPreferences.getBoolean("with_item_id", false));
        cb_with_inventory.setChecked(mLayoutPreferences.getBoolean("with_inventory", false));
        cb_with_committed_inventory.setChecked(mLayoutPreferences.getBoolean("with_committed_inventory", false));
        cb_with_free_inventory.setChecked(mLayoutPreferences.getBoolean("with_free_inventory", false));
        // The barcode box is stored under "with_barcode", the price-before-discount box under
        // "price_without_discount", the VAT box under "with_item_price_and_vat" and the discount
        // box under "with_measure_item_discount"; any rename must change both the restore and the
        // listener key.
        cb_with_item_barcode.setChecked(mLayoutPreferences.getBoolean("with_barcode", false));
        cb_fast_mode.setChecked(mLayoutPreferences.getBoolean("fast_mode", false));
        cb_with_item_price_before_discount.setChecked(mLayoutPreferences.getBoolean("price_without_discount", false));

        cb_with_item_name.setChecked(mLayoutPreferences.getBoolean("with_item_name", true));
        cb_with_item_price.setChecked(mLayoutPreferences.getBoolean("with_item_price", true));
        cb_with_item_price_with_vat.setChecked(mLayoutPreferences.getBoolean("with_item_price_and_vat", false));
        cb_with_item_measure_unit.setChecked(mLayoutPreferences.getBoolean("with_measure_unit", false));
        cb_with_item_measure_discount.setChecked(mLayoutPreferences.getBoolean("with_measure_item_discount", false));
        cb_with_item_measure_single_price.setChecked(mLayoutPreferences.getBoolean("with_measure_single_price", false));
        cb_show_items_exist_in_inventory.setChecked(mLayoutPreferences.getBoolean("with_items_exist_in_inventory", false));
        cb_show_items_exist_only_available.setChecked(mLayoutPreferences.getBoolean("with_items_exist_only_available", false));
        cb_hide_items_without_price.setChecked(mLayoutPreferences.getBoolean("hide_items_without_price", false));

        // These four lines run after doSwitch, so for fast mode, measure unit, discount and single
        // price their host-based result replaces whatever doSwitch set.
        cb_fast_mode.setEnabled(checkFastModeAvailability());
        cb_with_item_measure_unit.setEnabled(getActivity() instanceof Sales || getActivity() instanceof StockTransferActivity);
        cb_with_item_measure_discount.setEnabled(getActivity() instanceof Sales || getActivity() instanceof StockTransferActivity);
        cb_with_item_measure_single_price.setEnabled(getActivity() instanceof Sales || getActivity() instanceof StockTransferActivity);

        // The without-dialog option is offered only on a Sales host, and doSwitch turns a stored
        // without-dialog type into the list for any other host.
        if (getActivity() instanceof Sales) {
            view_type_without_dialog.setVisibility(View.VISIBLE);
        } else {
            view_type_without_dialog.setVisibility(View.GONE);
        }
        if ((getActivity() instanceof Sales || getActivity() instanceof StockTransferActivity)
        ) {
            view_type_personal_sales_view.setVisibility(View.VISIBLE);
        } else {
            view_type_personal_sales_view.setVisibility(View.GONE);
        }

        // The cast holds for both managers this dialog installs, because GridLayoutManager extends
        // LinearLayoutManager.
        if (mRecyclerView != null && mRecyclerView.getLayoutManager() != null) {
            mFirstPosition =
                    ((LinearLayoutManager) mRecyclerView.getLayoutManager())
                            .findFirstVisibleItemPosition();
        }

        // Reapplies seek bar and card states from the radio buttons doSwitch just set. A stored
        // personal view lands in the last branch, which disables the image seek bar and dims both
        // cards, replacing what doSwitch set for that case.
        if (view_type_list.isChecked()) {
            seekbar_vertical.setEnabled(true);
            seekbar_horizontal.setEnabled(true);
            seekbar_type_image.setEnabled(false);
            view_type_image.setChecked(false);
            card_type_image.setAlpha(0.7f);
            card_type_list.setAlpha(1);
        } else if (view_type_image.isChecked()) {
            seekbar_vertical.setEnabled(false);
            seekbar_horizontal.setEnabled(false);
            seekbar_type_image.setEnabled(true);
            view_type_list.setChecked(false);
            card_type_list.setAlpha(0.7f);
            card_type_image.setAlpha(1);
        } else {
            seekbar_vertical.setEnabled(false);
            seekbar_horizontal.setEnabled(false);
            seekbar_type_image.setEnabled(false);
            view_type_image.setChecked(false);
            card_type_image.setAlpha(0.7f);
            card_type_list.setAlpha(0.7f);
        }

        // set listener
        view_type_list.setOnClickListener((k) -> {
            // The four options uncheck each other by hand in every click listener, so a new option
            // must be added to all of them and to doSwitch.
            seekbar_vertical.setEnabled(true);
            seekbar_horizontal.setEnabled(true);
            seekbar_type_image.setEnabled(false);

            view_type_without_dialog.setChecked(false);
            view_type_personal_sales_view.setChecked(false);
            view_type_image.setChecked(false);

            card_type_image.setAlpha(0.7f);
            card_type_list.setAlpha(1);

            // Turns back on every box the without-dialog mode disables, then the last four lines
            // limit fast mode and the three measure boxes by host again.
            cb_with_image.setEnabled(true);
            cb_with_item_name.setEnabled(true);
            cb_with_item_price.setEnabled(true);
            cb_with_item_price_with_vat.setEnabled(true);
            cb_with_item_measure_unit.setEnabled(true);
            cb_with_item_measure_discount.setEnabled(true);
            cb_with_item_measure_single_price.setEnabled(true);
            cb_with_item_id.setEnabled(true);
            cb_with_inventory.setEnabled(true);
            cb_with_committed_inventory.setEnabled(true);
            cb_with_free_inventory.setEnabled(true);
            cb_with_item_barcode.setEnabled(true);
            cb_with_item_price_before_discount.setEnabled(true);
            cb_fast_mode.setEnabled(checkFastModeAvailability());
            cb_with_item_measure_unit.setEnabled(getActivity() instanceof Sales || getActivity() instanceof StockTransferActivity);
            cb_with_item_measure_discount.setEnabled(getActivity() instanceof Sales || getActivity() instanceof StockTransferActivity);
            cb_with_item_measure_single_price.setEnabled(getActivity() instanceof Sales || getActivity() instanceof StockTransferActivity);

            // The new type is stored before the manager and adapter are replaced; list mode's
            // column count is "horizontal", and "vertical" only changes the label and the stored
            // value.
            mLayoutPreferences.edit()
                    .putInt("view_type", MasterItemAdapter.ViewType.LIST.getViewTypeValue())
                    .apply();
            mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(),
                    mLayoutPreferences.getInt("horizontal", 1)));
            mRecyclerView.setAdapter(new MasterItemAdapter(getActivity(), mDataSet, mRecyclerView));
        });
        // Mirrors the list listener but stores the image type and uses "num_of_grid" columns, the
        // single value behind both numbers of the "NxN" label.
        view_type_image.setOnClickListener((k) -> {
            seekbar_vertical.setEnabled(false);
            seekbar_horizontal.setEnabled(false);
            seekbar_type_image.setEnabled(true);

            view_type_without_dialog.setChecked(false);
            view_type_personal_sales_view.setChecked(false);
            view_type_list.setChecked(false);

            card_type_list.setAlpha(0.7f);
            card_type_image.setAlpha(1);

            cb_with_image.setEnabled(true);
            cb_with_item_name.setEnabled(true);
            cb_with_item_price.setEnabled(true);
            cb_with_item_price_with_vat.setEnabled(true);
            cb_with_item_measure_unit.setEnabled(true);
            cb_with_item_measure_discount.setEnabled(true);
            cb_with_item_measure_single_price.setEnabled(true);
            cb_with_item_id.setEnabled(true);
            cb_with_inventory.setEnabled(true);
            cb_with_committed_inventory.setEnabled(true);
            cb_with_free_inventory.setEnabled(true);
            cb_with_item_barcode.setEnabled(true);
            cb_with_item_price_before_discount.setEnabled(true);
            cb_fast_mode.setEnabled(checkFastModeAvailability());
            cb_with_item_measure_unit.setEnabled(getActivity() instanceof Sales || getActivity() instanceof StockTransferActivity);
            cb_with_item_measure_discount.setEnabled(getActivity() instanceof Sales || getActivity() instanceof StockTransferActivity);
            cb_with_item_measure_single_price.setEnabled(getActivity() instanceof Sales || getActivity() instanceof StockTransferActivity);

            mLayoutPreferences.edit()
                    .putInt("view_type", MasterItemAdapter.ViewType.IMAGES.getViewTypeValue())
                    .apply();
            mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(),
                    mLayoutPreferences.getInt("num_of_grid", 1)));
            mRecyclerView.setAdapter(new MasterItemAdapter(getActivity(), mDataSet, mRecyclerView));
        });
        // Only reachable on a Sales host, since the option is hidden elsewhere; it shows the list
        // as one column.
        view_type_without_dialog.setOnClickListener((k) -> {
            seekbar_vertical.setEnabled(false);
            seekbar_horizontal.setEnabled(false);
            seekbar_type_image.setEnabled(false);

            view_type_list.setChecked(false);
            view_type_personal_sales_view.setChecked(false);
            view_type_image.setChecked(false);

            card_type_image.setAlpha(0.7f);
            card_type_list.setAlpha(0.7f);

            // Disables the name, price, VAT, discount, ID, fast mode, image and
            // price-before-discount boxes, the same set doSwitch disables for type 2, and leaves
            // measure unit, single price, inventory and barcode usable.
            cb_with_image.setEnabled(false);
            cb_with_item_name.setEnabled(false);
            cb_with_item_price.setEnabled(false);
            cb_with_item_price_with_vat.setEnabled(false);
            cb_with_item_measure_unit.setEnabled(true);
            cb_with_item_measure_discount.setEnabled(false);
            cb_with_item_measure_single_price.setEnabled(true);
            cb_with_item_id.setEnabled(false);
            cb_with_inventory.setEnabled(true);
            cb_with_committed_inventory.setEnabled(true);
            cb_with_free_inventory.setEnabled(true);
            cb_with_item_barcode.setEnabled(true);
            cb_fast_mode.setEnabled(false);
            cb_with_item_price_before_discount.setEnabled(false);

            mLayoutPreferences.edit()
                    .putInt("view_type", MasterItemAdapter.ViewType.FAST_WITHOUT_DIALOG.getViewTypeValue())
                    .apply();
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            mRecyclerView.setAdapter(new MasterItemAdapter(getActivity(), mDataSet, mRecyclerView));
        });
        view_type_personal_sales_view.setOnClickListener((k) -> {
            seekbar_vertical.setEnabled(false);
            seekbar_horizontal.setEnabled(false);
            seekbar_type_image.setEnabled(false);

            view_type_without_dialog.setChecked(false);
            view_type_list.setChecked(false);
            view_type_image.setChecked(false);

            card_type_image.setAlpha(0.7f);
            card_type_list.setAlpha(0.7f);

            // The old type is read before PERSONAL_VIEW overwrites it, so the task can hand it
            // back if the import fails.
            viewMode = mLayoutPreferences.getInt("view_type", 0);

            mLayoutPreferences.edit()
                    .putInt("view_type", MasterItemAdapter.ViewType.PERSONAL_VIEW.getViewTypeValue())
                    .apply();

            // A separate handler built from the application context is used for the import and for
            // reloading the stored view objects.
            GeneralRoomHandler mGeneralRoomHandler = new
                    GeneralRoomHandler(((Application) context.getApplicationContext()));

            // A plain Dialog shown above this one to show fetch progress and, once done, the
            // imported parameters and an OK button.
            Dialog mDialog = new Dialog(context);
            mDialog.setContentView(R.layout.fetch_personal_view_dialog);

            TextView succesfullImport = mDialog.getWindow().findViewById(R.id.tv_succesfull_import);
            TextView mustField = mDialog.getWindow().findViewById(R.id.tv_must_field);
            CheckBox imageViewMode = mDialog.getWindow().findViewById(R.id.image_view_mode);
            // The image-mode box is filled from settings now, but its listener is attached only
            // after a successful import, so earlier changes to it are not saved.
            imageViewMode.setChecked(
                    mSettingsPreferences.getBoolean(
                            "image_mode_in_personal_view",
                            false
                    )
            );
            ProgressBar progressBar = mDialog.getWindow().findViewById(R.id.dialog_personal_view_progress_bar);
            Button btnOk = mDialog.getWindow().findViewById(R.id.btn_confirm);
            RecyclerView rvParams = mDialog.getWindow().findViewById(R.id.rv_pv_params);

            // The window size is a share of the screen chosen by the is_tablet resource and the
            // orientation. Example: a phone in portrait at 1080 by 2000 pixels gives 1080 × 0.8 =
            // 864 wide and 2000 × 0.75 = 1500 high.
            int xDimen;
            int yDimen;
            if (context.getResources().getBoolean(R.bool.is_tablet)) {
                if (context.getResources().getConfiguration().orientation
                        == Configuration.ORIENTATION_LANDSCAPE) { // is landscape
                    xDimen = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.35);
                    yDimen = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.7);
                } else { // is portrait
                    xDimen = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.45);
                    yDimen = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.4);
                }
            } else {
                if (context.getResources().getConfiguration().orientation
                        == Configuration.ORIENTATION_LANDSCAPE) { // is landscape
                    xDimen = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.55);
                    yDimen = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.8);
                } else { // is portrait
                    xDimen = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8);
                    yDimen = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.75);
                }
            }

            mDialog.getWindow().setLayout(xDimen, yDimen);

            // Shown before the task starts, so isShowing() in the callback tells whether the user
            // has since closed it.
            mDialog.show();

            Task_Get_PersonalSalesView mGetPersonalSalesView = new Task_Get_PersonalSalesView(
                    context, viewMode,(params, viewType) -> {
                // A "Fail" result is shown as a failed insert below, when the dialog still shows.
                if (params.equals("Fail") && !mDialog.isShowing()){
                    return;
                }else {
                    // Success needs a result other than "Fail" and a true result from
                    // insertPersonViewObjectList. It then clears "must_in_personal_view", reloads
                    // every stored view object into the static allObjectsView, and reveals the OK
                    // button, messages and image-mode box.
                    if (!params.equals("Fail") && mGeneralRoomHandler.insertPersonViewObjectList(params)){
                        mSettingsPreferences.edit()
                                .putString("must_in_personal_view", "").apply();
                        allObjectsView = new ObjectViewList();
                        allObjectsView.setObjectViewList(mGeneralRoomHandler.getAllObjectViewList());
                        progressBar.setVisibility(View.GONE);
                        btnOk.setVisibility(View.VISIBLE);
                        succesfullImport.setVisibility(View.VISIBLE);
                        mustField.setVisibility(View.VISIBLE);
                        imageViewMode.setVisibility(View.VISIBLE);
                        imageViewMode.setOnCheckedChangeListener((buttonView, isChecked) -> mSettingsPreferences.edit()
                                .putBoolean("image_mode_in_personal_view", isChecked)
                                .apply());
                        // The host list only switches to the personal view here, on OK; closing
                        // the progress dialog another way leaves the host list as it was, though
                        // view_type already holds PERSONAL_VIEW.
                        btnOk.setOnClickListener(v -> {
                            mDialog.dismiss();

                            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
                            mRecyclerView.setAdapter(new MasterItemAdapter(getActivity(), mDataSet, mRecyclerView, allObjectsView));
                            mDialog.dismiss();
                        });
                        // Lists the imported view objects inside the progress dialog.
                        rvParams.setLayoutManager(new LinearLayoutManager(context));
                        rvParams.setHasFixedSize(true);
                        rvParams.setAdapter(new PersonalViewParamsAdapter(allObjectsView, context));
                    } else {
                        // Reached on a "Fail" result or a failed insert. When the user already
                        // closed the dialog nothing here runs, and view_type keeps the personal
                        // view value written before the fetch.
                        if (mDialog.isShowing()){
                            progressBar.setVisibility(View.GONE);
                            btnOk.setVisibility(View.VISIBLE);
                            succesfullImport.setVisibility(View.VISIBLE);
                            succesfullImport.setText("Import Failed");
                            // Restores the radio state and stored type from the value the task
                            // handed back, so the host keeps using its earlier view.
                            doSwitch(viewType);
                            mLayoutPreferences.edit()
                                    .putInt("view_type", viewType)
                                    .apply();
                            view_type_personal_sales_view.setChecked(false);

                            btnOk.setOnClickListener(v -> mDialog.dismiss());
                        }
                    }
                }
            });
            // Runs on AsyncTask's shared thread pool rather than its default serial executor, so
            // it does not wait behind tasks queued on the serial one.
            mGetPersonalSalesView.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "1");
        });

        // Each display box below follows one pattern: store its flag, build a new adapter over the
        // current mDataSet, then scroll to mFirstPosition.
        cb_with_image.setOnCheckedChangeListener(((buttonView, isChecked) -> {
            mLayoutPreferences.edit()
                    .putBoolean("with_image", isChecked)
                    .apply();
            mRecyclerView.setAdapter(new MasterItemAdapter(getActivity(), mDataSet, mRecyclerView));
            mRecyclerView.scrollToPosition(mFirstPosition);
        }));
        cb_circle_image.setOnCheckedChangeListener(((buttonView, isChecked) -> {
            mLayoutPreferences.edit()
                    .putBoolean("circle_image", isChecked)
                    .apply();
            mRecyclerView.setAdapter(new MasterItemAdapter(getActivity(), mDataSet, mRecyclerView));
            mRecyclerView.scrollToPosition(mFirstPosition);
        }));
        cb_crop_image.setOnCheckedChangeListener(((buttonView, isChecked) -> {
            mLayoutPreferences.edit()
                    .putBoolean("crop_image", isChecked)
                    .apply();
           mRecyclerView.setAdapter(new MasterItemAdapter(getActivity(), mDataSet, mRecyclerView));
            mRecyclerView.scrollToPosition(mFirstPosition);
        }));

        cb_with_item_id.setOnCheckedChangeListener(((buttonView, isChecked) -> {
            mLayoutPreferences.edit()
                    .putBoolean("with_item_id", isChecked)
                    .apply();
            mRecyclerView.setAdapter(new MasterItemAdapter(getActivity(), mDataSet, mRecyclerView));
            mRecyclerView.scrollToPosition(mFirstPosition);
        }));

        cb_with_item_barcode.setOnCheckedChangeListener(((buttonView, isChecked) -> {
            mLayoutPreferences.edit()
                    .putBoolean("with_barcode", isChecked)
                    .apply();
            mRecyclerView.setAdapter(new MasterItemAdapter(getActivity(), mDataSet, mRecyclerView));
            mRecyclerView.scrollToPosition(mFirstPosition);
        }));

        cb_with_inventory.setOnCheckedChangeListener(((buttonView, isChecked) -> {
            mLayoutPreferences.edit()
                    .putBoolean("with_inventory", isChecked)
                    .apply();
            mRecyclerView.setAdapter(new MasterItemAdapter(getActivity(), mDataSet, mRecyclerView));
            mRecyclerView.scrollToPosition(mFirstPosition);
        }));

        cb_with_committed_inventory.setOnCheckedChangeListener(((buttonView, isChecked) -> {
            mLayoutPreferences.edit()
                    .putBoolean("with_committed_inventory", isChecked)
                    .apply();
            mRecyclerView.setAdapter(new MasterItemAdapter(getActivity(), mDataSet, mRecyclerView));
            mRecyclerView.scrollToPosition(mFirstPosition);
        }));
        cb_with_free_inventory.setOnCheckedChangeListener(((buttonView, isChecked) -> {
            mLayoutPreferences.edit()
                    .putBoolean("with_free_inventory", isChecked)
                    .apply();
            mRecyclerView.setAdapter(new MasterItemAdapter(getActivity(), mDataSet, mRecyclerView));
            mRecyclerView.scrollToPosition(mFirstPosition);
        }));

        // Fast mode can be stored checked only while the box is enabled, which
        // checkFastModeAvailability and the without-dialog mode control.
        cb_fast_mode.setOnCheckedChangeListener(((buttonView, isChecked) -> {
            mLayoutPreferences.edit()
                    .putBoolean("fast_mode", isChecked)
                    .apply();
            mRecyclerView.setAdapter(new MasterItemAdapter(getActivity(), mDataSet, mRecyclerView));
            mRecyclerView.scrollToPosition(mFirstPosition);
        }));

        cb_with_item_price_before_discount.setOnCheckedChangeListener(((buttonView, isChecked) -> {
            mLayoutPreferences.edit()
                    .putBoolean("price_without_discount", isChecked)
                    .apply();
            mRecyclerView.setAdapter(new MasterItemAdapter(getActivity(), mDataSet, mRecyclerView));
            mRecyclerView.scrollToPosition(mFirstPosition);
        }));

        cb_with_item_name.setOnCheckedChangeListener(((buttonView, isChecked) -> {
            mLayoutPreferences.edit()
                    .putBoolean("with_item_name", isChecked)
                    .apply();
            mRecyclerView.setAdapter(new MasterItemAdapter(getActivity(), mDataSet, mRecyclerView));
            mRecyclerView.scrollToPosition(mFirstPosition);
        }));

        cb_with_item_price.setOnCheckedChangeListener(((buttonView, isChecked) -> {
            mLayoutPreferences.edit()
                    .putBoolean("with_item_price", isChecked)
                    .apply();
            mRecyclerView.setAdapter(new MasterItemAdapter(getActivity(), mDataSet, mRecyclerView));
            mRecyclerView.scrollToPosition(mFirstPosition);
        }));
        cb_with_item_price_with_vat.setOnCheckedChangeListener(((buttonView, isChecked) -> {
            mLayoutPreferences.edit()
                    .putBoolean("with_item_price_and_vat", isChecked)
                    .apply();
            mRecyclerView.setAdapter(new MasterItemAdapter(getActivity(), mDataSet, mRecyclerView));
            mRecyclerView.scrollToPosition(mFirstPosition);
        }));
        cb_with_item_measure_unit.setOnCheckedChangeListener(((buttonView, isChecked) -> {
            mLayoutPreferences.edit()
                    .putBoolean("with_measure_unit", isChecked)
                    .apply();
            mRecyclerView.setAdapter(new MasterItemAdapter(getActivity(), mDataSet, mRecyclerView));
            mRecyclerView.scrollToPosition(mFirstPosition);
        }));
        cb_with_item_measure_discount.setOnCheckedChangeListener(((buttonView, isChecked) -> {
            mLayoutPreferences.edit()
                    .putBoolean("with_measure_item_discount", isChecked)
                    .apply();
            mRecyclerView.setAdapter(new MasterItemAdapter(getActivity(), mDataSet, mRecyclerView));
            mRecyclerView.scrollToPosition(mFirstPosition);
        }));
        cb_with_item_measure_single_price.setOnCheckedChangeListener(((buttonView, isChecked) -> {
            mLayoutPreferences.edit()
                    .putBoolean("with_measure_single_price", isChecked)
                    .apply();
            mRecyclerView.setAdapter(new MasterItemAdapter(getActivity(), mDataSet, mRecyclerView));
            mRecyclerView.scrollToPosition(mFirstPosition);
        }));
        // The three stock and price filters exclude each other: checking one stores it and forces
        // the other two false. Their boxes are not unchecked here because the dialog closes at
        // once; the next opening restores them from the store.
        cb_show_items_exist_in_inventory.setOnCheckedChangeListener(((buttonView, isChecked) -> {
            mLayoutPreferences.edit()
                    .putBoolean("with_items_exist_in_inventory", isChecked)
                    .apply();
            mLayoutPreferences.edit()
                    .putBoolean("with_items_exist_only_available", false)
                    .apply();
            mLayoutPreferences.edit()
                    .putBoolean("hide_items_without_price", false)
                    .apply();
            // Unchecking fires this too: the flag is stored false, the other two are still cleared
            // and the list reloads with the same label.
            dismiss();
            // All three filter listeners run the same query with the BP card and price list; only
            // the stored flags and the label text differ.
            mDataSet = (ArrayList<Item>) generalRoomHandler.getAllItemsInnerJoinPrices_ISPL_MU_History(bpCard, mPriceListNum);
            setItemsRecyclerAdapter(mDataSet, "מציג פריטים במלאי בלבד");
        }));
        cb_show_items_exist_only_available.setOnCheckedChangeListener(((buttonView, isChecked) -> {
            mLayoutPreferences.edit()
                    .putBoolean("with_items_exist_only_available", isChecked)
                    .apply();
            mLayoutPreferences.edit()
                    .putBoolean("with_items_exist_in_inventory", false)
                    .apply();
            mLayoutPreferences.edit()
                    .putBoolean("hide_items_without_price", false)
                    .apply();
            dismiss();
            mDataSet = (ArrayList<Item>) generalRoomHandler.getAllItemsInnerJoinPrices_ISPL_MU_History(bpCard, mPriceListNum);
            setItemsRecyclerAdapter(mDataSet, "מציג מלאי זמין בלבד");
        }));
        cb_hide_items_without_price.setOnCheckedChangeListener(((buttonView, isChecked) -> {
            mLayoutPreferences.edit()
                    .putBoolean("hide_items_without_price", isChecked)
                    .apply();
            mLayoutPreferences.edit()
                    .putBoolean("with_items_exist_only_available", false)
                    .apply();
            mLayoutPreferences.edit()
                    .putBoolean("with_items_exist_in_inventory", false)
                    .apply();
            dismiss();
            mDataSet = (ArrayList<Item>) generalRoomHandler.getAllItemsInnerJoinPrices_ISPL_MU_History(bpCard, mPriceListNum);
            setItemsRecyclerAdapter(mDataSet, "מציג פריטים עם מחיר בלבד");
        }));

        // List mode's row setting; it stores "vertical", rebuilds the adapter and updates the
        // label, while columns come from the horizontal bar.
        seekbar_vertical.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Zero is not allowed: dragging to 0 stores 1 and shows "1X…", and
                // onStopTrackingTouch then moves the bar itself back to 1.
                if (i < 1) {
                    i = 1;
                }
                if (mRecyclerView != null) {
                    mLayoutPreferences.edit()
                            .putInt("vertical", i)
                            .apply();
                    mRecyclerView.setAdapter(new MasterItemAdapter(getActivity(), mDataSet, mRecyclerView));
                    text_list_type.setText(i + "X" + mLayoutPreferences.getInt("horizontal", 1));
                    mRecyclerView.scrollToPosition(mFirstPosition);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Moving the bar from 0 to 1 calls onProgressChanged once more, this time with 1.
                seekbar_vertical.setProgress((seekBar.getProgress() < 1) ? 1 : seekBar.getProgress());
            }
        });
        // Changes the column count directly on a new GridLayoutManager without rebuilding the
        // adapter; the bar is enabled only in list mode.
        seekbar_horizontal.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (i < 1) {
                    i = 1;
                }
                if (mRecyclerView != null) {
                    mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), i));
                    mLayoutPreferences.edit()
                            .putInt("horizontal", i)
                            .apply();
                    text_list_type.setText(mLayoutPreferences.getInt("vertical", 4) + "X" + i);
                    mRecyclerView.scrollToPosition(mFirstPosition);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seekbar_horizontal.setProgress((seekBar.getProgress() < 1) ? 1 : seekBar.getProgress());
            }
        });
        // Image mode's grid size; one value sets both the column count and both numbers of the
        // label, so 3 shows "3X3".
        seekbar_type_image.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (i < 1) {
                    i = 1;
                }
                if (mRecyclerView != null) {
                    mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), i));
                    mRecyclerView.setAdapter(new MasterItemAdapter(getActivity(), mDataSet, mRecyclerView));
                    mLayoutPreferences.edit()
                            .putInt("num_of_grid", i)
                            .apply();
                    text_image_type.setText(i + "X" + i);
                    mRecyclerView.scrollToPosition(mFirstPosition);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seekbar_type_image.setProgress((seekBar.getProgress() < 1) ? 1 : seekBar.getProgress());
            }
        });
        // Closing only dismisses; every choice was already stored and applied when it was made.
        view.findViewById(R.id.close_dialog).setOnClickListener(k -> {
            dismiss();
        });

        btnImageSettings.setOnClickListener((k) -> {
            if (mCollapsedLayout.getVisibility() == View.GONE) {
                mCollapsedLayout.setVisibility(View.VISIBLE);
            } else {
                mCollapsedLayout.setVisibility(View.GONE);
            }
        });
        // Opens or closes the list of user field boxes under its header.
        open_udf_item_all_layout.setOnClickListener((k) -> {
            if (item_udf_layout_collapse.getVisibility() == View.GONE) {
                item_udf_layout_collapse.setVisibility(View.VISIBLE);
            } else {
                item_udf_layout_collapse.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Sets the radio buttons, seek bars and card highlights for a stored view type: 1 image, 2
     * without dialog, 3 personal view, and anything else the list. These numbers are the same ones
     * setItemsRecyclerAdapter checks against "view_type".
     */
    private void doSwitch(int viewType) {
        switch (viewType) {
            case 1:
                view_type_list.setChecked(false);
                view_type_image.setChecked(true);
                view_type_without_dialog.setChecked(false);
                view_type_personal_sales_view.setChecked(false);

                seekbar_vertical.setEnabled(false);
                seekbar_horizontal.setEnabled(false);
                seekbar_type_image.setEnabled(true);

                card_type_list.setAlpha(0.7f);
                card_type_image.setAlpha(1);
                break;
            case 2:
                // Without a Sales host the without-dialog mode is not offered, so the recursive
                // call shows the list instead; the stored value itself is not changed here.
                if (getActivity() instanceof Sales) {
                    view_type_list.setChecked(false);
                    view_type_image.setChecked(false);
                    view_type_without_dialog.setChecked(true);
                    view_type_personal_sales_view.setChecked(false);

                    seekbar_vertical.setEnabled(false);
                    seekbar_horizontal.setEnabled(false);
                    seekbar_type_image.setEnabled(false);

                    card_type_image.setAlpha(0.7f);
                    card_type_list.setAlpha(0.7f);

                    // Case 2 is the only one that touches the content boxes; the other cases leave
                    // them as they are.
                    cb_with_image.setEnabled(false);
                    cb_with_item_name.setEnabled(false);
                    cb_with_item_price.setEnabled(false);
                    cb_with_item_price_with_vat.setEnabled(false);
                    cb_with_item_measure_discount.setEnabled(false);
                    cb_with_item_id.setEnabled(false);
                    cb_fast_mode.setEnabled(false);
                    cb_with_item_price_before_discount.setEnabled(false);
                } else {
                    doSwitch(0);
                }
                break;
            case 3:
                view_type_list.setChecked(false);
                view_type_image.setChecked(false);
                view_type_without_dialog.setChecked(false);
                view_type_personal_sales_view.setChecked(true);

                // Lights the image seek bar and card, though initializeView then dims both for
                // this case when the dialog opens.
                seekbar_vertical.setEnabled(false);
                seekbar_horizontal.setEnabled(false);
                seekbar_type_image.setEnabled(true);

                card_type_list.setAlpha(0.7f);
                card_type_image.setAlpha(1);
                break;
            default:
                // any other value falls back to the list view
                view_type_list.setChecked(true);
                view_type_image.setChecked(false);
                view_type_without_dialog.setChecked(false);
                view_type_personal_sales_view.setChecked(false);

                seekbar_vertical.setEnabled(true);
                seekbar_horizontal.setEnabled(true);
                seekbar_type_image.setEnabled(false);

                card_type_image.setAlpha(0.7f);
                card_type_list.setAlpha(1);
                break;
        }
    }

    // Set Items Recycler View Adapter and some changes
    private void setItemsRecyclerAdapter(ArrayList<Item> items, String textToDisplay) {
        // Does nothing without a host list. With one, the column count comes from "num_of_grid"
        // when view_type is 1; without-dialog and personal view get a single column, and any other
        // stored type gets a grid with "horizontal" columns.
        if (mRecyclerView != null) {
            // The count comes from the string resource formatted with items.size(), and the filter
            // label is appended after a comma; for 120 items the text is the resource's wording
            // for 120 followed by ", " and the label.
            if (text_total_items != null) {
                text_total_items.setText(getString(R.string.item_catalog_total_items_existed, items.size()));
                text_total_items.append(", " + textToDisplay);
            }
            if (mLayoutPreferences.getInt("view_type", 0) == 1) {
                mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(),
                        mLayoutPreferences.getInt("num_of_grid", 1)));
            } else if (mLayoutPreferences.getInt("view_type", 0) == 2
                    || mLayoutPreferences.getInt("view_type", 0) == 3) {
                mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            } else {
                mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(),
                        mLayoutPreferences.getInt("horizontal", 1)));
            }
            // The personal view adapter gets a fresh ObjectViewList read from the database, not
            // the static allObjectsView.
            if (mLayoutPreferences.getInt("view_type", 0) == 3) {
                ObjectViewList objectsView = new ObjectViewList();
                objectsView.setObjectViewList(generalRoomHandler.getAllObjectViewList());
                mRecyclerView.setAdapter(new MasterItemAdapter(getActivity(), items, mRecyclerView, objectsView));
            } else {
                mRecyclerView.setAdapter(new MasterItemAdapter(getActivity(), items, mRecyclerView));
            }
        }
    }

}
