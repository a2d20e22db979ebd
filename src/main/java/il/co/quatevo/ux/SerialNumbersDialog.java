/*
 * Dialog for choosing serial numbers of one document item, or for listing the items that still
 * lack serial numbers. The caller passes the data through a constructor or getInstance; onCreate
 * reads the settings preferences, onStart sizes the window, and onViewCreated picks the mode: a
 * non-null missingSNList selects initializeFromCopyTo, otherwise initializeView builds a
 * searchable, scannable list whose adapter reports selections into serialNumberPicked. Save hands
 * serialNumberPicked to CallBack when the host is Sales, or to StockTransferCallBack with one bin
 * allocation per serial when the host is StockTransferActivity. The picked list is the caller's
 * own instance, so changes made here reach it.
 */
package il.co.quatevo.ux;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.edwardvanraak.materialbarcodescanner.MaterialBarcodeScanner;
import com.edwardvanraak.materialbarcodescanner.MaterialBarcodeScannerBuilder;

import il.co.quatevo.ApplicationLoader;
import il.co.quatevo.R;
import il.co.quatevo.adapters.CustomDividerDecoration;
import il.co.quatevo.adapters.MissingSerialNumItemAdapter;
import il.co.quatevo.adapters.SerialNumberAdapter;
import il.co.quatevo.old_lib.objects.BinAllocation;
import il.co.quatevo.old_lib.objects.Document;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.objects.ItemSerialDetails;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.ux.sales.Sales;
import il.co.quatevo.ux.wms.StockTransferActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SerialNumbersDialog extends DialogFragment {

    private Item item;
    private TextView itemQuantityTitle;
    private SearchView searchView;
    private CallBack listener;
    /**
     * Set only by the second constructor, while listener is set only by the first.
     */
    private StockTransferCallBack stockTransferCallBack;
    private boolean isCopyTo;
    private Activity mActivity;
    private ArrayList<Item> missingSNList;
    private Document document;
    /**
     * Accumulates the selected serials; it is the list reference the caller passed in, and close
     * clears it.
     */
    private ArrayList<ItemSerialDetails> serialNumberPicked;
    /**
     * All serials available for the item; the search filters from it without changing it.
     */
    private ArrayList<ItemSerialDetails> mDataSet;
    private SharedPreferences mSettingsPreferences;

    /**
     * Empty constructor used when the framework recreates the fragment; such an instance has none
     * of the data fields set.
     */
    public SerialNumbersDialog() {
    }

    public SerialNumbersDialog(Activity context, ArrayList<ItemSerialDetails> dataSet, Item object,
                               ArrayList<ItemSerialDetails> serialNumberPicked, ArrayList<Item> missingSNList, Document document, CallBack listener) {
        mActivity = context;
        mDataSet = dataSet;
        item = object;
        this.serialNumberPicked = serialNumberPicked;
        this.missingSNList = missingSNList;
        this.document = document;
        this.listener = listener;
    }

    public SerialNumbersDialog(Activity context, ArrayList<ItemSerialDetails> dataSet, Item object,
                               ArrayList<ItemSerialDetails> serialNumberPicked, ArrayList<Item> missingSNList, Document document, StockTransferCallBack listener) {
        mActivity = context;
        mDataSet = dataSet;
        item = object;
        this.serialNumberPicked = serialNumberPicked;
        this.missingSNList = missingSNList;
        this.document = document;
        this.stockTransferCallBack = listener;
    }

    /**
     * Builds the CallBack variant; here document comes before serialNumberPicked, while the
     * constructor takes it after missingSNList.
     */
    public static SerialNumbersDialog getInstance(Activity context, ArrayList<ItemSerialDetails> dataSet, Item object,
                                                  Document document, ArrayList<ItemSerialDetails> serialNumberPicked, ArrayList<Item> missingSNList, CallBack listener) {
        return new SerialNumbersDialog(context, dataSet, object, serialNumberPicked, missingSNList, document, listener);
    }

    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the constructor's activity with the one currently hosting the fragment.
        mActivity = getActivity();
        mSettingsPreferences = Objects.requireNonNull(mActivity).getSharedPreferences("settings_preferences", Activity.MODE_PRIVATE);

        // A restored instance was recreated through the empty constructor without its data, so it
        // closes itself instead of showing with null fields.
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null) return;
        getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogScale;

        // The window takes 90% of screen width and 75% of height; e.g. a 1080×1920 px screen gives
        // 972×1440.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.90);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.75);
        Objects.requireNonNull(getDialog()).getWindow().setLayout(width, height);
        // Not cancelable, so back press or an outside touch does not close it; only the close and
        // save buttons call dismiss.
        Objects.requireNonNull(getDialog()).setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.batch_and_serial_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A non-null missingSNList, even an empty one, selects the missing-items mode.
        isCopyTo = missingSNList != null;
        if (!isCopyTo)
            initializeView(view, savedInstanceState);
        else initializeFromCopyTo(view);
    }

    private void initializeView(View view, Bundle savedInstanceState) {

        HorizontalScrollView horizontalScrollLayout = view.findViewById(R.id.horizontal_scroll_layout);
        horizontalScrollLayout.setFillViewport(true);

        // The bin column header is shown only when the display_bin_locations_in_document setting
        // is on, and is hidden by default.
        view.findViewById(R.id.bin_location_title).setVisibility(mSettingsPreferences.getBoolean("display_bin_locations_in_document", false)
                ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.inventory_tv).setVisibility(View.GONE);
        TextView batchTextOrSerialText = view.findViewById(R.id.batch_or_serial_number_tv);
        batchTextOrSerialText.setText(mActivity.getResources().getString(R.string.sales_serial_numbers_dialog_serial_num_header_serial_number));

        TextView dialogTitle = view.findViewById(R.id.dialog_title);
        dialogTitle.setText(mActivity.getResources().getString(R.string.enter_serial_number));

        TextView itemNameTV = view.findViewById(R.id.dialog_item_name);
        itemNameTV.setText(item.ItemName);

        itemQuantityTitle = view.findViewById(R.id.dialog_item_quantity);
        itemQuantityTitle.setText(getResources().getString(R.string.item_sales_report_dialog_quantity) + ": " + item.Quantity);

        RecyclerView recyclerView = view.findViewById(R.id.numbers_recycler);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.addItemDecoration(new CustomDividerDecoration(16, 16));

        ImageButton saveButton = view.findViewById(R.id.save);
        ImageButton closeButton = view.findViewById(R.id.close);
        ImageButton barcodeButton = view.findViewById(R.id.barcode);

        // Add functionality to close dialog button.
        closeButton.setOnClickListener(v -> {
            // Closing discards every pick, clearing the caller's list too, and dismisses without
            // calling any callback.
            serialNumberPicked.clear();
            dismiss();
        });

        // A scan result is only written into the search box; setQuery fires onQueryTextChange, so
        // a non-empty scanned value filters the list the same as typing. searchView is read when
        // the scan finishes, after it has been assigned below.
        barcodeButton.setOnClickListener(v -> {
            MaterialBarcodeScanner materialBarcodeScanner = new MaterialBarcodeScannerBuilder()
                    .withActivity(mActivity)
                    .withEnableAutoFocus(true)
                    .withBleepEnabled(true)
                    .withBackfacingCamera()
                    .withText(getString(R.string.snd_scanning))
                    .withResultListener(barcodeData -> {
                        if (barcodeData != null) {
                            if (barcodeData.rawValue != null && !barcodeData.rawValue.isEmpty()) {
                                if (recyclerView.getAdapter() != null)
                                    searchView.setQuery(barcodeData.rawValue, false);

                            }
                        }
                    })
                    .build();
            try {
                materialBarcodeScanner.startScan();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        searchView = view.findViewById(R.id.search);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            // Shared by successive searches; each run replaces it with a fresh list before filling
            // it.
            ArrayList<ItemSerialDetails> tempList;

            // Call Back function when user tries to search for serial number, filter the RecyclerView data set.
            @Override
            public boolean onQueryTextChange(String s) {
                // Filtering runs off the UI thread and posts the result back, since RecyclerView
                // adapters are updated on the UI thread. Matching is a case-insensitive substring
                // test on the serial number, so an empty query matches every serial. Returning
                // false leaves default handling in place.
                ApplicationLoader.getInstance().runOnBackground(() -> {

                    tempList = new ArrayList<>();
                    for (ItemSerialDetails itemSerialDetails: mDataSet) {
                        String serialDetails_String = itemSerialDetails.getSerialNumber();
                        if (serialDetails_String.toLowerCase().contains(s.toLowerCase())) {
                            tempList.add(itemSerialDetails);
                        }
                    }

                    ApplicationLoader.runOnUIThread(() -> {
                        if (recyclerView.getAdapter() != null)
                            ((SerialNumberAdapter) recyclerView.getAdapter()).setDataSet(tempList);
                    });
                });
                return false;
            }
        });

        // With no serials the list gets no adapter and a snackbar reports the empty list.
        if (!mDataSet.isEmpty()) {
            // The adapter gets the item quantity parsed as a double and the quantity title view;
            // its callback passes the current selection. For a non-empty selection, each selected
            // entry whose serial number matches one already picked is removed with remove(Object),
            // then the whole selection is appended; an empty selection clears every pick.
            SerialNumberAdapter serialNumberAdapter = new SerialNumberAdapter(mActivity, Double.parseDouble(item.getQuantity()), item, mDataSet, itemQuantityTitle, selectedItems -> {
                if (selectedItems.size() > 0) {
                    for (int i = 0; i < selectedItems.size(); i++) {
                        for (int j = 0; j < serialNumberPicked.size(); j++) {
                            if (selectedItems.get(i).getSerialNumber().equals(serialNumberPicked.get(j).getSerialNumber())) {
                                serialNumberPicked.remove(selectedItems.get(i));
                            }
                        }
                    }
                    serialNumberPicked.addAll(selectedItems);
                } else {
                    serialNumberPicked.clear();
                }
            });
            recyclerView.setAdapter(serialNumberAdapter);
        } else
            AppUtils.showSnackBar((CoordinatorLayout) view.findViewById(R.id.coordinator), mActivity.getResources().getString(R.string.common_empty_list));

        // Save behaviour depends on the hosting activity type; under any other activity the save
        // button gets no click listener.
        if (mActivity instanceof Sales) {
            saveButton.setOnClickListener(v -> {
                // Saving with nothing picked shows a prompt and keeps the dialog open.
                if (serialNumberPicked.size() == 0) {
                    AppUtils.showSnackBar(Objects.requireNonNull(getDialog()).getWindow().getDecorView(), getResources().getString(R.string.enter_serial_number));
                } else {
                    item.setSN(true);
                    listener.onListPicked(serialNumberPicked);
                    dismiss();
                }
            });
        } else if (mActivity instanceof StockTransferActivity) {
            saveButton.setOnClickListener(v -> {
                if (serialNumberPicked.size() == 0) {
                    AppUtils.showSnackBar(Objects.requireNonNull(getDialog()).getWindow().getDecorView(), getResources().getString(R.string.enter_batch_number));
                } else {
                    item.setSN(true);
                    ArrayList<BinAllocation.Out> binAllocationList = new ArrayList<>();

                    // Each serial yields one allocation of quantity 1.0 with its bin entry, bin
                    // code and list index, e.g. three picked serials give allocations indexed 0, 1
                    // and 2.
                    for (int i = 0; i < serialNumberPicked.size(); i++) {
                        int binAbsEntry = serialNumberPicked.get(i).getBinAllocationAbs();
                        String binCode = serialNumberPicked.get(i).getBinAllocationCode();
                        binAllocationList.add(new BinAllocation.Out(binAbsEntry, 1.0, binCode, i));
                    }
                    stockTransferCallBack.onListPicked(serialNumberPicked, binAllocationList);
                    dismiss();
                }
            });
        }
    }

    /**
     * Missing-items mode hides the fnctionality_batch_and_serial_dialog_layout section, titles the
     * dialog with the number of missing items, and lists them through MissingSerialNumItemAdapter,
     * which receives this dialog and the CardCode of the document's getBPCard(); document must be
     * non-null here.
     */
    private void initializeFromCopyTo(View view) {

        HorizontalScrollView horizontalScrollLayout = view.findViewById(R.id.horizontal_scroll_layout);
        horizontalScrollLayout.setFillViewport(true);

        TextView dialogTitle = view.findViewById(R.id.dialog_title);
        dialogTitle.setText(mActivity.getResources().getString(R.string.enter_serial_number));

        view.findViewById(R.id.bin_location_title).setVisibility(mSettingsPreferences.getBoolean("display_bin_locations_in_document", false)
                ? View.VISIBLE : View.GONE);

        view.findViewById(R.id.fnctionality_batch_and_serial_dialog_layout).setVisibility(View.GONE);
        TextView itemNameTV = view.findViewById(R.id.dialog_item_name);
        // Example: three missing items give a title of "3 " followed by the items string.
        String missingItemTitle = missingSNList.size() + " " + mActivity.getResources().getString(R.string.permissions_settings_activity_groups_title_items);
        itemNameTV.setText(missingItemTitle);

        ImageButton closeButton = view.findViewById(R.id.close);
        RecyclerView recyclerView = view.findViewById(R.id.numbers_recycler);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.addItemDecoration(new CustomDividerDecoration(16, 16));

        MissingSerialNumItemAdapter missingSerialNumItemAdapter = new MissingSerialNumItemAdapter(mActivity, missingSNList, this.document, this, document.getBPCard().CardCode);
        recyclerView.setAdapter(missingSerialNumItemAdapter);

        // Close here only dismisses; nothing is cleared or reported.
        closeButton.setOnClickListener(v -> dismiss());
    }

    public interface CallBack extends Serializable {
        /**
         * Receives the picked serials from the Sales save path.
         */
        void onListPicked(ArrayList<ItemSerialDetails> list);
    }

    public interface StockTransferCallBack extends Serializable {
        /**
         * Receives the picked serials and their per-serial bin allocations from the stock transfer
         * save path.
         */
        void onListPicked(ArrayList<ItemSerialDetails> list1, List<BinAllocation.Out> binAllocations);
    }
}
