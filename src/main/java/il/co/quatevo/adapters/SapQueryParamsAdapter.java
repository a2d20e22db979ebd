/*
 * Lists the parameter fields of one SAP query and lets the user fill each one in. The query is the
 * item at positionPicked in mDataSet; each row gets a label and an input built when the row is
 * bound. Every change to an input is written straight back into that field's paramString, whether
 * typed, picked from a selection dialog or chosen in the date picker. When an input gains focus,
 * the field's param type sets up the keyboard or opens a date picker, and its column name can open
 * a lookup dialog. Every method reads the same shared state: mDataSet indexed by positionPicked,
 * then by the row's adapter position.
 */
package il.co.quatevo.adapters;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Service;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.objects.QueryFields;
import il.co.quatevo.old_lib.objects.SalesMan;
import il.co.quatevo.old_lib.objects.SapQueryList;
import il.co.quatevo.old_lib.objects.Warehouse;
import il.co.quatevo.ux.DialogSelectBPCard;
import il.co.quatevo.ux.DialogSelectItem;
import il.co.quatevo.ux.DialogSelectSalesMan;
import il.co.quatevo.ux.settings.DialogSelectWarehouse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class SapQueryParamsAdapter extends RecyclerView.Adapter<SapQueryParamsAdapter.ViewHolder> {

    private Activity mActivity;
    /**
     * Held by reference and changed in place: values entered here are stored into its QueryFields
     * objects, so whoever passed the list in sees them.
     */
    private ArrayList<SapQueryList> mDataSet;
    /**
     * Index into mDataSet of the query whose fields are listed; every lookup goes through it, so
     * it must stay a valid index while the adapter is in use.
     */
    private int positionPicked;

    public SapQueryParamsAdapter(Activity activity, ArrayList<SapQueryList> sapQueryList, int positionPicked) {
        this.mActivity=activity;
        this.mDataSet=sapQueryList;
        this.positionPicked = positionPicked;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_sap_query_columns, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Label and input are new views made on each bind, not views from the inflated layout; the
        // block at the end of this method swaps them into the holder.
        final TextView tv_column_name = new TextView(mActivity);
        String columnName = mDataSet.get(positionPicked).getQueryFieldsArrayList().get(position).getParamTypeName();
        tv_column_name.setText(columnName);

        final EditText paramValue = new EditText(mActivity);

        // Only non-Date fields get their condition as hint text, so Date inputs stay blank until a
        // date is picked.
        if (!"Date".equals(mDataSet.get(positionPicked).getQueryFieldsArrayList().get(position).getParamType())) {
            paramValue.setHint(getHebrewCond(mDataSet.get(positionPicked).getQueryFieldsArrayList().get(position).getParamCond()));
        }


        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // These margins are raw pixels, not dp.
        llParams.setMargins(16, 2, 16, 2);
        paramValue.setLayoutParams(llParams);
        // Keyboard and picker setup is deferred to focus time, so the param type is read again
        // each time the input gains focus.
        setParamValueEditTextBehavior(holder, paramValue);

        paramValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, including setText calls from the pickers, and stores the
                // trimmed text into the field at the holder's current adapter position, so the
                // model never needs a separate save step.
                mDataSet.get(positionPicked).getQueryFieldsArrayList().get(holder.getAdapterPosition()).setParamString(paramValue.getText().toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Without removing the previous bind's views, a recycled holder would gain one more label
        // and input on every bind. The label goes to index 0 so it comes before parent_layout's
        // own children.
        if (holder.boundLabel != null) holder.parent_layout.removeView(holder.boundLabel);
        if (holder.boundInput != null) holder.paramLayout.removeView(holder.boundInput);
        holder.boundLabel = tv_column_name;
        holder.boundInput = paramValue;
        holder.parent_layout.addView(tv_column_name, 0);
        holder.paramLayout.addView(paramValue);

    }

    /**
     * Installs one focus listener per input. On gaining focus it runs two independent switches,
     * first on param type and then on param column, so one field can get both a keyboard setup and
     * a lookup dialog.
     */
    private void setParamValueEditTextBehavior(final ViewHolder holder, final EditText paramValue) {
        paramValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Service.INPUT_METHOD_SERVICE);
                if (hasFocus) { // When focused, set suggested pickers and keyboard by paramType (string / int / date)
                    // A null param type makes this switch throw NullPointerException; a type other
                    // than String, Int or Date leaves the input unchanged.
                    switch (mDataSet.get(positionPicked).getQueryFieldsArrayList().get(holder.getAdapterPosition()).getParamType()) {
                        case "String":
                            paramValue.setInputType(InputType.TYPE_CLASS_TEXT);
                            paramValue.setSelectAllOnFocus(true);
                            paramValue.setImeOptions(EditorInfo.IME_ACTION_DONE);
                            paramValue.setSingleLine();
                            paramValue.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                @Override
                                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                    // The && binds tighter than ||, so this reads as (Enter key
                                    // event) or (Done action); either one hides the keyboard.
                                    if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
                                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                    }
                                    // Returning false leaves the action unconsumed, so the default
                                    // editor handling still runs after the keyboard is hidden.
                                    return false;
                                }
                            });
                            break;
                        case "Int":
                            // The decimal flag lets fractional values be typed even for Int
                            // fields.
                            paramValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                            paramValue.setSelectAllOnFocus(true);
                            paramValue.setImeOptions(EditorInfo.IME_ACTION_DONE);
                            paramValue.setSingleLine();
                            paramValue.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                @Override
                                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                    if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                                        // A hardware Enter keeps focus on this same input, and
                                        // only the Done action hides the keyboard.
                                        paramValue.requestFocus();
                                    } else if (actionId == EditorInfo.IME_ACTION_DONE) {
                                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                                    }
                                    return false;
                                }
                            });
                            break;
                        case "Date":
                            // Date values come only from the picker, so the keyboard is closed
                            // before the dialog opens.
                            imm.hideSoftInputFromWindow(paramValue.getWindowToken(), 0);
                            chooseDate(paramValue, holder.getAdapterPosition());
                            break;
                    }

                    //  get dialog picker adjusted by the param column
                    switch (mDataSet.get(positionPicked).getQueryFieldsArrayList().get(holder.getAdapterPosition()).getParamColumn().toLowerCase()) {
                        // The column is lowercased first, so SlpCode and SLPCODE both land here;
                        // columns with no case open no dialog.
                        case "slpcode": // Sales Man code
                            new DialogSelectSalesMan(mActivity, new DialogSelectSalesMan.OnPick() {

                                @Override
                                public void onSalesManSelected(SalesMan selectedMan) {
                                    // setText fires the TextWatcher, which stores the chosen code
                                    // in this field's paramString.
                                    paramValue.setText(String.valueOf(selectedMan.slpCode));
                                }
                            }
                            ).show();
                            break;
                        case "whscode": // warehouse code
                            new DialogSelectWarehouse(mActivity, new DialogSelectWarehouse.Callback() {
                                @Override
                                public void OnWarehouseSelected(Warehouse selectedWarehouse) {
                                    paramValue.setText(String.valueOf(selectedWarehouse.WhsCode));

                                }
                            }
                            ).show();
                            break;
                        case "cardcode": // BPCard code
                            new DialogSelectBPCard(mActivity, new DialogSelectBPCard.OnBPCardSelectedListener() {
                                @Override
                                public void onBPCardSelected(BPCard selectedBPCard) {
                                    paramValue.setText(selectedBPCard.CardCode);
                                }
                            }
                            ).show();
                            break;
                        case "itemcode": // Item code
                            new DialogSelectItem(mActivity, new DialogSelectItem.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(Item selectedItem) {
                                    paramValue.setText(selectedItem.ItemCode);
                                }
                            }
                            ).show();
                            break;
                        default:
                            break;
                    }
                } else {
                    // Losing focus only hides the keyboard; the value is already stored by the
                    // watcher.
                    if (imm != null)
                        imm.hideSoftInputFromWindow(paramValue.getWindowToken(), 0);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // One row per parameter field of the picked query, not one per query in mDataSet.
        return mDataSet.get(positionPicked).getQueryFieldsArrayList().size();
    }

    /**
     * Shows a date picker and, on confirm, fills the input and the field at the given position.
     * That position is captured when focus arrived, not read again from the holder.
     */
    private void chooseDate(final EditText mParamValue, final int position) {
        final Calendar myCalendar = Calendar.getInstance();
        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                // monthOfYear is zero-based like Calendar.MONTH, so it can be passed straight
                // through.
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                String myFormat = "yyyy-MM-dd";
                // Dates are always written as yyyy-MM-dd, whatever the device's date display
                // style.
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());

                mParamValue.setText(sdf.format(myCalendar.getTime()));
                // setText has already triggered the watcher; this also stores the text directly
                // under the captured position.
                mDataSet.get(positionPicked).getQueryFieldsArrayList().get(position).setParamString(
                        mParamValue.getText().toString());
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Service.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mParamValue.getWindowToken(), 0);
            }

        };

        // myCalendar is created fresh on each call, so the dialog always opens on the current
        // date.
        new DatePickerDialog(mActivity, date, myCalendar
                .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)).show();

    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon_pr_param_date, icon_pr_param_keyboard, icon_pr_param_number;
        LinearLayout parent_layout, paramLayout;
        /**
         * The label and input added by the last bind, kept so the next bind can remove them from
         * their layouts.
         */
        TextView boundLabel;
        EditText boundInput;


        public ViewHolder(View itemView) {
            super(itemView);
            parent_layout = itemView.findViewById(R.id.parent_layout);
            paramLayout = itemView.findViewById(R.id.sap_query_card_param);

            icon_pr_param_date = itemView.findViewById(R.id.icon_pr_param_date);
            icon_pr_param_keyboard = itemView.findViewById(R.id.icon_pr_param_keyboard);
            icon_pr_param_number = itemView.findViewById(R.id.icon_pr_param_number);



        }//end of constructor

    }//end of inner class



    /**
     * Turns a condition code into a Hebrew label shown as the input's hint. A null code throws
     * NullPointerException from the switch.
     */
    private String getHebrewCond(String paramCond) {
        String cond = paramCond;

        switch (paramCond) {
            case "co_EQUAL":
                cond = "שווה ל";
                break;
            case "co_NOT_EQUAL":
                cond = "לא שווה ל";
                break;
            case "co_LESS_THAN":
                cond = "קטן מ";
                break;
            case "co_GRATER_THAN":
                cond = "גדול מ";
                break;
            case "co_LESS_EQUAL":
                cond = "קטן/שווה";
                break;
            case "co_GRATER_EQUAL":
                cond = "גדול/שווה";
                break;
            case "co_CONTAINS":
                cond = "מכיל את";
                break;
            case "co_START":
                cond = "מתחיל ב";
                break;
            case "co_END":
                cond = "נגמר ב";
                break;
        }

        // Codes not listed above are returned unchanged, so the raw code shows as the hint.
        return cond;
    }
}
