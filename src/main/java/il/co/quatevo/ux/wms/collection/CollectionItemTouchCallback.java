/*
 * Handles touch gestures on the collection list: vertical drags report each move to the adapter,
 * and a rightward swipe opens a one-entry delete popup followed by an undo snackbar. onChildDraw
 * sets swipeRight from the sign of the swipe offset on every swipe frame, and onSwiped reads that
 * flag to decide whether to act. The item is removed from the list at once, but it is deleted from
 * the document only when the snackbar closes by any means other than its undo action. clearView
 * and the popup's dismiss listener push the fragment's data set back into the adapter, so rows
 * redraw after a gesture ends.
 */
package il.co.quatevo.ux.wms.collection;

import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.View;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import il.co.quatevo.R;
import il.co.quatevo.adapters.CollectionAdapter;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.util.ArrayList;

class CollectionItemTouchCallback extends ItemTouchHelper.SimpleCallback {
    boolean swipeRight = false;
    final CollectionFragment fragment;

    CollectionItemTouchCallback( CollectionFragment fragment, int dragDirs, int swipeDirs ) {
        super(dragDirs, swipeDirs);
        this.fragment = fragment;
    }

    /**
     * Only tells the adapter about the swap. Returning false means ItemTouchHelper will not call
     * onMoved for this step.
     */
    public boolean onMove( RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target ) {
        ((CollectionAdapter)this.fragment.mRecyclerView.getAdapter()).onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return false;
    }

    public void clearView( RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder ) {
        super.clearView(recyclerView, viewHolder);
        // Waits 250 ms, the swipe animation length set in getAnimationDuration, before redrawing
        // every row after any drag or swipe ends.
        recyclerView.postDelayed(() -> {
            this.fragment.collectionAdapter.notifyDataSetChanged();
        }, 250L);
    }

    public int getMovementFlags( RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder ) {
        // Up and down are drag directions, and start and end are swipe directions, for every row.
        return this.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
    }

