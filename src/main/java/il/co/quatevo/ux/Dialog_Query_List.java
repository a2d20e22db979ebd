/*
 * Shows a list of SAP query entries in a dialog fragment's RecyclerView. The list arrives through
 * the constructor and is saved into the instance-state bundle under "sapQueries". When the view is
 * rebuilt it is read back from that bundle, so onViewCreated can bind it to a SapQueryListAdapter
 * whether the fragment was created directly or recreated by the system.
 */
package il.co.quatevo.ux;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.adapters.SapQueryListAdapter;
import il.co.quatevo.old_lib.objects.SapQueryList;

import java.util.ArrayList;

public class Dialog_Query_List extends DialogFragment {

    private Activity activity;
    public RecyclerView queryRecycler;
    private ArrayList<SapQueryList> sapQueries;

    /**
     * Used when the system recreates the fragment; sapQueries then stays null until onViewCreated
     * reads it from the saved bundle.
     */
    public Dialog_Query_List() {
    }

    public Dialog_Query_List(ArrayList<SapQueryList> sapQueries) { this.sapQueries = sapQueries; }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = getActivity();
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();

        if (dialog == null) {
            return;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.dialog_query_list_params, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        if (savedInstanceState != null) {
            // A recreated fragment comes through the no-argument constructor, so the saved bundle
            // is the only source of the list before initializeVies builds the adapter from it.
            sapQueries = (ArrayList<SapQueryList>) savedInstanceState.getSerializable("sapQueries");
        }

        initializeVies(view);
    }

    private void initializeVies(View view) {
        queryRecycler = view.findViewById(R.id.rv_query_list);

        // The adapter receives the host activity captured in onCreate, the current list and this
        // fragment.
        SapQueryListAdapter adapter = new SapQueryListAdapter(activity, sapQueries, this);

        queryRecycler.setHasFixedSize(true);
        queryRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        queryRecycler.setAdapter(adapter);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Stored under the same key that onViewCreated reads, so the two must stay in step.
        outState.putSerializable("sapQueries", sapQueries);
        super.onSaveInstanceState(outState);
    }

}
