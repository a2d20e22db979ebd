/*
 * Collects the payments for one cash-register sale and sends document, receipt and reversal
 * requests to a remote server off the UI thread. createDocument, createReceipt and cancelInvoice
 * each start an AsyncTask on the shared thread pool. Each task POSTs a JSON body over HTTPS and
 * returns the reply text, or the sentinel "Fail". The document and receipt tasks show a progress
 * dialog, can log request and reply through GeneralRoomHandler, and on success hand the parsed
 * reply to the hosting CashRegisterActivity. Payment state is built with the add methods, written
 * into a request by getAllPaymentsMethod, and cleared between sales by resetPayment.
 */
package il.co.quatevo.ux.cash_register;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import il.co.quatevo.R;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.Logs;
import il.co.quatevo.old_lib.objects.payment.Cash;
import il.co.quatevo.old_lib.objects.payment.Check;
import il.co.quatevo.old_lib.objects.payment.Credit_Card;
import il.co.quatevo.old_lib.objects.payment.Payment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the in-progress payment for one sale and owns the server tasks, which reach back into this
 * instance for mActivity and mSettingsPreferences.
 */
class CashRegisterSum {
    /**
     * Aggregates every cash and card entry added through the add methods; replaced, not emptied,
     * by resetPayment.
     */
    private Payment mPayment;
    /**
     * Holds the latest cash entry; getAllPaymentsMethod sends this object, not the one inside
     * mPayment.
     */
    private Cash mCash;
    private Credit_Card mCreditCard;
    private Check mCheck;
    /**
     * Must be a CashRegisterActivity, because both create tasks cast it to that type on success;
     * any other Activity throws ClassCastException there.
     */
    private Activity mActivity;
    /**
     * Supplies the "enable_log" flag that every create task checks before writing a log row.
     */
    private SharedPreferences mSettingsPreferences;

    //Arrays
    private ArrayList<Credit_Card> creditCardArrayList;

    CashRegisterSum(Activity activity) {
        mActivity = activity;
        mPayment = new Payment();
        mCash = new Cash();
        mCreditCard = new Credit_Card();
        mCheck = new Check();
        creditCardArrayList = new ArrayList<>();
        // The tasks read this file, while server settings come from the separate "Parameters"
        // file.
        mSettingsPreferences = mActivity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
    }

