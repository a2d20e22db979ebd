/*
 * Lists stock count documents as cards that are built entirely in code, each showing count type,
 * date, time and document number. Tapping a card cancels any detail fetch that is still running,
 * then starts TaskGetStockCountingDetails for that document number on the thread pool. The task's
 * JSON result is parsed with Gson into StockCountingDetails. The parsed details and their document
 * flag are passed to StockCountingActivity. One task field is shared by all rows, so each new tap
 * replaces the fetch the adapter tracks.
 */
package il.co.quatevo.adapters.srock_counting;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.objects.stock_counting.StockCountingDetails;
import il.co.quatevo.old_lib.objects.stock_counting.StockCountingList;
import il.co.quatevo.old_lib.tasks.stock_counting.TaskGetStockCountingDetails;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.ux.wms.stock_counting.StockCountingActivity;

import java.util.List;
import java.util.Locale;

public class StockCountingListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<StockCountingList.List> mDataSet;

    private final static int
            SECTION_VIEW = 0,
            CONTENT_VIEW = 1;

    /**
     * Shared by every view holder; holds the latest fetch so that the next tap can cancel it while
     * it is still running.
     */
    private TaskGetStockCountingDetails mTask;

    public StockCountingListAdapter(List<StockCountingList.List> dataSet) {
        mDataSet = dataSet;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The card is bare here; the ViewHolder constructor adds its children and layout.
        return new ViewHolder(new CardView(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;

        StockCountingList.List list = mDataSet.get(position);

        viewHolder.countDate.setText(list.CountDate);
        // Time arrives as an int in HHMM form. getCorrectTime turns 1435 into hours 14 and minutes
        // 35, giving "14:35", and turns 905 into "09:05".
        viewHolder.time.setText(getCorrectTime(list.Time));

        // The count type is sent in as a code string and mapped to a localized label.
        viewHolder.countType.setText(getTextByType(holder.itemView.getContext(), list.CountType));
        viewHolder.docNum.setText(String.valueOf(list.DocNum));

    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    public void setDataSet(List<StockCountingList.List> dataSet) {
        mDataSet = dataSet;
        notifyDataSetChanged();
    }

    /**
     * Hours are the value divided by 100, and minutes are the remainder taken modulo 60. For
     * example 1275 gives 12 and 75 % 60 = 15, so "12:15". Formatting uses the default locale.
     */
    private String getCorrectTime(int time) {
        int hours = time / 100;
        int minutes = (time - (hours * 100)) % 60;
        return String.format(Locale.getDefault(), "%02d:%02d", hours, minutes);
    }

    /**
     * "1" maps to the single-counter label, "2" to the multiple-counter label, and any other value
     * to empty text. A null countType throws NullPointerException from the string switch.
     */
    private String getTextByType(Context context, String countType) {
        switch (countType) {
            case "1":
                return context.getString(R.string.stock_counting_single_counter);
            case "2":
                return context.getString(R.string.stock_counting_multiple_counter);
            default:
                return "";
        }
    }

    @Override
    public int getItemViewType(int position) {
        return CONTENT_VIEW;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        CardView cardView;
        TextView docNum;
        TextView countDate;
        TextView time;
        TextView countType;
        LinearLayout linearLayout;

        public ViewHolder(View itemView) {
            super(itemView);

            cardView = (CardView) itemView;
            // The card spans the full width and its height follows its content; a radius of 0
            // gives square corners.
            cardView.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));
            cardView.setRadius(0);

            // One params object with weight 1 is shared by the date, time and type views, which
            // all use the same values. The document number instead gets wrap-content params
            // without weight.
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, 1);
            textParams.gravity = Gravity.CENTER;

            docNum = new TextView(itemView.getContext());
            docNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            docNum.setGravity(Gravity.CENTER);
            docNum.setTypeface(Typeface.DEFAULT_BOLD);
            docNum.setLayoutParams(new LinearLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));

            countDate = new TextView(itemView.getContext());
            countDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            countDate.setGravity(Gravity.CENTER);
            countDate.setLayoutParams(textParams);

            time = new TextView(itemView.getContext());
            time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            time.setGravity(Gravity.CENTER);
            time.setLayoutParams(textParams);

            countType = new TextView(itemView.getContext());
            countType.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            countType.setGravity(Gravity.CENTER);
            countType.setLayoutParams(textParams);

            linearLayout = new LinearLayout(itemView.getContext());
            // The same pixel value from AppUtils.dp2px(16) is used on all four sides.
            int padding = AppUtils.dp2px(itemView.getContext(), 16);
            linearLayout.setPadding(padding, padding, padding, padding);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);

            // Resolves the theme's selectableItemBackground to a resource id, so the row shows the
            // theme's standard press feedback.
            TypedValue typedValue = new TypedValue();
            itemView.getContext().getTheme().resolveAttribute(
                    android.R.attr.selectableItemBackground, typedValue, true);
            linearLayout.setBackgroundResource(typedValue.resourceId);

            // Children appear along the row in this order: type, date, time, document number.
            linearLayout.addView(countType);
            linearLayout.addView(countDate);
            linearLayout.addView(time);
            linearLayout.addView(docNum);

            cardView.addView(linearLayout);

            itemView.setOnClickListener(view -> {
                // Ignores taps on a row that currently has no adapter position, such as one being
                // removed.
                if (getAdapterPosition() == RecyclerView.NO_POSITION) return;

                if (mTask != null) {
                    // Only a RUNNING task is cancelled, with interruption allowed; a pending or
                    // finished one is simply replaced below.
                    if (mTask.getStatus() == AsyncTask.Status.RUNNING) {
                        mTask.cancel(true);
                    }
                }

                StockCountingList.List stockCountingList = mDataSet.get(getAdapterPosition());

                // The callback parses the task's result. Gson returns null for a null or empty
                // string, and in that case nothing is forwarded. Malformed JSON makes fromJson
                // throw JsonSyntaxException.
                mTask = new TaskGetStockCountingDetails(itemView.getContext(), jsonResult -> {
                    Gson gson = new Gson();
                    StockCountingDetails stockCountingDetails = gson.fromJson(jsonResult, StockCountingDetails.class);

                    if (stockCountingDetails != null) {
                        if (itemView.getContext() instanceof StockCountingActivity) {
                            ((StockCountingActivity) itemView.getContext()).setStockCountingDetails(
                                    stockCountingDetails, stockCountingDetails.Document.flag);
                        }
                    }
                });
                // THREAD_POOL_EXECUTOR runs the task in parallel instead of on AsyncTask's default
                // serial executor. The document number is passed as the single string parameter.
                mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        String.valueOf(stockCountingList.DocNum));
            });

        }
    }
}
