/*
 * Lists receipts with date, due date, customer name, number, total, an optional second reference
 * and a payment-method icon. A button on each row loads the customer card from the local database
 * and shows it in BPDetails_Dialog. Tapping the row saves the customer code in the "Temp_values"
 * preferences and starts a Task_Get_Receipt_HTML for that receipt. Only one such task runs at a
 * time: a new one starts only if none exists yet or the last one has finished.
 */
package il.co.quatevo.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.Receipt;
import il.co.quatevo.old_lib.tasks.Task_Get_Receipt_HTML;
import il.co.quatevo.ux.sales.BPDetails_Dialog;

import java.util.ArrayList;

public class ReceiptCopyAdapter extends RecyclerView.Adapter<ReceiptCopyAdapter.ViewHolder> {

    private Activity mActivity;
    public ArrayList<Receipt> mDataset;
    private GeneralRoomHandler generalRoomHandler;

    /**
     * One editor is kept for the adapter's lifetime and committed on every row tap.
     */
    private SharedPreferences.Editor temp_values_shared_pref;
    /**
     * The most recently started fetch; it is kept so its status can be checked on the next tap.
     */
    private Task_Get_Receipt_HTML task_get_document_html;


    // Provide a suitable constructor (depends on the kind of dataset)
    public ReceiptCopyAdapter(Activity mActivity ,  ArrayList<Receipt> mDataset){
        this.mActivity                  = mActivity;
        this.mDataset                    = mDataset;
        this.generalRoomHandler         = new GeneralRoomHandler(mActivity.getApplication());
        this.temp_values_shared_pref = this.temp_values_shared_pref = this.mActivity.getSharedPreferences("Temp_values", Context.MODE_PRIVATE).edit();

    }

    // Create new views (invoked by the layout manager)
    @Override
    public ReceiptCopyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.receipt_copy_item, parent, false);

        return new ReceiptCopyAdapter.ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        holder.document_date.setText(mDataset.get(position).getDocDate());
        holder.document_due_date.setText(mDataset.get(position).getDocDueDate());

        holder.card_name.setText(mDataset.get(position).getCardName());
        holder.document_number.setText(String.valueOf(mDataset.get(position).getDocumentNumber()));
        holder.total_of_document.setText(String.valueOf(mDataset.get(position).getDocumentTotal()));
        holder.receipt_ref2.setText(mDataset.get(position).getRef2());
        // The reference line takes no space when it is empty.
        holder.receipt_ref2.setVisibility(mDataset.get(position).getRef2().isEmpty() ? View.GONE : View.VISIBLE);

        holder.bp_details_btn.setOnClickListener(view -> {
            // The card is looked up at tap time, so it reflects the database at that moment.
            BPCard bpCard = generalRoomHandler.getBPCard(mDataset.get(position).getCardCode());
            BPDetails_Dialog bpDetails_dialog = new BPDetails_Dialog(mActivity, bpCard);
            bpDetails_dialog.show();
        });

        holder.image_payment_type.setImageResource(getImageByPaymentType(mDataset.get(position).getPaymentMethod()));

    }

    /**
     * Maps the payment codes CAS, CEK, CRE and TRA to icons. Any other code gives 0, which is not
     * a drawable id, so no icon from this set is shown.
     */
    private int getImageByPaymentType(String paymentType){
        switch (paymentType){
            case "CAS":
                return R.drawable.ic_attach_money_black_24dp;
            case "CEK":
                return R.drawable.ic_playlist_edit_black_24dp;
            case "CRE":
                return R.drawable.ic_credit_card_black_24dp;
            case "TRA":
                return R.drawable.ic_account_balance_black_24dp;
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView document_date;
        TextView document_due_date;
        TextView card_name;
        TextView document_number;
        TextView total_of_document;
        TextView receipt_ref2;
        ImageButton bp_details_btn;
        ImageButton image_payment_type;

        public ViewHolder(View itemView) {
            super(itemView);

            document_date           = itemView.findViewById(R.id.document_date);
            document_due_date       = itemView.findViewById(R.id.document_due_date);
            card_name               = itemView.findViewById(R.id.bp_name);
            document_number         = itemView.findViewById(R.id.document_number);
            total_of_document       = itemView.findViewById(R.id.total_of_document);
            receipt_ref2            = itemView.findViewById(R.id.receipt_ref2);
            bp_details_btn          = itemView.findViewById(R.id.bp_details_btn);
            image_payment_type      = itemView.findViewById(R.id.image_payment_type);

            itemView.setOnClickListener(view -> {
                // commit() writes synchronously, so the code is stored before the task is created
                // below.
                temp_values_shared_pref.putString("receipt_card_code", mDataset.get(getAdapterPosition()).getCardCode());
                temp_values_shared_pref.commit();

                // A tap while the previous task is pending or running is ignored. After it has
                // finished, the next tap starts a new task.
                if(task_get_document_html == null){
                    task_get_document_html = new Task_Get_Receipt_HTML(mActivity,
                            String.valueOf(7),
                            String.valueOf(mDataset.get(getAdapterPosition()).getDocumentNumber()));
                    // The arguments are a fixed first string, the receipt number, 7 and the
                    // customer code. The number and 7 are the same values passed to the
                    // constructor. Plain execute() runs on AsyncTask's default serial executor.
                    task_get_document_html.execute(new String[]{"theToken",
                            String.valueOf(mDataset.get(getAdapterPosition()).getDocumentNumber()),
                            String.valueOf(7),
                            mDataset.get(getAdapterPosition()).getCardCode()});
                }else {
                    if(task_get_document_html.getStatus() == AsyncTask.Status.FINISHED) {
                        task_get_document_html = new Task_Get_Receipt_HTML(mActivity,
                                String.valueOf(7),
                                String.valueOf(mDataset.get(getAdapterPosition()).getDocumentNumber()));
                        task_get_document_html.execute(new String[]{"theToken",
                                String.valueOf(mDataset.get(getAdapterPosition()).getDocumentNumber()),
                                String.valueOf(7),
                                mDataset.get(getAdapterPosition()).getCardCode()});
                    }
                }
            });

        }
    }
}
