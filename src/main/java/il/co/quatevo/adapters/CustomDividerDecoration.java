package il.co.quatevo.adapters;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.ApplicationLoader;
import il.co.quatevo.old_lib.utils.AppUtils;

/**
 * Draws a one-pixel divider under each visible row except the last. Section rows get none, and
 * neither does a row followed by a section row.
 */
public class CustomDividerDecoration extends RecyclerView.ItemDecoration {

    private static final int SECTION_VIEW = 0;
    private static final int CONTENT_VIEW = 1;

    private boolean isRTL;
    private int mLeft;
    private int mRight;
    private float mScale;
    private Drawable mDivider;


    public CustomDividerDecoration(int left, int right) {
        this.mLeft = left;
        this.mRight = right;

        this.isRTL = AppUtils.isRTL();
        this.mDivider = createDivider();
        this.mScale = ApplicationLoader.context.getResources().getDisplayMetrics().density;
    }

    public CustomDividerDecoration() {
        this(0, 0);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        // Stopping at childCount - 1 leaves the last visible child without a divider, since each
        // divider needs a following view.
        for (int i = 0; i < childCount - 1; i++) {

            View currView = parent.getChildAt(i);
            View nextView = parent.getChildAt(i + 1);

            int viewType = parent.getChildViewHolder(currView).getItemViewType();

            if (viewType != SECTION_VIEW && (nextView == null || parent.getChildViewHolder(nextView).getItemViewType() != SECTION_VIEW)) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) currView.getLayoutParams();
                final int top = currView.getBottom() + params.bottomMargin;
                final int bottom = top + mDivider.getIntrinsicHeight();
                mDivider.setBounds(
                        left + getSize(mRight),
                        top,
                        right - getSize(mLeft),
                        bottom);
                mDivider.draw(c);
            }
        }
    }

    /**
     * Converts dp to pixels with rounding: 16 dp at density 2.0 gives 32.5, truncated to 32.
     */
    private int getSize(int left) {
        return (int) ((left * mScale) + 0.5f);
    }

    private Drawable createDivider() {
        ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
        shapeDrawable.setIntrinsicHeight(1);
        // Opaque ARGB color for the divider line.
        shapeDrawable.getPaint().setColor(0xffe0e0e0);
        return shapeDrawable;
    }

}
