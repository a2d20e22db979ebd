/*
 * Shows business-partner cards in a searchable list inside a dialog. Lead cards come first when
 * the stored permission flag allows them, followed by all customer cards. Each change of the
 * search text does one of three things: it filters the previous result further, steps back to a
 * result already kept, or restarts from the full list, so typing forward only scans the last,
 * shrinking result. The results for each query length are kept in searchArrayMatrix, and
 * SEARCH_LENGTH, lastQuery and temp_search must stay in step with it. Each branch of the text
 * listener updates them together, then rebuilds the adapter and the count line.
 */
package il.co.quatevo.ux.sales_opportunities;

import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.adapters.BPLeadsAdapter;
import il.co.quatevo.adapters.CustomDividerDecoration;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.old_lib.objects.BPCard;

import java.util.ArrayList;

public class Dialog_card_leads extends Dialog{

    private Activity mActivity;
    private GeneralRoomHandler generalRoomHandler;
    private ArrayList<BPCard> array_leads;
    /**
     * List currently shown; setSearchSummery reads its emptiness, so it must be set before that
     * call.
     */
    private ArrayList<BPCard> temp_search;

    private RecyclerView bpRecycler;
    private BPLeadsAdapter bpRecyclerAdapter;
    private TextView bp_empty_result;
    private TextView bp_count_result;
    /**
     * Length of the query handled last, or 0 after the stack was dropped, which forces the next
     * query down the filtering branch.
     */
    private int SEARCH_LENGTH = 0;
    /**
     * Index i holds the result for a query of length i + 1; null marks a length that was skipped
     * because several characters arrived at once.
     */
    private ArrayList<ArrayList<BPCard>> searchArrayMatrix = new ArrayList<>();
    /**
     * Previous query, compared with the new one to tell an extension apart from other edits.
     */
    private String lastQuery = "";

    private SearchView search;

