/*
 * Shows the locally stored card transactions as a scrolling list and lets the user wipe them after
 * a confirmation dialog. Once the view exists, onViewCreated opens a GeneralRoomHandler, reads
 * every transaction and hands the list to a TransactionsAdapter, showing an empty-state layout
 * instead when nothing is stored. The options menu inflated in onCreateOptionsMenu drives two
 * actions: clearing the log, which deletes, re-reads and re-binds the list, and closing, which
 * sends a back press to the host activity.
 */
package il.co.quatevo.credit_cards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.adapters.CustomDividerDecoration;
import il.co.quatevo.adapters.TransactionsAdapter;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.db.QuateVo.entities.transactions;

import java.util.List;
import java.util.Objects;

public class CreditLogFragment extends Fragment
{
    /**
     * Created in onViewCreated and reused by the clear-log dialog, so menu actions depend on the
     * view having been created first.
     */
    private GeneralRoomHandler generalRoomHandler;
    private RecyclerView mRecyclerView;
    /**
     * Holds the list last read from the database; it is replaced, not edited, after a clear.
     */
    private List<transactions> mDataSet;
    /**
     * Shown only while mDataSet is empty, hidden with GONE otherwise so it takes no space.
     */
    private LinearLayout mLayoutNoTransactions;

    public CreditLogFragment()
    {
        // Required empty public constructor
    }

    public static CreditLogFragment newInstance()
    {
        return new CreditLogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_credit_log, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Without this the fragment's menu items are never inflated and onOptionsItemSelected
        // never receives them.
        setHasOptionsMenu(true);

        // requireNonNull throws NullPointerException if the fragment is not attached to an
        // activity at this point.
        generalRoomHandler = new GeneralRoomHandler(Objects.requireNonNull(getActivity()).getApplication());

        mLayoutNoTransactions = view.findViewById(R.id.layout_empty_transactions);
        mRecyclerView = view.findViewById(R.id.credit_log_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new CustomDividerDecoration(10, 10));
        // Fixed size lets the RecyclerView skip relayout of itself when the adapter contents
        // change.
        mRecyclerView.setHasFixedSize(true);

        // The read is synchronous, so the list is complete before the empty check and adapter
        // below use it.
        mDataSet = generalRoomHandler.getAllTransactions();

        mLayoutNoTransactions.setVisibility(mDataSet.isEmpty() ? View.VISIBLE : View.GONE); // Toggle visible while there is no data in array list

        // The adapter gets the same list instance that the empty check just inspected.
        mRecyclerView.setAdapter(new TransactionsAdapter(getActivity(), mDataSet));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.credit_log_fragment_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.action_clear_log:
            {
                // Nothing is deleted unless the user presses OK; Cancel passes a null listener,
                // which only dismisses the dialog.
                new AlertDialog.Builder(getActivity())
                        .setTitle(getActivity().getString(R.string.credit_card_activity_dialog_delete_all_title))
                        .setMessage(getActivity().getString(R.string.credit_card_activity_dialog_delete_all_message))
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                            // The order matters: delete first, then re-read, so the new list
                            // reflects the cleared table and the empty layout becomes visible.
                            generalRoomHandler.clearTransactions();
                            mDataSet = generalRoomHandler.getAllTransactions();
                            mLayoutNoTransactions.setVisibility(mDataSet.isEmpty() ? View.VISIBLE : View.GONE); // Toggle visible while there is no data in array list
                            // A fresh adapter is set rather than notifying the old one, because
                            // mDataSet now points to a different list.
                            mRecyclerView.setAdapter(new TransactionsAdapter(getActivity(), mDataSet));
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
                break;
            }
            case R.id.action_credit_close:
            {
                // Closing is delegated to the activity's back handling, so whatever that activity
                // does on back applies here too.
                Objects.requireNonNull(getActivity()).onBackPressed();
                break;
            }
        }

        // Every item, handled or not, still falls through to the superclass result.
        return super.onOptionsItemSelected(item);
    }
}
