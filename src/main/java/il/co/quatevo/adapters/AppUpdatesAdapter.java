/*
 * Shows app release notes. Section rows show a bold version number; other rows show a description
 * with the developer in brackets and a check icon. Each row is a right-aligned LinearLayout built
 * in code. getItemViewType maps an item's Section flag to 1 or 0 and also stores that result in
 * mViewType. The holder constructor reads mViewType, not the viewType passed to
 * onCreateViewHolder, to choose which tagged TextView to look up. So it finds the right view only
 * when the most recent getItemViewType call was for the row being created.
 */
package il.co.quatevo.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.objects.AppUpdate;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.util.ArrayList;

public class AppUpdatesAdapter extends RecyclerView.Adapter<AppUpdatesAdapter.UpdatesViewHolder> {

    private Activity mActivity;
    private ArrayList<AppUpdate> mDataSet;
    // last type returned by getItemViewType, read by the holder constructor
    private int mViewType;

    public AppUpdatesAdapter(Activity activity, ArrayList<AppUpdate> dataSet) {
        mActivity = activity;
        mDataSet = dataSet;
    }

    public class UpdatesViewHolder extends RecyclerView.ViewHolder {
        TextView versionNumber, update;
        public UpdatesViewHolder(View v) {
            super(v);

            if (mViewType == 1)
                versionNumber = v.findViewWithTag("versionNumber");
            else
                update = v.findViewWithTag("update");

        }

    }

    @Override
    public UpdatesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootview;
        TextView textView;
        ImageView imageView;

        // The three parameter objects differ: lp2 is the full-width row, lp1 is the text, and lp3
        // is the icon.
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // lp1 has 8dp margins at the bottom and right, and weight 1 lets the text fill the width
        // the icon leaves.
        lp1.bottomMargin = AppUtils.dp2px(mActivity, 8);
        lp1.rightMargin = AppUtils.dp2px(mActivity, 8);
        lp1.weight = 1;
        // 36 by 36 is in raw pixels, because these values are not passed through dp2px like the
        // margins are.
        LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(36, 36);
        lp3.rightMargin = AppUtils.dp2px(mActivity, 8);

        if (viewType == 1) {
            rootview = new LinearLayout(mActivity);
            rootview.setLayoutParams(lp2);
            ((LinearLayout) rootview).setOrientation(LinearLayout.HORIZONTAL);
            ((LinearLayout) rootview).setGravity(Gravity.RIGHT);

            textView = new TextView(mActivity);
            textView.setLayoutParams(lp1);
            textView.setTypeface(Typeface.DEFAULT_BOLD);
            // The tag is the key the holder uses with findViewWithTag to find this view again.
            textView.setTag("versionNumber");
            textView.setGravity(Gravity.RIGHT);
            textView.setTextSize(16);
            ((LinearLayout) rootview).addView(textView);
        } else {
            rootview = new LinearLayout(mActivity);
            rootview.setLayoutParams(lp2);
            ((LinearLayout) rootview).setOrientation(LinearLayout.HORIZONTAL);
            ((LinearLayout) rootview).setGravity(Gravity.RIGHT);

            textView = new TextView(mActivity);
            textView.setLayoutParams(lp1);
            // Update rows use the "update" tag, so the holder finds this TextView only when
            // mViewType was 0.
            textView.setTag("update");
            textView.setGravity(Gravity.RIGHT);
            ((LinearLayout) rootview).addView(textView);

            imageView = new ImageView(mActivity);
            // The check icon is tinted with the app's primary dark color and added after the text.
            imageView.setImageDrawable(mActivity.getDrawable(R.drawable.ic_done_black_24dp));
            imageView.setColorFilter(mActivity.getColor(R.color.primary_dark_sap));
            imageView.setLayoutParams(lp3);
            ((LinearLayout) rootview).addView(imageView);
        }
        return new AppUpdatesAdapter.UpdatesViewHolder(rootview);
    }

    @Override
    public void onBindViewHolder(UpdatesViewHolder holder, int position) {

        // The type is computed again from the data, so binding does not depend on mViewType.
        int type = getItemViewType(position);
        if (type == 1) {
            holder.versionNumber.setText(mDataSet.get(position).VersionNumber);
        } else {
            // The row reads as "description (developer)", built by joining the two fields.
            holder.update.setText(mDataSet.get(position).Description + " (" + mDataSet.get(position).Developer + ")");
        }
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    @Override
    public int getItemViewType(int position) {
        boolean isSection = mDataSet.get(position).Section;
        // The assignment both stores the type for the holder constructor and returns it.
        return mViewType = (isSection) ? 1 : 0;
    }

}
