/*
 * Shows a document's user-defined fields as rows in a RecyclerView and writes each edit straight
 * back into the DocumentUDFLines objects it was given. The constructor loads each line's list of
 * allowed values through GeneralRoomHandler. onBindViewHolder then shows a Spinner when that list
 * is non-empty and an EditText otherwise. ViewHolder listeners set the EditText's input mode from
 * the line's type string and open a date picker for date lines. Because the adapter keeps the
 * caller's list itself, getDataSet returns the same elements holding the edited values.
 */
package il.co.quatevo.adapters;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.old_lib.objects.udf.DocumentUDFLines;
import il.co.quatevo.old_lib.objects.udf.UDF1TableMain;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Rows come from list_udf_items_line; each holder caches its name label, value field and choice
 * spinner.
 */
public class UDFDocumentLinesAdapter extends RecyclerView.Adapter<UDFDocumentLinesAdapter.ViewHolder> {
    private Activity mActivity;
    /**
     * Read only when a ViewHolder is constructed, so it disables the widgets of every holder this
     * adapter creates.
     */
    private boolean fieldsReadOnly;
    /**
     * This is the caller's list reference, not a copy, so setDefaultValue calls below change the
     * caller's objects.
     */
    private List<DocumentUDFLines> mDataSet;

    public UDFDocumentLinesAdapter(Activity activity, List<DocumentUDFLines> lines) {
        this(activity, lines, false);
    }

