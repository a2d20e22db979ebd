/*
 * Lets the user pick a business partner card from the local database in a searchable dialog and
 * hands the pick to one of two listeners. initializeViews loads either suppliers or customer
 * cards, depending on the document type, and may append leads. It shows them through
 * SelectBPDialogAdapter. On each search change, setSearch recomputes mTempSearch and installs a
 * new adapter that carries the query for highlighting. The filter shares a per-length result
 * cache, searchArrayMatrix, with SEARCH_LENGTH and mLastQuery, so typing narrows the previous
 * result and deleting restores an earlier result without filtering again.
 */
package il.co.quatevo.ux;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.adapters.DocumentsCopyAdapter;
import il.co.quatevo.adapters.SapQueryListAdapter;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.objects.DocumentType;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.BPCardList;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.ux.calendar.CalendarActivityList;
import il.co.quatevo.ux.sales.BPDetails_Dialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DialogSelectBPCard extends AlertDialog {

    private Activity mActivity;
    private DocumentType mDocumentType;
    private final OnBPCardSelectedListener mListener;
    /**
     * Set only by the third constructor. That constructor also stores the row viewHolder, which is
     * passed back with the selection.
     */
    private OnBPCardSelectedListenerForAdapter mListenerForAdapter;
    /**
     * Complete loaded list. The search code never adds to or removes from it, and cache slot 0
     * refers to this same list.
     */
    private BPCardList mDataSet;

    private RecyclerView mRecyclerView;
    private SearchView mSearchView;
    private TextView bpf_empty_result, bpf_count_result;
    private SharedPreferences mPermissionsPreferences;
    private DocumentsCopyAdapter.ViewHolder holder;
    private SapQueryListAdapter.ViewHolder viewHolder;
    private GeneralRoomHandler generalRoomHandler;
    /**
     * Result currently shown: the full list, a freshly filtered list, or a list taken back from
     * the cache.
     */
    private ArrayList<BPCard> mTempSearch;
    /**
     * Length of the query that produced the current result. It is compared with the new length to
     * tell typing from deleting.
     */
    private int SEARCH_LENGTH = 0;
    /**
     * Previous query, used to tell whether the new query extends it.
     */
    private String mLastQuery = "";
    /**
     * Results cached by query length: the entry at i holds the result for a query of length i+1.
     * Slots that were never filtered hold null; for example, a first filtered query of length 3
     * leaves [null, null, result].
     */
    private ArrayList<ArrayList<BPCard>> searchArrayMatrix = new ArrayList<>();

    /**
     * Purchase document types make the dialog list suppliers; any other type lists customer cards.
     */
    public DialogSelectBPCard(Activity context, DocumentType documentType, OnBPCardSelectedListener listener) {
        super(context);
        mListener = listener;
        mActivity = context;
        mDocumentType = documentType;
    }

    /**
     * With no document type, all customer cards are listed.
     */
    public DialogSelectBPCard(Activity context, OnBPCardSelectedListener listener) {
        super(context);
        mListener = listener;
        mActivity = context;
    }

    public DialogSelectBPCard(Activity context, OnBPCardSelectedListenerForAdapter listenerForAdapter, SapQueryListAdapter.ViewHolder viewHolder) {
        super(context);
        mListener = null;
        mActivity = context;
        mListenerForAdapter = listenerForAdapter;
        this.viewHolder = viewHolder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_select_bp_card, null);
        initializeViews(view);
        setView(view);
        if (getWindow() != null) {
            // Keeps the soft keyboard closed when the dialog opens, even though the search box is
            // focusable.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        // AlertDialog installs its content in super.onCreate, so the custom view is set before it.
        super.onCreate(savedInstanceState);
    }

    private void initializeViews(View view) {
        generalRoomHandler = new GeneralRoomHandler(mActivity.getApplication());
        mPermissionsPreferences = getContext().getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);
        mDataSet = new BPCardList();
        if (mDocumentType != null) {
            // These document types list suppliers instead of customers
            if (mDocumentType.documentType == DocumentType.PURCHASE_ORDER
                    || mDocumentType.documentType == DocumentType.PURCHASE_GOODS_RECEIPT || mDocumentType.documentType == DocumentType.PURCHASE_QUOTATIONS
                    || mDocumentType.documentType == DocumentType.PURCHASE_REQUEST) {
                mDataSet.setBp_list((ArrayList) generalRoomHandler.getAllSuppliers(0));
            } else
                mDataSet.setBp_list((ArrayList) generalRoomHandler.getAllCards(0));
        } else
            mDataSet.setBp_list((ArrayList) generalRoomHandler.getAllCards(0));
        // Leads are appended only when this preference is on and the host is CalendarActivityList.
        // They go into the same list the adapter shows and the search filters.
        if (mPermissionsPreferences.getBoolean("enable_sales_opportunity_lead", false)) {
            if (mActivity instanceof CalendarActivityList) {
                ArrayList<BPCard> bp_list = (ArrayList) generalRoomHandler.getAllCardsLids(0);
                if (bp_list != null)
                    mDataSet.getBp_list().addAll(bp_list);
            }
        }
        mRecyclerView = view.findViewById(R.id.selectbpdialogrecycler);
        mRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The first adapter gets a null query, so nothing is highlighted until the user types.
        RecyclerView.Adapter mAdapter = new SelectBPDialogAdapter(mDataSet.getBp_list(), null);
        mRecyclerView.setAdapter(mAdapter);
        bpf_empty_result = view.findViewById(R.id.bpf_empty_result);
        bpf_count_result = view.findViewById(R.id.bpf_count_result);
        // Shows the total before any search; setSearchSummery updates it afterwards.
        bpf_count_result.setText(getContext().getString(R.string.search_total_results, mDataSet.getBp_list().size()));
        mSearchView = view.findViewById(R.id.searchbox_bp_fragment_dialog);
        mSearchView.setFocusable(true);
        setSearch();
    }

    private void setSearch() {
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Splitting on whitespace lets each part match on its own, possibly in different
                // fields. A query without a space stays a single part.
                List<String> queryParts = new ArrayList<>();
                if (query.contains(" "))
                    queryParts.addAll(Arrays.asList(query.split("\\s+"))); // THIS Will clear the empty fields that happens when press more than one space button.
                else
                    queryParts.add(query);
                // An empty query empties the cache and shows the full list, so the next typing
                // starts a fresh chain.
                if (query.length() == 0) {
                    mTempSearch = mDataSet.getBp_list();
                    searchArrayMatrix = new ArrayList<>();
                    SEARCH_LENGTH = query.length();
                    mRecyclerView.setAdapter(new SelectBPDialogAdapter(mTempSearch, query));
                    setSearchSummery(mTempSearch.size());
                    return true;
                } else if (query.length() == 1) {
                    // One character does not filter; the full list is shown.
                    SEARCH_LENGTH = query.length();
                    mLastQuery = query;
                    // Resets the cache to hold only the full list at slot 0, which the next typed
                    // character then filters.
                    addSearchListToMatrix(mDataSet.getBp_list(), query.length());
                    mTempSearch = mDataSet.getBp_list();
                    mRecyclerView.setAdapter(new SelectBPDialogAdapter(mTempSearch, query));
                    setSearchSummery(mTempSearch.size());
                    return true;
                }
                // The cache is dropped when the new query neither extends nor shortens the previous
                // one, or when stepping back reaches a length that was never filtered.
                if (SEARCH_LENGTH <= query.length() ? !query.startsWith(mLastQuery)
                        : !mLastQuery.startsWith(query) || searchArrayMatrix.get(query.length() - 1) == null) {
                    searchArrayMatrix = new ArrayList<>();
                    SEARCH_LENGTH = 0;
                }
                // When typing forward, the matches of a query that extends the previous one are a
                // subset of the previous matches. Filtering therefore starts from the last cached
                // list instead of the full list. After a reset the cache is empty and is first
                // seeded with the full list.
                if (SEARCH_LENGTH <= query.length()) {
                    mTempSearch = new ArrayList<>();
                    if (searchArrayMatrix.size() == 0) {
                        addSearchListToMatrix(mDataSet.getBp_list(), query.length());
                    }
                    // Every query part must appear in the name, code or company id
                    for (BPCard item : searchArrayMatrix.get(searchArrayMatrix.size() - 1)) {
                        boolean match = true;
                        for (int i = 0; i < queryParts.size(); i++) {
                            if (item.getCardName().toLowerCase().contains(queryParts.get(i).toLowerCase())
                                    || item.getCardCode().toLowerCase().contains(queryParts.get(i).toLowerCase())
                                    || item.getCompany_ID().toLowerCase().contains(queryParts.get(i).toLowerCase()))
                                match = true;
                            else {
                                match = false;
                                break;
                            }
                        }
                        if (match)
                            mTempSearch.add(item);
                    }
                    // Stores the result at slot length-1 and drops any entries for longer queries,
                    // including the seeded full list when it sat in that slot.
                    addSearchListToMatrix(mTempSearch, query.length());
                } else {
                    // When deleting, the cache is cut so that its last entry is the result for the
                    // new length. For example, typing "abc" and then deleting back to "ab" turns
                    // [full, r2, r3] into [full, r2] and shows r2 without filtering.
                    removeSearchListFromMatrix(mTempSearch, query.length());
                    mTempSearch = searchArrayMatrix.get(searchArrayMatrix.size() - 1);
                }
                SEARCH_LENGTH = query.length();
                mLastQuery = query;
                // A new adapter is made each time so that the query used for highlighting always
                // belongs to the list it shows.
                mRecyclerView.setAdapter(new SelectBPDialogAdapter(mTempSearch, query));
                setSearchSummery(mTempSearch.size());
                return false;
            }
        });
    }

    /**
     * Reads mTempSearch directly. The empty-result label is visible only when there are zero
     * matches.
     */
    private void setSearchSummery(int series) {
        if (mTempSearch.isEmpty())
            bpf_empty_result.setVisibility(View.VISIBLE);
        else
            bpf_empty_result.setVisibility(View.GONE);
        bpf_count_result.setText(getContext().getString(R.string.search_total_results, mTempSearch.size()));
    }

    /**
     * Trims or pads the cache to index-1 entries, then appends, so the new entry lands at slot
     * index-1. When nothing precedes that slot (index 1), the full list is stored instead of
     * mSearchList.
     */
    private void addSearchListToMatrix(ArrayList<BPCard> mSearchList, int index) {
        if (searchArrayMatrix == null) {
            searchArrayMatrix = new ArrayList<>();
        }
        while (searchArrayMatrix.size() > index - 1) {
            if (searchArrayMatrix.size() > 0)
                searchArrayMatrix.remove(searchArrayMatrix.size() - 1);
        }
        // Missing positions are padded with null so the new entry lands at index-1.
        while (searchArrayMatrix.size() < index - 1) {
            searchArrayMatrix.add(null);
        }
        if (searchArrayMatrix.size() != 0)
            searchArrayMatrix.add(mSearchList);
        else
            searchArrayMatrix.add(mDataSet.getBp_list());
    }

    /**
     * Leaves exactly index entries, so the last one is the cached result for a query of length
     * index. A cache that is too short is first padded with empty lists, and then the last entry
     * is removed.
     */
    private void removeSearchListFromMatrix(ArrayList<BPCard> mSearchList, int index) {
        if (searchArrayMatrix == null) {
            searchArrayMatrix = new ArrayList<>();
        }
        while (searchArrayMatrix.size() - 1 > index) {
            if (searchArrayMatrix.size() > 0)
                searchArrayMatrix.remove(searchArrayMatrix.size() - 1);
        }
        while (searchArrayMatrix.size() - 1 < index) {
            searchArrayMatrix.add(new ArrayList<>());
        }
        if (searchArrayMatrix.size() > 0)
            searchArrayMatrix.remove(searchArrayMatrix.size() - 1);
    }

    /**
     * Holds one search result and its query; the query drives the highlighting in
     * onBindViewHolder.
     */
    public class SelectBPDialogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ArrayList<BPCard> mDataSet;
        private String mSearchedChar;

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView bpName, bpSP;
            ImageView card_image_view;
            ImageButton bp_popup_menu;

            ViewHolder(View itemView) {
                super(itemView);
                bpName = itemView.findViewById(R.id.bpName);
                bpName.setMaxLines(2);
                bpSP = itemView.findViewById(R.id.bp_SP);
                bp_popup_menu = itemView.findViewById(R.id.bp_popup_menu);
                card_image_view = itemView.findViewById(R.id.card_image_view);
                // The details button is hidden when the host activity is BPActivity.
                bp_popup_menu.setVisibility(mActivity instanceof BPActivity ? View.GONE : View.VISIBLE);
                itemView.setOnClickListener(v -> {
                    // Hides the keyboard, then notifies whichever listener is set. The
                    // adapter-variant listener also receives the viewHolder given to the third
                    // constructor.
                    AppUtils.hideKeyboard(getCurrentFocus(), true);
                    if (mListener != null) {
                        mListener.onBPCardSelected(mDataSet.get(getAdapterPosition()));
                    }
                    if (mListenerForAdapter != null) {
                        mListenerForAdapter.onBPCardSelectedForAdapter(mDataSet.get(getAdapterPosition()), viewHolder);
                    }
                    dismiss();
                });
            }
        }

        public SelectBPDialogAdapter(ArrayList<BPCard> dataSet, String searchedCharSequence) {
            mDataSet = dataSet;
            mSearchedChar = searchedCharSequence;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.bp_basic_card, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final ViewHolder myHolder = (ViewHolder) holder;
            // Plain text is set first, so a recycled row loses any spans left from an earlier
            // query.
            myHolder.bpName.setText(mDataSet.get(position).getCardName());
            myHolder.bpSP.setText(mDataSet.get(position).getCardCode());
            // Only the whole query string is highlighted, not its separate parts. A matching name
            // keeps its case because the span is built on the original text.
            if (mSearchedChar != null && mDataSet.get(position).getCardName().toLowerCase().contains(mSearchedChar.toLowerCase())) {
                Spannable spannableName = Spannable.Factory.getInstance().newSpannable(mDataSet.get(position).getCardName());
                // Pattern.quote makes characters such as '.' or '(' in the query literal. The
                // search runs on lowercase text while the spans go on the original text. For the
                // name "Banana" and the query "an", spans cover 1–3 and 3–5.
                Pattern pattern = Pattern.compile(Pattern.quote(mSearchedChar.toLowerCase()));
                Matcher matcher = pattern.matcher(mDataSet.get(position).getCardName().toLowerCase());
                while (matcher.find()) {
                    spannableName.setSpan(new BackgroundColorSpan(Color.YELLOW), matcher.start(), matcher.start() + mSearchedChar.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                myHolder.bpName.setText(spannableName);
            }
            if (mSearchedChar != null && mDataSet.get(position).getCardCode().toLowerCase().contains(mSearchedChar.toLowerCase())) {
                Spannable spannableName = Spannable.Factory.getInstance().newSpannable(mDataSet.get(position).getCardCode());
                Pattern pattern = Pattern.compile(Pattern.quote(mSearchedChar.toLowerCase()));
                Matcher matcher = pattern.matcher(mDataSet.get(position).getCardCode().toLowerCase());
                while (matcher.find()) {
                    spannableName.setSpan(new BackgroundColorSpan(Color.YELLOW), matcher.start(), matcher.start() + mSearchedChar.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                myHolder.bpSP.setText(spannableName);
            }
            // Looks the card up again by its code, among leads or regular cards, and opens its
            // details dialog.
            myHolder.bp_popup_menu.setOnClickListener(view -> {
                GeneralRoomHandler generalRoomHandler = new GeneralRoomHandler(mActivity.getApplication());
                BPCard bpCard = mDataSet.get(position).isLead() ? generalRoomHandler.getBPLead(mDataSet.get(position).getCardCode()) : generalRoomHandler.getBPCard(mDataSet.get(position).getCardCode());
                new BPDetails_Dialog(mActivity, bpCard).show();
            });
            // Colors are set in both branches because rows are recycled; leads get the accent
            // colors.
            if (mDataSet.get(position).isLead()) {
                myHolder.bpName.setTextColor(ContextCompat.getColor(getContext(), R.color.accent_sap));
                myHolder.bpSP.setTextColor(ContextCompat.getColor(getContext(), R.color.light_blue_200));
            } else {
                myHolder.bpName.setTextColor(Color.BLACK);
                myHolder.bpSP.setTextColor(ContextCompat.getColor(getContext(), android.R.color.tab_indicator_text));
            }
            // Inactive cards get one icon tint and all others another. Both paths set a tint, so a
            // recycled row never keeps the wrong one.
            if (mDataSet.get(position).isBpNotActive())
                myHolder.card_image_view.setImageTintList(ColorStateList.valueOf(0xFFE84E40));
            else
                myHolder.card_image_view.setImageTintList(ColorStateList.valueOf(0xFF90A4AE));
        }

        @Override
        public int getItemCount() {
            return mDataSet.size();
        }

    }

    public interface OnBPCardSelectedListener {
        void onBPCardSelected(BPCard card);
    }

    /**
     * Used by the third constructor to return the pick together with the row the dialog was opened
     * for.
     */
    public interface OnBPCardSelectedListenerForAdapter {
        void onBPCardSelectedForAdapter(BPCard card, SapQueryListAdapter.ViewHolder viewHolder);
    }

}
