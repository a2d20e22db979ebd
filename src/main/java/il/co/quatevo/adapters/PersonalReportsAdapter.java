/*
 * Turns a list of report parameters into editable rows and writes each edit back into the same
 * list the caller passed in, so getDataSet returns the live values. onBindViewHolder fills a row
 * with the name and value, shows a lookup icon chosen by the parameter name and a type icon chosen
 * by the parameter type. The ViewHolder constructor wires input handling once per holder. Focus
 * and click both choose between the keyboard and the date flow from the type of the parameter at
 * the holder's current adapter position. A text watcher copies the trimmed text into that
 * parameter, and chooseDate supplies dates as dd/MM/yyyy strings.
 */
package il.co.quatevo.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.objects.PersonalReports;
import il.co.quatevo.ux.DialogSelectBPCard;
import il.co.quatevo.ux.DialogSelectItem;
import il.co.quatevo.ux.DialogSelectSalesMan;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class PersonalReportsAdapter extends RecyclerView.Adapter<PersonalReportsAdapter.ViewHolder> {
    /**
     * Read when rows are bound and written by every row's text watcher; getDataSet returns this
     * same list object, not a copy.
     */
    private ArrayList<PersonalReports.PersonalReportsParameters> mDataSet;
    /**
     * Used as the context for the lookup dialogs, the alert dialog, the date picker, the input
     * method service and string resources.
     */
    private Activity mActivity;

    public PersonalReportsAdapter(Activity activity, ArrayList<PersonalReports.PersonalReportsParameters> dataSet) {
        mActivity = activity;
        mDataSet = dataSet;
    }

    @Override
    public PersonalReportsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_personal_report_params, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PersonalReportsAdapter.ViewHolder holder, final int position) {
        final PersonalReports.PersonalReportsParameters currentParameter = mDataSet.get(position);
        holder.mParamName.setText(currentParameter.getParamName());
        // The names are compared exactly and case-sensitively, so at most one of the three lookup
        // icons is visible; a name such as "@cardcode" shows none.
        holder.icon_pr_card_code.setVisibility(currentParameter.getParamName().equals("@CardCode") ? View.VISIBLE : View.GONE);
        holder.icon_pr_item_code.setVisibility(currentParameter.getParamName().equals("@ItemCode") ? View.VISIBLE : View.GONE);
        holder.icon_pr_slp_code.setVisibility(currentParameter.getParamName().equals("@SlpCode") ? View.VISIBLE : View.GONE);

        // Listeners are set again on every bind because holders are recycled across rows. Each
        // lookup result is written into mParamValue, and that text change reaches the parameter
        // through the text watcher.
        holder.icon_pr_card_code.setOnClickListener(v -> new DialogSelectBPCard(mActivity, card ->
                holder.mParamValue.setText(card.CardCode)).show());

        holder.icon_pr_item_code.setOnClickListener(v -> new DialogSelectItem(mActivity, item ->
                holder.mParamValue.setText(item.ItemCode)).show());

        // The salesperson code goes through String.valueOf before it is placed in the field.
        holder.icon_pr_slp_code.setOnClickListener(v -> new DialogSelectSalesMan(mActivity, man ->
                holder.mParamValue.setText(String.valueOf(man.slpCode))).show());

        // Setting the text also fires the text watcher added in the ViewHolder constructor.
        holder.mParamValue.setText(currentParameter.getParamValue());
        // Called on every bind so that a recycled row drops the type icon of the row it showed
        // before.
        setIconDateOrNumber(holder, mDataSet.get(position));
    }

    @Override
    public int getItemCount() {
        // The count follows the list's size, so after the list changes the adapter must be
        // notified before RecyclerView sees the change.
        return mDataSet.size();
    }

    /**
     * Holds whatever the text watchers have stored, which is the trimmed field text of each row.
     */
    public ArrayList<PersonalReports.PersonalReportsParameters> getDataSet() {
        return mDataSet;
    }

    /**
     * Declared as an inner class so its listeners can use mDataSet, mActivity and chooseDate of
     * the enclosing adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView mParamName;
        EditText mParamValue;
        ImageView icon_pr_param_date, icon_pr_param_keyboard, icon_pr_param_number, icon_pr_card_code, icon_pr_item_code, icon_pr_slp_code;

        public ViewHolder(View itemView) {
            super(itemView);
            mParamName = itemView.findViewById(R.id.pr_param_name);
            mParamValue = itemView.findViewById(R.id.pr_param_value);
            icon_pr_param_date = itemView.findViewById(R.id.icon_pr_param_date);
            icon_pr_param_keyboard = itemView.findViewById(R.id.icon_pr_param_keyboard);
            icon_pr_param_number = itemView.findViewById(R.id.icon_pr_param_number);

            icon_pr_card_code = itemView.findViewById(R.id.icon_pr_card_code);
            icon_pr_item_code = itemView.findViewById(R.id.icon_pr_item_code);
            icon_pr_slp_code = itemView.findViewById(R.id.icon_pr_slp_code);

            // When the field gains focus, this sets the input mode by parameter type; when it
            // loses focus, it hides the soft keyboard.
            mParamValue.setOnFocusChangeListener((v, hasFocus) -> {
                InputMethodManager inputMethodManager = (InputMethodManager) mActivity
                        .getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (hasFocus) {
                    // The type is looked up at event time through getAdapterPosition() because the
                    // holder may now show a different row than when it was built. A type other
                    // than the three cases leaves the input type unchanged.
                    switch (mDataSet.get(getAdapterPosition()).getParamType()) {
                        case "StringParameter":
                            mParamValue.setInputType(InputType.TYPE_CLASS_TEXT);
                            mParamValue.setSelectAllOnFocus(true);
                            if (inputMethodManager != null) {
                                inputMethodManager.showSoftInput(mParamValue, 0);
                            }
                            break;
                        case "NumberParameter":
                            // Digits and a decimal point are allowed, but the signed flag is not
                            // requested.
                            mParamValue.setInputType(InputType.TYPE_CLASS_NUMBER
                                    | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                            mParamValue.setSelectAllOnFocus(true);
                            if (inputMethodManager != null) {
                                inputMethodManager.showSoftInput(mParamValue, 0);
                            }
                            break;
                        case "DateTimeParameter":
                            // TYPE_NULL keeps the keyboard from editing, so a date can only be set
                            // through the picker or cleared through the dialog.
                            mParamValue.setInputType(InputType.TYPE_NULL);
                            // An empty field opens the picker directly. A filled field first shows
                            // a two-item dialog titled with the current value.
                            if (mParamValue.getText().toString().isEmpty()){
                                chooseDate(mParamValue);
                            }else {
                                final String[] items = new String[2];
                                items[0] = mActivity.getResources().getString(R.string.udf_clear_field);
                                items[1] = mActivity.getResources().getString(R.string.udf_select_date);
                                new AlertDialog.Builder(
                                        mActivity,
                                        android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth
                                )
                                        .setTitle(mParamValue.getText().toString())
                                        .setItems(items, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int item) {
                                                // The indices follow the order of the items array: 0
                                                // clears the field, and the watcher then stores "".
                                                // 1 opens the picker.
                                                switch (item) {
                                                    case 0:
                                                        mParamValue.setText("");
                                                        break;
                                                    case 1:
                                                        chooseDate(mParamValue);
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            }
                                        }).show();
                            }
                            break;
                    }
                } else {
                    if (inputMethodManager != null) {
                        inputMethodManager.hideSoftInputFromWindow(
                                mParamValue.getWindowToken(), 0);
                    }
                }
            });

            // Repeats the focus-gain branch because tapping a field that already has focus
            // triggers no focus change. Without this, a second tap on a date field would not
            // reopen the date flow.
            mParamValue.setOnClickListener(v -> {
                InputMethodManager inputMethodManager = (InputMethodManager) mActivity
                        .getSystemService(Activity.INPUT_METHOD_SERVICE);
                switch (mDataSet.get(getAdapterPosition()).getParamType()) {
                    case "StringParameter":
                        mParamValue.setInputType(InputType.TYPE_CLASS_TEXT);
                        mParamValue.setSelectAllOnFocus(true);
                        if (inputMethodManager != null) {
                            inputMethodManager.showSoftInput(mParamValue, 0);
                        }
                        break;
                    case "NumberParameter":
                        mParamValue.setInputType(InputType.TYPE_CLASS_NUMBER
                                | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        mParamValue.setSelectAllOnFocus(true);
                        if (inputMethodManager != null) {
                            inputMethodManager.showSoftInput(mParamValue, 0);
                        }
                        break;
                    case "DateTimeParameter":
                        mParamValue.setInputType(InputType.TYPE_NULL);
                        if (mParamValue.getText().toString().isEmpty()){
                            chooseDate(mParamValue);
                        }else {
                            final String[] items = new String[2];
                            items[0] = mActivity.getResources().getString(R.string.udf_clear_field);
                            items[1] = mActivity.getResources().getString(R.string.udf_select_date);
                            new AlertDialog.Builder(
                                    mActivity,
                                    android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth
                            )
                                    .setTitle(mParamValue.getText().toString())
                                    .setItems(items, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int item) {
                                            // Same mapping as the focus dialog: 0 clears the field
                                            // and 1 opens the picker.
                                            switch (item) {
                                                case 0:
                                                    mParamValue.setText("");
                                                    break;
                                                case 1:
                                                    chooseDate(mParamValue);
                                                    break;
                                                default:
                                                    break;
                                            }
                                        }
                                    }).show();
                        }
                        break;
                }
            });

            // Added once per holder, so it always writes to the parameter at the holder's current
            // position rather than the one it was built for.
            mParamValue.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Runs on every change, including setText from binding, lookups and the date
                    // picker. The stored value is trimmed while the field keeps the raw text, so "
                    // 12 " is stored as "12".
                    mDataSet.get(getAdapterPosition()).setParamValue(mParamValue.getText().toString().trim());
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
    }

    /**
     * Both type icons are set in every branch, so each call fully overwrites the previous state.
     * Only DateTimeParameter shows the date icon and only NumberParameter shows the number icon.
     * String and unknown types show neither.
     */
    private void setIconDateOrNumber(final ViewHolder holder, PersonalReports.PersonalReportsParameters parameter){
        switch (parameter.getParamType()){
            case "DateTimeParameter":{
                holder.icon_pr_param_date.setVisibility(View.VISIBLE);
                holder.icon_pr_param_number.setVisibility(View.GONE);
                break;
            }
            case "NumberParameter":{
                holder.icon_pr_param_date.setVisibility(View.GONE);
                holder.icon_pr_param_number.setVisibility(View.VISIBLE);
                break;
            }
            case "StringParameter":{
                holder.icon_pr_param_date.setVisibility(View.GONE);
                holder.icon_pr_param_number.setVisibility(View.GONE);
                break;
            }
            default:{
                holder.icon_pr_param_date.setVisibility(View.GONE);
                holder.icon_pr_param_number.setVisibility(View.GONE);
                break;
            }
        }
    }

    /**
     * The picker always opens on the current device date, not on the value already in the field.
     * Picking a date replaces the field text.
     */
    private void chooseDate(final EditText mParamValue){
        final Calendar myCalendar = Calendar.getInstance();
        DatePickerDialog.OnDateSetListener date = (view, year, monthOfYear, dayOfMonth) -> {
            myCalendar.set(Calendar.YEAR, year);
            // The picker's month is zero-based, like Calendar.MONTH, so it is passed through
            // unchanged. Picking 5 March gives monthOfYear 2, and the text starts "05/03/".
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            String myFormat = "dd/MM/yyyy";
            SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());
            // This setText fires the row's text watcher, which stores the formatted date in the
            // parameter.
            mParamValue.setText(sdf.format(myCalendar.getTime()));
        };

        DatePickerDialog dpd =new DatePickerDialog(mActivity, date,
                myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH));
        dpd.show();
    }
}