    /**
     * The JSON is turned into a string here, on the caller's thread, so later edits to the object
     * do not change the request already queued.
     */
    public void createDocument(JSONObject document){
        // THREAD_POOL_EXECUTOR lets several requests run at once instead of queuing behind other
        // AsyncTasks.
        new Task_Create_Document().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, document.toString());
    }

    public void createReceipt(JSONObject receipt){
        new Task_Create_Receipt().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, receipt.toString());
    }

    /**
     * The invoice number is sent as "InvNum". Because this task's onPostExecute is empty, the
     * caller gets no word of whether the reversal worked.
     */
    public void cancelInvoice(String invoice){
        new Task_Reverse_Invoice().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, invoice);
    }

    public class Task_Reverse_Invoice extends AsyncTask<String, Integer, String> {

        private String SERVER_URL, TOKEN;

        /**
         * The base URL falls back to Const_Lib.SERVER_DEMO_URL, and the token to a placeholder
         * string, when "Parameters" lacks the keys.
         */
        public Task_Reverse_Invoice() {
            SharedPreferences pref = mActivity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
            SERVER_URL = pref.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
            TOKEN = pref.getString("TOKEN_API", "YOUR_API_TOKEN");
        }

        @Override
        protected String doInBackground(String... url) {
            HttpsURLConnection con = null;
            try {
                // Certificate setup must succeed before any connection opens; otherwise the task
                // ends with "Fail" and sends nothing.
                if (!Const_Lib.prepareSecurityCertificate(mActivity)){
                    return "Fail";
                }
                // The endpoint name is appended to the stored base URL with no separator, so the
                // base value must already end in one.
                URL object = new URL(SERVER_URL + "ReverseInvoice");
                con = (HttpsURLConnection) object.openConnection();
                con.setDoOutput(true);
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/json");
                con.setRequestProperty("Accept", "application/json");
                // 4 * 60 * 1000 = 240000 ms, so both the connect wait and the read wait can last
                // four minutes before an IOException ends the task.
                con.setConnectTimeout(4 * 60 * 1000);
                con.setReadTimeout(4 * 60 * 1000);
                //JSON Data Objects
                JSONObject jsonParam = new JSONObject();
                // The body is built on the background thread from the token read in the
                // constructor and the invoice number passed to execute.
                try {
                    jsonParam.put("Token", TOKEN);
                    jsonParam.put("InvNum", url[0]);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                //Send request
                OutputStream os = con.getOutputStream();
                // getBytes with no argument uses the platform charset, which is UTF-8 on Android.
                os.write(jsonParam.toString().getBytes());
                os.flush();
                // getResponseCode completes the request and blocks for the status; only 200 reads
                // the body, and every other code becomes "Fail".
                int HttpResult = con.getResponseCode();
                if (HttpResult == HttpsURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String code;
                    // readLine strips line breaks, so a multi-line reply comes back joined into
                    // one line; JSON parsing is not affected.
                    while ((code = in.readLine()) != null) {
                        sb.append(code);
                    }
                    con.disconnect();
                    return sb.toString();
                } else {
                    return "Fail";
                }
            } catch (IOException e) {
                // Every IOException, timeouts included, collapses into "Fail" with no detail kept.
                return "Fail";
            } finally {
                if (con != null) {
                    con.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {

        }
    }

    /**
     * Sends the receipt JSON to the "ReceiptCreate" endpoint, then either reports the server error
     * or passes the reply to CashRegisterActivity.setReceiptCreated.
     */
    public class Task_Create_Receipt extends AsyncTask<String, Integer, String> {

        private String SERVER_URL;
        private ProgressDialog mProgressDialog;

        public Task_Create_Receipt() {
            SharedPreferences pref = mActivity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
            SERVER_URL = pref.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
            // Writes to the outer class's field, re-reading the same "settings_preferences" file
            // the constructor opened.
            mSettingsPreferences = mActivity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread before doInBackground, so the dialog is visible
            // for the whole request and is closed only in onPostExecute.
            mProgressDialog = new ProgressDialog(mActivity, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
            mProgressDialog.setMessage(mActivity.getString(R.string.global_dialog_please_wait));
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... jsonText) {
            HttpsURLConnection con = null;
            try {
                if (!Const_Lib.prepareSecurityCertificate(mActivity)){
                    return "Fail";
                }
                URL object = new URL(SERVER_URL + "ReceiptCreate");
                con = (HttpsURLConnection) object.openConnection();
                con.setDoOutput(true);
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/json");
                con.setRequestProperty("Accept", "application/json");
                con.setConnectTimeout(4 * 60 * 1000);
                con.setReadTimeout(4 * 60 * 1000);

                //Insert the call to log
                if (mSettingsPreferences.getBoolean("enable_log", false)) {
                    // The request row holds the body, the time as H:mm:ss, the date as dd/MM/yyyy
                    // and the endpoint URL. It is built before the body is written, so it is kept
                    // even when the send then fails.
                    Logs logs = new Logs(jsonText[0], new SimpleDateFormat("H:mm:ss", Locale.getDefault()).format(Calendar.getInstance().getTime()),
                            new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Calendar.getInstance().getTime()), object.toString());
                    // Runs on the worker thread, so the handler is built from the Application, not
                    // the Activity.
                    GeneralRoomHandler taskHandler = new GeneralRoomHandler(mActivity.getApplication());
                    taskHandler.insertLogs(logs);
                }

                //Send request
                OutputStream os = con.getOutputStream();
                os.write(jsonText[0].getBytes());
                os.flush();
                // Same flow as the reversal task: only status 200 yields a body, and anything else
                // yields "Fail".
                int HttpResult = con.getResponseCode();
                if (HttpResult == HttpsURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String code;
                    while ((code = in.readLine()) != null) {
                        sb.append(code);
                    }
                    con.disconnect();
                    return sb.toString();
                } else {
                    return "Fail";
                }
            } catch (IOException e) {
                return "Fail";
            } finally {
                if (con != null) {
                    con.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // The reply row stores the task name in place of a body and the raw result, which may
            // be "Fail".
            if (mSettingsPreferences.getBoolean("enable_log", false)) {
                // LOG to DB
                Logs logs = new Logs("Task_Create_Receipt", new SimpleDateFormat("H:mm:ss", Locale.getDefault()).format(Calendar.getInstance().getTime()), new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Calendar.getInstance().getTime()), result);
                GeneralRoomHandler taskHandler = new GeneralRoomHandler(mActivity.getApplication());
                taskHandler.insertLogs(logs);
            }
            // The dialog is dismissed before the result is checked, so neither the failure toast
            // nor the error dialog returns with it still open.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            if ("Fail".equals(result)) {
                Toast.makeText(mActivity, "The receipt was not saved.", Toast.LENGTH_LONG).show();
                return;
            }
            try {
                // A reply that is not JSON throws JSONException, which is only printed.
                JSONObject obj = new JSONObject(result);
                // The reply must carry an "Error" object with an integer "ErrorCode". A missing
                // key throws JSONException, which is only printed and leaves the user with no
                // message. Any nonzero code shows the code and "ErrorMessage" on two lines; for
                // example code 12 with message "Bad data" shows "12" above "Bad data". Zero passes
                // the whole reply to the activity.
                if (obj.getJSONObject("Error").getInt("ErrorCode") != 0) {
                    new AlertDialog.Builder(mActivity, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
                            .setMessage(obj.getJSONObject("Error").getInt("ErrorCode") + "\n" + obj.getJSONObject("Error").getString("ErrorMessage"))
                            .setNegativeButton(android.R.string.cancel, null)
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                } else {
                    ((CashRegisterActivity) mActivity).setReceiptCreated(obj);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same pattern as the receipt task but for the "DocCreate" endpoint, ending in
     * CashRegisterActivity.setDocumentCreated.
     */
    public class Task_Create_Document extends AsyncTask<String, Integer, String> {
        private String SERVER_URL;
        private ProgressDialog mProgressDialog;

        public Task_Create_Document() {
            SharedPreferences pref = mActivity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
            SERVER_URL = pref.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
        }

        @Override
        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(mActivity, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
            mProgressDialog.setMessage(mActivity.getString(R.string.global_dialog_please_wait));
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(String... jsonText) {
            HttpsURLConnection con = null;
            try {
                if (!Const_Lib.prepareSecurityCertificate(mActivity)){
                    return "Fail";
                }
                // Unlike the other two endpoints, the name here is appended with a leading slash.
                URL url = new URL(SERVER_URL + "/DocCreate");
                con = (HttpsURLConnection) url.openConnection();
                con.setDoOutput(true);
                con.setRequestMethod("POST");
                con.setRequestProperty("Content-Type", "application/json");
                con.setRequestProperty("Accept", "application/json");
                con.setConnectTimeout(4 * 60 * 1000);
                con.setReadTimeout(4 * 60 * 1000);

                //Insert the call to log
                if (mSettingsPreferences.getBoolean("enable_log", false)) {
                    Logs logs = new Logs(jsonText[0], new SimpleDateFormat("H:mm:ss", Locale.getDefault()).format(Calendar.getInstance().getTime()),
                            new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Calendar.getInstance().getTime()), url.toString());
                    GeneralRoomHandler taskHandler = new GeneralRoomHandler(mActivity.getApplication());
                    taskHandler.insertLogs(logs);
                }

                //Send request
                OutputStream os = con.getOutputStream();
                os.write(jsonText[0].getBytes());
                os.flush();
                int HttpResult = con.getResponseCode();
                if (HttpResult == HttpsURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String code;
                    while ((code = in.readLine()) != null) {
                        sb.append(code);
                    }
                    con.disconnect();
                    return sb.toString();
                } else {
                    return "Fail";
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (con != null) {
                    con.disconnect();
                }
            }
            // Reached only after a caught exception, since every path through the try block
            // returns.
            return "Fail";
        }

        @Override
        protected void onPostExecute(String result) {
            if (mSettingsPreferences.getBoolean("enable_log", false)) {
                Logs logs = new Logs("Task_Create_Document", new SimpleDateFormat("H:mm:ss", Locale.getDefault()).format(Calendar.getInstance().getTime()), new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Calendar.getInstance().getTime()), result);
                GeneralRoomHandler taskHandler = new GeneralRoomHandler(mActivity.getApplication());
                taskHandler.insertLogs(logs);
            }
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            if ("Fail".equals(result)) {
                // The fixed English text is shown for every failure kind, whether certificate,
                // status code or I/O.
                Toast.makeText(mActivity, "The invoice was not saved.", Toast.LENGTH_LONG).show();
                return;
            }
            try {
                JSONObject obj = new JSONObject(result);
                // This error dialog offers only an OK button, while the receipt error dialog also
                // has Cancel; neither button does anything but close it.
                if (obj.getJSONObject("Error").getInt("ErrorCode") != 0) {
                    new AlertDialog.Builder(mActivity, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth)
                            .setMessage(obj.getJSONObject("Error").getInt("ErrorCode") + "\n" + obj.getJSONObject("Error").getString("ErrorMessage"))
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                } else {
                    ((CashRegisterActivity) mActivity).setDocumentCreated(obj);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * The getters return the live objects, and resetPayment or addCashPaymentMethod replace them,
     * so a reference held across those calls goes stale.
     */
    public Payment getmPayment() {
        return mPayment;
    }

    public Cash getmCash() {
        return mCash;
    }

    public Credit_Card getmCreditCard() {
        return mCreditCard;
    }

    public Check getmCheck() {
        return mCheck;
    }

    public enum Verify {DOCUMENT_DISCOUNT, ITEM_DISCOUNT}

    //Add Payment method//

    public void addCashPaymentMethod(double cashSum){
        // Each call replaces mCash, so the last cash sum added is the one getAllPaymentsMethod
        // sends under "cash".
        mCash = new Cash(cashSum);
        mPayment.addCashObject(mCash);
    }

    /**
     * Each call adds a new single-payment card entry for totalSum with the given voucher number.
     * The entry goes into both mPayment and creditCardArrayList, and the list is what
     * getCreditCardTotal and getAllPaymentsMethod read.
     */
    public void addCreditCardPaymentMethod(String voucherNum, double totalSum){
        JSONArray creditCardList = new JSONArray();
        Credit_Card creditCard = new Credit_Card();
        creditCard.setCreditSum(totalSum);
        creditCard.setCreditCard(1);
        creditCard.setNumOfPayments(1);
        creditCard.setVoucherNum(voucherNum);
        mPayment.addCreditCardObject(creditCard);
        creditCardList.put(creditCard.createJSONObject());
        creditCardArrayList.add(creditCard);
    }

    /**
     * Adds the sums of all card entries; for example entries of 50.0 and 25.5 give 75.5, and an
     * empty list gives 0. The sums are doubles, so small rounding errors can build up.
     */
    public double getCreditCardTotal(){
        double amountToPay = 0;
        for (int i = 0; i < creditCardArrayList.size(); i++){
            amountToPay += creditCardArrayList.get(i).getCreditSum();
        }
        return amountToPay;
    }

    /**
     * Replaces every payment object and empties the card list in place. It must run between sales,
     * or the cards of the last sale stay in the next request.
     */
    public void resetPayment(){ mCash = new Cash(); mCheck = new Check(); mCreditCard = new Credit_Card(); mPayment = new Payment(); creditCardArrayList.clear();}

    /**
     * Fills the caller's object in place, overwriting any existing "cash" and "creditCardList"
     * keys. If the first put throws, the card list is never added, and the error is only printed.
     */
    public void getAllPaymentsMethod(JSONObject payment){
        try {
            payment.put("cash", getmCash().createJSONObject());
            payment.put("creditCardList", mPayment.createCreditCardListJSON(creditCardArrayList));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
