/*
 * Lists documents that can be copied from, in a dialog sized to part of the screen, and reports
 * the row the user taps to an OnOpenDocumentsListener. The constructor reads the title's
 * DocumentType from the Bundle, then fills a RecyclerView through the inner
 * DocumentCopyFromAdapter, which renders each DocumentCopy from the given DocumentCopyList. A tap
 * on a row sends that document to the listener and dismisses the dialog, unless the row is a
 * closed modified draft. The OK button only dismisses.
 */
package il.co.quatevo.ux;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.objects.DocumentType;
import il.co.quatevo.old_lib.objects.DocumentCopyList;

import java.util.Objects;

public class Dialog_CopyFrom extends Dialog {
    /**
     * May be null; row taps then just dismiss the dialog.
     */
    private final OnOpenDocumentsListener mListener;
    private DocumentType documentType;
    private Activity activity;


    /**
     * Sizes the window in onStart, after the dialog is shown, to 80% of screen width and 75% of
     * height; a 1080x1920 screen gives 864x1440.
     */
    @Override
    public void onStart() {
        super.onStart();
        int width = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.8);
        int height = (int) (activity.getResources().getDisplayMetrics().heightPixels * 0.75);

        Objects.requireNonNull(getWindow()).setLayout(width, height);
    }

    public Dialog_CopyFrom(@NonNull Activity activity, OnOpenDocumentsListener listener, Bundle args,
                           DocumentCopyList copyFromDocList) {
        super(activity);
        this.activity = activity;
        mListener = listener;
        setContentView(R.layout.dialog_copy_from);

        // The title's DocumentType is read from the "dialog_title" key. Without args, or with an
        // empty name, the fixed "Copy From" title is shown.
        if(args != null){
            documentType = (DocumentType) args.getSerializable("dialog_title");
        }

        Button ok_bth = findViewById(R.id.dip_ok_btn);
        ok_bth.setOnClickListener(v -> {
            dismiss();
        });

        TextView textview = findViewById(R.id.copy_from_title);
        if (documentType == null || documentType.documentName.isEmpty())
            textview.setText("Copy From");
        else
            textview.setText(documentType.documentName);


        RecyclerView recyclerView = findViewById(R.id.rv_test);
        DocumentCopyFromAdapter adapter = new DocumentCopyFromAdapter(copyFromDocList);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Inner class, so it can read the dialog's activity, mListener and dismiss.
     */
    public class DocumentCopyFromAdapter extends RecyclerView.Adapter<DocumentCopyFromAdapter.ViewHolder> {

        private DocumentCopyList mDataSet;
        private boolean isTablet;

        public DocumentCopyFromAdapter(DocumentCopyList copyFromDocList) {
            mDataSet = copyFromDocList;
            // The tablet flag is read once here and used by each ViewHolder to decide whether the
            // duplicate due-date view is shown.
            isTablet = activity.getResources().getBoolean(R.bool.is_tablet);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.document_copy_item, parent, false);
            return new ViewHolder(view);
        }

        /**
         * Row backgrounds alternate by position, white for even rows and grey for odd ones, so row
         * 0 is white and row 1 is grey.
         */
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
            //Assign color to each row
            holder.layout_collapse_doc_copy.setBackgroundColor( position % 2 == 0 ? Color.WHITE : Color.parseColor("#EEEEEE"));

            final DocumentCopyList.DocumentCopy document = mDataSet.getDoc_list().get(position);
            holder.document_date.setVisibility(View.GONE);


            // Every document type currently writes the same due date into the duplicate view.
            if (document.getDocType().equals(String.valueOf(1)))
                holder.document_due_date_duplicate.setText(document.getDocDueDate());
            else if (document.getDocType().equals(String.valueOf(4)))
                holder.document_due_date_duplicate.setText(document.getDocDueDate());
            else
                holder.document_due_date_duplicate.setText(document.getDocDueDate());


            holder.card_name.setText(document.getCardName());
            // Status "O" shows an open lock, and any other status shows a closed lock.
            holder.doc_status.setImageResource(
                    document.getDocStatus().equals("O") ?
                            R.drawable.ic_lock_open_black_24dp :
                            R.drawable.ic_lock_black_24dp);
            holder.document_number.setText(String.valueOf(document.getDocNum()));
            // The total is shown with a ₪ sign prefixed to its plain string value.
            holder.total_of_document.setText("₪"+String.valueOf(document.getDocTotal()));
            holder.doc_comment.setText(document.getComments());
            holder.attachments_btn.setVisibility(View.GONE);
            // A collapsed document gets the grey card background and shows its collapsed section.
            // The arrow is kept invisible but still takes up space.
            holder.document_card_view.setCardBackgroundColor(document.isCollapse() ? Color.parseColor("#EEEEEE") : Color.WHITE);
            holder.collapsed_layout_doc_copy.setVisibility(document.isCollapse() ? View.VISIBLE : View.GONE);
            holder.arrow_collapse_doc_copy.setVisibility(View.INVISIBLE);

            // Reads the list again at the bound position, then dismisses after notifying the
            // listener, so the dialog closes even when no listener is set.
            holder.layout_collapse_doc_copy.setOnClickListener(v -> {
                //A closed document that is a modified draft can't be selected
                if (document.isModifyDraft() && document.getDocStatus().equals("C"))
                    return;
                if (mListener != null)
                    mListener.OnOpenDocumentsSelected(mDataSet.getDoc_list().get(position));
                dismiss();
            });

            //Display "DraftDocument" field
            if (document.getDocType().equals(String.valueOf(2))
                    && document.getTargetDraftDocument() != null
                    && !document.getTargetDraftDocument().isEmpty()) {

                // The label appears only for type "2" documents whose target code maps to
                // non-empty text, so "O", or any code the switch does not cover, hides it.
                String targetDraftDocDetails = getTargetDraftDocumentDetails(document.getTargetDraftDocument());
                if (!targetDraftDocDetails.isEmpty()) {
                    // Target "P" gets a gradient from a yellow color to transparent running right
                    // to left, and "C" gets a solid color.
                    if (document.getTargetDraftDocument().equals("P")) {
                        GradientDrawable gradientDrawable = new GradientDrawable(
                                GradientDrawable.Orientation.RIGHT_LEFT, new int[]{0xffFFDD00, 0x00000000});
                        holder.text_view_target_draft_document.setBackground(gradientDrawable);
                    } else {
                        holder.text_view_target_draft_document.setBackgroundColor(Color.parseColor("#FFCC80"));
                    }
                    holder.text_view_target_draft_document.setText(targetDraftDocDetails);
                    holder.text_view_target_draft_document.setVisibility(View.VISIBLE);
                } else
                    holder.text_view_target_draft_document.setVisibility(View.GONE);
            } else
                holder.text_view_target_draft_document.setVisibility(View.GONE);

            holder.doc_popup_menu.setVisibility(View.INVISIBLE);
        }
        
        /**
         * Maps the target draft status to label text. "O" and unknown codes give an empty string,
         * which the caller treats as hide.
         */
        private String getTargetDraftDocumentDetails(String target_draft_document) {
            String ret = "";
            switch (target_draft_document) {
                case "O": // Open
                    break;

                case "C": // Closed
                    ret = activity.getString(R.string.document_copy_draft_target_closed);
                    break;

                case "P":
                    ret = activity.getString(R.string.document_copy_draft_target_open);
                    break;
            }
            return ret;
        }

        /**
         * Swaps the whole list and refreshes every row, since no per-item change is reported.
         */
        public void setDataSet(DocumentCopyList copyFromDocList) {
            mDataSet = copyFromDocList;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // The item count comes straight from the current list, so mDataSet must not be null.
            return mDataSet.getDoc_list().size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            LinearLayout layoutView;
            CardView document_card_view;

            ImageButton doc_popup_menu, attachments_btn;
            TextView document_date, document_due_date, document_due_date_duplicate
                    , document_confirmation, document_num_at_card
                    , card_name, document_number, total_of_document, doc_comment;
            TextView text_view_target_draft_document;
            ImageView doc_status;
            TextView card_code;
            LinearLayout collapsed_layout_doc_copy, layout_collapse_doc_copy;
            ImageView arrow_collapse_doc_copy;


            public ViewHolder(View itemView) {
                super(itemView);

                document_card_view = itemView.findViewById(R.id.document_card_view);
                document_date = (TextView) itemView.findViewById(R.id.document_date);
                document_due_date = (TextView) itemView.findViewById(R.id.document_due_date);
                document_due_date_duplicate = (TextView) itemView.findViewById(R.id.document_due_date_duplicate);
                document_confirmation = (TextView) itemView.findViewById(R.id.document_confirmation);
                document_num_at_card = (TextView) itemView.findViewById(R.id.document_number_at_card);
                card_name = (TextView) itemView.findViewById(R.id.bp_name);
                document_number = (TextView) itemView.findViewById(R.id.document_number);
                total_of_document = (TextView) itemView.findViewById(R.id.total_of_document);
                doc_comment =  itemView.findViewById(R.id.doc_comment);
                text_view_target_draft_document = itemView.findViewById(R.id.text_view_target_draft_document);
                attachments_btn = itemView.findViewById(R.id.doc_copy_attachments_btn);
                doc_status = (ImageView) itemView.findViewById(R.id.doc_status);
                card_code = itemView.findViewById(R.id.bp_code);

                doc_popup_menu = itemView.findViewById(R.id.doc_popup_menu);
                layoutView = itemView.findViewById(R.id.layoutView);
                layout_collapse_doc_copy = itemView.findViewById(R.id.layout_collapse_doc_copy);
                collapsed_layout_doc_copy = itemView.findViewById(R.id.collapsed_layout_doc_copy);
                arrow_collapse_doc_copy = itemView.findViewById(R.id.arrow_collapse_doc_copy);


                // New holders start with the collapsed section hidden, and on non-tablets the
                // duplicate due date stays hidden for the holder's lifetime.
                collapsed_layout_doc_copy.setVisibility(View.GONE);
                if (!isTablet)
                    document_due_date_duplicate.setVisibility(View.GONE);

            }
        }

    }

    /**
     * Called with the tapped document just before the dialog dismisses itself.
     */
    public interface OnOpenDocumentsListener {
        void OnOpenDocumentsSelected(DocumentCopyList.DocumentCopy selectedDocument);
    }
}
