/*
 * Lists document copies as selectable rows for building a receipt, each showing date, card name,
 * document number and total. Checked state is kept per adapter position in checkedPositions. Each
 * checkbox change builds an OpenInvoice from the row and reports it to the hosting Activity
 * through OnCreateReceiptActivityAdapter, so that Activity must implement the interface. A tap on
 * the row flips the checkbox and goes through the same path. setRestoreCheckedInvoices pulls the
 * invoices of ReceiptsActivity.lastReceipt and rebinds the rows so that matching document numbers
 * come up checked. The show-document button starts Task_Get_Document_HTML, with at most one of
 * these tasks running at a time.
 */
package il.co.quatevo.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.objects.DocumentCopyList;
import il.co.quatevo.old_lib.objects.payment.OpenInvoice;
import il.co.quatevo.old_lib.tasks.Task_Get_Document_HTML;
import il.co.quatevo.ux.receipts.ReceiptsActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class CreateReceiptActivityAdapter extends RecyclerView.Adapter<CreateReceiptActivityAdapter.ItemsViewHolder> {


    //object for methods
    private Task_Get_Document_HTML task_get_document_html;


    //interface
    public interface OnCreateReceiptActivityAdapter {
        /**
         * Called on each checkbox change with an invoice built from that row; the flag is true
         * when the row became checked and false when it became unchecked.
         */
        void onCreateReceiptActivityAdapter_Add_reomve_open_invoice(OpenInvoice open_invoice, boolean to_add_or_remove);
    }


    /**
     * Set by setRestoreCheckedInvoices and never cleared, so from then on every bind checks rows
     * whose document number appears in lastReceiptopenInvoices.
     */
    private boolean restoreReceipt = false;
    private ItemsViewHolder holder;
    /**
     * Static because the holder constructor reads it to size its columns; onCreateViewHolder
     * assigns it just before each holder is built.
     */
    private static int item_width;
    private ArrayList<DocumentCopyList.DocumentCopy> itemsList = null;
    private Activity context;
    private RecyclerView recyclerView;
    private ArrayList<OpenInvoice> lastReceiptopenInvoices; // This is the list the manage last open management for the same invoices
    /**
     * Checked state by adapter position, kept here rather than in the views because holders are
     * recycled; positions never stored read as false.
     */
    private final SparseBooleanArray checkedPositions = new SparseBooleanArray();


    public CreateReceiptActivityAdapter(Activity context, ArrayList<DocumentCopyList.DocumentCopy> itemsList, RecyclerView rv){
        this.itemsList = itemsList;
        this.context = context;
        this.recyclerView = rv;
    }



    @Override
    public ItemsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.create_receipt_activity_reycler_item, parent, false);
        final CheckBox checkBox =  (CheckBox)itemView.findViewById(R.id.cra_select_item_check_box);
        // Must be read before the holder is constructed, since the constructor divides this width
        // into column widths.
        item_width = recyclerView.getWidth();
        return new ItemsViewHolder(context, itemView, new ItemsViewHolder.MyViewHolderClicks() {
            @Override
            public void onShortClick(View caller) {
                recyclerView.getChildLayoutPosition(caller);
                if (checkBox.isChecked()) {
                    checkBox.setChecked(false);
                } else {
                    checkBox.setChecked(true);
                }
            }

            @Override
            public void onLongClick(View caller){
                recyclerView.getChildLayoutPosition(caller);
            }
        });
    }

    @Override
    public void onBindViewHolder(final ItemsViewHolder holder, final int position) {

        //change the date format
        String theDateEdited = itemsList.get(position).getDocDate();
        // The stored date is expected to be epoch milliseconds as text and is shown as
        // day/month/year in the device time zone; if parsing fails the raw string is shown
        // unchanged.
        try {
            long someDate = Long.valueOf(theDateEdited);
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(someDate);

            theDateEdited = sdf.format(cal.getTime());
        }catch (Exception e){}

        holder.document_date.setText(theDateEdited);
        holder.late_payment_days.setText(itemsList.get(position).getCardName());
        holder.document_number.setText(String.valueOf(itemsList.get(position).getDocNum()));
        holder.total_of_document.setText(String.valueOf(itemsList.get(position).getDocTotal()));

        //set on check box listener
        holder.selecte_item_check_box.setOnCheckedChangeListener(null);
        holder.selecte_item_check_box.setChecked(checkedPositions.get(position));
        // The background follows the stored state, grey_500 when checked and grey_1000w otherwise;
        // the listener repaints it on each change.
        holder.details_container.setBackgroundColor(context.getResources().getColor(checkedPositions.get(position) ? R.color.grey_500 : R.color.grey_1000w));
        holder.selecte_item_check_box.setOnCheckedChangeListener((compoundButton, b) -> {
            // Stores the new state before reporting it so that a later rebind of this position
            // shows it.
            checkedPositions.put(position, b);

            // Both branches build the same invoice: db id is the adapter position, doc entry is
            // the document number, type is the doc type parsed to int (Integer.valueOf throws
            // NumberFormatException on non-numeric text), and sum applied is the full document
            // total. Only the boolean sent to the Activity differs.
            OpenInvoice un_selected_open_invoice = new OpenInvoice();
            if(b){
                // set backgrowd color to grey
                holder.details_container.setBackgroundColor(context.getResources().getColor(R.color.grey_500));
                //add the item to list
                un_selected_open_invoice.setDb_id(position);
                un_selected_open_invoice.setDocEntry(itemsList.get(position).getDocNum());
                un_selected_open_invoice.setInvoiceType(Integer.valueOf(itemsList.get(position).getDocType()));
                un_selected_open_invoice.setSumApplied(itemsList.get(position).getDocTotal());

                //there is an listener for interaction for this action with creatreceiptactivity
                ((CreateReceiptActivityAdapter.OnCreateReceiptActivityAdapter)context).
                        onCreateReceiptActivityAdapter_Add_reomve_open_invoice(un_selected_open_invoice, true);
            }else{
                // set backgrowd color to white
                holder.details_container.setBackgroundColor(context.getResources().getColor(R.color.grey_1000w));

                //remove the item from list
                un_selected_open_invoice.setDb_id(position);
                un_selected_open_invoice.setDocEntry(itemsList.get(position).getDocNum());
                un_selected_open_invoice.setInvoiceType(Integer.valueOf(itemsList.get(position).getDocType()));
                un_selected_open_invoice.setSumApplied(itemsList.get(position).getDocTotal());


                //there is an listener for interaction for this action with creatreceiptactivity
                ((CreateReceiptActivityAdapter.OnCreateReceiptActivityAdapter)context).
                        onCreateReceiptActivityAdapter_Add_reomve_open_invoice(un_selected_open_invoice, false);
            }
        });

        //check if the list is restore receipt
        if(restoreReceipt) {

            // Runs after the listener is attached, so a match that is still unchecked fires it:
            // the position is stored, the row turns grey and an add is reported. On later binds
            // checkedPositions already holds true, so setChecked(true) changes nothing and nothing
            // is reported again.
            for( int i = 0 ; i<lastReceiptopenInvoices.size(); i++){
                if(itemsList.get(position).getDocNum() == lastReceiptopenInvoices.get(i).getDocEntry()){
                    holder.selecte_item_check_box.setChecked(true);
                }
            }
        }

        //set view details on click listener
        holder.show_document.setOnClickListener(v -> {
            // Row data is read at tap time, using the position captured when the row was bound.
            DocumentCopyList.DocumentCopy document_copy = itemsList.get(position);

            // A tap while a fetch is still running starts nothing.
            if (task_get_document_html == null) {
                task_get_document_html = new Task_Get_Document_HTML(context, document_copy.getDocType(), String.valueOf(document_copy.getDocNum()), document_copy.getCardCode());
                task_get_document_html.execute("theToken", String.valueOf(document_copy.getDocNum()), document_copy.getDocType());

            } else if (task_get_document_html.getStatus() == AsyncTask.Status.FINISHED) {
                task_get_document_html = new Task_Get_Document_HTML(context, document_copy.getDocType(), String.valueOf(document_copy.getDocNum()), document_copy.getCardCode());
                task_get_document_html.execute("theToken", String.valueOf(document_copy.getDocNum()), document_copy.getDocType());
            }

        });


    }

    @Override
    public int getItemCount() {
        return itemsList.size();
    }

    /**
     * Returns the adapter's own list, not a copy.
     */
    public ArrayList<DocumentCopyList.DocumentCopy> getList(){
        return this.itemsList;
    }

    /**
     * Looks up the row views once and sizes four text columns from item_width; row clicks and long
     * clicks are passed to the MyViewHolderClicks given in.
     */
    public static class ItemsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        Context context;
        CardView cv;

        //methods fielts
        LinearLayout details_container;


        //methods layout declare
        final CheckBox selecte_item_check_box;
        TextView document_date;
        TextView late_payment_days;
        TextView document_number;
        TextView total_of_document;
        ImageButton show_document;



        ItemsViewHolder(Context context, View itemView, MyViewHolderClicks listener) {
            super(itemView);
            this.context = context;
            cv = (CardView) itemView.findViewById(R.id.document_card_view);
            details_container =(LinearLayout) itemView.findViewById(R.id.cra_details_container_layout);
            selecte_item_check_box = (CheckBox) itemView.findViewById(R.id.cra_select_item_check_box);
            document_date = (TextView) itemView.findViewById(R.id.cra_document_date);
            late_payment_days = (TextView) itemView.findViewById(R.id.cra_document_late_payments_days);
            document_number = (TextView) itemView.findViewById(R.id.cra_document_number);
            total_of_document = (TextView) itemView.findViewById(R.id.cra_total_of_document);
            show_document = (ImageButton) itemView.findViewById(R.id.cra_show_document_image_btn);

            // Each column's share of the recycler width in ninetieths, for example a width of 900
            // gives 200, 200, 200 and 100 pixels; integer division rounds down.
            int dateDrawableWidth = item_width * 20 / 90;
            int latePaymentDrawableWidth = item_width * 20 / 90;
            int totalDocumentDrawableWidth = item_width * 20 / 90;
            int documentNumberWidth = item_width * 10 / 90;


            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(latePaymentDrawableWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(dateDrawableWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(documentNumberWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(totalDocumentDrawableWidth, LinearLayout.LayoutParams.MATCH_PARENT);


            late_payment_days.setLayoutParams(params1);
            document_date.setLayoutParams(params2);
            document_number.setLayoutParams(params3);
            total_of_document.setLayoutParams(params4);


            // The listener is stored before the click listeners are attached, so onClick and
            // onLongClick always find it set.
            myViewHolderClicks = listener;
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        public MyViewHolderClicks myViewHolderClicks;

        @Override
        public void onClick(View view) {
            myViewHolderClicks.onShortClick(view);
        }

        @Override
        public boolean onLongClick(View view) {
            // Returning true marks the long press as consumed, so no short click follows it.
            myViewHolderClicks.onLongClick(view);
            return true;
        }

        public interface MyViewHolderClicks{
            void onShortClick(View view);
            void onLongClick(View view);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Reads the invoices of ReceiptsActivity.lastReceipt, which must already be set, then rebinds
     * every row so the restore loop in onBindViewHolder checks the matching documents.
     */
    public void setRestoreCheckedInvoices(){
        restoreReceipt = true;

        lastReceiptopenInvoices = new ArrayList<>();
        lastReceiptopenInvoices = ReceiptsActivity.lastReceipt.getPayment().getOpenInvoiceArrayList();
        notifyDataSetChanged();
    }

}
