/*
 * Handles picks from the item-type spinner of the Sales screen: entry 1 opens a dialog that adds a
 * free-text line, entry 2 appends a subtotal line, and other entries just hide the spinner. Both
 * kinds of line are special Item rows appended to destList, written to mSavedDocument under
 * "sale1" when document details exist and $_id is nonzero, then handed to the recycler adapter
 * before scrolling to the new last row.
 */
package il.co.quatevo.ux.sales;

import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.utils.AppUtils;

class ItemTypeSpinnerListener implements AdapterView.OnItemSelectedListener {

    final Sales salesActivity;

    ItemTypeSpinnerListener(Sales salesActivity) {
        this.salesActivity = salesActivity;
    }

    /**
     * Entries 1 and 2 reset the selection to 0 because a spinner reports only changes, so the same
     * entry can be picked again; that reset arrives here as position 0 and falls through to
     * default.
     */
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

        switch (pos) {

            case 1:

                AlertDialog.Builder builder = new AlertDialog.Builder(salesActivity);
                final TextInputLayout tilBaseEditText = new TextInputLayout(salesActivity);

                // Hint Enabled True, so that hint text
                // will be displayed
                tilBaseEditText.setErrorEnabled(true);
                tilBaseEditText.setHintEnabled(true);

                final EditText editText = new EditText(salesActivity);
                editText.setBackground(null);
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(254)});

                LinearLayout view1 = new LinearLayout(salesActivity);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                int margin = AppUtils.dp2px(salesActivity, 16);
                layoutParams.setMargins(margin, margin, margin, margin);

                tilBaseEditText.setLayoutParams(layoutParams);
                view1.setLayoutParams(layoutParams);

                tilBaseEditText.addView(editText);
                view1.addView(tilBaseEditText);

                builder.setView(view1);
                builder.setTitle("\u05d8\u05e7\u05e1\u05d8")
                        .setPositiveButton(R.string.capture_signature_activity_btn_save, (dialog, which) -> {

                            // A text line has type "T" and trimmed text, and an empty entry still
                            // yields a line; the dialog has no negative button, so closing it any
                            // other way adds nothing.
                            Item item = new Item();

                            item.isSpecialLine = true;
                            item.LineType = "T";

                            item.LineText = editText.getText().toString().trim();

                            salesActivity.destList.add(item);

                            if (salesActivity.mDocumentDetails != null && salesActivity.$_id != 0) {

                                salesActivity.mSavedDocument.insert("sale1", salesActivity.$_id, item);
                            }

                            salesActivity.reciteRecyclerAdapter.setDataSet(salesActivity.destList);

                            // Scrolling is posted with a 10 ms delay after the data set is
                            // replaced, and targets index size minus one.
                            salesActivity.reciteRecycler.postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    salesActivity.reciteRecycler.scrollToPosition(salesActivity.destList.size() - 1);
                                }
                            }, 10);
                        });

                builder.create().show();

                // show() does not wait for the user, so the spinner is reset and hidden before the
                // dialog's save button is pressed.
                salesActivity.itemTypeSpinner.setSelection(0);
                salesActivity.itemTypeSpinner.setVisibility(View.INVISIBLE);

                break;

            case 2:

                //Adding subtotal line

                double sum = 0;

                if (salesActivity.destList != null && salesActivity.destList.size() > 0) {

                    // Counts every special line, text and subtotal alike, for AftLineNum below.
                    int specialLines = 0;

                    for (int sl = 0; sl < salesActivity.destList.size(); sl++) {

                        if (salesActivity.destList.get(sl).isSpecialLine) {

                            specialLines++;
                        }
                    }

                    int pos1 = salesActivity.destList.size() - 1;

                    // search for start of sub-total
                    while (pos1 > 0) {

                        // Walks back from the last row to the newest subtotal row; index 0 is
                        // never tested, so with no subtotal pos1 ends at 0. For [A, B, S, C], pos1
                        // goes from 3 to 2 and stops on S.
                        if (!salesActivity.destList.get(pos1).isSpecialLine
                                || !salesActivity.destList.get(pos1).LineType.equals("S")) { // S - Subtotal

                            pos1--;
                        }
                        else {
                            break;
                        }
                    }

                    // If the last row is itself a subtotal the walk stops at once, and the sum
                    // restarts from row 0 over the whole list.
                    if (pos1 == salesActivity.destList.size() - 1) {

                        pos1 = 0;
                    }

                    // Adds the parsed line total of each row from pos1 to the end, including the
                    // subtotal row at pos1 and any text rows; for [A, B, S, C] that is rows 2 and
                    // 3.
                    for (int np = pos1; np < salesActivity.destList.size(); np++) {

                        sum += Double.parseDouble(salesActivity.destList.get(np).getLineTotal());
                    }

                    Item item = new Item();

                    item.isSpecialLine = true;

                    item.LineType = "S"; //Subtotal

                    item.LineText = "\u05e1\u05db\u05d5\u05dd \u05d1\u05d9\u05e0\u05d9\u05d9\u05dd";
                    item.SubTotal = String.valueOf(sum);

                    // Taken before the add, this is the zero-based position of the last regular
                    // line counted among regular lines only: [A, B, T] gives (3 - 1) - 1 = 1,
                    // which is B.
                    item.AftLineNum = (salesActivity.destList.size() - 1) - specialLines;

                    salesActivity.destList.add(item);

                    if (salesActivity.mDocumentDetails != null && salesActivity.$_id != 0) {

                        salesActivity.mSavedDocument.insert("sale1", salesActivity.$_id, item);
                    }

                    salesActivity.reciteRecyclerAdapter.setDataSet(salesActivity.destList);

                    salesActivity.reciteRecycler.postDelayed(() -> salesActivity.reciteRecycler.scrollToPosition(salesActivity.destList.size() - 1), 10);
                }

                // An empty or null list adds nothing, but the spinner is still reset and hidden.
                salesActivity.itemTypeSpinner.setSelection(0);
                salesActivity.itemTypeSpinner.setVisibility(View.INVISIBLE);


                break;

            default:

                salesActivity.itemTypeSpinner.setVisibility(View.INVISIBLE);

                break;
        }
    }

    public void onNothingSelected(AdapterView<?> parent) {

    }
}
