/*
 * Shows the items that still need serial numbers inside a dialog, one row per item, and lets the
 * user pick serials for them one item at a time. Only the row at position 0 is expanded. Each bind
 * starts a Task_Get_Items_Serial_Numbers fetch, and its JSON result fills a nested
 * SerialNumberAdapter whose selection changes are merged into the Sales activity's selected-serial
 * list. Saving stamps the new selections with the item's line number and removes the item. After
 * the last item is saved, the selections go onto the document, document creation continues through
 * one of two Sales paths, and the dialog is dismissed.
 */
package il.co.quatevo.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.edwardvanraak.materialbarcodescanner.MaterialBarcodeScanner;
import com.edwardvanraak.materialbarcodescanner.MaterialBarcodeScannerBuilder;

import il.co.quatevo.ApplicationLoader;
import il.co.quatevo.R;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.objects.DocumentType;
import il.co.quatevo.old_lib.objects.BatchNumber;
import il.co.quatevo.old_lib.objects.Document;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.objects.ItemSerialDetails;
import il.co.quatevo.old_lib.tasks.Task_Get_Items_Serial_Numbers;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.ux.sales.Sales;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MissingSerialNumItemAdapter extends RecyclerView.Adapter<MissingSerialNumItemAdapter.ViewHolder> {

    private final Activity activity;
    private final ArrayList<Item> mDataSet;
    public ArrayList<BatchNumber> batchNumberArrayList;
    private final DialogFragment dialog;
    private final Document document;
    private SharedPreferences mSettingsPreferences;
    /**
     * Set in the constructor when any item of the document's full item list, not just the
     * missing-serial data set, is flagged isBC in the local Room store. Together with the settings
     * flag, it picks the creation path used after the last save.
     */
    private boolean hasBatchNum = false;
    private String bp_code;

    public MissingSerialNumItemAdapter(Activity activity, ArrayList<Item> dataSet, Document document, DialogFragment dialog, String bp_code) {
        this.mDataSet = dataSet;
        this.activity = activity;
        this.document = document;
        this.dialog = dialog;
        this.bp_code = bp_code;
        // Read at save time for the "enable_support_bach_numbers" flag.
        mSettingsPreferences = activity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        GeneralRoomHandler roomHandler = new GeneralRoomHandler(activity.getApplication());
        // Stops at the first isBC item, so it makes one Room lookup per item only until a match is
        // found.
        for (int i = 0; i < document.getItemList().size(); i++)
            if (roomHandler.getItemByCode(document.getItemList().get(i).getItemCode()).isBC()) {
                hasBatchNum = true;
                break;
            }
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder (@NonNull ViewGroup parent,
        int viewType){
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.missing_bn_num_row, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder (@NonNull ViewHolder holder,int position){

            Item item = mDataSet.get(position);
            holder.itemName.setText(item.getItemName());
            // Shows the 1-based row number after a dot, so position 0 reads ".1".
            holder.lineNumber.setText(String.format(".%s",(position + 1)));

            // Only the first row gets the selected counter, starting at 0 against the item's
            // quantity, for example 0 of 3 for quantity "3".
            if (position == 0) {
                holder.quantityTitle.setText("נבחר 0 מתוך " +item.getQuantity());
            }

            // Only the first row can be worked on; the others are collapsed and greyed. Saving
            // removes that row, and notifyDataSetChanged rebinds the next item at position 0,
            // expanded.
            if (position == 0) {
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

            holder.save.setOnClickListener(v -> {
                if (activity instanceof Sales) {
                    // With nothing selected, a snackbar is shown on the dialog's window and the
                    // row stays in the list.
                    if (((Sales) activity).getSelectedSerialNumbers().size() == 0) {
                        AppUtils.showSnackBar(dialog.getDialog().getWindow().getDecorView(), activity.getResources().getString(R.string.enter_batch_number));
                        return;
                    }

                    for (int n = 0; n < ((Sales) activity).getSelectedSerialNumbers().size(); n++) {
                        if (!((Sales) activity).getSelectedSerialNumbers().get(n).isHasLineNum()) {
                            ((Sales) activity).getSelectedSerialNumbers().get(n).setLineNum(item.getLineNum());
                        }
                    }

                    for (int s = 0; s < ((Sales) activity).getSelectedSerialNumbers().size(); s++) {
                        ((Sales) activity).getSelectedSerialNumbers().get(s).setHasLineNum(true);
                    }
                }

                if (activity instanceof Sales) {
                    item.setSN(true);
                    // Removes by the position captured when this row was bound, which is 0 for the
                    // only row that shows a save button.
                    mDataSet.remove(position);

                    // Last item saved: the activity's whole selection list is attached to the
                    // document before creation continues.
                    if (mDataSet.size() == 0) {
                        document.setSerial_number_list(((Sales) activity).getSelectedSerialNumbers());
                        // Batch support enabled and at least one document item flagged isBC calls
                        // createDocument_CopyTo; every other case passes the document to
                        // continueCreateDocumentCopyTo.
                        if (mSettingsPreferences.getBoolean("enable_support_bach_numbers", false)
                                && hasBatchNum) {
                            if (mSettingsPreferences.getBoolean("enable_support_bach_numbers", false) || hasBatchNum) {
                                ((Sales) activity).createDocument_CopyTo();
                            }
                        } else
                            ((Sales) activity).continueCreateDocumentCopyTo(document);
                        dialog.dismiss();
                    } else {
                        // More items remain, so the counter is blanked and every row is rebound,
                        // which expands the item now at position 0.
                        holder.quantityTitle.setText("");
                        notifyDataSetChanged();
                    }
                }
            });

            // The callback runs with the raw JSON response for this item's serials and wires up
            // the nested list and the search box.
            Task_Get_Items_Serial_Numbers getBN = new Task_Get_Items_Serial_Numbers(activity, item, result -> {
                try {
                    JSONObject rootObject = new JSONObject(result);
                    // A non-zero ErrorCode ends the callback silently, so the nested list, search
                    // and scan stay unwired for this row.
                    int theError = rootObject.getJSONObject("Error").getInt("ErrorCode");
                    if (theError != 0) {
                        return;
                    }
                    JSONArray successArr = rootObject.getJSONArray("ItemSerialNumberDetailsList");
                    if (successArr == null)
                        return;
                    ArrayList<ItemSerialDetails> list = new ArrayList<>();
                    for (int i = 0; i < successArr.length(); i++) {
                        ItemSerialDetails object = new ItemSerialDetails();

                        // Entries that fail to parse are skipped, and each failure shows the
                        // response's top-level ErrorMessage; the rest still go to the list.
                        boolean success = object.parcelJSONObject(successArr.get(i).toString());

                        if (success)
                            list.add(object);
                        else {
                            String errorMessage = rootObject.getJSONObject("Error").getString("ErrorMessage");
                            AppUtils.showSnackBar(holder.recyclerView, errorMessage);
                        }
                    }

                    // The quantity string must parse as a double, otherwise NumberFormatException
                    // escapes this try, which only catches JSONException. The callback receives
                    // the nested adapter's current selection for this item.
                    SerialNumberAdapter adapter = new SerialNumberAdapter(activity, Double.parseDouble(item.getQuantity()), item, list, holder.quantityTitle, arrayList -> {
                        if (activity instanceof Sales) {
                            // Walks the activity list backwards so that removing index k does not
                            // shift entries not yet visited. Any entry whose serial appears in the
                            // new selection is dropped, then the new selection is appended.
                            // Example: [S1,S2] with selection [S2,S3] becomes [S1] and then
                            // [S1,S2,S3].
                            if (arrayList.size() > 0) {
                                for (int k = ((Sales) activity).getSelectedSerialNumbers().size() - 1; k >= 0; k--) {
                                    for (int j = 0; j < arrayList.size(); j++) {
                                        if (((Sales) activity).getSelectedSerialNumbers().get(k).getSerialNumber().equals(arrayList.get(j).getSerialNumber())) {
                                            ((Sales) activity).getSelectedSerialNumbers().remove(k);
                                            break;
                                        }
                                    }
                                }
                                if (((Sales) activity).globalDocumentType != DocumentType.RETURNS)
                                    ((Sales) activity).getSelectedSerialNumbers().addAll(arrayList);
                                else
                                    ((Sales) activity).getSelectedSerialNumbers().addAll(arrayList);
                                if (((Sales) activity).getSelectedSerialNumbers().get(((Sales) activity).getSelectedSerialNumbers().size() - 1).getLineNum() == ((Sales) activity).getSelectedSerialNumbers().size()) {
                                    ((Sales) activity).getSelectedSerialNumbers().get(((Sales) activity).getSelectedSerialNumbers().size() - 1)
                                            .setLineNum(((Sales) activity).getSelectedSerialNumbers().size() - 1);
                                }
                            } else {
                                ((Sales) activity).getSelectedSerialNumbers().clear();
                            }
                        }
                    });

                    holder.recyclerView.setAdapter(adapter);

                    holder.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                        // Written on the background thread and read in the UI-thread lambda the
                        // background work posts after filling it.
                        List filtered;
                        @Override
                        public boolean onQueryTextSubmit(String filteredString) {
                            // Submitting does nothing extra; filtering already happens on each
                            // change.
                            return true;
                        }

                        @Override
                        public boolean onQueryTextChange(String filteredString) {
                            // Each change filters the full fetched list by a case-insensitive
                            // substring match on the serial number, off the UI thread. The result
                            // then replaces the nested adapter's data on the UI thread. An empty
                            // query matches every entry.
                            ApplicationLoader.getInstance().runOnBackground(() -> {
                                filtered = new ArrayList();
                                for (ItemSerialDetails item1 : list) {
                                    if (item1.getSerialNumber().toLowerCase().contains(filteredString.toLowerCase()))
                                        filtered.add(item1);
                                }
                                ApplicationLoader.runOnUIThread(() -> {
                                    if (holder.recyclerView.getAdapter() != null){
                                        ((SerialNumberAdapter)holder.recyclerView.getAdapter()).setDataSet((ArrayList<ItemSerialDetails>) filtered);
                                    }
                                });
                            });

                            return false;
                        }
                    });
                } catch (JSONException e) {
                    AppUtils.showSnackBar(holder.recyclerView, e.getMessage());
                }
            });

            // RETURNS and A_R_CREDIT send the type, the document number and bp_code. Other types
            // send three nulls. Non-Sales activities never fetch.
            if (activity instanceof Sales) {
                if (((Sales) activity).globalDocumentType == DocumentType.RETURNS || ((Sales) activity).globalDocumentType == DocumentType.A_R_CREDIT)
                    getBN.execute(String.valueOf(((Sales) activity).globalDocumentType), String.valueOf(((Sales) activity).getDocumentNumber()), bp_code);
                else
                    getBN.execute(null, null, null);
            }
        }

        @Override
        public int getItemCount () {
            return mDataSet.size();
        }

        /**
         * The nested list's layout manager and divider are set once per holder, not per bind, so
         * recycled holders keep them.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private final TextView itemName;
            private final TextView quantityTitle;
            private final TextView lineNumber;
            final RecyclerView recyclerView;
            private SearchView searchView;
            private ImageView barcodeButton;
            private ImageView save;

            public ViewHolder(View view) {
                super(view);

                itemName = view.findViewById(R.id.drawer_name);
                quantityTitle = view.findViewById(R.id.quantityTitle);
                lineNumber = view.findViewById(R.id.line_number);
                save = view.findViewById(R.id.save_row);
                searchView = view.findViewById(R.id.search_batch_list);
                barcodeButton = view.findViewById(R.id.batcode_batch_list);

                recyclerView = view.findViewById(R.id.missing_bn_recycler);
                // The nested list's size is taken as independent of its adapter contents, so
                // content changes do not trigger a relayout of the parent.
                recyclerView.setHasFixedSize(true);

                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(activity);
                recyclerView.setLayoutManager(mLayoutManager);
                recyclerView.addItemDecoration(new CustomDividerDecoration(16, 16));

                // The scan result becomes the search query, which runs the same filter as typing.
                barcodeButton.setOnClickListener(v -> {
                    MaterialBarcodeScanner scan = new MaterialBarcodeScannerBuilder()
                            .withActivity(activity)
                            .withEnableAutoFocus(true)
                            .withBleepEnabled(true)
                            .withBackfacingCamera()
                            .withText(activity.getString(R.string.snd_scanning))
                            .withResultListener(barcode -> {
                                // Ignores empty scans and scans taken before the fetch has
                                // attached the nested adapter.
                                if (barcode != null
                                        && barcode.rawValue != null
                                        && !barcode.rawValue.isEmpty()
                                        && recyclerView.getAdapter() != null)
                                    searchView.setQuery(barcode.rawValue, false);
                            })
                            .build();

                    try {
                        // Failures to start the scanner are only logged.
                        scan.startScan();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        }
    }
