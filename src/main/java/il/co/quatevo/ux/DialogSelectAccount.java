/*
 * Shows a searchable list of fund codes in a dialog and passes the tapped one to a listener. The
 * caller's list feeds a DialogAccountAdapter. Each change to the search text filters that full
 * list through ApplicationLoader.runOnBackground. It then posts the result back with
 * runOnUIThread, which swaps it into the adapter via setDataSet. A tap reads the row from the
 * adapter's current list, which may be the filtered one, then calls OnAccountSelectedListener and
 * dismisses the dialog.
 */
package il.co.quatevo.ux;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.ApplicationLoader;
import il.co.quatevo.R;
import il.co.quatevo.old_lib.objects.ReceiptFundCodeList;

import java.util.ArrayList;

public class DialogSelectAccount extends AlertDialog {

    private Context mContext;
    private final OnAccountSelectedListener mListener;
    /**
     * Full list from the caller. Every search starts from it rather than from the last result, so
     * the results never depend on earlier queries.
     */
    private ArrayList<ReceiptFundCodeList.FundCode> mFundCodesList;
    private RecyclerView mRecyclerView;
    private SearchView mSearchView;

    public DialogSelectAccount(Context context, ArrayList<ReceiptFundCodeList.FundCode> fundCodeList, OnAccountSelectedListener listener) {
        super(context);
        mContext = context;
        mFundCodesList = fundCodeList;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // AlertDialog installs its content in super.onCreate, so the custom view is built and set
        // before that call.
        View view = LayoutInflater.from(mContext).inflate(R.layout.account_catalog_dialog_fragment, null);
        initializeViews(view);
        setView(view);
        super.onCreate(savedInstanceState);
    }

    private void initializeViews(View view) {
        mRecyclerView = view.findViewById(R.id.rv_accounts);
        mRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        RecyclerView.Adapter mAdapter = new DialogAccountAdapter(mFundCodesList);
        mRecyclerView.setAdapter(mAdapter);
        mSearchView = view.findViewById(R.id.searchbox_account_dialog);
        mSearchView.setFocusable(false);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            ArrayList<ReceiptFundCodeList.FundCode> mTempSearch;

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(final String query) {
                // Matching is a case-insensitive substring test on AcctCode or AcctName. For the
                // query "ab", both a code "AB12" and a name "Cab fees" match. An empty query
                // matches every item, because every string contains the empty string, so clearing
                // the box restores the full list.
                ApplicationLoader.getInstance().runOnBackground(() -> {
                    final ArrayList<ReceiptFundCodeList.FundCode> mTempSearch = new ArrayList<>();
                    for (ReceiptFundCodeList.FundCode item : mFundCodesList) {
                        if (item.AcctCode.toLowerCase().contains(query.toLowerCase())
                                || item.AcctName.toLowerCase().contains(query.toLowerCase())) {
                            mTempSearch.add(item);
                        }
                    }
                    // The adapter is touched only inside the runOnUIThread callback. It receives
                    // the filtered list only after the list is fully built.
                    ApplicationLoader.runOnUIThread(() -> {
                        if (mRecyclerView.getAdapter() != null) {
                            ((DialogAccountAdapter) mRecyclerView.getAdapter()).setDataSet(mTempSearch);
                        }
                    });
                });
                return false;
            }
        });
    }

    /**
     * Binds FundCode rows from whatever list was last passed in. Click positions therefore index
     * that list, not mFundCodesList.
     */
    public class DialogAccountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ArrayList<ReceiptFundCodeList.FundCode> mDataSet;

        public class ViewHolder extends RecyclerView.ViewHolder {
            TextView accountName;
            TextView accountCode;

            public ViewHolder(View itemView) {
                super(itemView);
                accountName = itemView.findViewById(R.id.account_name);
                accountCode = itemView.findViewById(R.id.account_code);
                itemView.setOnClickListener(v -> {
                    int position = getAdapterPosition();
                    // NO_POSITION means the row has no current adapter position, for example right
                    // after setDataSet and before the next layout. Such taps are ignored rather
                    // than indexing with -1.
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    if (mListener != null) {
                        mListener.onAccountSelected(mDataSet.get(position));
                    }
                    // The dialog closes even when no listener was given.
                    dismiss();
                });
            }
        }

        public DialogAccountAdapter(ArrayList<ReceiptFundCodeList.FundCode> dataSet) {
            mDataSet = dataSet;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_fund_code_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.accountName.setText(mDataSet.get(position).AcctName);
            viewHolder.accountCode.setText(mDataSet.get(position).AcctCode);
        }

        @Override
        public int getItemCount() {
            return mDataSet.size();
        }

        /**
         * Replaces the list reference and rebinds every row; the previous list is left as it was.
         */
        public void setDataSet(ArrayList<ReceiptFundCodeList.FundCode> dataSet) {
            this.mDataSet = dataSet;
            notifyDataSetChanged();
        }
    }

    public interface OnAccountSelectedListener {
        void onAccountSelected(ReceiptFundCodeList.FundCode fundCode);
    }
}
