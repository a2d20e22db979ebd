/*
 * Binds a list of CollectionObj rows to collection_item cards showing dates, card name and
 * document number. At construction it gathers the saved documents held by the activity's
 * SavedDocument, sale entries followed by stock entries. A row whose DocNum matches one of them
 * shows a button that opens CollectionFragment with that entry's docEntry as an argument. The
 * collection button fetches the document's details through one of two background tasks, writes the
 * doc type, result and order flag to the "Temp_values" preferences, and then swaps in a
 * CollectionFragment that gets no arguments. The activity must be a BaseActivity for the
 * constructor and a CollectionActivity for either fragment swap.
 */
package il.co.quatevo.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.BaseActivity;
import il.co.quatevo.R;
import il.co.quatevo.db.Constants;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.objects.DocumentType;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.saved_documents.SavedDocument;
import il.co.quatevo.old_lib.saved_documents.SavedDocumentObject;
import il.co.quatevo.old_lib.tasks.Task_Get_Document_Details;
import il.co.quatevo.old_lib.tasks.stock_transfer.TaskGetStockTransferDetails;
import il.co.quatevo.ux.sales.BPDetails_Dialog;
import il.co.quatevo.ux.utilities.ViewAnimationUtils;
import il.co.quatevo.ux.wms.collection.CollectionActivity;
import il.co.quatevo.ux.wms.collection.CollectionFragment;
import il.co.quatevo.ux.wms.collection.CollectionObj;

import java.util.List;

public class CollectionDocumentCopyAdapter extends RecyclerView.Adapter<CollectionDocumentCopyAdapter.ViewHolder> {

    /**
     * Rows shown by the adapter, held by reference, so getItemCount follows whatever this list
     * holds.
     */
    private List<CollectionObj> mDataSet;
    /**
     * Sale-table entries followed by stock-table entries; both the bind and the save-button click
     * scan it from the end.
     */
    private List<SavedDocumentObject> savedDocumentList;
    private Activity mActivity;
    private boolean isTablet;
    private SavedDocument mSavedDocument;
    /**
     * Shared by all rows; each save-button click overwrites it with the docEntry of the matching
     * saved entry before the fragment arguments are built.
     */
    private long docEntry;

    public CollectionDocumentCopyAdapter(Activity context, List<CollectionObj> dataSet) {
        this.mDataSet = dataSet;
        this.mActivity = context;

        // Casting requires the hosting activity to be a BaseActivity, otherwise construction
        // throws ClassCastException.
        mSavedDocument = ((BaseActivity) mActivity).mSavedDocument;
        savedDocumentList = mSavedDocument.getCollectionSaleTable();
        // Stock entries go after sale entries, so the backward scans meet them first: when both
        // tables hold the same DocNum, the stock entry's docEntry is the one used.
        savedDocumentList.addAll(mSavedDocument.getCollectionStockTable());

    }