    public UDFDocumentLinesAdapter(Activity activity, List<DocumentUDFLines> lines, boolean fieldsReadOnly) {
        mActivity = activity;
        mDataSet = lines;
        this.fieldsReadOnly = fieldsReadOnly;
        // Each line's lookup by field ID and table runs synchronously here, once per line. Lines
        // passed later through setDataSet don't go through this step, so they must already carry
        // their choice list.
        GeneralRoomHandler generalRoomHandler = new GeneralRoomHandler(activity.getApplication());
        for (int i = 0; i < lines.size(); i++) {
            lines.get(i)
                    .setTableMainArrayList((ArrayList<UDF1TableMain>) generalRoomHandler.getUDF1TableMainSpinnerList(lines.get(i).getFieldID(), lines.get(i).getTable()));
        }
    }


    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Create a new view, which defines the UI of the list item
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_udf_items_line, viewGroup, false);

        return new ViewHolder(view);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        // This list decides the row's widget; an empty list means the field is typed freely.
        final List<UDF1TableMain> tableMainArrayList = mDataSet.get(position).getTableMainArrayList();
        final DocumentUDFLines documentUDFLines = mDataSet.get(position);
        // Get element from your dataset at this position and replace the
        // contents of the view with that element
        viewHolder.udf_items_line_item_name_tv.setText(documentUDFLines.getDescription());
        // The TextWatcher added in the ViewHolder also reacts to this setText.
        viewHolder.udf_items_line_item_value_et.setText(documentUDFLines.getDefaultValue());
        // Exactly one widget is visible: with an empty list the EditText shows and the spinner is
        // GONE; with three choices it is the reverse.
        viewHolder.udf_items_line_item_value_et.setVisibility(tableMainArrayList.size() > 0 ? View.GONE : View.VISIBLE);
        viewHolder.udf_items_line_spinner.setVisibility(tableMainArrayList.size() > 0 ? View.VISIBLE : View.GONE);

        if (tableMainArrayList.size() > 0) {
            // A fresh ArrayAdapter is built on every bind; ArrayAdapter labels each entry with its
            // toString().
            ArrayAdapter<UDF1TableMain> dataAdapter = new ArrayAdapter<>(mActivity,
                    android.R.layout.simple_spinner_item, tableMainArrayList);

            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            viewHolder.udf_items_line_spinner.setAdapter(dataAdapter);

            // The first entry whose value equals the line's current value is selected; later
            // duplicates are ignored, and with no match the spinner keeps its own default
            // selection.
            for (int i = 0; i < tableMainArrayList.size(); i++) {
                //noinspection ConstantConditions
                if (tableMainArrayList.get(i).getFldValue().equals(documentUDFLines.getDefaultValue())) {
                    viewHolder.udf_items_line_spinner.setSelection(i);
                    break;
                }
            }
            // The listener closes over this bind's line, so it is replaced when the holder is
            // rebound to another row.
            viewHolder.udf_items_line_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int childPosition, long id) {
                    // childPosition indexes tableMainArrayList directly because the spinner's
                    // adapter was built on that same list.
                    documentUDFLines.setDefaultValue(tableMainArrayList.get(childPosition).getFldValue());
                }


                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    /**
     * Returns the live list, including every value written back by the listeners.
     */
    public List<DocumentUDFLines> getDataSet() {
        return mDataSet;
    }

    /**
     * Swaps the reference and rebinds all rows; no per-line choice lists are loaded here.
     */
    public void setDataSet(ArrayList<DocumentUDFLines> dataSet) {
        mDataSet = dataSet;
        notifyDataSetChanged();
    }

    /**
     * Inner rather than static so its listeners can read fieldsReadOnly and mDataSet of the
     * enclosing adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView udf_items_line_item_name_tv;
        EditText udf_items_line_item_value_et;
        Spinner udf_items_line_spinner;

        public ViewHolder(View itemView) {
            super(itemView);

            udf_items_line_item_name_tv = itemView.findViewById(R.id.udf_items_line_item_name_tv);
            udf_items_line_item_value_et = itemView.findViewById(R.id.udf_items_line_item_value_et);
            udf_items_line_spinner = itemView.findViewById(R.id.udf_items_line_spinner);

            // Applied once per holder at creation, so recycled holders keep this state across
            // rows.
            if (fieldsReadOnly) {
                udf_items_line_item_value_et.setEnabled(false);
                udf_items_line_spinner.setEnabled(false);
            }

            // Fires on both gaining and losing focus; only the date branch looks at the focus
            // flag, so the other types reapply their input type either way.
            udf_items_line_item_value_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean focus) {
                    // A holder that is no longer tied to an adapter row has no line to look up.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // A type string matching no case changes nothing.
                    switch (mDataSet.get(getAdapterPosition()).getType()) {
                        case "db_Alpha":
                            udf_items_line_item_value_et.setInputType(InputType.TYPE_CLASS_TEXT);
                            return;
                        // Number input plus select-all means the first keystroke replaces the
                        // whole old value rather than appending to it.
                        case "db_Numeric":
                            AppUtils.showKeyboard(udf_items_line_item_value_et);
                            udf_items_line_item_value_et.setInputType(InputType.TYPE_CLASS_NUMBER);
                            udf_items_line_item_value_et.setSelectAllOnFocus(true);
                            udf_items_line_item_value_et.selectAll();
                            return;
                        case "db_Float":
                            AppUtils.showKeyboard(udf_items_line_item_value_et);
                            udf_items_line_item_value_et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                            udf_items_line_item_value_et.setSelectAllOnFocus(true);
                            udf_items_line_item_value_et.selectAll();
                            return;
                        case "db_Memo":
                            udf_items_line_item_value_et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                            return;
                        // Losing focus must not open a second date picker.
                        case "db_Date":
                            if (!focus) {
                                return;
                            }
                            AppUtils.hideKeyboard(udf_items_line_item_value_et, true);


                            udf_items_line_item_value_et.setCursorVisible(true);
                            // TYPE_NULL stops the keyboard from editing the text, so the date can
                            // only come from the picker.
                            udf_items_line_item_value_et.setInputType(InputType.TYPE_NULL);
                            // The picker starts on the current day, not on the date already in the
                            // field.
                            final Calendar myCalendar = Calendar.getInstance();
                            DatePickerDialog.OnDateSetListener date = (view1, year, monthOfYear, dayOfMonth) -> {
                                myCalendar.set(Calendar.YEAR, year);
                                myCalendar.set(Calendar.MONTH, monthOfYear);
                                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                // monthOfYear is zero-based like Calendar.MONTH, so day 5 with
                                // monthOfYear 2 becomes "05/03/" followed by the four-digit year.
                                // The TextWatcher then stores this text into the line.
                                udf_items_line_item_value_et.setText(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(myCalendar.getTime()));
                            };

                            new DatePickerDialog(mActivity, date, myCalendar
                                    .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                                    myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                            break;
                    }
                }
            });

            // The focus listener only fires when focus changes, so tapping an already focused date
            // field needs this click handler to reopen the picker.
            udf_items_line_item_value_et.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only date fields open a picker on click
                    switch (mDataSet.get(getAdapterPosition()).getType()) {
                        case "db_Alpha":
                            return;
                        case "db_Numeric":
                            return;
                        case "db_Float":
                            return;
                        case "db_Memo":
                            return;
                        case "db_Date":
                            break;
                        default:
                            return;
                    }
                    // Repeats the date setup from the focus branch so both entry paths behave the
                    // same.
                    udf_items_line_item_value_et.setCursorVisible(true);
                    udf_items_line_item_value_et.setInputType(InputType.TYPE_NULL);
                    final Calendar myCalendar = Calendar.getInstance();
                    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear,
                                              int dayOfMonth) {
                            myCalendar.set(Calendar.YEAR, year);
                            myCalendar.set(Calendar.MONTH, monthOfYear);
                            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            udf_items_line_item_value_et.setText(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(myCalendar.getTime()));
                        }

                    };

                    new DatePickerDialog(mActivity, date, myCalendar
                            .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                            myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                }
            });

            // Every text change, whether typed, set during bind or set by the date picker, becomes
            // the line's value.
            udf_items_line_item_value_et.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // The value is trimmed before storing, so typing "  12 " saves "12" while the
                    // field still shows the spaces.
                    mDataSet.get(getAdapterPosition()).setDefaultValue(udf_items_line_item_value_et.getText().toString().trim());
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
    }

}
