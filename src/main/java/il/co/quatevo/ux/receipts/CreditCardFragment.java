/*
 * Collects credit-card payment details for the receipt held in ReceiptsActivity.lastReceipt,
 * either typed in by hand or taken from a card charged through a swipe dialog. onCreateView binds
 * the fields and refills them from the receipt or from saved partner details. It also starts two
 * background loads that fill the card-type spinner and the payment-code spinner, whose listeners
 * set the static card_type and mSelectedPaymentType. The save button turns the fields and both
 * selections into one Credit_Card that replaces the receipt's list, then rebuilds the receipt JSON
 * and asks the activity to refresh its totals. The swipe dialog sends a charge request built from
 * typed details or magnetic track data read over Bluetooth. The activity hands reader data and the
 * charge result back through setMagneticCardDetails and setTransactionData, and a successful
 * result is copied into the main fields, saved, logged to the Room database and optionally
 * printed.
 */
package il.co.quatevo.ux.receipts;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;

import il.co.quatevo.BaseFragment;
import il.co.quatevo.R;
import il.co.quatevo.credit_cards.CreditCardRequest;
import il.co.quatevo.credit_cards.TaskCreditCardTransaction;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.db.QuateVo.entities.transactions;
import il.co.quatevo.objects.BpPaymentDetails;
import il.co.quatevo.objects.CreditCardItem;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.PaymentTypeList;
import il.co.quatevo.old_lib.objects.payment.Credit_Card;
import il.co.quatevo.old_lib.tasks.TaskGetCreditCardPaymentCodes;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.printer.sewoo.BluetoothConnectMenu;
import il.co.quatevo.printer.sewoo.SewooConnect;
import il.co.quatevo.printer.sewoo_printer.Sewoo_Printer_2_Inch;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as a ReceiptsActivity.FragmentCommunicator, so the activity can clear it through
 * clearFields, and forwards swipe-reader and transaction callbacks to the open Swipe_Card_Dialog.
 */
@SuppressWarnings("Convert2Lambda")
public class CreditCardFragment extends BaseFragment implements ReceiptsActivity.FragmentCommunicator {

    private static final String ARG_SECTION_NUMBER = "section_number";
    /**
     * Request code passed to the activity's startActivityForResult when Bluetooth is off, so the
     * result arrives at the activity rather than at this fragment.
     */
    private static final int REQUEST_ENABLE_BT = 2;
    private Spinner credit_card_type_spinner;
    private Spinner credit_card_fragment_payment_spinner;
    private Credit_Card credit_card_object;
    /**
     * Created on each press of the swipe button; the forwarding methods act only while it is
     * showing, so late callbacks after it is dismissed are dropped.
     */
    public Swipe_Card_Dialog swipe_card_dialog;
    private Button swipe_card_btn;
    private FloatingActionButton save_changes_btn;
    private SharedPreferences.Editor editor;

    /**
     * Kept across view recreation: once it exists, a new view reuses creditCardNames instead of
     * downloading the list again.
     */
    private Task_Get_Credit_Card_List get_credit_card_names_list;
    private PaymentTypeList mPaymentTypeList;
    /**
     * Set only by the payment spinner listener; while it is null the save button returns without
     * saving anything.
     */
    private PaymentTypeList.PaymentType mSelectedPaymentType;
    private TaskGetCreditCardPaymentCodes taskGetCreditCardPaymentCodes;
    private BluetoothAdapter mBluetoothAdapter;
    private SewooConnect mSewooConnect;

    /**
     * Static, so the last selected card type is shared by every instance of this fragment and
     * survives a new instance; it stays 0 until the type spinner reports a selection.
     */
    private static int card_type;
    /**
     * Card types shown in the type spinner, in adapter order, so a spinner position indexes
     * straight into this list.
     */
    private ArrayList<CreditCardItem> creditCardNames;

    private EditText CreditCardNumber_editText;
    private EditText CardValidUntil_editText;
    private EditText OwnerIdNum_editText;
    private EditText OwnerPhone_editText;
    private EditText CreditSum_editText;
    private EditText NumOfPayments_editText;
    private EditText FirstPaymentSum_editText;
    private EditText VoucherNum_editText;

