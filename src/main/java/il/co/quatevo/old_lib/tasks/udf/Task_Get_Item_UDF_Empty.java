/*
 * Runs one background HTTPS POST that sends the stored token, plus a document type when one is
 * passed, to the server's DocumentUDFLinesEmpty endpoint. It returns the response body joined into
 * one string, or "Fail" on any failure. When a document type is given, a log row with the current
 * time, the current date and the request URL is handed to the Room handler before the body is
 * sent. On the UI thread, onPostExecute parses the body as JSON and shows an alert when
 * Error.ErrorCode is nonzero; otherwise it passes the body to the callback.
 */
package il.co.quatevo.old_lib.tasks.udf;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;

import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.Logs;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts the token and an optional document type to DocumentUDFLinesEmpty. The result is the raw
 * response body or "Fail".
 */
public class Task_Get_Item_UDF_Empty extends AsyncTask<String, Integer, String> {

    /**
     * Weak hold on the caller's context, so the task does not keep it alive; every use calls get()
     * again.
     */
    private WeakReference<Context> mWeakReference;
    /**
     * Receives the raw body only when the server reports ErrorCode 0.
     */
    private Callback mListener;

    public interface Callback {
        void OnTaskFinished(String result);
    }

    public Task_Get_Item_UDF_Empty(Context context, Callback mListener) {
        this.mWeakReference = new WeakReference<>(context);
        this.mListener = mListener;
    }

    /**
     * The context itself must implement Callback; otherwise this cast throws ClassCastException at
     * construction time.
     */
    public Task_Get_Item_UDF_Empty(Context context) {
        this.mWeakReference = new WeakReference<>(context);
        this.mListener = (Callback) context;
    }

    @Override
    protected String doInBackground(String... params) {
        StringBuilder response = null;
        HttpsURLConnection httpURLConnection = null;
        try {

            // Certificate setup must succeed first; false ends the task with "Fail" before any
            // connection is opened.
            if (!Const_Lib.prepareSecurityCertificate(mWeakReference.get()))
                return "Fail";

            // The endpoint name is appended with no slash, while the two update tasks insert "/"
            // themselves.
            URL url = new URL(AppUtils.getServerURL(mWeakReference.get()) + "DocumentUDFLinesEmpty");

            httpURLConnection = (HttpsURLConnection) url.openConnection();
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setRequestProperty("Content-Type", "application/json");
            httpURLConnection.setRequestProperty("Accept", "application/json");
            httpURLConnection.setConnectTimeout(240000); // set timeout to 240 seconds
            httpURLConnection.setReadTimeout(240000); // set timeout to 240 seconds

            //--- Data Object ---//
            JSONObject main_json_object = new JSONObject();
            try {
                main_json_object.put("Token", AppUtils.getToken(mWeakReference.get()));
                // The parameter is optional: with no arguments the body holds only Token and no
                // log row is written.
                if (params != null && params.length > 0) {
                    main_json_object.put("DocumentType", params[0]);

                    // Both formats use the device locale.
                    Logs logs = new Logs(params[0], new SimpleDateFormat("H:mm:ss", Locale.getDefault()).format(Calendar.getInstance().getTime()), new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Calendar.getInstance().getTime()), url.toString());
                    // Logging happens before the request is sent, so it does not depend on the
                    // request's outcome.
                    GeneralRoomHandler handler = new GeneralRoomHandler((Application) mWeakReference.get().getApplicationContext());
                    handler.insertLogs(logs);
                }
            }
            catch (JSONException e) {
                return "Fail";
            }

            //--- Send Object ---//
            OutputStream outputStream = httpURLConnection.getOutputStream();
            // getBytes() uses the platform default charset, which is UTF-8 on Android.
            outputStream.write(main_json_object.toString().getBytes());
            outputStream.flush();

            //--- Get Response ---//
            if (httpURLConnection.getResponseCode() != HttpsURLConnection.HTTP_OK)
                return "Fail";

            BufferedReader reader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
            String line = null;
            response = new StringBuilder();

            // readLine strips line terminators, so a multi-line body comes back joined without
            // newlines.
            while ((line = reader.readLine()) != null) {
                response.append(line);
            }

            httpURLConnection.disconnect();
        }
        catch (Exception e) {
            // Any exception, including a runtime one from a missing context, is turned into
            // "Fail".
            return "Fail";
        }
        finally {
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }

        return response.toString();
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // If the context has already been collected, the result is dropped and neither the dialog
        // nor the callback runs.
        Context context = mWeakReference.get();
        if (context == null)
            return;

        try {
            // "Fail", any non-JSON body, or a body without an Error object throws here; the
            // exception is only printed, so the listener is not called.
            JSONObject jsonObject = new JSONObject(result);
            // Example: {"Error":{"ErrorCode":0}} goes to the listener, while an ErrorCode of 3
            // shows the alert dialog instead.
            if (jsonObject.getJSONObject("Error").getInt("ErrorCode") != 0) {
                AppUtils.showJsonAlertDialog(context, jsonObject, true);
            }
            else {
                if (mListener != null)
                    mListener.OnTaskFinished(result);
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
