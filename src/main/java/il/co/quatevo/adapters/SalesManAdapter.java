/*
 * Lists document copies for a salesperson report, showing date, customer name and code, document
 * number and total. It can sum the totals and the VAT of the current list. Tapping a row fetches
 * that document's HTML through a Task_Get_Document_HTML.
 */
package il.co.quatevo.adapters;

import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.objects.DocumentCopyList;
import il.co.quatevo.old_lib.tasks.Task_Get_Document_HTML;

import java.util.List;

public class SalesManAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<DocumentCopyList.DocumentCopy> mDataSet;

    public SalesManAdapter(List<DocumentCopyList.DocumentCopy> mDataSet){
        this.mDataSet = mDataSet;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.document_copy_item_for_salen_man,
                parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder parent, int position) {
        // The adapter is declared with the generic holder type, so each bound holder is cast back.
        // onCreateViewHolder only ever creates this ViewHolder, which keeps the cast valid.
        ViewHolder holder = (ViewHolder) parent;
        DocumentCopyList.DocumentCopy docCopy = mDataSet.get(position);
        holder.document_date.setText(docCopy.getDocDate());
        holder.card_name.setText(docCopy.getCardName());
        holder.card_code.setText(docCopy.getCardCode());
        holder.document_number.setText(String.valueOf(docCopy.getDocNum()));
        holder.total_of_document.setText(String.valueOf(docCopy.getDocTotal()));
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    public void setDataSet(List<DocumentCopyList.DocumentCopy> mDataSet){
        this.mDataSet = mDataSet;
        notifyDataSetChanged();
    }

    /**
     * Sums the documents' totals; an empty list gives 0. For example, totals 100.0 and 50.5 give
     * 150.5.
     */
    public double get_report_total(){
        double total = 0;
        for(int i=0;i<this.mDataSet.size();i++)
            total += this.mDataSet.get(i).getDocTotal();
        return total;
    }

    /**
     * Sums the documents' VAT amounts in the same way as the total.
     */
    public double get_report_tax(){
        double tax = 0;
        for(int i=0;i<this.mDataSet.size();i++)
            tax += this.mDataSet.get(i).getVatSum();
        return tax;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView document_date;
        TextView card_name;
        TextView card_code;
        TextView document_number;
        TextView total_of_document;

        ViewHolder(@NonNull View itemView) {
            super(itemView);

            document_date = itemView.findViewById(R.id.document_date);
            card_name = itemView.findViewById(R.id.bp_name);
            card_code = itemView.findViewById(R.id.bp_code);
            document_number = itemView.findViewById(R.id.document_number);
            total_of_document = itemView.findViewById(R.id.total_of_document);


            itemView.setOnClickListener(view -> {
                // The item view was inflated with the parent's context, which must be an
                // AppCompatActivity for this cast to succeed.
                AppCompatActivity destActivity = (AppCompatActivity) itemView.getContext();

                int position = getAdapterPosition();
                // No position means the row was removed or is waiting for layout, so the tap does
                // nothing.
                if (position == RecyclerView.NO_POSITION) return;
                DocumentCopyList.DocumentCopy docCopy = mDataSet.get(position);

                Task_Get_Document_HTML getDocHtml =  new Task_Get_Document_HTML(
                        destActivity,
                        docCopy.getDocType(),
                        String.valueOf(docCopy.getDocNum())
                );

                // Each tap starts its own task on the thread pool, so several fetches can run in
                // parallel instead of waiting on the default serial executor.
                getDocHtml.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        new String[]{"theToken",
                                String.valueOf(docCopy.getDocNum()),
                                docCopy.getDocType()});

            });
        }
    }
}