    @Override
    public CollectionDocumentCopyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the item view to its parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.collection_item, parent, false);

        return new CollectionDocumentCopyAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final CollectionObj collectionObj = mDataSet.get(position);
        holder.document_date.setText(collectionObj.DocDate);
        holder.document_due_date.setText(mActivity.getString(R.string.dcf_doc_delivery, collectionObj.DocDueDate));
        holder.card_name.setText(collectionObj.CardName);
        holder.document_number.setText(String.valueOf(collectionObj.DocNum));
        // The menu icon appears only when CardCode is non-null and non-empty, because its click
        // looks the card up by that code.
        holder.doc_popup_menu.setVisibility((collectionObj.CardCode != null && !collectionObj.CardCode.isEmpty()) ? View.VISIBLE : View.GONE);

        holder.doc_popup_menu.setOnClickListener(v -> {
            // The BPCard is looked up at click time, not at bind time, so the dialog shows the
            // stored card as it is when tapped.
            BPCard bpCardDb = new GeneralRoomHandler(mActivity.getApplication()).getBPCard(collectionObj.CardCode);
            new BPDetails_Dialog(mActivity, bpCardDb).show();
        });

        // Scans from the end. The first entry with a matching DocNum shows the save button and
        // stops the scan. Each non-matching entry met before it hides the button and the collapsed
        // section, so a later match leaves that section hidden. With an empty list both views are
        // hidden.
        if (savedDocumentList.isEmpty()) {
            holder.collapsed_layout_doc_copy.setVisibility(View.GONE);
            holder.saveDocBtn.setVisibility(View.GONE);
        }
        for (int i = savedDocumentList.size() - 1; i >= 0; --i) {
            if (collectionObj.DocNum == savedDocumentList.get(i).documentNumber) {
                holder.saveDocBtn.setVisibility(View.VISIBLE);
                break;
            } else {
                holder.collapsed_layout_doc_copy.setVisibility(View.GONE);
                holder.saveDocBtn.setVisibility(View.GONE);
            }
        }

        // The click repeats the backward scan rather than reusing the bind result, so it reads the
        // saved list as it stands at click time.
        holder.saveDocBtn.setOnClickListener(v -> {
            for (int i = savedDocumentList.size() - 1; i >= 0; --i) {
                if (collectionObj.DocNum == savedDocumentList.get(i).documentNumber) {
                    docEntry = savedDocumentList.get(i).docEntry;
                    break;
                }
            }

            Bundle args = new Bundle();
            // The fragment receives the saved docEntry under "$_id" and the row's DocType, as a
            // string, under "action".
            args.putLong("$_id", docEntry);
            args.putString("action", String.valueOf(collectionObj.DocType));

            final FragmentTransaction fragmentTransaction = ((CollectionActivity) mActivity).getSupportFragmentManager().beginTransaction();
            CollectionFragment collectionFragment = new CollectionFragment();
            collectionFragment.setArguments(args);
            // Replaces whatever fills fragments_container and adds a back-stack entry named after
            // the fragment class, so Back returns to this list.
            fragmentTransaction.replace(R.id.fragments_container, collectionFragment, "CollectionFragment");
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragmentTransaction.addToBackStack(CollectionFragment.class.getSimpleName());
            fragmentTransaction.commit();
        });

        // Alternating stripes: position 0 gets light grey 0xffeeeeee and position 1 white.
        // toggleSectionInput later overwrites this colour on the same card.
        holder.document_card_view.setCardBackgroundColor(position % 2 == 0 ? 0xffeeeeee : 0xffffffff);

        holder.collectionBtn.setOnClickListener(v -> {
            // The doc type is written before the task starts, so it is already stored when the
            // asynchronous callback navigates.
            mActivity.getSharedPreferences("Temp_values", Context.MODE_PRIVATE)
                    .edit()
                    .putInt("collection_copy_to_doc_type", collectionObj.DocType)
                    .apply();

            // isOrder selects the task, and the else-if covers every other row. The two tasks take
            // their parameters in different orders: (null, DocNum, DocType) for orders and
            // (DocNum, DocType, null) otherwise.
            if (collectionObj.isOrder()) {
                new Task_Get_Document_Details(
                        mActivity,
                        Constants.getActiveSalesMan(mActivity),
                        sorders -> {
                            // Navigation happens only inside the callback, after the fetched
                            // string is stored. apply() updates the in-memory preferences at once,
                            // so a later read sees the value even before the disk write ends.
                            mActivity.getSharedPreferences("Temp_values", Context.MODE_PRIVATE)
                                    .edit()
                                    .putString("collection_copy_to_json", sorders)
                                    .apply();

                            replaceToNextFragment(collectionObj);
                        }
                ).executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR,
                        null, String.valueOf(collectionObj.DocNum), String.valueOf(collectionObj.DocType)
                );

            } else if (!collectionObj.isOrder()) {

                // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
                // queuing on the default serial executor.
                new TaskGetStockTransferDetails(
                        mActivity,
                        sorders -> {
                            mActivity.getSharedPreferences("Temp_values", Context.MODE_PRIVATE)
                                    .edit()
                                    .putString("collection_copy_to_json", sorders)
                                    .apply();

                            replaceToNextFragment(collectionObj);

                        }
                ).executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR,
                        String.valueOf(collectionObj.DocNum), String.valueOf(collectionObj.DocType), null
                );
            }
        });

        holder.layout_collapse_doc_copy.setOnClickListener(view -> {
            // Closed drafts (IsDraft true and DocStatus "C") cannot be expanded. DocStatus is only
            // read when IsDraft is true.
            if (!(collectionObj.IsDraft && collectionObj.DocStatus.equals("C")))
                toggleSectionInput(holder.collapsed_layout_doc_copy, holder.arrow_collapse_doc_copy, holder.document_card_view, collectionObj);
        });

        // display target draft document if exists
        if (collectionObj.DocType == DocumentType.STOCK_TRANSFER_REQUEST || (collectionObj.DocType == DocumentType.ORDERS && collectionObj.TargetDraftDocument != null && !collectionObj.TargetDraftDocument.isEmpty())) {
            // STOCK_TRANSFER_REQUEST enters here without the TargetDraftDocument check. Only "P" and "C"
            // yield a summary. "P" gets a yellow-to-transparent fade and a red status icon, and
            // "C" gets an orange background and a green icon.
            final String draftSummary = getTargetDraftDocumentDetails(collectionObj.TargetDraftDocument);
            if (!draftSummary.isEmpty()) {
                // TargetDraftDocument is non-null here, because a null value yields an empty
                // summary and skips this branch.
                if (collectionObj.TargetDraftDocument.equals("P")) {
                    // RIGHT_LEFT places the first colour at the right edge, so the label is opaque
                    // yellow on the right and fades to transparent on the left.
                    GradientDrawable gd = new GradientDrawable(
                            GradientDrawable.Orientation.RIGHT_LEFT,
                            new int[]{0xFFFFDD00, 0x00000000});
                    holder.text_view_target_draft_document.setBackground(gd);
                    // Every branch of this block sets the doc_status colour filter, so a recycled
                    // holder never keeps the previous row's colour.
                    holder.doc_status.setColorFilter(Color.RED);

                } else {
                    holder.text_view_target_draft_document.setBackgroundColor(0xFFFFCC80);
                    holder.doc_status.setColorFilter(Color.GREEN);
                }
                holder.text_view_target_draft_document.setText(draftSummary);
                holder.text_view_target_draft_document.setVisibility(View.VISIBLE);
            } else {
                holder.text_view_target_draft_document.setVisibility(View.GONE);
                holder.doc_status.setColorFilter(Color.RED);
            }

        } else {
            holder.text_view_target_draft_document.setVisibility(View.GONE);
            holder.doc_status.setColorFilter(Color.RED);
        }
    }

    /**
     * Maps "P" to the open-target string and "C" to the closed-target string. Null or any other
     * value returns "", which the bind treats as having no summary.
     */
    private String getTargetDraftDocumentDetails(String draftTargetDocumentValue) {
        String requestCondition = "";
        if (draftTargetDocumentValue == null) return requestCondition;
        switch (draftTargetDocumentValue) {
            case "P":
                requestCondition = mActivity.getString(R.string.document_copy_draft_target_open);
                break;
            case "C":
                requestCondition = mActivity.getString(R.string.document_copy_draft_target_closed);
                break;
        }
        return requestCondition;
    }

    /**
     * Stores whether the row is an order, then swaps in a CollectionFragment that has no
     * arguments. Unlike the save-button path, this one sends its input only through "Temp_values".
     */
    private void replaceToNextFragment(CollectionObj collectionObj) {
        mActivity.getSharedPreferences("Temp_values", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("collection_copy_to_is_order", collectionObj.isOrder())
                .apply();

        final FragmentTransaction fragmentTransaction = ((CollectionActivity) mActivity).getSupportFragmentManager().beginTransaction();
        CollectionFragment collectionFragment = new CollectionFragment();
        // The tag equals the literal "CollectionFragment" used by the save-button path, because
        // getSimpleName returns the bare class name.
        fragmentTransaction.replace(R.id.fragments_container, collectionFragment, CollectionFragment.class.getSimpleName());
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // The back-stack entry name differs from the one the save-button path uses.
        fragmentTransaction.addToBackStack("CollectionDocCopyFragment");
        fragmentTransaction.commit();
    }

    @Override
    public int getItemCount() {
        // Only mDataSet decides the count; the saved-document list affects just which buttons are
        // visible.
        return mDataSet.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final CardView document_card_view;
        private final TextView document_date;
        private final TextView card_name;
        private final TextView document_due_date;
        private final TextView document_number;
        private final TextView total_of_document;
        private final LinearLayout layoutView;
        private final Button collectionBtn;
        private final ImageView saveDocBtn;
        private final LinearLayout layout_collapse_doc_copy;
        private final LinearLayout collapsed_layout_doc_copy;
        private final ImageView arrow_collapse_doc_copy;
        private final ImageView doc_popup_menu;
        private final TextView text_view_target_draft_document;
        private final ImageView doc_status;

        public ViewHolder(View view) {
            super(view);
            document_card_view = view.findViewById(R.id.document_card_view);
            document_date = view.findViewById(R.id.document_date);
            document_due_date = view.findViewById(R.id.document_due_date);
            card_name = view.findViewById(R.id.bp_name);
            document_number = view.findViewById(R.id.document_number);
            total_of_document = view.findViewById(R.id.total_of_document);
            layoutView = view.findViewById(R.id.layoutView);
            text_view_target_draft_document = view.findViewById(R.id.text_view_target_draft_document);
            // The view at save_doc_btn must be an ImageButton, or this cast throws
            // ClassCastException even though the field is typed ImageView.
            saveDocBtn = (ImageButton) view.findViewById(R.id.save_doc_btn);
            doc_status = view.findViewById(R.id.doc_status);

            collectionBtn = view.findViewById(R.id.collection_btn);

            layout_collapse_doc_copy = view.findViewById(R.id.layout_collapse_doc_copy);
            collapsed_layout_doc_copy = view.findViewById(R.id.collapsed_layout_doc_copy);
            arrow_collapse_doc_copy = view.findViewById(R.id.arrow_collapse_doc_copy);
            doc_popup_menu = view.findViewById(R.id.doc_popup_menu);
        }
    }

    /**
     * Uses the arrow's rotation as the expanded state: 0 means collapsed, so it expands the
     * section and turns the arrow to 180; any other angle collapses it and turns the arrow back to
     * 0. The card becomes grey_200 while expanded and white once collapsed.
     */
    private void toggleSectionInput(View collapsed_layout_doc_copy, ImageView arrow_doc_copy, CardView document_card_view, CollectionObj collectionObj) {

        // Rotation is read before the 250 ms animation runs. A second tap during the animation
        // sees an in-between angle such as 90, so it collapses the section and rotates the arrow
        // back to 0.
        boolean show = arrow_doc_copy.getRotation() == 0;
        arrow_doc_copy.animate().setDuration(250).rotation(arrow_doc_copy.getRotation() == 0 ? 180 : 0);
        if (show) {
            ViewAnimationUtils.expand(collapsed_layout_doc_copy);
        } else {
            ViewAnimationUtils.collapse(collapsed_layout_doc_copy);
        }

        int colorFrom = ContextCompat.getColor(mActivity, R.color.grey_200);
        document_card_view.setCardBackgroundColor(show ? colorFrom : 0xffffffff);

    }

}
