/*
 * Callbacks for a list of Item rows: moving a row, swiping one away with its list and adapter,
 * starting a drag, and an item lookup that returns null unless overridden.
 */
package il.co.quatevo.adapters;

import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.old_lib.objects.Item;

import java.util.List;

public interface ReceiptItemInterface {
    void onItemMove(int fromPosition, int toPosition);

    default Item getItem(int position){
        return null;
    }

    void onSwipe(int position, List<Item> list, RecyclerView.Adapter<?> adapter);

    void onStartDrag(RecyclerView.ViewHolder viewHolder);

}
