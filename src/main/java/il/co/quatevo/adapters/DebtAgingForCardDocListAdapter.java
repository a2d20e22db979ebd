/*
 * Lists the documents of one debt-aging month, each row showing total, a short type label, number
 * and date, with column titles only above the first row. Tapping a row's open area handles types 7
 * and 30 with an info dialog. For other types, when there is a connection and no fetch is running,
 * it starts Task_Get_Document_HTML. The task's callback saves the document URL to the "CurrentDoc"
 * preferences and opens DocumentHTML. One flag for the whole adapter allows only one fetch at a
 * time; taps made during a fetch get a wait toast instead.
 */
package il.co.quatevo.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.db.Constants;
import il.co.quatevo.objects.MonthListInfo;
import il.co.quatevo.old_lib.tasks.Task_Get_Document_HTML;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.ux.sales.BPDetails_Dialog;
import il.co.quatevo.ux.sales.DocumentHTML;

import java.util.List;

public class DebtAgingForCardDocListAdapter extends RecyclerView.Adapter<DebtAgingForCardDocListAdapter.ViewHolder> {

    //Members
    private List<MonthListInfo.DocsList> mDataSet;
    private Activity activity;
    /**
     * Shared by all rows, so while any row's fetch runs every other tap shows the wait toast; only
     * the fetch callback clears it.
     */
    public boolean is_start_task_doc_html = false;
    private BPDetails_Dialog dialog;


    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView totalSum;
        private TextView docType;
        private TextView docNum;
        private TextView docDate;
        private LinearLayout getCurrentDocLayout;
        private LinearLayout titleLayout;

        public ViewHolder(View itemView) {
            super(itemView);

            totalSum = itemView.findViewById(R.id.total_sum);
            docType = itemView.findViewById(R.id.doc_type);
            docNum = itemView.findViewById(R.id.doc_num);
            docDate = itemView.findViewById(R.id.doc_date);

            getCurrentDocLayout = itemView.findViewById(R.id.get_current_doc);
            titleLayout = itemView.findViewById(R.id.title_layout);

            // Looks the item up by the holder's current adapter position at click time, not the
            // position it was bound with.
            getCurrentDocLayout.setOnClickListener(theView -> {
                getCurrentDocFromDebtAging(mDataSet.get(getAdapterPosition()), itemView);
        });
    }

    /**
     * A plain info dialog; the OK button has no listener, so it only dismisses.
     */
    private void show_alert_dialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(R.drawable.ic_info_outline_black_24dp)
                .setTitle(null)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, null);

        AlertDialog dialog = builder.create();

        dialog.show();
   }


        public void getCurrentDocFromDebtAging(MonthListInfo.DocsList docInfo, View itemView) {

        // Types 7 and 30 are never fetched; the dialog shows the row's number, date and total
        // through a formatted string resource.
        if (docInfo.getDocType() == 7 || docInfo.getDocType() == 30) {
            // Show Alert message
            show_alert_dialog(activity.getResources().getString(R.string.receipts_activity_tnuat_yoman, String.valueOf(docInfo.getDocNum()), docInfo.getDocDate(), String.valueOf(docInfo.getTotalSum())));

            return;
        }

        //check if has connetion and work online
        if (!Constants.has_connection(activity))
            return;

        //start asynk task to bring the doc html from server
        if (!is_start_task_doc_html) {
            // Hiding this row's open area blocks repeat taps on it until the callback makes it
            // visible again.
            getCurrentDocLayout.setVisibility(View.GONE);
            Task_Get_Document_HTML task_get_document_html = new Task_Get_Document_HTML(activity, String.valueOf(docInfo.getDocType()), String.valueOf(docInfo.getDocNum()), null, null, false, false, false,
                    (doc_url, doc_type, doc_num, cardCode, copy_num, was_order_now, isDraft) -> {
                // The URL is passed to DocumentHTML through the "CurrentDoc" preferences under
                // "document_url", not through the intent. The doc type arrives as text and is
                // parsed to int for its extra, and the card code is added only when it is not
                // null.
                SharedPreferences preferences = activity.getSharedPreferences("CurrentDoc", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("document_url", doc_url);
                editor.apply();
                Intent intent = new Intent(activity, DocumentHTML.class);
                intent.putExtra("document_number", doc_num);
                intent.putExtra("document_type", Integer.valueOf(doc_type));
                intent.putExtra("is_draft", isDraft);
                intent.putExtra("print_action", 1);
                if (cardCode != null) {
                    intent.putExtra("document_html_card_code", cardCode);
                }
                activity.startActivity(intent);

                getCurrentDocLayout.setVisibility(View.VISIBLE);

                is_start_task_doc_html = false;
            });
            task_get_document_html.execute("the_token", String.valueOf(docInfo.getDocNum()), String.valueOf(docInfo.getDocType()));

            // Set right after execute so the next tap anywhere in this adapter sees a fetch in
            // progress.
            is_start_task_doc_html = true;
        } else {
            //show toast that work on doc html recive
            AppUtils.showToast(activity, activity.getString(R.string.receipts_activity_please_wait_finish_doc_html));
        }
    }
}


    public DebtAgingForCardDocListAdapter(Activity activity,  List<MonthListInfo.DocsList> dataSet, BPDetails_Dialog dialog) {
        this.activity = activity;
        this.mDataSet = dataSet;
        this.dialog = dialog;

    }

    @Override
    public DebtAgingForCardDocListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.doc_list_details_for_card_row, parent, false);
        return new DebtAgingForCardDocListAdapter.ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Only the first row shows the titles; setting GONE on every other row keeps a recycled
        // first-row holder from showing them further down.
        if(position == 0) {
            holder.titleLayout.setVisibility(View.VISIBLE);
        }else {
            holder.titleLayout.setVisibility(View.GONE);
        }


        MonthListInfo.DocsList docInfo = mDataSet.get(position);
        holder.totalSum.setText(String.valueOf(docInfo.getTotalSum()));
        holder.docType.setText(getInvoiceType(String.valueOf(docInfo.getDocType())));
        holder.docNum.setText(String.valueOf(docInfo.getDocNum()));
        holder.docDate.setText(docInfo.getDocDate());

    }
    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    /**
     * Maps type codes to short labels. Codes 7 and 30 share one label, the same pair that
     * getCurrentDocFromDebtAging answers with a dialog. Any other code is shown as its number, so
     * "13" stays "13".
     */
    private String getInvoiceType(String type) {
        switch (type) {
            case "4":
                return "חש";
            case "6":
                return "ח.ז";
            case "7":
                return "ת.י";
            case "30":
                return "ת.י";
        }

        return type;
    }


}
