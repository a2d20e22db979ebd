/*
 * Sends a user query for one item to the UserQueries endpoint and returns the server's raw reply
 * to a Callback. The constructor captures the server URL and token from the context up front.
 * Device ID, FCM token and location are read through the weak reference during doInBackground. The
 * UserQueryObject is sent only when the query, its object and its UDF list are all non-null;
 * otherwise the body carries just the general fields. onPostExecute does no parsing: it forwards
 * the result, including "Fail", to the listener as long as the context still exists.
 */
package il.co.quatevo.old_lib.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;

import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.UserQuery;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * *****************************************************************************************************************
 * <p>
 * This task is responsible for retrieving list of built queries linked to item
 * <p>
 * *****************************************************************************************************************
 */
public class TaskGetItemBuiltQueries extends AsyncTask<UserQuery, Integer, String> {

    /**
     * Weak so the running request does not keep the context alive; later get() calls may return
     * null once it is collected.
     */
    private WeakReference<Context> mWeakReference;
    private Callback mListener;

    /**
     * Both are read once in the constructor, so a change to the stored URL or token after
     * construction does not affect this task.
     */
    private String SERVER_URL;
    private String TOKEN;

    public TaskGetItemBuiltQueries(Context context, Callback listener) {
        this.mWeakReference = new WeakReference<>(context);
        this.mListener = listener;

        //region Get Server URL and Server TOKEN
        SERVER_URL = AppUtils.getServerURL(context);
        TOKEN = AppUtils.getToken(context);
        //endregion
    }

    @Override
    protected String doInBackground(UserQuery... userQueries) {
        // Only the first argument is used; execute must be given at least one, though it may be
        // null.
        UserQuery mUserQuery = userQueries[0];
        HttpsURLConnection urlConnection = null;

        try {
            // If the certificate cannot be prepared, the task ends with "Fail" before a connection
            // is opened.
            boolean success = Const_Lib.prepareSecurityCertificate(mWeakReference.get());
            if (!success) {
                return "Fail";
            }

            //region Loading URL
            URL url = new URL(SERVER_URL + "UserQueries");

            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
            // Both timeouts are 4 * 60 * 1000 = 240000 ms, four minutes each.
            urlConnection.setConnectTimeout(4 * 60 * 1000);
            urlConnection.setReadTimeout(4 * 60 * 1000);
            //endregion

            //region Building the parameters
            JSONObject jsonParam = new JSONObject();

            try {
                //Generals
                jsonParam.put("Token", TOKEN);
                jsonParam.put("DeviceId", AppUtils.getDeviceID(mWeakReference.get()));
                jsonParam.put("FCM_Token", AppUtils.getFCMToken(mWeakReference.get()));
                jsonParam.put("Location", AppUtils.getLocation(mWeakReference.get()));

                // All three must be non-null; a query whose UDF_Item_List is null sends no
                // UserQueryObject at all, not only an empty list.
                if ((mUserQuery != null) && (mUserQuery.UserQueryObject != null) && (mUserQuery.UserQueryObject.UDF_Item_List != null)) {
                    // Generals User Query objects
                    JSONObject jsonUserQueryObject = new JSONObject();
                    jsonUserQueryObject.put("CardCode", mUserQuery.UserQueryObject.CardCode);
                    jsonUserQueryObject.put("DocType", mUserQuery.UserQueryObject.DocType);
                    jsonUserQueryObject.put("ItemCode", mUserQuery.UserQueryObject.ItemCode);
                    jsonUserQueryObject.put("Price", mUserQuery.UserQueryObject.Price);
                    jsonUserQueryObject.put("Quantity", mUserQuery.UserQueryObject.Quantity);
                    jsonUserQueryObject.put("DiscPresent", mUserQuery.UserQueryObject.DiscPresent);

                    // Adding data to the main JSON object
                    jsonParam.put("UserQueryObject", jsonUserQueryObject);

                    // Adding the user defined fields to the user query objects
                    jsonUserQueryObject.put("UDF_Item_List", new JSONArray(new Gson().toJson(mUserQuery.UserQueryObject.UDF_Item_List)));
                }
            } catch (JSONException e) {
                return "Fail";
            }
            //endregion

            //region Sending Request to server
            OutputStream os = urlConnection.getOutputStream();
            os.write(jsonParam.toString().getBytes());
            os.flush();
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
            urlConnection.disconnect();
            //endregion

            return sb.toString();
            //endregion
        } catch (IOException e) {
            return "Fail";
        } finally {
            // Runs on every exit from the try, so the connection is released after success, HTTP
            // failure or IOException.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // A collected context suppresses the listener call; otherwise the listener itself must
        // detect "Fail" and any error code in the reply.
        Context context = mWeakReference.get();

        if (null == context) {
            return;
        }

        if (null != mListener) {
            mListener.OnTaskFinished(result);
        }
    }

    /**
     * Receives the raw reply text or "Fail" on the UI thread.
     */
    public interface Callback {
        void OnTaskFinished(String result);
    }
}
