/*
 * Shows the receipts from production in a vertical RecyclerView and reloads them from a background
 * task on view creation and on the toolbar refresh action. When the fragment's arguments carry a
 * ProductionOrder under "productionOrder", it also opens CreateReceiptFromProductionDialog for
 * that order just after the first load starts. Every load follows the same steps: clear the
 * previous list, parse the task's JSON reply into ProductionReceipt entries, reverse them, and
 * pass the list to the adapter.
 */
package il.co.quatevo.ux.production;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.BaseFragment;
import il.co.quatevo.R;
import il.co.quatevo.adapters.CustomDividerDecoration;
import il.co.quatevo.adapters.production.ProductionReceiptAdapter;
import il.co.quatevo.old_lib.objects.production.ProductionOrder;
import il.co.quatevo.old_lib.objects.production.ProductionReceipt;
import il.co.quatevo.old_lib.tasks.production.TaskGetProductionReceiptList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceiptFromProductionFragment extends BaseFragment {
    private RecyclerView mRecyclerView;
    /**
     * Null until the first reply is parsed; each reply replaces it with a new list.
     */
    private List<ProductionReceipt> mDataSet;
    /**
     * Read from the arguments in onCreateView. When no order is passed it stays null and no dialog
     * is opened.
     */
    private ProductionOrder mProductionOrder;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        final AppCompatActivity mainActivity = (AppCompatActivity) getActivity();
        if (mainActivity != null && mainActivity.getSupportActionBar() != null) {
            mainActivity.getSupportActionBar().setTitle(getString(R.string.navigation_DRAWER_ITEM_NAME_Receipt_from_Production));
        }
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            // The argument is read on every onCreateView, so while it is present the dialog opens
            // again each time the view is rebuilt.
            mProductionOrder = (ProductionOrder) getArguments().getSerializable("productionOrder");
        }
        return inflater.inflate(R.layout.production_receipt_fragment, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initializeView(view);
    }

    /**
     * The empty adapter is attached before executeTask, because the load callback reads it from
     * mRecyclerView.
     */
    void initializeView(View view) {
        mRecyclerView = view.findViewById(R.id.production_receipt_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new CustomDividerDecoration(10, 10));
        mRecyclerView.setAdapter(new ProductionReceiptAdapter(new ArrayList<>()));
        executeTask();
        // The load is started before the dialog is shown, so the receipt list is fetched while the
        // dialog is open.
        if (mProductionOrder != null) {
            CreateReceiptFromProductionDialog dialog = new CreateReceiptFromProductionDialog(getContext(), mProductionOrder);
            dialog.show();
        }
    }

    void executeTask() {
        // On a refresh, the previous list is emptied and the adapter notified before the new
        // request starts. On the first load mDataSet is null and this step is skipped.
        if (mDataSet != null && mRecyclerView != null && mRecyclerView.getAdapter() != null) {
            mDataSet.clear();
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }
        new TaskGetProductionReceiptList(getContext(), InputData -> {
            try {
                JSONObject RecivedJson = new JSONObject(InputData);
                // A missing or non-array "List" gives null here and leaves the list empty.
                JSONArray mArray = RecivedJson.optJSONArray("List");
                mDataSet = new ArrayList<>();
                if (mArray != null && mArray.length() > 0) {
                    for (int i = 0; i < mArray.length(); i++) {
                        ProductionReceipt object = new ProductionReceipt();
                        // Entries that ProductionReceipt fails to parse are skipped.
                        boolean success = object.parcelJSONObject(mArray.get(i).toString());
                        if (success) mDataSet.add(object);
                    }
                }
                if (mRecyclerView.getAdapter() != null) {
                    // Reverses the reply order: server order A, B, C is shown as C, B, A.
                    Collections.reverse(mDataSet);
                    ((ProductionReceiptAdapter) mRecyclerView.getAdapter()).setDataSet(mDataSet);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // The refresh item uses id Menu.NONE (0), which onOptionsItemSelected checks to start a
        // reload.
        menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "").setIcon(R.drawable.ic_refresh_white_24dp).setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == Menu.NONE) {
            executeTask();
            return true;
        } else return super.onOptionsItemSelected(item);
    }
}
