/*
 * Shows a searchable, scrolling catalog of items in a dialog and reports the tapped item to the
 * caller. On creation it loads items joined with a price list from the local database, falls back
 * to all items when that returns nothing, and narrows the list further inside
 * StockCountingActivity. Each change to the query runs doSearch, which filters by
 * whitespace-separated terms and caches one result list per query length in searchArrayMatrix.
 * Typing more characters only filters the previous result, and deleting characters shows a cached
 * one again. A barcode scan fills the search box and so runs the same search, and a tap calls
 * whichever listener the constructor set and dismisses the dialog.
 */
package il.co.quatevo.ux;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.edwardvanraak.materialbarcodescanner.MaterialBarcodeScanner;
import com.edwardvanraak.materialbarcodescanner.MaterialBarcodeScannerBuilder;
import com.google.android.gms.vision.barcode.Barcode;

import il.co.quatevo.R;
import il.co.quatevo.adapters.SapQueryListAdapter;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.ux.wms.stock_counting.StockCountingActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DialogSelectItem extends AlertDialog {

    /**
     * The list shown after the last search; it can be the very same list object as mDataSet or an
     * entry of searchArrayMatrix.
     */
    private ArrayList<Item> mTempSearch;

    private Activity mActivity;
    private RecyclerView mRecyclerView;
    private SearchView mSearchView;
    /**
     * Every item loaded for this dialog; searches read it but never change it.
     */
    private ArrayList<Item> mDataSet;
    /**
     * Price list number for the database query; when a constructor leaves it null, initializeViews
     * reads it from preferences.
     */
    private String default_Price_List_Num;

    /**
     * Exactly one of the two listeners is set, depending on the constructor; the other stays null
     * and is skipped on tap.
     */
    private final OnItemSelectedListener mListener;
    private final OnItemSelectedListenerForAdapter mListenerForAdapter;

    private GeneralRoomHandler generalRoomHandler;

private SharedPreferences pref_current_document, mPermissionsPreferences;
/**
 * Only the second constructor sets this row, and it is handed back unchanged with the selected
 * item.
 */
private SapQueryListAdapter.ViewHolder viewHolder;
// filtered results per query length, so shortening the query can restore earlier results
private ArrayList<ArrayList<Item>> searchArrayMatrix = new ArrayList<>();
/**
 * Length of the query handled last, compared with the new query to tell typing forward from
 * deleting; it is 0 after the empty query or a cache reset.
 */
private int SEARCH_LENGTH = 0;
// Previous query text, to tell whether the new query extends it.
private String mLastQuery = "";


    public DialogSelectItem(Activity activity , OnItemSelectedListener listener) {
        super(activity);
        mActivity = activity;

        mListener = listener;
        mListenerForAdapter = null;
    }
    public DialogSelectItem(Activity activity , OnItemSelectedListenerForAdapter listenerForAdapter, SapQueryListAdapter.ViewHolder viewHolder) {
       super(activity);
        mActivity = activity;
        mListenerForAdapter = listenerForAdapter;
        mListener = null;
        this.viewHolder = viewHolder;
    }

    /**
     * Lets the caller choose the price list instead of the one stored in preferences.
     */
    public DialogSelectItem(Activity activity , String default_Price_List_Num, OnItemSelectedListener listener) {
        super(activity);
        mActivity = activity;
        mListener = listener;
        mListenerForAdapter = null;
        this.default_Price_List_Num = default_Price_List_Num;
    }


    public interface OnItemSelectedListener {
        void onItemSelected(Item item);
    }
    public interface OnItemSelectedListenerForAdapter  {
        void onItemSelectedForAdapter(Item item, SapQueryListAdapter.ViewHolder viewHolder);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        View dialog = LayoutInflater.from(getContext()).inflate(R.layout.items_catalog_dialog_fragment, null);


        initializeViews(dialog);


        // The view is set before super.onCreate because AlertDialog builds its content from the
        // set view during onCreate; set afterwards, the view would not appear.
        this.setView(dialog);
        if (getWindow() != null) {
            // Together with the non-focusable search box, this keeps the keyboard hidden when the
            // dialog opens.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

        super.onCreate(savedInstanceState);
    }

    private void initializeViews(View dialog) {

        pref_current_document = getContext().getSharedPreferences("CurrentDoc",Context.MODE_PRIVATE);
        mPermissionsPreferences = mActivity.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);

        generalRoomHandler = new GeneralRoomHandler(mActivity.getApplication());

        mRecyclerView = dialog.findViewById(R.id.rv);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));


        mTempSearch = new ArrayList<>();
        mDataSet = new ArrayList<>();
        // With no price list given, the value stored under key "1" in CurrentDoc is used, and "1"
        // when none is stored.
        if (default_Price_List_Num == null ) {
            default_Price_List_Num = pref_current_document.getString("1", "1");
        }
            // The result is cast to ArrayList, so the handler must return one; an empty join
            // result falls back to the plain item list.
            mDataSet = (ArrayList<Item>) generalRoomHandler.getAllItemsInnerJoinPrices_ISPL_MU_History
                    (null,default_Price_List_Num);
                if (mDataSet.isEmpty()) {
                    mDataSet = (ArrayList<Item>) generalRoomHandler.getAllItems();
                }

                                                    // Items are removed in place, and i steps back after
                                                    // each removal so the item that shifted into index i
                                                    // is checked too; removing index 2 of five items
                                                    // moves the old index 3 to 2, which the next pass
                                                    // then reads.
                                                    if(mActivity instanceof StockCountingActivity)    {
                                                        for (int i = 0; i < mDataSet.size(); i ++ ) {
                                                            Item item = mDataSet.get(i);
                                                            if (item.getItemType() != null &&
                                                                    !item.getItemType().contains("I")) {
                                                                // keep only items without a type or whose type contains "I"
                                                                mDataSet.remove(i);
                                                                --i;
                                                            }
                                                        }
                                                    }

        DialogItemsAdapter dialogItemsAdapter = new DialogItemsAdapter(mDataSet);
        mRecyclerView.setAdapter(dialogItemsAdapter);

        mSearchView = dialog.findViewById(R.id.searchbox_items_dialog);
        mSearchView.setFocusable(false);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // Returning false leaves submit handling to the SearchView; filtering happens on every
            // text change instead.
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                doSearch(newText);
                return false;
            }
        });

        (dialog.findViewById(R.id.barcode_search)).setOnClickListener(v -> {
            // The scan result is written into the search box, which then runs doSearch.
            startScan();
        });
    }
    /**
     * Worked sequence: "a" stores [all]; "ab" filters all into R2, giving [all, R2]; "abc" filters
     * only R2 into R3, giving [all, R2, R3]; deleting back to "ab" trims to [all, R2] and shows R2
     * without filtering again.
     */
    public void doSearch(String searchQuery) {


        List<String> searchStringList = new ArrayList<String>();

        // Terms are split on runs of whitespace, so "red  cup" becomes "red" and "cup"; a leading
        // space yields an empty first term, which every item contains.
        if (searchQuery.contains(" ")) {
            String[] substrings = searchQuery.split("\\s+");
            searchStringList.addAll(Arrays.asList(substrings));
        }else {
            searchStringList.add(searchQuery);
        }
        boolean bool = false;

        // The empty query shows all items and clears the cache, while mLastQuery keeps its old
        // value.
        if (searchQuery.length() == 0) {
            mTempSearch = mDataSet;
            searchArrayMatrix = new ArrayList<>();
            SEARCH_LENGTH = searchQuery.length();
            DialogItemsAdapter dialogItemsAdapter = new DialogItemsAdapter(mTempSearch);
            mRecyclerView.setAdapter(dialogItemsAdapter);
            return;
        }

         // One character does not filter: the full data set is shown and the cache is reset to a
         // single entry holding it.
         if (searchQuery.length() == 1) {
            SEARCH_LENGTH = searchQuery.length();
            mLastQuery = searchQuery;
            addSearchListToMatrix(mDataSet, searchQuery.length());
            DialogItemsAdapter dialogItemsAdapter = new DialogItemsAdapter(mDataSet);
            mRecyclerView.setAdapter(dialogItemsAdapter);
            return;
        }
        // The cache is dropped when the new query neither extends nor shortens the previous one,
        // or when stepping back reaches a length that was never filtered.
        if (SEARCH_LENGTH <= searchQuery.length() ? !searchQuery.startsWith(mLastQuery)
                : !mLastQuery.startsWith(searchQuery) || searchArrayMatrix.get(searchQuery.length() - 1) == null) {
            searchArrayMatrix = new ArrayList<>();
            SEARCH_LENGTH = 0;
        }
        if (SEARCH_LENGTH <= searchQuery.length()) {
            mTempSearch = new ArrayList<>();
            // After a reset the cache is seeded with all items at index length-1, padded with
            // nulls, so the filter below starts from the full data set.
            if (searchArrayMatrix.size() == 0) {
                addSearchListToMatrix(mDataSet ,searchQuery.length());
            }
            // Only the last cached list is filtered, which is the result for the previous shorter
            // query, so each keystroke scans a narrowing list.
            for (Item item :  searchArrayMatrix.get(searchArrayMatrix.size() - 1)) {
                // bool starts true for each item and the term loop stops at the first term not
                // found, so all terms must match while any of name, code or barcode may hold a
                // term, ignoring case.
                bool = true;
            for (int j = 0; j < searchStringList.size(); j ++) {
                               if ((item.getItemName().toLowerCase().contains(searchStringList.get(j).toLowerCase())) ||
                                       (item.getItemCode().toLowerCase().contains(searchStringList.get(j).toLowerCase())) ||
                                     (item.getItemBarCode().toLowerCase().contains(searchStringList.get(j).toLowerCase()))) {
                                   bool = true;
                } else {
                    bool = false;
                }
                if (!bool) {
                    break;
                }
                            }
                if (bool) {
                    mTempSearch.add(item);
                }
            }
            // Stores this result at index length-1 and drops entries for any longer queries.
            addSearchListToMatrix(mTempSearch, searchQuery.length());
        }else {
            //if current search array is shorter than previous
            removeSearchListFromMatrix(mTempSearch, searchQuery.length());
            // After trimming, the last entry is the cached result for this length, and it is shown
            // without filtering again.
            mTempSearch = searchArrayMatrix.get(searchArrayMatrix.size() - 1);
        }
        SEARCH_LENGTH = searchQuery.length();
        mLastQuery = searchQuery;
        // A new adapter is built for every query rather than updating the existing one.
        DialogItemsAdapter dialogItemsAdapter = new DialogItemsAdapter(mTempSearch);
        mRecyclerView.setAdapter(dialogItemsAdapter);
    }

    /**
     * Leaves the matrix with exactly searchQueryLength entries, the last being this result.
     * Lengths never typed get null placeholders. For example, size 5 with length 3 trims to
     * 2 entries, then adds at index 2. From empty with length 4, it adds three placeholders, then
     * the list at index 3. searchQueryLength must be at least 1; doSearch handles the empty query
     * before calling here.
     */
    private void addSearchListToMatrix(ArrayList<Item> searchList, int searchQueryLength) {

        if (searchArrayMatrix == null) {
            searchArrayMatrix = new ArrayList<>();
        }
        while(searchArrayMatrix.size()   >searchQueryLength - 1) {
            if (searchArrayMatrix.size() > 0) {
                searchArrayMatrix.remove(searchArrayMatrix.size() -1);
            }
        }
        while (searchArrayMatrix.size() < searchQueryLength -1 ) {
            searchArrayMatrix.add(null);
        }
        // Length 1 leaves the matrix empty at this point, so the full data set is stored instead
        // of searchList.
        if (searchArrayMatrix.size()  != 0) {
            searchArrayMatrix.add(searchList);
        }else {
            searchArrayMatrix.add(mDataSet);
        }
    }
    /**
     * Trims the matrix to searchQueryLength entries so that its last entry is the result for that
     * length. For example, six entries with length 4 trim to five, then one more is removed,
     * leaving four. searchList is not read.
     */
    private void  removeSearchListFromMatrix(ArrayList<Item> searchList, int searchQueryLength) {
        if (searchArrayMatrix == null) {
            searchArrayMatrix = new ArrayList<>();
        }
        while(searchArrayMatrix.size() - 1  > searchQueryLength) {
            if (searchArrayMatrix.size() > 0) {
                searchArrayMatrix.remove(searchArrayMatrix.size() -1);
            }
        }
        while (searchArrayMatrix.size() - 1< searchQueryLength  ) {
            searchArrayMatrix.add(new ArrayList<Item>());
        }
        if (searchArrayMatrix.size() > 0) {
            searchArrayMatrix.remove(searchArrayMatrix.size() -1);
        }
    }


    /**
     * The host activity must be an AppCompatActivity; otherwise the cast throws, the exception is
     * printed and no scanner opens.
     */
    private void startScan() {
        try{
            AppCompatActivity appCompatActivity = (AppCompatActivity) mActivity;
            MaterialBarcodeScanner materialBarcodeScanner = new MaterialBarcodeScannerBuilder()
                    .withActivity(appCompatActivity)
                    .withEnableAutoFocus(true)
                    .withBleepEnabled(true)
                    .withBackfacingCamera()
                    .withText(appCompatActivity.getString(R.string.snd_scanning))
                    .withResultListener(new MaterialBarcodeScanner.OnResultListener() {
                        @Override
                        public void onResult(Barcode barcode) {
                            // Only a non-empty scan is used; setQuery with submit true puts the
                            // raw value into the search box, whose text listener then runs
                            // doSearch with it.
                            if (barcode != null && barcode.rawValue != null && !barcode.rawValue.isEmpty()){
                                mSearchView.setQuery(barcode.rawValue, true);
                            }
                        }
                    })
                    .build();
            // A failure while starting the camera scanner is only printed, and the dialog stays as
            // it was.
            try{
                materialBarcodeScanner.startScan();

            }catch(Exception e){
                e.printStackTrace();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Its own mDataSet hides the dialog's field, so positions always refer to the list this
     * adapter was built with, such as a search result.
     */
    public class DialogItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ArrayList<Item> mDataSet;
        private String URL;

        public DialogItemsAdapter(ArrayList<Item> dataSet) {
            mDataSet = dataSet;
            // Image base address: the server URL, then "GetImage_/", then the token and a slash;
            // each item's image link is appended to it.
            URL = AppUtils.getServerURL(mActivity) + "GetImage_/" + AppUtils.getToken(mActivity) + "/";
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.basic_small_image_card, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ViewHolder viewHolder1 = (ViewHolder) holder;

            viewHolder1.itemName.setText(mDataSet.get(position).getItemName());
            viewHolder1.itemCode.setText(mDataSet.get(position).getItemCode());
            String url = "";

            if (!mDataSet.get(position).getItemImageLink().isEmpty()) {
                // Spaces in the link are encoded before appending, so "cup red.png" becomes
                // "cup%20red.png".
                String tempImageUrlString = mDataSet.get(position).getItemImageLink().replace(" ", "%20");
                url = URL + tempImageUrlString;
            }
            // An empty link loads the placeholder drawable instead of a URL, and a failed load
            // shows the no-image drawable; images are requested at 80 by 80 pixels and cached on
            // disk in both source and transformed form.
            Glide.with(mActivity)
                    .load(mDataSet.get(position).getItemImageLink().isEmpty()? R.drawable.itemholder : url)
                    .apply(new RequestOptions().override(80, 80))
                    .error(R.drawable.ic_no_image_black_24dp)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(viewHolder1.itemPhoto);
        }

        @Override
        public int getItemCount() {
            return mDataSet.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView itemName;
            TextView itemCode;
            ImageView itemPhoto;

            ViewHolder(@NonNull View itemView) {
                super(itemView);

                itemName = itemView.findViewById(R.id.item_name);
                itemCode = itemView.findViewById(R.id.item_code);
                itemPhoto = itemView.findViewById(R.id.item_image);
                // A tap reports the item at the holder's current adapter position, calls whichever
                // listener is set (the adapter variant also gets the stored row), and then
                // dismisses the dialog.
                itemView.setOnClickListener(v -> {
                    if (mListener != null) {
                        mListener.onItemSelected(mDataSet.get(getAdapterPosition()));
                    }
                    if (mListenerForAdapter != null) {
                        mListenerForAdapter.onItemSelectedForAdapter(mDataSet.get(getAdapterPosition()),viewHolder);
                    }
                    dismiss();
                });
            }
        }
    }
}
