/*
 * Shows business-partner cards (suppliers, or all cards, with leads added in one case) in a grid
 * RecyclerView and narrows them by text search, group, property or saved query. The card list
 * loads on a background thread and is handed to the adapter on the UI thread; every filter then
 * starts from that full list held in bpCardList. Text search keeps a cache in searchArrayMatrix,
 * indexed by query length, so typing further filters only the previous results and deleting reads
 * them back. Group, property and query picks either replace the shown list or mark cards within
 * the full list, chosen by the "filter_bp" and "mark_bp" preferences. A pinch gesture resizes card
 * images and name text, and the final size is saved to preferences.
 */
package il.co.quatevo.ux.sales;

import android.app.SearchManager;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.ApplicationLoader;
import il.co.quatevo.BaseFragment;
import il.co.quatevo.EmptyView;
import il.co.quatevo.R;
import il.co.quatevo.adapters.BPCardsAdapter;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.BPCardList;
import il.co.quatevo.old_lib.objects.BPGroup;
import il.co.quatevo.old_lib.objects.FilterQuery;
import il.co.quatevo.old_lib.objects.Property;
import il.co.quatevo.old_lib.tasks.Task_Get_FilterQueryResult;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.retrofit.methods.doc.RetrofitFilterQueryController;
import il.co.quatevo.ux.BPFViewModeDialog;
import il.co.quatevo.ux.DialogBPGroup;
import il.co.quatevo.ux.Dialog_ExpandedSearch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BPartnersFragment extends BaseFragment {
    /**
     * Read from the "suppliers_module_key" argument; it picks between getAllSuppliers and
     * getAllCards in loadCards and refreshList.
     */
    private boolean isSuppliersModuleEnabled = false;

    /**
     * Full unfiltered card list; search, group, property and query filters all read from it and
     * never shrink it.
     */
    private BPCardList bpCardList;
    private BPCardsAdapter bpRecyclerAdapter;
    private GeneralRoomHandler generalRoomHandler;
    private RecyclerView mRecyclerView;
    public TextView getBp_count_result() {
        return bp_count_result;
    }
    private TextView bp_count_result;
    private TextView bp_empty_result;
    private EmptyView emptyView;
    private SearchView search;
    private ImageButton searchIcon;
    /**
     * Cards matched by the last saved filter query, in the order the server returned their codes.
     */
    private ArrayList<BPCard> bpQueriesList;
    /**
     * List most recently shown by a search or group filter; setSearchSummery reads its size, so it
     * must be set before that call.
     */
    private ArrayList<BPCard> temp_search;
    /**
     * Side length in pixels of each card's image, multiplied by every pinch step and kept between
     * 52dp and 156dp.
     */
    private float mScaleFactor;
    /**
     * Name text size in sp derived from mScaleFactor, kept between 16 and 36.
     */
    private float mFontSize = 16;
    private ScaleGestureDetector mScaleDetector;
    /**
     * Property id picked in the property dialog; stays -1 until one is chosen.
     */
    private int mBpPropertyCode = -1;

    //optimize search
    private int SEARCH_LENGTH = 0;
    /**
     * Index k holds the results for a query of length k+1, and null marks a length that was
     * skipped. SEARCH_LENGTH beside it is the length of the last query handled, and 0 after a
     * reset. For "a", "ab", "abc" typed in turn the matrix is [full list, matches of "ab", matches
     * of "abc"].
     */
    private ArrayList<ArrayList<BPCard>> searchArrayMatrix = new ArrayList<ArrayList<BPCard>>();
    // Previous query, to tell whether the new query extends or shortens it.
    private String lastQuery = "";

    /**
     * Builds the views, starts the card load in the background and wires the search box, group
     * button and pinch gesture. The adapter is set with an empty list at once so that the load
     * callback and setBpRecyclerAdapter have an adapter whose data set they can replace.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.bp_fragment, container, false);
        if (getArguments() != null) {
            // Without arguments the flag stays false, so all cards are loaded instead of
            // suppliers.
            isSuppliersModuleEnabled = getArguments().getBoolean("suppliers_module_key");
        }
        bpCardList = new BPCardList();
        generalRoomHandler = new GeneralRoomHandler(getActivity().getApplication());

        v.findViewById(R.id.imageButton_groups).setOnClickListener(v1 -> {
            DialogBPGroup dialog = new DialogBPGroup();
            dialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialogStyle);
            dialog.show(getActivity().getSupportFragmentManager(), "groups_dialog");
        });

        mRecyclerView = v.findViewById(R.id.bprv);
        mRecyclerView.setHasFixedSize(true);
        // Column count comes from the "bpf_span_count" preference, defaulting to 2 on a tablet and
        // 1 otherwise.
        int spanCount = mSettingsPreferences.getInt("bpf_span_count", isTablet ? 2 : 1);
        mRecyclerView.setLayoutManager(new GridLayoutManager(ApplicationLoader.context, spanCount));

        mRecyclerView.setAdapter(new BPCardsAdapter(getActivity(), new ArrayList<>(), null));

        // set EmptyView
        bp_empty_result = v.findViewById(R.id.bp_empty_result);
        bp_count_result = v.findViewById(R.id.bp_count_result);
        // Covers the list until the background load hides it.
        emptyView = new EmptyView(getContext(), R.drawable.ic_person_black_24dp, "טוען לקוחות, אנא המתן...");
        ConstraintLayout cl = v.findViewById(R.id.empty_view);
        cl.addView(emptyView);

        // Get the SearchView and set the searchable configuration
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        search = v.findViewById(R.id.searchbox_bp_fragment);
        searchIcon = v.findViewById(R.id.search_icon_bp_fragment);
        // A long press opens the expanded search dialog with the full card list; a plain tap is
        // not handled here.
        searchIcon.setOnLongClickListener(view -> {
            new Dialog_ExpandedSearch(getActivity(), bpCardList, null).show();
            return true;
        });
        // Assumes current activity is the searchable activity
        search.setFocusable(false);
        // The searchable info is taken from the hosting activity's component.
        search.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke, deletion included, reruns the search; returning false leaves the
                // SearchView's default handling in place.
                doSearch(newText, false);
                return false;
            }
        });

        // loadCards queries the database off the UI thread; only the list assignment and view
        // updates run on the UI thread.
        ApplicationLoader.getInstance().runOnBackground(() -> {
            ArrayList<BPCard> loadedList = loadCards();
            ApplicationLoader.runOnUIThread(() -> {
                bpCardList.setBp_list(loadedList);
                // If the fragment has detached before the load finishes, getString throws
                // IllegalStateException, and the catch leaves the views untouched.
                try {
                    bp_count_result.setText(getString(R.string.search_total_results, bpCardList.getBp_list().size()));
                    emptyView.setVisibility(View.GONE);
                    if (mRecyclerView.getAdapter() != null)
                        ((BPCardsAdapter) mRecyclerView.getAdapter()).setDataSet(bpCardList.getBp_list());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            });
        });

        // Saved image size, defaulting to 52dp converted to pixels; the pinch listener scales from
        // this value.
        mScaleFactor = mSettingsPreferences.getFloat("bp_card_scale", AppUtils.dp2px(ApplicationLoader.context, 52));
        mScaleDetector = new ScaleGestureDetector(ApplicationLoader.context, new ScaleListener());

        // Returning false leaves the touch unconsumed, so the RecyclerView still scrolls while the
        // detector watches for pinches.
        mRecyclerView.setOnTouchListener((v2, motionEvent) -> {
            mScaleDetector.onTouchEvent(motionEvent);
            return false;
        });

        return v;
    }

    /**
     * Filters cards by the query and shows the result in a fresh adapter that is given the query.
     * Whitespace splits the query into tokens, and a card stays only if every token occurs,
     * ignoring case, in its name, code or company id. Extending a query filters the cached list
     * for the previous length; shortening it reads the cached list back from searchArrayMatrix.
     */
    public void doSearch(String query, boolean fromDialog) {
        if (bpCardList == null || bpCardList.getBp_list() == null)
            return;
        List<String> substringToSearchAR = new ArrayList<String>();
        // For "ab cd" the tokens are "ab" and "cd", and a card needs both.
        if (query.contains(" ")) {
            substringToSearchAR.addAll(Arrays.asList(query.split("\\s+")));
        } else {
            substringToSearchAR.add(query);
        }

        // Only the visible text is synced; submit false keeps onQueryTextSubmit from firing.
        if (fromDialog) {
            search.setQuery(query, false);
        }

        // An empty query shows the full list and drops the cache; lastQuery keeps its old value.
        if (query.length() == 0) {
            temp_search = bpCardList.getBp_list();
            //clear Matrix
            searchArrayMatrix = new ArrayList<ArrayList<BPCard>>();
            SEARCH_LENGTH = query.length();
            bpRecyclerAdapter = new BPCardsAdapter(getActivity(), temp_search, query);
            mRecyclerView.setAdapter(bpRecyclerAdapter);
            setSearchSummery(temp_search.size());
            return;
        }

        // A single character does not filter. It primes the matrix with the full list and shows it.
        if (query.length() == 1) {
            SEARCH_LENGTH = query.length();
            lastQuery = query;
            addSearchListToMatrix(bpCardList.getBp_list(), query.length());
            temp_search = bpCardList.getBp_list();
            bpRecyclerAdapter = new BPCardsAdapter(getActivity(), temp_search, query);
            mRecyclerView.setAdapter(bpRecyclerAdapter);
            setSearchSummery(temp_search.size());
            return;
        }

        // The cache is dropped when the new query neither extends nor shortens the previous one,
        // or when stepping back reaches a length that was never filtered.
        if (SEARCH_LENGTH <= query.length() ? !query.startsWith(lastQuery)
                : !lastQuery.startsWith(query) || searchArrayMatrix.get(query.length() - 1) == null) {
            // The ternary binds looser than ||, so the null check only applies when shortening.
            // Setting SEARCH_LENGTH to 0 sends the reset into the extend branch below, which
            // rebuilds the matrix from the full list.
            searchArrayMatrix = new ArrayList<ArrayList<BPCard>>();
            SEARCH_LENGTH = 0;
        }

        // Extending is exact because each token of a longer query contains a token of its prefix.
        // A card matching "abc d" therefore already matched "abc", and filtering the previous
        // results loses nothing.
        if (SEARCH_LENGTH <= query.length()) {
            temp_search = new ArrayList<BPCard>();
            // After a reset the full list is placed at the top index first, so the loop below
            // filters the whole list. For length 3 the matrix becomes [null, null, full list].
            if (searchArrayMatrix.size() == 0) {
                addSearchListToMatrix(bpCardList.getBp_list(), query.length());
            }
            // The last entry is the result for the previous query length, or the full list just
            // placed after a reset.
            for (BPCard temp : searchArrayMatrix.get(searchArrayMatrix.size() - 1)) {
                boolean isrowadd = true;
                // The loop stops at the first token a card fails, so later tokens are not checked
                // for it.
                for (int i = 0; i < substringToSearchAR.size(); i++) {
                    if (temp.getCardName().toLowerCase().contains(substringToSearchAR.get(i).toLowerCase())
                            || temp.getCardCode().toLowerCase().contains(substringToSearchAR.get(i).toLowerCase())
                            || temp.getCompany_ID().toLowerCase().contains(substringToSearchAR.get(i).toLowerCase())) {
                        isrowadd = true;
                    } else {
                        isrowadd = false;
                    }

                    if (!isrowadd) {
                        break;
                    }
                }
                if (isrowadd) {
                    temp_search.add(temp);
                }
            }
            // Stores the new results at index length-1, replacing the full list placed above after
            // a reset, or padding with null after a jump such as a paste from "ab" to "abcd".
            addSearchListToMatrix(temp_search, query.length());
        } else {
            // Shortening from "abcd" to "ab" cuts [full, ab, abc, abcd] to [full, ab], and the
            // last entry, the "ab" results, becomes the shown list without filtering again.
            removeSearchListFromMatrix(temp_search, query.length());
            //to make sure the last list is with our lenght
            temp_search = searchArrayMatrix.get(searchArrayMatrix.size() - 1);
        }

        // Recorded so the next call can tell whether its query extends or shortens this one.
        SEARCH_LENGTH = query.length();
        lastQuery = query;
        bpRecyclerAdapter = new BPCardsAdapter(getActivity(), temp_search, query);
        mRecyclerView.setAdapter(bpRecyclerAdapter);
        setSearchSummery(temp_search.size());
    }

    /**
     * The count and the empty label come from temp_search; the argument is not read.
     */
    public void setSearchSummery(int searchCountRes) {
        if (temp_search.isEmpty()) {
            bp_empty_result.setVisibility(View.VISIBLE);
        } else {
            bp_empty_result.setVisibility(View.GONE);
        }
        bp_count_result.setText(getString(R.string.search_total_results, temp_search.size()));
    }

    /**
     * Keeps the rule that index k of searchArrayMatrix holds the results for a query of length
     * k+1. The matrix is cut or padded with null to size n-1, then the new list goes at
     * index n-1. For n = 1 the full card list is stored instead of mNewList.
     */
    private void addSearchListToMatrix(ArrayList<BPCard> mNewList, int mTargetListNum) {
        if (searchArrayMatrix == null) {
            searchArrayMatrix = new ArrayList<>();
        }

        // Going from "abcd" back to a stored length of 2 removes entries until two remain; the
        // padding loop below then adds nothing.
        while (searchArrayMatrix.size() > mTargetListNum - 1) {
            if (searchArrayMatrix.size() > 0) {
                searchArrayMatrix.remove(searchArrayMatrix.size() - 1);
            }
        }

        while (searchArrayMatrix.size() < mTargetListNum - 1) {
            searchArrayMatrix.add(null);
        }

        if (searchArrayMatrix.size() != 0) {
            searchArrayMatrix.add(mNewList);
        } else {
            searchArrayMatrix.add(bpCardList.getBp_list());
        }
    }

    /**
     * Cuts the matrix so its last entry holds the results for a query of length mTargetListNum. It
     * first makes the size mTargetListNum+1, padding with empty lists, then drops one more entry;
     * for a target of 2 a matrix of four entries ends as [index 0, index 1]. The list argument is
     * not read.
     */
    private void removeSearchListFromMatrix(ArrayList<BPCard> mNewList, int mTargetListNum) {
        if (searchArrayMatrix == null) {
            searchArrayMatrix = new ArrayList<>();
        }

        if (searchArrayMatrix == null) {
            searchArrayMatrix = new ArrayList<>();
        }

        while (searchArrayMatrix.size() - 1 > mTargetListNum) {
            if (searchArrayMatrix.size() > 0) {
                searchArrayMatrix.remove(searchArrayMatrix.size() - 1);
            }
        }

        // Padding only occurs if the matrix is shorter than the target, and the padded entry is
        // removed just below.
        while (searchArrayMatrix.size() - 1 < mTargetListNum) {
            searchArrayMatrix.add(new ArrayList<>());
        }

        // After this removal the size equals the target length, so the last entry sits at index
        // target-1.
        if (searchArrayMatrix.size() > 0) {
            searchArrayMatrix.remove(searchArrayMatrix.size() - 1);
        }
    }

    public void openViewMode() {
        new BPFViewModeDialog().show(getChildFragmentManager(), BPFViewModeDialog.class.getSimpleName());
    }

    /**
     * Rebinds the current items without changing which list is shown.
     */
    public void refresh() {
        if (mRecyclerView != null && mRecyclerView.getAdapter() != null)
            mRecyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Reloads on the calling thread and, unlike loadCards, does not add lead cards; the new
     * adapter gets no query.
     */
    public void refreshList() {
        bpCardList.setBp_list(isSuppliersModuleEnabled ? (ArrayList<BPCard>) generalRoomHandler.getAllSuppliers(0)
                : (ArrayList<BPCard>) generalRoomHandler.getAllCards(0));
        bpRecyclerAdapter = new BPCardsAdapter(getActivity(), bpCardList.getBp_list(), null);
        mRecyclerView.setAdapter(bpRecyclerAdapter);
    }

    /**
     * The index comes from the full card list, not from whatever list the adapter currently shows;
     * a missing code leaves the position unchanged.
     */
    public void scrollToCardPosition(String cardCode) {
        if (bpCardList == null || bpCardList.getBp_list().isEmpty() || mRecyclerView == null || mRecyclerView.getAdapter() == null)
            return;

        for (int i = 0; i < bpCardList.getBp_list().size(); i++) {
            if (bpCardList.getBp_list().get(i).getCardCode() == null)
                continue;

            if (bpCardList.getBp_list().get(i).getCardCode().equals(cardCode)) {
                mRecyclerView.scrollToPosition(i);
                return;
            }
        }
    }

    /**
     * Shows the cards whose code is a key in the map, keeping the full list's order; the map's
     * values are not read. temp_search is cleared before the null check, so an unloaded list
     * leaves it empty.
     */
    public void sortByUdfList(HashMap<String, String> sorted_udf_list) {

        temp_search = new ArrayList<BPCard>();
        if (bpCardList == null || bpCardList.getBp_list() == null)
            return;

        for (int i = 0; i < bpCardList.getBp_list().size(); i++) {
            if (sorted_udf_list.containsKey(bpCardList.getBp_list().get(i).getCardCode())) {
                temp_search.add(bpCardList.getBp_list().get(i));
            }
        }

        bpRecyclerAdapter = new BPCardsAdapter(getActivity(), temp_search, null);
        mRecyclerView.setAdapter(bpRecyclerAdapter);
        setSearchSummery(temp_search.size());
    }

    // scale func...
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        /**
         * Multiplies the image size by this step's factor, clamps it, and resizes the image and
         * name text of each card on screen. Section rows are skipped, and every other row is cast
         * to BPCardsAdapter.ViewHolder.
         */
        @Override
        public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
            mScaleFactor *= scaleGestureDetector.getScaleFactor();

            // For example, at density 3 the bounds are 156px and 468px, and a value of 500px is
            // cut to 468px.
            mScaleFactor = Math.max(
                    TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 52,
                            getResources().getDisplayMetrics()),
                    Math.min(mScaleFactor, TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 156,
                            getResources().getDisplayMetrics())));

            int n = mRecyclerView.getChildCount();
            for (int i = 0; i < n; i++) {
                View child = mRecyclerView.getChildAt(i);
                if (mRecyclerView.getChildViewHolder(child) instanceof BPCardsAdapter.SectionViewHolder)
                    continue;
                ViewGroup.LayoutParams lp = child.getLayoutParams();
                // Wrap-content height lets the row grow or shrink with the resized image.
                lp.height = ConstraintLayout.LayoutParams.WRAP_CONTENT;
                child.setLayoutParams(lp);

                BPCardsAdapter.ViewHolder card = ((BPCardsAdapter.ViewHolder) mRecyclerView.getChildViewHolder(child));

                ImageView personImage = card.cardImageView;
                LinearLayout.LayoutParams image_lp = (LinearLayout.LayoutParams) personImage.getLayoutParams();
                image_lp.height = (int) mScaleFactor;
                image_lp.width = (int) mScaleFactor;
                personImage.setLayoutParams(image_lp);

                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                float mScaledDensity = displayMetrics.scaledDensity;
                // Text size is pixels divided by 52/scaledDensity. At scaled density 3, 312px
                // gives 312/(52/3) = 18sp, while 156px gives 9sp, which the next line raises to
                // 16.
                mFontSize = mScaleFactor / (52 / mScaledDensity);

                mFontSize = mFontSize < 16 ? 16 : mFontSize > 36 ? 36 : mFontSize;

                card.bpName.setTextSize(mFontSize);
            }
            return true;
        }

        /**
         * Saves the final image size and clamped font size, then gives the size to the adapter,
         * since onScale only resized the rows on screen.
         */
        @Override
        public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
            super.onScaleEnd(scaleGestureDetector);

            // Read back as the starting size the next time the view is created.
            mSettingsPreferences.edit().putFloat("bp_card_scale", mScaleFactor).apply();

            mFontSize = mFontSize < 16 ? 16 : mFontSize > 36 ? 36 : mFontSize;
            mSettingsPreferences.edit().putFloat("bp_card_font_size", mFontSize).apply();

            if (mRecyclerView.getAdapter() != null) {
                ((BPCardsAdapter) mRecyclerView.getAdapter()).setScale(mScaleFactor);
            }
        }
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    /**
     * groupNumber 99 reloads every card, 98 opens a property picker, and 97 opens the saved filter
     * queries. Any other value is an index into GroupList, not a group code, and shows the cards
     * with that entry's group code.
     */
    public void getBpGroupList(int groupNumber, ArrayList<BPGroup> GroupList) {

        // After the reload the full list is shown in the current adapter and scrolled to the top.
        if (groupNumber == 99) {
            if (bpCardList != null)
                bpCardList.getBp_list().clear();

            // Reloads suppliers or customers according to isSuppliersModuleEnabled.
            bpCardList.setBp_list(loadCards());
            setBpRecyclerAdapter(bpCardList.getBp_list());
            mRecyclerView.scrollToPosition(0);
        } else if (groupNumber == 98) {
            // With no stored properties the method returns without showing a dialog.
            List<Property> propertyList = generalRoomHandler.getAllBpProperties();

            if (propertyList == null || propertyList.isEmpty())
                return;

            ListView listView = new ListView(getActivity());
            ArrayAdapter<Property> adapter = new ArrayAdapter<Property>(getActivity(), android.R.layout.simple_list_item_1, propertyList) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    TextView TV = (TextView) v.findViewById(android.R.id.text1);
                    TV.setTypeface(null, Typeface.BOLD);
                    TV.setTextColor(getActivity().getResources().getColor(R.color.ColorPrimary));
                    return v;
                }
            };
            listView.setAdapter(adapter);
            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setView(listView)
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
            dialog.show();

            // The dialog is shown before the listener is set; a pick filters the full list by the
            // property id and closes the dialog.
            listView.setOnItemClickListener((parent, view, position, id) -> {
                Property item = adapter.getItem(position);
                if (item != null) {
                    mBpPropertyCode = item.getPrprtyId();

                    ArrayList<BPCard> mBpPropertyList = new ArrayList<>();
                    for (BPCard Card : bpCardList.getBp_list()) {
                        // A card's property field is a comma-separated id list; for "3,7,12" the
                        // pick with id 7 matches, but " 7" with a space would not.
                        if (Arrays.asList(Card.getPrprty().split(",")).contains(String.valueOf(mBpPropertyCode))) {
                            mBpPropertyList.add(Card);
                        }
                    }
                    dialog.dismiss();

                    // "filter_bp" (default true) replaces the shown list; only when it is false
                    // does "mark_bp" mark cards in the full list. If both are false nothing
                    // changes.
                    if (mSettingsPreferences.getBoolean("filter_bp", true)) {
                        setBpRecyclerAdapter(mBpPropertyList);
                        mRecyclerView.scrollToPosition(0);
                    } else if (mSettingsPreferences.getBoolean("mark_bp", false)) {
                        setRecycleWithBpMark(mBpPropertyList);
                        mRecyclerView.scrollToPosition(0);
                    }
                }
            });
        } else if (groupNumber == 97) { // show bp queries
            // Queries stored locally are offered at once; otherwise they are fetched from the
            // server first.
            List<FilterQuery> queryList = generalRoomHandler.getAllBPQueries();

            if (queryList != null && !queryList.isEmpty()) {
                ListView listView = new ListView(getActivity());
                ArrayAdapter<FilterQuery> adapter = new ArrayAdapter<FilterQuery>(getActivity(), android.R.layout.simple_list_item_1, queryList) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View v = super.getView(position, convertView, parent);
                        TextView TV = (TextView) v.findViewById(android.R.id.text1);
                        TV.setTypeface(null, Typeface.BOLD);
                        TV.setTextColor(getActivity().getResources().getColor(R.color.ColorPrimary));
                        return v;
                    }
                };
                listView.setAdapter(adapter);
                AlertDialog dialog = new AlertDialog.Builder(getActivity())
                        .setView(listView)
                        .setNegativeButton(android.R.string.cancel, null)
                        .create();
                dialog.show();

                listView.setOnItemClickListener((parent, view, position, id) -> {
                    Task_Get_FilterQueryResult task_get_filterQueryResult = new Task_Get_FilterQueryResult(getActivity(), businessPartners -> onGetBPCodes(businessPartners));
                    // Runs on the thread pool with a null first parameter and the query id as the
                    // second; the JSON result goes to onGetBPCodes.
                    task_get_filterQueryResult.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{null, String.valueOf(adapter.getItem(position).QueryId)});
                    dialog.dismiss();
                });
            } else {
                // The fetched queries are stored, and the picker opens only if that insert reports
                // success and the reread list is not empty.
                new RetrofitFilterQueryController(getActivity(), response -> {
                    if (generalRoomHandler.insertFilterQueries(response.getFilterQueryList())) {
                        List<FilterQuery> filterQueryList = generalRoomHandler.getAllBPQueries();

                        if (filterQueryList != null && !filterQueryList.isEmpty()) {
                            ListView listView = new ListView(getActivity());
                            ArrayAdapter<FilterQuery> adapter = new ArrayAdapter<FilterQuery>(getActivity(), android.R.layout.simple_list_item_1, filterQueryList) {
                                @Override
                                public View getView(int position, View convertView, ViewGroup parent) {
                                    View v = super.getView(position, convertView, parent);
                                    TextView TV = v.findViewById(android.R.id.text1);
                                    TV.setTypeface(null, Typeface.BOLD);
                                    TV.setTextColor(getActivity().getResources().getColor(R.color.ColorPrimary));
                                    return v;
                                }
                            };
                            listView.setAdapter(adapter);
                            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                                    .setView(listView)
                                    .setNegativeButton(android.R.string.cancel, null)
                                    .create();
                            dialog.show();

                            listView.setOnItemClickListener((parent, view, position, id) -> {
                                Task_Get_FilterQueryResult task_get_filterQueryResult = new Task_Get_FilterQueryResult(getActivity(), businessPartners -> onGetBPCodes(businessPartners));
                                task_get_filterQueryResult.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{null, String.valueOf(adapter.getItem(position).QueryId)});
                                dialog.dismiss();
                            });
                        }
                    }
                }).start();
            }
        } else { // groupNumber != 99 && groupNumber != 97 && groupNumber != 98
            // Cards whose group code equals that entry's code are gathered in full-list order.
            int groupCodeNum = GroupList.get(groupNumber).getGroupCode();
            temp_search = new ArrayList<>();

            for (BPCard Card : bpCardList.getBp_list()) {
                if (Card.getGroup_Code() == groupCodeNum) {
                    temp_search.add(Card);
                }
            }

            // Same filter-or-mark choice as for properties.
            if (mSettingsPreferences.getBoolean("filter_bp", true)) {
                setBpRecyclerAdapter(temp_search);
                mRecyclerView.scrollToPosition(0);
            } else if (mSettingsPreferences.getBoolean("mark_bp", false)) {
                setRecycleWithBpMark(temp_search);
                mRecyclerView.scrollToPosition(0);
            }
        }
    }

    /**
     * Collects the cards whose code appears in the "FilterCodes" array, in array order. Codes must
     * be JSON strings: a numeric element comes back as a non-String object and never equals a card
     * code. A parse error leaves the display unchanged.
     */
    private void onGetBPCodes(String json) {
        try {
            JSONObject jObj = new JSONObject(json);

            bpQueriesList = new ArrayList<>();
            JSONArray array = jObj.getJSONArray("FilterCodes");
            for (int i = 0; i < array.length(); i++) {
                for (int j = 0; j < bpCardList.getBp_list().size(); j++) {
                    // A code listed twice adds its card twice.
                    if (bpCardList.getBp_list().get(j).getCardCode().equals(array.get(i))) {
                        bpQueriesList.add(bpCardList.getBp_list().get(j));
                    }
                }
            }
            // The filter-or-mark choice matches the property and group filters.
            if (mSettingsPreferences.getBoolean("filter_bp", true)) {
                setBpRecyclerAdapter(bpQueriesList);
                mRecyclerView.scrollToPosition(0);
            } else if (mSettingsPreferences.getBoolean("mark_bp", false)) {
                setRecycleWithBpMark(bpQueriesList);
                mRecyclerView.scrollToPosition(0);
            }
        } catch (JSONException e) {
            e.getStackTrace();
        }
    }

    /**
     * Replaces the data of the current adapter rather than creating a new one, and shows the count
     * of the given list; temp_search is left unchanged.
     */
    public void setBpRecyclerAdapter(ArrayList<BPCard> bpList) {
        if (bpList == null)
            return;
        // Hides the loading view in case this runs before the background load finishes.
        emptyView.setVisibility(View.GONE);
        bp_count_result.setText(getString(R.string.search_total_results, bpList.size()));
        if (mRecyclerView.getAdapter() != null) {
            ((BPCardsAdapter) mRecyclerView.getAdapter()).setDataSet(bpList);
        }
    }

    /**
     * Always shows every card of the current mode and then highlights the given list within it. The
     * count is therefore the full total, not the number marked.
     */
    public void setRecycleWithBpMark(ArrayList<BPCard> list) {
        if (list == null)
            return;

        emptyView.setVisibility(View.GONE);
        // The full list is reloaded on the calling thread and replaces bpCardList before the marks
        // are applied.
        bpCardList.setBp_list(loadCards());
        setBpRecyclerAdapter(bpCardList.getBp_list());

        bp_count_result.setText(getString(R.string.search_total_results, bpCardList.getBp_list().size()));
        if (mRecyclerView.getAdapter() != null) {
            ((BPCardsAdapter) mRecyclerView.getAdapter()).changeColorDataSet(list);
        }
    }

    /**
     * Loads suppliers or all cards by the module flag. Lead cards are appended only when the host
     * is Sales with document type 1 and the "enable_sales_opportunity_lead" permission is set. The
     * casts need the handler to return an ArrayList; any other List type would throw
     * ClassCastException.
     */
    private ArrayList<BPCard> loadCards() {
        ArrayList<BPCard> list = isSuppliersModuleEnabled ? (ArrayList<BPCard>) generalRoomHandler.getAllSuppliers(0)
                : (ArrayList<BPCard>) generalRoomHandler.getAllCards(0);
        if (getActivity() instanceof Sales && ((Sales) getActivity()).getDocumentType() == 1 && mPermissionsPreferences.getBoolean("enable_sales_opportunity_lead", false)) {
            list.addAll(generalRoomHandler.getAllCardsLids(0));
        }
        return list;
    }
}
