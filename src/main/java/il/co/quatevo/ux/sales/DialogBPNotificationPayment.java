/*
 * Shows a business partner's credit and payment status in a dialog. The caller passes a BPCard
 * under the "bpCard" argument, and onCreateView reads it. onViewCreated then builds a
 * GeneralRoomHandler, binds the views, fills the name, code and payment-terms name, and starts
 * TaskGetBPCumulativeBalance for the card code on the thread pool. The task's result string goes
 * to setBPCumulativeBalance, which fills the balance figures and the unpaid-cheques list. When the
 * host is the Sales activity and the limit is exceeded, it may also stop document creation.
 */
package il.co.quatevo.ux.sales;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import il.co.quatevo.R;
import il.co.quatevo.adapters.UnPaidChequesAdapter;
import il.co.quatevo.db.Constants;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.CreditLimit;
import il.co.quatevo.old_lib.objects.Obligo;
import il.co.quatevo.old_lib.tasks.TaskGetBPCumulativeBalance;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogBPNotificationPayment extends DialogFragment {
    /**
     * Set only by the one-argument constructor; it is the context given to the cheque list's
     * layout manager and adapter.
     */
    private Context mContext;
    private TextView cumulative_discount;
    private TextView cumulative_balance_tv;
    private TextView total_open_delivery_note_tv;
    private TextView total_open_invoices;
    private TextView total_open_orders_tv;
    private TextView checks_not_deposited;
    private TextView check_not_paid;
    private LinearLayout dropdownCheckesLayout;
    private ImageView dropDownIv;
    private RecyclerView recyclerView;
    private BPCard bpCard;
    private TextView bp_name_tv;
    private TextView bp_code_tv;
    private TextView obligo_tv;
    private TextView obligo_deviation;
    private TextView payment_terms_tv;
    private GeneralRoomHandler generalRoomHandler;


    /**
     * Fragments are re-created by the framework through this public no-argument constructor, which
     * leaves mContext unset.
     */
    public DialogBPNotificationPayment() {
    }

    public DialogBPNotificationPayment(Context context) {
        mContext = context;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // With no arguments bpCard stays null, and onViewCreated then binds the views but loads no
        // data.
        if (getArguments() != null)
            bpCard = (BPCard) getArguments().getSerializable("bpCard");

        return inflater.inflate(R.layout.sales_dialog_payment_notifications, container);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // requireNonNull throws NullPointerException if the fragment is not attached to an
        // activity at this point.
        Application application = Objects.requireNonNull(getActivity()).getApplication();
        generalRoomHandler = new GeneralRoomHandler(application);

        // Views must be bound before the texts below are set and before the balance callback can
        // run.
        initializeViews(view);

        // All three must be present, otherwise no database lookup or balance request is made and
        // the layout's own texts remain.
        if (bpCard != null && bpCard.getCardName() != null && bpCard.getCardCode() != null) {
            bp_name_tv.setText(bpCard.getCardName());
            bp_code_tv.setText(bpCard.getCardCode());


            // The payment-terms name comes from the local database, looked up by the card's
            // payment terms group number.
            CreditLimit creditLimit = generalRoomHandler.getCreditLimitDetails(
                    bpCard.getPaymentTermsGroupNum());

            payment_terms_tv.setText(creditLimit.getPaymentTermsGroupName());

            // The request runs asynchronously, so the balance fields keep their layout text until
            // the result reaches setBPCumulativeBalance.
            new TaskGetBPCumulativeBalance(getActivity(), result -> setBPCumulativeBalance(result))
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bpCard.getCardCode());

        }


    }

    private void initializeViews(View view) {
        cumulative_discount = view.findViewById(R.id.bp_cumulative_discount);
        cumulative_balance_tv = view.findViewById(R.id.sales_dialog_payment_notifications_Cumulative_Balance);
        total_open_delivery_note_tv = view.findViewById(R.id.sales_dialog_payment_notifications_Total_Open_Delivery_Note);
        total_open_invoices = view.findViewById(R.id.sales_dialog_payment_notifications_Total_Open_Inv);
        total_open_orders_tv = view.findViewById(R.id.sales_dialog_payment_notifications_Total_Open_Orders);
        checks_not_deposited = view.findViewById(R.id.sales_dialog_payment_notifications_checks_not_deposited);
        check_not_paid = view.findViewById(R.id.sales_dialog_payment_notifications_checks_deposited_not_repaided);
        dropdownCheckesLayout = view.findViewById(R.id.checkes_layout);
        dropDownIv = view.findViewById(R.id.dropdown_checkes);
        recyclerView = view.findViewById(R.id.unpaid_checkes_rv);
        bp_name_tv = view.findViewById(R.id.sales_payment_notifications_dialog_bp_name);
        bp_code_tv = view.findViewById(R.id.sales_payment_notifications_dialog_bp_code);
        obligo_tv = view.findViewById(R.id.sales_dialog_payment_notifications_obligo_tv);
        obligo_deviation = view.findViewById(R.id.sales_dialog_payment_notifications_obligo_deviation);
        payment_terms_tv = view.findViewById(R.id.sales_dialog_payment_notifications_payment_terms_tv);
        // The close button is the dialog's own dismiss path.
        view.findViewById(R.id.close).setOnClickListener(v -> dismiss());

    }


    /**
     * Expects a JSON object holding an "Error" object. ErrorCode 0 fills the fields; any other
     * code shows the response as an alert and closes the dialog. Malformed JSON or a missing
     * "Error" throws JSONException, which is only logged and leaves the fields unchanged. A
     * response that comes after the dialog was closed is dropped.
     */
    private void setBPCumulativeBalance(String obligoResult) {
        // A detached fragment has no activity, and getString and getContext below would then have
        // no context to work with.
        if (getActivity() == null)
            return;

        JSONObject result;

        try {
            result = new JSONObject(obligoResult);
            JSONObject error = result.getJSONObject("Error");
            if (error.getInt("ErrorCode") == 0) {
                Obligo bpCumulativeBalance = new Obligo();

                // Obligo parses the whole response again; if parsing reports false nothing is
                // shown and the dialog stays open with its current texts.
                if (bpCumulativeBalance.parcelJSONObject(obligoResult)) {
                    // The doubled percent sign prints a literal %, so a discount that prints as 5
                    // reads "<label>: 5%".
                    cumulative_discount.setText(String.format("%s: %s%%", getString(R.string.item_sales_report_dialog_discPrcnt), String.valueOf(bpCumulativeBalance.CardDiscount)));
                    obligo_tv.setText(String.valueOf(bpCumulativeBalance.Obligo));
                    obligo_deviation.setText(String.valueOf(bpCumulativeBalance.ObligoDeviation));
                    cumulative_balance_tv.setText(String.valueOf(bpCumulativeBalance.Cumulative_Balance));
                    total_open_invoices.setText(String.valueOf(bpCumulativeBalance.OpnInvTotal));
                    total_open_delivery_note_tv.setText(String.valueOf(bpCumulativeBalance.Total_Open_Delivery_Note));
                    total_open_orders_tv.setText(String.valueOf(bpCumulativeBalance.Total_Open_Orders));
                    checks_not_deposited.setText(String.valueOf(bpCumulativeBalance.Total_Undeposited_Cheques));
                    check_not_paid.setText(String.valueOf(bpCumulativeBalance.Total_Unrepaided_Cheques));


                    // A negative deviation, for example -120, turns the text into "-120", a line
                    // break and the warning string, all in red; zero or above stays as the plain
                    // number in green.
                    if (bpCumulativeBalance.ObligoDeviation < 0) {
                        obligo_deviation.setText(String.format("%s\n%s", obligo_deviation.getText().toString(), getContext().getString(R.string.bp_details_dialog_Cumulative_Balance_deviation_warning)));
                        obligo_deviation.setTextColor(ContextCompat.getColor(getContext(), android.R.color.holo_red_dark));
                    } else {
                        obligo_deviation.setTextColor(ContextCompat.getColor(getContext(), android.R.color.holo_green_dark));
                    }

                    // The arrow appears only when there are unpaid cheques, but the list and its
                    // adapter are set up either way.
                    dropDownIv.setVisibility(bpCumulativeBalance.unrepaidedCheckList.size() > 0 ? View.VISIBLE : View.GONE);
                    recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setAdapter(new UnPaidChequesAdapter(mContext, bpCumulativeBalance.unrepaidedCheckList));
                    // Tapping the cheques header hands the list and arrow to
                    // Constants.toggleSectionInput to expand or collapse the section.
                    dropdownCheckesLayout.setOnClickListener(v -> Constants.toggleSectionInput(recyclerView, dropDownIv));


                    // Creation is stopped only when all three hold: the host is Sales, IsExceed is
                    // true, and the "prevent_create_doc_in_obligo" permission flag, which defaults
                    // to false, is set.
                    if (getActivity() instanceof Sales && bpCumulativeBalance.IsExceed) {
                        if (getActivity().getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE).getBoolean("prevent_create_doc_in_obligo", false)) {
                            ((Sales) getActivity()).stopUserToCreateDocument();
                        }
                    }

                }

            } else {
                // A non-zero ErrorCode shows the whole response in an alert, then closes the
                // dialog so no stale figures stay on screen.
                AppUtils.showJsonAlertDialog(getActivity(), result, true);
                this.dismiss();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
