/*
 * Sends a service-call update to the server as one JSON POST on a background thread and reports
 * the outcome on the UI thread. doInBackground builds the body from the request key/value pairs,
 * an optional UDF list and the device id, and returns either the raw response text or the sentinel
 * "Fail". onPostExecute turns "Fail" into a toast and a non-zero ErrorCode into an alert. A zero
 * ErrorCode becomes a Post_Run_Callback call on the dialog fragment if one was given, otherwise on
 * the context, and that receiver must implement the interface.
 */
package il.co.quatevo.old_lib.tasks.service_call;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.RequestValues;
import il.co.quatevo.old_lib.objects.UDFList;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class Task_Update_Service_Call extends AsyncTask<String, Integer, String> {
    /**
     * Held weakly so the screen can be collected while the request runs; every use must cope with
     * get() returning null.
     */
    private final WeakReference<Context> mWeakReference;
    private final String SERVER_URL;
    private final String TOKEN;

    /**
     * When non-null, this fragment receives the success callback instead of the context.
     */
    private DialogFragment mDialogFragment;
    private ArrayList<RequestValues> requestValues;
    private UDFList udfList;

    /**
     * Receives the raw JSON text of a response whose ErrorCode is 0, on the UI thread.
     */
    public interface Post_Run_Callback {
        void on_Update_Service_Call_Finished(String output);
    }

    /**
     * Without a fragment, success goes to the context, so the context must implement
     * Post_Run_Callback or the cast in onPostExecute throws ClassCastException.
     */
    public Task_Update_Service_Call(Context context, ArrayList<RequestValues> requestValues, UDFList udfList) {
        this(context, null, requestValues, udfList);
    }

    public Task_Update_Service_Call(Context context, DialogFragment dialogFragment, ArrayList<RequestValues> requestValues, UDFList udfList) {
        mWeakReference = new WeakReference<>(context);
        mDialogFragment = dialogFragment;
        this.requestValues = requestValues;
        this.udfList = udfList;
        SERVER_URL = AppUtils.getServerURL(context);
        TOKEN = AppUtils.getFCMToken(context);
    }

    @Override
    protected String doInBackground(String... params) {
        HttpsURLConnection conn = null;
        try {
            // Certificate handle
            if(!Const_Lib.prepareSecurityCertificate(mWeakReference.get()))
                return "Fail"; // Exit the task

            URL myUrl = new URL(SERVER_URL + "ServiceCallUpdate");
            conn = (HttpsURLConnection) myUrl.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            // 240000 ms is four minutes, for connecting and for each read alike.
            conn.setConnectTimeout(240000);
            conn.setReadTimeout(240000);

            JSONObject jsonParam = new JSONObject();

            try {
                // Every pair becomes a top-level JSON field; a repeated key keeps only the last
                // value because JSONObject.put overwrites.
                for (int i = 0; i < requestValues.size(); ++i) {
                    // StatusID is sent as a JSON number, so its value must be an integer string,
                    // e.g. "5" is sent as 5.
                    if(!requestValues.get(i).getKey().equals("StatusID"))
                        jsonParam.put(requestValues.get(i).getKey(), requestValues.get(i).getValue());
                    else
                        jsonParam.put(requestValues.get(i).getKey(), Integer.valueOf(requestValues.get(i).getValue()));
                }

                // The udf_list key is left out entirely when there is no list or it is empty.
                if(udfList != null && udfList.getList().size() > 0)
                    jsonParam.put("udf_list", udfList.createJSONArray());

                jsonParam.put("DeviceId", AppUtils.getDeviceID(mWeakReference.get()));
            } catch (JSONException e) {
                // A JSON error is only logged; the fields added before it are still sent.
                e.printStackTrace();
            }

            // Send the JSONObject
            OutputStream os = conn.getOutputStream();
            // String.getBytes uses the platform default charset, which is UTF-8 on Android.
            os.write(jsonParam.toString().getBytes());
            os.flush();

            StringBuilder stringBuilder = new StringBuilder();

            // Any status other than 200, including other 2xx codes, yields "Fail" without reading
            // the body.
            if (conn.getResponseCode() != HttpsURLConnection.HTTP_OK)
                return "Fail";

            BufferedReader br = new BufferedReader(
                    new InputStreamReader((conn.getInputStream())));

            String output;
            // readLine drops line terminators, so a multi-line body is joined into one string.
            while ((output = br.readLine()) != null)
                stringBuilder.append(output);

            conn.disconnect();
            return stringBuilder.toString();

        } catch (IOException e) {
            // Network and I/O failures map to the same "Fail" sentinel; the finally block
            // disconnects on every path.
            return "Fail";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String output) {
        Context context = mWeakReference.get();

        // If the screen is gone, nothing is shown and no callback runs.
        if (context == null)
            return;

        // A failed request shows a toast and no callback runs.
        if(output.equals("Fail")) {
            Toast.makeText(context, "The service call was not saved.", Toast.LENGTH_LONG).show();
            return;
        }

        try {
            JSONObject jsonObj = new JSONObject(output);
            // A response without a top-level ErrorCode throws JSONException, which is logged and
            // leaves the user with no message.
            int errorCode = jsonObj.getInt("ErrorCode");
            // ErrorMessage and ErrorNote are joined by a newline; either one missing throws
            // JSONException before the alert appears.
            if (errorCode != 0)
                AppUtils.showAlertDialog(context, ("ErrorCode: " + jsonObj.getInt("ErrorCode")), (jsonObj.getString("ErrorMessage") + "\n" + jsonObj.getString("ErrorNote")));
            else {
                if(mDialogFragment != null)
                    ((Post_Run_Callback) mDialogFragment).on_Update_Service_Call_Finished(output);
                else
                    ((Post_Run_Callback) context).on_Update_Service_Call_Finished(output);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
