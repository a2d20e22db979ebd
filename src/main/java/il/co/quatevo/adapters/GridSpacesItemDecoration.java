/*
 * Gives equal spacing between the cells of a grid laid out by GridLayoutManager and leaves other
 * layout managers untouched. With includeEdge it also pads the grid's outer edges.
 */
package il.co.quatevo.adapters;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class GridSpacesItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;
    private final boolean includeEdge;

    public GridSpacesItemDecoration(int spacing, boolean includeEdge) {
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if(parent.getLayoutManager() instanceof GridLayoutManager) {

            int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            // Example with spacing 30 and 3 columns: the columns get left/right offsets of 30/10,
            // 20/20 and 10/30, so every gap and edge is 30. Only the first row gets a top offset.
            if (includeEdge) {
                outRect.left = spacing - column * spacing / spanCount;
                outRect.right = (column + 1) * spacing / spanCount;
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, the same grid gets 0/20, 10/10 and 20/0, which keeps inner gaps
                // at 30 and outer edges at 0.
                outRect.left = column * spacing / spanCount;
                outRect.right = spacing - (column + 1) * spacing / spanCount;
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }
}
