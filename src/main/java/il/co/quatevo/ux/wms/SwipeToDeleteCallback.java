/*
 * Handles swipe and drag gestures on the activity's receipt item list, where the header row (view
 * type 0) can be neither dragged nor swiped. While a swipe is drawn, onChildDraw records its
 * direction in swipeRight, and onSwiped acts only on rightward swipes: it opens a one-entry popup
 * whose choice removes the row and shows an undo Snackbar. An UndoSnackbarCallback then deletes
 * the item from the document unless the bar was closed by its undo action.
 */
package il.co.quatevo.ux.wms;

import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import il.co.quatevo.R;
import il.co.quatevo.adapters.ReceiptItemAdapter;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.utils.AppUtils;

class SwipeToDeleteCallback extends
        ItemTouchHelper.SimpleCallback {

    final StockTransferActivity activity;
    /**
     * Written by onChildDraw from the sign of dX and by convertToAbsoluteDirection; read by
     * onSwiped to decide whether to offer deletion.
     */
    boolean swipeRight;

    SwipeToDeleteCallback(StockTransferActivity activity, int dragDirs, int swipeDirs) {
        super(dragDirs, swipeDirs);
        swipeRight = false;
        this.activity = activity;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder viewHolder1) {
        final ReceiptItemAdapter adapter = (ReceiptItemAdapter) activity.mRecyclerView.getAdapter();
        // The adapter reorders its own data; returning false tells ItemTouchHelper the move was
        // not made, so onMoved is not called.
        adapter.onItemMove(viewHolder.getAdapterPosition(), viewHolder1.getAdapterPosition());
        return false;
    }

    @Override
    public boolean canDropOver(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder current, @NonNull RecyclerView.ViewHolder target) {
        // Rows can only be swapped with rows of the same view type, which keeps items from being
        // dropped over the header.
        return (current.getItemViewType() == target.getItemViewType());
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Rebinds every row 250 ms after the gesture ends, the same length getAnimationDuration
        // gives non-drag animations, so the shown rows match the data once the view settles.
        recyclerView.postDelayed(() ->
                activity.mRecyclerView.getAdapter().notifyDataSetChanged(), 250);
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // view type 0 is the header row, which cannot be moved
        if (viewHolder.getItemViewType() == 0) return 0;
        // Because isLongPressDragEnabled returns false, a long press alone does not start the
        // vertical drag allowed here.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN,
                ItemTouchHelper.START | ItemTouchHelper.END);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        if (swipeRight) {
            AppUtils.vibrate(activity.getApplicationContext());

            // The adapter position and the item's index in mDataSet are kept apart: undo reinserts
            // into mDataSet at savedPosition but notifies the adapter at position.
            final int position = viewHolder.getAdapterPosition();
            final Item mRecentlyDeletedItem = ((ReceiptItemAdapter) activity.mRecyclerView.getAdapter()).getItem(position);
            final int savedPosition = activity.mDataSet.indexOf(mRecentlyDeletedItem);
            // The popup is anchored to the swiped row and gets one entry; add(title) assigns no
            // id, so that entry's id is 0.
            PopupMenu popupMenu = new PopupMenu(new ContextThemeWrapper(activity, R.style.PopupMenuStyle), viewHolder.itemView);
            popupMenu.getMenu().add("\u05de\u05d7\u05d9\u05e7\u05d4");
            popupMenu.setOnMenuItemClickListener((mnu_item) -> {
                // the single "delete" entry has item id 0
                if (mnu_item.getItemId() == 0) {
                    ((ReceiptItemAdapter) activity.mRecyclerView.getAdapter()).onSwipe(position, activity.mDataSet, activity.mRecyclerView.getAdapter());
                    // The bar stays 4500 ms; its undo action reinserts the item, refreshes the
                    // list and recomputes the document total with the global discount.
                    Snackbar snackbar = Snackbar
                            .make(activity.fabMenu, activity.getString(R.string.sales_item_removed), 4500);
                    snackbar.setActionTextColor(-1010688);
                    snackbar.setAction(activity.getString(R.string.sales_item_removed_undo), view -> {
                        try {
                            activity.mDataSet.add(savedPosition, mRecentlyDeletedItem);
                            activity.mRecyclerView.getAdapter().notifyItemInserted(position);
                            activity.mRecyclerView.postDelayed(() ->
                                    activity.mRecyclerView.getAdapter().notifyDataSetChanged(), 250);
                            activity.updateDocumentTotal(activity.mDataSet, activity.document_global_discount);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                    // Removal from the document waits for this callback, so undo only has to
                    // restore the list.
                    snackbar.addCallback(new UndoSnackbarCallback(this, mRecentlyDeletedItem));
                    snackbar.show();
                    return true;
                }
                return false;
            });
            popupMenu.show();
            // Whether an entry was picked or the popup was dismissed, the row at its current
            // adapter position is rebound and redrawn.
            popupMenu.setOnDismissListener(p ->
                    activity.mRecyclerView.getAdapter().notifyItemChanged(viewHolder.getAdapterPosition()));
        }
    }

    @Override
    public int convertToAbsoluteDirection(int flags, int layoutDirection) {
        // Any call made while swipeRight is false returns 0, meaning no direction, and sets the
        // flag; calls made while it is true use the library's start/end conversion.
        if (!swipeRight) {
            swipeRight = true;
            return 0;
        }
        return super.convertToAbsoluteDirection(flags, layoutDirection);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {

            View itemView = viewHolder.itemView;

            // A third of the row height: for a 90 px row this is 30, so the trash icon fills the
            // square from 30 to 60 px off the row's left and top.
            float height = (float) (itemView.getBottom() - itemView.getTop()) / 3;
            if (dX >= 0) {
                swipeRight = true;

                // Red Rect
                ColorDrawable background = new ColorDrawable(activity.getResources().getColor(android.R.color.holo_red_dark));
                background.setBounds(itemView.getLeft(), itemView.getTop(), (int) dX, itemView.getBottom());
                background.draw(c);

                // Trashcan icon
                Drawable icon = ContextCompat.getDrawable(activity, R.drawable.ic_delete_white_24dp);
                if (icon != null) {
                    icon.setBounds(
                            itemView.getLeft() + (int) height,
                            itemView.getTop() + (int) height,
                            itemView.getLeft() + 2 * (int) height,
                            itemView.getBottom() - (int) height);
                    icon.draw(c);
                }
                float scale = 3;
                // The row moves only a third of the finger's distance, leaving the red area and
                // icon visible beside it.
                super.onChildDraw(c, recyclerView, viewHolder, dX / scale, dY, actionState, isCurrentlyActive);
            } else {
                swipeRight = false;

                ColorDrawable background = new ColorDrawable(activity.getResources().getColor(android.R.color.darker_gray));
                background.setBounds(itemView.getRight() + (int) dX,
                        itemView.getTop(), itemView.getRight(), itemView.getBottom());
                background.draw(c);
                // A leftward swipe moves the row a tenth of the distance over a grey area, with no
                // icon.
                float scale = 10;
                super.onChildDraw(c, recyclerView, viewHolder, dX / scale, dY, actionState, isCurrentlyActive);
            }
        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public long getAnimationDuration(@NonNull RecyclerView recyclerView, int animationType, float animateDx, float animateDy) {
        return (animationType == ItemTouchHelper.ANIMATION_TYPE_DRAG ? 200 : 250);
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }
}
