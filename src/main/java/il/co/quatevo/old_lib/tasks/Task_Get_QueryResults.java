/*
 * Sends the values entered for a chosen server-side query to the SapQueryResult endpoint and
 * passes the raw response body to a listener. The constructor reads the server URL and token.
 * onPreExecute shows a non-cancelable wait dialog on the UI thread. doInBackground builds and
 * posts the JSON on a worker thread. onPostExecute closes the dialog and then either calls the
 * listener or shows a toast. Failures in the background step that the code catches, and a null
 * params array, come back as the string "Fail", which onPostExecute reads as the error signal.
 */
package il.co.quatevo.old_lib.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.SapQueryList;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Task_Get_QueryResults extends AsyncTask<String, Integer, String>
{
    private ProgressDialog mProgressDialog;
    private Context context;
    private SapQueryList queryListChosen;
    /**
     * Receives only successful bodies. If it is null, a successful result is dropped silently once
     * the dialog closes.
     */
    private Get_QueryResults mListener;
    private String SERVER_URL;
    private String TOKEN;

    public interface Get_QueryResults
    {
        void onGetQueryResults(String result);
    }

    public Task_Get_QueryResults(Context ctx, Get_QueryResults listener, SapQueryList queryListChosen) {
        this.context = ctx;
        this.mListener = listener;
        this.queryListChosen = queryListChosen;
        // Both values are read once here, so changing the server URL or token after the task is
        // built does not affect this request.
        this.SERVER_URL = AppUtils.getServerURL(context);
        this.TOKEN = AppUtils.getToken(context);
    }

    @Override
    protected void onPreExecute()
    {
        mProgressDialog = new ProgressDialog(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
        mProgressDialog.setMessage(context.getString(R.string.global_dialog_please_wait));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    @Override
    protected String doInBackground(String... params) {
        StringBuilder responseArray = null;
        if (params != null) {
            HttpsURLConnection urlConnection = null;
            try {
                // When certificate preparation returns false, no connection is opened and the task
                // returns "Fail".
                if (Const_Lib.prepareSecurityCertificate(context)) {
                    // The endpoint name is appended with no separator, so the stored base URL has
                    // to end with one.
                    URL url = new URL(SERVER_URL + "SapQueryResult");
                    urlConnection = (HttpsURLConnection) url.openConnection();
                    urlConnection.setDoOutput(true);
                    //set headers and method
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setRequestProperty("Content-Type", "application/json");
                    urlConnection.setRequestProperty("Accept", "application/json");
                    //set connection timeout
                    urlConnection.setConnectTimeout(240000);
                    urlConnection.setReadTimeout(240000);
                    // json data
                    JSONObject jsonParam = new JSONObject();
                    try {
                        jsonParam.put("Token", TOKEN);
                        jsonParam.put("DeviceId", AppUtils.getDeviceID(context));
                        jsonParam.put("FCM_Token", AppUtils.getFCMToken(context));
                        jsonParam.put("Location", AppUtils.getLocation(context));
                        JSONArray queryFields = new JSONArray();
                        JSONObject SapQuery = new JSONObject();

                        // With two fields, the body gets SapQuery.QueryFileds = [{ParamID: id0,
                        // ParamValue: params[0]}, {ParamID: id1, ParamValue: params[1]}]. The same
                        // array and object are put again on every pass, so only their state after
                        // the loop matters.
                        for (int i = 0; i < queryListChosen.getQueryFieldsArrayList().size(); i++ )
                        {
                            JSONObject queryParams = new JSONObject();
                            queryParams.put("ParamID", queryListChosen.getQueryFieldsArrayList().get(i).getParamID());
                            queryParams.put("ParamValue", params[i]);
                            queryFields.put(queryParams);
                            SapQuery.put("QueryFileds",queryFields);
                            jsonParam.put("SapQuery", SapQuery);
                        }

                        // QueryID is added after the loop, and SapQuery is put again, so the
                        // object is in the body even when the field list is empty and the loop
                        // never runs.
                        SapQuery.put("QueryID",this.queryListChosen.getQueryID());
                        jsonParam.put("SapQuery",SapQuery);

                    } catch (JSONException e) {
                        return "Fail";
                    }

                    OutputStream os = urlConnection.getOutputStream();
                    // getBytes() encodes with the platform default charset.
                    os.write(jsonParam.toString().getBytes());
                    os.flush();

                    // Any status other than 200 returns "Fail" without reading the body.
                    int statusCode = urlConnection.getResponseCode();
                    if (statusCode != HttpsURLConnection.HTTP_OK) {
                        return "Fail";
                    }

                    BufferedReader br = new BufferedReader(new InputStreamReader((urlConnection.getInputStream())));
                    String line = "";
                    responseArray = new StringBuilder();
                    // readLine drops line breaks, so a multi-line body comes back joined into one
                    // line.
                    while ((line = br.readLine()) != null) {
                        responseArray.append(line);
                    }
                    urlConnection.disconnect();
                } else {
                    return "Fail";
                }
            } catch (IOException e) {
                e.printStackTrace();
                return "Fail";
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }

        // Only a null params array leaves the builder null here, because every other path has
        // already returned.
        if (responseArray == null) {
            return "Fail";
        }
        return responseArray.toString();
    }

    @Override
    protected void onPostExecute(String result) {
        // A result counts as success only when it is non-null and not exactly "Fail". A server
        // body of exactly "Fail" is therefore treated as an error as well.
        if(result!=null && !result.equals("Fail"))
        {
            if(mProgressDialog!=null && mProgressDialog.isShowing())
                mProgressDialog.dismiss();
            if(mListener!=null)
                mListener.onGetQueryResults(result);
        }else
        {
            if(mProgressDialog!=null && mProgressDialog.isShowing())
                mProgressDialog.dismiss();
            AppUtils.showToast(context, "Unable to load query results");
        }
    }
}
