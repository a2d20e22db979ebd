/*
 * Lists production receipts and, when one is tapped, fetches its details in the background and
 * shows them in a dialog. Each tap first cancels a fetch still running. It then starts a
 * TaskGetProductionReceiptDetails for the receipt's DocNum. In the callback it parses the reply's
 * "Lines" array into ProductionReceiptDetails and its "ProdRecieptFrom" object into the tapped
 * receipt. The dialog receives this adapter so it can send a document entry back through
 * getProductionDetails to the hosting ProductionActivity. The task field is shared by all rows, so
 * a tap on any row cancels a running fetch started from another row.
 */
package il.co.quatevo.adapters.production;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.old_lib.objects.production.ProductionReceipt;
import il.co.quatevo.old_lib.objects.production.ProductionReceiptDetails;
import il.co.quatevo.old_lib.tasks.production.TaskGetProductionReceiptDetails;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.ux.production.DialogProductionReceiptDetails;
import il.co.quatevo.ux.production.ProductionActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductionReceiptAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<?> mDataSet;

    private static final int SECTION_VIEW = 0;
    private static final int CONTENT_VIEW = 1;

    /**
     * Shared across all holders. Each tap replaces it, after cancelling it if it is still RUNNING.
     */
    private TaskGetProductionReceiptDetails mTaskGetProductionDetails;

    public <T extends List> ProductionReceiptAdapter(T dataSet) {
        mDataSet = dataSet;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(new CardView(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder genericHolder, final int position) {
        final ViewHolder holder = (ViewHolder) genericHolder;
        // Rows show only the memo, due date and document number.
        final ProductionReceipt productionReceipt = (ProductionReceipt) mDataSet.get(position);
        holder.journalMemo.setText(productionReceipt.JournalMemo);
        holder.dueDate.setText(productionReceipt.DueDate);
        holder.docNum.setText(String.valueOf(productionReceipt.DocNum));
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    public void setDataSet(List<?> dataSet) {
        mDataSet = dataSet;
        notifyDataSetChanged();
    }

    /**
     * Casts the context to ProductionActivity and forwards the document entry. The dialog opened
     * on tap receives this adapter so it can call this method.
     */
    public void getProductionDetails(Context context, int docEntry) {
        ((ProductionActivity)context).getProductionDetails(docEntry);
    }

    @Override
    public int getItemViewType(int position) {
        return CONTENT_VIEW;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        CardView cardView;
        LinearLayout linearLayout, topLayout, bottomLayout;
        TextView journalMemo, docNum, dueDate;

        /**
         * Holds the list element itself, so the callback's parse updates the object in the list in
         * place.
         */
        ProductionReceipt mProductionReceipt;

        public ViewHolder(View itemView) {
            super(itemView);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

            cardView = (CardView) itemView;
            cardView.setRadius(0);
            cardView.setLayoutParams(params);

            linearLayout = new LinearLayout(itemView.getContext());
            int dp = AppUtils.dp2px(itemView.getContext(), 10);
            linearLayout.setPadding(dp, dp, dp, dp);
            linearLayout.setOrientation(LinearLayout.VERTICAL);

            topLayout = new LinearLayout(itemView.getContext());
            topLayout.setOrientation(LinearLayout.HORIZONTAL);

            bottomLayout = new LinearLayout(itemView.getContext());

            TypedValue value = new TypedValue();
            itemView.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true);
            linearLayout.setBackgroundResource(value.resourceId);

            LinearLayout.LayoutParams topLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);

            journalMemo = new TextView(itemView.getContext());
            journalMemo.setMaxLines(1);
            journalMemo.setEllipsize(TextUtils.TruncateAt.END);
            journalMemo.setLayoutParams(topLayoutParams);

            docNum = new TextView(itemView.getContext());
            docNum.setGravity(Gravity.RIGHT);
            docNum.setLayoutParams(topLayoutParams);

            dueDate = new TextView(itemView.getContext());
            dueDate.setGravity(Gravity.LEFT);
            dueDate.setLayoutParams(topLayoutParams);

            // Due date comes first and document number second on the top line. The memo sits alone
            // below, cut to one line with an ellipsis.
            addViews(dueDate, docNum);

            bottomLayout.addView(journalMemo);

            linearLayout.addView(topLayout);
            linearLayout.addView(bottomLayout);

            cardView.addView(linearLayout);

            itemView.setOnClickListener(view -> {
                if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                // Cancellation is requested only while the previous task is RUNNING. A PENDING or
                // FINISHED task is simply replaced.
                if (mTaskGetProductionDetails != null && mTaskGetProductionDetails.getStatus() == AsyncTask.Status.RUNNING) {
                    mTaskGetProductionDetails.cancel(true);
                }

                mProductionReceipt = (ProductionReceipt) mDataSet.get(getAdapterPosition());

                mTaskGetProductionDetails = new TaskGetProductionReceiptDetails(view.getContext(), json -> {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // optJSONArray gives null when "Lines" is missing or not an array, which
                        // leads to an empty list rather than an exception.
                        JSONArray linesJsonArray = jsonObject.optJSONArray("Lines");
                        List<ProductionReceiptDetails> lines = new ArrayList<>();
                        if (linesJsonArray != null && linesJsonArray.length() > 0) {
                            for (int i = 0; i < linesJsonArray.length(); i++) {
                                ProductionReceiptDetails receiptDetails = new ProductionReceiptDetails();
                                // Each element is parsed from its string form. Elements whose
                                // parcelJSONObject returns false are skipped, so the list can be
                                // shorter than the array.
                                if (receiptDetails.parcelJSONObject(linesJsonArray.get(i).toString())) {
                                    lines.add(receiptDetails);
                                }
                            }
                        }
                        // Fallback: if the header fails to parse, the dialog gets this new, empty
                        // receipt instead of the tapped one.
                        ProductionReceipt productionReceipt = new ProductionReceipt();
                        // The lines are attached before the header parse, so the tapped receipt
                        // keeps them even when that parse returns false.
                        mProductionReceipt.productionDetails = lines;
                        // getJSONObject throws when "ProdRecieptFrom" is absent. That lands in the
                        // catch, and no dialog opens.
                        if (mProductionReceipt.parcelJSONObject(jsonObject.getJSONObject("ProdRecieptFrom").toString())) {
                            productionReceipt = mProductionReceipt;
                        }
                        new DialogProductionReceiptDetails(view.getContext(), productionReceipt, ProductionReceiptAdapter.this).show();
                    } catch (JSONException e) {
                        // Parse failures are only printed, and the user sees no dialog or message.
                        e.printStackTrace();
                    }
                });
                // THREAD_POOL_EXECUTOR runs this fetch alongside other AsyncTasks instead of
                // queuing it on the default serial executor. The receipt's DocNum is the only
                // argument.
                mTaskGetProductionDetails.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(mProductionReceipt.DocNum));
            });
        }

        /**
         * Appends each view to topLayout in argument order.
         */
        void addViews(View ... views) {
            for (View view : views) {
                topLayout.addView(view);
            }
        }
    }
}
