/*
 * Shows a document's user-defined fields in a list the user can edit, with the fields and the
 * document type, number and receipt flag taken from the arguments. Save passes the adapter's
 * edited list to a receipt or a document update task and closes the dialog at once, without
 * waiting for the task to finish. Dismiss closes it without saving.
 */
package il.co.quatevo.ux.sales;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.adapters.UDFDocumentAdapter;
import il.co.quatevo.old_lib.objects.udf.DocumentUDF;
import il.co.quatevo.old_lib.tasks.udf.Task_UDF_Document_Update;
import il.co.quatevo.old_lib.tasks.udf.Task_UDF_Reciept_Update;

import java.util.ArrayList;

public class DialogUDFDocument extends DialogFragment {
    private ArrayList<DocumentUDF> mDataSet_udf;
    private int document_type;
    private int document_number;
    private boolean is_receipt;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Any exception from a missing dialog or window is caught and printed, so forcing the
        // keyboard open never stops the dialog from showing.
        try {
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments the list stays null, no adapter is set, and save does nothing but
        // close.
        if (getArguments() != null) {
            mDataSet_udf = (ArrayList<DocumentUDF>) getArguments().getSerializable("udf");
            document_type = getArguments().getInt("document_type");
            document_number = getArguments().getInt("document_number");
            is_receipt = getArguments().getBoolean("is_receipt");
        }
        return inflater.inflate(R.layout.document_html_udf_dialog, container);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView udf_recycler_view = view.findViewById(R.id.document_html_udf_dialog_recycler);
        ImageButton dismissButton = view.findViewById(R.id.udf_dialog_dismiss_btn);
        ImageButton saveButton = view.findViewById(R.id.udf_dialog_save_btn);

        udf_recycler_view.setHasFixedSize(true);
        udf_recycler_view.setLayoutManager(new LinearLayoutManager(getActivity()));

        if (mDataSet_udf != null)
            udf_recycler_view.setAdapter(new UDFDocumentAdapter(getActivity(), mDataSet_udf, false));

        dismissButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dismiss();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (udf_recycler_view.getAdapter() != null) {
                    // The receipt path sends the document number with a fixed second argument
                    // instead of document_type; the document path sends both values as strings.
                    if (is_receipt) {
                        new Task_UDF_Reciept_Update(getActivity(), ((UDFDocumentAdapter) udf_recycler_view.getAdapter()).getDataSet())
                                .execute(String.valueOf(document_number), "7");
                    } else {
                        new Task_UDF_Document_Update(getActivity(), ((UDFDocumentAdapter) udf_recycler_view.getAdapter()).getDataSet())
                                .execute(String.valueOf(document_number), String.valueOf(document_type));
                    }
                }
                // Closing here does not wait for the started task, which therefore runs after the
                // dialog has gone.
                dismiss();
            }
        });
    }
}
