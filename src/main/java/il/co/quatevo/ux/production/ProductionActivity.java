/*
 * Hosts the production screens in its "content" container and connects them with their dialogs. On
 * a fresh start, the launching intent's action picks the first fragment: production orders or
 * receipts from production. A restored instance keeps the fragments the system restored.
 * getProductionDetails loads one order with its lines and opens DialogProductionOrderDetails. The
 * dialogs call back into the public methods, which find fragments by their simple class name, the
 * same tag used when the fragments were added.
 */
package il.co.quatevo.ux.production;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import il.co.quatevo.BaseActivity;
import il.co.quatevo.R;
import il.co.quatevo.db.Constants;
import il.co.quatevo.old_lib.objects.production.ProductionOrder;
import il.co.quatevo.old_lib.objects.production.ProductionOrderDetails;
import il.co.quatevo.old_lib.tasks.production.TaskGetProductionOrderDetails;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductionActivity extends BaseActivity {
    public static final String ACTION_PRODUCTION_ORDER = "PRODUCTION_ORDER";
    public static final String ACTION_RECEIPT_FROM_PRODUCTION = "RECEIPT_FROM_PRODUCTION";
    /**
     * Kept so that a new detail request can cancel one that is still loading.
     */
    private TaskGetProductionOrderDetails mTaskGetProductionDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_production);
        Constants.initializeDrawer(this);

        Intent intent = getIntent();

        // Without an action, or with an unrecognised one, the container is left empty.
        if (savedInstanceState == null && intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                case ACTION_PRODUCTION_ORDER:
                    getSupportFragmentManager().beginTransaction().replace(R.id.content, new ProductionOrderFragment(), ProductionOrderFragment.class.getSimpleName()).commit();
                    break;
                case ACTION_RECEIPT_FROM_PRODUCTION:
                    getSupportFragmentManager().beginTransaction().replace(R.id.content, new ReceiptFromProductionFragment(), ReceiptFromProductionFragment.class.getSimpleName()).commit();
                    break;
            }
        }
    }

    public void getProductionDetails(int DocEntry) {
        // Cancelling a request that is still running keeps a slow earlier response from opening a
        // second dialog.
        if (mTaskGetProductionDetails != null && mTaskGetProductionDetails.getStatus() == AsyncTask.Status.RUNNING)
            mTaskGetProductionDetails.cancel(true);

        mTaskGetProductionDetails = new TaskGetProductionOrderDetails(this, response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // "Lines" is optional: when it is missing or empty the order gets an empty list,
                // and each line is kept only when its parcelJSONObject returns true.
                JSONArray jsonArray = jsonObject.optJSONArray("Lines");

                List<ProductionOrderDetails> productionDetails = new ArrayList<>();
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        ProductionOrderDetails productionDetailsObject = new ProductionOrderDetails();
                        if (productionDetailsObject.parcelJSONObject(jsonArray.get(i).toString()))
                            productionDetails.add(productionDetailsObject);
                    }
                }

                ProductionOrder productionOrder = new ProductionOrder();
                productionOrder.productionDetails = productionDetails;
                // "ProdOrder" is required: if it is missing, getJSONObject throws and the error is
                // only logged, and the dialog opens only when the order parses.
                JSONObject prodOrder = jsonObject.getJSONObject("ProdOrder");
                if (productionOrder.parcelJSONObject(prodOrder.toString()))
                    new DialogProductionOrderDetails(this, productionOrder).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
        mTaskGetProductionDetails.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, String.valueOf(DocEntry));
    }

    public void productionOrderUpdated() {
        ProductionOrderFragment productionOrderFragment = (ProductionOrderFragment) getSupportFragmentManager().findFragmentByTag(ProductionOrderFragment.class.getSimpleName());
        if (productionOrderFragment != null && productionOrderFragment.isAdded()) {
            // executeTask is called only when the fragment is found by its tag and still attached.
            productionOrderFragment.executeTask();
        }
    }

    public void receiptFromProductionCreated() {
        ReceiptFromProductionFragment receiptFromProductionFragment = (ReceiptFromProductionFragment) getSupportFragmentManager().findFragmentByTag(ReceiptFromProductionFragment.class.getSimpleName());
        if (receiptFromProductionFragment != null && receiptFromProductionFragment.isAdded()) {
            receiptFromProductionFragment.executeTask();
        }
    }

    /**
     * True only while the production-order fragment is attached; the order-details dialog uses
     * this to decide whether to offer the receipt button.
     */
    public boolean isProductionOrderInstance() {
        ProductionOrderFragment productionOrderFragment = (ProductionOrderFragment) getSupportFragmentManager().findFragmentByTag(ProductionOrderFragment.class.getSimpleName());
        return productionOrderFragment != null && productionOrderFragment.isAdded();
    }

    /**
     * The order travels as a Serializable argument under "productionOrder". The fragment replaces
     * the current one under the same tag without a back-stack entry, so
     * receiptFromProductionCreated can still find it.
     */
    public void goToReceiptFromProductionFragment(ProductionOrder productionOrder) {
        ReceiptFromProductionFragment receiptFromProductionFragment = new ReceiptFromProductionFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("productionOrder", productionOrder);

        receiptFromProductionFragment.setArguments(bundle);

        getSupportFragmentManager().beginTransaction().replace(R.id.content, receiptFromProductionFragment, ReceiptFromProductionFragment.class.getSimpleName()).commit();
    }
}
