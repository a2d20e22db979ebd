/*
 * Editor-action listener that closes the soft keyboard for targetView's window when Enter is
 * pressed or Done is chosen.
 */
package il.co.quatevo.adapters;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

class HideKeyboardListener2 implements TextView.OnEditorActionListener {
        final CollectionAdapter.ViewHolder viewHolder;
    final  InputMethodManager keyboard;
    final  View targetView;
    HideKeyboardListener2(CollectionAdapter.ViewHolder viewHolder,  InputMethodManager keyboard, View targetView) {
        this.viewHolder=viewHolder;
        this.keyboard=keyboard;
        this.targetView=targetView;

    }
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Guarding against a null event lets IME actions without a key event through. In that
            // case Done alone decides whether to hide.
            if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                keyboard.hideSoftInputFromWindow(targetView.getWindowToken(), 0);
            }
            // Returns false so the action is not consumed and the TextView's own handling still
            // runs after the keyboard is hidden.
            return false;
        }
    }
