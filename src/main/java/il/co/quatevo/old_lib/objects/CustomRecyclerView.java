/*
 * Scroll listener that calls hide() after more than 25 pixels of downward scrolling and show()
 * after more than 25 pixels upward, counting distance only in the direction that would switch the
 * state.
 */
package il.co.quatevo.old_lib.objects;

import androidx.recyclerview.widget.RecyclerView;

public abstract class CustomRecyclerView extends RecyclerView.OnScrollListener {

    private static final float MINIMUM = 25;

    int scrollDist = 0;
    boolean isVisible = true;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // The check runs before this call's dy is added: from visible with steps of dy=10,
        // scrollDist reaches 30 on the third call and hide() fires on the fourth.
        if (isVisible && scrollDist > MINIMUM) {
            hide();
            scrollDist = 0;
            isVisible = false;
        } else if (!isVisible && scrollDist < -MINIMUM) {
            show();
            scrollDist = 0;
            isVisible = true;
        }

        if ((isVisible && dy > 0) || (!isVisible && dy < 0)) {
            scrollDist += dy;
        }
    }

    public abstract void hide();

    public abstract void show();

}
