/*
 * Shows a searchable list of salesmen in a dialog fragment. When the view is created, a background
 * fetch starts. Its callback, on_Get_SalesMan_List_Finished, either stores the downloaded list in
 * the local database or, on "Fail", falls back to what the database already holds; either way the
 * list shown is read from the database. Typing in the search box filters the loaded list and
 * rebuilds the adapter, and the result count is refreshed each time. The soft keyboard is kept
 * hidden on open and hidden again on close.
 */
package il.co.quatevo.ux.settings;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.adapters.CustomDividerDecoration;
import il.co.quatevo.adapters.SelectAgentAdapter;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.old_lib.objects.SalesMan;
import il.co.quatevo.old_lib.tasks.Task_Get_SalesMan_List;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class DialogSelectAgent extends DialogFragment implements Task_Get_SalesMan_List.Post_Run_Callback {
    private RecyclerView mRecyclerView;
    private ProgressBar mProgressBar;
    private TextView mCountResult;
    /**
     * Full list as last read from the database. It stays null until the fetch callback fills it,
     * so searches typed before then do nothing.
     */
    private ArrayList<SalesMan> mDataSet;
    private ArrayList<SalesMan> mSearchResult;
    private GeneralRoomHandler generalRoomHandler;

    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
        try {
            // Wrapped in try because getDialog() returns null when the fragment is not shown as a
            // dialog, and hiding the keyboard is not essential.
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.agent_settings_select_sales_man_dialog, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        generalRoomHandler = new GeneralRoomHandler(getActivity().getApplication());
        mRecyclerView = view.findViewById(R.id.agent_settings_select_sales_man_dialog_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.addItemDecoration(new CustomDividerDecoration());
        mCountResult = view.findViewById(R.id.ssm_count_result);
        mProgressBar = view.findViewById(R.id.loading_agent_progress_bar);
        // Runs on the thread-pool executor so the fetch does not wait behind other AsyncTasks on
        // the default serial executor. The result comes back through on_Get_SalesMan_List_Finished
        // on this fragment.
        new Task_Get_SalesMan_List(getActivity(), this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        SearchView searchView = view.findViewById(R.id.searchbox_select_sales_man_dialog);
        searchView.setFocusable(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (mDataSet != null) {
                    mSearchResult = new ArrayList<>();
                    for (SalesMan salesMen : mDataSet) {
                        // Case-insensitive substring match on name or numeric code, so typing "12"
                        // keeps a salesman with code 1203. An empty query matches everyone,
                        // because every string contains "".
                        if (salesMen.getSlpName().toLowerCase().contains(newText.toLowerCase()) || String.valueOf(salesMen.getSlpCode()).toLowerCase().contains(newText.toLowerCase())) {
                            mSearchResult.add(salesMen);
                        }
                    }
                    setAdapter(mSearchResult, newText);
                }
                return false;
            }
        });
    }

    /**
     * Builds a fresh adapter on each call instead of updating one. The filter text is passed along
     * and is null when the full list is shown.
     */
    private void setAdapter(ArrayList<SalesMan> list, String filter) {
        mRecyclerView.setAdapter(new SelectAgentAdapter(getActivity(), list, filter));
        mCountResult.setText(getString(R.string.search_total_results, list.size()));
    }

    @Override
    public void on_Get_SalesMan_List_Finished(String result) {
        mProgressBar.setVisibility(View.GONE);
        // A null result only hides the progress bar and leaves the list empty.
        if (result == null) {
            return;
        }
        if (result.equals("Fail")) {
            // On "Fail" the salesmen already stored in the local database are shown instead.
            mDataSet = (ArrayList<SalesMan>) generalRoomHandler.getAllSalesMan();
            // Skipped once the dialog is closed and the fragment detached from its activity.
            if (mDataSet != null && getActivity() != null) {
                setAdapter(mDataSet, null);
            }
        } else {
            // Any other result goes to the database as the raw list payload. A positive return
            // counts as a successful insert; otherwise nothing is shown.
            long test = generalRoomHandler.insertSalesManList(result);
            if (test > 0) {
                try {
                    Calendar cal = Calendar.getInstance();
                    SimpleDateFormat s = new SimpleDateFormat("dd-MM-yyyy");
                    String currentDateandTime = s.format(cal.getTime());
                    // Records the day of this sync, formatted day-month-year, in the "Sync_Date"
                    // preferences.
                    SharedPreferences sharedPref = getActivity().getSharedPreferences("Sync_Date", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString("LAST_DATE_SYNC_SalesMen_List", currentDateandTime);
                    editor.commit();
                    // Reloads from the database instead of parsing the result here, so the display
                    // matches what was stored.
                    mDataSet = (ArrayList<SalesMan>) generalRoomHandler.getAllSalesMan();
                    setAdapter(mDataSet, null);
                } catch (Exception e) {
                    e.getCause();
                }
            }
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (getActivity() != null) {
            // Hides the keyboard of whichever view in the activity has focus. This is skipped once
            // the fragment is detached.
            AppUtils.hideKeyboard(getActivity().getCurrentFocus());
        }
    }

}