    public void onSwiped( RecyclerView.ViewHolder viewHolder, int direction ) {
        // A leftward swipe (swipeRight false after the last drawn frame) does nothing here.
        if (this.swipeRight) {
            AppUtils.vibrate(this.fragment.mActivity.getApplicationContext());
            int adapterPosition = viewHolder.getAdapterPosition();
            Item item = ((CollectionAdapter)this.fragment.mRecyclerView.getAdapter()).getItem(adapterPosition);
            // The item's index in the fragment's data set is taken before removal, so undo can put
            // it back at the same index.
            int dataSetIndex = this.fragment.mDataSet.indexOf(item);
            PopupMenu popupMenu = new PopupMenu(new ContextThemeWrapper(this.fragment.mActivity, R.style.PopupMenuStyle), viewHolder.itemView);
            popupMenu.getMenu().add("מחיקה");
            popupMenu.setOnMenuItemClickListener(( menuItem ) -> {
                // Menu.add(CharSequence) gives the item id 0, so this branch handles the single
                // delete entry.
                if (menuItem.getItemId() == 0) {
                    ((CollectionAdapter)this.fragment.mRecyclerView.getAdapter()).onSwipe(adapterPosition, this.fragment.mDataSet, this.fragment.mRecyclerView.getAdapter());
                    // The snackbar stays up for 4500 ms, and that is how long the user has to
                    // undo.
                    Snackbar.make(this.fragment.menu1, this.fragment.getString(R.string.sales_item_removed), 4500).setActionTextColor(-1010688).setAction(this.fragment.getString(R.string.sales_item_removed_undo), (view) -> {
                        try {
                            // Reinserts the captured item at its old data set index and animates
                            // it in at its old adapter position; the adapter's data set is
                            // replaced 250 ms later.
                            this.fragment.mDataSet.add(dataSetIndex, item);
                            this.fragment.mRecyclerView.getAdapter().notifyItemInserted(adapterPosition);
                            this.fragment.mRecyclerView.postDelayed(() -> {
                                this.fragment.collectionAdapter.setDataSet(this.fragment.mDataSet);
                            }, 250L);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }).addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
                        public void onDismissed( Snackbar snackbar, int event ) {
                            super.onDismissed(snackbar, event);
                            // Delete for good unless the undo action dismissed the snackbar
                            if (event != BaseTransientBottomBar.BaseCallback.DISMISS_EVENT_ACTION) {
                                fragment.deleteItemFromDocument(item);
                            }

                        }

                        public void onShown( Snackbar snackbar ) {
                            super.onShown(snackbar);
                        }
                    }).show();
                    return true;
                } else {
                    return false;
                }
            });
            popupMenu.show();
            // Dismissing the popup, with or without choosing delete, resets the adapter to the
            // fragment's current data set so the swiped row is shown again.
            popupMenu.setOnDismissListener(( dismissedMenu ) -> {
                ((CollectionAdapter)this.fragment.mRecyclerView.getAdapter()).setDataSet((ArrayList)this.fragment.mDataSet);
            });
        }

    }

    public int convertToAbsoluteDirection( int flags, int layoutDirection ) {
        // When swipeRight is false, this call reports no direction and sets the flag to true;
        // every later call uses the standard conversion until onChildDraw clears the flag again.
        if (!this.swipeRight) {
            this.swipeRight = true;
            return 0;
        } else {
            return super.convertToAbsoluteDirection(flags, layoutDirection);
        }
    }

    public void onChildDraw( Canvas canvas, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive ) {
        // Drag and idle frames draw unchanged.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            View itemView = viewHolder.itemView;
            // The icon inset is a third of the row height. For a 90 px row the inset is 30, so the
            // icon covers left+30 to left+60 and top+30 to bottom-30, a 30×30 square.
            float iconMargin = (float)(itemView.getBottom() - itemView.getTop()) / 3.0F;
            if (dX >= 0.0F) {
                this.swipeRight = true;
                ColorDrawable background = new ColorDrawable(this.fragment.getResources().getColor(android.R.color.holo_red_dark));
                // The red area runs from the row's left edge to x = dX, which is the full finger
                // offset.
                background.setBounds( itemView.getLeft(), itemView.getTop(), (int)dX, itemView.getBottom() );
                background.draw(canvas);
                Drawable deleteIcon = ContextCompat.getDrawable( this.fragment.mActivity, R.drawable.ic_delete_white_24dp );
                if (deleteIcon != null) {
                    deleteIcon.setBounds(itemView.getLeft() + (int)iconMargin, itemView.getTop() + (int)iconMargin, itemView.getLeft() + (int)iconMargin * 2, itemView.getBottom() - (int)iconMargin);
                    deleteIcon.draw(canvas);
                }

                // The row itself moves only a third of the finger offset, so the red background
                // and icon show beside it.
                super.onChildDraw( canvas, recyclerView, viewHolder, dX / 3.0F, dY, actionState, isCurrentlyActive );
            } else {
                this.swipeRight = false;
                ColorDrawable background = new ColorDrawable( this.fragment.getResources().getColor(android.R.color.darker_gray) );
                background.setBounds( itemView.getRight() + (int)dX, itemView.getTop(), itemView.getRight(), itemView.getBottom() );
                background.draw(canvas);
                // On a leftward swipe the gray strip covers the full offset at the right edge,
                // while the row moves only a tenth of it.
                super.onChildDraw( canvas, recyclerView, viewHolder, dX / 10.0F, dY, actionState, isCurrentlyActive );
            }
        } else {
            super.onChildDraw( canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive );
        }

    }

    public boolean canDropOver( RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target ) {
        // Any row is accepted as a drop target.
        return true;
    }

    public long getAnimationDuration( RecyclerView recyclerView, int animationType, float animateDx, float animateDy ) {
        // A drag animation takes 200 ms. Swipe animations take 250 ms.
        return animationType == ItemTouchHelper.ANIMATION_TYPE_DRAG ? 200L : 250L;
    }

    public boolean isLongPressDragEnabled() {
        // A long press never starts a drag.
        return false;
    }
}