    public static CreditCardFragment newInstance() {
        return new CreditCardFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens in onCreate, once per fragment instance, before any view exists.
        ReceiptsActivity.add(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.credit_card_fragment, container, false);

        CreditCardNumber_editText = rootView.findViewById(R.id.credit_card_fragment_CreditCardNumber_editText);
        CardValidUntil_editText = rootView.findViewById(R.id.credit_card_fragment_CardValidUntil_editText);
        OwnerIdNum_editText = rootView.findViewById(R.id.credit_card_fragment_OwnerIdNum_editText);
        OwnerPhone_editText = rootView.findViewById(R.id.credit_card_fragment_OwnerPhone_editText);
        CreditSum_editText = rootView.findViewById(R.id.credit_card_fragment_CreditSum_editText);
        NumOfPayments_editText = rootView.findViewById(R.id.credit_card_fragment_NumOfPayments_editText);
        FirstPaymentSum_editText = rootView.findViewById(R.id.credit_card_fragment_FirstPaymentSum_editText);
        VoucherNum_editText = rootView.findViewById(R.id.credit_card_fragment_VoucherNum_editText);
        save_changes_btn = rootView.findViewById(R.id.credit_card_fragment_save_changes_btn);
        credit_card_type_spinner = rootView.findViewById(R.id.credit_card_fragment_CreditCard_spinner);
        credit_card_fragment_payment_spinner = rootView.findViewById(R.id.credit_card_fragment_payment_spinner);
        swipe_card_btn = rootView.findViewById(R.id.credit_card_fragment_swipe_card_btn);
        // Keeps a list filled by an earlier view creation, so the reuse branch below has something
        // to show.
        if (creditCardNames == null) creditCardNames = new ArrayList<>();

        SharedPreferences prefs = getActivity().getSharedPreferences("Temp_values", Context.MODE_PRIVATE);
        editor = prefs.edit();

        // Must run after the edit texts are looked up, because it writes into them.
        restoreCreditCard();

        SharedPreferences settings = getActivity().getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        // The swipe button is hidden unless this setting is present and true, since the default is
        // false.
        boolean enableCreditCardTransactions = settings.getBoolean("enable_credit_card_transactions", false);

        if (!enableCreditCardTransactions) {
            swipe_card_btn.setVisibility(View.GONE);
        }

        rootView.findViewById(R.id.credit_card_fragment_set_date_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button for one second stops a quick double tap from opening two
                // dialogs.
                v.setEnabled(false);
                v.postDelayed(() -> v.setEnabled(true), 1000);

                Calendar calendar = Calendar.getInstance();
                // Pinning the day to 1 keeps later month changes from rolling over; on the 31st,
                // switching to a 30-day month would otherwise push the date into the next month.
                calendar.set(Calendar.DAY_OF_MONTH, 1);

                // Spinner text is parsed back to numbers, so "03" becomes Calendar month 2 after
                // the minus one below.
                String[] months = new String[]{"01", "02", "03", "04", "05", "06", "07", "08",
                        "09", "10", "11", "12"};

                String[] years = new String[]{"2021", "2022", "2023", "2024", "2025", "2026", "2027",
                        "2028", "2029", "2030", "2031", "2032"};

                ArrayAdapter<CharSequence> month_adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, months);
                ArrayAdapter<CharSequence> year_adapter = new ArrayAdapter(getActivity(),
                        android.R.layout.simple_spinner_item, years);

                final Dialog dialog = new Dialog(getActivity());
                dialog.setContentView(R.layout.dialog_cedit_card_expire);
                // The dialog is 6/7 of half the screen width; a 1080 px wide screen gives 540, and
                // 540 * 6 / 7 truncates to 462 px.
                int width = (int) (getActivity().getResources().getDisplayMetrics().widthPixels * 0.50);
                dialog.getWindow().setLayout(width * 6 / 7, WindowManager.LayoutParams.WRAP_CONTENT);


                Spinner month_spinner = (Spinner) dialog.findViewById(R.id.month_spinner);
                month_spinner.setAdapter(month_adapter);
                month_spinner.setSelection(0);
                month_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Calendar months are zero-based, hence the minus one.
                        calendar.set(Calendar.MONTH, Integer.parseInt(month_adapter.getItem(position).toString()) - 1);
                    }

                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

