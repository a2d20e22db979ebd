/*
 * Shows a dialog that lists price lists, narrows them with a search box, and reports the tapped
 * list's code to a Callback. When the dialog is created, the list is loaded once through
 * GeneralRoomHandler: either the whole table or the entries for agent local cards, chosen by a
 * permissions flag. When the view permission is on, each entry's checked flag is then set from a
 * stored string set. Unchecked rows stay visible but greyed; tapping one only shows a snackbar.
 * Tapping a checked row hides the keyboard, calls the Callback and dismisses the dialog.
 */
package il.co.quatevo.ux.sales;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.adapters.CustomDividerDecoration;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.old_lib.objects.PriceListListObject;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.util.ArrayList;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds its content in onCreate instead of through AlertDialog.Builder, so the caller only
 * constructs the dialog and calls show().
 */
public class DialogSelectPriceList extends AlertDialog {

    private Context mContext;
    private Callback mListener;
    /**
     * Permissions decide which lists load and whether the checked flags are applied; settings hold
     * the set of permitted price list codes.
     */
    private SharedPreferences mPermissionsPreferences, mSettingsPreferences;

    /**
     * The first list is built once in initializeViews and never filtered in place; temp_search
     * holds the newest filtered copy made from it.
     */
    private ArrayList<PriceListListObject> price_list_list_object_list, temp_search;

    private RecyclerView mRecyclerView;
    private TextView icpl_empty_result;
    private TextView icpl_count_result;

    public DialogSelectPriceList(@NonNull Context context, @NonNull Callback callback) {
        super(context);
        this.mContext = context;
        this.mListener = callback;
        mPermissionsPreferences = mContext.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);
        mSettingsPreferences = mContext.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view is inflated and passed to setView before super.onCreate, because AlertDialog
        // installs its content view during onCreate.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.items_catalog_price_list_list_dialog, null);
        initializeViews(view);
        setView(view);
        if (getWindow() != null) {
            // Keeps the soft keyboard closed when the dialog opens; the search box is also made
            // non-focusable below for the same reason.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        super.onCreate(savedInstanceState);
    }

