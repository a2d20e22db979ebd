/*
 * Fetches a list of SAP queries, lets the user pick one, and shows that query's result rows in a
 * RecyclerView that switches between a list and a grid. The refresh action, or building the view
 * with no data, runs Task_Get_QueryList; onGetQueryList parses the reply and opens
 * Dialog_Query_List. The picked query's name and rows arrive through the public
 * fetchQueryListPicked and fetchQueryResults. fetchQueryResults adds a column-sum row at both ends
 * of the rows. layoutNotChanged records the current mode and is passed to SapQueryResultAdapter;
 * the rows (when fewer than 100), the mode and the title are kept across recreation.
 */
package il.co.quatevo.ux.reports;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.BaseFragment;
import il.co.quatevo.R;
import il.co.quatevo.adapters.SapQueryResultAdapter;
import il.co.quatevo.old_lib.objects.SapQuery;
import il.co.quatevo.old_lib.objects.SapQueryKTV;
import il.co.quatevo.old_lib.objects.SapQueryList;
import il.co.quatevo.old_lib.tasks.Task_Get_QueryList;
import il.co.quatevo.ux.Dialog_Query_List;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that shows the results of a SAP query report.
 */

public class QuerySapReportsFragment extends BaseFragment {

    private RecyclerView queryResultRecycler;
    /**
     * Rows on screen, sum rows included; null until results arrive or are restored.
     */
    private List<SapQuery> mDataSet;

    private float mScaleFactor;

