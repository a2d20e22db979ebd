/*
 * Shows one Item, passed in the arguments, for editing: its name, warehouse, quantity, price,
 * project and OcrCode fields, plus an optional list of user-defined fields. onCreate loads every
 * warehouse into a code-to-name map and unpacks the arguments. onViewCreated wires and styles the
 * widgets and then fills them from the item. save and delete hand the item back to the host
 * activity by its position, where -1 marks a line not yet added. Quantity and price edits are
 * copied into the shared Item as they are typed, and quantity, price and warehouse code are kept
 * across recreation in the saved-state bundle.
 */
package il.co.quatevo.ux.wms.goods_management;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import il.co.quatevo.EmptyView;
import il.co.quatevo.R;
import il.co.quatevo.adapters.UDFDocumentLinesAdapter;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.objects.Warehouse;
import il.co.quatevo.old_lib.objects.udf.DocumentUDFLines;
import il.co.quatevo.old_lib.tasks.udf.Task_Get_Item_UDF_Empty;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.ux.settings.DialogSelectWarehouse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DialogItemGoods extends DialogFragment {
    private ManagementGoodsActivity mActivity;
    private EditText mItemNameEditText;
    private EditText mQuantityEditText;
    private EditText mProject;
    private EditText mOcrCode;
    private EditText mItemPriceEditText;
    private FloatingActionButton mFabAdd;
    private FloatingActionButton mFabRemove;
    /**
     * Index of the item in the host's list, or -1 for a new item. It decides whether delete is
     * offered and whether save calls updateItem or addItem.
     */
    private int position = -1;
    private Context mContext;
    private EmptyView mEmptyView;

    private RecyclerView mBuiltQueriesRecycler;
    private LinearLayout mLayoutItemGoodBuildQuery;

    private SharedPreferences mSettingsPreferences;

    TextView mWarehouseTextView;
    private GeneralRoomHandler generalRoomHandler;
    private List<Warehouse> mWarehouses;
    /**
     * Maps warehouse code to name. It is filled once in onCreate and read by
     * getWarehouseNameByCode to label the warehouse field.
     */
    private Map<String, String> mWarehouseMap = new HashMap<>();
    /**
     * Warehouse code shown in the dialog. It starts from the "whsCode" argument, is replaced by
     * the item's own code or by a picked warehouse, and is saved across recreation.
     */
    String mWhsCode;
    /**
     * Sent with the item code to the request that fetches the empty user-defined field list.
     */
    private int mDocumentType;

    Item mItem;


    public static DialogItemGoods getInstance() {
        return new DialogItemGoods();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getContext();
        // The host must be a ManagementGoodsActivity, or the cast fails. Every add, update, delete
        // and field-list callback goes through it.
        mActivity = (ManagementGoodsActivity) mContext;
        generalRoomHandler = new GeneralRoomHandler(mActivity.getApplication());
        // Loads all warehouses once, so names can be looked up later without another query. With
        // duplicate codes, the last name put wins.
        mWarehouses = generalRoomHandler.getAllWarehouses();
        for (int i = 0; i < mWarehouses.size(); i++) {
            mWarehouseMap.put(mWarehouses.get(i).getWhsCode(), mWarehouses.get(i).getWhsName());
        }

        // Unpack arguments
        if (getArguments() != null) {
            mItem = (Item) getArguments().getSerializable("item");
            // Bundle.getInt gives 0 when the key is absent. A caller that passes arguments for a
            // new item must therefore pass -1 explicitly; position keeps its -1 default only when
            // there are no arguments at all.
            position = getArguments().getInt("position");
            mWhsCode = getArguments().getString("whsCode");
            mDocumentType = getArguments().getInt("documentType");

        }
        // Holds the "item_udf_in_reciept" switch, which decides whether the user-defined field
        // section is shown.
        mSettingsPreferences = mActivity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
    }



    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return LayoutInflater.from(mContext).inflate(R.layout.dialog_item_goods, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // The widgets must be found and styled before setItemDetails writes into them.
        initializeView(view);

        if (getDialog().getWindow() != null) {
            // Keeps the keyboard closed when the dialog opens.
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

        // Set item details
        if (mItem != null) {
            setItemDetails(mItem);
        }
    }


    private void initializeView(@NonNull View view) {
        /* Title Buttons ----------------------------------------------------------------------*/
        
        // Close dialog (button)
        view.findViewById(R.id.close_dialog).setOnClickListener(view1 -> dismiss());

        // Save button
        view.findViewById(R.id.save).setOnClickListener(view1 -> save());

        // Delete item (button)
        ImageButton btnDelete = view.findViewById(R.id.delete);

        // For a new item, delete is hidden but keeps its space. The listener is still set, and
        // delete() only dismisses when position is -1.
        btnDelete.setVisibility(position == -1 ? View.INVISIBLE: View.VISIBLE);
        btnDelete.setOnClickListener(v -> delete());


        /* Item details -----------------------------------------------------------------------*/


        // Item name
        mItemNameEditText = view.findViewById(R.id.item_name);

        // Selected warehouse
        mWarehouseTextView = view.findViewById(R.id.goods_selected_whs);

        // Item price
        mItemPriceEditText = view.findViewById(R.id.item_goods_price);

        // Item quantity
        mQuantityEditText = view.findViewById(R.id.item_goods_qnt);

        // Item Project and ocrCode
        mProject = view.findViewById(R.id.project);
        mOcrCode = view.findViewById(R.id.ocr_code);


        // Item add/subtract (fabs)
        mFabAdd = view.findViewById(R.id.item_goods_fab_add);
        mFabRemove = view.findViewById(R.id.item_goods_fab_remove);


        /* Item Build Query  --------------------------------------------------------------------------*/
        mEmptyView = view.findViewById(R.id.empty_view);
        mEmptyView.setText("טוען שדות משתמש, אנא המתן...");

        mBuiltQueriesRecycler = view.findViewById(R.id.dig_built_queries_recycler);
        mLayoutItemGoodBuildQuery = view.findViewById(R.id.layout_item_good_build_query);

        // The user-defined field list appears only for an existing item with the setting on;
        // otherwise the whole section is hidden.
        if (mItem != null && mSettingsPreferences.getBoolean("item_udf_in_reciept", false)) {
            if (mItem.getUdfObjects() != null) {
                // Fields already attached to the item are shown directly, with no request.
                mEmptyView.setVisibility(View.GONE);
                setItemBuildQueries(mItem.getUdfObjects());
            } else {
                mEmptyView.setVisibility(View.VISIBLE);
                // Otherwise the loading view stays up while the empty field list is requested on
                // the thread-pool executor. The document type and item code are the parameters,
                // and the callback receives the JSON reply as a string.
                new Task_Get_Item_UDF_Empty(mActivity, s -> {
                    try {
                        JSONObject json = new JSONObject(s);




                        // Only ErrorCode 0 fills the list. Any other code, or an exception caught
                        // below, leaves the loading view showing.
                        int errCode = json.getJSONObject("Error").getInt("ErrorCode");
                        if (errCode == 0) {
                            ArrayList<DocumentUDFLines> udfObjectsArray = new ArrayList<>();

                            JSONArray jsonArray = json.getJSONArray("udf_list");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                DocumentUDFLines documentUDFLine = new DocumentUDFLines();
                                // Entries that parcelJSONObject rejects are dropped, so the list
                                // can be shorter than udf_list.
                                if (documentUDFLine.parcelJSONObject(((jsonArray.getJSONObject(i)).toString()))) {
                                    udfObjectsArray.add(documentUDFLine);
                                }
                            }

                            mEmptyView.setVisibility(View.GONE);
                            // The parsed list goes to the activity together with the item. The
                            // adapter is then built from mItem.getUdfObjects(), not from the local
                            // list.
                            mActivity.setEmptyUdfObjects(mItem, udfObjectsArray);
                            setItemBuildQueries(mItem.getUdfObjects());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        String.valueOf(mDocumentType),
                        mItem.getItemCode());
            }
        } else {
            mLayoutItemGoodBuildQuery.setVisibility(View.GONE);
        }

        /* Other initializations --------------------------------------------------------------*/
        mWarehouseTextView.setOnClickListener(v -> new DialogSelectWarehouse(mActivity, new DialogSelectWarehouse.Callback() {
            @Override
            public void OnWarehouseSelected(Warehouse warehouse) {
                // Picking a warehouse updates the dialog code, the label and, for an existing
                // item, the item itself, which lets save's warehouse check pass.
                mWhsCode = warehouse.getWhsCode();
                // A code missing from the map yields null, which leaves the label empty.
                mWarehouseTextView.setText(getWarehouseNameByCode(warehouse.getWhsCode()));
                if (mItem != null) {
                    mItem.setWhsCode(warehouse.getWhsCode());
                }
            }
        }).show());

        // Increment amount (fab)
        mFabAdd.setOnClickListener(view12 -> {
            // Reads the field through getQuantity, so text that does not parse counts as 0.0 and
            // becomes 1.0. The rotation only animates the button.
            double quantity = getQuantity();
            mQuantityEditText.setText(String.valueOf(quantity + 1));
            ObjectAnimator.ofFloat(mFabAdd, "rotation", 0f, 90f).start();

        });

        // Decrement amount (fab)
        mFabRemove.setOnClickListener(view13 -> {
            double quantity = getQuantity();
            // Same as above but subtracting one: 1.0 becomes 0.0, and 0.0 becomes -1.0.
            mQuantityEditText.setText(String.valueOf(quantity - 1));
            ObjectAnimator.ofFloat(mFabRemove, "rotation", 0f, -180f).start();
        });

        // item price
        mItemPriceEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        mItemPriceEditText.setGravity(Gravity.CENTER);
        mItemPriceEditText.setBackgroundDrawable(createRoundRectDrawable(AppUtils.dp2px(mContext, 22)));
        mItemPriceEditText.setMinWidth(AppUtils.dp2px(mContext, 40));
        mItemPriceEditText.setPadding(AppUtils.dp2px(mContext, 8), 0, AppUtils.dp2px(mContext, 8), 0);
        mItemPriceEditText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, AppUtils.dp2px(mContext, 40)));
        // select-all is posted so it runs after the focus change has been handled, letting a typed
        // value replace the old one directly.
        mItemPriceEditText.setOnFocusChangeListener((v, hasFocus) -> mItemPriceEditText.post(() -> mItemPriceEditText.selectAll()));

        // quantity to reciev
        mQuantityEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        mQuantityEditText.setGravity(Gravity.CENTER);
        mQuantityEditText.setBackgroundDrawable(createRoundRectDrawable(AppUtils.dp2px(mContext, 22)));
        mQuantityEditText.setMinWidth(AppUtils.dp2px(mContext, 40));
        mQuantityEditText.setPadding(AppUtils.dp2px(mContext, 8), 0, AppUtils.dp2px(mContext, 8), 0);
        mQuantityEditText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, AppUtils.dp2px(mContext, 40)));
        mQuantityEditText.setOnFocusChangeListener((v, hasFocus) -> mQuantityEditText.post(() -> mQuantityEditText.selectAll()));

        // Project
        mProject.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        mProject.setGravity(Gravity.CENTER);
        mProject.setBackgroundDrawable(createRoundRectDrawable(AppUtils.dp2px(mContext, 22)));
        mProject.setMinWidth(AppUtils.dp2px(mContext, 40));
        mProject.setPadding(AppUtils.dp2px(mContext, 8), 0, AppUtils.dp2px(mContext, 8), 0);
        mProject.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, AppUtils.dp2px(mContext, 40)));
        mProject.setOnFocusChangeListener((v, hasFocus) -> mProject.post(() -> mProject.selectAll()));

        // ocrCode
        mOcrCode.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        mOcrCode.setGravity(Gravity.CENTER);
        mOcrCode.setBackgroundDrawable(createRoundRectDrawable(AppUtils.dp2px(mContext, 22)));
        mOcrCode.setMinWidth(AppUtils.dp2px(mContext, 40));
        mOcrCode.setPadding(AppUtils.dp2px(mContext, 8), 0, AppUtils.dp2px(mContext, 8), 0);
        mOcrCode.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, AppUtils.dp2px(mContext, 40)));
        mOcrCode.setOnFocusChangeListener((v, hasFocus) -> mOcrCode.post(() -> mOcrCode.selectAll()));

        // Item name
        mItemNameEditText.setCursorVisible(false);

        // Quantity
        mQuantityEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mItem != null) {
                    // Each change is copied into mItem at once through getQuantity, so empty or
                    // partial text stores "0.0". The copy also fires when setItemDetails or state
                    // restore sets the text.
                    mItem.setQuantity(String.valueOf(getQuantity()));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Item price
        mItemPriceEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mItem != null) {
                    // Mirrors the price into mItem on every change, with unparsable text stored as
                    // "0.0".
                    mItem.setItemPrice(String.valueOf(getPrice()));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }

    final String getWarehouseNameByCode(String whsCode) {
        // Returns null for any code not in the map.
        return (mWarehouseMap != null ? mWarehouseMap.get(whsCode): null);
    }


    private double getQuantity() {
        double quantity;
        try {
             // Empty or non-numeric text falls back to 0.0 instead of throwing. The buttons,
             // watchers, save and total all rely on this.
             quantity = Double.parseDouble(mQuantityEditText.getText().toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            quantity = 0.0;
        }
        return quantity;
    }


    private double getPrice() {
        double price;
        try {
            price = Double.parseDouble(mItemPriceEditText.getText().toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            price = 0.0;
        }
        return price;
    }

    /**
     * Returns the field text; an empty field gives an empty string.
     */
    private String getProject() {
        String project;
        project = (!mProject.getText().toString().isEmpty()) ? mProject.getText().toString() : "";
        return project;
    }

    private String getOcrCode() {
        String ocrCode;
        ocrCode = (!mOcrCode.getText().toString().isEmpty()) ? mOcrCode.getText().toString() : "";
        return ocrCode;
    }

    void delete() {
        // A new item has no line in the host to remove, so the dialog just closes.
        if (position == -1) {
            dismiss();
            return;
        }
        // The host removes the line at position, then the dialog closes.
        mActivity.deleteItem(mItem, position);
        dismiss();

    }


    void save() {
        // With no item there is nothing to save, and the dialog simply closes.
        if (mItem != null) {
            // Without a warehouse the dialog stays open and only shows a message; the OK button
            // just closes the alert.
            if (mItem.getWhsCode() == null) {
                AlertDialog.Builder alertDialog;
                alertDialog = new AlertDialog.Builder(mContext);
                alertDialog.setMessage(getString(R.string.management_goods_activity_select_warehouse));
                alertDialog.setPositiveButton(getString(android.R.string.ok), (dialogInterface, i) -> {});
                alertDialog.show();
                return;
            }
            mItem.setQuantity(String.valueOf(getQuantity()));
            // Line total is price times quantity. For example, price 12.5 and quantity 3.0 give
            // 37.5, stored as "37.5".
            mItem.setLineTotal(String.valueOf(calculateTotal()));
            mItem.setProject(getProject());
            mItem.setOcrCode(getOcrCode());


            // An existing line is updated in place; a new one is appended.
            if (position != -1) {
                mActivity.updateItem(mItem);
            } else {
                mActivity.addItem(mItem);
            }
        }
        
        dismiss();

    }

    private double calculateTotal() {
        double quantity = getQuantity();
        double price = getPrice();
        return price * quantity;
    }

    private void setItemDetails(@NonNull Item item) {
        if (item != null) {

            mItemNameEditText.setText(item.getItemName());
            // item.getQuantity() must parse as a number here. A stored zero is shown as 1.0, so a
            // fresh line starts at one unit.
            if (Double.valueOf(item.getQuantity()) == 0) {
                mQuantityEditText.setText("1.0");
            } else {
                mQuantityEditText.setText(item.getQuantity());
            }

           
            mItemPriceEditText.setText(item.getItemPrice());
            // The item's own warehouse wins. Otherwise the code from the arguments is shown and
            // written onto the item; with neither, the label keeps its layout text.
            if (item.getWhsCode() != null) {
                mWhsCode = item.getWhsCode();
                mWarehouseTextView.setText(getWarehouseNameByCode(item.getWhsCode()));
            } else {
                if (mWhsCode != null) {
                    mWarehouseTextView.setText(getWarehouseNameByCode(mWhsCode));

                    item.setWhsCode(mWhsCode);
                }
            }

            // Null project or OcrCode values show as empty fields.
            mProject.setText((item.getProject() != null) ? item.getProject() : "");
            mOcrCode.setText((item.getOcrCode() != null) ? item.getOcrCode() : "");
        }
    }





    private void setItemBuildQueries(List<DocumentUDFLines> udfLineObjectsArray) {
        mBuiltQueriesRecycler.setHasFixedSize(true);
        mBuiltQueriesRecycler.setLayoutManager(new LinearLayoutManager(mActivity));
        mBuiltQueriesRecycler.setAdapter(new UDFDocumentLinesAdapter(mActivity, udfLineObjectsArray, false));
    }

    /*****************************************************************************************

     * @param cornerRadius corner radius
     * @return drawable
     ****************************************************************************************/
    private static Drawable createRoundRectDrawable(int cornerRadius) {
        // RoundRectShape takes eight radii, an x and y pair for each corner, so every corner gets
        // the same radius. The null arguments mean there is no inner cut-out.
        ShapeDrawable mDrawable = new ShapeDrawable(new RoundRectShape(new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius, cornerRadius}, null, null));
        // The fill colour is fully opaque.
        mDrawable.getPaint().setColor(0xffeeeeee);
        return mDrawable;
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        if (getActivity() != null) {
            // Hides the keyboard for whichever view in the host has focus once the dialog goes.
            AppUtils.hideKeyboard(getActivity().getCurrentFocus());
        }
    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

        // Only the edited values are saved, because the item itself comes back from the arguments.
        // Quantity and price go through the parsers, so unparsable text is stored as "0.0".
        outState.putString("quantity", String.valueOf(getQuantity()));
        outState.putString("price", String.valueOf(getPrice()));
        outState.putString("whsCode", mWhsCode);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        // Runs after onViewCreated, so restored values override what setItemDetails just wrote.
        // Setting the text also fires the watchers, which copy the values into mItem.
        super.onViewStateRestored(savedInstanceState);

        if (savedInstanceState != null) {

            String quantity = savedInstanceState.getString("quantity");
            String price = savedInstanceState.getString("price");
            // The saved code replaces the one from the arguments, even when the saved code is
            // null.
            mWhsCode = savedInstanceState.getString("whsCode");

            if (quantity != null) {
                mQuantityEditText.setText(quantity);
            }

            if (price != null) {
                mItemPriceEditText.setText(price);
            }

            if (mWhsCode != null) {
                mWarehouseTextView.setText(getWarehouseNameByCode(mWhsCode));
            } else {

                // With no code, the label shows the select-warehouse prompt.
                mWarehouseTextView.setText(getString(R.string.common_select_warehouse));
            }
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        if (window != null && getActivity() != null) {
            // Phones fill the screen. Tablets get 70% of the display width and, in landscape, 60%
            // of its height: a 1600×1000 px display gives 1120×600. In portrait the height wraps
            // the content.
            boolean isLandscape = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);

            boolean isTablet = getResources().getBoolean(R.bool.is_tablet);
            if (!isTablet) {
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            } else {
                DisplayMetrics displayMetrics = new DisplayMetrics();

                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

                int width = (int) (displayMetrics.widthPixels * 0.7);
                int height;
                if (isLandscape) {
                    height = (int) (displayMetrics.heightPixels * 0.6);
                    window.setLayout(width, height);
                } else {
                    window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
                }
            }
        }
    }
}
