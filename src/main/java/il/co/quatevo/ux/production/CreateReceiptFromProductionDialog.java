/*
 * Collects the fields for a receipt from a production order and sends them through
 * TaskCreateReceiptFromProduction: posting date, second reference, comments, journal remark,
 * quantity, transaction type and, when enabled, a batch number. The form is prefilled from the
 * ProductionOrder given to the constructor, with its planned quantity and today's date. Pressing
 * create first checks the batch field. It then builds a line JSON and a batch JSON from the
 * current view values and runs the task. A response carrying DocNum shows the number, tells the
 * hosting ProductionActivity to reload and closes the dialog.
 */
package il.co.quatevo.ux.production;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.objects.production.ProductionOrder;
import il.co.quatevo.old_lib.tasks.production.TaskCreateReceiptFromProduction;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.ux.utilities.ViewAnimationUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateReceiptFromProductionDialog extends AlertDialog {
    private Context mContext;
    private ProductionOrder mProductionOrder;
    private TextView docDate;
    private EditText ref2, comments, journalRemark, quantity;
    private Spinner mTransTypeSpinner;
    /**
     * Set by the spinner listener to "C" for the first entry or "R" for the second; it stays null
     * until that listener first fires.
     */
    private String transType;
    private LinearLayout batchLayoutContainer, selectBatchLayout;
    private EditText batch;
    private Button generateAutoBatch;
    private ScrollView mScrollView;
    private SharedPreferences mSettingsPreferences;

    public CreateReceiptFromProductionDialog(Context context, ProductionOrder productionOrder) {
        super(context);
        mContext = context;
        mProductionOrder = productionOrder;
        // Read for the batch-number switch, which gates both the batch section's visibility and
        // the empty-batch check.
        mSettingsPreferences = mContext.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        @SuppressLint("InflateParams")
        View mView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_create_receipt_from_production, null);

        initializeViews(mView);

        setView(mView);

        if (getWindow() != null)
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        setButton(BUTTON_POSITIVE, mContext.getString(R.string.common_create_document), (DialogInterface.OnClickListener) (dialog, which) -> {
        });
        setButton(BUTTON_NEUTRAL, getContext().getString(android.R.string.cancel), (DialogInterface.OnClickListener) null);
        // Back presses and outside touches are both blocked, so the form is left only through
        // cancel or a successful create.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        // Must run before getButton below: AlertDialog builds its buttons here, so earlier there
        // is no button to attach the handler to.
        super.onCreate(savedInstanceState);

        // Replaces the default click handling so the dialog stays open when validation fails
        Button positiveButton = getButton(BUTTON_POSITIVE);
        positiveButton.setOnClickListener(v -> createDocument());
    }

    private void initializeViews(View view) {
        docDate = view.findViewById(R.id.receipt_production_select_date);
        ref2 = view.findViewById(R.id.receipt_production_ref2);
        comments = view.findViewById(R.id.receipt_production_comments);
        journalRemark = view.findViewById(R.id.receipt_production_journal_memo);
        quantity = view.findViewById(R.id.receipt_production_quantity);
        mTransTypeSpinner = view.findViewById(R.id.receipt_production_trans_type);
        batchLayoutContainer = view.findViewById(R.id.layout_batch_container);
        selectBatchLayout = view.findViewById(R.id.layout_select_batch);
        batch = view.findViewById(R.id.receipt_production_batch);
        generateAutoBatch = view.findViewById(R.id.generate_auto_batch);
        mScrollView = view.findViewById(R.id.scroll_receipt_order);

        docDate.setText(AppUtils.getTodayDate());
        // The picker always opens on today, not on the date in the field, and its maximum is now,
        // so no future date can be picked; the result is written as dd/MM/yyyy.
        docDate.setOnClickListener(v -> {
            final Calendar c = Calendar.getInstance();
            DatePickerDialog dateDialog = new DatePickerDialog(mContext, (view1, year, monthOfYear, dayOfMonth) -> {
                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, monthOfYear);
                c.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                @SuppressLint("SimpleDateFormat")
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                String currentDateandTime = sdf.format(c.getTime());

                docDate.setText(currentDateandTime);
            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            dateDialog.show();
            dateDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        });

        // PlannedQty is formatted as text, so a planned quantity of 5 shows as "5.0".
        quantity.setText(String.format("%s", mProductionOrder.PlannedQty));

        String [] values = {
                getContext().getString(R.string.receipt_production_trans_type_complete),
                getContext().getString(R.string.receipt_production_trans_type_reject)};
        ArrayAdapter<String> statusAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, values);
        mTransTypeSpinner.setAdapter(statusAdapter);
        mTransTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch(position) {
                    case 0: transType = "C"; break;
                    case 1: transType = "R"; break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Shown only when the order's item has batches and the batch setting is on; createDocument
        // repeats this same test before requiring a batch.
        if (mProductionOrder.HasBatch && mSettingsPreferences.getBoolean("enable_support_bach_numbers", false))
            batchLayoutContainer.setVisibility(View.VISIBLE);
        else
            batchLayoutContainer.setVisibility(View.GONE);

        generateAutoBatch.setOnClickListener(v -> {
            // Builds the batch from the current time as day, month, year, hours, minutes, seconds
            // and then milliseconds in at least two digits, giving 16 digits, or 17 once the
            // milliseconds reach 100.
            SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyyHHmmssSS", Locale.getDefault());
            String currentDateandTime = sdf.format(Calendar.getInstance().getTime());

            batch.setText(currentDateandTime);
        });
    }

    private void createDocument() {
        // With the batch section showing and its text blank, the form scrolls to its bottom and
        // runs the error animation on the batch row instead of sending.
        if (mProductionOrder.HasBatch && mSettingsPreferences.getBoolean("enable_support_bach_numbers", false) && batch.getText().toString().trim().isEmpty()) {
            mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
            ViewAnimationUtils.animateErrorView(selectBatchLayout);
        } else {
            // The batch JSON is sent even when the batch section is hidden. The varargs go as
            // comments, date, journal remark and second reference, in that order, and only the
            // last is not trimmed.
            new TaskCreateReceiptFromProduction(getContext(), getLinesDetails(mProductionOrder), getBatchList(mProductionOrder.ItemCode), response -> {
                try {
                    // The response must hold an integer "DocNum". If it doesn't, the error is
                    // logged and shown, and the dialog stays open.
                    JSONObject responseJsonObject = new JSONObject(response);
                    int DocNum = responseJsonObject.getInt("DocNum");
                    AppUtils.showAlertDialog(getContext(), mContext.getString(R.string.common_create_doc_num, DocNum));

                    ((ProductionActivity) mContext).receiptFromProductionCreated();

                    dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Shows the raw response text when it is not blank, and the parser's message
                    // otherwise.
                    AppUtils.showAlertDialog(getContext(), response != null && !response.trim().isEmpty() ? response : e.getMessage());
                }
            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, comments.getText().toString().trim(), docDate.getText().toString(), journalRemark.getText().toString().trim(), ref2.getText().toString());
        }
    }

    /**
     * Combines the order's DocNum as BaseRef, the quantity field as a string and the current
     * transType. A null transType removes the TranType key instead of storing null, and a put
     * failure is only logged, keeping the keys set before it.
     */
    private JSONObject getLinesDetails(ProductionOrder productionOrder) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("BaseRef", productionOrder.DocNum);
            jsonObject.put("Quantity", getQuantity());
            jsonObject.put("TranType", transType);
            jsonObject.put("ItemCode", productionOrder.ItemCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    private JSONObject getBatchList(String itemCode) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ItemCode", itemCode);
            jsonObject.put("SerialNumber", batch.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Blank input falls back to "1.0"; any other text is sent as typed, with no numeric check
     * here.
     */
    private String getQuantity() {
        String quantityValue = quantity.getText().toString().trim();
        if (quantityValue.isEmpty()) quantityValue = "1.0";

        return quantityValue;
    }
}
