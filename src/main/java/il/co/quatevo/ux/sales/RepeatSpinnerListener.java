/*
 * Copies the value picked in a spinner into the first slot of a shared one-element int array,
 * which acts as a mutable holder its creator reads; adapter items must be Integer for the cast and
 * unboxing to succeed.
 */
package il.co.quatevo.ux.sales;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

class RepeatSpinnerListener implements AdapterView.OnItemSelectedListener {

    final Sales salesActivity;
    final int[] repeatTimes;
    final ArrayAdapter adapter;

    RepeatSpinnerListener(Sales salesActivity, int[] repeatTimes, ArrayAdapter adapter) {
        this.salesActivity = salesActivity;
        this.repeatTimes = repeatTimes;
        this.adapter = adapter;
    }

    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

        repeatTimes[0] = (int) adapter.getItem(pos);
    }

    public void onNothingSelected(AdapterView<?> parent) {

        // Another interface callback
    }
}