                Spinner year_spinner = (Spinner) dialog.findViewById(R.id.year_spinner);
                year_spinner.setAdapter(year_adapter);
                year_spinner.setSelection(0);
                year_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        calendar.set(Calendar.YEAR, Integer.parseInt(year_adapter.getItem(position).toString()));
                    }

                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

                Button okButton = dialog.findViewById(R.id.ok);
                okButton.setOnClickListener(v1 -> {
                    // Only month and year reach the field; month "03" with a four-digit year gives
                    // "03/" followed by the year's last two digits.
                    CardValidUntil_editText.setText(
                            new SimpleDateFormat("MM/yy", Locale.getDefault()).format(calendar.getTime()));
                    dialog.dismiss();
                });
                dialog.show();
            }
        });

        save_changes_btn.setOnClickListener(v -> {
            // Nothing is built until the payment-code list has loaded and an item has been
            // selected.
            if (mSelectedPaymentType == null) return;
            credit_card_object = new Credit_Card();

            String credit_card_number = CreditCardNumber_editText.getText().toString();
            String card_valid_until = CardValidUntil_editText.getText().toString();
            String owner_id_num= OwnerIdNum_editText.getText().toString();
            String owner_phone = OwnerPhone_editText.getText().toString();
            // These defaults are never saved: a parse failure below returns before the Credit_Card
            // is filled.
            double credit_sum=0;
            int num_of_payments=0;
            int first_payment_sum=0;
            String voucher_num= VoucherNum_editText.getText().toString();

            // The field being read when parsing fails is marked, and nothing is saved.
            EditText number_field = CreditSum_editText;
            try {
                // number_field is moved forward before each parse, so the catch marks exactly the
                // field that failed. For example, a valid sum with an empty payments count puts
                // the error on NumOfPayments_editText.
                credit_sum = Double.parseDouble(number_field.getText().toString());
                number_field = NumOfPayments_editText;
                num_of_payments = Integer.parseInt(number_field.getText().toString());
                number_field = FirstPaymentSum_editText;
                // Parsed as an int, so a first payment such as "12.5" is rejected like an empty
                // field.
                first_payment_sum = Integer.parseInt(number_field.getText().toString());
            }
            catch (Exception e){
                number_field.setError(getString(R.string.required_field_error_massage));
                return;
            }

            credit_card_object.setCreditCardNumber(credit_card_number);
            credit_card_object.setCardValidUntil(card_valid_until);
            credit_card_object.setOwnerIdNum(owner_id_num);
            credit_card_object.setOwnerPhone(owner_phone);
            // card_type is the static value last set by the type spinner, not read from a field.
            credit_card_object.setCreditCard(card_type);
            credit_card_object.setCreditSum(credit_sum);
            credit_card_object.setNumOfPayments(num_of_payments);
            credit_card_object.setFirstPaymentSum(first_payment_sum);
            credit_card_object.setVoucherNum(voucher_num);

            credit_card_object.setPaymentCode(mSelectedPaymentType.Code);

            // Clearing before adding keeps the receipt at one credit card, the entry that
            // restoreCreditCard and setBankNamesList read back at index 0.
            if(ReceiptsActivity.lastReceipt.payment.getCreditCardArrayList() != null)
                ReceiptsActivity.lastReceipt.payment.getCreditCardArrayList().clear();

            ReceiptsActivity.lastReceipt.payment.getCreditCardArrayList().add(credit_card_object);

            //Set json object for later uses
            ReceiptsActivity.lastReceipt.createJSONObject();

            //Update total layout amounts
            ((ReceiptsActivity)getActivity()).update_total_layout();
        });

        swipe_card_btn.setOnClickListener(v -> {
            // Check if business partner was selected
            if (ReceiptsActivity.lastReceipt.getCardCode() != null) {
                // A fresh dialog each time, so fields from an earlier swipe attempt are not
                // carried over.
                swipe_card_dialog = new Swipe_Card_Dialog(getActivity());
                swipe_card_dialog.show();
            } else {
                AppUtils.showSnackBar(getView(), getActivity().getString(R.string.sales_snack_bar_select_bp_first));
            }
        });

        // Only the first view creation downloads the card types. If that download has not finished
        // yet, the reuse branch shows the current, possibly empty, list and onPostExecute refills
        // the spinner when the data arrives.
        if (get_credit_card_names_list == null) {
            get_credit_card_names_list = new Task_Get_Credit_Card_List(getActivity());
            get_credit_card_names_list.execute("token");
        } else {
            setBankNamesList(creditCardNames);
        }

        if (taskGetCreditCardPaymentCodes == null) {
            // The callback receives the raw JSON and Gson maps it into PaymentTypeList before the
            // spinner is filled.
            taskGetCreditCardPaymentCodes = new TaskGetCreditCardPaymentCodes(Objects.requireNonNull(getContext()), result -> {
                mPaymentTypeList = new Gson().fromJson(result, PaymentTypeList.class);
                setPaymentTypeList(mPaymentTypeList);
            });
            taskGetCreditCardPaymentCodes.execute();
        } else if (mPaymentTypeList != null) {
            setPaymentTypeList(mPaymentTypeList);
        }

        return rootView;
    }

    /**
     * Prefers the receipt's first saved card. Otherwise it falls back to partner payment details
     * restored from preferences, which fill only card number, validity and owner ID. Any exception
     * there is printed and leaves the fields as they are.
     */
    public void restoreCreditCard() {
        if (ReceiptsActivity.lastReceipt.getPayment().getCreditCardArrayList() != null
                && ReceiptsActivity.lastReceipt.getPayment().getCreditCardArrayList().size() > 0) {

            Credit_Card credit_card = ReceiptsActivity.lastReceipt.getPayment().getCreditCardArrayList().get(0); // Restore last one in case it wasn't saved
            CreditCardNumber_editText.setText(credit_card.getCreditCardNumber());
            CardValidUntil_editText.setText(credit_card.getCardValidUntil());
            OwnerIdNum_editText.setText(credit_card.getOwnerIdNum());
            OwnerPhone_editText.setText(credit_card.getOwnerPhone());
            // Numbers are shown through String.valueOf, so a stored sum of 150 appears as "150.0"
            // and payment counts as plain integers.
            CreditSum_editText.setText(String.valueOf(credit_card.getCreditSum()));
            NumOfPayments_editText.setText(String.valueOf(credit_card.getNumOfPayments()));
            FirstPaymentSum_editText.setText(String.valueOf(credit_card.getFirstPaymentSum()));
            VoucherNum_editText.setText(credit_card.getVoucherNum());

        } else {
            try {
                BpPaymentDetails bpPaymentDetails = new BpPaymentDetails(Objects.requireNonNull(getActivity()));
                bpPaymentDetails.restoreFromPrefrences();
                CreditCardNumber_editText.setText(bpPaymentDetails.getCreditCardDtl().getCrCardNum());
                CardValidUntil_editText.setText(bpPaymentDetails.getCreditCardDtl().getCardValid());
                OwnerIdNum_editText.setText(bpPaymentDetails.getCreditCardDtl().getOwnerIdNum());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces creditCardNames with the given list and shows each item's name in the type spinner.
     * The adapter and listener are set only while attached to an activity, but the list is stored
     * either way.
     */
    public void setBankNamesList(@NonNull ArrayList<CreditCardItem> creditCardItemArrayList) {
        creditCardNames = creditCardItemArrayList;
        List<CharSequence> bankNames_charsequence_array = new ArrayList<>();

        for (int i = 0; i < creditCardNames.size(); i++) {

            bankNames_charsequence_array.add(creditCardNames.get(i).getCreditCardName());
        }
        if (getActivity() != null) {
            ArrayAdapter<CharSequence> adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, bankNames_charsequence_array);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            credit_card_type_spinner.setAdapter(adapter);
            // Preselects the type saved on the receipt; the loop does not stop at a match, so with
            // duplicate IDs the last match wins.
            if (ReceiptsActivity.lastReceipt.getPayment().getCreditCardArrayList() != null
                    && ReceiptsActivity.lastReceipt.getPayment().getCreditCardArrayList().size() > 0) {
                int storedType = ReceiptsActivity.lastReceipt.getPayment().getCreditCardArrayList().get(0).getCreditCard();
                for (int i = 0; i < creditCardNames.size(); i++) {
                    if (creditCardNames.get(i).getCreditCard_Id() == storedType) {
                        credit_card_type_spinner.setSelection(i);
                    }
                }
            }
            credit_card_type_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                    // An item was selected. You can retrieve the selected item using
                    // parent.getItemAtPosition(pos)
                    card_type = creditCardNames.get(pos).getCreditCard_Id();

                }

                public void onNothingSelected(AdapterView<?> parent) {
                    // Another interface callback
                }
            });
        }

    }

    public void setPaymentTypeList(PaymentTypeList paymentTypeList) {
        // Sorts the caller's list in place by Code ascending. The adapter and the listener below
        // both use this same sorted list, so a spinner position maps to the right payment type.
        Collections.sort(paymentTypeList.CodesList, (lp1, lp2) -> Integer.compare(lp1.Code, lp2.Code));
        ArrayAdapter<PaymentTypeList.PaymentType> adapter = new ArrayAdapter<>(Objects.requireNonNull(getActivity()), android.R.layout.simple_spinner_item, paymentTypeList.CodesList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        credit_card_fragment_payment_spinner.setAdapter(adapter);
        credit_card_fragment_payment_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

                // An item was selected. You can retrieve the selected item using
                // parent.getItemAtPosition(pos)

                mSelectedPaymentType = paymentTypeList.CodesList.get(pos);

            }

            public void onNothingSelected(AdapterView<?> parent) {
                // Another interface callback
            }
        });
    }

    /**
     * Posts a JSON body holding the token to SERVER_URL + "/CreditCardList" and returns the
     * response body, or "Fail" on any failure. onPostExecute then parses the card types into the
     * spinner.
     */
    public class Task_Get_Credit_Card_List extends AsyncTask<String, Integer, String> {

        private Activity activity;
        private String SERVER_URL;
        private String TOKEN;
        private final int maxProgress = 5;


        public Task_Get_Credit_Card_List(Activity parent) {
            activity = parent;

            // Retrieving preference file that contains server details
            SharedPreferences preferences = parent.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
            // Both values come from the "Parameters" preferences, falling back to the demo server
            // URL and a default token when absent.
            SERVER_URL = preferences.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
            TOKEN = preferences.getString("TOKEN_API", "easySale");

        }

        @Override
        protected String doInBackground(String... args) {
            // "Fail" is not valid JSON, so every failure path ends in onPostExecute's
            // JSONException handler and leaves the spinner unchanged.
            String return_string = "Fail";
            HttpsURLConnection connection = null;
            try {
                // Setting the server certificate
                if (!Const_Lib.prepareSecurityCertificate(activity))
                    return return_string;

                publishProgress(1);
                URL url = new URL(SERVER_URL + "/CreditCardList");
                // Create connection
                connection = (HttpsURLConnection) url.openConnection();
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type",
                        "application/json");
                connection.setRequestProperty("Accept","application/json");

                // 240000 ms, four minutes, for both connecting and reading.
                int timeoutint = 240000;
                connection.setConnectTimeout(timeoutint);
                connection.setReadTimeout(timeoutint);

                // Json to send
                JSONObject check_stock_json = new JSONObject();

                try {
                    check_stock_json.put("Token", TOKEN);
                } catch (JSONException e) {
                    return return_string;
                }

                OutputStream os = connection.getOutputStream();
                os.write(check_stock_json.toString().getBytes());

                os.flush();

                // Any status other than 200 is treated as failure without reading the body.
                if (connection.getResponseCode() != HttpsURLConnection.HTTP_OK)
                    return return_string;

                BufferedReader br = new BufferedReader(new InputStreamReader(
                        (connection.getInputStream())));

                StringBuilder response_stringbuilder = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    publishProgress(2);
                    // Lines are joined without separators, which JSON parsing tolerates.
                    response_stringbuilder.append(line);
                }
                publishProgress(maxProgress);

                connection.disconnect();
                return_string = response_stringbuilder.toString();
            } catch (IOException e) {
                return return_string;
            } finally {
                // Runs on every path once the connection exists, including the early returns
                // inside the try.
                if (connection != null) {
                    connection.disconnect();
                }
            }
            publishProgress(maxProgress);
            return return_string;

        }

        @Override
        protected void onPostExecute(String jsonString) {

            // Expects an object with an "Error" object holding "ErrorCode" and "ErrorMessage",
            // plus a "crdList" array. A non-zero code shows a toast but still goes on to read the
            // list, and a missing key ends in the catch.
            ArrayList<CreditCardItem> creditCardItems = new ArrayList<>();
            try {
                JSONObject jsonObject = new JSONObject(jsonString);

                if (jsonObject.getJSONObject("Error").getInt("ErrorCode") != 0) {
                    Toast.makeText(getActivity(),jsonObject.getJSONObject("Error").getString("ErrorMessage"), Toast.LENGTH_LONG).show();
                }

                JSONArray creditCardNamesArray = jsonObject.getJSONArray("crdList");

                for (int i = 0; i < creditCardNamesArray.length(); i++) {
                    CreditCardItem creditCardItem = new CreditCardItem();

                    JSONObject jsonObject1 = creditCardNamesArray.getJSONObject(i);
                    String jsonItem = jsonObject1.toString();
                    // Each element is serialized back to a string because CreditCardItem parses
                    // from text.
                    creditCardItem.parcelJSONObject(jsonItem);
                    creditCardItems.add(creditCardItem);
                }
                setBankNamesList(creditCardItems);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * If there is no adapter it does nothing; if Bluetooth is off it asks the user to enable it
     * and stops, so the swipe button must be pressed again. Without a saved printer address it
     * opens the connection menu. Otherwise it notifies the activity that a card can be swiped if
     * already connected, or starts connecting to the reader.
     */
    public void connectToBluetooth() {
        // Initializes the Bluetooth adapter.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) return;
        if (!mBluetoothAdapter.isEnabled()) {
            Objects.requireNonNull(getActivity()).startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
        } else {
            SharedPreferences settings = Objects.requireNonNull(getActivity()).getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
            String savedSewooDeviceAddress = settings.getString("sewoo_printer_bt_address", null);
            if (savedSewooDeviceAddress == null) {
                //Not connected to any printer, go to connection menu
                Intent intent = new Intent(getActivity(), BluetoothConnectMenu.class);
                getActivity().startActivity(intent);
            } else {
                mSewooConnect = new SewooConnect(Objects.requireNonNull(getActivity()), savedSewooDeviceAddress);
                if (mSewooConnect.isConnected()) {
                    ((ReceiptsActivity)getActivity()).onMagneticCardReadyToSwipe();
                } else {
                    mSewooConnect.connectToMSR(mBluetoothAdapter);
                }
            }
        }

    }

    /**
     * Called with reader data; it is forwarded only to a dialog that is currently showing.
     */
    public void setMagneticCardDetails(String data) {
        if (swipe_card_dialog != null && swipe_card_dialog.isShowing()) {
            swipe_card_dialog.setMagneticCardDetails(data);
        }
    }

    /**
     * Called with the transaction response JSON; it is forwarded only to a dialog that is
     * currently showing.
     */
    public void setTransactionData(@NonNull String data) {
        if (swipe_card_dialog != null && swipe_card_dialog.isShowing()) {
            swipe_card_dialog.finishTransaction(data);
        }
    }

    /**
     * Charges a card either from typed details (transaction type 2) or from swiped track data
     * (type 1). It derives the first payment from total and count as either changes, and
     * finishTransaction records and applies the server's answer.
     */
    public class Swipe_Card_Dialog extends Dialog {

        private EditText tv_total;
        private EditText cca_card_number;
        private EditText cca_exp_month;
        private EditText cca_exp_year;
        private EditText cca_card_cvv;
        private EditText cca_id_number;
        private EditText firstPayment;
        private EditText numOfPayment;

        public Swipe_Card_Dialog(Activity parent) {
            super(parent, R.style.CustomDialogStyle);
            // The title feature has to be requested before setContentView, or the window rejects
            // it.
            Objects.requireNonNull(getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.swipe_card_dialog);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            setCanceledOnTouchOutside(false);

            tv_total = findViewById(R.id.editText_total);
            cca_card_number = findViewById(R.id.cca_card_number);
            cca_exp_month = findViewById(R.id.cca_exp_month);
            cca_exp_year = findViewById(R.id.cca_exp_year);
            cca_card_cvv = findViewById(R.id.cca_card_cvv);
            cca_id_number = findViewById(R.id.cca_id_number);
            firstPayment = findViewById(R.id.first_payment);
            numOfPayment = findViewById(R.id.cca_num_of_payment);

            tv_total.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (!s.toString().isEmpty()) {
                        try {
                            // First payment is total divided by count, truncated; a total of 1000
                            // over 3 payments gives 333.33, so 333. Non-numeric input lands in the
                            // catch and is shown as a toast.
                            int first = (int) (Double.parseDouble(s.toString()) / Integer.parseInt(numOfPayment.getText().toString()));
                            firstPayment.setText(String.valueOf(first));
                        } catch (Exception e) {
                            Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            numOfPayment.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (!s.toString().isEmpty()) {
                        // Waits for a total; the total's own watcher recomputes once it is
                        // entered.
                        if (tv_total.getText().toString().isEmpty()) {
                            return;
                        }
                        try {
                            int first = (int) (Double.parseDouble(tv_total.getText().toString()) / Integer.parseInt(s.toString()));
                            firstPayment.setText(String.valueOf(first));
                        } catch (Exception e) {
                            Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            findViewById(R.id.fab_make_transaction).setOnClickListener(v -> {
                AppUtils.hideKeyboard(getCurrentFocus());

                // Checks run in order and only the first failing field gets an error. The card
                // number needs at least 8 characters, and only a fully valid form sends a manual
                // (type 2) request.
                if (tv_total.getText().toString().isEmpty()) {
                    tv_total.setError(getString(R.string.required_field_error_massage));
                } else if (cca_card_number.getText().toString().isEmpty() || cca_card_number.getText().toString().length() < 8) {
                    cca_card_number.setError(getString(R.string.required_field_error_massage));
                } else if (cca_exp_month.getText().toString().isEmpty()) {
                    cca_exp_month.setError(getString(R.string.required_field_error_massage));
                } else if (cca_exp_year.getText().toString().isEmpty()) {
                    cca_exp_year.setError(getString(R.string.required_field_error_massage));
                } else if (cca_card_cvv.getText().toString().isEmpty()) {
                    cca_card_cvv.setError(getString(R.string.required_field_error_massage));
                } else if (cca_id_number.getText().toString().isEmpty()) {
                    cca_id_number.setError(getString(R.string.required_field_error_massage));
                } else if (numOfPayment.getText().toString().isEmpty()){
                    numOfPayment.setError(getString(R.string.required_field_error_massage));
                } else if (firstPayment.getText().toString().isEmpty()) {
                    firstPayment.setError(getString(R.string.required_field_error_massage));
                } else {
                    makeTransaction(2, null);
                }
            });

            findViewById(R.id.cca_swipe_card_button).setOnClickListener(v -> {
                // A total is required before connecting, because the swiped path sends immediately
                // and parses the total.
                if (!tv_total.getText().toString().equals("")) {
                    CreditCardFragment.this.connectToBluetooth();
                } else
                    AppUtils.showAlertDialog(Objects.requireNonNull(getActivity()), getString(R.string.credit_card_fragment_enter_sum_msg));
            });
        }

        /**
         * Reads fixed positions of the reader string: characters 0–15 as card number, 17–18 as
         * year and 19–20 as month, so the string must hold at least 21 characters. It then sends a
         * type 1 request at once with the trimmed data as track 2.
         */
        public void setMagneticCardDetails(@NonNull String data) {
            cca_card_number.setText(data.substring(0, 16));

            cca_exp_month.setText(data.substring(19, 21));

            cca_exp_year.setText(data.substring(17, 19));

            makeTransaction(1, data.trim());
        }

        /**
         * The track path leaves out card number, CVV and ID, which the manual path sets from the
         * fields. Both paths send a sales code of 0 when there is no current agent. The request
         * runs on the thread pool executor, so it does not wait behind other AsyncTasks on the
         * default serial executor.
         */
        public void makeTransaction(int transactionType, String track2) {
            CreditCardRequest request;
            if (track2 != null) {
                request = new CreditCardRequest.Builder()
                        .Token(AppUtils.getToken(Objects.requireNonNull(getActivity())))
                        .DeviceId(AppUtils.getDeviceID(getActivity()))
                        .FCM_Token(AppUtils.getFCMToken(getActivity()))
                        .Location(AppUtils.getLocation(getActivity()))
                        .Amount(Double.parseDouble(tv_total.getText().toString()))
                        .ExpiredMonth(cca_exp_month.getText().toString())
                        .ExpiredYear(cca_exp_year.getText().toString())
                        .SlpCode(mCurrentAgent != null ? mCurrentAgent.getSlpCode() : 0)
                        .FirstPaymentAmount(Integer.parseInt(firstPayment.getText().toString()))
                        .NumOfPayment(Integer.parseInt(numOfPayment.getText().toString()))
                        .Track2(track2)
                        .TransactionType(transactionType)
                        .build();
            } else {
                request = new CreditCardRequest.Builder()
                        .Token(AppUtils.getToken(Objects.requireNonNull(getActivity())))
                        .DeviceId(AppUtils.getDeviceID(getActivity()))
                        .FCM_Token(AppUtils.getFCMToken(getActivity()))
                        .Location(AppUtils.getLocation(getActivity()))
                        .Amount(Double.parseDouble(tv_total.getText().toString()))
                        .CardNumber(cca_card_number.getText().toString())
                        .Cvv(Integer.parseInt(cca_card_cvv.getText().toString()))
                        .ExpiredMonth(cca_exp_month.getText().toString())
                        .ExpiredYear(cca_exp_year.getText().toString())
                        .FirstPaymentAmount(Integer.parseInt(firstPayment.getText().toString()))
                        .Id(Integer.parseInt(cca_id_number.getText().toString()))
                        .NumOfPayment(Integer.parseInt(numOfPayment.getText().toString()))
                        .SlpCode(mCurrentAgent != null ? mCurrentAgent.getSlpCode() : 0)
                        .Track2(null)
                        .TransactionType(transactionType)
                        .build();
            }
            AppUtils.hideKeyboard(getCurrentFocus());
            new TaskCreditCardTransaction(getActivity())
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);

        }

        /**
         * Builds a log entry from the dialog fields and the response JSON and stores it on every
         * path that completes, whether the charge succeeded, was refused or returned unparsable
         * data.
         */
        public void finishTransaction(@NonNull String data) {
            transactions transactionsLog = new transactions();
            transactionsLog.date = AppUtils.getTodayDate();
            transactionsLog.time = AppUtils.getCurrentTime(true);
            transactionsLog.type = "";
            transactionsLog.amount = tv_total.getText().toString();
            transactionsLog.payments = "1";
            int cardNumberLength = cca_card_number.getText().toString().length();
            // Keeps only the last four card digits; for a 16-digit number this is substring(12,
            // 16).
            transactionsLog.lastDigits = cca_card_number.getText().toString().substring(cardNumberLength - 4, cardNumberLength);

            transactionsLog.expired = cca_exp_month.getText().toString() + "/" + cca_exp_year.getText().toString();
            transactionsLog.cvv = "";
            try {
                JSONObject jsonObject = new JSONObject(data);

                // A non-zero ErrorCode means the charge was refused: the JSON is shown and the log
                // is marked failed with voucher "-".
                if (jsonObject.getJSONObject("Error").getInt("ErrorCode") != 0) {
                    AppUtils.showJsonAlertDialog(getActivity(), jsonObject, true);
                    transactionsLog.status = getString(R.string.credit_card_activity_transaction_status_failed);
                    transactionsLog.voucher = "-";
                } else {
                    AppUtils.showAlertDialog(Objects.requireNonNull(getActivity()), getString(R.string.cca_transaction_succeedded),
                            getString(R.string.cca_transaction_voucher, !jsonObject.isNull("VoucherNumber") ?
                                    jsonObject.getString("VoucherNumber") : "-"));
                    transactionsLog.status = getString(R.string.credit_card_activity_transaction_status_succeed);
                    transactionsLog.voucher = !jsonObject.isNull("VoucherNumber") ? jsonObject.getString("VoucherNumber") : "-";

                    try {
                        CreditCardNumber_editText.setText(cca_card_number.getText().toString());
                        // Validity is written as "01/" + month + "/" + year from the dialog
                        // fields.
                        CardValidUntil_editText.setText("01/"+
                                cca_exp_month.getText().toString()+"/"+cca_exp_year.getText().toString());
                        OwnerIdNum_editText.setText(cca_id_number.getText().toString());
                        CreditSum_editText.setText(tv_total.getText().toString());
                        NumOfPayments_editText.setText(numOfPayment.getText().toString());
                        FirstPaymentSum_editText.setText(firstPayment.getText().toString());
                        VoucherNum_editText.setText(!jsonObject.isNull("VoucherNumber") ?
                                jsonObject.getString("VoucherNumber") : "-");

                        // Runs the save listener on the main fields so the charged card replaces
                        // the receipt's credit card. That listener returns without saving if no
                        // payment type is selected or a number fails to parse, and the dialog is
                        // dismissed anyway.
                        save_changes_btn.performClick();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    dismiss();

                    String strPrint = !jsonObject.isNull("SlipString") ? jsonObject.getString("SlipString") : "";

                    SharedPreferences settings = getActivity().getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
                    boolean enableSewooNumbers = settings.getBoolean("enable_support_sewoo_numbers", false);
                    // A slip is printed only when the response has a non-empty SlipString, the
                    // number-printing setting is on and the printer reports a connection.
                    if (!strPrint.isEmpty() && enableSewooNumbers) {
                        SewooConnect mSewooConnect = new SewooConnect(getActivity());
                        if (mSewooConnect.isConnected()) {
                            Sewoo_Printer_2_Inch sewoo_printer_2_inch = new Sewoo_Printer_2_Inch(getActivity());
                            sewoo_printer_2_inch.printNewCreditCardSlip(jsonObject.getString("SlipString"));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Unparsable response data is logged the same way as a refused charge.
                transactionsLog.status = getString(R.string.credit_card_activity_transaction_status_failed);
                transactionsLog.voucher = "-";
            }

            new GeneralRoomHandler(Objects.requireNonNull(getActivity()).getApplication()).insertTransactionLogs(transactionsLog);
        }

    }

    /**
     * Clears all credit card input fields and the credit card payments of the current receipt.
     */
    @Override
    public void clearFields() {

        // The edit texts exist only after onCreateView and are bound together, so checking one
        // covers all of them.
        if (CreditCardNumber_editText != null) {
            CreditCardNumber_editText.setText("");
            CardValidUntil_editText.setText("");
            OwnerIdNum_editText.setText("");
            OwnerPhone_editText.setText("");
            CreditSum_editText.setText("");
            NumOfPayments_editText.setText("");
            FirstPaymentSum_editText.setText("");
            VoucherNum_editText.setText("");
        }

        // The receipt's credit cards are cleared even when no view has been created.
        ReceiptsActivity.lastReceipt.getPayment().getCreditCardArrayList().clear();

    }

}
