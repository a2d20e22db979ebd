/*
 * Lists stock transfer documents as rows with view, copy-to and edit actions, all built from a
 * single row layout. Rows whose document type is 1250000001 can expand to show details and may
 * carry a label about their target draft document; tapping the header of a row of any other type
 * opens the document view instead. Expanded state is kept in each item's collapse field, written
 * by toggleSectionInput and read back in onBindViewHolder. Viewing runs an HTML fetch task, and
 * editing fetches the details, parses them with Gson and opens StockTransferActivity.
 */
package il.co.quatevo.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.objects.stock_transfer.StockTransferDetails;
import il.co.quatevo.old_lib.objects.stock_transfer.StockTransferList;
import il.co.quatevo.old_lib.tasks.Task_Get_Document_HTML;
import il.co.quatevo.old_lib.tasks.stock_transfer.TaskGetStockTransferDetails;
import il.co.quatevo.ux.sales.DialogCopyTo;
import il.co.quatevo.ux.utilities.ViewAnimationUtils;
import il.co.quatevo.ux.wms.StockTransferActivity;

import java.util.ArrayList;

public class StockTransferCopyListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItemViewType returns only CONTENT_VIEW, and onCreateViewHolder inflates the same layout
     * whatever the type.
     */
    private static final int SECTION_VIEW = 0;
    private static final int CONTENT_VIEW = 1;
    private Activity mActivity;

    /**
     * Public and held by reference; changes made from outside show only after a notify call, which
     * setDataSet makes when it replaces the whole list.
     */
    public ArrayList<StockTransferList> mDataSet;

    public StockTransferCopyListAdapter(Activity mActivity, ArrayList<StockTransferList> mDataSet) {
        this.mActivity = mActivity;
        this.mDataSet = mDataSet;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_stock_transfer_copy, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {


        ViewHolder h = (ViewHolder) holder;
        StockTransferList listItem = mDataSet.get(position);

        h.cardName.setText(listItem.getCardName());
        h.cardCode.setText(listItem.getCardCode());
        h.comments.setText(listItem.getComments());
        h.docNum.setText(String.valueOf(listItem.getDocNum()));
        h.docDate.setText(listItem.getDocDate());

        // Background, details visibility and arrow angle come from collapse on every bind, so
        // reused holders do not keep another row's state; collapse true means the details are
        // open.
        h.layoutView.setBackgroundColor(listItem.collapse ? 0xFFEEEEEE : Color.WHITE);

        h.collapsed_layout_stock_transfer.setVisibility(listItem.collapse ? View.VISIBLE : View.GONE);

        h.arrow_collapse.setRotation(listItem.collapse ? 180F : 0F);

        // Only type 1250000001 shows the arrow, matching the click handler below, where that type
        // expands and every other type opens the document.
        h.arrow_collapse.setVisibility(listItem.getDocType().equals(String.valueOf(1250000001)) ? View.VISIBLE : View.GONE);

        h.layout_collapse_stock_transfer.setOnClickListener(view -> {
            if (listItem.getDocType().equals(String.valueOf(1250000001))) {
                toggleSectionInput(h.collapsed_layout_stock_transfer, h.arrow_collapse, h.layoutView, listItem);
            } else {
                getDocument(listItem);
            }
        });

        // TargetDraftDocument
        if (listItem.getDocType().equals(String.valueOf(1250000001)) &&
                listItem.getTargetDraftDocument() != null &&
                !listItem.getTargetDraftDocument().isEmpty()) {

            // Maps the code to a label: "C" gives the closed text, "P" gives the open text, and
            // "O" or any unknown code gives an empty string, which hides the label.
            String targetDraftDocument = getTargetDraftDocumentDetails(listItem.getTargetDraftDocument());

            if (!targetDraftDocument.isEmpty()) {

                // An open target ("P") gets a gradient from the fill color 0xFFFFCC80 to
                // transparent, running right to left; a closed target gets that color as a solid
                // fill.
                if (listItem.getTargetDraftDocument().equals("P")) {
                        GradientDrawable gradientDrawable = new GradientDrawable(
                                GradientDrawable.Orientation.RIGHT_LEFT,
                                new int[]{0xFFFFCC80, 0});

                        h.text_view_target_draft_document.setBackground(gradientDrawable);
                    } else {
                        h.text_view_target_draft_document.setBackgroundColor(0xFFFFCC80);
                    }

                h.text_view_target_draft_document.setText(targetDraftDocument);
                h.text_view_target_draft_document.setVisibility(View.VISIBLE);
            } else {
                h.text_view_target_draft_document.setVisibility(View.GONE);
            }
        } else {
            h.text_view_target_draft_document.setVisibility(View.GONE);
        }

        // The view button opens the document for every type, including the types that expand on a
        // header tap.
        h.document_view.setOnClickListener(view -> getDocument(listItem));

        // A document with status "C" hides both copy-to and edit; any other status shows them.
        h.document_copy_to.setVisibility(listItem.getDocStatus().equals("C") ? View.GONE : View.VISIBLE);

        h.document_copy_to.setOnClickListener(view -> {

            // For DraftStockTransferTargetDraftDocument
            boolean isDraftStockTransferTargetDraftOpen = listItem.getDocType().equals(String.valueOf(1250000001)) &&
                    listItem.getTargetDraftDocument() != null &&
                    !listItem.getTargetDraftDocument().isEmpty() &&
                    listItem.getTargetDraftDocument().equals("P");

            // The flag is true only for type 1250000001 with target code "P". Integer.valueOf
            // throws NumberFormatException if the document type string is not numeric.
            DialogCopyTo d = new DialogCopyTo(h.itemView.getContext(), Integer.valueOf(listItem.getDocType()), listItem.getDocNum(), listItem.isDraft(), isDraftStockTransferTargetDraftOpen);
        });

        h.document_edit.setVisibility(listItem.getDocStatus().equals("C") ? View.GONE : View.VISIBLE);

        h.document_edit.setOnClickListener(view -> {
            // The callback receives the details as JSON, turns it into StockTransferDetails with
            // Gson, and starts StockTransferActivity with the action STOCK_TRANSFER_EDIT and
            // isEditDocument set to true.
            TaskGetStockTransferDetails task = new TaskGetStockTransferDetails(h.itemView.getContext(), s -> {
                Gson gson = new Gson();
                StockTransferDetails stockTransferDetails = gson.fromJson(s, StockTransferDetails.class);
                h.itemView.getContext().startActivity(new Intent(h.itemView.getContext(), StockTransferActivity.class)
                        .setAction("STOCK_TRANSFER_EDIT")
                        .putExtra("stockTransferDetails", stockTransferDetails)
                        .putExtra("isEditDocument", true));
            });
            // Arguments are the document number, the document type and null; the task runs on the
            // shared thread pool.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(listItem.getDocNum()), listItem.getDocType(), null);
        });


    }


    /**
     * The caller must pass a non-null code, since a switch on a null String throws
     * NullPointerException; onBindViewHolder checks for null before calling.
     */
    private String getTargetDraftDocumentDetails(String targetDraftDocumentCode) {
        String targetDraftDocument = "";

        switch (targetDraftDocumentCode) {
            case "O":
                 break;

            case "C":
                targetDraftDocument = mActivity.getString(R.string.document_copy_draft_stock_transfer_target_closed);
                break;

            case "P":
                targetDraftDocument = mActivity.getString(R.string.document_copy_draft_stock_transfer_target_open);
                break;

            default:
                break;
        }

        return targetDraftDocument;
    }


    /**
     * Opens the HTML view of a document. The open-draft flag is worked out the same way as for
     * copy-to, and the task gets the type, number, card code, status and a false flag, then runs
     * with the literal "theToken", the number and the type.
     */
    private void getDocument(StockTransferList listItem) {

        // For DraftStockTransferTargetDraftDocument
        boolean isDraftStockTransferTargetDraftOpen = listItem.getDocType().equals(String.valueOf(1250000001)) &&
                listItem.getTargetDraftDocument() != null &&
                !listItem.getTargetDraftDocument().isEmpty() &&
                listItem.getTargetDraftDocument().equals("P");

        Task_Get_Document_HTML dialog = new Task_Get_Document_HTML(mActivity, listItem.getDocType(), String.valueOf(listItem.getDocNum()), listItem.getCardCode(), listItem.getDocStatus(), false, isDraftStockTransferTargetDraftOpen);
        dialog.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "theToken", String.valueOf(listItem.getDocNum()), listItem.getDocType());
    }

    /**
     * Swaps the list reference and redraws every row.
     */
    public void setDataSet(ArrayList<StockTransferList> items) {
        mDataSet = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    @Override
    public int getItemViewType(int position) {
        return StockTransferCopyListAdapter.CONTENT_VIEW;
    }

    /**
     * Row views for one document; the details area starts hidden until a bind or a toggle shows
     * it.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView cardName;
        TextView cardCode;
        TextView comments;
        TextView docNum;
        TextView docDate;
        TextView text_view_target_draft_document;

        LinearLayout layoutView;
        LinearLayout layout_collapse_stock_transfer;
        LinearLayout collapsed_layout_stock_transfer;

        ImageView arrow_collapse;

        Button document_view;
        Button document_copy_to;

        Button document_edit;

        public ViewHolder(View v) {
            super(v);
            cardName = (TextView) v.findViewById(R.id.stc_card_name);
            cardCode = (TextView) v.findViewById(R.id.stc_card_code);
            comments = (TextView) v.findViewById(R.id.stc_comments);
            docNum = (TextView) v.findViewById(R.id.stc_doc_num);
            docDate = (TextView) v.findViewById(R.id.stc_doc_date);
            text_view_target_draft_document = (TextView) v.findViewById(R.id.text_view_target_draft_document);

            layoutView = (LinearLayout) v.findViewById(R.id.layoutView);

            document_edit = (Button) v.findViewById(R.id.stock_transfer_copy_edit);
            document_copy_to = (Button) v.findViewById(R.id.stock_transfer_copy_to);
            document_view = (Button) v.findViewById(R.id.stock_transfer_copy_view);


            layout_collapse_stock_transfer = (LinearLayout) v.findViewById(R.id.layout_collapse_stock_transfer);
            collapsed_layout_stock_transfer = (LinearLayout) v.findViewById(R.id.collapsed_layout_stock_transfer_copy);
            arrow_collapse = (ImageView) v.findViewById(R.id.arrow_collapse_stock_transfer_copy);

            collapsed_layout_stock_transfer.setVisibility(View.GONE);
        }
    }

    /**
     * Works like the service call toggle but with the fast animations. At arrow angle 0 the row
     * expands and the arrow turns to 180; at any other angle the row collapses and the arrow turns
     * to 0. The new state goes into collapse, and the row turns light grey while open.
     */
    private void toggleSectionInput(final View layout_collapse_orders, final View arrow_collapse_orders, final LinearLayout linear_layout_stock_transfer, final StockTransferList listItem) {

        float to = arrow_collapse_orders.getRotation() == 0f ? 1f : 0f;
        float from = arrow_collapse_orders.getRotation() == 0 ? 180f : 0f;
        boolean expanded = to == 1f;
        arrow_collapse_orders.animate().setDuration(250).rotation(from);

        listItem.collapse = (expanded);

        if (!expanded) {
            ViewAnimationUtils.collapseFast(layout_collapse_orders);
        } else {
            ViewAnimationUtils.expandFast(layout_collapse_orders);
        }

        linear_layout_stock_transfer.setBackgroundColor(expanded ? 0xFFEEEEEE : Color.WHITE);
    }

}