    private void initializeViews(View view) {
        GeneralRoomHandler generalRoomHandler = new GeneralRoomHandler((Application) mContext.getApplicationContext());
        // The flag defaults to true, so when the key was never stored, the whole price list table
        // is shown.
        if (mPermissionsPreferences.getBoolean("enable_watching_price_lists", true)) {
            price_list_list_object_list = (ArrayList<PriceListListObject>) generalRoomHandler.getPriceListListTable();
        } else {
            // Only ids come back here; each id is turned into a string and looked up by
            // getPriceListName to build a full object.
            ArrayList<Integer> temp_list = (ArrayList<Integer>) generalRoomHandler.getPriceListListTableForAgentLocalCards();
            // The field is still null on the first build, so this branch creates the list that the
            // lookups are appended to.
            if (price_list_list_object_list == null)
                price_list_list_object_list = new ArrayList<>();
            for (int i=0; i<temp_list.size(); i++) {
                PriceListListObject temp_object = generalRoomHandler.getPriceListName(String.valueOf(temp_list.get(i)));
                price_list_list_object_list.add(temp_object);
            }
        }
        // The flag defaults to false, and in that case the checked flags are left as the objects
        // were loaded.
        if (mPermissionsPreferences.getBoolean("enable_view_item_price_list", false)) {
            try {
                // For stored codes {"1","3"} and lists with codes 1, 2 and 3, lists 1 and 3 become
                // checked and list 2 unchecked. A null set changes no flag.
                Set<String> temp_permitted_price_lists = mSettingsPreferences.getStringSet("view_price_list", null);
                if (temp_permitted_price_lists != null) {
                    for (int i = 0; i < price_list_list_object_list.size(); i++)
                        price_list_list_object_list.get(i).setChecked(
                                temp_permitted_price_lists.contains(price_list_list_object_list.get(i).getPriceListCode()));
                }
            } catch (Exception e) {
                // Any failure while applying the flags is only printed, and the list is shown with
                // whatever flags it already had.
                e.printStackTrace();
            }
        }
        mRecyclerView = view.findViewById(R.id.items_catalog_price_list_list_dialog_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.addItemDecoration(new CustomDividerDecoration(16, 16));
        // A null query tells the adapter to show every row as "code - name" with no highlight.
        mRecyclerView.setAdapter(new ItemsCatalogPriceListListDialogAdapter(price_list_list_object_list, null));
        icpl_empty_result = view.findViewById(R.id.icpl_empty_result);
        icpl_count_result = view.findViewById(R.id.icpl_count_result);
        // Before any search, the count is the size of the full loaded list.
        icpl_count_result.setText(mContext.getString(R.string.search_total_results, price_list_list_object_list.size()));
        SearchView itemsCatalogPriceListListDialogSearchbox = view.findViewById(R.id.searchbox_items_catalog_price_list_list_dialog);
        itemsCatalogPriceListListDialogSearchbox.setFocusable(false);
        itemsCatalogPriceListListDialogSearchbox.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // The filter compares the name and the code case-insensitively, so "PR" matches
                // "Base Price". An empty query matches every entry, which brings back the whole
                // list.
                temp_search = price_list_list_object_list;
                temp_search = new ArrayList<>();
                for (PriceListListObject object : price_list_list_object_list) {
                    if (object.getPriceListName().toLowerCase().contains(s.toLowerCase()) || object.getPriceListCode().toLowerCase().contains(s.toLowerCase()))
                        temp_search.add(object);
                    // The adapter, the empty-result label and the count are updated on every pass
                    // through the loop. After the last entry, they show the complete filtered
                    // result.
                    mRecyclerView.setAdapter(new ItemsCatalogPriceListListDialogAdapter(temp_search, s));
                    if (temp_search.isEmpty()) {
                        icpl_empty_result.setVisibility(View.VISIBLE);
                    } else {
                        icpl_empty_result.setVisibility(View.GONE);
                    }
                    icpl_count_result.setText(mContext.getString(R.string.search_total_results, temp_search.size()));
                }
                // Returning false leaves the SearchView's default handling in place.
                return false;
            }
        });
    }

    /**
     * Adapter
     */
    public class ItemsCatalogPriceListListDialogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * getItemViewType returns only CONTENT_VIEW, so SECTION_VIEW is never produced here.
         */
        public static final int SECTION_VIEW = 0;
        public static final int CONTENT_VIEW = 1;

        private ArrayList<PriceListListObject> mDataSet;
        /**
         * Null when the adapter is built without a search; otherwise it holds the query used for
         * highlighting.
         */
        private String mSearchedChar;

        public ItemsCatalogPriceListListDialogAdapter(@NonNull ArrayList<PriceListListObject> dataSet,
                                                      String searchedChar) {
            this.mDataSet = dataSet;
            this.mSearchedChar = searchedChar;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Rows are plain TextViews created in code, not inflated, and the ViewHolder sets
            // their size, padding and background.
            TextView view = new TextView(parent.getContext());
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ViewHolder mViewHolder = (ViewHolder) holder;
            // For code "3" and name "Base Price", the row reads "3 - Base Price".
            String priceListName = mDataSet.get(position).getPriceListCode() + " - " + mDataSet.get(position).getPriceListName();
            mViewHolder.priceListName.setText(priceListName);
            // Unchecked entries are drawn in translucent black, so the rows the user cannot open
            // look disabled.
            mViewHolder.priceListName.setTextColor(mDataSet.get(position).isChecked() ? Color.BLACK : 0x50000000);
            // When the name contains the query, the row is replaced by the name alone, without
            // the code. Example: name "Base Price", query "pr" gives "Base Price" with indices 5
            // to 7 highlighted.
            if (mSearchedChar != null) {
                priceListName = mDataSet.get(position).getPriceListName();
                if (priceListName.toLowerCase().contains(mSearchedChar.toLowerCase())) {
                    Spannable objSpan = Spannable.Factory.getInstance().newSpannable(priceListName);
                    // Pattern.quote makes characters such as '.' or '(' in the query match
                    // literally. Matching runs on lowercased copies, and the offsets found there
                    // are applied to the original-case text.
                    Pattern searchedWord = Pattern.compile(Pattern.quote(mSearchedChar.toLowerCase()));
                    Matcher matcher = searchedWord.matcher(priceListName.toLowerCase());
                    while (matcher.find()) {
                        // Every occurrence is highlighted, not only the first. Each span runs from
                        // the match start for the query's length.
                        objSpan.setSpan(new BackgroundColorSpan(Color.YELLOW), matcher.start(),
                                matcher.start() + mSearchedChar.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    mViewHolder.priceListName.setText(objSpan);
                }
            }
        }

        @Override
        public int getItemCount() {
            return mDataSet.size();
        }

        @Override
        public int getItemViewType(int position) {
            return CONTENT_VIEW;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            TextView priceListName;

            ViewHolder(View itemView) {
                super(itemView);
                priceListName = (TextView) itemView;
                // Each row gets 18 sp text with 16 dp horizontal and 8 dp vertical padding.
                priceListName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
                priceListName.setPadding(AppUtils.dp2px(itemView.getContext(), 16),
                        AppUtils.dp2px(itemView.getContext(), 8), AppUtils.dp2px(itemView.getContext(), 16),
                        AppUtils.dp2px(itemView.getContext(), 8));
                priceListName.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                TypedValue outValue = new TypedValue();
                // Resolves the theme's selectableItemBackground so rows show press feedback.
                itemView.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                priceListName.setBackgroundResource(outValue.resourceId);
                itemView.setOnClickListener((v) -> {
                    // The position indexes this adapter's own data set, so after filtering a tap
                    // maps to the filtered entry.
                    PriceListListObject object = mDataSet.get(getAdapterPosition());
                    if (!object.isChecked()) {
                        AppUtils.showSnackBar(itemView, itemView.getContext().getString(R.string.permissions_settings_activity_no_permission_view_price_list));
                    }else {
                        // The keyboard is hidden through the dialog's current focus before the
                        // dialog goes away.
                        AppUtils.hideKeyboard(getCurrentFocus(), true);
                        if (mListener != null) {
                            // The code string is parsed to an Integer for the callback, and
                            // isRetail is passed as true on this path.
                            mListener.OnPriceListSelected(Integer.valueOf(object.getPriceListCode()), true);
                        }
                        DialogSelectPriceList.this.dismiss();
                    }
                });
            }
        }
    }

    /**
     * Receives the code of the chosen, permitted price list just before the dialog dismisses
     * itself.
     */
    public interface Callback {
        void OnPriceListSelected(int priceListCode, boolean isRetail);
    }
}
