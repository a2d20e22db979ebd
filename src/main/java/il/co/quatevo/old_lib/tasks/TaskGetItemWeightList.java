/*
 * Fetches the item weight list by posting only the general device fields to ItemWeightList, then
 * passes the raw reply to a Callback. The context given to the constructor doubles as the
 * listener, so it must implement TaskGetItemWeightList.Callback. JSON and I/O errors are caught
 * together and printed. The task then returns "Fail" after the finally block has released the
 * connection.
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

/**
 * *****************************************************************************************************************
 * <p>
 * This task is responsible for retrieving the item weight list
 * <p>
 * *****************************************************************************************************************
 */
public class TaskGetItemWeightList extends AsyncTask<Void, Void, String> {

    private WeakReference<Context> mWeakReference;
    private Callback mListener;

    /**
     * The cast throws ClassCastException at construction when the context does not implement
     * Callback, so the task can only be built from such a context.
     */
    public TaskGetItemWeightList(Context context) {
        this.mWeakReference = new WeakReference<>(context);
        this.mListener = (TaskGetItemWeightList.Callback) context;
    }

    @Override
    protected String doInBackground(Void... voids) {
        HttpsURLConnection urlConnection = null;
        try {
            // If the certificate cannot be prepared, the task ends with "Fail" before a connection
            // is opened.
            boolean success = Const_Lib.prepareSecurityCertificate(mWeakReference.get());
            if (!success) {
                return "Fail";
            }

            //region Loading URL
            URL url = new URL(AppUtils.getServerURL(mWeakReference.get()) + "/ItemWeightList");

            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
            // 240000 ms is four minutes for both the connect and the read timeout.
            urlConnection.setConnectTimeout(240000);
            urlConnection.setReadTimeout(240000);
            //endregion

            //region Building the parameters
            JSONObject jsonParam = new JSONObject();

            // These puts are not wrapped in their own try; a JSONException reaches the shared
            // catch below and ends as "Fail".
            jsonParam.put("Token", AppUtils.getToken(mWeakReference.get()));
            jsonParam.put("DeviceId", AppUtils.getDeviceID(mWeakReference.get()));
            jsonParam.put("FCM_Token", AppUtils.getFCMToken(mWeakReference.get()));
            jsonParam.put("Location", AppUtils.getLocation(mWeakReference.get()));
            //endregion

            //region Sending Request to server
            OutputStream os = urlConnection.getOutputStream();
            // getBytes() encodes the body with the platform default charset.
            os.write(jsonParam.toString().getBytes());
            os.flush();
            os.close();
            //endregion

            int HttpResult = urlConnection.getResponseCode();
            // A non-200 status returns "Fail" without reading the body; the finally block
            // disconnects.
            if (HttpResult != HttpURLConnection.HTTP_OK) {
                return "Fail";
            }

            //region Getting the result back from server
            BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

            //region Reading each line from server
            StringBuilder sb = new StringBuilder();
            String line;

            // readLine drops line breaks, so a multi-line reply is joined into one string.
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            //endregion

            //region Disconnecting
            br.close();
            urlConnection.disconnect();
            //endregion

            return sb.toString();
            //endregion
        } catch (IOException | JSONException e) {
            // After the stack trace, control leaves the try and falls through to the final return.
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        // Reached only after a caught exception, once the finally block has disconnected.
        return "Fail";
    }

    @Override
    protected void onPostExecute(String result) {
        // Called whether or not the context is still alive, with the raw reply or "Fail"; the
        // listener does any parsing.
        if (null != mListener) {
            mListener.OnTaskGetWeightFinished(result);
        }
    }

    public interface Callback {
        void OnTaskGetWeightFinished(String result);
    }
}
