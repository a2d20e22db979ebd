/*
 * Shows a list of user-defined fields as RecyclerView rows. Each row has a label and either a text
 * editor or, when the Room handler returns predefined values for the field, a spinner. Text
 * watchers, spinner choices, the date picker and setDefultValue all write back into the row's
 * UDFObject as its default value, and record the field ID once in changed_items_ids;
 * getEditedItemsList later turns those IDs back into the matching objects. With the five-argument
 * constructor and a non-null item list, pickValues chooses between a checkbox mode that toggles
 * each field's checked flag and a value-entry mode that shows editors only for checked fields. A
 * short click stores the row's position in the static set_value_position, which setDefultValue
 * then targets, so a click must come before that call.
 */
package il.co.quatevo.adapters;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.objects.UDFList;
import il.co.quatevo.old_lib.objects.UDFObject;
import il.co.quatevo.old_lib.objects.udf.UDF1TableMain;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Udf_Generic_Adapter extends RecyclerView.Adapter<Udf_Generic_Adapter.ItemsViewHolder> {
    /**
     * udf_list is the live list shown and edited in place; only_edited_items_list is rebuilt by
     * each getEditedItemsList call.
     */
    private ArrayList<UDFObject> udf_list, only_edited_items_list;
    /**
     * Overwritten by every onCreateViewHolder call, so it refers only to the most recently created
     * holder.
     */
    private ItemsViewHolder holder;
    /**
     * items is only tested for null: together with pickValues it selects the display mode, and
     * null leaves both mode branches in onBindViewHolder off.
     */
    private List<Item> items;
    private boolean pickValues;

    /**
     * Static but assigned by each constructor, so every instance resolves clicked rows against the
     * RecyclerView given to the most recently constructed adapter.
     */
    private static RecyclerView recyclerView;
    /**
     * Row index that setDefultValue writes to: the row last clicked. Static, so it is shared
     * across instances.
     */
    private static int set_value_position;
    private Activity activity;

    private GeneralRoomHandler generalRoomHandler;

    /**
     * Field IDs of edited rows, each stored once, in order of first edit.
     */
    private List<Integer> changed_items_ids;
    private SharedPreferences sharedPreferences;

    //	 constructor

    /**
     * @param activity:  The activity that has called this adapter
     * @param udf_list:  The UDF field List
     * @param recyclerView: The Recycler View that holds this adapter
     */
    public Udf_Generic_Adapter(Activity activity, ArrayList<UDFObject> udf_list, RecyclerView recyclerView) {
        this.udf_list = udf_list;
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.only_edited_items_list = new ArrayList<>();
        this.changed_items_ids = new ArrayList<>();
        this.generalRoomHandler = new GeneralRoomHandler(this.activity.getApplication());
    }

    public Udf_Generic_Adapter(Activity activity, ArrayList<UDFObject> udf_list, RecyclerView recyclerView,
                               List<Item> items, boolean pickValues) {
        this.udf_list = udf_list;
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.only_edited_items_list = new ArrayList<>();
        this.changed_items_ids = new ArrayList<>();
        this.items = items;
        this.pickValues = pickValues;
        this.generalRoomHandler = new GeneralRoomHandler(this.activity.getApplication());
        // Runs once, before any bind, so value-entry mode starts with every field's default value
        // set to "". With pickValues true the stored values are kept.
        if (items != null && !pickValues && udf_list != null) {
            for (UDFObject udfObject : udf_list) {
                udfObject.setDefaultValue("");
            }
        }
    }

    @Override
    public ItemsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each holder gets its own click callback, which reads and changes udf_list through the
        // adapter.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.udf_object_item_layout, parent, false);
        holder = new ItemsViewHolder(activity, view, new ItemsViewHolder.MyViewHolderClicks() {
            @Override
            public void onShortClick(View caller) {
                // The caller is the row's itemView, so its layout position in the static
                // recyclerView is used directly as the index into udf_list.
                int position = recyclerView.getChildLayoutPosition(caller);
                UDFObject i = udf_list.get(position);
                // The clicked row is the one a later setDefultValue writes to.
                set_value_position = position;
                // No type-specific click handling; a click otherwise only toggles the selection
                switch (i.getType() == null ? "" : i.getType()) {
                    case "db_Alpha":

                        break;
                    case "db_Numeric":

                        break;
                    case "db_Date":

                        break;
                }

                if (i.isSelected())
                    i.setSelected(false);
                else
                    i.setSelected(true);
            }

            @Override
            public void onLongClick(View caller) {
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(final ItemsViewHolder itemsViewHolder, final int position) {
        // The label is the description followed by a colon.
        itemsViewHolder.udf_item_name_tv.setText(udf_list.get(position).getDescription() + ":");
        itemsViewHolder.udf_item_value_tv.setText(udf_list.get(position).getDefaultValue());
        // Keeps RecyclerView from recycling this holder. The listeners added below capture
        // position and are never removed, so they stay tied to this row.
        itemsViewHolder.setIsRecyclable(false);

        // Value-entry mode: stored values are cleared once when the adapter is created, so fields
        // start empty. The editor is shown only for checked fields.
        if (items != null && !pickValues) {
            itemsViewHolder.udf_item_value_tv.setVisibility(udf_list.get(position).isChecked() ? View.VISIBLE : View.GONE);
            itemsViewHolder.udf_item_value_tv.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Uses the holder's current adapter position at each change and stores the
                    // trimmed text, but does not record the field in changed_items_ids. Where a
                    // type watcher below is also attached, its afterTextChanged runs after this
                    // onTextChanged and stores the untrimmed text.
                    udf_list.get(itemsViewHolder.getAdapterPosition()).setDefaultValue(itemsViewHolder.udf_item_value_tv.getText().toString().trim());
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        }
        if (items != null && pickValues) {
            itemsViewHolder.udf_item_value_tv.setText("");
            // In picking mode the row shows a checkbox bound to the field's checked flag, in place
            // of value text.
            itemsViewHolder.item_udf_checkbox.setVisibility(View.VISIBLE);
            itemsViewHolder.item_udf_checkbox.setChecked(udf_list.get(position).isChecked());
            itemsViewHolder.item_udf_checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // Writes through the bound position, then rebinds every row so each view reflects
                // the new flags.
                udf_list.get(position).setChecked(isChecked);
                notifyDataSetChanged();
            });
            if (!activity.getResources().getBoolean(R.bool.is_tablet)) {
                // On non-tablet layouts the checkbox wraps its content with a right margin of 16
                // pixels.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, 0, 16, 0);
                itemsViewHolder.item_udf_checkbox.setLayoutParams(params);
            }
            itemsViewHolder.parent_card_view.setVisibility(View.GONE);
        }

        // Queried on every bind. The cast needs the handler to return an ArrayList, otherwise it
        // throws ClassCastException.
        final ArrayList<UDF1TableMain> udfList = (ArrayList<UDF1TableMain>)
                generalRoomHandler.getUDF1TableMainSpinnerList(udf_list.get(position).getFieldID(), udf_list.get(position).getTable());

        // A non-empty list switches the row to spinner input and hides the editor, overriding the
        // visibility set above for checked fields.
        if (udfList.size() > 0) {
            itemsViewHolder.udf_item_value_tv.setVisibility(View.GONE);
            itemsViewHolder.udf_item_spinner.setVisibility(View.VISIBLE);
            ArrayAdapter dataAdapter = new ArrayAdapter(activity, android.R.layout.simple_spinner_item, udfList);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            itemsViewHolder.udf_item_spinner.setAdapter(dataAdapter);

            // There is no break, so with duplicates the last match wins: values A, B, A with
            // default A select index 2. With no match the spinner stays on its first entry. Each
            // entry's fldValue must be non-null for equals to be called.
            for (int i = 0; i < udfList.size(); i++) {
                if (udfList.get(i).getFldValue().equals(udf_list.get(position).getDefaultValue())) {
                    itemsViewHolder.udf_item_spinner.setSelection(i);
                }
            }

            // Spinner also reports its initial selection through this listener. That first report
            // is skipped, so only a user choice stores the value and marks the row changed.
            itemsViewHolder.udf_item_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                private boolean initialSelection = true;

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    if (initialSelection) {
                        initialSelection = false;
                        return;
                    }
                    // Stores the chosen entry's value, then adds the field ID only if it is
                    // absent. For example, IDs [4, 7] with field 7 stay [4, 7], and with field 9
                    // become [4, 7, 9].
                    udf_list.get(position).setDefaultValue(udfList.get(i).getFldValue());

                    boolean contain = false;
                    for (int j = 0; j < changed_items_ids.size(); j++) {
                        if (changed_items_ids.get(j) == udf_list.get(position).getFieldID()) {
                            contain = true;
                        }
                    }
                    if (!contain) {
                        changed_items_ids.add(udf_list.get(position).getFieldID());
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        } else {
            itemsViewHolder.udf_item_spinner.setVisibility(View.GONE);
        }

        // Type-specific handling is attached even on spinner rows, where the editor is hidden.
        UDFObject udf = udf_list.get(position);
        if (udf.getType() != null) {
            switch (udf.getType()) {
                case "db_Numeric":
                    // The raw input type only switches the keyboard to a phone pad; the text is
                    // not checked to be numeric.
                    itemsViewHolder.udf_item_value_tv.setRawInputType(InputType.TYPE_CLASS_PHONE);
                    TextWatcher numericTextWatcher = new TextWatcher() {
                        @Override
                        public void afterTextChanged(Editable s) {
                            // Stores the whole text after each change and records the field ID
                            // once, the same way as the spinner listener.
                            udf_list.get(position).setDefaultValue(s.toString());

                            boolean contain = false;
                            for (int j = 0; j < changed_items_ids.size(); j++) {
                                if (changed_items_ids.get(j) == udf_list.get(position).getFieldID()) {
                                    contain = true;
                                }
                            }
                            if (!contain) {
                                changed_items_ids.add(udf_list.get(position).getFieldID());
                            }
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }
                    };
                    itemsViewHolder.udf_item_value_tv.addTextChangedListener(numericTextWatcher);
                    break;
                case "db_Date":
                    // The picker opens whenever the editor gains focus. TYPE_NULL stops the soft
                    // keyboard from editing this field. The dialog always starts at today's date,
                    // not at the stored value.
                    itemsViewHolder.udf_item_value_tv.setOnFocusChangeListener((view, hasFocus) -> {
                        if (hasFocus) {
                            itemsViewHolder.udf_item_value_tv.setInputType(InputType.TYPE_NULL);
                            final Calendar c = Calendar.getInstance();
                            int mYear = c.get(Calendar.YEAR);
                            int mMonth = c.get(Calendar.MONTH);
                            int mDay = c.get(Calendar.DAY_OF_MONTH);

                            // Calendar months are zero-based and the dialog reports them the same
                            // way, so the values pass straight through.
                            DatePickerDialog datePickerDialog = new DatePickerDialog(activity, (view1, year, monthOfYear, dayOfMonth) -> {
                                c.set(Calendar.YEAR, year);
                                c.set(Calendar.MONTH, monthOfYear);
                                c.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                                // Two-digit day, two-digit month and four-digit year separated by
                                // slashes, formatted in the default locale.
                                String myFormat = "dd/MM/yyyy";
                                SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
                                String admDate = sdf.format(c.getTime());

                                itemsViewHolder.udf_item_value_tv.setText(admDate);
                                udf_list.get(position).setDefaultValue(admDate);

                                boolean contain = false;
                                for (int j = 0; j < changed_items_ids.size(); j++) {
                                    if (changed_items_ids.get(j) == udf_list.get(position).getFieldID()) {
                                        contain = true;
                                    }
                                }
                                if (!contain) {
                                    changed_items_ids.add(udf_list.get(position).getFieldID());
                                }
                            }, mYear, mMonth, mDay);
                            datePickerDialog.show();
                        }
                    });
                    break;
                case "db_Alpha":
                    // Free text: the same storing and recording as the numeric watcher, with no
                    // keyboard change.
                    TextWatcher textWatcher = new TextWatcher() {
                        @Override
                        public void afterTextChanged(Editable s) {
                            udf_list.get(position).setDefaultValue(s.toString());

                            boolean contain = false;
                            for (int j = 0; j < changed_items_ids.size(); j++) {
                                if (changed_items_ids.get(j) == udf_list.get(position).getFieldID()) {
                                    contain = true;
                                }
                            }
                            if (!contain) {
                                changed_items_ids.add(udf_list.get(position).getFieldID());
                            }
                        }

                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }
                    };
                    itemsViewHolder.udf_item_value_tv.addTextChangedListener(textWatcher);
                    break;
            }
        } else {
            // A null type is handled as free text. A non-null type other than the three cases
            // above gets no listener, so its typed edits are not recorded in changed_items_ids.
            TextWatcher textWatcher = new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    udf_list.get(position).setDefaultValue(s.toString());

                    boolean contain = false;
                    for (int j = 0; j < changed_items_ids.size(); j++) {
                        if (changed_items_ids.get(j) == udf_list.get(position).getFieldID()) {
                            contain = true;
                        }
                    }
                    if (!contain) {
                        changed_items_ids.add(udf_list.get(position).getFieldID());
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            };
            itemsViewHolder.udf_item_value_tv.addTextChangedListener(textWatcher);
        }

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return udf_list.size();
    }

    /**
     * Targets the row of the last short click in any instance. set_value_position is a static int
     * starting at 0, so without a click the first row is changed. It records the field ID once,
     * then rebinds every row so the new value shows.
     */
    public void setDefultValue(String value) {
        udf_list.get(set_value_position).setDefaultValue(value);

        boolean contain = false;
        for (int j = 0; j < changed_items_ids.size(); j++) {
            if (changed_items_ids.get(j) == udf_list.get(set_value_position).getFieldID()) {
                contain = true;
            }
        }
        if (!contain) {
            changed_items_ids.add(udf_list.get(set_value_position).getFieldID());
        }

        this.notifyDataSetChanged();
    }

    /**
     * For each recorded ID, in recorded order, appends the first row with that field ID.
     * only_edited_items_list is rebuilt on each call.
     */
    public UDFList getEditedItemsList() {
        only_edited_items_list = new ArrayList<>();
        if (changed_items_ids == null) {
            changed_items_ids = new ArrayList<>();
        }

        if (udf_list == null) {
            udf_list = new ArrayList<>();
        }

        for (int i = 0; i < changed_items_ids.size(); i++) {
            for (int j = 0; j < udf_list.size(); j++) {
                // For example, recorded IDs [7, 4] over rows with IDs 4, 7, 7 return the first row
                // with ID 7, then the row with ID 4.
                if (changed_items_ids.get(i) == udf_list.get(j).getFieldID()) {
                    only_edited_items_list.add(udf_list.get(j));

                    break;
                }
            }
        }

        UDFList unable_list = new UDFList();
        unable_list.setList(only_edited_items_list);
        return unable_list;
    }

    /**
     * Returns the live list, not a copy, so the caller's changes show on the next bind.
     */
    public ArrayList<UDFObject> getDataSet() {
        return udf_list;
    }

    /**
     * changed_items_ids is not cleared here. Recorded IDs are matched against whichever list is
     * current when getEditedItemsList runs.
     */
    public void setDataSet(ArrayList<UDFObject> filtered_items_list) {
        this.udf_list = filtered_items_list;
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Only delegates. The static recyclerView still holds the one given to the last
        // constructor.
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Looks up the row's views once and forwards clicks on the whole row to the callback supplied
     * by the adapter.
     */
    public static class ItemsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private TextView udf_item_name_tv;
        private EditText udf_item_value_tv;
        private Spinner udf_item_spinner;
        private CheckBox item_udf_checkbox;
        private CardView parent_card_view;

        public MyViewHolderClicks myViewHolderClicks;

        public ItemsViewHolder(Context context, View itemView, MyViewHolderClicks myViewHolderClicks) {
            super(itemView);
            udf_item_name_tv = itemView.findViewById(R.id.udf_item_name_tv);
            udf_item_value_tv = itemView.findViewById(R.id.udf_item_value_tv);
            udf_item_spinner = itemView.findViewById(R.id.udf_item_spinner);
            item_udf_checkbox = itemView.findViewById(R.id.item_udf_checkbox);
            parent_card_view = itemView.findViewById(R.id.parent_card_view);

            this.myViewHolderClicks = myViewHolderClicks;

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            myViewHolderClicks.onShortClick(view);
        }

        @Override
        public boolean onLongClick(View view) {
            myViewHolderClicks.onLongClick(view);
            // Returning true consumes the long press, so no short click follows it.
            return true;
        }

        /**
         * Callback pair through which the adapter receives row clicks.
         */
        public interface MyViewHolderClicks {
            void onShortClick(View caller);

            void onLongClick(View caller);
        }
    }

    /**
     * The same live list that getDataSet returns.
     */
    public ArrayList<UDFObject> getList() {
        return udf_list;
    }
}
