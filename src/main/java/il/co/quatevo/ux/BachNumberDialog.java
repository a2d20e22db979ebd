/*
 * Dialog for choosing the batch numbers of one item or, in a second mode, for listing items that
 * still need batch numbers. onViewCreated picks the mode: a non-null missingBCList shows those
 * items through MissingBatchNumItemsAdapter; otherwise initializeView lists the item's batches in
 * a BatchNumbersAdapter. The list can be filtered by typing or scanning a barcode, and the user's
 * picks are copied into batchNumberPicked, a list shared with the caller. The save button works
 * only when the host is Sales or StockTransferActivity. It checks the picks and quantities,
 * appends the picks to the host's selected batches and reports them through CallBack or
 * StockTransferCallBack, the latter also receiving bin allocations. Constructor data is not
 * restored, so a dialog recreated from saved state closes itself.
 */
package il.co.quatevo.ux;

import android.app.Activity;
import android.content.Context;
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
import il.co.quatevo.adapters.BatchNumbersAdapter;
import il.co.quatevo.adapters.CustomDividerDecoration;
import il.co.quatevo.adapters.MissingBatchNumItemsAdapter;
import il.co.quatevo.old_lib.objects.BatchNumber;
import il.co.quatevo.old_lib.objects.BatchNumberList;
import il.co.quatevo.old_lib.objects.BinAllocation;
import il.co.quatevo.old_lib.objects.Document;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.ux.sales.Sales;
import il.co.quatevo.ux.wms.StockTransferActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class BachNumberDialog extends DialogFragment implements Serializable {

    /**
     * Every batch offered for the item; the search filter and the quantity check on save both read
     * the whole list.
     */
    private BatchNumberList batchNumberList;
    private Item item;
    /**
     * Supplied by the caller and cleared or refilled in place, so the caller sees the picks
     * through the same list object.
     */
    public ArrayList<BatchNumber> batchNumberPicked;
    /**
     * Transient, so the host activity is left out when this Serializable dialog is serialized.
     */
    transient private Activity mActivity;
    private TextView itemQuantityTitle;
    /**
     * Holding list used only on the save_changes_btn path, where it is filled and cleared within
     * one save click.
     */
    private ArrayList<ArrayList<BatchNumber>> batchNumberListArrayList;
    /**
     * Set only by the CallBack constructor; stockTransferCallBack is set only by the other one.
     */
    private CallBack listener;
    private String quantityString;
    private SearchView searchView;
    private SharedPreferences mSettingsPreferences;
    private Document document;
    /**
     * Non-null selects the missing-items mode in onViewCreated.
     */
    private ArrayList<Item> missingBCList;
    private boolean isCopyTo;
    private StockTransferCallBack stockTransferCallBack;

    /**
     * Used when the framework recreates the dialog; every data field is then null, which is why
     * onCreate dismisses a recreated dialog.
     */
    public BachNumberDialog(){}


    /**
     * Pass a null missingBCList to get batch picking; Sales hosts use this constructor because
     * their save reports through CallBack.
     */
    public BachNumberDialog(BatchNumberList batchNumberList, Item item, ArrayList<BatchNumber> batchNumberPicked,
                            Document document,ArrayList<Item> missingBCList, CallBack listener){

        this.batchNumberList = batchNumberList;
        this.item = item;
        this.batchNumberPicked = batchNumberPicked;
        this.listener = listener;
        this.document = document;
        this.missingBCList = missingBCList;

    }


    /**
     * Same as the constructor above, but the save handler for StockTransferActivity hosts reports
     * through this callback together with bin allocations.
     */
    public BachNumberDialog(BatchNumberList batchNumberList, Item item, ArrayList<BatchNumber> batchNumberPicked,
                            Document document,ArrayList<Item> missingBCList, StockTransferCallBack listener){

        this.batchNumberList = batchNumberList;
        this.item = item;
        this.batchNumberPicked = batchNumberPicked;
        this.stockTransferCallBack = listener;
        this.document = document;
        this.missingBCList = missingBCList;

    }


    /**
     * Factory for the CallBack variant only.
     */
    public static BachNumberDialog getInstance(BatchNumberList batchNumberList, Item item, ArrayList<BatchNumber> batchNumberPicked, Document document, ArrayList<Item> missingBCList, CallBack listener){
        return new BachNumberDialog(batchNumberList, item, batchNumberPicked,document,missingBCList,listener);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        // Throws if the fragment is not attached to an activity at creation.
        mSettingsPreferences = Objects.requireNonNull(mActivity).getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        // The constructor arguments are not restored, so a recreated dialog is closed
        if (savedInstanceState != null)
            dismiss();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isCopyTo", isCopyTo);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Without a dialog there is no window to size or animate.
        if (getDialog()==null)
            return;

        Objects.requireNonNull(getDialog().getWindow()).getAttributes().windowAnimations = R.style.DialogScale;

        // The dialog takes 90% of the screen width and 75% of its height; on 1080x1920 that is
        // 972x1440.
        int width = (int) (getResources().getDisplayMetrics().widthPixels*0.90);
        int height = (int) (getResources().getDisplayMetrics().heightPixels*0.75);

        getDialog().getWindow().setLayout(width, height);

        // Back presses and outside touches do not close it; the close and save buttons are the
        // ways out.
        getDialog().setCancelable(false);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.batch_and_serial_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isCopyTo = missingBCList != null;
        if (!isCopyTo)
            initializeView(view,savedInstanceState);
        else
            initializeFromCopyTo(view);
    }

    /**
     * Fills the dialog with the list of items that lack batch numbers; search and scan controls
     * are hidden, and the adapter gets this dialog, the document and its business partner card
     * code, so document and its card must be non-null.
     */
    private void initializeFromCopyTo(View view) {

        ((HorizontalScrollView)view.findViewById(R.id.horizontal_scroll_layout)).setFillViewport(true);


        // The bin column header is shown only when the display_bin_locations_in_document setting
        // is on.
        view.findViewById(R.id.bin_location_title).setVisibility(mSettingsPreferences.getBoolean("display_bin_locations_in_document",false) ? View.VISIBLE : View.GONE );

        view.findViewById(R.id.fnctionality_batch_and_serial_dialog_layout).setVisibility(View.GONE);

        ((TextView)view.findViewById(R.id.dialog_item_name)).setText(missingBCList.size()+" "+mActivity.getResources().getString(R.string.permissions_settings_activity_groups_title_items));

        ImageButton closeButton = view.findViewById(R.id.close);

        RecyclerView recyclerView = view.findViewById(R.id.numbers_recycler);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.addItemDecoration(new CustomDividerDecoration(16,16));
        recyclerView.setAdapter(new MissingBatchNumItemsAdapter(mActivity,missingBCList,document,this,document.getBPCard().getCardCode()));

        closeButton.setOnClickListener(v->dismiss());

    }

    /**
     * Batch picking mode: sets up the title, list, search, scan and buttons, then attaches the
     * adapter and the save handler that matches the host activity.
     */
    private void initializeView(@NonNull View view, @Nullable Bundle savedInstanceState) {

        batchNumberListArrayList = new ArrayList<>();

        ((HorizontalScrollView)view.findViewById(R.id.horizontal_scroll_layout)).setFillViewport(true);


        view.findViewById(R.id.bin_location_title).setVisibility(mSettingsPreferences.getBoolean("display_bin_locations_in_document",false) ? View.VISIBLE : View.GONE );

        ((TextView)view.findViewById(R.id.dialog_item_name)).setText(item.ItemName);


        itemQuantityTitle = view.findViewById(R.id.dialog_item_quantity);

        // On first creation the title shows the item's full quantity; the same TextView is handed
        // to BatchNumbersAdapter below.
        if (savedInstanceState == null)
            itemQuantityTitle.setText(getResources().getString(R.string.item_sales_report_dialog_quantity) + ": " + item.Quantity);
        else
            itemQuantityTitle.setText(quantityString);

        RecyclerView recyclerView = view.findViewById(R.id.numbers_recycler);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        recyclerView.addItemDecoration(new CustomDividerDecoration(16,16));

        ImageButton saveButton = view.findViewById(R.id.save);
        ImageButton closeButton = view.findViewById(R.id.close);
        ImageButton barcodeButton = view.findViewById(R.id.barcode);

        // Closing discards the picks by clearing the shared list, so the caller is left with an
        // empty selection.
        closeButton.setOnClickListener(v -> {
            batchNumberPicked.clear();
            dismiss();
        });

        // A scanned value is put into the search box, which runs the same filter as typing; empty
        // scans and a list with no adapter are ignored.
        barcodeButton.setOnClickListener(v -> {
            MaterialBarcodeScanner materialBarcodeScanner = new MaterialBarcodeScannerBuilder()
                    .withActivity(mActivity)
                    .withEnableAutoFocus(true)
                    .withBleepEnabled(true)
                    .withBackfacingCamera()
                    .withText(getString(R.string.snd_scanning))
                    .withResultListener(barcode -> {
                        if (barcode != null && barcode.rawValue!=null && !barcode.rawValue.isEmpty()) {
                            if (recyclerView.getAdapter()==null)
                                return;
                            // submit is false, but onQueryTextChange still fires and filters the
                            // list.
                            searchView.setQuery(barcode.rawValue,false);
                        }
                    })
                    .build();
            try {
                materialBarcodeScanner.startScan();
            }catch (Exception e) {
                e.printStackTrace();
            }
        });

        searchView = view.findViewById(R.id.search);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            // Each text change replaces this with a fresh list built on the background thread.
            BatchNumberList tempList;
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filter by batch number or bin code off the UI thread
                ApplicationLoader.getInstance().runOnBackground(() -> {
                    tempList = new BatchNumberList();
                    for (BatchNumber batchNumber : batchNumberList.getBatchNumbers()) {
                        if (batchNumber.getBatchNumber().toLowerCase().contains(newText.toLowerCase()) ||
                                batchNumber.getBinCode().toLowerCase().contains(newText.toLowerCase()))
                            tempList.getBatchNumbers().add(batchNumber);
                    }
                    // The adapter is updated back on the UI thread, and only if one was attached.
                    ApplicationLoader.runOnUIThread(() -> {
                        if (recyclerView.getAdapter()!=null) {
                            ((BatchNumbersAdapter) recyclerView.getAdapter()).setDataSet(tempList);
                        }
                    });
                });
                return false;
            }
        });

        // The adapter is attached only when there are batches; otherwise a snackbar reports the
        // empty list and filtering and scanning have nothing to update.
        if (!batchNumberList.getBatchNumbers().isEmpty())
            recyclerView.setAdapter(new BatchNumbersAdapter(mActivity, Double.parseDouble(item.getQuantity()), item,
                    batchNumberList, itemQuantityTitle,
                    batchNumberPickedArg -> {
                        // Copies the adapter's current picks into the shared list; an empty
                        // selection clears it.
                        if(batchNumberPickedArg.getBatchNumbers().size()>0) {
                            batchNumberPicked.clear();
                            batchNumberPicked.addAll(batchNumberPickedArg.getBatchNumbers());
                        }else
                            batchNumberPicked.clear();
                    }));
        else
            AppUtils.showSnackBar((CoordinatorLayout) view.findViewById(R.id.coordinator), mActivity.getResources().getString(R.string.common_empty_list));

        // Only these two host types get a save handler.
        if (mActivity instanceof Sales) {

            saveButton.setOnClickListener(v -> {

                // Saving with nothing picked only shows a prompt and keeps the dialog open.
                if (batchNumberPicked.size() == 0) {

                    assert getDialog() != null;
                    AppUtils.showSnackBar(getDialog().getWindow().getDecorView(), getResources().getString(R.string.enter_batch_number));

                } else {

                    // Sums every batch in batchNumberList, not just the picks; batches of 3 and 2
                    // pass for an item quantity of 5 and block saving for 6.
                    double batchNumberOrSerialNumberQuantity = 0;
                    for (int i = 0; i < batchNumberList.getBatchNumbers().size(); i++)
                        batchNumberOrSerialNumberQuantity += batchNumberList.getBatchNumbers().get(i).getQuantity();


                    try {
                        // Exact double comparison; if item.Quantity does not parse as a number,
                        // the check is skipped and saving goes on.
                        if (batchNumberOrSerialNumberQuantity != Double.parseDouble(item.Quantity)) {

                            assert getDialog() != null;
                            AppUtils.showSnackBar(Objects.requireNonNull(getDialog()).getWindow().getDecorView(), getResources().getString(R.string.collect_all_pick_list));
                            return;

                        }
                    } catch (NumberFormatException ignored) {

                    }

                    item.setBC(true);

                    // With save_changes_btn on, the host's own batchNumberPicked list is appended
                    // to its selected batches; otherwise this dialog's picks are appended.
                    if (mSettingsPreferences.getBoolean("save_changes_btn", false)) {

                        ArrayList<BatchNumber> tempBatchNumberPicked = new ArrayList<>();
                        tempBatchNumberPicked = ((Sales) mActivity).batchNumberPicked;
                        batchNumberListArrayList.add(tempBatchNumberPicked);

                        for (int i = 0; i < batchNumberListArrayList.size(); i++) {
                            ((Sales) mActivity).getSelectedBatchNumbers().addAll(batchNumberListArrayList.get(i));
                        }

                        batchNumberListArrayList.clear();

                    } else
                        ((Sales) mActivity).getSelectedBatchNumbers().addAll(batchNumberPicked);
                    // Reports the picks through CallBack, which the constructor must have set,
                    // before closing.
                    listener.onListPicked(batchNumberPicked);
                    dismiss();
                }
            });
        } else if(mActivity instanceof StockTransferActivity) {

            // Same checks and host update as the Sales handler; it also builds bin allocations for
            // the stock transfer.
            saveButton.setOnClickListener(v -> {

                if (batchNumberPicked.size() == 0) {

                    assert getDialog() != null;
                    AppUtils.showSnackBar(getDialog().getWindow().getDecorView(), getResources().getString(R.string.enter_batch_number));

                } else {

                    double batchNumberOrSerialNumberQuantity = 0;
                    for (int i = 0; i < batchNumberList.getBatchNumbers().size(); i++)
                        batchNumberOrSerialNumberQuantity += batchNumberList.getBatchNumbers().get(i).getQuantity();


                    try {
                        if (batchNumberOrSerialNumberQuantity != Double.parseDouble(item.Quantity)) {

                            assert getDialog() != null;
                            AppUtils.showSnackBar(Objects.requireNonNull(getDialog()).getWindow().getDecorView(), getResources().getString(R.string.collect_all_pick_list));
                            return;

                        }
                    } catch (NumberFormatException ignored) {

                    }

                    item.setBC(true);

                    if (mSettingsPreferences.getBoolean("save_changes_btn", false)) {

                        ArrayList<BatchNumber> tempBatchNumberPicked = new ArrayList<>();
                        tempBatchNumberPicked = ((StockTransferActivity) mActivity).batchNumberPicked;
                        batchNumberListArrayList.add(tempBatchNumberPicked);

                        for (int i = 0; i < batchNumberListArrayList.size(); i++) {
                            ((StockTransferActivity) mActivity).getSelectedBatchNumbers().addAll(batchNumberListArrayList.get(i));
                        }

                        batchNumberListArrayList.clear();

                    } else
                        ((StockTransferActivity) mActivity).getSelectedBatchNumbers().addAll(batchNumberPicked);

                    // One BinAllocation.Out per pick, in pick order, from its abs entry, quantity,
                    // bin code and line number.
                    ArrayList<BinAllocation.Out> binAllocations = new ArrayList<>();
                    for (int i = 0; i < batchNumberPicked.size(); i++) {
                        int absEntry = batchNumberPicked.get(i).getAbsEntry();
                        double quantity = batchNumberPicked.get(i).getQuantity();
                        String binCode = batchNumberPicked.get(i).getBinCode();
                        int baseLineNum = batchNumberPicked.get(i).getLineNum();
                        binAllocations.add(new BinAllocation.Out(absEntry, quantity, binCode,baseLineNum));
                    }

                    // Needs the StockTransferCallBack constructor; the picks and the allocations
                    // are reported together.
                    stockTransferCallBack.onListPicked(batchNumberPicked,binAllocations);
                    dismiss();
                }
            });
            }
        }

    /**
     * Serializable, like the dialog that holds it.
     */
    public interface CallBack extends Serializable {
        void onListPicked(ArrayList<BatchNumber> batchNumberArrayList);
    }

    public interface StockTransferCallBack extends Serializable {
        void onListPicked(ArrayList<BatchNumber> batchNumberArrayList, List<BinAllocation.Out> binAllocationsOut);
    }

}
