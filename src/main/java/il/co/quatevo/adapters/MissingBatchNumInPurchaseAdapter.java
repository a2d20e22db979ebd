/*
 * Collects a batch number for each purchased item that lacks one. The constructor adds one
 * BatchNumber per item, carrying its code, parsed quantity and base line, to the list the caller
 * passed in. Typing, or a barcode scan that fills the field, writes the text both to a
 * position-keyed map and into the matching BatchNumber. onBindViewHolder restores the text from
 * that map, with a binding flag set so that restore is not echoed back through the watcher.
 */
package il.co.quatevo.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.edwardvanraak.materialbarcodescanner.MaterialBarcodeScanner;
import com.edwardvanraak.materialbarcodescanner.MaterialBarcodeScannerBuilder;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.objects.BatchNumber;
import il.co.quatevo.old_lib.objects.BatchNumberList;
import il.co.quatevo.old_lib.objects.Item;

import java.util.ArrayList;
import java.util.HashMap;

public class MissingBatchNumInPurchaseAdapter extends RecyclerView.Adapter<MissingBatchNumInPurchaseAdapter.ViewHolder> {

    private final ArrayList<Item> mDataSet;
    private ArrayList<BatchNumber> mBatchNumberArrayList;
    private final Activity activity;
    private String bp_code;
    private BatchNumberList batchNumberList;
    private SharedPreferences mSettingsPreferences;
    /**
     * Entered text by adapter position, kept apart from the views because recycled EditTexts would
     * otherwise show another row's text.
     */
    private final HashMap<Integer, String> mEnteredText = new HashMap<>();

    public MissingBatchNumInPurchaseAdapter(Activity activity, ArrayList<Item> myDataSet, Dialog mDialog, ArrayList<BatchNumber> mBchNumAl) {

        mDataSet = myDataSet;
        this.activity = activity;
        this.bp_code = bp_code;
        mSettingsPreferences = activity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        mBatchNumberArrayList = mBchNumAl;

        // Index k of mBatchNumberArrayList lines up with item k only when the passed list starts
        // empty, and a Quantity that is not a number makes parseDouble throw here.
        for(int i = 0; i < myDataSet.size(); i++){
            mBatchNumberArrayList.add(new BatchNumber(myDataSet.get(i).ItemCode, Double.parseDouble(myDataSet.get(i).Quantity), myDataSet.get(i).BaseLine));
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.missing_bn_purchase, viewGroup, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        Item item = mDataSet.get(position);
        viewHolder.itemName.setText(item.getItemName());

        viewHolder.binding = true;
        // A position with nothing entered yields null, which leaves the recycled field empty.
        viewHolder.itemBatchNum.setText(mEnteredText.get(position));
        viewHolder.binding = false;
    }

    @Override
    public int getItemCount() {
        return  mDataSet.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView itemName;
        private EditText itemBatchNum;
        private ImageView barcodeButton;
        /**
         * Set only while onBindViewHolder writes saved text, so the watcher ignores that
         * programmatic change.
         */
        private boolean binding;

        public ViewHolder(View itemView) {
            super(itemView);

            itemName = itemView.findViewById(R.id.drawer_name);
            itemBatchNum = itemView.findViewById(R.id.edittext_name);
            barcodeButton = itemView.findViewById(R.id.batcode_batch_list);

            itemBatchNum.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable s) {}

                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    int pos = getAdapterPosition();
                    // NO_POSITION occurs while the holder is not bound to an adapter position,
                    // such as during removal, and no entry is written then.
                    if (binding || pos == RecyclerView.NO_POSITION) return;
                    mEnteredText.put(pos, s.toString());
                    // Uses the same position to index the batch list, relying on the alignment
                    // built in the constructor.
                    mBatchNumberArrayList.get(pos).setBatchNumber(s.toString());
                }
            });

            barcodeButton.setOnClickListener(v -> {
                MaterialBarcodeScanner materialBarcodeScanner = new MaterialBarcodeScannerBuilder().withActivity(activity)
                        .withEnableAutoFocus(true)
                        .withBleepEnabled(true)
                        .withBackfacingCamera()
                        .withText(activity.getString(R.string.snd_scanning))
                        .withResultListener(barcode -> {

                            if (barcode != null && barcode.rawValue != null && !barcode.rawValue.isEmpty()) {
                                // Setting the text fires the watcher, so a scan is stored in the
                                // map and the BatchNumber just like typed input; empty or missing
                                // scans leave the field untouched.
                                itemBatchNum.setText(barcode.rawValue);
                            }
                        }).build();
                // Any exception from starting the scanner is only printed, and the field stays as
                // it was.
                try {
                    materialBarcodeScanner.startScan();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }
}
