/*
 * Lists general ledger entries, each row showing debit, credit, running balance, posting date,
 * document number and remarks. Tapping a row's document area does one of two things. If the
 * adapter was built with a dialog, the entry goes to BPDetails_Dialog. Otherwise the tap goes to
 * the adapter's short-click handler, which starts a background task that fetches the document or
 * receipt HTML. Whole-card clicks reach the same handler only when the hosting context is a
 * Reports screen. The adapter keeps one task of each kind in its fields and starts a new one only
 * after the previous one has finished.
 */
package il.co.quatevo.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.objects.DocumentType;
import il.co.quatevo.old_lib.objects.GeneralLedger;
import il.co.quatevo.old_lib.tasks.Task_Get_Document_HTML;
import il.co.quatevo.old_lib.tasks.Task_Get_Receipt_HTML;
import il.co.quatevo.ux.BPActivity;
import il.co.quatevo.ux.reports.Reports;
import il.co.quatevo.ux.sales.BPDetails_Dialog;
import il.co.quatevo.ux.sales.Sales;

import java.util.ArrayList;
import java.util.List;

public class GeneralLedgerAdapter extends
        RecyclerView.Adapter<GeneralLedgerAdapter.ItemsViewHolder> {

    /**
     * Each adapter keeps its own fields. ItemsViewHolder gets dialog and itemsList from the
     * adapter that creates it.
     */
    private Dialog dialog;
    private Activity activity;
    private ArrayList<GeneralLedger.GeneralLedgerObject> itemsList;
    /**
     * Points at the most recently created holder; each onCreateViewHolder call overwrites it.
     */
    private  ItemsViewHolder holder;
    private  RecyclerView recyclerView;
    /**
     * These references let a tap be ignored while the previous fetch of the same kind is still
     * running.
     */
    private Task_Get_Receipt_HTML task_get_receipt_html;
    private Task_Get_Document_HTML task_get_document_html;
    private  Bundle documentNumberBundle;

    public GeneralLedgerAdapter(Activity activities, ArrayList<GeneralLedger.GeneralLedgerObject> list
            , RecyclerView recyclerView) {
        itemsList = list;
        activity = activities;
        this.recyclerView = recyclerView;
    }

    /**
     * Only this constructor sets dialog. The three-argument one leaves it null.
     */
    public  GeneralLedgerAdapter(Activity activities, ArrayList<GeneralLedger.GeneralLedgerObject> list
            , RecyclerView recyclerView,Dialog dialog) {
        itemsList = list;
        activity = activities;
        this.recyclerView = recyclerView;
        this.dialog = dialog;
    }


    @Override
    public ItemsViewHolder onCreateViewHolder(ViewGroup viewGroup, final int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.general_ledger_item, viewGroup, false);

        // The callback is built per holder but looks up the position at tap time, so it still
        // targets the right entry after the holder is recycled.
        holder = new ItemsViewHolder(activity, view, new ItemsViewHolder.MyViewHolderClicks() {
            @Override
            public void onShortClick(View caller) {

                // getChildLayoutPosition maps the tapped row view back to its list index; the
                // caller passed in is the row's root view.
                int position = recyclerView.getChildLayoutPosition(caller);
                final GeneralLedger.GeneralLedgerObject general_ledger
                        = itemsList.get(position);

                documentNumberBundle = new Bundle();

            //THIS VIEW OPEN WITH RECEPT URI -- ELSE WITH DOCUMENT URI
            if (general_ledger.getDocType() != DocumentType.RECEIPT){
                documentNumberBundle.putInt("document_number",Integer.parseInt(general_ledger.getDocNum()));
                // A first tap creates and starts the task. Later taps start a new one only if the
                // previous task has reached FINISHED, so taps during a running fetch do nothing.
                if (task_get_document_html == null) {
                    task_get_document_html = new Task_Get_Document_HTML(activity, String.valueOf(general_ledger.getDocType())
                            , String.valueOf(general_ledger.getDocNum()));
                    task_get_document_html.execute("theToken", String.valueOf(general_ledger.getDocNum())
                            , String.valueOf(general_ledger.getDocType()));
                } else {
                    if (task_get_document_html.getStatus() == AsyncTask.Status.FINISHED) {
                        task_get_document_html = new Task_Get_Document_HTML(activity, String.valueOf(general_ledger.getDocType())
                                , String.valueOf(general_ledger.getDocNum()));
                        task_get_document_html.execute("theToken", String.valueOf(general_ledger.getDocNum())
                                , String.valueOf(general_ledger.getDocType()));

                    }
                }
            } else {

                if (task_get_receipt_html == null) {
                    task_get_receipt_html = new Task_Get_Receipt_HTML(activity, String.valueOf(7)
                            , String.valueOf(general_ledger.getDocNum()));
                    task_get_receipt_html.execute("theToken", String.valueOf(general_ledger.getDocNum()), String.valueOf(general_ledger.getDocType()));
                } else {
                    documentNumberBundle.putInt("document_number",Integer.parseInt(general_ledger.getDocNum()));
                    if (task_get_receipt_html.getStatus() == AsyncTask.Status.FINISHED) {
                        task_get_receipt_html = new Task_Get_Receipt_HTML(activity, String.valueOf(7)
                                , String.valueOf(general_ledger.getDocNum()));
                        task_get_receipt_html.execute("theToken", String.valueOf(general_ledger.getDocNum()), String.valueOf(general_ledger.getDocType()));
                    }
                }

            }
            }

            // Long clicks are accepted but have no effect.
            @Override
            public void onLongClick(View caller) {
            }

        });
        // These are assigned after the holder's constructor returns; the doc-area listener reads
        // them only when clicked, so they are set by then.
        holder.dialog = dialog;
        holder.itemsList = itemsList;
        return holder;
    }


    @Override
    public void onBindViewHolder(ItemsViewHolder itemsViewHolder,int position) {
        // Values are shown through String.valueOf with no rounding or grouping, so a balance of
        // 1500.0 appears as "1500.0".
        itemsViewHolder.debit.setText(String.valueOf(itemsList.get(position).getDebit()));
        itemsViewHolder.credit.setText(String.valueOf(itemsList.get(position).getCredit()));
        itemsViewHolder.cumulativeBalance.setText(String.valueOf(itemsList.get(position).getCumulativeBalance()));
        itemsViewHolder.postingDate.setText(itemsList.get(position).getPostingDate());
        itemsViewHolder.transactioNumber.setText(String.valueOf(itemsList.get(position).getDocNum()));
        itemsViewHolder.Remarks_small.setText(String.valueOf(itemsList.get(position).getRemarks()));
    }


    @Override
    public int getItemCount() {
        return itemsList.size();

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Binds one inflated general_ledger_item row. The context must be an Activity, because the
     * constructor casts it to look up main_small_device.
     */
    public static class ItemsViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {

        public MyViewHolderClicks myViewHolderClicks;
        CardView cv;
        TextView debit;
        TextView credit;
        TextView cumulativeBalance;
        TextView postingDate;
        TextView transactioNumber;
        LinearLayout get_current_doc;
        TextView Remarks_small;
        LinearLayout layout_remarks;
        Context context;
        Dialog dialog;
        ArrayList<GeneralLedger.GeneralLedgerObject> itemsList;

        ItemsViewHolder(Context context, View convertView,
                        MyViewHolderClicks ch) {
            super(convertView);
            myViewHolderClicks = ch;

            cv = (CardView) convertView.findViewById(R.id.general_ledger_card_view);
            debit = (TextView) convertView.findViewById(R.id.Debit);
            credit = (TextView) convertView.findViewById(R.id.Credit);
            cumulativeBalance = (TextView) convertView.findViewById(R.id.CumulativeBalance);
            postingDate = (TextView) convertView.findViewById(R.id.PostingDate);
            transactioNumber = (TextView) convertView.findViewById(R.id.TransactioNom);
            get_current_doc = (LinearLayout) convertView.findViewById(R.id.get_current_doc);
            // dialog is read when the doc area is clicked; the adapter sets it right after the
            // holder is built.
            get_current_doc.setOnClickListener(view -> {
                // With a dialog, the entry at the holder's current adapter position goes to the
                // dialog; without one, the tap goes to the adapter's short-click handler.
                if (dialog != null) {
                    ((BPDetails_Dialog) dialog).getCurrentDocFromGeneralLedgar(itemsList.get(getAdapterPosition()), convertView);
                } else {
                    myViewHolderClicks.onShortClick(convertView);
                }
            });
            Remarks_small = (TextView) convertView.findViewById(R.id.Remarks_small);
            layout_remarks = (LinearLayout) convertView.findViewById(R.id.layout_remarks);
            // Remarks are shown on small-device layouts and inside BPActivity or Sales. Elsewhere
            // both the text and its container are hidden.
            if (((Activity) context).findViewById(R.id.main_small_device) != null
                    || context instanceof BPActivity
                    || context instanceof Sales
            ) {
                Remarks_small.setVisibility(View.VISIBLE);
            } else {
                Remarks_small.setVisibility(View.GONE);
                layout_remarks.setVisibility(View.GONE);
            }
            this.context = context;

            // Whole-row clicks are wired only for Reports, so on other screens only the document
            // area responds.
            if (context instanceof Reports) {
                convertView.setOnClickListener(this);
                convertView.setOnLongClickListener(this);
            }

        }

        @Override
        public void onClick(View convertView) {
            myViewHolderClicks.onShortClick(convertView);

        }

        @Override
        public boolean onLongClick(View v) {
            myViewHolderClicks.onLongClick(v);
            // Returning true marks the long press as consumed, so no click follows it.
            return true;
        }

        public interface MyViewHolderClicks {
            void onShortClick(View caller);

            void onLongClick(View caller);
        }
    }

    /**
     * Returns the live backing list, not a copy; changes made through it need a notify call before
     * they show.
     */
    public List<GeneralLedger.GeneralLedgerObject> getList() {

        return itemsList;
    }

    public void clearList() {

        // Clears the list in place, which also empties the caller's list passed to the
        // constructor, then redraws all rows.
        itemsList.clear();
        notifyDataSetChanged();
    }


    public double get_bp_cumulativeBalance() {
        // The balance is the cumulative balance of the last entry. An empty list makes get(-1)
        // throw, which is caught, so the result stays 0.
        double cumulativeBalance = 0;

        try {
            cumulativeBalance = itemsList.get(itemsList.size() - 1).getCumulativeBalance();
        } catch (Exception e) {
        }

        return cumulativeBalance;
    }

}
