/*
 * Binds the user-defined fields of a sales opportunity to RecyclerView rows, each showing the
 * field description and an editable value. A field for which the Room handler returns predefined
 * values gets a spinner headed by a placeholder entry; otherwise it gets a text box, and db_Date
 * rows open a date picker when the box gains focus. Text changes, spinner choices and picked dates
 * are written straight into each row's UDFObject default value, so the caller reads results back
 * from getDataSet or mDataset. Each bind first strips the listeners and input type left by an
 * earlier bind of the recycled holder. The hosting SalesOpportunitiesActivity decides whether rows
 * are editable.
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
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.old_lib.objects.UDFObject;
import il.co.quatevo.old_lib.objects.udf.UDF1TableMain;
import il.co.quatevo.ux.sales_opportunities.SalesOpportunitiesActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Udf_Opportunities_Adapter extends RecyclerView.Adapter<Udf_Opportunities_Adapter.ViewHolder> {
  /**
   * Public and live: the listeners write into these UDFObject instances, so callers read the
   * results from here.
   */
  public ArrayList<UDFObject> mDataset;
  private Activity mActivity;
  private GeneralRoomHandler generalRoomHandler;
  private List<UDF1TableMain> udf1List;
  /**
   * Filled by the constructor with every field's entries; onBindViewHolder reads a local list of
   * the same name instead.
   */
  private List<UDF1TableMain> arr = new ArrayList<>();



  /**
   * Pools the spinner values of every field into one list, arr.
   */
  public Udf_Opportunities_Adapter(Activity activity,ArrayList<UDFObject> mDataset) {
    this.mActivity = activity;
    this.mDataset = mDataset;
    this.generalRoomHandler = new GeneralRoomHandler(activity.getApplication());
    udf1List = new ArrayList<>();
    // Runs one handler query per field at construction, so udf1List ends holding the last field's
    // list. A null mDataset throws at size().
    for (int i =0; i < mDataset.size();i++){
      udf1List = generalRoomHandler.getUDF1TableMainSpinnerList(mDataset.get(i).getFieldID(), mDataset.get(i).getTable());
      arr.addAll(udf1List);
    }
  }

  public ArrayList<UDFObject> getDataSet() {
    return mDataset;
  }

  public void setDataSet(ArrayList<UDFObject> dataset) {
    this.mDataset = dataset;
    notifyDataSetChanged();
  }



  // Create new views (invoked by the layout manager)
  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // create a new view
    View v = LayoutInflater.from(parent.getContext())
       .inflate(R.layout.list_udf_opportunities, parent, false);
    return new ViewHolder(v);
  }

  // Replace the contents of a view (invoked by the layout manager)
  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {
    // Holders are recycled here, so the watcher, focus listener and input type from the previous
    // bind are cleared first. Otherwise they would keep writing through the earlier row's
    // position.
    holder.udf_opportunities_item_value_et.removeTextChangedListener(holder.textWatcher);
    holder.udf_opportunities_item_value_et.setOnFocusChangeListener(null);
    holder.udf_opportunities_item_value_et.setInputType(holder.defaultInputType);
    holder.udf_opportunities_item_name_tv.setText(mDataset.get(position).getDescription());
    // The text is set before the new watcher is attached, so this initial value is not written
    // back as an edit.
    holder.udf_opportunities_item_value_et.setText(mDataset.get(position).getDefaultValue());
    // A field with predefined values shows the spinner over its own values.
    List<UDF1TableMain> arr = new ArrayList<>(generalRoomHandler.getUDF1TableMainSpinnerList(mDataset.get(position).getFieldID(), mDataset.get(position).getTable()));
    if (arr.size() > 0) {
      holder.udf_opportunities_item_value_et.setVisibility(View.GONE);
      holder.udf_item_spinner.setVisibility(View.VISIBLE);
      ArrayAdapter dataAdapter = new ArrayAdapter(mActivity, android.R.layout.simple_spinner_item, arr);
      // Runs on every bind against this row's own list, which the adapter just created also reads.
      arr.add(0,new UDF1TableMain("בחר "+mDataset.get(position).getDescription(),0,"",0,""));
      dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
      holder.udf_item_spinner.setAdapter(dataAdapter);

      // Indices count the placeholder at 0, so a stored value matching the handler's second entry
      // selects index 2. There is no break, so the last match wins.
      for (int i = 0; i < arr.size(); i++) {
        if (arr.get(i).getFldValue().equals(mDataset.get(position).getDefaultValue())) {
          holder.udf_item_spinner.setSelection(i);
        }
      }

      // The spinner also reports its initial selection through this listener. That first report
      // is skipped, so a stored value that matches no entry is kept until the user chooses one.
      holder.udf_item_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        private boolean initialSelection = true;

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
          if (initialSelection) {
            initialSelection = false;
            return;
          }
          // i indexes the displayed list, placeholder included, so choosing the placeholder stores
          // its value.
          mDataset.get(position).setDefaultValue(arr.get(i).getFldValue());
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
      });
    } else {
      holder.udf_item_spinner.setVisibility(View.GONE);
      holder.udf_opportunities_item_value_et.setVisibility(View.VISIBLE);
    }
    // Kept on the holder so the next bind can remove it. Writes the full text on every change
    // through the bound position.
    holder.textWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        mDataset.get(position).setDefaultValue(s.toString());

      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    };
    holder.udf_opportunities_item_value_et.addTextChangedListener(holder.textWatcher);
    String udfType = mDataset.get(position).getType();
    // A null type makes this String switch throw NullPointerException. Only db_Date gets extra
    // handling.
    switch (udfType) {
      case "db_Date":
        // The TYPE_NULL set on focus stays on the editor until the next bind restores
        // defaultInputType. The dialog always opens at today's date.
        holder.udf_opportunities_item_value_et.setOnFocusChangeListener((view, hasFocus) -> {
          if (hasFocus) {
            holder.udf_opportunities_item_value_et.setInputType(InputType.TYPE_NULL);
            final Calendar c = Calendar.getInstance();
            int mYear = c.get(Calendar.YEAR);
            int mMonth = c.get(Calendar.MONTH);
            int mDay = c.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog = new DatePickerDialog(mActivity, (view1, year, monthOfYear, dayOfMonth) -> {
              c.set(Calendar.YEAR, year);
              c.set(Calendar.MONTH, monthOfYear);
              c.set(Calendar.DAY_OF_MONTH, dayOfMonth);

              String myFormat = "dd/MM/yyyy";
              SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
              String admDate = sdf.format(c.getTime());

              // This setText also fires the text watcher, which stores the same date before the
              // next line does.
              holder.udf_opportunities_item_value_et.setText(admDate);
              mDataset.get(position).setDefaultValue(admDate);
            }, mYear, mMonth, mDay);
            datePickerDialog.show();
          }
        });
        break;
    }
    // The host must be a SalesOpportunitiesActivity or the cast throws. Its edit flag is read only
    // at bind time, so a change takes effect once the rows are rebound.
    if (((SalesOpportunitiesActivity) mActivity).is_edit_opportunity()) {
      holder.udf_opportunities_item_value_et.setEnabled(true);
      holder.udf_item_spinner.setEnabled(true);
    } else {
      holder.udf_opportunities_item_value_et.setEnabled(false);
      holder.udf_item_spinner.setEnabled(false);
    }

  }

  // Return the size of your dataset (invoked by the layout manager)
  @Override
  public int getItemCount() {
    return mDataset.size();
  }

  public class ViewHolder extends RecyclerView.ViewHolder {
    TextView udf_opportunities_item_name_tv;
    EditText udf_opportunities_item_value_et;
    Spinner udf_item_spinner;
    TextWatcher textWatcher;
    int defaultInputType;


    public ViewHolder(View itemView) {
      super(itemView);
      udf_opportunities_item_name_tv = itemView.findViewById(R.id.udf_opportunities_item_name_tv);
      udf_opportunities_item_value_et = itemView.findViewById(R.id.udf_opportunities_item_value_tv);
      // Captured before any bind changes it, so each rebind can undo the TYPE_NULL set for date
      // fields.
      defaultInputType = udf_opportunities_item_value_et.getInputType();
      udf_item_spinner = itemView.findViewById(R.id.udf_item_spinner);
      itemView.setOnClickListener(v -> {
      });
    }
  }
}