    private ScaleGestureDetector mScaleDetector;
    private TextView fragmentTitle;
    private ArrayList<SapQueryList> sapQueries;
    private SharedPreferences.Editor mEditLayoutPreferences;
    /**
     * True while rows use a single-column LinearLayoutManager and false in grid mode; each call to
     * setQueryListViewMode flips it.
     */
    private boolean layoutNotChanged = true;
    private String title;
    boolean mActionUp = true;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        final int groupId = 0;
        // Ids 0 and 1 match onOptionsItemSelected: 0 reloads the query list and 1 switches between
        // list and grid.
        menu.add(groupId, 0, 0, "").setIcon(R.drawable.ic_refresh_white_24dp).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        final int groupId1 = 0;
        menu.add(groupId1, 1, 0, "").setIcon(R.drawable.ic_view_list_white_24dp).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemID = item.getItemId();
        switch (itemID) {
            case 0:
                // The reply comes back through onGetQueryList.
                Task_Get_QueryList task_get_queryList = new Task_Get_QueryList(getContext(), response -> onGetQueryList(response));
                task_get_queryList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                return true;
            case 1:
                setQueryListViewMode();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private float mFontSize = 16.0f;

    /**
     * Flips between list and grid. In grid mode a tablet gets one column per row for 1 to 3 rows
     * and 3 columns otherwise, so 2 rows give 2 columns and 10 rows give 3; a phone gets 1 column.
     * With no data yet, it fetches the query list instead.
     */
    private void setQueryListViewMode() {
        if (mDataSet != null) {
            if (layoutNotChanged) {
                RecyclerView.LayoutManager layoutManager;
                if (isTablet) {
                    if (mDataSet.size() < 4 && mDataSet.size() > 0) {
                        layoutManager = new GridLayoutManager(getActivity(), mDataSet.size());
                    } else {
                        layoutManager = new GridLayoutManager(getActivity(), 3);
                    }
                } else {
                    layoutManager = new GridLayoutManager(getActivity(), 1);
                }
                queryResultRecycler.setLayoutManager(layoutManager);
                fragmentTitle.setBackgroundColor(getActivity().getResources().getColor(R.color.primay_dark_sap2));
                fragmentTitle.setTextColor(Color.WHITE);
                layoutNotChanged = false;
            } else {
                queryResultRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
                fragmentTitle.setBackgroundResource(android.R.color.transparent);
                fragmentTitle.setTextColor(Color.parseColor("#656161"));
                layoutNotChanged = true;
            }
            // The adapter gets the flag after it is flipped, so it matches the layout just set.
            queryResultRecycler.setAdapter(new SapQueryResultAdapter(mDataSet, getActivity(), layoutNotChanged));

        } else {
            Task_Get_QueryList task_get_queryList = new Task_Get_QueryList(getContext(), response -> onGetQueryList(response));
            task_get_queryList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public QuerySapReportsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_query_sap_reports, container, false);

        setHasOptionsMenu(true);
        // State written by onSaveInstanceState; mDataSet stays null when 100 or more rows were
        // showing, so the list is fetched again.
        if (savedInstanceState != null) {
            mDataSet = (List<SapQuery>) savedInstanceState.getSerializable("sap_query");
            sapQueries = (ArrayList<SapQueryList>) savedInstanceState.getSerializable("sap_query_list");
            layoutNotChanged = savedInstanceState.getBoolean("layoutNotChanged");
            title = savedInstanceState.getString("fragmentTitle");
        }

        initializeViews(view);

        return view;
    }

    private void initializeViews(View view) {

        queryResultRecycler = (RecyclerView) view.findViewById(R.id.rv_query_result_list);
        HorizontalScrollView scroll_layout = (HorizontalScrollView) view.findViewById(R.id.horizontal_scroll_layout_query_sap_reports);
        fragmentTitle = (TextView) view.findViewById(R.id.sap_query_report_title);
        if (title != null && !title.equals("")) {
            fragmentTitle.setText(title);
            fragmentTitle.setVisibility(View.VISIBLE);
        }

        scroll_layout.setFillViewport(true);

        // This flips layoutNotChanged, which is why onSaveInstanceState stores the flag inverted.
        setQueryListViewMode();
    }

    private void onGetQueryList(String response) {
        // A list that comes after the user left the screen is dropped.
        if (getActivity() == null)
            return;

        try {
            JSONObject responseJSONObject = new JSONObject(response);

            // Reset before the error check, so an error reply leaves the list empty.
            sapQueries = new ArrayList<>();
            if (responseJSONObject.getJSONObject("Error").getInt("ErrorCode") == 0) {
                JSONArray sapReportsFilesList = responseJSONObject.getJSONArray("SapQueries");
                for (int i = 0; i < sapReportsFilesList.length(); i++) {
                    SapQueryList sapQueryList = new SapQueryList();
                    // Entries rejected by parcelJSONObject are skipped, and an empty result opens
                    // no dialog.
                    if (sapQueryList.parcelJSONObject(sapReportsFilesList.get(i).toString()))
                        sapQueries.add(sapQueryList);
                }
                if (!sapQueries.isEmpty()) {
                    showSapQueryListDialog(sapQueries);
                }
            } else {
                new AlertDialog.Builder(getContext(), android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
                        .setMessage("ErrorCode: " + responseJSONObject.getJSONObject("Error").getInt("ErrorCode") +
                                "\n" + responseJSONObject.getJSONObject("Error").getString("ErrorMessage"))
                        .setPositiveButton(android.R.string.ok, null).show();
            }
        } catch (JSONException e) {
            e.getStackTrace();
        }
    }

    private void showSapQueryListDialog(ArrayList<SapQueryList> sapQueries) {

        Dialog_Query_List dialogFragment = new Dialog_Query_List(sapQueries);
        dialogFragment.show(getFragmentManager(), Dialog_Query_List.class.getSimpleName());
    }

    /**
     * Takes the rows of a picked query. The list passed in is kept and changed in place, so it
     * must accept add. Sums are computed before the two sum rows are added, so they do not count
     * themselves: rows [a, b] become [sum, a, b, sum], with the same SapQuery object at both ends.
     */
    public void fetchQueryResults(List<SapQuery> sapQuery) {
        mDataSet = sapQuery;

        ArrayList<SapQueryKTV> sapQueryResultArrayList = initializeNumericValuesForSumLine();
        SapQuery sumLine = new SapQuery(sapQueryResultArrayList);
        mDataSet.add(0, sumLine);
        mDataSet.add(sumLine);
        SapQueryResultAdapter sapReportsTasksAdapter = new SapQueryResultAdapter(mDataSet, getActivity(), true);

        // Before the view exists, the rows are only stored, and they appear when initializeViews
        // calls setQueryListViewMode.
        if (queryResultRecycler != null) {
            queryResultRecycler.setHasFixedSize(true);
            // use a linear layout manager
            queryResultRecycler.setLayoutManager(new LinearLayoutManager(getContext()));

            fragmentTitle.setTextColor(Color.WHITE);
            fragmentTitle.setTextColor(Color.parseColor("#656161"));
            queryResultRecycler.setAdapter(sapReportsTasksAdapter);
        }
    }

    /**
     * Builds the sum row. Columns, their types and their keys come from row 0, and each column's
     * value is the sum of every entry that parses as a double, written with String.valueOf: "3",
     * "4.5" and "x" give "7.5", and whole sums show as "7.0". Entries past row 0's column count
     * fall out of bounds and are dropped by the catch. Empty data, or a row 0 with no columns,
     * gives an empty list.
     */
    private ArrayList<SapQueryKTV> initializeNumericValuesForSumLine() {
        ArrayList<SapQueryKTV> sapQueryResultArrayList = new ArrayList<>();
        if (mDataSet != null && mDataSet.size() > 0 && mDataSet.get(0).getSapQueryResultArrayList().size() > 0) {
            double[] doubles = new double[mDataSet.get(0).getSapQueryResultArrayList().size()];
            Arrays.fill(doubles, 0.0);
            for (int i = 0; i < mDataSet.size(); i++) {
                for (int j = 0; j < mDataSet.get(i).getSapQueryResultArrayList().size(); j++) {
                    try {
                        doubles[j] += Double.parseDouble(mDataSet.get(i).getSapQueryResultArrayList().get(j).getValue());
                    } catch (Exception e) {
                        // Non-numeric values are left out of the sum
                    }
                    if (i == 0) { //Initialize sumLine header
                        SapQueryKTV sapQueryKTV = new SapQueryKTV();
                        sapQueryKTV.setType(mDataSet.get(i).getSapQueryResultArrayList().get(j).getType());
                        sapQueryKTV.setKey(mDataSet.get(i).getSapQueryResultArrayList().get(j).getKey());
                        sapQueryResultArrayList.add(sapQueryKTV);
                    }
                }
            }
            for (int i = 0; i < sapQueryResultArrayList.size(); i++) {
                sapQueryResultArrayList.get(i).setValue(String.valueOf(doubles[i]));
            }

        }
        return sapQueryResultArrayList;
    }

    public void fetchQueryListPicked(SapQueryList sapQueryListPicked) {
        // The title is set only when the view exists; it is saved and restored through
        // onSaveInstanceState.
        if (fragmentTitle != null) {
            fragmentTitle.setText(sapQueryListPicked.getQueryName());
            fragmentTitle.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        if (mDataSet != null && mDataSet.size() < 100) { //Too many data will cause error
            // When this is skipped, mDataSet is null after recreation and the query list is
            // fetched again.
            savedInstanceState.putSerializable("sap_query", (Serializable) mDataSet);
        }
        // Stored inverted because initializeViews calls setQueryListViewMode, which flips the
        // flag: grid mode (false) is saved as true, and the flip redraws the grid and sets the
        // flag back to false.
        savedInstanceState.putBoolean("layoutNotChanged", !layoutNotChanged);

        // Restored in initializeViews and shown only when it is not empty.
        savedInstanceState.putString("fragmentTitle", fragmentTitle.getText().toString());
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);
    }
}
