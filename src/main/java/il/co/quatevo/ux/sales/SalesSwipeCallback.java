/*
 * Drives drag and swipe on the Sales receipt list through ItemTouchHelper. onChildDraw records the
 * swipe direction in swipeRight and paints a red delete background for rightward swipes or a gray
 * one for leftward ones. convertToAbsoluteDirection uses that flag to withhold a leftward swipe,
 * and onSwiped opens a one-entry delete menu only after a rightward one. deleteFunctionality
 * removes the row at once but calls deleteItemFromDocument only when its undo snackbar closes
 * without the action being used.
 */
package il.co.quatevo.ux.sales;

import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import il.co.quatevo.R;
import il.co.quatevo.adapters.ReceiptItemAdapter;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.utils.AppUtils;

class SalesSwipeCallback extends ItemTouchHelper.SimpleCallback {

    final Sales salesActivity;
    /**
     * Written by onChildDraw on each swipe frame and by convertToAbsoluteDirection, read by
     * onSwiped.
     */
    boolean swipeRight = false;

    SalesSwipeCallback(Sales salesActivity, int dragDirs, int swipeDirs) {
        super(dragDirs, swipeDirs);
        this.salesActivity = salesActivity;
    }

    /**
     * The reorder happens in the adapter's onItemMove; returning false means ItemTouchHelper does
     * not go on to call onMoved.
     */
    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        ((ReceiptItemAdapter) salesActivity.reciteRecycler.getAdapter())
                .onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return false;
    }

    /**
     * After a drag or swipe ends, all rows are rebound 250 ms later, the same length as the
     * non-drag animation from getAnimationDuration.
     */
    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        recyclerView.postDelayed(() -> salesActivity.reciteRecyclerAdapter.notifyDataSetChanged(), 250);
    }

    /**
     * With long-press drag off, a drag starts only through ItemTouchHelper.startDrag.
     */
    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    /**
     * Replaces SimpleCallback's flag computation, so the constructor's dragDirs and swipeDirs are
     * not consulted. Rows with a non-empty promoteFromWhichItem (checked only when
     * enable_promotion is on) and rows of view type 0 can neither move nor swipe; the rest drag up
     * or down and swipe either way.
     */
    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {

        if (salesActivity.mPermissionsPreferences.getBoolean("enable_promotion", false)) { //Check if promotions are enabled

            Item item = ((ReceiptItemAdapter) recyclerView.getAdapter()).getItem(viewHolder.getAdapterPosition());

            if (item.getPromoteFromWhichItem() != null && !item.getPromoteFromWhichItem().isEmpty()) //Not allowing user to swipe on the custom offers.
                return 0;
        }
        int posCurrent = viewHolder.getItemViewType();
        if (posCurrent == 0) {
            return 0;  //Not allowing user to swipe or drag rows of view type 0.
        }
        int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    /**
     * Acts only when the last recorded direction was rightward. Position, item and destList index
     * are captured first because the menu and undo closures use them after the row has been
     * removed.
     */
    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        if (swipeRight) {
            AppUtils.vibrate(salesActivity.getApplicationContext());

            final int adapterPosition = viewHolder.getAdapterPosition();
            final Item item = ((ReceiptItemAdapter) salesActivity.reciteRecycler.getAdapter()).getItem(adapterPosition);
            final int indexOf = salesActivity.destList.indexOf(item);

            PopupMenu popup = new PopupMenu(new ContextThemeWrapper(salesActivity, R.style.PopupMenuStyle), viewHolder.itemView);

            // Menu.add with only a title gives the entry item id 0, which the switch below
            // matches.
            popup.getMenu().add("\u05de\u05d7\u05d9\u05e7\u05d4");

            popup.setOnMenuItemClickListener(item1 -> {

                switch (item1.getItemId()) {
                    case 0:

                        if (salesActivity.mPermissionsPreferences.getBoolean("enable_promotion", false)) {

                            boolean itemIsDeletable = true;

                            // With promotions on, the first line promoted from this item's code
                            // stops direct deletion: a dialog asks first, its OK button deletes,
                            // and the click listener returns false.
                            for (int i = 0; i < salesActivity.destList.size(); i++) {

                                if (salesActivity.destList.get(i).getPromoteFromWhichItem() != null && salesActivity.destList.get(i).getPromoteFromWhichItem().equals(item.getItemCode())) {

                                    itemIsDeletable = false;

                                    new AlertDialog.Builder(salesActivity)
                                            .setMessage(R.string.deleting_item_in_promotion)
                                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                    deleteFunctionality(adapterPosition, item, indexOf);

                                                    dialog.dismiss();
                                                }
                                            })
                                            .setNegativeButton(R.string.pod_cancel, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                    dialog.dismiss();
                                                }
                                            }).show();

                                    break;
                                }
                            }

                            if (itemIsDeletable) {

                                return deleteFunctionality(adapterPosition, item, indexOf);
                            } else
                                return false;
                        } else {

                            return deleteFunctionality(adapterPosition, item, indexOf);
                        }
                }

                return false;
            });

            popup.show();

            // When the menu closes, whether or not anything was deleted, destList is handed back
            // to the adapter.
            popup.setOnDismissListener(menu -> ((ReceiptItemAdapter) salesActivity.reciteRecycler.getAdapter()).setDataSet(salesActivity.destList));
        }
    }

    /**
     * Removes the row through the adapter, then shows an undo snackbar for 4500 ms. The stored
     * document changes only in onDismissed, so while the snackbar is up the line is gone from the
     * list but not from the document. Returns true so the menu click counts as handled.
     */
    final boolean deleteFunctionality(final int adapterPosition, final Item item, final int indexOf) {

        // Remove the swiped item through the adapter.
        ((ReceiptItemAdapter) salesActivity.reciteRecycler.getAdapter()).onSwipe(adapterPosition, salesActivity.destList, salesActivity.reciteRecycler.getAdapter());

        Snackbar.make(salesActivity.menu1, salesActivity.getString(R.string.sales_item_removed), 4500)
                .setActionTextColor(0xfff09400)
                .setAction(salesActivity.getString(R.string.sales_item_removed_undo),
                        v -> {
                            try {

                                // Undo puts the item back at its old destList index, notifies the
                                // adapter at its old adapter position, re-sets the data set 250 ms
                                // later and recomputes the total with the global discount; any
                                // exception is only printed.
                                salesActivity.destList.add(indexOf, item);

                                salesActivity.reciteRecycler.getAdapter().notifyItemInserted(adapterPosition);

                                salesActivity.reciteRecycler.postDelayed(() -> salesActivity.reciteRecyclerAdapter.setDataSet(salesActivity.destList), 250);

                                salesActivity.updateDocumentTotal(salesActivity.destList, salesActivity.document_global_discount);

                            } catch (Exception e) {

                                e.printStackTrace();
                            }
                        })
                .addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {

                    @Override
                    public void onDismissed(Snackbar transientBottomBar, int event) {

                        super.onDismissed(transientBottomBar, event);

                        // Any close other than the undo action, such as timeout, a swipe or
                        // replacement by another snackbar, makes the deletion permanent.
                        if (event != BaseTransientBottomBar.BaseCallback.DISMISS_EVENT_ACTION) {

                            salesActivity.deleteItemFromDocument(item);
                        }
                    }

                    @Override
                    public void onShown(Snackbar sb) {

                        super.onShown(sb);
                    }
                }).show();

        return true;
    }

    @Override
    public long getAnimationDuration(@NonNull RecyclerView recyclerView, int animationType, float animateDx, float animateDy) {

        // Drags settle in 200 ms, swipes and other animations in 250 ms.
        return animationType == ItemTouchHelper.ANIMATION_TYPE_DRAG ? 200 : 250;
    }

    @Override
    public boolean canDropOver(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder current, @NonNull RecyclerView.ViewHolder target) {

        // Any row may be a drop target, including rows whose own flags forbid moving.
        return true;
    }

    @Override
    public int convertToAbsoluteDirection(int flags, int layoutDirection) {

        //After a left swipe, report no direction once so the item is not swiped away.
        if (!swipeRight) {
            // Because the flag is set back to true, the next call returns the real flags unless
            // onChildDraw sees a leftward offset again in between.
            swipeRight = true;
            return 0;
        }
        return super.convertToAbsoluteDirection(flags, layoutDirection);
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {

            View itemView = viewHolder.itemView;

            // A third of the row height is the icon inset: for a 150 px row, inset 50 places a 50
            // px square icon from x 50 to 100 past the left edge, spanning the middle third
            // vertically.
            float height = (float) (itemView.getBottom() - itemView.getTop()) / 3;

            ColorDrawable swipeBackground;
            Drawable icon;

            if (dX >= 0) {
                swipeRight = true;

                swipeBackground = new ColorDrawable(salesActivity.getResources().getColor(android.R.color.holo_red_dark));
                swipeBackground.setBounds(itemView.getLeft(), itemView.getTop(), (int) dX, itemView.getBottom());
                swipeBackground.draw(c);
                icon = ContextCompat.getDrawable(salesActivity, R.drawable.ic_delete_white_24dp);
                if (icon != null) {
                    int inset = (int) height;
                    icon.setBounds(itemView.getLeft() + inset, itemView.getTop() + inset, itemView.getLeft() + inset * 2, itemView.getBottom() - inset);
                    icon.draw(c);
                }
                // The background follows the finger to dX while the row itself moves only a third
                // of that distance.
                super.onChildDraw(c, recyclerView, viewHolder, dX / 3, dY, actionState, isCurrentlyActive);
            } else {
                swipeRight = false;

                swipeBackground = new ColorDrawable(salesActivity.getResources().getColor(android.R.color.darker_gray));
                swipeBackground.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
                swipeBackground.draw(c);
                // A leftward swipe paints a gray strip in from the right edge and moves the row
                // only a tenth of the finger distance, so it barely shifts.
                super.onChildDraw(c, recyclerView, viewHolder, dX / 10, dY, actionState, isCurrentlyActive);
            }

        } else {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }
}
