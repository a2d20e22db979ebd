/*
 * Collects a serial number and a manufacturer number for each unit of an item, one editable row
 * per ItemSerialDetails, and lets the user pick one bin location for all rows. Edits are written
 * back into mDataSet through text watchers that are attached only while a field has focus; a
 * barcode button on each row fills the fields by scanning. Pressing save on any row copies every
 * row into the Sales activity's selected serial numbers and clears the rows. It then either adds
 * the item to the document or, when baseDocType is 8, re-links line numbers and moves on to the
 * next entry of the activity's missingBCList. The bin picker fetches bins through
 * TaskGetBinAllocationList and shows them in a dialog built in code.
 */
package il.co.quatevo.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.edwardvanraak.materialbarcodescanner.MaterialBarcodeScanner;
import com.edwardvanraak.materialbarcodescanner.MaterialBarcodeScannerBuilder;

import il.co.quatevo.ApplicationLoader;
import il.co.quatevo.R;
import il.co.quatevo.old_lib.objects.BinAllocation;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.objects.ItemSerialDetails;
import il.co.quatevo.old_lib.tasks.TaskGetBinAllocationList;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.ux.sales.Sales;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SerialNumberEnterAdapter extends RecyclerView.Adapter<SerialNumberEnterAdapter.ViewHolder> {

    private Activity activity;
    /**
     * Rows being edited; the list is changed by the watchers, by bin selection and by the clear on
     * save.
     */
    private List<ItemSerialDetails> mDataSet;
    private List<ItemSerialDetails> tempList;
    private Dialog dialog;
    /**
     * Never assigned in this class; it is read as the index into the activity's missingBCList on
     * save.
     */
    int counter;
    /**
     * Chooses what save does: 8 takes the missingBCList path, and any other value adds the item to
     * the document.
     */
    int baseDocType;
    private Item item;
    /**
     * Last bin picked in the bin dialog.
     */
    private BinAllocation binAllocation;
    private SharedPreferences mSettingsPreferences;

    public SerialNumberEnterAdapter(Activity activity, Dialog dialog, List<ItemSerialDetails> dataSet,
                             Item item, int baseDocType) {

        this.activity = activity;
        this.mDataSet = dataSet;
        this.dialog = dialog;
        this.item = item;
        this.baseDocType = baseDocType;
        mSettingsPreferences = activity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
    }

    @NonNull
    @Override
    public SerialNumberEnterAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View cell = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.dialog_enter_serial_number_row, parent, false);
        return new SerialNumberEnterAdapter.ViewHolder(cell);
    }

    @Override
    public void onBindViewHolder(@NonNull SerialNumberEnterAdapter.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        // Only the first row shows the title block, so the item name appears once, as a header
        // above the list.
        if (position == 0) {
            holder.title_layout.setVisibility(View.VISIBLE);
        } else {
            holder.title_layout.setVisibility(View.GONE);
        }

        holder.title.setText(item.ItemName);


        // Rows are numbered from one: position 0 shows ".1".
        holder.lineNumber.setText(String.format(".%s", position + 1));
        // The bin text comes from the item, not the row, so every row shows the same value; with
        // no bin it shows the click-to-pick prompt.
        holder.binLocation.setText(((item.getBinLocation() != null && !item.getBinLocation().isEmpty()) ?
                item.getBinLocation() :
                activity.getResources().getString(R.string.click_to_pick_bin)));

        // Shows the stored values; user edits flow back only through the watchers set up below.
        holder.serial_edit_text.setText(mDataSet.get(position).getSerialNumber());
        holder.mnf_edit_text.setText(mDataSet.get(position).getMnfDate());

        // Copies each serial-number edit into the row at the bind-time position.
        TextWatcher tw1 = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mDataSet.get(position).setSerialNumber(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        // Copies each manufacturer-number edit into the same row via setMnfNum.
        TextWatcher tw2 = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mDataSet.get(position).setMnfNum(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        // The watcher is added on focus and removed on blur. This limits write-back to the field
        // the user is typing in, so text set on an unfocused view is not copied into mDataSet.
        holder.serial_edit_text.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                holder.serial_edit_text.addTextChangedListener(tw1);
            } else {
                holder.serial_edit_text.removeTextChangedListener(tw1);
            }
        });

        holder.mnf_edit_text.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                holder.mnf_edit_text.addTextChangedListener(tw2);
            } else {
                holder.mnf_edit_text.removeTextChangedListener(tw2);
            }
        });

        // Save on any row commits all rows, not just this one.
        holder.save.setOnClickListener(view -> {


            for (int i = 0; i < mDataSet.size(); i++) {


                // Checks both fields on each row in order and stops with an alert at the first row
                // where either one is empty.
                if (mDataSet.get(i).getMnfNum().isEmpty() || mDataSet.get(i).getSerialNumber().isEmpty()) {

                    AppUtils.showAlertDialog(activity, "נא למלא את כל השדות");
                    return;

                } else {

                    // The new ItemSerialDetails carries over only the item code, manufacturer
                    // number, serial number and line number; the bin fields are not copied.
                    ItemSerialDetails itemSerialDetails = new ItemSerialDetails();
                    itemSerialDetails.setItemCode(mDataSet.get(i).getItemCode());
                    itemSerialDetails.setMnfNum(mDataSet.get(i).getMnfNum());
                    itemSerialDetails.setSerialNumber(mDataSet.get(i).getSerialNumber());
                    itemSerialDetails.setLineNum(mDataSet.get(i).getLineNum());

                    ((Sales) activity).getSelectedSerialNumbers().add(itemSerialDetails);

                }


            }



            // The rows are emptied after copying, so getItemCount returns 0 from here on.
            mDataSet.clear();


            // Any type but 8 hands the item to the activity to be added to the document and closes
            // this dialog.
            if (baseDocType != 8) {
                ((Sales) activity).addItemToDocAfterAddingSerialOrBachNum(item);
                dialog.dismiss();
            } else if (baseDocType == 8) {

                // Every selected serial, including those from earlier saves, takes the line number
                // of the destination-list line with the same item code. If several lines share
                // that code, the last one in the list wins.
                for (int i = 0; i < ((Sales) activity).getSelectedSerialNumbers().size(); i++) {
                    for (int j = 0; j < ((Sales) activity).getDestList().size(); j++) {

                        if (((Sales) activity).getSelectedSerialNumbers().get(i).getItemCode().equals(((Sales)
                                activity).getDestList().get(j).getItemCode())) {
                            ((Sales) activity).getSelectedSerialNumbers().get(i)
                                    .setLineNum(((Sales) activity).getDestList().get(j).getLineNum());
                        }
                    }

                }

                ((Sales) activity).missingBCList.remove(counter);
                // After the entry at index counter is removed, the next dialog opens for the entry
                // that moved into that index, if any remain. With three entries and counter 0, the
                // second entry becomes index 0 and is shown next.
                if (((Sales) activity).missingBCList.size() > 0) {
                    ((Sales) activity).serialNumbersDialogForPurchases(((Sales) activity).missingBCList.get(counter));
                }

                dialog.dismiss();
            }
        });

        // Tapping the bin text opens the bin picker for this row and the whole list.
        holder.binLocation.setOnClickListener(view -> {

            allBinLocationDialog(holder, item, mDataSet);

        });


    }

    /**
     * Runs TaskGetBinAllocationList and, when the result arrives, parses the JSON, builds a dialog
     * with a scan button, a search box and the list of bins, and shows it. A chosen bin is written
     * to every row in list, to itemF and to the row's label.
     */
    private void allBinLocationDialog(ViewHolder holderF, Item itemF, List<ItemSerialDetails> list) {

        // The task runs on the thread-pool executor with an empty first argument and the stored
        // default warehouse id, or "00" when that setting is missing.
        new TaskGetBinAllocationList(activity, jsonString -> {

            try {
                JSONObject mainObject = new JSONObject(jsonString);
                // Bins come from the "List" array of the response; any entry whose
                // parcelJSONObject returns false is dropped.
                JSONArray jsonArray = mainObject.getJSONArray("List");

                List<BinAllocation> binAllocationList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    BinAllocation obj = new BinAllocation();
                    if (obj.parcelJSONObject(jsonArray.get(i).toString())) {
                        binAllocationList.add(obj);
                    }

                }

                Dialog builder = new Dialog(activity, R.style.CustomDialogStyle);


                LinearLayout wrapper = new LinearLayout(activity);
                wrapper.setLayoutParams(
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.MATCH_PARENT)
                );
                wrapper.setOrientation(LinearLayout.VERTICAL);


                // The RecyclerView gets a themed context so the scrollbar style applies.
                RecyclerView rv = new RecyclerView(new ContextThemeWrapper(activity, R.style.ScrollbarRecyclerView));
                LinearLayout.LayoutParams rv_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);

                rv.setLayoutParams(rv_params);
                rv.setHasFixedSize(true);


                rv.setLayoutManager(new LinearLayoutManager(activity));

                rv.addItemDecoration(new CustomDividerDecoration());


                // The selection callback applies the bin to all rows, not only the tapped one. It
                // replaces the item's bin list with this single bin, sets the item's bin code,
                // closes the dialog and rebinds every row. A null selection does nothing and
                // leaves the dialog open.
                BinAllocationAdapter adapter = new BinAllocationAdapter(binAllocationList, selectedBinAllocation -> {

                            final BinAllocation selectedObject = (BinAllocation) selectedBinAllocation;
                    if (selectedObject!=null) {
                        binAllocation = selectedObject;
                        for (int i = 0; i < list.size(); i++) {

                            list.get(i).setBinAllocationAbs(selectedObject.getAbsEntry());
                            list.get(i).setBinAllocationCode(selectedObject.getBinCode());
                        }
                        List<BinAllocation> bin = new ArrayList<>();
                        bin.add(selectedObject);

                        itemF.setBinAllocationList(bin);
                        itemF.setBinCode(selectedObject.getBinCode());
                        holderF.binLocation.setText(selectedObject.getBinCode());

                        builder.dismiss();

                                notifyDataSetChanged();

                    }
                        });

                rv.setAdapter(adapter);


                LinearLayout titleWrapper = new LinearLayout(activity);
                titleWrapper.setOrientation(LinearLayout.HORIZONTAL);
                titleWrapper.setBackgroundColor(0xfff09400);
                titleWrapper.setLayoutParams(
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT)
                );

                // Weight 1 makes the two title labels split the width left beside the fixed 50 dp
                // scan button.
                LinearLayout.LayoutParams weightParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT, 1);

                ImageButton barcodeICBTN = new ImageButton(activity);
                barcodeICBTN.setScaleType(ImageView.ScaleType.CENTER);
                barcodeICBTN.setBackground(new ColorDrawable(0));
                barcodeICBTN.setImageResource(R.drawable.ic_barcode_black_24dp);
                barcodeICBTN.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
                barcodeICBTN.setLayoutParams(new LinearLayout.LayoutParams(AppUtils.dp2px(activity, 50),
                        AppUtils.dp2px(activity, 50)));

                SearchView search = new SearchView(activity);
                search.setLayoutParams(
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT)
                );
                search.setIconifiedByDefault(false);
                search.setQueryHint(activity.getString(R.string.global_search));
                // The search filters the same binAllocationList and pushes the matches into rv's
                // adapter.
                search.setOnQueryTextListener(new BinAllocationSearchListener(this, binAllocationList, rv));

                // A scanned bin code only sets this row's label and closes the dialog; unlike a
                // tapped bin, it leaves the rows in list and the item unchanged.
                barcodeICBTN.setOnClickListener(v -> {
                    MaterialBarcodeScanner materialBarcodeScanner = new MaterialBarcodeScannerBuilder()
                            .withActivity(activity)
                            .withEnableAutoFocus(true)
                            .withBleepEnabled(true)
                            .withBackfacingCamera()
                            .withText(activity.getString(R.string.snd_scanning))
                            .withResultListener(barcode -> {
                                if (barcode != null) {
                                    if (barcode.rawValue != null && !barcode.rawValue.isEmpty()) {
                                        if (rv.getAdapter() != null) {
                                            holderF.binLocation.setText(barcode.rawValue);
                                            builder.dismiss();
                                        }
                                    }
                                }
                            })
                            .build();
                    // A failure to start the scanner is printed, and the dialog stays open.
                    try {
                        materialBarcodeScanner.startScan();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });

                TextView bincodeTitleTV = new TextView(activity);
                bincodeTitleTV.setTextColor(Color.WHITE);
                bincodeTitleTV.setText(ApplicationLoader.context.getString(R.string.bin_allocation));
                bincodeTitleTV.setGravity(Gravity.CENTER);
                bincodeTitleTV.setLayoutParams(weightParam);

                TextView inventoryTitle = new TextView(activity);
                inventoryTitle.setTextColor(Color.WHITE);
                inventoryTitle.setText(ApplicationLoader.context.getString(R.string.sync_bp_item_dialog_inventory));
                inventoryTitle.setText("קוד איתור");
                inventoryTitle.setGravity(Gravity.CENTER);
                inventoryTitle.setLayoutParams(weightParam);

                titleWrapper.addView(barcodeICBTN);
                titleWrapper.addView(bincodeTitleTV);
                titleWrapper.addView(inventoryTitle);


                // The dialog stacks, top to bottom, the title bar, the search box and the bin
                // list.
                wrapper.addView(titleWrapper);
                wrapper.addView(search);
                wrapper.addView(rv);
                builder.setContentView(wrapper);

                builder.show();

            } catch (JSONException e) {
                // A malformed response is printed, and no dialog appears.
                e.printStackTrace();
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "", mSettingsPreferences.getString("default_warehouse_id", "00"));

    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        private EditText serial_edit_text;
        private EditText mnf_edit_text;
        private ImageButton save;
        private ImageButton barcode;
        private TextView lineNumber;
        private TextView binLocation;
        private LinearLayout bin_location_layout;
        private LinearLayout parent;
        private LinearLayout title_layout;
        private TextView title;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);


            serial_edit_text = itemView.findViewById(R.id.serial_edit_text);
            mnf_edit_text = itemView.findViewById(R.id.mnf_edit_text);
            save = itemView.findViewById(R.id.save);
            barcode = itemView.findViewById(R.id.barcode);
            bin_location_layout = itemView.findViewById(R.id.bin_location_layout);
            binLocation = itemView.findViewById(R.id.bin_location_tv);
            lineNumber = itemView.findViewById(R.id.line_number);
            parent = itemView.findViewById(R.id.parent);
            title_layout = itemView.findViewById(R.id.title_layout);
            title = itemView.findViewById(R.id.title);

            // Bin section visibility is fixed when the holder is created, so a changed setting
            // shows only on newly created holders.
            if (mSettingsPreferences.getBoolean("display_bin_locations_in_document", false)) {
                bin_location_layout.setVisibility(View.VISIBLE);
            } else {
                bin_location_layout.setVisibility(View.GONE);
            }

            // First scan fills the manufacturer number, later scans the serial number
            barcode.setOnClickListener(view -> {
                MaterialBarcodeScanner materialBarcodeScanner = new MaterialBarcodeScannerBuilder()
                        .withActivity(activity)
                        .withEnableAutoFocus(true)
                        .withBleepEnabled(true)
                        .withBackfacingCamera()
                        .withText(activity.getString(R.string.snd_scanning))
                        .withResultListener(barcode -> {
                            if (barcode != null) {
                                // An empty or missing scan result changes neither field.
                                if (barcode.rawValue != null && !barcode.rawValue.isEmpty()) {
                                    if (mnf_edit_text.getText().toString().isEmpty()) {
                                        mnf_edit_text.setText(barcode.rawValue);
                                    } else {
                                        serial_edit_text.setText(barcode.rawValue);
                                    }
                                }
                            }
                        }).build();
                try {
                    materialBarcodeScanner.startScan();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }
}
