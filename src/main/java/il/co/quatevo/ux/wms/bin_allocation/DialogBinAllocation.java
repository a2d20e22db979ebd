/*
 * Shows a dialog that loads an item's bin allocations in one warehouse and lists them. The user
 * can filter them by bin code, either by typing or by scanning a barcode, and Save returns the
 * chosen bin through Callback. onCreate wires the views in initializeViews and then starts
 * TaskGetBinAllocationList. Its result is parsed into mBinAllocationList and handed to
 * setBinAllocation. Selection is held both in each BinAllocation's selected flag and in
 * mSelectedBinAllocation. Search results in mTempSearch reuse the same objects, so a selection
 * stays marked while the list is filtered.
 */
package il.co.quatevo.ux.wms.bin_allocation;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.edwardvanraak.materialbarcodescanner.MaterialBarcodeScanner;
import com.edwardvanraak.materialbarcodescanner.MaterialBarcodeScannerBuilder;

import il.co.quatevo.R;
import il.co.quatevo.adapters.BinAllocationAdapter;
import il.co.quatevo.adapters.CustomDividerDecoration;
import il.co.quatevo.old_lib.objects.BinAllocation;
import il.co.quatevo.old_lib.objects.Warehouse;
import il.co.quatevo.old_lib.tasks.TaskGetBinAllocationList;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogBinAllocation extends AlertDialog {

    /**
     * Invoked only from Save, and only after a row has been chosen; the dialog dismisses itself
     * right after the call.
     */
    public interface Callback {
        void OnBinAllocationSelected(BinAllocation binAllocation);
    }

    private Context mContext;
    private String mItemCode;
    private Warehouse mWarehouse;
    /**
     * WHS_FROM (0) gives the "from" title, and any other value gives the "to" title.
     */
    private short flag;
    private static final short WHS_FROM = 0;
    private static final short WHS_TO = 1;
    private TextView mTextViewDialogTitle, mTextViewDetails;
    private SearchView mSearchView;
    private RecyclerView mRecyclerView;
    private Callback mListener;
    /**
     * mBinAllocationList stays null until the load result is parsed, so search and
     * selection-clearing skip it until then.
     */
    private List<BinAllocation> mBinAllocationList, mTempSearch;
    private Animation mSlideUpAnimation;
    private Button mButtonSave;
    /**
     * Null until a row is tapped, and Save refuses to proceed while it is null.
     */
    private BinAllocation mSelectedBinAllocation;

    /**
     * Only stores the arguments; warehouse must be non-null because onCreate calls getWhsCode on
     * it.
     */
    public DialogBinAllocation(Context context, String itemCode, Warehouse warehouse, short flag, Callback listener) {
        super(context);
        this.mContext = context;
        this.mItemCode = itemCode;
        this.mWarehouse = warehouse;
        this.flag = flag;
        this.mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        View v = getLayoutInflater().inflate(R.layout.layout_dialog_bin_allocation, null);

        initializeViews(v);
        // The view and window settings come before super.onCreate at the end of this method,
        // because AlertDialog builds its content from the view set so far during its own onCreate.
        setView(v);

        if (getWindow() != null) {
            // Keeps the soft keyboard closed when the dialog opens, even though the search field
            // could take focus.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        mTextViewDialogTitle.setText((flag == WHS_FROM) ?
                mContext.getString(R.string.common_choose_from_bin_allocation) :
                mContext.getString(R.string.common_choose_to_bin_allocation)
        );
        // The loading text stays until setBinAllocation either replaces it with the empty message
        // or slides it away.
        mTextViewDetails.setText(mContext.getString(R.string.global_loading));

        // Runs on the thread-pool executor rather than the serial default, with the item code and
        // warehouse code as parameters.
        new TaskGetBinAllocationList(mContext, data -> {
            try {
                JSONObject object = new JSONObject(data);
                // Expects a top-level object holding a "List" array; if parsing throws, the
                // exception is only printed and the text keeps showing loading.
                JSONArray jArray = object.getJSONArray("List");

                mBinAllocationList = new ArrayList<>();

                for (int i = 0; i < jArray.length(); i++) {
                    BinAllocation binAllocation = new BinAllocation();

                    // Entries that parcelJSONObject rejects are dropped, so 5 entries with 1
                    // rejected give 4 rows.
                    if (binAllocation.parcelJSONObject(jArray.get(i).toString())) {
                        mBinAllocationList.add(binAllocation);
                    }
                }

                setBinAllocation(mBinAllocationList);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mItemCode, mWarehouse.getWhsCode());

        super.onCreate(savedInstanceState);
    }

    private void initializeViews(View parent) {
        mTextViewDialogTitle = parent.findViewById(R.id.bin_allocation_dialog_title);
        mTextViewDetails = parent.findViewById(R.id.bin_allocation_text_details_dialog);
        mSearchView = parent.findViewById(R.id.search_bin_allocation_dialog);
        mRecyclerView = parent.findViewById(R.id.recycler_bin_allocation_dialog);
        mButtonSave = parent.findViewById(R.id.bin_allocation_save_dialog);
        View bDismiss = parent.findViewById(R.id.bin_allocation_dialog_dismiss);

        bDismiss.setOnClickListener(view ->
                dismiss()
        );

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mRecyclerView.addItemDecoration(new CustomDividerDecoration(16, 16));
        // Starts with an empty list; setBinAllocation or the search filter supplies the real data
        // later.
        mRecyclerView.setAdapter(new BinAllocationAdapter(new ArrayList<>(), (item) -> {
            BinAllocation binAllocation = (BinAllocation) item;

            if (binAllocation != null) {
                mSelectedBinAllocation = binAllocation;

                // Clears the flag on the full list, not just the filtered rows, so at most one bin
                // is marked across all filters.
                if (mBinAllocationList != null) {
                    for (int i = 0; i < mBinAllocationList.size(); i++) {
                        mBinAllocationList.get(i).selected = false;
                    }
                }

                binAllocation.selected = true;

                if (mRecyclerView.getAdapter() != null) {
                    mRecyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        }));
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit to SearchView's default handling; filtering
                // happens on every text change instead.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Does nothing until the load finishes. The match is a case-insensitive substring,
                // so "a1" matches "A1-03" and "ZA10", and an empty query matches every bin,
                // restoring the full list.
                if (mBinAllocationList != null) {
                    mTempSearch = new ArrayList<>();
                    for (int i = 0; i < mBinAllocationList.size(); i++) {
                        if (mBinAllocationList.get(i).getBinCode().toLowerCase().contains(s.toLowerCase())) {
                            mTempSearch.add(mBinAllocationList.get(i));
                        }
                    }

                    // Points the adapter at the filtered list; the full list is kept for the next
                    // query.
                    if (mRecyclerView != null) {
                        if (mRecyclerView.getAdapter() != null) {
                            ((BinAllocationAdapter) mRecyclerView.getAdapter()).setDataSet(mTempSearch);
                        }
                    }
                }
                return false;
            }
        });

        // close keyboard
        AppUtils.hideKeyboard(mSearchView);

        // With no selection it shows a snack bar and keeps the dialog open.
        mButtonSave.setOnClickListener(view -> {
            if (mSelectedBinAllocation == null) {
                AppUtils.showSnackBar(mRecyclerView, "Please select bin allocation");
            } else {
                if (mListener != null) {
                    mListener.OnBinAllocationSelected(mSelectedBinAllocation);
                    dismiss();
                }
            }
        });

        // slide up for list after loading and giving final message
        mSlideUpAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up);
        // Hides the details text only when the slide-up ends, so the message animates out before
        // it is removed.
        mSlideUpAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // change visibility of final message
                mTextViewDetails.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        parent.findViewById(R.id.barcode_search).setOnClickListener(view -> {
            startScan();
        });
    }

    /**
     * Casts the context to AppCompatActivity; if the context is not one, the exception is printed
     * and no scan starts.
     */
    private void startScan() {

        try {
            AppCompatActivity activity = (AppCompatActivity) mContext;

            MaterialBarcodeScanner materialBarcodeScanner = new MaterialBarcodeScannerBuilder()
                    .withActivity(activity)
                    .withEnableAutoFocus(true)
                    .withBleepEnabled(true)
                    .withBackfacingCamera()
                    .withText(mContext.getString(R.string.snd_scanning))
                    .withResultListener(barcode -> {
                        // Null, missing or empty results are ignored. Otherwise setQuery fills the
                        // search field, which fires onQueryTextChange and filters the list by the
                        // scanned code.
                        if (barcode != null) {
                            if (barcode.rawValue != null) {
                                if (!barcode.rawValue.isEmpty()) {
                                    mSearchView.setQuery(barcode.rawValue, true);
                                }
                            }
                        }
                    })
                    .build();

            try {
                materialBarcodeScanner.startScan();
            } catch(Exception e) {
                e.printStackTrace();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty list leaves the message visible and the adapter empty. Otherwise the message slides
     * away and the adapter gets this same list object, the one the selection code clears.
     */
    private void setBinAllocation(List<BinAllocation> list) {
        if (list.isEmpty()) {
            mTextViewDetails.setText(mContext.getString(R.string.common_empty_list));
        } else {
            mTextViewDetails.startAnimation(mSlideUpAnimation);

            if (mRecyclerView != null) {
                if (mRecyclerView.getAdapter() != null) {
                    ((BinAllocationAdapter) mRecyclerView.getAdapter()).setDataSet(list);
                }
            }
        }
    }
}
