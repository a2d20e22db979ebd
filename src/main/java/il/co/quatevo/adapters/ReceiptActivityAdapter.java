/*
 * Lists a customer's open balances on the receipts screen. Each row shows the amount (red when
 * negative), a short type label, the document number, the date, the due date and a checkbox. The
 * checkbox state is stored on the row object itself, and clicks are also reported to
 * ReceiptsActivity. When the screen is opened from a sale with a document number, the row with
 * that number is clicked automatically once, 500 ms after it is bound.
 */
package il.co.quatevo.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.objects.RecieptOpenBalances;
import il.co.quatevo.ux.receipts.ReceiptsActivity;

import java.util.ArrayList;

public class ReceiptActivityAdapter extends RecyclerView.Adapter<ReceiptActivityAdapter.ViewHolder> {

    private ReceiptsActivity act;
    private Activity mActivity;
    public ArrayList<RecieptOpenBalances> mDataset;
    /**
     * Together with docNumberToReceipt, enables the one-time automatic selection of a row.
     */
    private boolean create_receipt_from_sales = false;
    private String docNumberToReceipt;

    // Provide a suitable constructor (depends on the kind of dataset)
    public ReceiptActivityAdapter(Activity mActivity , ArrayList<RecieptOpenBalances> mDataset , boolean create_receipt_from_sales , String docNumberToReceipt){
        this.mActivity                  = mActivity;
        this.mDataset                      = mDataset;
        this.create_receipt_from_sales    = create_receipt_from_sales;
        this.docNumberToReceipt            =docNumberToReceipt;

        // The activity must be a ReceiptsActivity; any other Activity makes this cast throw
        // ClassCastException.
        this.act = ((ReceiptsActivity)mActivity);
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ReceiptActivityAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // create a new view
        View  v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_open_balance, parent, false);

        return new ReceiptActivityAdapter.ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        double openBalance = mDataset.get(position).getOpenBalance();
        holder.open_balance.setText(String.valueOf(openBalance));

        if(openBalance < 0)
            holder.open_balance.setTextColor(Color.RED);
        else
            holder.open_balance.setTextColor(Color.BLACK);

        holder.invoice_type.setText(get_invoice_type(String.valueOf(mDataset.get(position).getInvoiceType())));
        holder.doc_num.setText(String.valueOf(mDataset.get(position).getDocNum()));
        holder.date.setText(mDataset.get(position).getDate());
        holder.dueDate.setText(mActivity.getString(R.string.dcf_doc_due_date, mDataset.get(position).getDueDate()));
        holder.checkbox_open_balance.setChecked(mDataset.get(position).isChecked());

        holder.checkbox_open_balance.setOnCheckedChangeListener(null);
        // The listener reads the holder's current adapter position when the change happens, so
        // after recycling it updates the row that is now shown, not the position captured at bind
        // time.
        holder.checkbox_open_balance.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                mDataset.get(holder.getAdapterPosition()).setChecked(checked);
            }
        });

        // Only a row whose document number, as a string, equals the requested number starts the
        // delayed automatic click.
        if(create_receipt_from_sales && (docNumberToReceipt != null)){
            if(String.valueOf(mDataset.get(position).getDocNum()).equals(docNumberToReceipt)){

                // The no-argument Handler posts to the looper of the binding thread, which is the
                // UI thread for RecyclerView binds.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Checks again after the delay: within 500 ms the holder may have been
                        // recycled for another row, or the number may already have been handled.
                        int pos = holder.getAdapterPosition();
                        if(docNumberToReceipt != null && pos != RecyclerView.NO_POSITION
                                && String.valueOf(mDataset.get(pos).getDocNum()).equals(docNumberToReceipt)){
                            // The number is cleared before clicking, so later rebinds of the same
                            // row do not click it again.
                            docNumberToReceipt = null;
                            holder.checkbox_open_balance.performClick();
                        }
                    }
                }, 500);

            }
        }
    }

    @NonNull
    private String get_invoice_type(String invoice_type) {
        switch(invoice_type){
            case "4":
                invoice_type = "חש";
                break;
            case "6":
                invoice_type = "ח.ז";
                break;
            case "7":
                invoice_type = "ת.י";
                break;
            case "30":
                invoice_type = "ת.י";
                break;
        }
        return invoice_type;
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    public ArrayList<RecieptOpenBalances> getDataSet(){
        return mDataset;
    }
    /**
     * Replaces the list reference and redraws every row. Checked states go with the row objects in
     * the new list.
     */
    public void setDataSet(ArrayList<RecieptOpenBalances> mDataset){
        this.mDataset = mDataset;
        notifyDataSetChanged();
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView open_balance;
        TextView invoice_type;
        TextView doc_num;
        TextView date;
        TextView dueDate;
        LinearLayout get_current_doc;
        ProgressBar progress_load_doc;
        CheckBox checkbox_open_balance;

        public ViewHolder(View itemView) {
            super(itemView);
            open_balance            = itemView.findViewById(R.id.open_balance);
            invoice_type            = itemView.findViewById(R.id.invoice_type);
            doc_num                 = itemView.findViewById(R.id.doc_num);
            date                    = itemView.findViewById(R.id.date);
            dueDate                 = itemView.findViewById(R.id.due_date);
            get_current_doc         = itemView.findViewById(R.id.get_current_doc);
            progress_load_doc       = itemView.findViewById(R.id.progress_load_doc);
            checkbox_open_balance   = itemView.findViewById(R.id.checkbox_open_balance);

            // A CompoundButton toggles before it calls its click listener, so the activity
            // receives the row with its new checked state already stored by the change listener.
            checkbox_open_balance.setOnClickListener(v -> act.set_open_balance_checked(mDataset.get(getAdapterPosition())));
            // The activity receives the row's data and its whole item view.
            get_current_doc.setOnClickListener(view -> act.get_current_doc(mDataset.get(getAdapterPosition()) , itemView));
        }

    }
}
