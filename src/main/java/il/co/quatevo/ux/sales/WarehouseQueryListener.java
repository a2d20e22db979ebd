/*
 * Filters a warehouse list as the user types in a SearchView. It keeps entries whose name or code
 * contains the query, ignoring case, and puts a new WhareHouseSelectAdapter with those matches and
 * the query on the recycler. The source list is not modified, so clearing the query brings every
 * entry back.
 */
package il.co.quatevo.ux.sales;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.adapters.WhareHouseSelectAdapter;
import il.co.quatevo.old_lib.objects.Warehouse;

import java.util.ArrayList;
import java.util.List;

class WarehouseQueryListener implements SearchView.OnQueryTextListener {


    final ItemDetails_Dialog dialog;
    /**
     * Raw List whose elements are cast to Warehouse when read.
     */
    final List finalWarehouseList;
    final RecyclerView whsRecycler;

    WarehouseQueryListener(ItemDetails_Dialog itemdetails_dialog, List list, RecyclerView recyclerview) {
        this.dialog = itemdetails_dialog;
        this.finalWarehouseList = list;
        this.whsRecycler = recyclerview;
    }

    public boolean onQueryTextChange(String newText) {

        List list = new ArrayList();
        for (int i = 0; i < finalWarehouseList.size(); i++) {

            // An empty query matches every entry, since contains("") is true.
            if (((Warehouse) finalWarehouseList.get(i)).getWhsName().toLowerCase().contains(newText.toLowerCase()) || ((Warehouse) finalWarehouseList.get(i)).getWhsCode().toLowerCase().contains(newText.toLowerCase())) {
                list.add(finalWarehouseList.get(i));
            }
            // The adapter is replaced only inside the loop, so an empty source list leaves the
            // recycler's current adapter in place.
            whsRecycler.setAdapter(new WhareHouseSelectAdapter(ItemDetails_Dialog.activity, list, newText));
        }
        // Returning false leaves the SearchView's default handling in effect.
        return false;

    }

    public boolean onQueryTextSubmit(String s) {
        return false;
    }

}
