/*
 * Shows a length error on a text input layout while its text is exactly 254 characters and clears
 * it otherwise, guarded by a static flag on Sales.
 */
package il.co.quatevo.ux.sales;

import android.text.Editable;
import android.text.TextWatcher;

import com.google.android.material.textfield.TextInputLayout;

import il.co.quatevo.R;

class CommentTextWatcher implements TextWatcher {

    final Sales salesActivity;
    final TextInputLayout textInputLayout;

    CommentTextWatcher(Sales salesActivity, TextInputLayout textInputLayout) {
        this.salesActivity = salesActivity;
        this.textInputLayout = textInputLayout;
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // The shared flag is raised around the update, so any nested call made while the error is
        // being set skips its work.
        if (!Sales.textWatcherinUse) {
            Sales.textWatcherinUse = true;
            // At every other length the error is set to an empty string, so editing down from 254
            // removes the message.
            textInputLayout.setError(s.toString().length() == 254 ? salesActivity.getString(R.string.sales_comments_max_length) : "" );
            Sales.textWatcherinUse = false;
        }
    }

    public void afterTextChanged(Editable s) {
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
}