    public Dialog_card_leads(Activity a) {
        super(a);

        this.mActivity = a;
        setContentView(R.layout.dialog_cards_leads);

        // Keeps the keyboard closed when the dialog opens; together with the non-focusable search
        // box, nothing grabs input until the user taps it.
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        generalRoomHandler = new GeneralRoomHandler(a.getApplication());
        array_leads = new ArrayList<BPCard>();

        // first we get all leads
        boolean visibleLead = mActivity.getSharedPreferences
                ("permissions_preferences", Context.MODE_PRIVATE).getBoolean
                ("enable_sales_opportunity_lead", false);

        // Without the flag, array_leads stays the empty list created above, so only customer cards
        // are listed.
        if (visibleLead) {

            // The cast needs the handler to return an ArrayList, otherwise a ClassCastException is
            // thrown here.
            array_leads=(ArrayList<BPCard>)generalRoomHandler.getAllCardsLids(0);
        }

        // Add Customer to All.
        array_leads.addAll(generalRoomHandler.getAllCards(0));

        bpRecycler = findViewById(R.id.bprv);
        bpRecycler.setHasFixedSize(true);

        bpRecycler.addItemDecoration(new CustomDividerDecoration());

        bp_empty_result = findViewById(R.id.bp_empty_result);
        bp_count_result = findViewById(R.id.bp_count_result);
        // The count starts with the full list, before any query.
        bp_count_result.setText(a.getString(R.string.search_total_results, array_leads.size()));

        SearchManager searchManager = (SearchManager) a.getSystemService(Context.SEARCH_SERVICE);
        search = findViewById(R.id.searchbox_bp_fragment);
        search.setFocusable(false);
        search.setSearchableInfo(searchManager.getSearchableInfo(a.getComponentName()));

        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {

                // Clearing the text drops the whole stack and shows the full list again.
                if (query.length() == 0) {
                    temp_search = array_leads;
                    // update adapter
                    searchArrayMatrix = new ArrayList<>();
                    SEARCH_LENGTH = query.length();
                    bpRecyclerAdapter = new BPLeadsAdapter(mActivity, temp_search, query);
                    bpRecycler.setAdapter(bpRecyclerAdapter);
                    setSearchSummery(temp_search.size());
                    return true;
                }
                // A single character shows the full list unfiltered and makes it the only stack
                // entry, [array_leads], as the base for the next character.
                if (query.length() == 1) {
                    SEARCH_LENGTH = query.length();
                    lastQuery = query;
                    addSearchListToMatrix(array_leads, query.length());
                    temp_search = array_leads;
                    bpRecyclerAdapter = new BPLeadsAdapter(mActivity, temp_search, query);
                    bpRecycler.setAdapter(bpRecyclerAdapter);
                    setSearchSummery(temp_search.size());
                    return true;
                }
                // The stack is dropped when the new query neither extends nor shortens the previous
                // one, or when stepping back reaches a length that was never filtered.
                if (SEARCH_LENGTH <= query.length() ? !query.startsWith(lastQuery)
                        : !lastQuery.startsWith(query) || searchArrayMatrix.get(query.length() - 1) == null) {
                    searchArrayMatrix = new ArrayList<>();
                    SEARCH_LENGTH = 0;
                }

                // Forward case, e.g. "ab" to "abc": the "ab" result at the top of the stack is
                // filtered and stored at index 2.
                if (SEARCH_LENGTH <= query.length()) {
                    // to search inside a part list
                    temp_search = new ArrayList<BPCard>();
                    if (searchArrayMatrix.size() == 0) {
                        addSearchListToMatrix(array_leads, query.length());
                    }
                    // search on the newest list
                    for (BPCard bpCard : searchArrayMatrix.get(searchArrayMatrix.size() - 1)) {
                        // Matching is a case-sensitive substring test on either the name or the
                        // code.
                        if (bpCard.getCardName().contains(query) || bpCard.getCardCode().contains(query))
                            temp_search.add(bpCard);
                    }
                    addSearchListToMatrix(temp_search, query.length());
                } else {
                    // to undo previous search
                    removeSearchListFromMatrix(temp_search, query.length());
                    temp_search = searchArrayMatrix.get(searchArrayMatrix.size() - 1);
                }
                SEARCH_LENGTH = query.length();
                lastQuery = query;

                // update adapter
                bpRecyclerAdapter = new BPLeadsAdapter(mActivity, temp_search, query);
                bpRecycler.setAdapter(bpRecyclerAdapter);
                setSearchSummery(temp_search.size());


                return false;
            }
        });

        bpRecycler.setLayoutManager(new LinearLayoutManager(mActivity));
        bpRecyclerAdapter = new BPLeadsAdapter(mActivity, array_leads,null);
        bpRecycler.setAdapter(bpRecyclerAdapter);
    }


    /**
     * The empty-state label follows temp_search while the count uses the argument; callers pass
     * temp_search.size(), so the two agree.
     */
    private void setSearchSummery(int size) {
        if (temp_search.isEmpty())
            bp_empty_result.setVisibility(View.VISIBLE);
        else
            bp_empty_result.setVisibility(View.GONE);
        bp_count_result.setText(mActivity.getString(R.string.search_total_results, size));
    }

    /**
     * Leaves exactly len entries, with the list at index len - 1 and null padding any gap.
     * With len 1 the full list is stored and the argument is ignored. Called only with len of at
     * least 1.
     */
    private void addSearchListToMatrix(ArrayList<BPCard> temp_search, int len) {
        if (searchArrayMatrix == null)
            searchArrayMatrix = new ArrayList<>();
        // using null if needed
        while (searchArrayMatrix.size() > len - 1) {
            if (searchArrayMatrix.size() > 0)
                searchArrayMatrix.remove(searchArrayMatrix.size() - 1);
        }
        while (searchArrayMatrix.size() < len - 1) {
            searchArrayMatrix.add(null);
        }
        if (searchArrayMatrix.size() != 0)
            searchArrayMatrix.add(temp_search);
        else
            searchArrayMatrix.add(array_leads);
    }

    /**
     * Leaves exactly len entries, so the last index, len - 1, is the result kept for the shorter
     * query. Example: [all, ab, abc, abcd] with len 2 is trimmed to three entries and then loses
     * one, giving [all, ab]. Empty lists pad the stack only when it holds fewer than len + 1
     * entries.
     */
    private void removeSearchListFromMatrix(ArrayList<BPCard> temp_search, int len) {
        if (searchArrayMatrix == null)
            searchArrayMatrix = new ArrayList<>();
        if (searchArrayMatrix == null)
            searchArrayMatrix = new ArrayList<>();
        // using empty array if needed
        while (searchArrayMatrix.size() - 1 > len) {
            if (searchArrayMatrix.size() > 0)
                searchArrayMatrix.remove(searchArrayMatrix.size() - 1);
        }
        while (searchArrayMatrix.size() - 1 < len) {
            searchArrayMatrix.add(new ArrayList<BPCard>());
        }
        if (searchArrayMatrix.size() > 0)
            searchArrayMatrix.remove(searchArrayMatrix.size() - 1);
    }
}
