/*
 * Completes a deletion begun from the swipe popup: when the undo Snackbar closes for any reason
 * other than its action being pressed, such as a timeout or being swiped away, the item is deleted
 * from the activity's document through the activity reached via the swipe callback.
 */
package il.co.quatevo.ux.wms;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import il.co.quatevo.old_lib.objects.Item;

class UndoSnackbarCallback extends BaseTransientBottomBar.BaseCallback<Snackbar> {

    final SwipeToDeleteCallback swipeCallback;
    final Item item;

    UndoSnackbarCallback(
            SwipeToDeleteCallback swipeCallback, Item item) {
        this.swipeCallback = swipeCallback;
        this.item = item;
    }

    @Override
    public void onDismissed(Snackbar transientBottomBar, int event) {
        super.onDismissed(transientBottomBar, event);

        if (event != BaseTransientBottomBar.BaseCallback.DISMISS_EVENT_ACTION) {
            swipeCallback.activity.deleteItemFromDocument(item);
        }
    }

    @Override
    public void onShown(Snackbar transientBottomBar) {
        super.onShown(transientBottomBar);
    }
}
