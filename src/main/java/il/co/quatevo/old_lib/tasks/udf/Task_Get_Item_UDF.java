/*
 * Fetches UDF line definitions for a document type, optionally narrowed to one item code, from the
 * DocumentUDFLines endpoint. The server URL and token are read from the context each time the
 * request runs, not cached in the constructor. Unlike the other tasks, onPostExecute parses the
 * reply. A non-zero error code is shown to the user through AppUtils.showJsonAlertDialog, and only
 * a reply with error code zero reaches the callback. A released context or a reply that cannot be
 * parsed ends without calling the listener.
 */
package il.co.quatevo.old_lib.tasks.udf;

import android.content.Context;
import android.os.AsyncTask;

import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class Task_Get_Item_UDF extends AsyncTask<String, Integer, String> {
    /**
     * Held weakly so a running task does not keep the context from being collected; onPostExecute
     * checks whether it is still available.
     */
    private WeakReference<Context> mWeakReference;
    private Callback mListener;


    public interface Callback {
        void OnTaskFinished(String result);
    }

    public Task_Get_Item_UDF(Context context, Callback onListener) {
        this.mWeakReference = new WeakReference<>(context);
        this.mListener = onListener;
    }

    @Override
    protected String doInBackground(String... params) {
        HttpsURLConnection urlConnection = null;
        String result = null;

        try {
            // The certificate step must succeed before any connection is opened; false ends the
            // task as "Fail".
            if (!Const_Lib.prepareSecurityCertificate(mWeakReference.get())) return "Fail";

            URL url = new URL(AppUtils.getServerURL(mWeakReference.get()) + "DocumentUDFLines");
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setConnectTimeout(240000);
            urlConnection.setReadTimeout(240000);

            JSONObject jObj_Param = new JSONObject();

            try {
                jObj_Param.put("Token", AppUtils.getToken(mWeakReference.get()));
                // execute takes the document type first and the optional item code second. With a
                // single argument, ItemCode is put as null, which removes the key, so the body
                // carries only the token and document type.
                jObj_Param.put("DocumentType", params[0]);
                jObj_Param.put("ItemCode", (params.length > 1) ? params[1] : null);
            } catch (JSONException jEx) {
                return "Fail";
            }

            OutputStream os = urlConnection.getOutputStream();
            os.write(jObj_Param.toString().getBytes());
            os.flush();

            int HttpResult = urlConnection.getResponseCode();
            // Only status 200 reads the body; the joined lines are returned without line breaks.
            if (HttpResult == HttpURLConnection.HTTP_OK) {
                BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                result = sb.toString();

                urlConnection.disconnect();

            } else {
                // A non-200 status ends as "Fail" without reading the error body.
                return "Fail";
            }

        } catch (MalformedURLException e) {
            return "Fail";
        } catch (Exception e) {
            return "Fail";
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        Context context = mWeakReference.get();
        // If the context has been released the reply is dropped: neither the alert nor the
        // listener runs.
        if (context == null) return;

        try {
            // The body must be a JSON object holding an "Error" object with an integer
            // "ErrorCode". "Fail" or a missing key throws JSONException here,
            // and then the listener is not called.
            JSONObject jObj_Result = new JSONObject(result);

            // For example, {"Error":{"ErrorCode":5}} shows the alert and skips the listener, while
            // {"Error":{"ErrorCode":0}} passes the whole body string to the listener.
            if (jObj_Result.getJSONObject("Error").getInt("ErrorCode") != 0) {
                AppUtils.showJsonAlertDialog(context, jObj_Result, true);
            } else {
                if (mListener != null) mListener.OnTaskFinished(result);
            }

        } catch (JSONException jEx) {
            jEx.printStackTrace();
        }

    }
}
