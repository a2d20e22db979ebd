/*
 * Shows the document items that still need batch numbers and lets the user pick batches for one
 * item at a time. Each bound row starts a background task that fetches that item's batch numbers,
 * fills a nested BatchNumbersAdapter, and wires a search field and barcode scanner that filter the
 * list. Chosen batches go into the Sales activity's batchNumberPicked list, or into this adapter's
 * batchNumberArrayList when the host is CollectionActivity. Saving removes the first row and
 * rebinds, so the next item becomes active. After the last save the collected batches are set on
 * the document and the dialog closes, and under Sales document creation also continues.
 */
package il.co.quatevo.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.edwardvanraak.materialbarcodescanner.MaterialBarcodeScanner;
import com.edwardvanraak.materialbarcodescanner.MaterialBarcodeScannerBuilder;

import il.co.quatevo.ApplicationLoader;
import il.co.quatevo.R;
import il.co.quatevo.objects.DocumentType;
import il.co.quatevo.old_lib.objects.BatchNumber;
import il.co.quatevo.old_lib.objects.BatchNumberList;
import il.co.quatevo.old_lib.objects.Document;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.tasks.TaskGetItemBatchNumbersWithBinAllocations_;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.ux.sales.Sales;
import il.co.quatevo.ux.wms.collection.CollectionActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MissingBatchNumItemsAdapter extends RecyclerView.Adapter<MissingBatchNumItemsAdapter.ViewHolder> {

    /**
     * Items still lacking batches. Save removes entries from this list, so its size drives
     * getItemCount and decides when the dialog closes.
     */
    private final ArrayList<Item> mDataSet;
    private final Document document;
    private final DialogFragment dialog;
    private final Activity activity;
    /**
     * Batch selections gathered outside Sales. It is null unless passed to the second constructor
     * or created by the CollectionActivity selection callback. When it is non-null, save finishes
     * the row whatever the list holds.
     */
    public ArrayList<BatchNumber> batchNumberArrayList;
    /**
     * Business partner code sent with the batch request, used only in the filter built at the end
     * of onBindViewHolder.
     */
    private String bp_code;

    private SharedPreferences mSettingsPreferences;

    /**
     * Shared by every row and replaced by whichever row's load finishes last. The search filter
     * set before the load reads this field.
     */
    BatchNumberList batchNumberList;


    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView itemName;
        private final TextView quantityTitle;
        private final TextView lineNumber;
        /**
         * Captured before any bind, so a recycled holder that was greyed for an inactive row can
         * get its original colors back when it becomes row 0.
         */
        private final ColorStateList itemNameColors;
        private ImageView save;
        private SearchView searchView;
        private ImageView barcodeButton;
        final RecyclerView recyclerView;

        public ViewHolder(View view) {
            super(view);
            itemName = view.findViewById(R.id.drawer_name);
            itemNameColors = itemName.getTextColors();
            quantityTitle = view.findViewById(R.id.quantityTitle);
            lineNumber = view.findViewById(R.id.line_number);
            save = view.findViewById(R.id.save_row);
            searchView = view.findViewById(R.id.search_batch_list);
            barcodeButton = view.findViewById(R.id.batcode_batch_list);
            recyclerView = view.findViewById(R.id.missing_bn_recycler);
            recyclerView.setHasFixedSize(true);
            // Each row owns its nested batch list. Its adapter is attached only after that row's
            // load succeeds.
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            recyclerView.addItemDecoration(new CustomDividerDecoration(16,16));


            // A scanned barcode is put into the search field to filter the batch list
            barcodeButton.setOnClickListener(v -> {
                MaterialBarcodeScanner materialBarcodeScanner = new MaterialBarcodeScannerBuilder()
                        .withActivity(activity)
                        .withEnableAutoFocus(true)
                        .withBleepEnabled(true)
                        .withBackfacingCamera()
                        .withText(activity.getString(R.string.snd_scanning))
                        .withResultListener(barcode -> {
                            if (barcode != null && barcode.rawValue != null && !barcode.rawValue.isEmpty()) {
                                if (recyclerView.getAdapter() != null) {
                                    // Passing false still fires onQueryTextChange, so the scanned
                                    // value runs through whichever filter listener is installed.
                                    // The adapter check ignores scans made before the batch list
                                    // loaded.
                                    searchView.setQuery(barcode.rawValue, false);
                                }

                            }
                        }).build();
                try {
                    // If the scanner cannot start, the exception is printed and the click has no
                    // other effect.
                    materialBarcodeScanner.startScan();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

        }
    }

    /**
     * Leaves batchNumberArrayList null. Selections then live in Sales.batchNumberPicked, or in a
     * list the CollectionActivity callback creates on first use.
     */
    public MissingBatchNumItemsAdapter(Activity context, ArrayList<Item> dataSet, Document doc, DialogFragment frag, String cardCode) {
        this.mDataSet = dataSet;
        this.activity = context;
        this.document = doc;
        this.dialog = frag;
        this.bp_code = cardCode;
        mSettingsPreferences = context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Supplies an existing batch list. Because it is non-null, save can finish rows for hosts
     * other than Sales.
     */
    public MissingBatchNumItemsAdapter(Activity context, ArrayList<Item> dataSet, Document doc, DialogFragment frag, String cardCode, ArrayList<BatchNumber> list) {
        this.mDataSet = dataSet;
        this.activity = context;
        this.document = doc;
        this.dialog = frag;
        this.bp_code = cardCode;
        this.batchNumberArrayList = list;
        mSettingsPreferences = context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.missing_bn_num_row, viewGroup, false);

        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        Item item = mDataSet.get(position);
        holder.itemName.setText(item.getItemName());
        // Position 0 shows as ".1" and position 2 as ".3".
        holder.lineNumber.setText(String.format(".%s", position + 1));
        if (position == 0) {
            // Only the active row gets the counter text with the item quantity. The same view is
            // passed to the nested BatchNumbersAdapter.
            holder.quantityTitle.setText("נבחר 0 מתוך " + item.getQuantity());
        }
        // Only the first row is active; the rest are shown greyed out
        if (position == 0) {

            // Colors are restored because this holder may have been greyed while bound to a later
            // row.
            holder.itemName.setTextColor(holder.itemNameColors);
            holder.recyclerView.setVisibility(View.VISIBLE);
            holder.searchView.setVisibility(View.VISIBLE);
            holder.barcodeButton.setVisibility(View.VISIBLE);
            holder.save.setVisibility(View.VISIBLE);
        } else {
            holder.itemName.setTextColor(Color.GRAY);
            holder.recyclerView.setVisibility(View.GONE);
            holder.searchView.setVisibility(View.GONE);
            holder.barcodeButton.setVisibility(View.GONE);
            holder.save.setVisibility(View.GONE);
        }

        // Save is visible only on row 0, so position is 0 here and the first item is the one
        // removed.
        holder.save.setOnClickListener(v -> {
            // Under Sales, at least one picked batch for any item is needed before saving. Other
            // hosts go straight through.
            if (!(activity instanceof Sales) || ((Sales) activity).batchNumberPicked.size() != 0) {

                if (activity instanceof Sales) {
                    item.setBC(true);
                    // Removing row 0 and then calling notifyDataSetChanged rebinds every row, so
                    // the next item moves to position 0 and becomes active. With three items, one
                    // save leaves two, and the former second item is now editable.
                    mDataSet.remove(position);
                    if (mDataSet.size() == 0) {
                        // Last item done: the picked batches are set on the document, and document
                        // creation continues before the dialog closes.
                        document.setBatch_number_list(((Sales) activity).batchNumberPicked);
                        ((Sales) activity).continueCreateDocumentCopyTo(document);
                        dialog.dismiss();

                    } else {
                        holder.quantityTitle.setText("");
                        notifyDataSetChanged();
                    }
                }
                if (batchNumberArrayList != null) {
                    item.setBC(true);
                    mDataSet.remove(position);
                    if (mDataSet.size() == 0) {
                        // The collected list becomes the document's batch list once the last row
                        // is saved.
                        document.setBatch_number_list(batchNumberArrayList);
                        dialog.dismiss();
                    } else {
                        notifyDataSetChanged();
                    }
                }


            } else {
                AppUtils.showSnackBar(dialog.getDialog().getWindow().getDecorView(), activity.getResources().getString(R.string.enter_batch_number));
            }
        });

        String[] strings = {item.getItemCode()};

        // The result arrives as a JSON string. Only an Error object with ErrorCode 0 leads to
        // parsing the List array. A non-zero code, a failed parse or a JSONException leaves the
        // row without a batch adapter, so scans are ignored and the pre-load search listener stays
        // in place.
        TaskGetItemBatchNumbersWithBinAllocations_ task = new TaskGetItemBatchNumbersWithBinAllocations_(activity,output -> {
            try {
                JSONObject object = new JSONObject(output);
                JSONObject errorObj = object.getJSONObject("Error");
                if (errorObj.getInt("ErrorCode") == 0) {
                    JSONArray respList = object.getJSONArray("List");
                    BatchNumberList loadedList = new BatchNumberList();
                    // The field is set before parsing, so even a failed parse replaces the shared
                    // list the pre-load filter reads.
                    batchNumberList = loadedList;
                    if (loadedList.parcelJSONObject(respList.toString())) {


                        // The item quantity string is parsed as a double for the nested adapter.
                        // The callback receives a BatchNumberList, treated here as the item's
                        // chosen batches.
                        holder.recyclerView.setAdapter(new BatchNumbersAdapter(activity, Double.parseDouble(item.getQuantity()), item, loadedList,
                                holder.quantityTitle, batchNumberList -> {
                            if (activity instanceof Sales) {
                                // An empty selection clears the whole picked list, including
                                // batches picked for other items.
                                if (batchNumberList.getBatchNumbers().size() > 0) {
                                    // The loop walks backwards so each removal leaves the entries
                                    // not yet visited at their indices. It drops earlier picks
                                    // with the same item code before the new ones are added.
                                    for (int i = ((Sales) activity).batchNumberPicked.size() - 1; i >= 0; i--) {
                                        if (((Sales) activity).batchNumberPicked.get(i).getItemCode().equals(item.ItemCode)) {
                                            ((Sales) activity).batchNumberPicked.remove(i);
                                        }
                                    }
                                    if (((Sales) activity).globalDocumentType != DocumentType.RETURNS) {
                                        ((Sales) activity).batchNumberPicked.addAll(batchNumberList.getBatchNumbers());
                                    } else {
                                        ((Sales) activity).batchNumberPicked.addAll(batchNumberList.getBatchNumbers());

                                    }
                                } else {
                                    ((Sales) activity).batchNumberPicked.clear();
                                }
                            } else if (activity instanceof CollectionActivity) {

                                if (batchNumberList.getBatchNumbers().size() > 0) {
                                    for (int i = 0; i < batchNumberList.getBatchNumbers().size(); i++) {
                                        // Each chosen batch is stamped with the item's line
                                        // number. The replacement step below matches on it, so two
                                        // lines of the same item keep separate batches.
                                        batchNumberList.getBatchNumbers().get(i).setLineNum(item.getLineNum());
                                    }

                                    if (batchNumberArrayList == null) {
                                        batchNumberArrayList = new ArrayList<>();
                                    }
                                    // Earlier selections for the same item line are replaced by this one.
                                    for (int i = batchNumberArrayList.size() - 1; i >= 0; i--) {
                                        if (batchNumberArrayList.get(i).getItemCode().equals(item.ItemCode)
                                                && batchNumberArrayList.get(i).getLineNum() == item.getLineNum()) {
                                            batchNumberArrayList.remove(i);
                                        }
                                    }
                                    batchNumberArrayList.addAll(batchNumberList.getBatchNumbers());
                                } else if (batchNumberArrayList != null) {
                                    // An empty selection clears the entire list, for every item
                                    // and line.
                                    batchNumberArrayList.clear();
                                }
                            }
                        }));

                        // Replaces the pre-load listener, so filtering now reads this row's own
                        // loadedList instead of the shared field.
                        holder.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                            BatchNumberList tempList;

                            @Override
                            public boolean onQueryTextSubmit(String query) {
                                // Returning true marks submit as handled, so SearchView takes no
                                // default action. Filtering happens on every change instead.
                                return true;
                            }

                            @Override
                            public boolean onQueryTextChange(String newText) {
                                // The match is a case-insensitive substring test run off the UI
                                // thread. The query "ab" keeps "XAB12" but not "A1B". The filtered
                                // list is applied on the UI thread because setDataSet changes the
                                // visible adapter.
                                ApplicationLoader.getInstance().runOnBackground(() -> {
                                    tempList = new BatchNumberList();

                                    for (BatchNumber batchNumber : loadedList.getBatchNumbers()) {
                                        if (batchNumber.getBatchNumber().toLowerCase().contains(newText.toLowerCase())) {
                                            tempList.getBatchNumbers().add(batchNumber);
                                        }
                                    }

                                    ApplicationLoader.runOnUIThread(() -> {
                                        if (holder.recyclerView.getAdapter() != null) {
                                            ((BatchNumbersAdapter) holder.recyclerView.getAdapter()).setDataSet(tempList);
                                        }
                                    });

                                });
                                // Returning false lets SearchView carry out its default handling
                                // of the text change.
                                return false;
                            }
                        });
                    }
                }
            } catch (JSONException e) {
            }
        });

        if (activity instanceof Sales) {
            // Only RETURNS and A_R_CREDIT send the business partner code and the type with the
            // item code. All others send the item code alone.
            if (((Sales) activity).globalDocumentType == DocumentType.RETURNS || ((Sales) activity).globalDocumentType == DocumentType.A_R_CREDIT) {
                String[] filter = {strings[0], bp_code, String.valueOf(((Sales) activity).globalDocumentType), null};
                task.execute(filter);
            } else {
                String[] filter = {strings[0], null, null, null};
                task.execute(filter);
            }
        } else {
            String[] filter = {strings[0], null, null, null};
            task.execute(filter);
        }

        // Installed immediately so typing has a handler before the load finishes. It stays active
        // until this row's load succeeds and replaces it.
        holder.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            BatchNumberList tempList;

            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                BatchNumberList source = batchNumberList;
                // Nothing can be filtered until some row's load has set the shared field.
                if (source == null) {
                    return false;
                }
                ApplicationLoader.getInstance().runOnBackground(() -> {
                    tempList = new BatchNumberList();

                    for (BatchNumber batchNumber : source.getBatchNumbers()) {
                        if (batchNumber.getBatchNumber().toLowerCase().contains(newText.toLowerCase())) {
                            tempList.getBatchNumbers().add(batchNumber);
                        }
                    }

                    ApplicationLoader.runOnUIThread(() -> {
                        if (holder.recyclerView.getAdapter() != null) {
                            ((BatchNumbersAdapter) holder.recyclerView.getAdapter()).setDataSet(tempList);
                        }
                    });

                });
                return false;
            }
        });
    }


    @Override
    public int getItemCount() {
        // Drops by one for each saved row.
        return mDataSet.size();
    }
}
