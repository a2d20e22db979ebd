/*
 * Shows the production order list in a vertical RecyclerView and reloads it from a background
 * task. A load runs when the view is first created and again each time the toolbar refresh action
 * is tapped. onCreateView sets the action-bar title and turns on the options menu. onViewCreated
 * attaches an empty ProductionOrderAdapter and starts the first load. Each reply builds a new
 * mDataSet, which is handed to the adapter in reversed order.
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
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.adapters.CustomDividerDecoration;
import il.co.quatevo.adapters.production.ProductionOrderAdapter;
import il.co.quatevo.old_lib.objects.production.ProductionOrder;
import il.co.quatevo.old_lib.tasks.production.TaskGetProductionOrderList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductionOrderFragment extends Fragment {
    private RecyclerView mRecyclerView;
    /**
     * Null until the first reply is parsed; each reply builds a new list instead of refilling the
     * old one.
     */
    private List<ProductionOrder> mDataSet;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        final AppCompatActivity mainActivity = (AppCompatActivity) getActivity();
        if (mainActivity != null && mainActivity.getSupportActionBar() != null) {
            mainActivity.getSupportActionBar().setTitle(getString(R.string.navigation_DRAWER_ITEM_NAME_Production_Order));
        }
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.production_order_fragment, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initializeView(view);
    }

    /**
     * The adapter starts with an empty list so the view can bind before any reply arrives.
     * executeTask runs last because its callback reads the adapter attached here.
     */
    void initializeView(View view) {
        mRecyclerView = view.findViewById(R.id.production_order_recycler_view);
        mRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new CustomDividerDecoration(10, 10));
        mRecyclerView.setAdapter(new ProductionOrderAdapter(new ArrayList<>()));
        executeTask();
    }

    void executeTask() {
        // On a refresh, the previous list is emptied and the adapter notified before the new
        // request starts. On the first load mDataSet is still null, so this step is skipped.
        if (mDataSet != null && mRecyclerView != null && mRecyclerView.getAdapter() != null) {
            mDataSet.clear();
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }
        new TaskGetProductionOrderList(getContext(), InputData -> {
            try {
                JSONObject RecivedJson = new JSONObject(InputData);
                // optJSONArray gives null when "List" is missing or is not an array, which leaves
                // mDataSet empty.
                JSONArray mArray = RecivedJson.optJSONArray("List");
                mDataSet = new ArrayList<>();
                if (mArray != null && mArray.length() > 0) {
                    for (int i = 0; i < mArray.length(); i++) {
                        ProductionOrder object = new ProductionOrder();
                        // Entries that ProductionOrder fails to parse are dropped, so the list can
                        // be shorter than the array.
                        boolean success = object.parcelJSONObject(mArray.get(i).toString());
                        if (success) mDataSet.add(object);
                    }
                }
                if (mRecyclerView.getAdapter() != null) {
                    // Reverses the reply order: server order A, B, C is shown as C, B, A.
                    Collections.reverse(mDataSet);
                    ((ProductionOrderAdapter) mRecyclerView.getAdapter()).setDataSet(mDataSet);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // The refresh item gets id Menu.NONE (0), which is the id onOptionsItemSelected tests for.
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
