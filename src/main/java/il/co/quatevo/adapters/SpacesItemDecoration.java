/*
 * Adds spacing around RecyclerView items: every item gets left, right and bottom space, and only
 * the item at adapter position 0 also gets top space, so the gap between rows is one space wide,
 * not two. The default is 8dp converted to pixels.
 */
package il.co.quatevo.adapters;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.ApplicationLoader;
import il.co.quatevo.old_lib.utils.AppUtils;

 public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private int space;

     public SpacesItemDecoration() {
         this(AppUtils.dp2px(ApplicationLoader.context, 8));
     }

     public SpacesItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view,
                               RecyclerView parent, RecyclerView.State state) {
        outRect.left = space;
        outRect.right = space;
        outRect.bottom = space;

        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = space;}
    }
}
