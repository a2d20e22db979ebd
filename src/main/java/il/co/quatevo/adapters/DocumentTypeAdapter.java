/*
 * Lists document types as rows of checkboxes, each labelled with the type's name, and writes every
 * toggle back to that DocumentType's checked field. The rows are built in code rather than
 * inflated: each is a full-width LinearLayout holding one full-width CheckBox. The caller's list
 * is used directly, so after the user toggles boxes the checked flags can be read from it.
 */
package il.co.quatevo.adapters;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.objects.DocumentType;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.util.List;

public class DocumentTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<DocumentType> mDataSet;

    public DocumentTypeAdapter(List<DocumentType> dataSet) {
        this.mDataSet = dataSet;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(new LinearLayout(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        DocumentType documentType = mDataSet.get(position);
        viewHolder.checkBox.setText(documentType.documentName);
        // The old listener is dropped before the new one is attached.
        viewHolder.checkBox.setChecked(documentType.checked);

        viewHolder.checkBox.setOnCheckedChangeListener(null);

        // Uses the holder's current position so a moved row updates the right DocumentType.
        viewHolder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> mDataSet.get(viewHolder.getAdapterPosition()).checked = isChecked);
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row is the same kind, so any constant works.
        return 1;
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout linearLayout;
        CheckBox checkBox;

        public ViewHolder(View itemView) {
            super(itemView);
            linearLayout = (LinearLayout) itemView;
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // Padding of 8dp top and bottom and 16dp on the sides, converted to pixels for this
            // screen's density.
            int paddingDp = AppUtils.dp2px(itemView.getContext(), 8);
            int paddingSideDp = AppUtils.dp2px(itemView.getContext(), 16);
            linearLayout.setPadding(paddingSideDp, paddingDp, paddingSideDp, paddingDp);

            checkBox = new CheckBox(itemView.getContext());
            checkBox.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // Keeps the label at the left and vertically centred within the padded row.
            checkBox.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            linearLayout.addView(checkBox);
        }
    }
}
