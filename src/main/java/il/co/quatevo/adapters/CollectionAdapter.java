/*
 * Shows the item lines of a saved document in a RecyclerView. Each row has an image, the item
 * name, a line number, a selection switch and a row of input fields that the view holder builds in
 * code, either a default price and quantity pair or columns taken from the stored ObjectViewList
 * layout. While a field has focus, editing quantity, price, discount or line total recalculates
 * the other fields and writes them into the Item, guarded by the adapter-wide usingTextWatcher
 * flag. When the user turns a switch on, the row is validated against the layout's rules,
 * optionally sent through a server built query, locked, and written through SavedDocument to the
 * table chosen by docType. The constructor must load the layout, docType and UDF definitions
 * before any holder is created, because each holder builds its fields from them once.
 */
package il.co.quatevo.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;

import il.co.quatevo.R;
import il.co.quatevo.db.Constants;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.objects.DocumentType;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.objects.ItemRowTitleList;
import il.co.quatevo.old_lib.objects.ObjectViewList;
import il.co.quatevo.old_lib.objects.UserQuery;
import il.co.quatevo.old_lib.objects.udf.DocumentUDFLines;
import il.co.quatevo.old_lib.objects.udf.UDF1TableMain;
import il.co.quatevo.old_lib.saved_documents.SavedDocument;
import il.co.quatevo.old_lib.tasks.TaskGetItemBuiltQueries;
import il.co.quatevo.old_lib.tasks.udf.Task_Get_Item_UDF_Empty;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.ux.sales.ImageFullScreen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectionAdapter extends RecyclerView.Adapter<CollectionAdapter.ViewHolder> implements ReceiptItemInterface {

    /**
     * Rows shown by the adapter. setDataSet replaces the list, onItemMove reorders it in place,
     * and the binding and watcher code change its Item objects directly.
     */
    private List<Item> mDataSet;
    private Activity mActivity;
    /**
     * Document key passed to every mSavedDocument.update call, together with the table name picked
     * from docType.
     */
    private long documentId;
    /**
     * Read from the "Temp_values" preferences in the constructor. It chooses the save table,
     * filters the row titles, loads UDF definitions from Room and is sent as
     * UserQueryObject.DocType.
     */
    private int docType;
    /**
     * Pixel size handed to Glide's override for both width and height, so each image is requested
     * at 450 by 450.
     */
    private int mResize = 450;
    /**
     * Row titles loaded from Room. Entries whose doc type equals docType and whose key equals a
     * label's tag replace that label's text.
     */
    private ItemRowTitleList itemRowTitleList;
    private GeneralRoomHandler generalRoomHandler;
    private SavedDocument mSavedDocument;
    /**
     * Layout of the field row. Entry i of its list is column i, and ViewHolder.viewArr[i] holds
     * the input view for that entry, so both must keep the same indexing.
     */
    private ObjectViewList objectViewList;
    /**
     * UDF definitions. They start from the constructor's per-line filtering, can be replaced from
     * Room or by an asynchronous server fetch, and supply spinner options and fallback UDF values
     * for the query.
     */
    private List<DocumentUDFLines> itemUdfObjectsEmpty;
    private BPCard bpCard;
    private List<Item> tempList;
    /**
     * One flag for the whole adapter. A watcher sets it while it writes into fields, so watcher
     * calls caused by those writes, in any row, return without doing anything. It must be cleared
     * on every exit path, or every watcher stays inactive.
     */
    private boolean usingTextWatcher = false;//prevent loop
    /**
     * Explanation set by validationForViewArr when a rule fails and read later when the delayed
     * alert is built. Validation must therefore run before the dialog text is composed.
     */
    private String messageExplain = "";

    private SharedPreferences mSettingsPreferences;
    private SharedPreferences mPermissionsPreferences;

    /**
     * Image base address: the server URL, then "GetImage_/", the token and a slash. setItemImage
     * appends each item's image link to it.
     */
    private final String URL;

    /**
     * Set by the switch's touch listener. The check-change listener acts only while it is true, so
     * setChecked calls made by binding, watchers or callbacks do not trigger validation or saving.
     * The listener clears it on the first change it handles.
     */
    boolean isSwitchTouched = false;

    /**
     * Holds one row's widgets. Each field label or input stays null unless the layout has its
     * column. In the default layout viewArr holds only null entries.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Column count of the default layout: price in slot 0 and quantity in slot 1.
         */
        private final int VIEW_SIZE = 2;

        private TextView itemName,itemQuantity,itemPrice,itemLineTotal,itemDiscountPrcnt;
        private TextView lineNumber;
        private EditText itemQuantityEditText,itemPriceEditText,itemLineTotalEditText,itemDiscountPrcntEditText;
        private LinearLayout card_personal_view;
        private ImageView itemImage;
        private SwitchCompat switchCompat;
        private View[] viewArr;
        /**
         * Option list of a spinner built for a UDF column. The spinner's onItemSelected reads
         * FldValue from it by the selected position.
         */
        ArrayList<UDF1TableMain> tableMainArrayList;

        public ViewHolder(View v) {
            super(v);
            itemName = v.findViewById(R.id.item_name);
            lineNumber = v.findViewById(R.id.line_number);

            card_personal_view = v.findViewById(R.id.card_personal_view);
            itemImage = v.findViewById(R.id.item_image);
            switchCompat =  v.findViewById(R.id.save);

            // Returning false lets the switch still handle the touch and toggle. The flag only
            // marks the next check change as one the user made.
            switchCompat.setOnTouchListener((v12, event) -> {
                isSwitchTouched = true;
                return false;
            });

            itemImage.setVisibility(View.VISIBLE);
            // Opens the full-screen image only when the link is non-null and does not contain
            // "item_null". The transition name "item_image" ties the shared-element animation to
            // the target screen.
            itemImage.setOnClickListener(view -> {
                String itemImageLink = mDataSet.get(getAdapterPosition()).getItemImageLink();
                if (itemImageLink != null && !itemImageLink.contains("item_null")) {
                    Intent in = new Intent(mActivity, ImageFullScreen.class)
                            .putExtra("item_image", itemImageLink)
                            .putExtra("item_code", mDataSet.get(getAdapterPosition()).getItemCode())
                            .putExtra("position", getAdapterPosition());
                    ActivityOptionsCompat optionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(mActivity, itemImage, "item_image");
                    mActivity.startActivity(in, optionsCompat.toBundle());
                }
            });

            // The inflated row layout contains an add button and a history button that this list
            // does not use, so both are hidden.
            FloatingActionButton fab = v.findViewById(R.id.button_add_item);
            fab.setVisibility(View.GONE);

            ImageButton showBPR = v.findViewById(R.id.imageButton_show_bp_history);
            showBPR.setVisibility(View.GONE);

            // The field row is built once, when the holder is created, and is not rebuilt on bind.
            // A layout change therefore needs new holders, for example a new adapter.
            setPersonalViewDynamically();

        }

        /**
         * Builds one horizontal container. Each column is a vertical container holding a label
         * above an input. Weight 1.0 gives the columns equal width, and the inner params add 6 px
         * side margins.
         */
        private void setPersonalViewDynamically(){

            LinearLayout mainLinearLayout = new LinearLayout(mActivity);
            LinearLayout.LayoutParams layoutParamsMain = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            layoutParams.setMargins(6,0,6,0);

            mainLinearLayout.setLayoutParams(layoutParamsMain);
            mainLinearLayout.setOrientation(LinearLayout.HORIZONTAL);

            // A null or empty layout falls back to the default price and quantity columns.
            if (objectViewList == null || objectViewList.getObjectViewList().size() == 0) {
                collectionViewDefault(mainLinearLayout, layoutParamsMain, layoutParams);
            } else {
                collectionViewByPersonalView(mainLinearLayout, layoutParamsMain, layoutParams);
            }

            card_personal_view.addView(mainLinearLayout);
        }

        /**
         * The default columns get no label text and no tags, and their inputs are not stored in
         * viewArr. As a result title replacement, UDF binding and validation never touch them.
         */
        private void collectionViewDefault(LinearLayout mainLinearLayout,LinearLayout.LayoutParams layoutParamsMain,LinearLayout.LayoutParams layoutParams){

            viewArr = new View[VIEW_SIZE];

            for (int u = 0; u< VIEW_SIZE; u++) {
                LinearLayout linearLayout = new LinearLayout(mActivity);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.setLayoutParams(layoutParamsMain);//MATCH_PARENT , WRAP_CONTENT

                switch (u){

                    case 0:

                        itemPrice = new TextView((mActivity));
                        itemPrice.setLayoutParams(layoutParams);
                        itemPrice.setGravity(Gravity.CENTER);
                        itemPrice.setSingleLine();

                        itemPriceEditText = new EditText(mActivity);
                        itemPriceEditText.setBackground(mActivity.getDrawable(R.drawable.edit_text_border));
                        itemPriceEditText.setTextSize(14);
                        itemPriceEditText.setPadding(2,2,2,2);
                        itemPriceEditText.setSingleLine();
                        itemPriceEditText.setLayoutParams(layoutParams);
                        itemPriceEditText.setFocusableInTouchMode(true);
                        itemPriceEditText.setSelectAllOnFocus(true);
                        itemPriceEditText.setGravity(Gravity.CENTER);

                        linearLayout.addView(itemPrice);
                        linearLayout.addView(itemPriceEditText);

                        break;

                    case 1:

                        itemQuantity = new TextView((mActivity));
                        itemQuantity.setLayoutParams(layoutParams);
                        itemQuantity.setGravity(Gravity.CENTER);
                        itemQuantity.setSingleLine();

                        itemQuantityEditText = new EditText(mActivity);
                        itemQuantityEditText.setBackground(mActivity.getDrawable(R.drawable.edit_text_border));
                        itemQuantityEditText.setTextSize(14);
                        itemQuantityEditText.setPadding(2,2,2,2);
                        itemQuantityEditText.setSingleLine();
                        itemQuantityEditText.setLayoutParams(layoutParams);
                        itemQuantityEditText.setFocusableInTouchMode(true);
                        itemQuantityEditText.setSelectAllOnFocus(true);
                        itemQuantityEditText.setGravity(Gravity.CENTER);

                        linearLayout.addView(itemQuantity);
                        linearLayout.addView(itemQuantityEditText);

                        break;

                }

                mainLinearLayout.addView(linearLayout);

            }

        }

        /**
         * Walks the layout from its last entry to its first, so columns are added in reverse list
         * order. With entries Price and Quantity, the Quantity column is added first. Known names
         * map to the fixed field views; any other name becomes a UDF column.
         */
        private void collectionViewByPersonalView(LinearLayout mainLinearLayout,LinearLayout.LayoutParams layoutParamsMain,LinearLayout.LayoutParams layoutParams){

            viewArr = new View[objectViewList.getObjectViewList().size()];
            TextView[] textViewForPersonalView = new TextView[objectViewList.getObjectViewList().size()];

            for (int i = objectViewList.getObjectViewList().size() - 1; i >= 0 ; i--) {

                // type selects the keyboard setup in setSpecificKeyboard, for example "db_Float"
                // for decimal input.
                String name = objectViewList.getObjectViewList().get(i).getName();
                String type = objectViewList.getObjectViewList().get(i).getType();

                LinearLayout linearLayout = new LinearLayout(mActivity);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.setLayoutParams(layoutParamsMain);//MATCH_PARENT , WRAP_CONTENT

                switch (name) {

                    case "LineTotal":

                        itemLineTotal = new TextView((mActivity));
                        itemLineTotal.setLayoutParams(layoutParams);
                        itemLineTotal.setGravity(Gravity.CENTER);
                        itemLineTotal.setSingleLine();
                        // The label's tag is the key that
                        // replaceDocument_ItemRowTitle_WithTitlesFromSap compares with each title
                        // entry's key.
                        itemLineTotal.setTag(ReceiptItemAdapter.ItemRowTitleCategory.LINE_TOTAL);

                        itemLineTotalEditText = new EditText(mActivity);
                        itemLineTotalEditText.setBackground(mActivity.getDrawable(R.drawable.edit_text_border));
                        itemLineTotalEditText.setTextSize(14);
                        itemLineTotalEditText.setPadding(2, 2, 2, 2);
                        itemLineTotalEditText.setSingleLine();
                        itemLineTotalEditText.setLayoutParams(layoutParams);
                        itemLineTotalEditText.setFocusableInTouchMode(true);
                        itemLineTotalEditText.setSelectAllOnFocus(true);
                        itemLineTotalEditText.setGravity(Gravity.CENTER);

                        linearLayout.addView(itemLineTotal);
                        linearLayout.addView(itemLineTotalEditText);

                        // Fixed ids for the four known fields, so code that uses these resource
                        // ids can find the views.
                        itemLineTotal.setId(R.id.text_view_item_after_discount);
                        itemLineTotalEditText.setId(R.id.edit_text_item_after_discount);

                        itemLineTotal.setText(objectViewList.getObjectViewList().get(i).getDescription());
                        // Of the known columns, only LineTotal takes the layout's default value as
                        // initial text. Binding overwrites it with the item's value afterwards.
                        if (objectViewList.getObjectViewList().get(i).getDefaultValue() != null){
                            itemLineTotalEditText.setText(objectViewList.getObjectViewList().get(i).getDefaultValue());
                        }

                        setSpecificKeyboard(type,itemLineTotalEditText);

                        // The input is tagged with the layout name. editTextsEnablesOrNot compares
                        // this tag when the item has no UDF list.
                        viewArr[i] = itemLineTotalEditText;
                        viewArr[i].setTag(objectViewList.getObjectViewList().get(i).getName());
                        break;

                    case "Quantity":

                        itemQuantity = new TextView((mActivity));
                        itemQuantity.setLayoutParams(layoutParams);
                        itemQuantity.setGravity(Gravity.CENTER);
                        itemQuantity.setSingleLine();
                        itemQuantity.setTag(ReceiptItemAdapter.ItemRowTitleCategory.QUANTITY);

                        itemQuantityEditText = new EditText(mActivity);
                        itemQuantityEditText.setBackground(mActivity.getDrawable(R.drawable.edit_text_border));
                        itemQuantityEditText.setTextSize(14);
                        itemQuantityEditText.setPadding(2, 2, 2, 2);
                        itemQuantityEditText.setSingleLine();
                        itemQuantityEditText.setLayoutParams(layoutParams);
                        itemQuantityEditText.setFocusableInTouchMode(true);
                        itemQuantityEditText.setSelectAllOnFocus(true);
                        itemQuantityEditText.setGravity(Gravity.CENTER);

                        linearLayout.addView(itemQuantity);
                        linearLayout.addView(itemQuantityEditText);

                        itemQuantityEditText.setId(R.id.edit_text_item_quantity);
                        itemQuantity.setId(R.id.text_view_item_quantity);

                        itemQuantity.setText(objectViewList.getObjectViewList().get(i).getDescription());

                        setSpecificKeyboard(type, itemQuantityEditText);

                        viewArr[i] = itemQuantityEditText;
                        viewArr[i].setTag(objectViewList.getObjectViewList().get(i).getName());
                        break;

                    case "DiscPrcnt":

                        itemDiscountPrcnt = new TextView((mActivity));
                        itemDiscountPrcnt.setLayoutParams(layoutParams);
                        itemDiscountPrcnt.setGravity(Gravity.CENTER);
                        itemDiscountPrcnt.setSingleLine();
                        itemDiscountPrcnt.setTag(ReceiptItemAdapter.ItemRowTitleCategory.DISCOUNT);

                        itemDiscountPrcntEditText = new EditText(mActivity);
                        itemDiscountPrcntEditText.setBackground(mActivity.getDrawable(R.drawable.edit_text_border));
                        itemDiscountPrcntEditText.setTextSize(14);
                        itemDiscountPrcntEditText.setPadding(2, 2, 2, 2);
                        itemDiscountPrcntEditText.setSingleLine();
                        itemDiscountPrcntEditText.setLayoutParams(layoutParams);
                        itemDiscountPrcntEditText.setFocusableInTouchMode(true);
                        itemDiscountPrcntEditText.setSelectAllOnFocus(true);
                        itemDiscountPrcntEditText.setGravity(Gravity.CENTER);

                        linearLayout.addView(itemDiscountPrcnt);
                        linearLayout.addView(itemDiscountPrcntEditText);

                        itemDiscountPrcntEditText.setId(R.id.edit_text_item_discount);
                        itemDiscountPrcnt.setId(R.id.text_view_item_discount);

                        itemDiscountPrcnt.setText(objectViewList.getObjectViewList().get(i).getDescription());

                        setSpecificKeyboard(type, itemDiscountPrcntEditText);

                        viewArr[i] = itemDiscountPrcntEditText;
                        viewArr[i].setTag(objectViewList.getObjectViewList().get(i).getName());
                        break;

                    case "Price":

                        itemPrice = new TextView((mActivity));
                        itemPrice.setLayoutParams(layoutParams);
                        itemPrice.setGravity(Gravity.CENTER);
                        itemPrice.setSingleLine();
                        itemPrice.setTag(ReceiptItemAdapter.ItemRowTitleCategory.PRICE);

                        itemPriceEditText = new EditText(mActivity);
                        itemPriceEditText.setBackground(mActivity.getDrawable(R.drawable.edit_text_border));
                        itemPriceEditText.setTextSize(14);
                        itemPriceEditText.setPadding(2, 2, 2, 2);
                        itemPriceEditText.setSingleLine();
                        itemPriceEditText.setLayoutParams(layoutParams);
                        itemPriceEditText.setFocusableInTouchMode(true);
                        itemPriceEditText.setSelectAllOnFocus(true);
                        itemPriceEditText.setGravity(Gravity.CENTER);

                        linearLayout.addView(itemPrice);
                        linearLayout.addView(itemPriceEditText);

                        itemPriceEditText.setId(R.id.edit_text_item_price);
                        itemPrice.setId(R.id.text_view_item_price);

                        itemPrice.setText(objectViewList.getObjectViewList().get(i).getDescription());

                        setSpecificKeyboard(type, itemPriceEditText);

                        viewArr[i] = itemPriceEditText;
                        viewArr[i].setTag(objectViewList.getObjectViewList().get(i).getName());
                        break;

                    default:

                        // A column without a known name gets a one-line label ending in an
                        // ellipsis and tagged with the layout name. An input is added below it
                        // only if a UDF definition has the same name; otherwise viewArr[i] stays
                        // null.
                        textViewForPersonalView[i] = new TextView((mActivity));
                        textViewForPersonalView[i].setLayoutParams(layoutParams);
                        textViewForPersonalView[i].setGravity(Gravity.CENTER);
                        textViewForPersonalView[i].setEllipsize(TextUtils.TruncateAt.END);
                        textViewForPersonalView[i].setSingleLine(true);
                        textViewForPersonalView[i].setMaxLines(1);
                        textViewForPersonalView[i].setTag(objectViewList.getObjectViewList().get(i).getName());

                        textViewForPersonalView[i].setText(objectViewList.getObjectViewList().get(i).getDescription());

                        linearLayout.addView(textViewForPersonalView[i]);

                        // Loads definitions on first need. When Room has none,
                        // getItemUdfObjectsForPersonalView starts a server fetch and returns at
                        // once, so columns built now cannot see the fetched list.
                        if (itemUdfObjectsEmpty == null || itemUdfObjectsEmpty.size() == 0) {
                            itemUdfObjectsEmpty = getItemUdfObjectsForPersonalView();
                        }
                        for (int j = 0; j < itemUdfObjectsEmpty.size(); j++) {
                            // Reloads every definition's spinner options from Room by field id and
                            // table. This runs again for each UDF column the holder builds.
                            itemUdfObjectsEmpty.get(j).setTableMainArrayList((ArrayList) generalRoomHandler.getUDF1TableMainSpinnerList(itemUdfObjectsEmpty.get(j).getFieldID(), itemUdfObjectsEmpty.get(j).getTable()));
                        }

                        for (int u = 0; u < itemUdfObjectsEmpty.size(); u++) {

                            if (objectViewList.getObjectViewList().get(i).getName().equals(itemUdfObjectsEmpty.get(u).getName())) {
                                // A definition with options becomes a spinner listing them. One
                                // without options becomes a bordered EditText configured like the
                                // fixed fields.
                                if (itemUdfObjectsEmpty.get(u).getTableMainArrayList().size() > 0) {
                                    tableMainArrayList = itemUdfObjectsEmpty.get(u).getTableMainArrayList();
                                    viewArr[i] = new Spinner(mActivity);
                                    ((Spinner) viewArr[i]).setBackground(mActivity.getDrawable(R.drawable.edit_text_border));
                                    ArrayAdapter<UDF1TableMain> adapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_spinner_item, tableMainArrayList);
                                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    ((Spinner) viewArr[i]).setAdapter(adapter);
                                    viewArr[i].setTag(objectViewList.getObjectViewList().get(i).getName());
                                    linearLayout.addView(((Spinner) viewArr[i]));
                                } else {
                                    viewArr[i] = new EditText(mActivity);
                                    ((EditText) viewArr[i]).setBackground(mActivity.getDrawable(R.drawable.edit_text_border));
                                    ((EditText) viewArr[i]).setTextSize(14);
                                    ((EditText) viewArr[i]).setPadding(2, 2, 2, 2);
                                    ((EditText) viewArr[i]).setSingleLine();
                                    ((EditText) viewArr[i]).setLayoutParams(layoutParams);
                                    ((EditText) viewArr[i]).setFocusableInTouchMode(true);
                                    ((EditText) viewArr[i]).setSelectAllOnFocus(true);
                                    ((EditText) viewArr[i]).setGravity(Gravity.CENTER);
                                    viewArr[i].setTag(objectViewList.getObjectViewList().get(i).getName());

                                    setSpecificKeyboard(type, ((EditText) viewArr[i]));

                                    linearLayout.addView(((EditText) viewArr[i]));
                                }
                            }
                        }
                        break;
                }

                mainLinearLayout.addView(linearLayout);

            }

        }

        /**
         * Sets input type and keyboard behaviour for one field, both on touch and on focus gain,
         * so both ways into the field are covered. "db_Alpha" gives plain text, "db_Float" a
         * decimal number, and any other type keeps the default.
         */
        private void setSpecificKeyboard(String type,EditText editTextDefaultValue){

            editTextDefaultValue.setOnTouchListener((v, event) -> {

                InputMethodManager keyboard = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

                switch (type){

                    case "db_Alpha":

                        editTextDefaultValue.setInputType(InputType.TYPE_CLASS_TEXT);
                        editTextDefaultValue.setSelectAllOnFocus(true);
                        editTextDefaultValue.setImeOptions(EditorInfo.IME_ACTION_DONE);
                        editTextDefaultValue.setSingleLine();
                        // Enter or the Done action hides the soft keyboard. Returning false leaves
                        // the normal editor action handling in place.
                        editTextDefaultValue.setOnEditorActionListener((v12, actionId, event1) -> {
                            if ((event1 != null && (event1.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                                keyboard.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            }
                            return false;
                        });

                        break;

                    case "db_Float":

                        editTextDefaultValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        editTextDefaultValue.setSelectAllOnFocus(true);
                        editTextDefaultValue.setImeOptions(EditorInfo.IME_ACTION_DONE);
                        editTextDefaultValue.setSingleLine();
                        editTextDefaultValue.setOnEditorActionListener((v1, actionId, event12) -> {
                            if ((event12 != null && (event12.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                                keyboard.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            }
                            return false;
                        });

                        break;
                }
                return false;
            });

            // Applies the same setup when focus arrives without a touch. For the four fixed
            // fields, personalViewFunctionality later replaces this focus listener with its own,
            // leaving only the touch path for them.
            editTextDefaultValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {

                    InputMethodManager keyboard = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    if(hasFocus){
                        switch (type){
                            case "db_Alpha":

                                editTextDefaultValue.setInputType(InputType.TYPE_CLASS_TEXT);
                                editTextDefaultValue.setSelectAllOnFocus(true);
                                editTextDefaultValue.setImeOptions(EditorInfo.IME_ACTION_DONE);
                                editTextDefaultValue.setSingleLine();
                                editTextDefaultValue.setOnEditorActionListener((v12, actionId, event) -> {
                                    if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                                        keyboard.hideSoftInputFromWindow(v.getWindowToken(), 0);
                                    }
                                    return false;
                                });
                                break;

                            case "db_Float":

                                editTextDefaultValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                                editTextDefaultValue.setSelectAllOnFocus(true);
                                editTextDefaultValue.setImeOptions(EditorInfo.IME_ACTION_DONE);
                                editTextDefaultValue.setSingleLine();
                                editTextDefaultValue.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                                    @Override
                                    public boolean onEditorAction(TextView v1, int actionId, KeyEvent event) {
                                        if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                                            keyboard.hideSoftInputFromWindow(v.getWindowToken(), 0);
                                        }
                                        return false;
                                    }

                                });

                                break;
                        }
                    }

                }

            });

        }

    }

    /**
     * Each argument is kept as given. The order matters: Room and preferences are read here before
     * any holder exists, because ViewHolder construction reads objectViewList and
     * itemUdfObjectsEmpty.
     */
    public CollectionAdapter(Activity activity, List<Item> dataSet, SavedDocument savedDocument, long currentDocId, List<DocumentUDFLines> udfObjects, BPCard bpCard) {
        mActivity = activity;
        mDataSet = dataSet;
        mSavedDocument = savedDocument;
        documentId = currentDocId;
        this.bpCard = bpCard;

        tempList = new ArrayList<>();

        generalRoomHandler = new GeneralRoomHandler(mActivity.getApplication());

        // Built once from the server URL and token. Later changes to either are not seen by this
        // adapter.
        URL = AppUtils.getServerURL(mActivity) +
                "GetImage_/" + AppUtils.getToken(mActivity) + "/";

        objectViewList = new ObjectViewList();
        // Read synchronously from Room. An empty result makes every holder use the default layout.
        objectViewList.setObjectViewList(generalRoomHandler.getAllObjectViewList());

        // The copy-to document type is stored under "collection_copy_to_doc_type". A missing key
        // gives 0, which is remapped only if it equals one of the two mapped types.
        SharedPreferences sp = mActivity.getSharedPreferences("Temp_values", Context.MODE_PRIVATE);
        docType = sp.getInt("collection_copy_to_doc_type", 0);
        // The stored copy-to type is remapped, as only DELIVERY_NOTES and STOCK_TRANSFER
        // have tables in the save calls. The mapped value is written back, so a value that is
        // already mapped stays the same on the next construction.
        if (docType == DocumentType.ORDERS) {
            docType = DocumentType.DELIVERY_NOTES;
        } else if (docType == DocumentType.STOCK_TRANSFER_REQUEST) {
            docType = DocumentType.STOCK_TRANSFER;
        }
        sp.edit().putInt("collection_copy_to_doc_type", docType).apply();

        // After this loop the field holds the definitions whose LineNum equals the last row's line
        // number, because each row starts a new list. For example, rows with LineNum 0 and 1 leave
        // only LineNum 1 entries. With no rows, it keeps udfObjects as passed.
        itemUdfObjectsEmpty = udfObjects;
        for (int u = 0; u < dataSet.size(); u++) {
            itemUdfObjectsEmpty = new ArrayList<>();
            if (udfObjects!=null) {
                for (int y = 0; y < udfObjects.size(); y++) {
                    if (dataSet.get(u).getLineNum() == udfObjects.get(y).LineNum) {
                        itemUdfObjectsEmpty.add(udfObjects.get(y));
                    }
                }
            }
        }

        itemRowTitleList = new ItemRowTitleList();
        // A second GeneralRoomHandler is created just to read the titles. The data comes from the
        // same application-level store.
        itemRowTitleList.setFields(new GeneralRoomHandler(mActivity.getApplication()).getAllItemRowTitleList());

        // Settings supply "item_udf_in_reciept" and permissions supply "enable_build_queries".
        // Both are read at bind time, so changes take effect on the next bind.
        mSettingsPreferences = mActivity.getSharedPreferences("settings_preferences",Context.MODE_PRIVATE);
        mPermissionsPreferences = mActivity.getSharedPreferences("permissions_preferences",Context.MODE_PRIVATE);

    }

    @NonNull
    @Override
    public CollectionAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every holder inflates the same row layout and then builds its own field views in its
        // constructor.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.collection_item_row, parent, false);
        return new ViewHolder(v);
    }

    /**
     * Restores the switch and locked state, copies the item's values into the fields, fills the
     * UDF columns, loads the image, then attaches fresh listeners that capture this item and
     * position. Listeners are reattached on every bind because holders are reused for other rows.
     */
    @Override
    public void onBindViewHolder(@NonNull CollectionAdapter.ViewHolder holder, int position) {

        Item item = mDataSet.get(position);

        // A selected row gets its inputs disabled and an unselected one enabled.
        // editTextsEnablesOrNot also writes UDF values into the column views when the item has a
        // UDF list.
        holder.switchCompat.setChecked(item.selected);
        Boolean isCheckedSwitch = holder.switchCompat.isChecked();

        Boolean getImage = true;
        Boolean isImageCircleNeeded = true;

        if (isCheckedSwitch) {
            editTextsEnablesOrNot(item, holder, false);

        } else {
            editTextsEnablesOrNot(item, holder, true);
        }

        holder.itemName.setText(item.ItemName);
        // Shows the one-based position after a dot, so position 0 reads ".1".
        holder.lineNumber.setText(String.format(".%s", position+1));

        // Each field is filled from the item and its text is then written back, so the item holds
        // exactly what is displayed. A null quantity, for example, shows as empty and is stored as
        // "".
        if (holder.itemQuantityEditText != null){
            holder.itemQuantityEditText.setText(item.Quantity);
            item.setQuantity(holder.itemQuantityEditText.getText().toString());
        }

        if (holder.itemPriceEditText != null){
            holder.itemPriceEditText.setText(item.ItemPrice);
            item.setItemPrice(holder.itemPriceEditText.getText().toString());
        }

        if (holder.itemDiscountPrcntEditText != null){
            // The discount double is shown through String.valueOf, so 10 reads "10.0". Parsing it
            // back normally gives the same value; a failure is ignored.
            holder.itemDiscountPrcntEditText.setText(String.valueOf(item.getDiscountPrecent()));
            try{
                item.setDiscountPrecent(Double.parseDouble(holder.itemDiscountPrcntEditText.getText().toString()));
            }
            catch (Exception ignored){}
        }

        if (holder.itemLineTotalEditText != null){
            holder.itemLineTotalEditText.setText(item.LineTotal);
            item.setLineTotal(holder.itemLineTotalEditText.getText().toString());
        }

        // For each layout column, finds the item UDF with the same name. An EditText receives its
        // DefaultValue, or "" when that is null. For a spinner, the cast fails and the option
        // whose FldValue equals the stored value is selected.
        for (int i = 0; i < objectViewList.getObjectViewList().size(); i++) {
            Boolean udfArrayHasValues = false;
            if (item.getUdfObjects() != null) {
                udfArrayHasValues = true;
            }
            if (udfArrayHasValues) {
                for (int j = 0; j < item.getUdfObjects().size(); j++) {
                    if (objectViewList.getObjectViewList().get(i).getName().equals(item.getUdfObjects().get(j).Name)) {
                        try {
                            if (item.getUdfObjects().get(j).DefaultValue != null){
                                ((EditText) holder.viewArr[i]).setText(item.getUdfObjects().get(j).DefaultValue);
                            } else {
                                ((EditText) holder.viewArr[i]).setText("");
                            }
                        } catch (ClassCastException e) {
                            // the view is a spinner: select the entry matching the stored value
                            if (objectViewList.getObjectViewList().get(i).getName().equals(itemUdfObjectsEmpty.get(j).getName())) {
                                for (int k = 0; k < itemUdfObjectsEmpty.get(j).getTableMainArrayList().size(); k++) {
                                    if (itemUdfObjectsEmpty.get(j).getTableMainArrayList().get(k).FldValue.equals(item.getUdfObjects().get(j).DefaultValue)){
                                        ((Spinner) holder.viewArr[i]).setSelection(k);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Called with image loading and circle cropping both on, on every bind.
        setItemImage(item, holder, getImage, isImageCircleNeeded);

        // UDF edits are copied into the item only when the "item_udf_in_reciept" setting is on;
        // otherwise UDF column input is not stored.
        if (mSettingsPreferences.getBoolean("item_udf_in_reciept",false)){
            viewArrFunctionality(holder, item);
        }

        holder.switchCompat.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Turning the switch on with no layout entries shows a dialog and sets the switch back
            // to off. Nothing is validated or saved.
            if (objectViewList.getObjectViewList() == null || objectViewList.getObjectViewList().isEmpty()) {
                new AlertDialog.Builder(mActivity)
                        .setTitle(R.string.master_layout_personal_sales_view)
                        .setMessage(R.string.common_empty_list)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
                holder.switchCompat.setChecked(false);
                return;
            }
            // Only a user-made toggle gets past this check. The flag is cleared first, so the
            // setChecked(false) inside the delayed runnable below does nothing when it runs this
            // listener.
            if (isSwitchTouched){
                isSwitchTouched = false;
                if (isChecked) {
                    item.selected = true;
                    // Without build queries, the values are validated locally first. A failing
                    // rule clears item.selected and returns the field description. The switch is
                    // reset and the explanation shown 1000 ms later, and the return skips saving.
                    if (!mPermissionsPreferences.getBoolean("enable_build_queries",false)){
                        AppUtils.hideKeyboard(mActivity.getCurrentFocus());
                        String field = validationForViewArr(holder, item, "");
                        if (!item.selected && !field.isEmpty()) {
                            new Handler().postDelayed(() -> {
                                holder.switchCompat.setChecked(false);
                                if (!field.isEmpty()) {
                                    new AlertDialog.Builder(mActivity,android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
                                            .setMessage("ערך לא תקין (שדה: " + field + ")\n " + messageExplain)
                                            .setPositiveButton(android.R.string.ok, null)
                                            .show();
                                }else {
                                    new AlertDialog.Builder(mActivity,android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
                                            .setMessage("אחד הערכים אינם תקינים.")
                                            .setPositiveButton(android.R.string.ok, null)
                                            .show();
                                }
                            }, 1000);
                            return;
                        }
                    }


                    // Copies the current field texts into the item before saving, so the saved
                    // line matches what is on screen.
                    if (holder.itemQuantityEditText != null) {
                        item.setQuantity(holder.itemQuantityEditText.getText().toString());

                    }
                    if (holder.itemPriceEditText != null) {
                        item.setItemPrice(holder.itemPriceEditText.getText().toString());
                    }
                    if (holder.itemDiscountPrcntEditText != null) {
                        // The discount text is parsed as a plain double here, without the "%"
                        // stripping the price watcher does.
                        item.setDiscountPrecent(Double.parseDouble(holder.itemDiscountPrcntEditText.getText().toString()));
                    }
                    if (holder.itemLineTotalEditText != null) {
                        item.setLineTotal(holder.itemLineTotalEditText.getText().toString());
                    }


                    // With both the permission and the setting on, the server query runs
                    // asynchronously and its callback locks the fields and saves again. The save
                    // below still runs at once with the values read from the fields.
                    if (mPermissionsPreferences.getBoolean("enable_build_queries",false) && mSettingsPreferences.getBoolean("item_udf_in_reciept",false)){
                        checkItemBuiltQueries(item, position, holder);
                    } else {
                        editTextsEnablesOrNot(item, holder, false);
                    }

                    // docType chooses the saved-document table, "sale_clc1" or "wtrclc1". Any other
                    // value saves nothing.
                    if (docType == DocumentType.DELIVERY_NOTES){
                        mSavedDocument.update("sale_clc1", documentId, item);
                    } else if (docType == DocumentType.STOCK_TRANSFER){
                        mSavedDocument.update("wtrclc1", documentId, item);
                    }

                } else {
                    // Switching off re-enables the fixed fields and every UDF column view.
                    // Spinners are reached through the ClassCastException branch, in the same way
                    // as in binding.
                    item.selected = false;
                    if (holder.itemQuantityEditText != null){
                        holder.itemQuantityEditText.setEnabled(true);
                    }
                    if (holder.itemPriceEditText != null){
                        holder.itemPriceEditText.setEnabled(true);
                    }
                    if (holder.itemLineTotalEditText != null){
                        holder.itemLineTotalEditText.setEnabled(true);
                    }
                    if (holder.itemDiscountPrcntEditText != null){
                        holder.itemDiscountPrcntEditText.setEnabled(true);
                    }

                    for (int i = 0; i < holder.viewArr.length; i++) {
                        try {
                            ((EditText) holder.viewArr[i]).setEnabled(true);
                        } catch (ClassCastException e) {
                            ((Spinner) holder.viewArr[i]).setEnabled(true);
                        }
                    }

                }
            }
        });

        // Attaches the recalculation watchers, which act only while the item is not selected.
        personalViewFunctionality(holder, item);

        // Replaces the labels with titles for the current docType when any titles are loaded.
        if (itemRowTitleList != null && itemRowTitleList.getFields().size() > 0) {
            replaceDocument_ItemRowTitle_WithTitlesFromSap(holder);
        }

    }

    /**
     * Checks each item UDF against the layout entry of the same name that has a ValidateValue. The
     * first failing rule clears item.selected, sets messageExplain, re-enables the fields and
     * returns the field description; each passing rule sets selected to true. field becomes the
     * description only when the column's view has a tag, so otherwise the string passed in is
     * returned. If every rule passes, the input is returned unchanged, which is "" from both
     * callers.
     */
    private String validationForViewArr(ViewHolder holder, Item item, String field) {

        Boolean udfArrayHasValues = false;
        if (item.getUdfObjects() != null) {
            udfArrayHasValues = true;
        }
        if (udfArrayHasValues) {
            for (int i = 0; i < objectViewList.getObjectViewList().size(); i++) {
                for (int j = 0; j < item.getUdfObjects().size(); j++) {
                    // UDFs with a null value and layout entries without a rule value are skipped,
                    // so they never fail.
                    if (objectViewList.getObjectViewList().get(i).ValidateValue != null && item.getUdfObjects().get(j).DefaultValue != null) {
                        if (objectViewList.getObjectViewList().get(i).Name.equals(item.getUdfObjects().get(j).Name)) {
                            switch (objectViewList.getObjectViewList().get(i).ValidationType.toUpperCase()) {
                                case "EQUAL":
                                    // EQUAL fails only when the value differs and is not empty, so
                                    // an empty value passes. With rule "A", value "B" fails.
                                    if (!objectViewList.getObjectViewList().get(i).ValidateValue.equals(item.getUdfObjects().get(j).DefaultValue) && !item.getUdfObjects().get(j).DefaultValue.equals("")) {
                                        item.selected = false;
                                        try {
                                            if (holder.viewArr[i].getTag() != null) {
                                                field = objectViewList.getObjectViewList().get(i).Description;
                                            }
                                            messageExplain = "הערך \"" + field + "\" צריך להיות " + Constants.getHebrewCond(objectViewList.getObjectViewList().get(i).ValidationType) + " \"" + objectViewList.getObjectViewList().get(i).ValidateValue + "\"";
                                            editTextsEnablesOrNot(item, holder, true);
                                            return field;
                                        } catch (Exception ignored) {}
                                        break;
                                    }
                                    item.selected = true;
                                    break;
                                case "LESS_THAN":
                                    try {
                                        // LESS_THAN fails when the rule value is below the entered
                                        // value. With rule 10, 12 fails while 10 and 8 pass. A
                                        // value that cannot be parsed is caught and leaves
                                        // selected as it was.
                                        if (Double.parseDouble(objectViewList.getObjectViewList().get(i).ValidateValue) < Double.parseDouble(item.getUdfObjects().get(j).DefaultValue)) {
                                            item.selected = false;
                                            if (holder.viewArr[i].getTag() != null) {
                                                field = objectViewList.getObjectViewList().get(i).Description;
                                            }
                                            messageExplain = "הערך \"" + field + "\" צריך להיות " + Constants.getHebrewCond(objectViewList.getObjectViewList().get(i).ValidationType) + " \"" + objectViewList.getObjectViewList().get(i).ValidateValue + "\"";
                                            editTextsEnablesOrNot(item, holder, true);
                                            return field;
                                        }
                                        item.selected = true;
                                    } catch (Exception ignored){}
                                    break;
                                case "GRATER_THAN":
                                    try {
                                        // GRATER_THAN fails when the rule value is above the
                                        // entered value. With rule 10, 5 fails and 10 passes.
                                        if (Double.parseDouble(objectViewList.getObjectViewList().get(i).ValidateValue) > Double.parseDouble(item.getUdfObjects().get(j).DefaultValue)) {
                                            item.selected = false;
                                            if (holder.viewArr[i].getTag() != null) {
                                                field = objectViewList.getObjectViewList().get(i).Description;
                                            }
                                            messageExplain = "הערך \"" + field + "\" צריך להיות " + Constants.getHebrewCond(objectViewList.getObjectViewList().get(i).ValidationType) + " \"" + objectViewList.getObjectViewList().get(i).ValidateValue + "\"";
                                            editTextsEnablesOrNot(item, holder, true);
                                            return field;
                                        }
                                        item.selected = true;
                                    } catch (Exception ignored){}
                                    break;
                                case "LESS_EQUAL":
                                    try {
                                        // LESS_EQUAL fails when the rule value is at or below the
                                        // entered value. With rule 10, both 10 and 11 fail and 9
                                        // passes.
                                        if (Double.parseDouble(objectViewList.getObjectViewList().get(i).ValidateValue) <= Double.parseDouble(item.getUdfObjects().get(j).DefaultValue)) {
                                            item.selected = false;
                                            if (holder.viewArr[i].getTag() != null) {
                                                field = objectViewList.getObjectViewList().get(i).Description;
                                            }
                                            messageExplain = "הערך \"" + field + "\" צריך להיות " + Constants.getHebrewCond(objectViewList.getObjectViewList().get(i).ValidationType) + " \"" + objectViewList.getObjectViewList().get(i).ValidateValue + "\"";
                                            editTextsEnablesOrNot(item, holder, true);
                                            return field;
                                        }
                                        item.selected = true;
                                    } catch (Exception ignored){}
                                    break;
                                case "GRATER_EQUAL":
                                    try {
                                        // GRATER_EQUAL fails when the rule value is at or above
                                        // the entered value. With rule 10, both 10 and 9 fail and
                                        // 11 passes.
                                        if (Double.parseDouble(objectViewList.getObjectViewList().get(i).ValidateValue) >= Double.parseDouble(item.getUdfObjects().get(j).DefaultValue)) {
                                            item.selected = false;
                                            if (holder.viewArr[i].getTag() != null) {
                                                field = objectViewList.getObjectViewList().get(i).Description;
                                            }
                                            messageExplain = "הערך \"" + field + "\" צריך להיות " + Constants.getHebrewCond(objectViewList.getObjectViewList().get(i).ValidationType) + " \"" + objectViewList.getObjectViewList().get(i).ValidateValue + "\"";
                                            editTextsEnablesOrNot(item, holder, true);
                                            return field;
                                        }
                                        item.selected = true;
                                    } catch (Exception ignored){}
                                    break;
                                case "START":
                                    try {
                                        // START passes when the rule value begins with the entered
                                        // text. With rule "ABC", "AB" passes and "B" fails.
                                        if (!objectViewList.getObjectViewList().get(i).ValidateValue.startsWith(item.getUdfObjects().get(j).DefaultValue)) {
                                            item.selected = false;
                                            if (holder.viewArr[i].getTag() != null) {
                                                field = objectViewList.getObjectViewList().get(i).Description;
                                            }
                                            messageExplain = "הערך \"" + field + "\" צריך להיות " + Constants.getHebrewCond(objectViewList.getObjectViewList().get(i).ValidationType) + " \"" + objectViewList.getObjectViewList().get(i).ValidateValue + "\"";
                                            editTextsEnablesOrNot(item, holder, true);
                                            return field;
                                        }
                                        item.selected = true;
                                    } catch (Exception ignored){}
                                    break;
                                case "END":
                                    try {
                                        // END passes when the rule value ends with the entered
                                        // text. With rule "ABC", "BC" passes and "AB" fails.
                                        if (!objectViewList.getObjectViewList().get(i).ValidateValue.endsWith(item.getUdfObjects().get(j).DefaultValue)) {
                                            item.selected = false;
                                            if (holder.viewArr[i].getTag() != null) {
                                                field = objectViewList.getObjectViewList().get(i).Description;
                                            }
                                            messageExplain = "הערך \"" + field + "\" צריך להיות " + Constants.getHebrewCond(objectViewList.getObjectViewList().get(i).ValidationType) + " \"" + objectViewList.getObjectViewList().get(i).ValidateValue + "\"";
                                            editTextsEnablesOrNot(item, holder, true);
                                            return field;
                                        }
                                        item.selected = true;
                                    } catch (Exception ignored){}
                                    break;
                                case "CONTAINS":
                                    try {
                                        // CONTAINS passes when the entered text occurs inside the
                                        // rule value. With rule "ABC", "B" passes and "D" fails.
                                        if (!objectViewList.getObjectViewList().get(i).ValidateValue.contains(item.getUdfObjects().get(j).DefaultValue)) {
                                            item.selected = false;
                                            if (holder.viewArr[i].getTag() != null) {
                                                field = objectViewList.getObjectViewList().get(i).Description;
                                            }
                                            messageExplain = "הערך \"" + field + "\" צריך להיות " + Constants.getHebrewCond(objectViewList.getObjectViewList().get(i).ValidationType) + " \"" + objectViewList.getObjectViewList().get(i).ValidateValue + "\"";
                                            editTextsEnablesOrNot(item, holder, true);
                                            return field;
                                        }
                                        item.selected = true;
                                    } catch (Exception ignored){}
                                    break;
                                case "NOT_EQUAL":
                                    try {
                                        // NOT_EQUAL fails only on an exact match with the rule
                                        // value.
                                        if (objectViewList.getObjectViewList().get(i).ValidateValue.equals(item.getUdfObjects().get(j).DefaultValue)) {
                                            item.selected = false;
                                            if (holder.viewArr[i].getTag() != null) {
                                                field = objectViewList.getObjectViewList().get(i).Description;
                                            }
                                            messageExplain = "הערך \"" + field + "\" צריך להיות " + Constants.getHebrewCond(objectViewList.getObjectViewList().get(i).ValidationType) + " \"" + objectViewList.getObjectViewList().get(i).ValidateValue + "\"";
                                            editTextsEnablesOrNot(item, holder, true);
                                            return field;
                                        }
                                        item.selected = true;
                                    } catch (Exception ignored){}
                                    break;
                            }
                        }
                    }
                }
            }
        }
        // Reached when no rule fails, including when the item has no UDF list at all.
        return field;

    }

    /**
     * Tints the switch: the thumb is mainColor when checked and red otherwise, and the track is
     * mainColor when checked and black at alpha 0x4D otherwise. The empty state array matches any
     * state, so it must stay after the checked entry to act as the fallback.
     */
    public static void setSwitchColor(@NonNull SwitchCompat switchCompat, int mainColor)
    {
        final int thumbLightColor = mainColor;
        final int trackLightColor = Color.parseColor("#4D000000");
        final int disabledDarkColor = Color.RED;
        DrawableCompat.setTintList(switchCompat.getThumbDrawable(),
                new ColorStateList(
                        new int[][]
                                {
                                        new int[]{
                                                android.R.attr.state_checked
                                        },
                                        new int[0]
                                },
                        new int[]
                                {
                                        thumbLightColor,
                                        disabledDarkColor
                                }
                )
        );
        DrawableCompat.setTintList(switchCompat.getTrackDrawable(),
                new ColorStateList(
                        new int[][]
                                {
                                        new int[]{
                                                android.R.attr.state_checked
                                        },
                                        new int[0]
                                },
                        new int[]
                                {
                                        mainColor,
                                        trackLightColor
                                }
                )
        );
    }

    /**
     * For each title entry with the current docType, sets the text of any fixed-field label whose
     * tag equals the entry's key. When several entries match, the last one wins. Labels without a
     * tag, as in the default layout, keep their text.
     */
    private void replaceDocument_ItemRowTitle_WithTitlesFromSap(ViewHolder holder) {

        for (int j = 0; j < itemRowTitleList.getFields().size(); j++) {

            if (holder.itemQuantity != null && holder.itemQuantity.getTag() != null &&
                    docType == itemRowTitleList.getFields().get(j).getDocType() &&
                    holder.itemQuantity.getTag().equals(itemRowTitleList.getFields().get(j).getKey()))
                holder.itemQuantity.setText(itemRowTitleList.getFields().get(j).getValue());

            if (holder.itemPrice != null && holder.itemPrice.getTag() != null &&
                    docType == itemRowTitleList.getFields().get(j).getDocType() &&
                    holder.itemPrice.getTag().equals(itemRowTitleList.getFields().get(j).getKey()))
                holder.itemPrice.setText(itemRowTitleList.getFields().get(j).getValue());

            if (holder.itemDiscountPrcnt != null && holder.itemDiscountPrcnt.getTag() != null &&
                    docType == itemRowTitleList.getFields().get(j).getDocType() &&
                    holder.itemDiscountPrcnt.getTag().equals(itemRowTitleList.getFields().get(j).getKey()))
                holder.itemDiscountPrcnt.setText(itemRowTitleList.getFields().get(j).getValue());

            if (holder.itemLineTotal != null && holder.itemLineTotal.getTag() != null &&
                    docType == itemRowTitleList.getFields().get(j).getDocType() &&
                    holder.itemLineTotal.getTag().equals(itemRowTitleList.getFields().get(j).getKey()))
                holder.itemLineTotal.setText(itemRowTitleList.getFields().get(j).getValue());
        }

    }

    /**
     * Links each UDF column to the item's UDF at index j, where j is the column's position in
     * itemUdfObjectsEmpty. The item's UDF list must therefore follow the same order as the
     * definitions for edits to land on the right entry.
     */
    private void viewArrFunctionality(ViewHolder holder, Item item) {

        for (int i = 0; i < objectViewList.getObjectViewList().size(); i++) {
            for (int j = 0; j < itemUdfObjectsEmpty.size(); j++) {
                if (objectViewList.getObjectViewList().get(i).getName().equals(itemUdfObjectsEmpty.get(j).getName())) {
                    final int y = j;
                    try {
                        // Writes each change into the item's UDF value. Failures such as an index
                        // past the item's list are ignored, so such an edit is not stored.
                        TextWatcher textWatcher = new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                try {
                                    if(item.getUdfObjects() != null){
                                        item.getUdfObjects().get(y).setDefaultValue(s.toString());
                                    }
                                } catch (Exception e) {}
                            }
                            @Override
                            public void afterTextChanged(Editable s) {}
                        };
                        final int z = i;
                        ((EditText) holder.viewArr[i]).setOnFocusChangeListener((v, hasFocus) -> {
                            if (hasFocus) {
                                ((EditText) holder.viewArr[z]).addTextChangedListener(textWatcher);
                            } else {
                                ((EditText) holder.viewArr[z]).removeTextChangedListener(textWatcher);
                            }
                        });
                    } catch (ClassCastException e) {
                        ((Spinner) holder.viewArr[i]).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                try {
                                    if(item.getUdfObjects() != null){
                                        item.getUdfObjects().get(y).setDefaultValue(holder.tableMainArrayList.get(position).getFldValue());
                                    }
                                } catch (Exception e) {}
                            }
                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {}
                        });
                    }
                }
            }
        }
    }

    /**
     * Creates four watchers, one each for quantity, price, discount and line total. Each
     * recomputes the related fields and stores them in the item. Each is attached only while its
     * field has focus, and usingTextWatcher blocks watcher calls caused by the watchers' own
     * setText calls.
     */
    private void personalViewFunctionality(ViewHolder holder, Item item){

        TextWatcher textWatcherQuantity = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                try{

                    // Edits to a selected, locked row are not recalculated.
                    if (!item.selected) {

                        String qtyText = "";

                        try {

                            if(!usingTextWatcher) {
                                usingTextWatcher = true;

                                qtyText = charSequence.toString();

                                // Clearing the quantity puts "1" back. The flag is still set at
                                // that point, so the resulting watcher call returns at once.
                                if (charSequence.toString().isEmpty()) {

                                    holder.itemQuantityEditText.setText("1");
                                    usingTextWatcher = false;
                                }

                                // A lone "-" or "." is accepted as unfinished input and causes no
                                // recalculation.
                                if (charSequence.toString().equals("-")) {
                                    usingTextWatcher = false;
                                    return;
                                }

                                if (charSequence.toString().equals(".")) {
                                    usingTextWatcher = false;
                                } else if (!charSequence.toString().isEmpty() && Double.parseDouble(charSequence.toString()) != 0) {

                                    String price = holder.itemPriceEditText.getText().toString();
                                    String discountPTG = holder.itemDiscountPrcntEditText.getText().toString();

                                    double doublePrice = Double.parseDouble(price);
                                    double doubleDiscountPTG = Double.parseDouble(discountPTG);
                                    double doubleQuantity = Double.parseDouble(charSequence.toString());

                                    double result;

                                    if (doubleDiscountPTG != 0) {
                                        result = ((100 - doubleDiscountPTG)/100 ) * doublePrice * doubleQuantity;
                                    } else {
                                        result = doublePrice * doubleQuantity;
                                    }

                                    result = Const_Lib.roundDouble(result);

                                    holder.itemLineTotalEditText.setText(String.valueOf(result));

                                    item.setQuantity(String.valueOf(doubleQuantity));
                                    item.setItemPrice(String.valueOf(Const_Lib.roundDouble(doublePrice)));
                                    item.setDiscountPrecent(doubleDiscountPTG);
                                    item.setLineTotal(String.valueOf(result));

                                    // Keeps the switch off after an edit. isSwitchTouched is false
                                    // here, so the check-change listener ignores this call.
                                    holder.switchCompat.setChecked(false);
                                    item.selected = false;

                                    usingTextWatcher = false;

                                } else {

                                    // A quantity of zero does not change the total; it writes "0"
                                    // into the discount field instead.
                                    holder.itemDiscountPrcntEditText.setText("0");
                                    usingTextWatcher = false;

                                }

                            }

                        }catch (Exception e) {
                            // A parse failure, for example a missing price or discount, is logged
                            // with the quantity text between asterisks, and nothing is updated.
                            Log.e("item details dialog", "quantity is: "+"*"+qtyText+"*");
                        }

                        usingTextWatcher = false;

                    }

                }catch (Exception e){
                    e.printStackTrace();
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {}
        };

        TextWatcher textWatcherPrice = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                try{

                    if (!item.selected && !usingTextWatcher) {


                        usingTextWatcher = true;

                        // An empty, "-" or "." price becomes "0". The flag is cleared only after
                        // that write, so the write does not cause another recalculation.
                        if (charSequence.toString().isEmpty() || charSequence.toString().equals("-") || charSequence.toString().equals(".")) {

                            holder.itemPriceEditText.setText("0");
                            usingTextWatcher = false;
                            return;
                        }

                        double doublePrice = Double.valueOf(charSequence.toString());


                        String discountPTG = holder.itemDiscountPrcntEditText.getText().toString();

                        double doubleDiscountPTG = 0;

                        if (discountPTG.isEmpty()){
                            doubleDiscountPTG = 0;
                        } else {
                            doubleDiscountPTG = Double.parseDouble(holder.itemDiscountPrcntEditText.getText().toString().replace("%",""));
                        }

                        // Total from price, quantity and discount percentage, for example price 80,
                        // quantity 1 and discount 25 give (75 × 80 × 1) / 100 = 60.0. Any "%" sign
                        // in the discount text is removed before parsing.
                        double result = ((100 - doubleDiscountPTG) * doublePrice * Double.parseDouble(item.getQuantity()))/ 100;

                        holder.itemLineTotalEditText.setText(String.valueOf(Const_Lib.roundDouble(result)));

                        item.setItemPrice(String.valueOf(Const_Lib.roundDouble(doublePrice)));
                        item.setDiscountPrecent(doubleDiscountPTG);
                        // The item keeps the unrounded total while the field shows the rounded
                        // one.
                        item.setLineTotal(String.valueOf(result));

                        holder.switchCompat.setChecked(false);
                        item.selected = false;

                        usingTextWatcher = false;

                    }

                }catch (Exception e){
                    e.printStackTrace();
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {}
        };

        TextWatcher textWatcherDiscount = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                try{

                    if (!item.selected && !usingTextWatcher) {

                        usingTextWatcher = true;

                        // The flag is cleared before "0" is written. Because the focused discount
                        // field still has this watcher, the watcher runs again on "0" and
                        // recomputes the total with no discount.
                        if (charSequence.toString().isEmpty() || charSequence.toString().equals("-") || charSequence.toString().equals(".")) {

                            usingTextWatcher = false;
                            holder.itemDiscountPrcntEditText.setText("0");
                            return;
                        }

                        double enteredNumber = Double.parseDouble(charSequence.toString());

                        // Discounts above 100 are capped. Typing 150 writes "100.0", and the total
                        // becomes 0.0.
                        if(Double.parseDouble(charSequence.toString()) > 100){
                            holder.itemDiscountPrcntEditText.setText(String.valueOf(100.0));
                            enteredNumber = Double.parseDouble(holder.itemDiscountPrcntEditText.getText().toString());
                        }

                        double price = Double.parseDouble(holder.itemPriceEditText.getText().toString());

                        // For example, discount 25, price 40 and item quantity 2 give (75 × 40 ×
                        // 2) / 100 = 60.0.
                        double result = ((100 - enteredNumber) * price * Double.parseDouble(item.getQuantity()))/ 100;

                        holder.itemLineTotalEditText.setText(String.valueOf(Const_Lib.roundDouble(result)));

                        item.setItemPrice(String.valueOf(Const_Lib.roundDouble(price)));
                        item.setDiscountPrecent(enteredNumber);
                        item.setLineTotal(String.valueOf(result));

                        holder.switchCompat.setChecked(false);
                        item.selected = false;

                        usingTextWatcher = false;

                    }

                }catch (Exception e){
                    e.printStackTrace();
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {}
        };

        TextWatcher textWatcherLineTotal = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                try{

                    if (!item.selected && !usingTextWatcher) {

                        usingTextWatcher = true;

                        // Clearing the total does not leave it empty. It is rebuilt from price,
                        // quantity and discount, for example price 50, quantity 1 and discount 10
                        // give 45.0.
                        if (s.toString().isEmpty() || s.toString().equals("-") || s.toString().equals(".")) {

                            double discountBuffered = Double.parseDouble(holder.itemDiscountPrcntEditText.getText().toString());

                            double priceBuffered = Double.parseDouble(holder.itemPriceEditText.getText().toString());

                            double result = priceBuffered * Double.parseDouble(item.getQuantity()) * (100 - discountBuffered) / 100;

                            holder.itemLineTotalEditText.setText(String.valueOf(Const_Lib.roundDouble(result)));

                            usingTextWatcher = false;
                            return;
                        }
                        double enteredNumber = Double.parseDouble(s.toString());

                        double price = Double.parseDouble(holder.itemPriceEditText.getText().toString());

                        // A zero price stops here, because the implied discount would divide by
                        // zero.
                        if (price == 0){
                            usingTextWatcher = false;
                            return;
                        }

                        // This is the discount implied by the typed total: 100 − (total / (price ×
                        // quantity)) × 100. For example, total 45, price 50 and quantity 1 give
                        // 10.00, formatted with two decimals.
                        double result = 100 - (enteredNumber/(price * Double.parseDouble(item.getQuantity()))) * 100;

                        // The discount text uses the device locale's two-decimal format, while the
                        // item keeps the full double.
                        holder.itemDiscountPrcntEditText.setText(String.format(Locale.getDefault(),"%.2f",result));

                        item.setItemPrice(String.valueOf(Const_Lib.roundDouble(price)));
                        item.setDiscountPrecent(result);
                        // The typed total is stored as entered, not rounded.
                        item.setLineTotal(String.valueOf(enteredNumber));

                        holder.switchCompat.setChecked(false);
                        item.selected = false;

                        usingTextWatcher = false;

                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        };

        // Each watcher is added on focus gain and removed on focus loss. Programmatic writes into
        // unfocused fields therefore do not start recalculation. This focus listener replaces the
        // one set by setSpecificKeyboard on the same field.
        if (holder.itemQuantityEditText != null) {
            holder.itemQuantityEditText.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    holder.itemQuantityEditText.addTextChangedListener(textWatcherQuantity);
                } else {
                    holder.itemQuantityEditText.removeTextChangedListener(textWatcherQuantity);
                }
            });
        }

        if (holder.itemPriceEditText != null) {
            holder.itemPriceEditText.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    holder.itemPriceEditText.addTextChangedListener(textWatcherPrice);
                } else {
                    holder.itemPriceEditText.removeTextChangedListener(textWatcherPrice);
                }
            });
        }

        if (holder.itemDiscountPrcntEditText != null) {
            holder.itemDiscountPrcntEditText.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    holder.itemDiscountPrcntEditText.addTextChangedListener(textWatcherDiscount);
                } else {
                    holder.itemDiscountPrcntEditText.removeTextChangedListener(textWatcherDiscount);
                }
            });
        }

        if (holder.itemLineTotalEditText != null) {
            holder.itemLineTotalEditText.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    holder.itemLineTotalEditText.addTextChangedListener(textWatcherLineTotal);
                } else {
                    holder.itemLineTotalEditText.removeTextChangedListener(textWatcherLineTotal);
                }
            });
        }


    }

    @Override
    public int getItemCount() {
        // One row per item in the current data list.
        return mDataSet.size();
    }

    /**
     * An empty link loads the placeholder drawable. Otherwise the link, with spaces replaced by
     * "%20", is appended to URL, so "a b.jpg" becomes URL plus "a%20b.jpg". Failures show the
     * no-image drawable. DiskCacheStrategy.ALL caches both the source and the resized result.
     */
    private void setItemImage(Item item, CollectionAdapter.ViewHolder holder, Boolean getImage, Boolean circleCropNeeded) {
        if (getImage) {
            RequestBuilder<Drawable> request;
            String URLForImage = "";
            if (!item.getItemImageLink().isEmpty()) {
                String itemLink = item.getItemImageLink().replace(" ", "%20");
                URLForImage = URL + itemLink;
            }
            request = Glide
                    .with(mActivity)
                    .load(item.getItemImageLink().isEmpty() ? R.drawable.itemholder : URLForImage)
                    .apply(new RequestOptions().override(mResize, mResize))
                    .error(R.drawable.ic_no_image_black_24dp);
            if (circleCropNeeded){
                request.circleCrop();
            }
            request.diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.itemImage);

        }
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {}

    /**
     * Replaces the list reference and redraws all rows.
     */
    public void setDataSet(List<Item> dataSet) {
        mDataSet = dataSet;
        notifyDataSetChanged();
    }

    @Override
    public void onItemMove(int fromPosition, int toPosition) {
        // Moves one item with adjacent swaps, so the items between shift by one. Moving from 0 to
        // 3 in [A, B, C, D] gives [B, C, D, A].
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(mDataSet, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(mDataSet, i, i - 1);
            }
        }
        // A single move notification lets the list animate the drag instead of redrawing every
        // row.
        notifyItemMoved(fromPosition, toPosition);
    }

    @Override
    public void onSwipe(int position, List<Item> itemList, RecyclerView.Adapter<?> adapter) {

        // A neighbour past either end of the list causes an exception that is caught, leaving that
        // neighbour null. For example, at position 0 the upper item is null.
        Item upperItem = null;
        try {
            upperItem = itemList.get(position - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Item currentItem = null;
        try {
            currentItem = itemList.get(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Item bottomItem = null;
        try {
            bottomItem = itemList.get(position + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // a section header left without items is removed together with the swiped item
        if ((upperItem != null && currentItem != null && bottomItem != null
                && upperItem.isSection && !currentItem.isSection && bottomItem.isSection)
                || (upperItem != null && currentItem != null && bottomItem == null
                && upperItem.isSection && !currentItem.isSection)) {
            // Removes the header and the swiped item and reports two removals starting at position
            // − 1 to the adapter passed in.
            itemList.remove(upperItem);
            itemList.remove(currentItem);
            adapter.notifyItemRangeRemoved(position - 1, 2);
        } else {
            itemList.remove(currentItem);
            // The cast requires itemList to be an ArrayList. This adapter's list is then replaced
            // by itemList and fully redrawn.
            setDataSet((ArrayList)itemList);
        }

    }

    @Override
    public Item getItem(int position) {
        return mDataSet.get(position);
    }

    /**
     * Sends the item's values and UDFs to a server built query on the thread pool. The callback
     * then updates the item from the answer, validates it, locks the fields and saves it. A null
     * item does nothing.
     */
    private void checkItemBuiltQueries(Item item, int position, ViewHolder holder) {

        if (item != null) {
            new TaskGetItemBuiltQueries(mActivity, output -> {
                // A "Fail" answer shows a dialog that cannot be dismissed by tapping outside it.
                // Its retry button runs the same query again for the same item, position and
                // holder.
                if (output.equals("Fail")) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity, R.style.AlertDialogTheme);
                    alertDialog.setIcon(R.drawable.ic_refresh_black_24dp);
                    alertDialog.setTitle("כשל בהרצת שאילתה מובנית");
                    alertDialog.setMessage("חלק מהנתונים לא עודכנו בתעודה.\nלחץ על נסה שנית להשלמת הפעולה.");
                    alertDialog.setPositiveButton("נסה שנית", (dialogInterface, i) ->
                            checkItemBuiltQueries(item, position, holder));
                    alertDialog.setNegativeButton("ביטול", null);
                    alertDialog.setCancelable(false);
                    AlertDialog dialog = alertDialog.show();
                    TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
                    messageText.setGravity(Gravity.CENTER);
                } else {
                    try {
                        JSONObject rootJsonObject = new JSONObject(output);
                        // The answer must contain an "Error" object. An ErrorCode of 0 means
                        // success; any other code resets the switch and shows the server's
                        // message.
                        JSONObject errorObject = rootJsonObject.getJSONObject("Error");
                        int errorCode = errorObject.getInt("ErrorCode");
                        if (errorCode == 0) {
                            UserQuery accountDDLObject = new Gson().fromJson(output, UserQuery.class);
                            if (accountDDLObject != null && accountDDLObject.UserQueryObject != null) {
                                // Copies the server's values into the item. The line total is
                                // Quantity × Price, so 3 × 12.5 gives 37.5, and the discount
                                // itself is not applied again.
                                item.setItemNetoPrice(String.valueOf(accountDDLObject.UserQueryObject.Price));
                                item.setQuantity(String.valueOf(accountDDLObject.UserQueryObject.Quantity));
                                item.setDiscountPrecent(accountDDLObject.UserQueryObject.DiscPresent);
                                item.setItemPrice(String.valueOf(accountDDLObject.UserQueryObject.PriceBefDi));
                                item.setLineTotal(String.valueOf(accountDDLObject.UserQueryObject.Quantity * accountDDLObject.UserQueryObject.Price));

                                if (accountDDLObject.UserQueryObject.UDF_Item_List != null ) {
                                    List<DocumentUDFLines> documentUDFLinesList = new ArrayList<>();
                                    for (int k = 0; k < accountDDLObject.UserQueryObject.UDF_Item_List.size(); k++) {
                                        DocumentUDFLines documentUDFLines = new DocumentUDFLines();
                                        UserQuery.UserQueryObject.UDF_Item_List itemObject = accountDDLObject.UserQueryObject.UDF_Item_List.get(k);

                                        documentUDFLines.setCategoryName(itemObject.CategoryName);
                                        // A "db_Alpha" value that parses as a number is
                                        // reformatted to one decimal in the device locale, so "7"
                                        // becomes "7.0". Other text is kept as sent.
                                        if (itemObject.Type.equals("db_Alpha")){
                                            try{
                                                float priceObject = Float.parseFloat(itemObject.DefaultValue);
                                                documentUDFLines.setDefaultValue(String.format(Locale.getDefault(),"%.1f",priceObject));
                                            } catch (Exception e){
                                                documentUDFLines.setDefaultValue(itemObject.DefaultValue);
                                            }
                                        } else documentUDFLines.setDefaultValue(itemObject.DefaultValue);
                                        documentUDFLines.setDescription(itemObject.Description);
                                        documentUDFLines.setFieldID(itemObject.FieldID);
                                        documentUDFLines.setName(itemObject.Name);

                                        boolean fixNeeded = false;
                                        // An item without UDFs gets the shared definitions list,
                                        // so the name comparison below has a list to scan.
                                        if (item.getUdfObjects() == null){
                                            item.setUdfObjects(itemUdfObjectsEmpty);
                                        }

                                        for (int i = 0;i < item.getUdfObjects().size();i++){
                                            if (item.getUdfObjects().get(i).getName().equals(documentUDFLines.Name)){
                                                if (!item.getUdfObjects().get(i).getDefaultValue().equals(documentUDFLines.getDefaultValue()) && !item.getUdfObjects().get(i).getDefaultValue().isEmpty()) {
                                                    fixNeeded = true;
                                                }
                                            }
                                        }

                                        if (fixNeeded){
                                            documentUDFLines.setDefaultValue(documentUDFLines.DefaultValue);
                                        }

                                        documentUDFLines.setTable(itemObject.Table);
                                        documentUDFLines.setType(itemObject.Type);
                                        documentUDFLines.setLineNum(itemObject.LineNum);
                                        documentUDFLinesList.add(documentUDFLines);
                                    }
                                    // The item's UDF list is replaced as a whole by the server's
                                    // list, in the server's order.
                                    item.setUdfObjects(documentUDFLinesList);
                                }
                                // Locks the fields and, since the item now has UDFs, writes the
                                // new values into the UDF column views.
                                editTextsEnablesOrNot(item, holder, false);

                                AppUtils.hideKeyboard(mActivity.getCurrentFocus());

                                String field = validationForViewArr(holder, item, "");
                                // On a failed rule the alert appears after 1000 ms, but unlike the
                                // switch path this one still saves the item before returning.
                                if (!item.selected && !field.isEmpty()) {
                                    new Handler().postDelayed(() -> {
                                        holder.switchCompat.setChecked(false);
                                        if (!field.isEmpty()) {
                                            new AlertDialog.Builder(mActivity,android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
                                                    .setMessage("ערך לא תקין (שדה: " + field + ")\n " + messageExplain)
                                                    .setPositiveButton(android.R.string.ok, null)
                                                    .show();
                                        }else {
                                            new AlertDialog.Builder(mActivity,android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
                                                    .setMessage("אחד הערכים אינם תקינים.")
                                                    .setPositiveButton(android.R.string.ok, null)
                                                    .show();
                                        }
                                    }, 1000);
                                    if (docType == DocumentType.DELIVERY_NOTES){
                                        mSavedDocument.update("sale_clc1", documentId, item);
                                    } else if (docType == DocumentType.STOCK_TRANSFER){
                                        mSavedDocument.update("wtrclc1", documentId, item);
                                    }
                                    return;
                                }

                                if (docType == DocumentType.DELIVERY_NOTES){
                                    mSavedDocument.update("sale_clc1", documentId, item);
                                } else if (docType == DocumentType.STOCK_TRANSFER){
                                    mSavedDocument.update("wtrclc1", documentId, item);
                                }

                            }
                        } else {
                            // A server error leaves the row unselected. setChecked here does
                            // nothing in the listener, because isSwitchTouched is false.
                            item.selected = false;
                            holder.switchCompat.setChecked(false);
                            AppUtils.showJsonAlertDialog(mActivity, rootJsonObject, true);
                        }
                    } catch (JSONException error) {
                        error.printStackTrace();
                    }
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, createUserQuery(item));
        }
    }

    /**
     * isWorking true enables the inputs and false locks them. The fixed fields always follow it.
     * UDF columns are toggled by tag when the item has no UDF list; otherwise they are also filled
     * from the item's UDF values.
     */
    private void editTextsEnablesOrNot(Item item, ViewHolder holder, boolean isWorking){

        if (holder.itemQuantityEditText != null){
            holder.itemQuantityEditText.setEnabled(isWorking);
        }
        if (holder.itemPriceEditText != null){
            holder.itemPriceEditText.setEnabled(isWorking);
        }
        if (holder.itemLineTotalEditText != null){
            holder.itemLineTotalEditText.setEnabled(isWorking);
        }
        if (holder.itemDiscountPrcntEditText != null){
            holder.itemDiscountPrcntEditText.setEnabled(isWorking);
        }

        for (int i = 0; i < holder.viewArr.length; i++) {

            boolean enableNeeded = false;
            // Without an item UDF list, each non-null column view whose tag equals its layout
            // entry's name is toggled. Spinners also lose or regain clickability.
            if (item.getUdfObjects() == null){
                enableNeeded = true;
            }


            if (enableNeeded) {
                for (int j = 0; j < objectViewList.getObjectViewList().size(); j++) {
                    if (holder.viewArr[i] != null && holder.viewArr[i].getTag().equals(objectViewList.getObjectViewList().get(i).getName())) {
                        try {
                            ((EditText) holder.viewArr[i]).setEnabled(isWorking);
                        } catch (ClassCastException e) {
                            ((Spinner) holder.viewArr[i]).setEnabled(isWorking);
                            ((Spinner) holder.viewArr[i]).setClickable(isWorking);
                        }
                    }
                }
            } else {
                // With a UDF list, the column whose layout name matches a UDF receives that UDF's
                // value. A spinner selects the option with the equal FldValue from that UDF's own
                // option list. With an empty layout nothing is toggled here.
                for (int j = 0; j < item.getUdfObjects().size(); j++) {
                    if (objectViewList.getObjectViewList().size() > 0 && objectViewList.getObjectViewList().get(i).getName().equals(item.getUdfObjects().get(j).Name)) {
                        try {
                            ((EditText) holder.viewArr[i]).setText(item.getUdfObjects().get(j).DefaultValue);
                            ((EditText) holder.viewArr[i]).setEnabled(isWorking);
                        } catch (ClassCastException e) {
                            for (int k = 0; k < item.getUdfObjects().get(j).getTableMainArrayList().size(); k++) {
                                if (item.getUdfObjects().get(j).getTableMainArrayList().get(k).FldValue.equals(item.getUdfObjects().get(j).DefaultValue)) {
                                    ((Spinner) holder.viewArr[i]).setSelection(k);
                                }
                            }
                            ((Spinner) holder.viewArr[i]).setEnabled(isWorking);
                            ((Spinner) holder.viewArr[i]).setClickable(isWorking);
                        }
                    }
                }
            }
        }

    }

    /**
     * Builds the request for the built query. Price and quantity are parsed from the item's
     * strings, so a non-numeric value such as "" throws NumberFormatException before any request
     * is made.
     */
    private UserQuery createUserQuery(Item item) {

        UserQuery userQuery = new UserQuery();
        // UserQueryObject and UDF_Item_List are inner classes, so each one needs an instance of
        // its enclosing class to be created.
        UserQuery.UserQueryObject userQueryObject = new UserQuery().new UserQueryObject();

        // CardCode is sent as null when no business partner card was passed in.
        String cardCode = null;
        if (bpCard != null) {
            cardCode = bpCard.getCardCode();
        }
        userQueryObject.CardCode = cardCode;
        userQueryObject.DocType = docType;
        userQueryObject.ItemCode = item.getItemCode();
        userQueryObject.Price = Double.parseDouble(item.getItemPrice());
        userQueryObject.Quantity = Double.parseDouble(item.getQuantity());
        userQueryObject.DiscPresent = item.getDiscountPrecent();

        List<UserQuery.UserQueryObject.UDF_Item_List> udf_item_list_list = new ArrayList<>();
        // The item's own UDF values are sent when it has any; otherwise the shared definitions are
        // sent with their default values.
        if (item.getUdfObjects() != null) {
            for (int i = 0; i < item.getUdfObjects().size(); i++) {
                UserQuery.UserQueryObject.UDF_Item_List udf_item_list = new UserQuery().new UserQueryObject().new UDF_Item_List();
                udf_item_list.CategoryName = item.getUdfObjects().get(i).getCategoryName();
                udf_item_list.DefaultValue = item.getUdfObjects().get(i).getDefaultValue();
                udf_item_list.Description = item.getUdfObjects().get(i).getDescription();
                udf_item_list.FieldID = item.getUdfObjects().get(i).getFieldID();
                udf_item_list.Name = item.getUdfObjects().get(i).getName();
                udf_item_list.Table = item.getUdfObjects().get(i).getTable();
                udf_item_list.Type = item.getUdfObjects().get(i).getType();
                udf_item_list.LineNum = item.getUdfObjects().get(i).getLineNum();
                udf_item_list_list.add(udf_item_list);
            }
        } else {
            for (int i = 0; i < itemUdfObjectsEmpty.size(); i++) {
                UserQuery.UserQueryObject.UDF_Item_List udf_item_list = new UserQuery().new UserQueryObject().new UDF_Item_List();
                udf_item_list.CategoryName = itemUdfObjectsEmpty.get(i).getCategoryName();
                udf_item_list.DefaultValue = itemUdfObjectsEmpty.get(i).getDefaultValue();
                udf_item_list.Description = itemUdfObjectsEmpty.get(i).getDescription();
                udf_item_list.FieldID = itemUdfObjectsEmpty.get(i).getFieldID();
                udf_item_list.Name = itemUdfObjectsEmpty.get(i).getName();
                udf_item_list.Table = itemUdfObjectsEmpty.get(i).getTable();
                udf_item_list.Type = itemUdfObjectsEmpty.get(i).getType();
                udf_item_list.LineNum = itemUdfObjectsEmpty.get(i).getLineNum();
                udf_item_list_list.add(udf_item_list);
            }
        }

        userQueryObject.UDF_Item_List = udf_item_list_list;
        userQuery.UserQueryObject = userQueryObject;

        return userQuery;

    }

    /**
     * Returns the cached definitions, or loads them from Room by docType when there are none. When
     * Room also has none, a server fetch starts and the current empty or null result is returned
     * at once. The callback later replaces the field with each parsed entry, and only when
     * ErrorCode is 0.
     */
    public List<DocumentUDFLines> getItemUdfObjectsForPersonalView() {

        if (itemUdfObjectsEmpty == null || itemUdfObjectsEmpty.size() == 0) {
            itemUdfObjectsEmpty = generalRoomHandler.getUdfEmptyForDocType(docType);
            if (itemUdfObjectsEmpty == null || itemUdfObjectsEmpty.isEmpty()) {
                new Task_Get_Item_UDF_Empty(mActivity, output -> {
                    try {
                        JSONObject rootJsonObject = new JSONObject(output);
                        JSONObject errorObject = rootJsonObject.getJSONObject("Error");
                        int errorCode = errorObject.getInt("ErrorCode");
                        if (errorCode == 0) {
                            ArrayList<DocumentUDFLines> listForRoom = new ArrayList<>();
                            JSONArray udfJAList = rootJsonObject.getJSONArray("udf_list");
                            for (int i = 0; i < udfJAList.length(); i++) {
                                DocumentUDFLines document = new DocumentUDFLines();
                                JSONObject objectList = udfJAList.getJSONObject(i);
                                // Only entries that parcelJSONObject accepts are kept; the rest
                                // are skipped without an error.
                                if (document.parcelJSONObject(objectList.toString())) {
                                    listForRoom.add(document);
                                }
                            }
                            itemUdfObjectsEmpty = listForRoom;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(docType));
            }
        }

        return itemUdfObjectsEmpty;

    }

}
