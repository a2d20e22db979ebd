/*
 * Dialog fragment that lets the user edit five optional header values for a stock transfer:
 * comments, journal remarks, and the posting, due and document dates. The values are then handed
 * back to the hosting StockTransferActivity. Starting values arrive as fragment arguments in
 * onCreateView and are copied into the widgets by initializeViews once the view exists. After a
 * recreation they may be replaced by the saved dates in onViewStateRestored, which the framework
 * calls after onViewCreated. The three dates live both in fields and in their TextViews; the
 * pickers update both, while saveSettings reads only the TextViews.
 */
package il.co.quatevo.ux.wms;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.objects.BPCard;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DialogSettingsStockTransfer extends DialogFragment {

    /**
     * Read from the "mDocumentType" argument; it stays 0 when no arguments were set, and then the
     * due date row remains visible.
     */
    private int mDocumentType;
    private BPCard mSelectedBP;
    /**
     * Null means unset. The pickers keep the date fields in step with their labels, and only the
     * three dates are written to the saved instance state.
     */
    private String comments, journal_remarks, postingDate, dueDate, documentDate;
    private EditText std_edit_text_comments, std_edit_text_journal_remarks;
    private TextView std_text_view_posting_date, std_text_view_due_date, std_text_view_document_date;

    /**
     * Returns a bare instance. Callers supply values through setArguments before showing it, using
     * the keys read in onCreateView.
     */
    public static DialogSettingsStockTransfer getInstance() {
        return new DialogSettingsStockTransfer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog() is null when the fragment is not shown as a dialog, so any exception from
        // that call is caught here and the view still inflates. When a window exists, the soft
        // keyboard starts hidden.
        try {
            if (getDialog().getWindow() != null) {
                getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // getString returns null for an absent key, so missing values become null fields and are
        // shown later as empty text.
        if (getArguments() != null) {
            mDocumentType = getArguments().getInt("mDocumentType");
            mSelectedBP = (BPCard) getArguments().getSerializable("bpCard");
            comments = getArguments().getString("comments");
            journal_remarks = getArguments().getString("journal_remarks");
            postingDate = getArguments().getString("postingDate");
            dueDate = getArguments().getString("dueDate");
            documentDate = getArguments().getString("documentDate");
        }
        return inflater.inflate(R.layout.dialog_settings_stock_transfer, container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initializeViews(view);
    }

    private void initializeViews(View view) {

        std_edit_text_comments = view.findViewById(R.id.std_edit_text_comments);
        std_edit_text_journal_remarks = view.findViewById(R.id.std_edit_text_journal_remarks);
        std_text_view_posting_date = view.findViewById(R.id.std_text_view_posting_date);
        std_text_view_due_date = view.findViewById(R.id.std_text_view_due_date);
        std_text_view_document_date = view.findViewById(R.id.std_text_view_document_date);

        // No due date for this document type
        if (mDocumentType == 67) {
            view.findViewById(R.id.layout_due_date).setVisibility(View.GONE);
        }

        // Null fields become empty text here, and saveSettings turns empty text back into null, so
        // an unset value round-trips as null.
        std_edit_text_comments.setText(comments == null ? "" : comments);
        std_edit_text_journal_remarks.setText(journal_remarks == null ? "" : journal_remarks);
        std_text_view_posting_date.setText(postingDate == null ? "" : postingDate);
        std_text_view_due_date.setText(dueDate == null ? "" : dueDate);
        std_text_view_document_date.setText(documentDate == null ? "" : documentDate);

        view.findViewById(R.id.close_dialog).setOnClickListener(view1 -> dismiss());

        view.findViewById(R.id.save_settings).setOnClickListener(view1 -> saveSettings());

        // Disabling the label for 1000 ms ignores a quick second tap that would open two pickers.
        // The picker opens on today rather than on the date already shown. The chosen day is
        // written as dd/MM/yyyy in the device locale; for example, day 5 with month index 2 gives
        // 05/03 followed by the four-digit year.
        std_text_view_posting_date.setOnClickListener(v -> {
            v.setEnabled(false);
            v.postDelayed(() -> v.setEnabled(true), 1000);
            final Calendar cal = Calendar.getInstance();
            if (getActivity() != null) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), (view12, year, monthOfYear, dayOfMonth) -> {
                    cal.set(Calendar.YEAR, year);
                    cal.set(Calendar.MONTH, monthOfYear);
                    cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    std_text_view_posting_date.setText(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(cal.getTime()));
                    // The field is refreshed from the label so that onSaveInstanceState stores the
                    // picked value across recreation.
                    postingDate = std_text_view_posting_date.getText().toString();
                }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
                datePickerDialog.show();
            }
        });

        // Same pattern as the posting date. This label sits inside the row that is hidden for type
        // 67, so in that case it cannot be tapped.
        std_text_view_due_date.setOnClickListener(v -> {
            v.setEnabled(false);
            v.postDelayed(() -> v.setEnabled(true), 1000);
            final Calendar cal = Calendar.getInstance();
            if (getActivity() != null) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), (view12, year, monthOfYear, dayOfMonth) -> {
                    cal.set(Calendar.YEAR, year);
                    cal.set(Calendar.MONTH, monthOfYear);
                    cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    std_text_view_due_date.setText(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(cal.getTime()));
                    dueDate = std_text_view_due_date.getText().toString();
                }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
                datePickerDialog.show();
            }
        });

        // Same pattern again, for the document date, which is never hidden.
        std_text_view_document_date.setOnClickListener(v -> {
            v.setEnabled(false);
            v.postDelayed(() -> v.setEnabled(true), 1000);
            final Calendar cal = Calendar.getInstance();
            if (getActivity() != null) {
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), (view12, year, monthOfYear, dayOfMonth) -> {
                    cal.set(Calendar.YEAR, year);
                    cal.set(Calendar.MONTH, monthOfYear);
                    cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    std_text_view_document_date.setText(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(cal.getTime()));
                    documentDate = std_text_view_document_date.getText().toString();
                }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
                datePickerDialog.show();
            }
        });
    }

    /**
     * Only a StockTransferActivity host receives the values; with any other host the dialog just
     * closes.
     */
    private void saveSettings() {
        if (getActivity() instanceof StockTransferActivity) {

            // Comments and remarks are trimmed, so input made only of spaces counts as empty and
            // is sent as null.
            String comments = std_edit_text_comments.getText().toString().trim();
            String journal_remarks = std_edit_text_journal_remarks.getText().toString().trim();
            // Dates are read from the labels rather than the fields, so they match what is on
            // screen, including values restored in onViewStateRestored.
            String postingDate = std_text_view_posting_date.getText().toString();
            String dueDate = std_text_view_due_date.getText().toString();
            String documentDate = std_text_view_document_date.getText().toString();

            ((StockTransferActivity) getActivity()).setAdditionalSetting(
                    comments.isEmpty() ? null : comments,
                    journal_remarks.isEmpty() ? null : journal_remarks,
                    postingDate.isEmpty() ? null : postingDate,
                    dueDate.isEmpty() ? null : dueDate,
                    documentDate.isEmpty() ? null : documentDate
            );
        }
        // Closes in both cases, after the host has been updated.
        dismiss();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Only the three dates are stored under keys here; the comment and remark boxes are not
        // written to this bundle.
        outState.putString("postingDate", postingDate);
        outState.putString("dueDate", dueDate);
        outState.putString("documentDate", documentDate);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // savedInstanceState is null on first creation, so the argument values set in
        // initializeViews stay. After recreation, the saved dates replace them because this runs
        // after onViewCreated.
        if (savedInstanceState != null) {
            postingDate = savedInstanceState.getString("postingDate");
            dueDate = savedInstanceState.getString("dueDate");
            documentDate = savedInstanceState.getString("documentDate");

            std_text_view_posting_date.setText(postingDate == null ? "" : postingDate);
            std_text_view_due_date.setText(dueDate == null ? "" : dueDate);
            std_text_view_document_date.setText(documentDate == null ? "" : documentDate);
        }
    }
}
