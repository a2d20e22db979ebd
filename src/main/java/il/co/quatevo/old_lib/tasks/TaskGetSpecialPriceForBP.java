/*
 * Asks the server for one business partner's special item prices, with the card code as the first
 * execute() argument. doInBackground builds the JSON body from the token, device data and that
 * code, posts it over HTTPS and returns the body or "Fail". onPostExecute passes a body whose
 * Error.ErrorCode is 0 to the Callback and shows any other code in an alert. No progress UI is
 * shown.
 */
package il.co.quatevo.old_lib.tasks;

import android.content.Context;
import android.os.AsyncTask;

import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskGetSpecialPriceForBP extends AsyncTask<String, Integer, String> {
    private WeakReference<Context> mWeakReference;
    private Callback mListener;

    public TaskGetSpecialPriceForBP(Context context, Callback listener) {
        mWeakReference = new WeakReference<>(context);
        mListener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        HttpsURLConnection con = null;
        try {
            // The certificate, server URL and token are all resolved here per run through the
            // weakly held Context, not cached in the constructor.
            if (!Const_Lib.prepareSecurityCertificate(mWeakReference.get()))
                return "Fail";

            URL url = new URL(AppUtils.getServerURL(mWeakReference.get()) + "/ItemListSpecialPriceForBP");

            con = (HttpsURLConnection) url.openConnection();
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("Accept", "application/json");
            con.setConnectTimeout(240000); //set timeout to 4 minutes
            con.setReadTimeout(240000);

            JSONObject jsonParam = new JSONObject();
            try {
                jsonParam.put("Token", AppUtils.getToken(mWeakReference.get()));
                jsonParam.put("DeviceId", AppUtils.getDeviceID(mWeakReference.get()));
                jsonParam.put("FCM_Token", AppUtils.getFCMToken(mWeakReference.get()));
                jsonParam.put("Location", AppUtils.getLocation(mWeakReference.get()));
                // params[0] is required; calling execute() with no arguments throws
                // ArrayIndexOutOfBoundsException, which the IOException handler does not catch.
                jsonParam.put("CardCode", params[0]);
            } catch (JSONException e) {
                return "Fail";
            }
            OutputStream os = con.getOutputStream();
            os.write(jsonParam.toString().getBytes());
            os.flush();
            os.close();

            // Any status other than 200 returns "Fail" without reading the body.
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                StringBuilder response = new StringBuilder();
                String line;
                // Lines are appended without separators; JSON stays valid because line breaks
                // between tokens carry no meaning.
                while ((line = in.readLine()) != null) {
                    response.append(line);
                }
                in.close();
                con.disconnect();
                return response.toString();

            } else {
                return "Fail";
            }

        } catch (IOException ignored) {
            return "Fail";
        } finally {
            if (con != null)
                con.disconnect();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (result != null) {
            JSONObject jsonObjectList;
            try {
                // "Fail", or a body without an Error object, throws JSONException here; the trace
                // is printed and neither the Callback nor the alert runs.
                jsonObjectList = new JSONObject(result);
                JSONObject jsonObjectError = jsonObjectList.getJSONObject("Error");
                int errorCode = jsonObjectError.getInt("ErrorCode");
                if (errorCode == 0) {
                    if (mListener != null)
                        mListener.OnTaskFinished(result);
                } else {
                    // A non-zero ErrorCode shows the full response through the alert helper, using
                    // the Context if it is still referenced.
                    AppUtils.showJsonAlertDialog(mWeakReference.get(), jsonObjectList, true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public interface Callback {
        void OnTaskFinished(String result);
    }
}
