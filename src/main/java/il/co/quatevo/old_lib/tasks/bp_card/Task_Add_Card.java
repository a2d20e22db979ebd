/*
 * Sends a new business-partner card to the server and reports the outcome to the context that
 * started it. The constructor takes the card, an optional progress dialog and the context, and
 * reads the server URL and token from AppUtils. doInBackground posts the card's own JSON, built
 * with the token, and returns the raw reply or "Fail". onPostExecute reads a top-level ErrorCode.
 * A non-zero code or an unparsable reply dismisses the dialog and shows an alert, while 0 hands
 * the reply and the card to the context as Post_Run_Callback.
 */
package il.co.quatevo.old_lib.tasks.bp_card;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class Task_Add_Card extends AsyncTask<String, Integer, String> {
    /**
     * Weak so the context can be collected mid-request; onPostExecute returns early if it is gone.
     */
    private WeakReference<Context> mWeakReference;
    private String TOKEN;
    private String SERVER_URL;

    private ProgressDialog progressDialog;
    private BPCard bpCard;

    public Task_Add_Card(Context context, ProgressDialog progressDialog, BPCard bpCard) {
        mWeakReference = new WeakReference<>(context);
        this.progressDialog = progressDialog;
        this.bpCard = bpCard;

        SERVER_URL = AppUtils.getServerURL(context);
        TOKEN = AppUtils.getToken(context);
    }

    @Override
    protected String doInBackground(String... strings) {
        // The switch always enters case 1; the trailing return only satisfies Java's reachability
        // rules.
        switch (1) {
            case 1:
                HttpsURLConnection connection = null;
                try {
                    if (Const_Lib.prepareSecurityCertificate(mWeakReference.get())) {
                        // The path is appended directly to SERVER_URL, so any separator has to
                        // come from the stored URL.
                        URL url = new URL(SERVER_URL + "BPAdd");
                        connection = (HttpsURLConnection) url.openConnection();
                        connection.setDoOutput(true);
                        connection.setRequestMethod("POST");
                        connection.setRequestProperty("Content-Type", "application/json");
                        connection.setRequestProperty("Accept", "application/json");
                        // Four minutes (240000 ms) each for connecting and reading.
                        connection.setConnectTimeout(240000);
                        connection.setReadTimeout(240000);

                        // Build JSON Object
                        JSONObject obj = bpCard.createJSONObject(TOKEN);

                        OutputStream os = connection.getOutputStream();
                        // getBytes uses the platform default charset, which is UTF-8 on Android.
                        os.write(obj.toString().getBytes());
                        os.flush();

                        int code = connection.getResponseCode();
                        if (code != HttpsURLConnection.HTTP_OK) {
                            return "Fail";
                        }
                        BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        StringBuilder sb = new StringBuilder();
                        String output;
                        while ((output = in.readLine()) != null) {
                            sb.append(output);
                        }
                        connection.disconnect();
                        return sb.toString();
                    } else {
                        return "Fail";
                    }
                } catch (IOException e) {
                    return "Fail";
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
        }
        return "Fail";
    }

    @Override
    protected void onPostExecute(String result) {
        // When the context is gone, the result is dropped and the progress dialog is left as it
        // is.
        Context context = mWeakReference.get();
        if (context == null) {
            return;
        }

        try {
            // "Fail" is not JSON, so a transport failure ends in the catch below, as a reply
            // without ErrorCode does.
            JSONObject jError = new JSONObject(result);
            int error_Code = jError.getInt("ErrorCode");
            // ErrorCode 0 casts the context to Post_Run_Callback, which throws ClassCastException
            // if the context does not implement it. The dialog is dismissed only on the error
            // paths, so on success closing it falls to the callback.
            if (error_Code != 0) {
                // Show Error Alert
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                AppUtils.showJsonAlertDialog(context, jError, false);
            } else {
                ((Post_Run_Callback) context).on_Add_Card_Finished(result, bpCard);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            AppUtils.showAlertDialog(context, "Error", "The customer could not be added.");
        }
    }

    /**
     * Implemented by the context given to the constructor; receives the raw reply and the card
     * that was sent.
     */
    public interface Post_Run_Callback {
        void on_Add_Card_Finished(String result, BPCard bpCard);
    }
}
