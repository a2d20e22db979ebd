/*
 * Shows one production order's item, planned quantity, warehouse and detail lines, and lets the
 * user change quantity, status (P or R) and warehouse before saving through
 * TaskUpdateProductionOrder. Status and warehouse edits are written straight into the given
 * ProductionOrder as the user makes them. Planned quantity is read from its field only when saving
 * or when moving on to a receipt. The host Activity is cast to ProductionActivity for every
 * callback, so the dialog must be opened from that activity.
 */
package il.co.quatevo.ux.production;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.adapters.CustomDividerDecoration;
import il.co.quatevo.adapters.production.OrderDetailsAdapter;
import il.co.quatevo.old_lib.objects.Warehouse;
import il.co.quatevo.old_lib.objects.production.ProductionOrder;
import il.co.quatevo.old_lib.tasks.production.TaskUpdateProductionOrder;
import il.co.quatevo.ux.settings.DialogSelectWarehouse;

import java.util.ArrayList;
import java.util.List;

public class DialogProductionOrderDetails extends AlertDialog {
    private Activity activity;
    ProductionOrder productionOrder;
    TextView warehouseTextView;
    private TextView itemCode, itemName;
    private EditText plannedQuantity;
    private Spinner mStatusSpinner;
    private RecyclerView mRecyclerView;

    public DialogProductionOrderDetails(Activity activity, ProductionOrder productionOrder) {
        super(activity);
        this.activity = activity;
        this.productionOrder = productionOrder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        @SuppressLint("InflateParams") View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_production_order_details, null);

        initializeViews(view);

        setView(view);

        if (getWindow() != null)
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // The receipt button is added only while the production-order fragment is attached and the
        // order's status, as loaded, is "R".
        if (((ProductionActivity) activity).isProductionOrderInstance()) {
            if (productionOrder.Status.equals("R")) {
                setButton(BUTTON_POSITIVE, getContext().getString(R.string.go_to_receipt_from_production), (DialogInterface.OnClickListener) (dialogInterface, i) -> goToReceiptFromProductionFragment());
            }
        }

        super.onCreate(savedInstanceState);
    }

    private void initializeViews(View view) {
        itemCode = view.findViewById(R.id.production_details_item_code);
        itemName = view.findViewById(R.id.production_details_item_name);
        plannedQuantity = view.findViewById(R.id.production_details_planned_quantity);
        warehouseTextView = view.findViewById(R.id.production_details_warehouse);
        mRecyclerView = view.findViewById(R.id.pod_recycler_vew);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.addItemDecoration(new CustomDividerDecoration(10, 10));
        // The adapter gets the status string as loaded; later spinner changes assign a new string
        // to the order and do not reach it.
        mRecyclerView.setAdapter(new OrderDetailsAdapter(productionOrder.Status, productionOrder.productionDetails));

        itemCode.setText(String.format("%s", productionOrder.ItemCode));
        itemName.setText(String.format("%s", productionOrder.ItemName));
        plannedQuantity.setText(String.format("%s", productionOrder.PlannedQty));
        // Shown as "label: code" at first; after a warehouse pick it becomes "label: code name".
        warehouseTextView.setText(String.format("%s: %s", getContext().getString(R.string.common_warehouse), productionOrder.Warehouse));

        view.findViewById(R.id.close_dialog).setOnClickListener(v -> dismiss());

        view.findViewById(R.id.save_production_order_details).setOnClickListener(v -> save());

        mStatusSpinner = view.findViewById(R.id.status_spinner);
        List<String> values = new ArrayList<>();
        values.add(getContext().getString(R.string.production_status_p));
        values.add(getContext().getString(R.string.production_status_r));
        ArrayAdapter<String> statusAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, values);
        statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mStatusSpinner.setAdapter(statusAdapter);
        // Each selection overwrites productionOrder.Status directly, so the shared order object
        // changes even if the dialog is closed without saving.
        mStatusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch(position) {
                    case 0: productionOrder.Status = "P"; break;
                    case 1: productionOrder.Status = "R"; break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Any status other than "R", including "L", selects index 0; if the spinner then reports
        // that selection, the listener sets Status to "P".
        mStatusSpinner.setSelection(getStatusForSpinner(productionOrder.Status));

        // An order already at "R" is locked there, so it cannot be moved back to "P" from this
        // dialog.
        if (productionOrder.Status.equals("R")) mStatusSpinner.setEnabled(false);

        warehouseTextView.setOnClickListener(v -> new DialogSelectWarehouse(activity, new DialogSelectWarehouse.Callback() {
            @Override
            public void OnWarehouseSelected(Warehouse warehouse) {
                if (warehouse == null)
                    return;

                productionOrder.Warehouse = warehouse.getWhsCode();
                warehouseTextView.setText(String.format("%s: %s %s", getContext().getString(R.string.common_warehouse), warehouse.getWhsCode(), warehouse.getWhsName()));
            }
        }).show());
    }

    /**
     * Case-insensitive, so "r" gives 1; any unknown code falls to the default label, which shares
     * the "P" branch and gives 0.
     */
    private int getStatusForSpinner(String status) {
        switch (status.toUpperCase()) {
            default:
            case "P": return 0;
            case "R": return 1;
        }
    }

    private String getStatus(Context context, String status) {
        switch (status.toUpperCase()) {
            default: return "";
            case "P": return context.getString(R.string.production_status_p);
            case "L": return context.getString(R.string.production_status_l);
            case "R": return context.getString(R.string.production_status_r);
        }
    }

    /**
     * The parsed quantity is stored in the order before the task reads it. DocNum, quantity,
     * status and warehouse are sent as strings in that order, and the callback reloads the list
     * and closes regardless of the response text.
     */
    private void save() {
        productionOrder.PlannedQty = getPlannedQuantity();

        new TaskUpdateProductionOrder(getContext(), response -> {
            ((ProductionActivity) activity).productionOrderUpdated();
            dismiss();
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(productionOrder.DocNum), String.valueOf(productionOrder.PlannedQty), productionOrder.Status, productionOrder.Warehouse);
    }

    /**
     * Blank input becomes 1.0, so an empty field saves a quantity of 1; text that is not a number
     * makes Double.valueOf throw NumberFormatException.
     */
    private double getPlannedQuantity() {
        String sPlannedQuantity = plannedQuantity.getText().toString().trim();
        if (sPlannedQuantity.isEmpty()) sPlannedQuantity = "1.0";

        return Double.valueOf(sPlannedQuantity);
    }

    /**
     * The edited quantity and status "R" are set only on the object handed to the receipt screen;
     * no update task runs on this path.
     */
    private void goToReceiptFromProductionFragment() {
        productionOrder.PlannedQty = getPlannedQuantity();
        productionOrder.Status = "R";

        ((ProductionActivity) activity).goToReceiptFromProductionFragment(productionOrder);
    }
}
