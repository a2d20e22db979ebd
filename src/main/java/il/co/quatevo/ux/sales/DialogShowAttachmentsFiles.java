/*
 * Shows a dialog that lists the FileAttachment objects passed in the fragment arguments under
 * "array_attachments". onCreateView inflates the layout. onViewCreated reads the list, puts it in
 * a LinearLayoutManager RecyclerView through AttachmentFilesAdapter, shows an empty-state text
 * when there is nothing to list, and wires the close button to dismiss.
 */
package il.co.quatevo.ux.sales;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.adapters.AttachmentFilesAdapter;
import il.co.quatevo.old_lib.objects.FileAttachment;

import java.util.ArrayList;

/**
 * Lists the attachments passed as "array_attachments" (the reply of an attachment-list task);
 * tapping one downloads and opens it (AttachmentFilesAdapter).
 */
public class DialogShowAttachmentsFiles extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_show_attachments_files, container, false);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ArrayList<FileAttachment> attachments = null;
        if (getArguments() != null) {
            // The cast checks only that the value is an ArrayList. Its elements are not checked
            // until the adapter uses them.
            attachments = (ArrayList<FileAttachment>) getArguments().getSerializable("array_attachments");
        }
        // Missing arguments and a missing key both end here, so the adapter and the isEmpty check
        // never get null.
        if (attachments == null) {
            attachments = new ArrayList<>();
        }

        TextView emptyView = view.findViewById(R.id.dialog_show_attachments_empty);
        // The text is shown only for an empty list and is GONE otherwise, so it takes no space
        // next to the rows.
        emptyView.setVisibility(attachments.isEmpty() ? View.VISIBLE : View.GONE);

        RecyclerView recyclerView = view.findViewById(R.id.dialog_show_attachments_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new AttachmentFilesAdapter(attachments));

        view.findViewById(R.id.dialog_show_attachments_close).setOnClickListener(v -> dismiss());
    }
}
