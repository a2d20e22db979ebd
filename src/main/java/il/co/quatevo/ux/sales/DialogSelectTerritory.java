/*
 * Shows a DialogFragment with a searchable list of territories and hands the tapped one to a
 * listener. getInstance puts the list in the arguments bundle, onCreate reads it back, and
 * onViewCreated builds the RecyclerView and search box. Each query change filters on a background
 * thread by ID or description and swaps the adapter's data on the UI thread. The listener lives
 * only in a field, so a fragment rebuilt through the no-argument constructor has a null listener,
 * and taps there only dismiss.
 */
package il.co.quatevo.ux.sales;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.ApplicationLoader;
import il.co.quatevo.R;
import il.co.quatevo.old_lib.objects.Territories;

import java.util.ArrayList;

public class DialogSelectTerritory extends DialogFragment {

    private ArrayList<Territories> mTerritories;
    private final OnTerritorySelectedListener mListener;

    private RecyclerView rvTerritories;
    private SearchView mSearchView;

    public DialogSelectTerritory(OnTerritorySelectedListener listener) {
        this.mListener = listener;
    }

    /**
     * Gives the framework the no-argument constructor it needs to recreate the fragment; the
     * listener is then null.
     */
    public DialogSelectTerritory() {
        this(null);
    }

    public static DialogSelectTerritory getInstance(ArrayList<Territories> territories, OnTerritorySelectedListener listener) {
        DialogSelectTerritory instance = new DialogSelectTerritory(listener);
        Bundle bundle = new Bundle();
        // The list travels in the arguments so it survives fragment recreation, while the listener
        // passed here does not.
        bundle.putSerializable("territories", territories);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Relies on the fragment being created through getInstance; otherwise getArguments returns
        // null.
        mTerritories = (ArrayList<Territories>) bundle.getSerializable("territories");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return LayoutInflater.from(getContext()).inflate(R.layout.dialog_select_territory, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initializeViews(view);
    }

    private void initializeViews(View rootView) {
        rvTerritories = rootView.findViewById(R.id.rv_territories);
        rvTerritories.setHasFixedSize(true);
        rvTerritories.setLayoutManager(new LinearLayoutManager(getContext()));
        // The first adapter shows the full list until the user types a query.
        rvTerritories.setAdapter(new DialogTerritoryAdapter(mTerritories));
        mSearchView = rootView.findViewById(R.id.searchbox_territory_dialog);
        mSearchView.setFocusable(false);
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            ArrayList<Territories> mTempSearch;

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Every keystroke starts its own background task, and each task posts its result
                // back to the UI thread.
                ApplicationLoader.getInstance().runOnBackground(() -> {
                    ArrayList<Territories> mTempSearch = new ArrayList<>();
                    for (Territories territory : mTerritories) {
                        // The numeric ID is converted to text, so the query "12" matches IDs 12,
                        // 112 and 120, as well as any description containing "12".
                        if (String.valueOf(territory.TerritoryID).toLowerCase().contains(s.toLowerCase())
                                || territory.Descript.toLowerCase().contains(s.toLowerCase())) {
                            mTempSearch.add(territory);
                        }
                    }
                    ApplicationLoader.runOnUIThread(() -> {
                        // The adapter is checked before the cast so that a view without an adapter
                        // is skipped.
                        if (rvTerritories.getAdapter() != null) {
                            ((DialogTerritoryAdapter) rvTerritories.getAdapter()).setDataSet(mTempSearch);
                        }
                    });
                });
                return false;
            }
        });
    }

    /**
     * Adapter
     */

    public class DialogTerritoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ArrayList<Territories> mDataSet;

        public DialogTerritoryAdapter(ArrayList<Territories> dataSet) {
            this.mDataSet = dataSet;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Reuses the list_fund_code_item layout, whose account_code and account_name views
            // hold the territory ID and description.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_fund_code_item, parent, false);
            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ViewHolder mViewHolder = (ViewHolder) holder;
            mViewHolder.territoryID.setText(String.valueOf(mDataSet.get(position).TerritoryID));
            mViewHolder.territoryName.setText(mDataSet.get(position).Descript);
            // setTextSize with a plain float uses sp, so descriptions show at 14 sp.
            mViewHolder.territoryName.setTextSize(14f);
        }

        @Override
        public int getItemCount() {
            return mDataSet.size();
        }

        /**
         * Replaces the list reference rather than copying it, and notifyDataSetChanged rebinds
         * every visible row.
         */
        public void setDataSet(ArrayList<Territories> dataSet) {
            this.mDataSet = dataSet;
            notifyDataSetChanged();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            TextView territoryID, territoryName;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                territoryID = itemView.findViewById(R.id.account_code);
                territoryName = itemView.findViewById(R.id.account_name);
                itemView.setOnClickListener(view -> {
                    int position = getAdapterPosition();
                    // NO_POSITION appears while the data set is being replaced, and such a tap is
                    // ignored.
                    if (position == RecyclerView.NO_POSITION)
                        return;
                    if (mListener != null)
                        mListener.OnTerritorySelected(mDataSet.get(position));
                    // The dialog closes even when there is no listener to notify.
                    DialogSelectTerritory.this.dismiss();
                });
            }
        }
    }

    /**
     * Callback
     */
    public interface OnTerritorySelectedListener {
        /**
         * Receives the Territories entry taken from the currently shown, possibly filtered, list.
         */
        void OnTerritorySelected(Territories territory);
    }
}
