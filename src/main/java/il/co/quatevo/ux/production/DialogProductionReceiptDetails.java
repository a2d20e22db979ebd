/*
 * Lists a production receipt's detail lines under a "content" title, in a layout built in code
 * rather than inflated. ReceiptDetailsAdapter is given this dialog together with the lines.
 * getProductionDetails forwards a DocEntry to the ProductionReceiptAdapter passed to the
 * constructor, and does nothing when that adapter is null.
 */
package il.co.quatevo.ux.production;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.adapters.CustomDividerDecoration;
import il.co.quatevo.adapters.production.ProductionReceiptAdapter;
import il.co.quatevo.adapters.production.ReceiptDetailsAdapter;
import il.co.quatevo.old_lib.objects.production.ProductionReceipt;
import il.co.quatevo.old_lib.utils.AppUtils;

public class DialogProductionReceiptDetails extends AlertDialog {
    private ProductionReceiptAdapter productionReceiptAdapter;
    private Context mContext;
    private ProductionReceipt productionReceipt;

    public DialogProductionReceiptDetails(Context context, ProductionReceipt productionReceipt, ProductionReceiptAdapter productionReceiptAdapter) {
        super(context);
        mContext = context;
        this.productionReceipt = productionReceipt;
        this.productionReceiptAdapter = productionReceiptAdapter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before super.onCreate because AlertDialog installs its content
        // there.
        setView(createViews());

        if (getWindow() != null)
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        super.onCreate(savedInstanceState);
    }

    public void getProductionDetails(int DocEntry) {
        if (productionReceiptAdapter != null)
            productionReceiptAdapter.getProductionDetails(mContext, DocEntry);
    }

    private LinearLayout createViews() {
        LinearLayout mainLayout = new LinearLayout(mContext);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView titleView = new TextView(mContext);
        // 10 dp is converted to pixels so the title padding keeps the same physical size on every
        // screen density.
        int padding = AppUtils.dp2px(mContext, 10);
        titleView.setPadding(padding, padding, padding, padding);
        titleView.setText(mContext.getString(R.string.content));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

        // The ScrollbarRecyclerView theme is wrapped around the context so that style reaches a
        // RecyclerView created in code.
        RecyclerView recyclerView = new RecyclerView(
                new ContextThemeWrapper(mContext, R.style.ScrollbarRecyclerView));
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new CustomDividerDecoration(10, 10));
        recyclerView.setAdapter(new ReceiptDetailsAdapter(this, productionReceipt.productionDetails));

        mainLayout.addView(titleView);
        mainLayout.addView(recyclerView);

        return mainLayout;
    }
}
