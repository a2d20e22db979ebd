/*
 * Posts an item code and a warehouse number as JSON to the server's InventoryByWarehouse endpoint
 * on a background thread. It then hands the raw response text, or the literal string "Fail", to
 * the launching activity. The constructor reads the server address and token from the "Parameters"
 * preferences and casts the activity to Post_Run_Callback, so the activity must implement that
 * interface. doInBackground reports steps 1, 2 and 5 through publishProgress, which drives the
 * horizontal dialog set up in onPreExecute. onPostExecute delivers the result and then dismisses
 * the dialog.
 */
package il.co.quatevo.old_lib.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import il.co.quatevo.old_lib.db.Const_Lib;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class Task_Get_Inventory_By_Warehouse extends AsyncTask< String, Integer, String> {
    private  Activity activity;
    private  Task_Get_Inventory_By_Warehouse.Post_Run_Callback callback;
    /**
     * This is the dialog maximum. The published steps are 1 when the request starts, 2 while
     * reading and 5 when done, so a completed call fills the bar.
     */
    private  final int maxProgress = 5;

    private String SERVER_URL;
    private String TOKEN;


    // Declare Progress Dialog
    private ProgressDialog mDialog;

    public Task_Get_Inventory_By_Warehouse(Activity activity) {
        this.activity=activity;
        // This throws ClassCastException at construction time if the activity does not implement
        // Post_Run_Callback.
        callback = (Task_Get_Inventory_By_Warehouse.Post_Run_Callback) activity;


        mDialog = new ProgressDialog(this.activity);

        // Get the preference/parameters file
        SharedPreferences pref_parameters = this.activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);


        // try to get SERVER_URL from parameter list
        SERVER_URL=pref_parameters.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);

        // try to get TOKEN from parameter list
        TOKEN=pref_parameters.getString("TOKEN_API","easySale");

    }

    @Override
    protected void onPreExecute() {
        mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDialog.setCancelable(true);
        mDialog.setMessage("Loading...");
        mDialog.setProgress(0);
        mDialog.setMax(maxProgress);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        // The dialog first appears on the first progress update, not in onPreExecute, so a
        // certificate failure before step 1 returns without the dialog ever showing.
        mDialog.show();
        mDialog.setProgress(progress[0]);
    }

    @Override
    protected String doInBackground(String... params) {
        HttpsURLConnection conection = null;
        try {
            // prepare the certificate required by https
            if (!Const_Lib.prepareSecurityCertificate(activity)) return "Fail";



            // set progress to step 1
            publishProgress(1);

            // The endpoint path is appended after a slash to the stored base URL.
            URL url = new URL( SERVER_URL + "/InventoryByWarehouse");

            conection = (HttpsURLConnection) url.openConnection();
            conection.setDoOutput(true);
            conection.setRequestMethod("POST");
            conection.setRequestProperty("Content-Type", "application/json");
            conection.setRequestProperty("Accept", "application/json");
            // Both timeouts are 240000 ms, which is four minutes each.
            conection.setConnectTimeout(240000);
            conection.setReadTimeout(240000);

            // Create JSON object
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("Token", TOKEN);
                jsonObject.put("ItemCode", params[1]); // the item number / barcode
                // params[2] must be a decimal integer string, and params[0] is not read. For
                // example, "3" is sent as the JSON number 3, not as text.
                jsonObject.put("WhsCode", Integer.valueOf(params[2])); // the store number


            } catch (JSONException e) {

                return "Fail";
            }

            // Send RestfulPost
            OutputStream os = conection.getOutputStream();
            os.write(jsonObject.toString().getBytes());
            os.flush();


            // Any status other than 200 yields "Fail" without the body being read.
            if (conection.getResponseCode() == HttpURLConnection.HTTP_OK) { // 200
                BufferedReader in = new BufferedReader(new InputStreamReader(conection.getInputStream()));
                String line;

                StringBuilder response = new StringBuilder();
                // readLine drops line terminators, so a multi-line body is joined into one string
                // with no newlines.
                while ((line = in.readLine()) != null) {
                    // set progress to step 2 while reading the results
                    publishProgress(2);
                    response.append(line);
                }

                // set progress to step 5 => finished
                publishProgress(5);

                conection.disconnect();
                publishProgress(5);
                return response.toString();
            }
            return "Fail";


        } catch (IOException e) {

            return "Fail";
        } finally {
            // This runs on every exit path, including the "Fail" returns that happen after the
            // connection was opened.
            if (conection != null) {
                conection.disconnect();
            }
        }
    }


    // This is in the UI thread, so we can mess with the UI
    @Override
    protected void onPostExecute(String result) {
        // The callback runs before the dialog is dismissed. The result is either the body text or
        // the literal "Fail", and callers must tell the two apart.
        callback.on_Get_Inventory_By_Warehouse_Finished(result);
        mDialog.dismiss();
    }

    // Declare our interface that will be implemented by any container activity
    public interface Post_Run_Callback {
        public void on_Get_Inventory_By_Warehouse_Finished(String result);
    }

}
