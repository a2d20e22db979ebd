/*
 * Renders sync log entries as rows built entirely in code, with no layout file. onCreateViewHolder
 * builds a horizontal LinearLayout that holds four bold TextViews tagged "i", "time", "errorCode"
 * and "message". LogViewHolder finds those views again by the same tags, so the tag strings in
 * both places must match. onBindViewHolder fills the columns from the SyncLog at each position and
 * colours the row by its message. The Activity passed in is the context for building the views and
 * also resolves the highlight colour.
 */
package il.co.quatevo.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.sync_service.service.SyncLog;

import java.util.List;

public class SyncLogAdapter extends RecyclerView.Adapter<SyncLogAdapter.LogViewHolder> {

    private Activity mActivity;
    private List<SyncLog> mDataSet;

    public SyncLogAdapter(Activity activity, List<SyncLog> dataSet) {
        mActivity = activity;
        mDataSet = dataSet;
    }

    @Override
    public LogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row spans the parent's width and grows to fit its tallest column.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        final LinearLayout linearLayout = new LinearLayout(mActivity);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        // This tag lets LogViewHolder find the row; findViewWithTag also checks the view it is
        // called on, so that lookup returns the row itself.
        linearLayout.setTag("linearLayout");

        // shared by the index and error code columns
        LinearLayout.LayoutParams wideParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        wideParams.topMargin = AppUtils.dp2px(mActivity, 4);
        wideParams.bottomMargin = AppUtils.dp2px(mActivity, 4);
        wideParams.rightMargin = AppUtils.dp2px(mActivity, 2);
        wideParams.leftMargin = AppUtils.dp2px(mActivity, 2);
        // Weights set how the row's width is divided: the index and error code columns use 1.6,
        // time uses 1.2 and message uses 1.
        wideParams.weight = 1.6f;
        TextView tv = new TextView(mActivity);
        tv.setLayoutParams(wideParams);
        tv.setTypeface(Typeface.DEFAULT_BOLD);
        tv.setTag("i");
        linearLayout.addView(tv);

        layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = AppUtils.dp2px(mActivity, 4);
        layoutParams.bottomMargin = AppUtils.dp2px(mActivity, 4);
        layoutParams.rightMargin = AppUtils.dp2px(mActivity, 2);
        layoutParams.leftMargin = AppUtils.dp2px(mActivity, 2);
        layoutParams.weight = 1.2f;
        tv = new TextView(mActivity);
        tv.setLayoutParams(layoutParams);
        tv.setTypeface(Typeface.DEFAULT_BOLD);
        tv.setTag("time");
        linearLayout.addView(tv);

        tv = new TextView(mActivity);
        tv.setLayoutParams(wideParams);
        tv.setTypeface(Typeface.DEFAULT_BOLD);
        tv.setTag("errorCode");
        // The error code is the only centred column; the other columns keep the TextView's default
        // alignment.
        tv.setGravity(Gravity.CENTER);
        linearLayout.addView(tv);

        layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = AppUtils.dp2px(mActivity, 4);
        layoutParams.bottomMargin = AppUtils.dp2px(mActivity, 4);
        layoutParams.rightMargin = AppUtils.dp2px(mActivity, 2);
        layoutParams.leftMargin = AppUtils.dp2px(mActivity, 2);
        layoutParams.weight = 1f;
        tv = new TextView(mActivity);
        tv.setLayoutParams(layoutParams);
        tv.setTypeface(Typeface.DEFAULT_BOLD);
        tv.setTag("message");
        linearLayout.addView(tv);

        return new LogViewHolder(linearLayout);
    }

    @Override
    public void onBindViewHolder(@NonNull LogViewHolder holder, int position) {
        // The index column is 1-based, so position 0 shows "1".
        holder.tvI.setText(String.valueOf(position + 1));
        holder.tvTime.setText(mDataSet.get(position).DateAndTime);
        holder.tvErrorCode.setText(mDataSet.get(position).ErrorCode);
        holder.tvMessage.setText(mDataSet.get(position).Message);
        // Message must not be null, or equals throws. Only an exact, case-sensitive match gets the
        // highlight. Every other row is set back to white, which is needed because a recycled row
        // may still carry the highlight from an earlier bind.
        if (mDataSet.get(position).Message.equals("service restarted"))
            holder.linearLayout.setBackgroundColor(mActivity.getColor(R.color.primary_dark_sap));
        else
            holder.linearLayout.setBackgroundColor(Color.WHITE);
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    public class LogViewHolder extends RecyclerView.ViewHolder {

        LinearLayout linearLayout;
        TextView tvI, tvTime, tvMessage, tvErrorCode;

        public LogViewHolder(View itemView) {
            super(itemView);

            // Each lookup relies on the tag set in onCreateViewHolder; a tag that does not match
            // leaves the field null and the bind step fails on it.
            linearLayout = itemView.findViewWithTag("linearLayout");
            tvI = itemView.findViewWithTag("i");
            tvTime = itemView.findViewWithTag("time");
            tvErrorCode = itemView.findViewWithTag("errorCode");
            tvMessage = itemView.findViewWithTag("message");
        }
    }
}
