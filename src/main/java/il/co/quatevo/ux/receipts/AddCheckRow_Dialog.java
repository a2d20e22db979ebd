/*
 * Collects the details of one check and, on save, appends it to the payment of the shared
 * ReceiptsActivity.lastReceipt. It then rebuilds that receipt's JSON, refreshes the activity's
 * totals and passes the check to the host through OnCheckRowDialog. Before saving, it validates
 * the fields in a fixed order and stops at the first empty or bad one, marking it with an error.
 * When a card code is given, a background HTTPS request fetches the business partner's default
 * account; if that reply arrives before save, its country code replaces the one taken from the
 * chosen bank. Each save also stores, in the "temp_check_row" preferences, a due date one month
 * after the entered one, and every toggle of the transferable box is saved there too.
 */
package il.co.quatevo.ux.receipts;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.BankObject;
import il.co.quatevo.old_lib.objects.payment.Check;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCheckRow_Dialog extends Dialog {

    /**
     * Must be a ReceiptsActivity that also implements OnCheckRowDialog, because the save handler
     * casts it to both.
     */
    private Activity activity;
    private EditText CheckSum_editText;
    private Spinner bank_names_spinner;
    private EditText Branch_editText;
    private EditText AccounttNum_editText;
    private EditText CheckNumber_editText;
    private EditText Details_editText;
    private EditText DueDate_editText;
    private ArrayList<BankObject> bank_names;
    private FloatingActionButton save_changes_btn;
    private ArrayAdapter<BankObject> adapter;
    /**
     * Set only when a spinner position other than 0 is chosen; position 0 is treated as "no bank",
     * and saving is refused there.
     */
    private String bank_code;
    private Check check_object;
    private BankObject bankObject;
    private AddCheckRow_Dialog.OnCheckRowDialog callback;
    private CheckBox cbTransferable;
    /**
     * Stays null until the default-account request returns a parsable reply without an error. Save
     * reads it at that moment, so a slow reply has no effect on a check already saved.
     */
    private BPDefaultAccount mBpDefaultAccount;

    public AddCheckRow_Dialog(@NonNull Activity activity, ArrayList<BankObject> bank_names, BPCard cardCode) {
        super(activity, R.style.CustomDialogStyle);

        this.activity = activity;
        this.bank_names = bank_names;

        setContentView(R.layout.receipts_add_check_row_dialog);

        // Keeps the soft keyboard hidden when the dialog opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        CheckSum_editText = findViewById(R.id.check_fragment_CheckSum_editText);

        bank_names_spinner = findViewById(R.id.check_fragment_BankCode_spinner);

        Branch_editText = findViewById(R.id.check_fragment_Branch_editText);

        AccounttNum_editText = findViewById(R.id.check_fragment_Account_number_editText);

        CheckNumber_editText = findViewById(R.id.check_fragment_CheckNumber_editText);

        Details_editText = findViewById(R.id.check_fragment_Details_editText);

        DueDate_editText = findViewById(R.id.check_fragment_DueDate_editText);

        save_changes_btn = findViewById(R.id.check_fragment_save_changes_btn);

        cbTransferable = findViewById(R.id.checkbox_transferable);

        adapter = new ArrayAdapter<BankObject>(getContext(), android.R.layout.simple_spinner_item, this.bank_names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        bank_names_spinner.setAdapter(adapter);
        bank_names_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int position, long id) {
                // Choosing position 0 leaves bank_code and bankObject as they were, so they always
                // point at the last real bank chosen.
                if (position != 0) {
                    bank_code = AddCheckRow_Dialog.this.bank_names.get(position).getBankCode();

                    bankObject = AddCheckRow_Dialog.this.bank_names.get(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        SharedPreferences sharedPreferences = this.activity.getSharedPreferences("temp_check_row", Context.MODE_PRIVATE);

        // Every toggle writes "check_transferable" at once, not only when the check is saved.
        cbTransferable.setOnCheckedChangeListener((buttonView, isChecked) -> sharedPreferences.edit().putBoolean("check_transferable", isChecked).apply());

        findViewById(R.id.check_fragment_set_date_btn).setOnClickListener(v -> {
            // Disables the button for one second so a quick double tap cannot open two date
            // pickers.
            v.setEnabled(false);
            v.postDelayed(() -> v.setEnabled(true), 1000);
            final Calendar c = Calendar.getInstance();
            // The picker starts on today. monthOfYear is zero-based, and the pattern writes
            // day/month/year with leading zeros: day 5 of month index 2 becomes "05/03/" followed
            // by the year.
            DatePickerDialog dpd = new DatePickerDialog(activity, (view, year, monthOfYear, dayOfMonth) -> {
                    c.set(Calendar.YEAR, year);
                    c.set(Calendar.MONTH, monthOfYear);
                    c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    DueDate_editText.setText(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(c.getTime()));
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            dpd.show();
        });

        // The default account is looked up only when a card and its code are present; otherwise
        // mBpDefaultAccount stays null.
        if (cardCode != null && cardCode.getCardCode() != null) {
            getBPDefaultAccount(cardCode.getCardCode());
        }

        save_changes_btn.setOnClickListener(v -> {
            // A fresh Check is built on every tap, so an early return from a failed check leaves
            // no partial object behind.
            check_object = new Check();

            if (CheckSum_editText.getText().toString().isEmpty()) {
                CheckSum_editText.setError(this.activity.getString(R.string.check_fragment_error_anter_amount));
                return;
            } else {
                // Rejects amounts starting with '0' or '.', so "0.5" and ".5" fail while "12.5"
                // passes.
                String firstDigit = Character.toString(CheckSum_editText.getText().toString().charAt(0));
                if (firstDigit.equals("0") || firstDigit.equals(".")) {
                    CheckSum_editText.setError(this.activity.getString(R.string.check_fragment_error_anter_amount));
                    return;
                }
            }

            if (Branch_editText.getText().toString().isEmpty()) {
                Branch_editText.setError(this.activity.getString(R.string.check_fragment_error_enter_branck));
                return;
            }

            if (AccounttNum_editText.getText().toString().isEmpty()) {
                AccounttNum_editText.setError(this.activity.getString(R.string.check_fragment_error_enter_account_num));
                return;
            }

            if (CheckNumber_editText.getText().toString().isEmpty()) {
                CheckNumber_editText.setError(this.activity.getString(R.string.check_fragment_error_enter_check_num));
                return;
            }

            if (DueDate_editText.getText().toString().isEmpty()) {
                DueDate_editText.setError(this.activity.getString(R.string.check_fragment_error_due_date));
                return;
            }

            // Position 0 is the placeholder entry; this test also guarantees bankObject is
            // non-null when its country code is read below.
            if (bank_names_spinner.getSelectedItemPosition() == 0) {
                Toast.makeText(this.activity, R.string.check_fragment_error_select_bank, Toast.LENGTH_SHORT).show();
                return;
            }

            long CheckNumber = Long.parseLong(CheckNumber_editText.getText().toString());
            double check_sum;
            try {
                // A text that is not a number, such as "1.2.3", gets the same amount error and
                // stops the save.
                check_sum = Double.parseDouble(CheckSum_editText.getText().toString());
            } catch (NumberFormatException e) {
                CheckSum_editText.setError(this.activity.getString(R.string.check_fragment_error_anter_amount));
                return;
            }

            check_object.setCheckSum(check_sum);
            check_object.setBranch(Branch_editText.getText().toString());
            check_object.setAccounttNum(AccounttNum_editText.getText().toString());
            check_object.setCheckNumber(CheckNumber);
            check_object.setDueDate(DueDate_editText.getText().toString());
            check_object.setBankCode(bank_code);
            check_object.setDetails(Details_editText.getText().toString());
            // This country code comes from the chosen bank; it is replaced below when the default
            // account supplies one.
            check_object.setCountryCode(bankObject.getCountryCode());
            check_object.setTransferable(cbTransferable.isChecked());

            SharedPreferences.Editor editor = sharedPreferences.edit();

            // Puts the next check number in the field, e.g. "1001" becomes "1002", ready for the
            // following check.
            long num = Long.parseLong(CheckNumber_editText.getText().toString());
            CheckNumber_editText.setText(String.valueOf(num + 1));

            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            String date = DueDate_editText.getText().toString();

            Calendar c = Calendar.getInstance();

            // The due date is split as day/month/year, the same layout the picker writes.
            String arr[] = date.split("/");

            c.set(Calendar.YEAR, Integer.parseInt(arr[2]));
            // Calendar months are zero-based, so the typed month 01 becomes 0.
            c.set(Calendar.MONTH, Integer.parseInt(arr[1]) - 1);
            c.set(Calendar.DAY_OF_MONTH, Integer.parseInt(arr[0]));

            // Moves the stored date one month on, e.g. 15/01 becomes 15/02. Calendar clamps the
            // day to the shorter month, so 31/01 becomes 28/02 or 29/02.
            c.add(Calendar.MONTH, 1);

            editor.putString("due_date", sdf.format(c.getTime()));
            editor.apply();

            // The default account's country code overrides the bank's only when the account has
            // loaded and its code is not null.
            if (mBpDefaultAccount != null && mBpDefaultAccount.CountryCode != null) {
                check_object.setCountryCode(mBpDefaultAccount.CountryCode);
            }

            // Adds the check to the static receipt shared with ReceiptsActivity; createJSONObject
            // runs next so that the receipt's JSON includes the new check.
            ReceiptsActivity.lastReceipt.getPayment().getCheckArrayList().add(check_object);

            ReceiptsActivity.lastReceipt.createJSONObject();

            ((ReceiptsActivity) AddCheckRow_Dialog.this.activity).update_total_layout();

            // Throws ClassCastException if the host activity does not implement OnCheckRowDialog;
            // the check has already been added to the receipt by then.
            callback = ((AddCheckRow_Dialog.OnCheckRowDialog) AddCheckRow_Dialog.this.activity);

            callback.onAddCheckRow_Finished(check_object);

            dismiss();
        });

    }

    /**
     * Posts the card code to the server's "BPDefaultAccount" endpoint on the thread pool and
     * parses the reply on completion. Any failure before a reply is read returns the string
     * "Fail"; that is not JSON, so onPostExecute fails to parse it and mBpDefaultAccount stays
     * null.
     */
    private void getBPDefaultAccount(final String CardCode) {
        AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {

            @Override
            protected String doInBackground(String... params) {
                String myCardcode = params[0];
                HttpsURLConnection conn = null;
                try {

                    // When the certificate cannot be prepared, no connection is opened.
                    if (!Const_Lib.prepareSecurityCertificate(activity)) {
                        return "Fail";
                    }

                    URL url = new URL(AppUtils.getServerURL(activity) + "BPDefaultAccount");

                    conn = (HttpsURLConnection) url.openConnection();
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.setRequestProperty("Accept", "application/json");

                    // Connect and read timeouts are each 4 × 60 × 1000 = 240000 ms, four minutes.
                    conn.setConnectTimeout(4 * 60 * 1000);
                    conn.setReadTimeout(4 * 60 * 1000);

                    // The body sends the session token, device id, FCM token and location along
                    // with the card code.
                    JSONObject senderJson = new JSONObject();

                    try {
                        senderJson.put("Token", AppUtils.getToken(activity));
                        senderJson.put("DeviceId", AppUtils.getDeviceID(activity));
                        senderJson.put("FCM_Token", AppUtils.getFCMToken(activity));
                        senderJson.put("Location", AppUtils.getLocation(activity));
                        senderJson.put("CardCode", myCardcode);
                    }catch (JSONException e){
                        return "Fail";
                    }

                    OutputStream os = conn.getOutputStream();
                    os.write(senderJson.toString().getBytes());
                    os.flush();

                    // Any status other than 200 is reported as "Fail" without reading the body.
                    if (conn.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                        return "Fail";
                    }

                    BufferedReader br = new BufferedReader(new InputStreamReader((conn.getInputStream())));
                    String line;
                    StringBuilder sb = new StringBuilder();
                    // Lines are joined with no separator, which leaves the JSON content unchanged.
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                    }
                    conn.disconnect();
                    return sb.toString();

                } catch (IOException e) {
                    return "Fail";
                } finally {
                    // Disconnects on every exit path, including the early "Fail" returns after the
                    // connection was opened.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }

            @Override
            protected void onPostExecute(String InputData) {
                try {
                    JSONObject RecivedJson = new JSONObject(InputData);
                    JSONObject errorObject = RecivedJson.getJSONObject("Error");
                    int errorCode = errorObject.getInt("ErrorCode");
                    // A non-zero ErrorCode shows the server's message through AppUtils instead of
                    // storing an account.
                    if (errorCode != 0) {
                        AppUtils.showJsonAlertDialog(activity, RecivedJson, true);
                    } else {
                        // The key is read as spelled, "BpDefaltAccount". getJSONObject throws when
                        // the key is missing, and the catch below then leaves the account unset.
                        JSONObject BpDefaultAccountObject = RecivedJson.getJSONObject("BpDefaltAccount");
                        if (BpDefaultAccountObject != null) {
                            // Each JSON null becomes a Java null. AccntCode is read with getInt,
                            // so a missing or non-numeric value throws and no account is stored at
                            // all.
                            mBpDefaultAccount = new BPDefaultAccount.Builder()
                                    .BankCode(!BpDefaultAccountObject.isNull("BankCode") ? BpDefaultAccountObject.getString("BankCode") : null)
                                    .BankName(!BpDefaultAccountObject.isNull("BankName") ? BpDefaultAccountObject.getString("BankName") : null)
                                    .CountryCode(!BpDefaultAccountObject.isNull("CountryCode") ? BpDefaultAccountObject.getString("CountryCode") : null)
                                    .Accnt(!BpDefaultAccountObject.isNull("Accnt") ? BpDefaultAccountObject.getString("Accnt") : null)
                                    .AccntCode(BpDefaultAccountObject.getInt("AccntCode"))
                                    .Branch(!BpDefaultAccountObject.isNull("Branch") ? BpDefaultAccountObject.getString("Branch") : null)
                                    .build();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, CardCode);
    }

    /**
     * Implemented by the host activity; it receives each check right after the check is added to
     * the receipt.
     */
    public interface OnCheckRowDialog {
        void onAddCheckRow_Finished(Check check_add);
    }

    /**
     * Holds the default bank details returned for a business partner. Only CountryCode is read by
     * the dialog.
     */
    public static class BPDefaultAccount {
        private String BankCode;
        private String BankName;
        private String CountryCode;
        private String Accnt;
        private int AccntCode;
        private String Branch;

        public static class Builder {
            /**
             * Every setter writes into this single instance, and build returns it without copying,
             * so setters called after build still change the built object.
             */
            private BPDefaultAccount bpDefaultAccount;

            public Builder() {
                bpDefaultAccount = new BPDefaultAccount();
            }

            public AddCheckRow_Dialog.BPDefaultAccount.Builder BankCode(String BankCode) {
                bpDefaultAccount.BankCode = BankCode;
                return this;
            }

            public AddCheckRow_Dialog.BPDefaultAccount.Builder BankName(String BankName) {
                bpDefaultAccount.BankName = BankName;
                return this;
            }

            public AddCheckRow_Dialog.BPDefaultAccount.Builder CountryCode(String CountryCode) {
                bpDefaultAccount.CountryCode = CountryCode;
                return this;
            }

            public AddCheckRow_Dialog.BPDefaultAccount.Builder Accnt(String Accnt) {
                bpDefaultAccount.Accnt = Accnt;
                return this;
            }

            public AddCheckRow_Dialog.BPDefaultAccount.Builder AccntCode(int AccntCode) {
                bpDefaultAccount.AccntCode = AccntCode;
                return this;
            }

            public AddCheckRow_Dialog.BPDefaultAccount.Builder Branch(String Branch) {
                bpDefaultAccount.Branch = Branch;
                return this;
            }

            public AddCheckRow_Dialog.BPDefaultAccount build() {
                return bpDefaultAccount;
            }
        }
    }
}
