/*
 * Shows a document's user-defined fields as a scrolling list, where each row is a free-text edit
 * field or a spinner of values loaded from the database. The constructors fill each DocumentUDF
 * with its spinner entries and can blank its value. Binding and the holder's listeners then write
 * user input straight back into those same objects. The caller can therefore read the results
 * through getDataSet. With a non-null bpCardList, pickValues mode shows checkboxes for choosing
 * fields; otherwise only checked fields stay editable. Date fields are filled through a picker as
 * dd/MM/yyyy text.
 */
package il.co.quatevo.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.old_lib.objects.BPCardList;
import il.co.quatevo.old_lib.objects.udf.DocumentUDF;
import il.co.quatevo.old_lib.objects.udf.UDF1TableMain;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class UDFDocumentAdapter extends RecyclerView.Adapter<UDFDocumentAdapter.ViewHolder> {

    /**
     * Shared with the caller and changed in place: the constructors set each item's spinner list
     * and may clear its value, and the listeners store edits. Only setDataSet replaces the
     * reference.
     */
    private ArrayList<DocumentUDF> mDataSet;
    private Activity mActivity;
    private GeneralRoomHandler generalRoomHandler;
    /**
     * Read only by the constructors; binding never consults it.
     */
    boolean resetFields;
    /**
     * Only tested for null; a non-null value turns on the checked-field display modes in
     * onBindViewHolder.
     */
    private BPCardList bpCardList;
    /**
     * With bpCardList set, true shows a checkbox per field for picking, and false shows only the
     * picked fields' values.
     */
    private boolean pickValues;

    /**
     * A null list is replaced by an empty one, so getItemCount and getDataSet never see null from
     * this constructor. A "none" entry is added only when resetFields is true.
     */
    public UDFDocumentAdapter(Activity activity, ArrayList<DocumentUDF> mDataSet, boolean resetFields) {
        this.mActivity = activity;
        this.mDataSet = mDataSet;
        this.resetFields = resetFields;
        generalRoomHandler = new GeneralRoomHandler(activity.getApplication());
        if (this.mDataSet != null) {
            for (int i = 0; i < mDataSet.size(); i++) {
                // One lookup per field by its ID and table. The cast needs the returned list to
                // really be an ArrayList, or it throws ClassCastException.
                mDataSet.get(i).setTableMainArrayList((ArrayList<UDF1TableMain>) generalRoomHandler.getUDF1TableMainSpinnerList(mDataSet.get(i).getFieldID(), mDataSet.get(i).getTable()));
                // A field with no table entries keeps an empty list, which later makes its row an
                // edit field instead of a spinner.
                if (resetFields && mDataSet.get(i).getTableMainArrayList().size() > 0) {
                    // Put at index 0 so it heads the spinner and stays selected when no entry
                    // matches the field's value.
                    mDataSet.get(i).getTableMainArrayList().add(0, new UDF1TableMain(activity.getString(R.string.udf_none), 0, "", 0, ""));
                }
                if (resetFields) {
                    mDataSet.get(i).setDefaultValue("");
                }
            }
        } else {
            this.mDataSet = new ArrayList<>();
        }
    }

    /**
     * Unlike the other constructor, this one has no null guard, so a null list throws
     * NullPointerException here. It adds the "none" entry to every non-empty spinner list whatever
     * resetFields is, and passes -1 where the other passes 0.
     */
    public UDFDocumentAdapter(Activity activity, ArrayList<DocumentUDF> mDataSet, boolean resetFields, BPCardList bpCardList, boolean pickValues) {
        this.mActivity = activity;
        this.mDataSet = mDataSet;
        this.resetFields = resetFields;
        this.bpCardList = bpCardList;
        this.pickValues = pickValues;
        generalRoomHandler = new GeneralRoomHandler(activity.getApplication());
        for (int i = 0; i < mDataSet.size(); i++) {
            mDataSet.get(i).setTableMainArrayList((ArrayList<UDF1TableMain>) generalRoomHandler.getUDF1TableMainSpinnerList(mDataSet.get(i).getFieldID(), mDataSet.get(i).getTable()));
            if (mDataSet.get(i).getTableMainArrayList().size() > 0) {
                mDataSet.get(i).getTableMainArrayList().add(0, new UDF1TableMain(activity.getString(R.string.udf_none), -1, "", 0, ""));
            }
            if (resetFields) {
                mDataSet.get(i).setDefaultValue("");
            }
        }
    }

    /**
     * Listeners are attached once per holder and look up their item through getAdapterPosition
     * when an event fires. This lets them follow the row when a recycled holder is bound to
     * another item.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView udf_item_name_tv;
        EditText udf_item_value_et;
        Spinner udf_item_spinner;
        ImageView icon_udf_date, icon_udf_number, icon_udf_keyboard;
        CheckBox bp_udf_checkbox;
        CardView parent_card_view;

        public ViewHolder(View itemView) {
            super(itemView);
            udf_item_name_tv = itemView.findViewById(R.id.udf_item_name_tv);
            udf_item_value_et = itemView.findViewById(R.id.udf_item_value_tv);
            udf_item_spinner = itemView.findViewById(R.id.udf_item_spinner);
            icon_udf_date = itemView.findViewById(R.id.icon_udf_date);
            icon_udf_keyboard = itemView.findViewById(R.id.icon_udf_keyboard);
            icon_udf_number = itemView.findViewById(R.id.icon_udf_number);
            bp_udf_checkbox = itemView.findViewById(R.id.bp_udf_checkbox);
            parent_card_view = itemView.findViewById(R.id.parent_card_view);

            // Picks the keyboard from the field type each time the field gains focus, and hides
            // the keyboard when it loses focus. Types other than the three listed are left with
            // whatever input type the view already has.
            udf_item_value_et.setOnFocusChangeListener((view, hasFocus) -> {
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (hasFocus) {
                    switch (mDataSet.get(getAdapterPosition()).getType()) {
                        case "db_Date": {
                            // TYPE_NULL keeps the soft keyboard away, so a date can only come from
                            // the picker or be cleared through the dialog.
                            udf_item_value_et.setInputType(InputType.TYPE_NULL);
                            if (udf_item_value_et.getText().toString().isEmpty()) {
                                chooseDate(udf_item_value_et);
                            } else {
                                // The item order here decides the cases below: index 0 clears the
                                // text and index 1 opens the picker.
                                final String[] items = {mActivity.getResources().getString(R.string.udf_clear_field), mActivity.getResources().getString(R.string.udf_select_date)};
                                AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity,
                                        android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
                                dialog.setTitle(udf_item_value_et.getText().toString())
                                        .setItems(items, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                switch (which) {
                                                    case 0: {//Clear field
                                                        udf_item_value_et.setText("");
                                                        break;
                                                    }
                                                    case 1: {// Select date
                                                        chooseDate(udf_item_value_et);
                                                        break;
                                                    }
                                                }
                                            }
                                        })
                                        .show();
                            }
                            break;
                        }
                        case "db_Numeric":
                            udf_item_value_et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                            // Selecting all on focus lets the first keystroke replace the whole
                            // existing value.
                            udf_item_value_et.setSelectAllOnFocus(true);
                            if (imm != null) {
                                imm.showSoftInput(udf_item_value_et, 0);
                            }
                            break;
                        case "db_Alpha":
                            udf_item_value_et.setInputType(InputType.TYPE_CLASS_TEXT);
                            udf_item_value_et.setSelectAllOnFocus(true);
                            if (imm != null) {
                                imm.showSoftInput(udf_item_value_et, 0);
                            }
                            break;
                    }
                } else {
                    // Hides the keyboard on focus loss so it does not stay up after moving to a
                    // date field or another row.
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(udf_item_value_et.getWindowToken(), 0);
                    }
                }
            });

            // Repeats the focus logic on click, because tapping a field that already has focus
            // raises no focus-change event. Without this, a second tap on a date field would not
            // reopen the picker.
            udf_item_value_et.setOnClickListener(view -> {
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                switch (mDataSet.get(getAdapterPosition()).getType()) {
                    case "db_Date": {
                        udf_item_value_et.setInputType(InputType.TYPE_NULL);
                        if (udf_item_value_et.getText().toString().isEmpty()) {
                            chooseDate(udf_item_value_et);
                        } else {
                            final String[] items = {mActivity.getResources().getString(R.string.udf_clear_field), mActivity.getResources().getString(R.string.udf_select_date)};
                            AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity,
                                    android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
                            dialog.setTitle(udf_item_value_et.getText().toString())
                                    .setItems(items, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case 0: {//Clear field
                                                    udf_item_value_et.setText("");
                                                    break;
                                                }
                                                case 1: {// Select date
                                                    chooseDate(udf_item_value_et);
                                                    break;
                                                }
                                            }
                                        }
                                    })
                                    .show();
                        }
                        break;
                    }
                    case "db_Numeric":
                        udf_item_value_et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        udf_item_value_et.setSelectAllOnFocus(true);
                        if (imm != null) {
                            imm.showSoftInput(udf_item_value_et, 0);
                        }
                        break;
                    case "db_Alpha":
                        udf_item_value_et.setInputType(InputType.TYPE_CLASS_TEXT);
                        udf_item_value_et.setSelectAllOnFocus(true);
                        if (imm != null) {
                            imm.showSoftInput(udf_item_value_et, 0);
                        }
                        break;
                }
            });

            // Copies every edit into the model at once, so no separate save step is needed.
            // setText calls made during binding or by the date picker go through here too.
            udf_item_value_et.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Trimmed before storing, so typing " 12 " saves "12" while the field still
                    // shows the spaces.
                    mDataSet.get(getAdapterPosition()).setDefaultValue(udf_item_value_et.getText().toString().trim());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // All rows share one layout; binding shows or hides its parts. attachToRoot is false
        // because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.udf_list_item_global, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Whether this list is empty decides the row's form: empty means an edit field, non-empty
        // means a spinner.
        final ArrayList<UDF1TableMain> tableMainArrayList = mDataSet.get(position).getTableMainArrayList();

        holder.udf_item_name_tv.setText(mDataSet.get(position).getDescription());

        // This setText fires the holder's text watcher, which stores the trimmed text back into
        // the same item.
        holder.udf_item_value_et.setText(mDataSet.get(position).getDefaultValue());

        //Display only picked UDF values
        if (bpCardList != null && !pickValues) {
            if (!mDataSet.get(position).isChecked()) {
                holder.udf_item_value_et.setVisibility(View.GONE);
            } else {
                holder.udf_item_value_et.setVisibility(View.VISIBLE);
            }

            // This watcher holds the holder itself and reads its current position when text
            // changes, so it writes to whichever item the holder is showing at that time.
            holder.udf_item_value_et.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    mDataSet.get(holder.getAdapterPosition()).setDefaultValue(holder.udf_item_value_et.getText().toString().trim());
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        //Display all UDF values
        if (bpCardList != null && pickValues) {
            // In picking mode the value text is blanked and the card is hidden, which leaves the
            // checkbox to pick the field.
            holder.udf_item_value_et.setText("");
            holder.bp_udf_checkbox.setVisibility(View.VISIBLE);
            // The old listener must be removed before setChecked. A recycled holder's listener
            // would otherwise fire for the previous item and call notifyDataSetChanged in the
            // middle of binding.
            holder.bp_udf_checkbox.setOnCheckedChangeListener(null);
            holder.bp_udf_checkbox.setChecked(mDataSet.get(position).isChecked());
            holder.bp_udf_checkbox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
                mDataSet.get(holder.getAdapterPosition()).setChecked(isChecked);
                // Rebinding every row is what shows or hides value fields in the other mode, which
                // depends on isChecked.
                notifyDataSetChanged();
            });
            // On non-tablet layouts the checkbox gets wrap-content size and a right margin of 16.
            // setMargins takes raw pixels, not dp.
            if (!mActivity.getResources().getBoolean(R.bool.is_tablet)) {
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                param.setMargins(0, 0, 16, 0);
                holder.bp_udf_checkbox.setLayoutParams(param);
            }
            holder.parent_card_view.setVisibility(View.GONE);
        }

        // This runs after the checked-based visibility above, so it decides the edit field's final
        // visibility. The field is hidden whenever the item has spinner entries, or is unchecked
        // while only picked values are displayed, and is shown otherwise.
        holder.udf_item_value_et.setVisibility(tableMainArrayList.size() > 0 || (bpCardList != null && !pickValues && !mDataSet.get(position).isChecked()) ? View.GONE : View.VISIBLE);
        // The spinner and the edit field are never both visible: an item with entries gets only
        // the spinner.
        holder.udf_item_spinner.setVisibility(tableMainArrayList.size() > 0 ? View.VISIBLE : View.GONE);

        // The icons set here are then hidden again below for spinner rows, so only edit-field rows
        // keep a date or number icon.
        setIconDateOrNumber(holder, mDataSet.get(position));

        if (tableMainArrayList.size() > 0) {

            holder.icon_udf_date.setVisibility(View.GONE);
            holder.icon_udf_number.setVisibility(View.GONE);

            ArrayAdapter<UDF1TableMain> udf1TableMainArrayAdapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_spinner_item, tableMainArrayList);
            udf1TableMainArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            holder.udf_item_spinner.setAdapter(udf1TableMainArrayAdapter);
            // Selects the first entry whose value equals the item's stored value. For example,
            // with entry values "X", "Y" and "Z" and a stored "Z", index 2 is chosen. If nothing
            // matches, the spinner keeps its default selection.
            for (int i = 0; i < tableMainArrayList.size(); i++) {
                if (tableMainArrayList.get(i).getFldValue().equals(mDataSet.get(position).getDefaultValue())) {
                    holder.udf_item_spinner.setSelection(i);
                    break;
                }
            }

            // A new listener replaces the one from the previous bind of this holder, so only the
            // current item is updated.
            holder.udf_item_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Uses the position captured at bind time, unlike the text watchers, which
                    // read the holder's live adapter position.
                    mDataSet.get(position).setDefaultValue(tableMainArrayList.get(i).getFldValue());
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

        }
    }

    /**
     * Maps the field type to its icon; unknown types look like db_Alpha with both icons hidden.
     * The keyboard icon is never changed here.
     */
    private void setIconDateOrNumber(ViewHolder holder, DocumentUDF documentUDF) {
        switch (documentUDF.getType()) {
            case "db_Date":
                holder.icon_udf_date.setVisibility(View.VISIBLE);
                holder.icon_udf_number.setVisibility(View.GONE);
                break;
            case "db_Numeric":
                holder.icon_udf_date.setVisibility(View.GONE);
                holder.icon_udf_number.setVisibility(View.VISIBLE);
                break;
            case "db_Alpha":
                holder.icon_udf_date.setVisibility(View.GONE);
                holder.icon_udf_number.setVisibility(View.GONE);
                break;
            default:
                holder.icon_udf_date.setVisibility(View.GONE);
                holder.icon_udf_number.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    /**
     * Returns the same list the adapter edits, so it already holds every value typed, picked or
     * checked.
     */
    public ArrayList<DocumentUDF> getDataSet() {
        return mDataSet;
    }

    /**
     * Unlike the constructors, this loads no spinner entries and adds no "none" entry.
     * onBindViewHolder calls size() on each item's table list, so every item must already have a
     * non-null one.
     */
    public void setDataSet(ArrayList<DocumentUDF> docUDFs) {
        this.mDataSet = docUDFs;
        notifyDataSetChanged();
    }

    /**
     * Opens the picker on today's date because the calendar is fresh.
     */
    private void chooseDate(EditText udf_item_value_et) {
        final Calendar calendar = Calendar.getInstance();
        // The picker's month is zero-based, as is Calendar.MONTH, so it is passed through
        // unchanged. The MM pattern then prints it one-based, so month index 2 becomes "03".
        final DatePickerDialog datePickerDialog = new DatePickerDialog(mActivity, (datePicker, year, month, i2) -> {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, i2);
            final String date = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(calendar.getTime());
            // This setText fires the text watcher, which stores the formatted date in the model.
            udf_item_value_et.setText(date);
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        datePickerDialog.show();
    }
}
