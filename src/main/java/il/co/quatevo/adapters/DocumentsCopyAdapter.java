/*
 * Binds each DocumentCopy in the list to a card row, sets labels, lock icon, attachment button and
 * draft badge from its fields, and shows or hides the edit, view, copy-to and pick-list buttons by
 * host activity, status and type. Taps start background tasks that fetch the document's HTML,
 * details or attachments; the edit and duplicate paths store the fetched JSON in the Temp_values
 * preferences and then start Sales. The expanded state lives on the DocumentCopy itself
 * (setCollapse), so a recycled row is redrawn in the state its item last had. setDataSet swaps the
 * whole list and redraws every row.
 */
package il.co.quatevo.adapters;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.ApplicationLoader;
import il.co.quatevo.R;
import il.co.quatevo.db.Constants;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.objects.DocumentType;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.DocumentCopyList.DocumentCopy;
import il.co.quatevo.old_lib.tasks.Task_Get_Document_Attachment_Files_List;
import il.co.quatevo.old_lib.tasks.Task_Get_Document_Details;
import il.co.quatevo.old_lib.tasks.Task_Get_Document_HTML;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.ux.calendar.CalendarActivityList;
import il.co.quatevo.ux.reports.Reports;
import il.co.quatevo.ux.sales.BPDetails_Dialog;
import il.co.quatevo.ux.sales.DialogCopyTo;
import il.co.quatevo.ux.sales.Sales;
import il.co.quatevo.ux.sales.SalesUtils;
import il.co.quatevo.ux.service.ServiceActivity;
import il.co.quatevo.ux.utilities.ViewAnimationUtils;
import il.co.quatevo.ux.wms.PickListActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DocumentsCopyAdapter extends RecyclerView.Adapter<DocumentsCopyAdapter.ViewHolder> {

    private SetNewBPCard listener;
    private Activity mActivity;
    /**
     * Read once from the is_tablet resource; the ViewHolder constructor uses it to hide the
     * duplicate due date on phones.
     */
    private boolean isTablet;
    /**
     * Holds the list reference passed in, not a copy; setDataSet replaces it, and getItemCount and
     * onBindViewHolder read it directly.
     */
    private List<DocumentCopy> mDataSet;

    public DocumentsCopyAdapter(Activity activity, ArrayList<DocumentCopy> mDocumentCopyDataSnapshot) {
        this.mActivity = activity;
        this.mDataSet = mDocumentCopyDataSnapshot;
        isTablet = activity.getResources().getBoolean(R.bool.is_tablet);
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.document_copy_item, parent, false);

        // The holder reads the inflated layout's height here, before any binding can zero it.
        return new ViewHolder(v);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        final DocumentCopy documentCopy = mDataSet.get(position);

        holder.document_date.setText(documentCopy.getDocDate());

        // DocType is a string, so the numbers are compared as text: "1" gets the valid-for label,
        // "4" the due-date label, and any other value, such as "17", the delivery label.
        if (documentCopy.getDocType().equals(String.valueOf(1))) {
            holder.document_due_date.setText(mActivity.getString(R.string.dcf_doc_valid_for, documentCopy.getDocDueDate()));
        } else if (documentCopy.getDocType().equals(String.valueOf(4))) {
            holder.document_due_date.setText(mActivity.getString(R.string.dcf_doc_due_date, documentCopy.getDocDueDate()));
        } else {
            holder.document_due_date.setText(mActivity.getString(R.string.dcf_doc_delivery, documentCopy.getDocDueDate()));
        }

        // All three branches put the raw due date, without a label, into the duplicate field; the
        // holder hides that field on phones.
        if (documentCopy.getDocType().equals(String.valueOf(1))) {
            holder.document_due_date_duplicate.setText(documentCopy.getDocDueDate());
        } else if (documentCopy.getDocType().equals(String.valueOf(4))) {
            holder.document_due_date_duplicate.setText(documentCopy.getDocDueDate());
        } else {
            holder.document_due_date_duplicate.setText(documentCopy.getDocDueDate());
        }

        // Confirmed documents get bold text in the accent colour, unconfirmed ones default text in
        // dark grey; all three properties are set each time so a recycled row keeps nothing from
        // its last item.
        holder.document_confirmation.setText(documentCopy.isConfirmed() ? mActivity.getString(R.string.documentCopyFragment_doc_confirmed) : mActivity.getString(R.string.documentCopyFragment_doc_not_confirmed));
        holder.document_confirmation.setTypeface(documentCopy.isConfirmed() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        holder.document_confirmation.setTextColor(documentCopy.isConfirmed() ? ContextCompat.getColor(mActivity, R.color.accent_pressed_pink) : Color.DKGRAY);

        holder.document_num_at_card.setText(documentCopy.getNumAtCard());
        // An empty customer reference hides the view; getNumAtCard must not return null here.
        holder.document_num_at_card.setVisibility(documentCopy.getNumAtCard().isEmpty() ? View.GONE : View.VISIBLE);
        holder.card_name.setText(documentCopy.getCardName());
        holder.card_code.setText(mActivity.getString(R.string.dcf_bp_code, documentCopy.getCardCode()));
        // Only status "O" shows the open lock; every other status shows the closed one.
        holder.doc_status.setImageResource(documentCopy.getDocStatus().equals("O") ? R.drawable.ic_lock_open_black_24dp : R.drawable.ic_lock_black_24dp);

        holder.document_number.setText(String.valueOf(documentCopy.getDocNum()));
        holder.total_of_document.setText(String.valueOf(documentCopy.getDocTotal()));
        holder.doc_comment.setText(documentCopy.getComments());
        // An AtcEntry of 0 means no attachment; INVISIBLE keeps the button's space, so the row
        // layout does not shift.
        holder.attachments_btn.setVisibility(documentCopy.getAtcEntry() != 0 ? View.VISIBLE : View.INVISIBLE);
        // These three lines restore the expanded or collapsed look from the model flag, since
        // toggleSectionInput only changes the views of the row tapped.
        holder.document_card_view.setCardBackgroundColor(documentCopy.isCollapse() ? 0xffeeeeee : 0xffffffff);
        holder.collapsed_layout_doc_copy.setVisibility(documentCopy.isCollapse() ? View.VISIBLE : View.GONE);
        holder.arrow_collapse_doc_copy.setRotation(documentCopy.isCollapse() ? 180 : 0);

        // Closed modify drafts are hidden
        holder.setItemVisibility(documentCopy.getDocStatus().equals("C") && documentCopy.isModifyDraft());

        // In the pick-list screen only the pick-list button is offered; edit, view and copy-to are
        // hidden.
        if (mActivity instanceof PickListActivity) {
            holder.document_pick_list.setVisibility(View.VISIBLE);
            holder.document_edit.setVisibility(View.GONE);
            holder.document_view.setVisibility(View.GONE);
            holder.document_copy_to.setVisibility(View.GONE);
        } else {
            holder.document_pick_list.setVisibility(View.GONE);

            // Edit is shown for open documents of type "1" or "2", and for open modify drafts of
            // any type; closed documents never get it.
            if (documentCopy.getDocStatus().equals("O") &&
                    (documentCopy.getDocType().equals("1") ||
                            documentCopy.getDocType().equals("2"))) {
                holder.document_edit.setVisibility(View.VISIBLE);
            } else if (documentCopy.getDocStatus().equals("O") &&
                    documentCopy.isModifyDraft()) {
                holder.document_edit.setVisibility(View.VISIBLE);
            } else {
                holder.document_edit.setVisibility(View.GONE);
            }

            // Copy-to is hidden for modify drafts and closed documents; for the rest it shows when
            // SalesUtils allows the type, and type "4" is shown even when it does not.
            if (documentCopy.isModifyDraft()) {
                holder.document_copy_to.setVisibility(View.GONE);
            } else {
                if (documentCopy.getDocStatus().equals("C")) {
                    holder.document_copy_to.setVisibility(View.GONE);
                } else {
                    if (SalesUtils.getInstance(holder.itemView.getContext()).canCopyToDocument(documentCopy.getDocType())) {
                        holder.document_copy_to.setVisibility(View.VISIBLE);
                    } else {
                        if (documentCopy.getDocType().equals(String.valueOf(4))) {
                            holder.document_copy_to.setVisibility(View.VISIBLE);
                        } else {
                            holder.document_copy_to.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }

        // This runs after the pick-list branch, so the view button stays hidden in
        // PickListActivity and is shown everywhere else.
        holder.document_view.setVisibility(mActivity instanceof PickListActivity ? View.GONE : View.VISIBLE);
        holder.document_view.setOnClickListener(v -> {

            // The flag is true only for a type "2" document whose target draft is "P"; a null or
            // empty target leaves it false.
            boolean target_drat_open = false;
            if (documentCopy.getDocType().equals(String.valueOf(2)) &&
                    documentCopy.getTargetDraftDocument() != null && !documentCopy.getTargetDraftDocument().isEmpty()) {
                target_drat_open = documentCopy.getTargetDraftDocument().equals("P");
            }

            // Runs on the shared thread pool, so taps on several rows can fetch documents at the
            // same time.
            new Task_Get_Document_HTML(mActivity, documentCopy.getDocType(), String.valueOf(documentCopy.getDocNum()), documentCopy.getCardCode(), documentCopy.getDocStatus(), false, target_drat_open, documentCopy.isModifyDraft(), null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "theToken", String.valueOf(documentCopy.getDocNum()), documentCopy.getDocType(), documentCopy.getDocStatus());
        });

        holder.document_edit.setOnClickListener(v -> {
            // The type string is parsed to an int for the permission check, so a non-numeric type
            // would throw NumberFormatException here.
            if (!DocumentType.getInstance().hasDocPermission(Integer.parseInt(documentCopy.getDocType())))
                AppUtils.showToast(ApplicationLoader.context, ApplicationLoader.context.getResources().getString(R.string.permissions_settings_activity_no_pemission_msg));
            else {
                // The callback saves the fetched JSON under document_copy_to_json before starting
                // Sales; apply updates the in-memory preferences at once, so the value is already
                // readable when the intent is sent.
                new Task_Get_Document_Details(mActivity, Constants.getActiveSalesMan(mActivity), (documentCopyJson -> {
                    SharedPreferences mSharedPreferences = mActivity.getSharedPreferences("Temp_values", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putString("document_copy_to_json", documentCopyJson).apply();

                    Intent intent = new Intent(mActivity, Sales.class);
                    // True only when the host is Reports; passed on to Sales.
                    intent.putExtra("onBackPressed", mActivity instanceof Reports);
                    intent.putExtra("isEdit", true);
                    // The type sent to Sales comes from the fetched JSON's doc.DocumentType, not
                    // from the row, and falls back to 1 when parsing fails.
                    intent.putExtra("document_copy_to_document_type", getDocTypeFromJson(documentCopyJson));
                    intent.putExtra("document_copy_to_sales_restore", true);
                    mActivity.startActivity(intent);

                })).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, String.valueOf(documentCopy.getDocNum()), documentCopy.getDocType(), documentCopy.isModifyDraft() ? "true" : "false");
            }
        });

        // The instanceof check matters because the button is hidden, not removed, outside
        // PickListActivity.
        holder.document_pick_list.setOnClickListener(v -> {
            if (mActivity instanceof PickListActivity)
                ((PickListActivity) mActivity).createPickList(documentCopy.getDocNum());
        });

        // Uses the same target-draft rule as the view button, so a type "2" row with target "P"
        // opens the dialog with the flag set.
        holder.document_copy_to.setOnClickListener(v -> {
            boolean target_drat_open = false;
            if (documentCopy.getDocType().equals(String.valueOf(2)) &&
                    documentCopy.getTargetDraftDocument() != null && !documentCopy.getTargetDraftDocument().isEmpty()) {
                target_drat_open = documentCopy.getTargetDraftDocument().equals("P");
            }
            new DialogCopyTo(holder.itemView.getContext(), Integer.valueOf(documentCopy.getDocType()), documentCopy.getDocNum(), documentCopy.isModifyDraft(), target_drat_open);
        });

        // Closed modify drafts ignore taps, so they never expand.
        holder.layout_collapse_doc_copy.setOnClickListener((View view) -> {
            if (documentCopy.isModifyDraft() && documentCopy.getDocStatus().equals("C")) {
                // Closed modify drafts can't be expanded
            } else {
                toggleSectionInput(holder.collapsed_layout_doc_copy, holder.arrow_collapse_doc_copy, holder.document_card_view, documentCopy);
            }
        });

        // The attachment list is fetched by AtcEntry, which is non-zero whenever this button is
        // visible.
        holder.attachments_btn.setOnClickListener(view -> new Task_Get_Document_Attachment_Files_List(mActivity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "token", String.valueOf(documentCopy.getAtcEntry())));

        // The badge applies only to type "2" rows with a target draft: "P" gets a gradient from
        // yellow to transparent, "C" a solid yellow, and "O" or an unknown code maps to an empty
        // label, which hides the badge.
        if (documentCopy.getDocType().equals(String.valueOf(2)) &&
                documentCopy.getTargetDraftDocument() != null && !documentCopy.getTargetDraftDocument().isEmpty()) {
            String targetDraft = getTargetDraftDocumentDetails(documentCopy.getTargetDraftDocument());
            if (!targetDraft.isEmpty()) {
                if(documentCopy.getTargetDraftDocument().equals("P")) {
                    GradientDrawable draftLayout = new GradientDrawable(
                            GradientDrawable.Orientation.RIGHT_LEFT,
                            new int[]{0xffffdd00, 0x00000000});
                    holder.text_view_target_draft_document.setBackground(draftLayout);
                }else{
                    holder.text_view_target_draft_document.setBackgroundColor(0xffffcc00);
                }

                holder.text_view_target_draft_document.setText(targetDraft);
                holder.text_view_target_draft_document.setVisibility(View.VISIBLE);
            } else {
                holder.text_view_target_draft_document.setVisibility(View.GONE);
            }

        }else{
            holder.text_view_target_draft_document.setVisibility(View.GONE);
        }

        // Looks up the business partner by the row's card code through the Room handler and shows
        // its details dialog.
        holder.doc_popup_menu.setOnClickListener(view -> {
            GeneralRoomHandler mGeneralRoomHandler = new GeneralRoomHandler(mActivity.getApplication());
            BPCard bpCard = mGeneralRoomHandler.getBPCard(documentCopy.getCardCode());
            BPDetails_Dialog bpDetailsDialog = new BPDetails_Dialog(mActivity, bpCard);
            bpDetailsDialog.show();
        });

        holder.youCanAlsoButton.setOnClickListener(view -> {
            popupYouCanAlsoMenu(holder.document_card_view, documentCopy);
        });

    }

    /**
     * Shrinks the card to 90% while the menu is open; the dismiss listener scales it back. The
     * three menu items use ids 0, 1 and 2, which the switch below matches.
     */
    private void popupYouCanAlsoMenu(View view, DocumentCopy documentCopy) {

        animateView(view, false);

        PopupMenu popup = new PopupMenu(mActivity, view);
        popup.getMenu().add(0, 0, 0, "הוסף פעילות");
        popup.getMenu().add(0, 1, 0, "הוסף קריאת שירות");
        popup.getMenu().add(0, 2, 0, mActivity.getString(R.string.documentCopyFragment_duplicate));
        //registering popup with OnMenuItemClickListener
        popup.setOnMenuItemClickListener(item -> {

            // Items 0 and 1 pass the row's DocumentCopy as a Serializable extra to the calendar
            // list and to the service screen with action SERVICE_CALL.
            switch (item.getItemId()) {
                case 0:
                    mActivity.startActivity(new Intent(mActivity, CalendarActivityList.class).putExtra("document_copy", (Serializable) documentCopy));
                    return true;
                case 1:
                    mActivity.startActivity(new Intent(mActivity, ServiceActivity.class).setAction("SERVICE_CALL").putExtra("document_copy", (Serializable) documentCopy));
                    return true;
                case 2:
                    // Duplicate fetches the details like edit does, but marks Sales as a first
                    // duplicate, with the row's type as both the base type and the target type and
                    // its number as the base number.
                    new Task_Get_Document_Details(mActivity, Constants.getActiveSalesMan(mActivity), (documentCopyJson -> {
                        SharedPreferences mSharedPreferences = mActivity.getSharedPreferences("Temp_values", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = mSharedPreferences.edit();
                        editor.putString("document_copy_to_json", documentCopyJson).apply();

                        Intent intent = new Intent(mActivity, Sales.class);
                        intent.putExtra("onBackPressed", mActivity instanceof Reports);
                        intent.putExtra("document_copy_from_documentHTML", true);
                        intent.putExtra("document_copy_to_document_base_type", Integer.valueOf(documentCopy.getDocType()));
                        intent.putExtra("document_copy_to_document_type", Integer.valueOf(documentCopy.getDocType()));
                        intent.putExtra("document_copy_to_document_base_number", Integer.valueOf(documentCopy.getDocNum()));
                        intent.putExtra("document_copy_to_sales_restore", true);
                        intent.putExtra("document_copy_to_first_duplicate", true);
                        mActivity.startActivity(intent);

                    })).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, String.valueOf(documentCopy.getDocNum()), documentCopy.getDocType(), documentCopy.isModifyDraft() ? "true" : "false");
                    break;
            }

            // Item 2 reaches this return after its break, so the listener reports false for it
            // while items 0 and 1 report true.
            return false;

        });
        //displaying the popup
        popup.show();
        // Restores the card to full size however the menu closes, whether by a pick or by tapping
        // outside.
        popup.setOnDismissListener(menu -> animateView(view, true));
    }

    /**
     * press true scales back to 1 and press false shrinks to 0.9, both over 200 ms; the animator
     * is posted to the UI thread through ApplicationLoader.
     */
    private void animateView(View view, boolean press) {
        ApplicationLoader.runOnUIThread(() -> {

            PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", press ? 1f : 0.9f);
            PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", press ? 1f : 0.9f);
            ObjectAnimator set = ObjectAnimator.ofPropertyValuesHolder(view, scaleX, scaleY);
            set.setDuration(200);
            set.start();
        });
    }

    /**
     * Maps a target-draft code to badge text: "C" and "P" get their strings, and "O" or anything
     * else returns "", which onBindViewHolder treats as no badge.
     */
    private String getTargetDraftDocumentDetails(String target_drat_document) {
        switch (target_drat_document) {
            case "O": //Open
                return "";
            case "C": //Close
                return mActivity.getString(R.string.document_copy_draft_target_closed);
            case "P": //Open
                return mActivity.getString(R.string.document_copy_draft_target_open);
            default:
                return "";
        }
    }

    /**
     * Reads doc.DocumentType from the fetched JSON; for example {"doc":{"DocumentType":17}}
     * returns 17. Malformed JSON, a missing key or a non-int value is caught, logged, and returns
     * 1.
     */
    private int getDocTypeFromJson(String documentCopyJson) {

        try {
            JSONObject docTypeCopyTo = new JSONObject(documentCopyJson);
            return docTypeCopyTo.getJSONObject("doc").getInt("DocumentType");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * Redraws every row because the whole list reference changes and no item-level diff is kept.
     */
    public void setDataSet(List<DocumentCopy> mDocumentCopyDataSnapshot) {
        this.mDataSet = mDocumentCopyDataSnapshot;
        notifyDataSetChanged();
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Counts every item, hidden closed modify drafts included; those rows exist but have zero
        // size.
        return mDataSet.size();
    }

    /**
     * Uses the arrow's current rotation as the state: only exactly 0 counts as collapsed and leads
     * to an expand, and the arrow is animated to 180 over 250 ms.
     */
    private void toggleSectionInput(View bodySection, View arrowButton, CardView cardView, DocumentCopy documentCopy) {
        boolean show = arrowButton.getRotation() == 0;
        arrowButton.animate().setDuration(250).rotation(arrowButton.getRotation() == 0 ? 180 : 0);

        // Stored on the model so that onBindViewHolder restores this state when the row is
        // recycled or redrawn.
        documentCopy.setCollapse(show);
        if (show) {
            ViewAnimationUtils.expand(bodySection);
        } else {
            ViewAnimationUtils.collapse(bodySection);
        }

        cardView.setCardBackgroundColor(show ? ContextCompat.getColor(mActivity, R.color.grey_200) : 0xffffffff);


    }

    /**
     * Callback contract for a picked business partner, passing its code and name; the adapter
     * declares a listener field of this type.
     */
    public interface SetNewBPCard {

        /**
         * Called when a business partner is picked.
         *
         * @param code the business partner code
         * @param name the business partner name
         */
        void onPickBPCard(String code, String name);

    }

    // ViewHolder item layout view for a document copy item
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView document_date;
        TextView document_due_date;
        TextView document_due_date_duplicate;
        TextView document_confirmation;
        TextView document_num_at_card;
        TextView document_number;
        TextView total_of_document;
        TextView doc_comment;
        TextView text_view_target_draft_document;
        ImageView doc_status;
        ImageButton attachments_btn;
        TextView card_name;
        TextView card_code;
        Button document_edit;
        Button document_view;
        Button document_copy_to;
        Button document_pick_list;
        Button youCanAlsoButton;
        CardView document_card_view;
        LinearLayout layout_collapse_doc_copy;
        LinearLayout collapsed_layout_doc_copy;
        ImageView arrow_collapse_doc_copy;
        /**
         * The view whose size setItemVisibility zeroes to hide a row.
         */
        LinearLayout layoutView;
        ImageButton doc_popup_menu;
        /**
         * The layout's original height, captured at creation so a row hidden earlier can get it
         * back when reused for a visible item.
         */
        int layoutViewHeight;

        /**
         * Instantiates a new View holder.
         *
         * @param itemView the item view
         */
        public ViewHolder(View itemView) {
            // ViewHolder is an inner class so that it can read the adapter's isTablet field.
            super(itemView);
            document_card_view = itemView.findViewById(R.id.document_card_view);
            document_date = itemView.findViewById(R.id.document_date);
            document_due_date = itemView.findViewById(R.id.document_due_date);
            document_due_date_duplicate = itemView.findViewById(R.id.document_due_date_duplicate);
            document_confirmation = itemView.findViewById(R.id.document_confirmation);
            document_num_at_card = itemView.findViewById(R.id.document_number_at_card);
            card_name = itemView.findViewById(R.id.bp_name);
            document_number = itemView.findViewById(R.id.document_number);
            total_of_document = itemView.findViewById(R.id.total_of_document);
            doc_comment = itemView.findViewById(R.id.doc_comment);
            text_view_target_draft_document = itemView.findViewById(R.id.text_view_target_draft_document);
            attachments_btn = itemView.findViewById(R.id.doc_copy_attachments_btn);
            doc_status = itemView.findViewById(R.id.doc_status);
            card_code = itemView.findViewById(R.id.bp_code);
            doc_popup_menu = itemView.findViewById(R.id.doc_popup_menu);
            layoutView = itemView.findViewById(R.id.layoutView);
            // Must be read before setItemVisibility ever sets the height to 0, or a reused holder
            // would restore 0 instead of the real height.
            layoutViewHeight = layoutView.getLayoutParams().height;
            // The edit button is the view with id document_copy_options_dialog_copy_to_cv, while
            // copy-to uses document_copy_options_dialog_copy_to.
            document_edit = itemView.findViewById(R.id.document_copy_options_dialog_copy_to_cv);
            document_view = itemView.findViewById(R.id.document_copy_options_dialog_view_document_cv);
            document_copy_to = itemView.findViewById(R.id.document_copy_options_dialog_copy_to);
            document_pick_list = itemView.findViewById(R.id.document_copy_options_pick_list);
            youCanAlsoButton = itemView.findViewById(R.id.document_copy_options_you_can_also);
            layout_collapse_doc_copy = itemView.findViewById(R.id.layout_collapse_doc_copy);
            collapsed_layout_doc_copy = itemView.findViewById(R.id.collapsed_layout_doc_copy);
            arrow_collapse_doc_copy = itemView.findViewById(R.id.arrow_collapse_doc_copy);
            // Starts collapsed; onBindViewHolder then sets the real visibility from the model's
            // collapse flag.
            collapsed_layout_doc_copy.setVisibility(View.GONE);
            if (!isTablet) {
                this.document_due_date_duplicate.setVisibility(View.GONE);
            }
        }

        /**
         * hidden sets GONE and a 0x0 size, so the RecyclerView gives the row no space; otherwise
         * the saved height and full width are restored.
         */
        private void setItemVisibility(boolean hidden) {
            // The cast requires layoutView to carry RecyclerView.LayoutParams, as it does when it
            // is the root of the item inflated into the RecyclerView.
            RecyclerView.LayoutParams param = (RecyclerView.LayoutParams) layoutView.getLayoutParams();
            int height = layoutViewHeight;
            // This branch restores the height read when the holder was created, so a holder
            // hidden earlier does not keep the zero size it was given here.
            if (!hidden) {
                param.height = height;
                param.width = RecyclerView.LayoutParams.MATCH_PARENT;
                layoutView.setVisibility(View.VISIBLE);
            } else {
                layoutView.setVisibility(View.GONE);

                param.height = 0;
                param.width = 0;
            }
            // Setting the params back makes the view request a new layout; changing the fields
            // alone would not resize the row.
            layoutView.setLayoutParams(param);
        }
    }
}
