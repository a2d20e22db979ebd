/*
 * Sends a user query to the UserQueriesGoods endpoint and gives the reply to a Callback only after
 * checking it. The constructor captures the server URL and token, and the general device fields
 * are read through the weak reference at send time. The UserQueryObject, with its Gson-serialized
 * UDF list, is included only when the query, its object and the list are all non-null.
 * onPostExecute resolves the result three ways. "Fail" shows a toast, a reply whose
 * Error.ErrorCode is 0 goes to the listener, and any other code opens an alert dialog with the
 * parsed reply.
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
 * This task is responsible for retrieving list of GOODS built queries
 * <p>
 * *****************************************************************************************************************
 */
public class TaskGetItemBuiltQueriesGoods extends AsyncTask<UserQuery, Integer, String> {

    /**
     * Weak so the running request does not keep the context alive; onPostExecute returns early
     * once it has been collected.
     */
    private WeakReference<Context> mWeakReference;
    private Callback mListener;

    /**
     * Both are read once in the constructor, so later changes to the stored URL or token do not
     * reach this task.
     */
    private String SERVER_URL;
    private String TOKEN;

    /**
     * Reads the server settings on the constructing thread; device fields are fetched later,
     * during doInBackground.
     */
    public TaskGetItemBuiltQueriesGoods(Context context, Callback listener) {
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
            URL url = new URL(SERVER_URL + "UserQueriesGoods");

            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setConnectTimeout(4 * 60 * 1000);
            // Both timeouts are 4 * 60 * 1000 = 240000 ms, four minutes each.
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

                // All three must be non-null; a null UDF_Item_List drops the whole
                // UserQueryObject, not only the list.
                if ((mUserQuery != null) && (mUserQuery.UserQueryObject != null) && (mUserQuery.UserQueryObject.UDF_Item_List != null)) {
                    //region Generals User Query objects
                    JSONObject jsonUserQueryObject = new JSONObject();
                    jsonUserQueryObject.put("CardCode", mUserQuery.UserQueryObject.CardCode);
                    jsonUserQueryObject.put("DocType", mUserQuery.UserQueryObject.DocType);
                    jsonUserQueryObject.put("ItemCode", mUserQuery.UserQueryObject.ItemCode);
                    jsonUserQueryObject.put("Price", mUserQuery.UserQueryObject.Price);
                    jsonUserQueryObject.put("Quantity", mUserQuery.UserQueryObject.Quantity);
                    jsonUserQueryObject.put("DiscPresent", mUserQuery.UserQueryObject.DiscPresent);

                    //region Adding data to the main JSON object
                    jsonParam.put("UserQueryObject", jsonUserQueryObject);

                    //region Adding the user defined fields to the user query objects
                    jsonUserQueryObject.put("UDF_Item_List", new JSONArray(new Gson().toJson(mUserQuery.UserQueryObject.UDF_Item_List)));
                    //endregion
                    //endregion
                    //endregion
                }
            } catch (JSONException e) {
                return "Fail";
            }
            //endregion

            //region Sending Request to server
            OutputStream os = urlConnection.getOutputStream();
            // getBytes() encodes the body with the platform default charset.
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

        // With the context collected, no toast, dialog or listener call happens.
        Context context = mWeakReference.get();

        if (null == context) {
            return;
        }

        // A transport failure shows a toast and the listener is not called.
        if ("Fail".equals(result)) {
            AppUtils.showToast(context, "Unable to run the built query");
            return;
        }

        try {
            // Any other non-JSON result throws here and is only logged.
            JSONObject jsonObj = new JSONObject(result);

            // A reply without an Error object or ErrorCode also throws and is only logged, so the
            // listener is not called.
            JSONObject error = jsonObj.getJSONObject("Error");
            int errCode = error.getInt("ErrorCode");

            // Example: Error.ErrorCode 0 passes the full raw text to the listener; ErrorCode 3
            // shows the alert dialog and the listener is not called.
            if (errCode == 0) {
                if (null != mListener) {
                    mListener.OnTaskFinished(result);
                }
            } else {
                AppUtils.showJsonAlertDialog(context, jsonObj, true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the raw reply text on the UI thread, only after its ErrorCode has been checked to
     * be 0.
     */
    public interface Callback {
        void OnTaskFinished(String result);
    }
}
