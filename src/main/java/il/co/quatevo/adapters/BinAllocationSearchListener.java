/*
 * Filters a list of bin allocations by bin code as the user types in a SearchView. The matching
 * runs on a background thread, and the matches are handed to the RecyclerView's adapter on the UI
 * thread.
 */
package il.co.quatevo.adapters;

import android.widget.SearchView;

import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.ApplicationLoader;
import il.co.quatevo.old_lib.objects.BinAllocation;

import java.util.ArrayList;
import java.util.List;

class BinAllocationSearchListener implements SearchView.OnQueryTextListener {
    final SerialNumberEnterAdapter adapter;
    final List binAllocationList;
    final RecyclerView recyclerView;

    BinAllocationSearchListener(SerialNumberEnterAdapter adapter, List binAllocationList, RecyclerView recyclerView) {
        this.adapter = adapter;
        this.binAllocationList = binAllocationList;
        this.recyclerView = recyclerView;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Matching is a case-insensitive substring test: query "a-1" keeps bin code "BA-10". Empty
        // text keeps every item.
        ApplicationLoader.getInstance().runOnBackground(() -> {
                List<BinAllocation> searchItemList = new ArrayList<>();
            for (BinAllocation myItem : (List<BinAllocation>) binAllocationList) {
                if (myItem.getBinCode().toLowerCase().contains(newText.toLowerCase())) {
                    searchItemList.add(myItem);
                }
            }
                ApplicationLoader.runOnUIThread(() -> {
                    // The adapter is cast to BinAllocationAdapter, so the RecyclerView must hold
                    // one; a null adapter skips the update.
                    if (recyclerView.getAdapter() != null) {
                        ((BinAllocationAdapter) recyclerView.getAdapter()).setDataSet(searchItemList);
                    }
                });
        });
        // Returning false leaves SearchView's default handling in place.
        return false;
    }
}
