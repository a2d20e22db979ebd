/*
 * Lists open documents with a checkbox each and keeps the checked state on the DocumentCopy
 * objects themselves. Ticking a checkbox builds an OpenInvoice from that document and reports it,
 * with the new checked state, to OpenDocumentsActivity. Tapping the row starts
 * Task_Get_Document_HTML on the thread pool to open that document. RETURNS and A_R_CREDIT
 * documents are treated as negative, both in the shown total and in the invoice sum.
 */
package il.co.quatevo.adapters;

import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.objects.DocumentType;
import il.co.quatevo.old_lib.objects.DocumentCopyList;
import il.co.quatevo.old_lib.objects.payment.OpenInvoice;
import il.co.quatevo.old_lib.tasks.Task_Get_Document_HTML;
import il.co.quatevo.ux.reports.OpenDocumentsActivity;

import java.util.List;

public class OpenDocumentsAdapter extends RecyclerView.Adapter<OpenDocumentsAdapter.ViewHolder> {

    /**
     * The caller's list is used as is; selection flags written here are visible through it.
     */
    private List<DocumentCopyList.DocumentCopy> mDataSet;

    // Constructor
    public OpenDocumentsAdapter(List<DocumentCopyList.DocumentCopy> myDataSet) {
        mDataSet = myDataSet;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Create a new view
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.open_documents_activity_reycler_item, parent, false));
    }


    /**
     * Replace the contents of a view (invoked by the layout manager)
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // - get element from your dataset at this position and replace the
        // contents of the view with that element
        DocumentCopyList.DocumentCopy item = mDataSet.get(position);
        holder.bpName.setText(String.format("%s %s", item.getCardName(), item.getCardCode()));
        holder.document_date.setText(item.getDocDate());
        // This view shows the document type's name, looked up from the numeric type string.
        holder.late_payment_days.setText(DocumentType.getInstance().getDocumentName(item.getDocType()));
        holder.document_number.setText(String.valueOf(item.getDocNum()));

        // RETURNS and A_R_CREDIT show a leading minus, so a total of 100 reads "-100". parseInt
        // throws if the type is not numeric.
        holder.total_of_document.setText(Integer.parseInt(item.getDocType()) == DocumentType.RETURNS
                || Integer.parseInt(item.getDocType()) == DocumentType.A_R_CREDIT
                ? "-" + item.getDocTotal()
                : String.valueOf(item.getDocTotal()));

        holder.selecte_item_check_box.setChecked(item.isSelected());
        holder.selecte_item_check_box.setOnCheckedChangeListener(null);
        // Set listener to checkbox click
        holder.selecte_item_check_box.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mDataSet.get(holder.getAdapterPosition()).setSelected(isChecked);
            holder.itemView.setBackgroundColor(isChecked ? 0xffe0e0e0 : 0xffffffff);
        });

        // Recycled views take their shading from the stored selection, not from whatever row they
        // showed before.
        holder.itemView.setBackgroundColor(item.isSelected() ? 0xffe0e0e0 : 0xffffffff);

        holder.docDueDate.setText(item.getDocDueDate());

    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataSet.size();
    }


    @Override
    public int getItemViewType(int position) {
        // A single constant view type, so every row shares one holder pool.
        return 1;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        LinearLayout layout_list_open_doc;
        TextView document_date;
        TextView docDueDate;
        TextView bpName;
        TextView document_number;
        TextView late_payment_days;
        CheckBox selecte_item_check_box;
        TextView total_of_document;

        public ViewHolder(View view) {
            super(view);

            layout_list_open_doc = view.findViewById(R.id.layout_list_open_doc);
            selecte_item_check_box = view.findViewById(R.id.cra_select_item_check_box);
            document_date = view.findViewById(R.id.cra_document_date);
            late_payment_days = view.findViewById(R.id.cra_document_late_payments_days);
            document_number = view.findViewById(R.id.cra_document_number);
            total_of_document = view.findViewById(R.id.cra_total_of_document);
            docDueDate = view.findViewById(R.id.cra_document_due_date);
            bpName = view.findViewById(R.id.open_doc_card_name);

            // A click reports to the activity with the checked state after the click. RETURNS and
            // A_R_CREDIT get a negative sumApplied, matching the sign shown in the list. db_id is the
            // layout position.
            selecte_item_check_box.setOnClickListener(v -> {
                // Built fresh on each click; the document number is used as the doc entry, and the
                // type string must be numeric for Integer.valueOf.
                OpenInvoice invoice = new OpenInvoice();
                DocumentCopyList.DocumentCopy docCopy = mDataSet.get(getAdapterPosition());
                invoice.setDb_id(getLayoutPosition());
                invoice.setDocEntry(docCopy.getDocNum());
                invoice.setInvoiceType(Integer.valueOf(docCopy.getDocType()));
                invoice.setSumApplied(Integer.parseInt(docCopy.getDocType()) == DocumentType.RETURNS
                        || Integer.parseInt(docCopy.getDocType()) == DocumentType.A_R_CREDIT
                        ? -docCopy.getDocTotal()
                        : docCopy.getDocTotal());

                // The context is cast to AppCompatActivity, and only an OpenDocumentsActivity
                // receives the invoice; any other host ignores the click.
                AppCompatActivity appCompatActivity = (AppCompatActivity) view.getContext();
                if (appCompatActivity instanceof OpenDocumentsActivity) {
                    ((OpenDocumentsActivity) appCompatActivity).adapter_Add_reomve_open_invoice(invoice, selecte_item_check_box.isChecked());
                }
            });

            layout_list_open_doc.setOnClickListener(v -> {
                DocumentCopyList.DocumentCopy docCopy = mDataSet.get(getAdapterPosition());
                // True only for type "2" whose target draft is exactly "P". For example, type "2"
                // with "P" gives true, while type "2" with null or any other value gives false.
                boolean isTargetDraftTypeOfPayment = docCopy.getDocType().equals(String.valueOf(2))
                        && docCopy.getTargetDraftDocument() != null
                        && !docCopy.getTargetDraftDocument().isEmpty()
                        && docCopy.getTargetDraftDocument().equals("P");

                AppCompatActivity appCompatActivity = (AppCompatActivity) view.getContext();
                // Running on THREAD_POOL_EXECUTOR lets this fetch run alongside other AsyncTasks
                // instead of queuing behind them on the serial executor.
                new Task_Get_Document_HTML(
                        appCompatActivity,
                        docCopy.getDocType(),
                        String.valueOf(docCopy.getDocNum()),
                        docCopy.getCardCode(),
                        docCopy.getDocStatus(),
                        false,
                        isTargetDraftTypeOfPayment
                ).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        "theToken",
                        String.valueOf(docCopy.getDocNum()),
                        docCopy.getDocType(),
                        docCopy.getDocStatus()
                );
            });
        }
    }

}
