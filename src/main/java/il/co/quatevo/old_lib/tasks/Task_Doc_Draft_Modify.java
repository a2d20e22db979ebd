package il.co.quatevo.old_lib.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import il.co.quatevo.old_lib.db.Const_Lib;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Task that modifies a document draft.
 */
public class Task_Doc_Draft_Modify extends AsyncTask<String, Integer, String> {
    /**
     * This is the context cast to Post_Run_Callback, so the constructors throw ClassCastException
     * if the context does not implement it.
     */
    private Post_Run_Callback callback;
    private ProgressDialog mDialog;
    private Context mContext;
    private String SERVER_URL;

    /**
     * The bar shows 1 after the certificate check, 2 for every line read, and 5 at the end, so it
     * jumps from 2 straight to 5.
     */
    private final int maxProgress = 5;

    // Variable flag withe default field when no value is given
    private int mPosition = 0;

    /**
     * call back to parent activity
     * has only one method to override.
     */
    public interface Post_Run_Callback {
        /**
         * called after task finished running
         * @param result Receives a JSON string as a response message.
         */
        void on_Doc_Draft_Modify_Finished(String result, int position);
    }

    /**
     * Constructor
     *
     * @param context            Receives a context of class which wants to run the task,
     *                           with it's context the task will be able to connect afterwards to the parent's class method and variables
     */
    public Task_Doc_Draft_Modify(Context context, int position) {
        mContext = context;
        callback = (Post_Run_Callback) context;
        // This constructor creates no dialog, so the task runs without progress UI. Every dialog
        // use below checks for null for that reason.
        SERVER_URL = mContext.getSharedPreferences("Parameters", Context.MODE_PRIVATE).getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
        // passing position as an argument
        mPosition = position;
    }

    /**
     * Constructor
     *
     * @param context            Receives a context of class which wants to run the task,
     *                           with it's context the task will be able to connect afterwards to the parent's class method and variables
     */
    public Task_Doc_Draft_Modify(Context context) {
        // This constructor leaves mPosition at 0, and that 0 is what the callback receives.
        mContext = context;
        callback = (Post_Run_Callback) context;
        // create dialog for loading
        mDialog = new ProgressDialog(mContext);
        SERVER_URL = mContext.getSharedPreferences("Parameters", Context.MODE_PRIVATE).getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // prepare the progress dialog before it starts to run
        if (mDialog != null) {
            mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Cancelling the dialog with the back key only hides it. The request continues and the
            // callback still fires.
            mDialog.setCancelable(true);
            mDialog.setMessage("Loading...");
            mDialog.setProgress(0);
            mDialog.setMax(maxProgress);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.show();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Values from publishProgress in doInBackground arrive here on the UI thread.
        if (mDialog != null)
            mDialog.setProgress(values[0]);
    }

    @Override
    protected String doInBackground(String... params) {

        HttpsURLConnection connection = null;

        URL url;

        StringBuilder output;

        try {
            // make sure that SSL security certificate is valid
            if (!Const_Lib.prepareSecurityCertificate(mContext)) {
                return "Fail";
            }

            // report step 1 to progres bar
            publishProgress(1);

            // connect to web API
            url = new URL(SERVER_URL + "/DocDraftModify");
            connection = (HttpsURLConnection) url.openConnection();

            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            connection.setConnectTimeout(240000);    // 4 Minutes
            connection.setReadTimeout(240000);       // 4 Minutes

            // send to web API data is a form of a string in json format
            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(params[0].getBytes());
            outputStream.flush();
            outputStream.close();

            int HttpResponse = connection.getResponseCode();

            // In case that response code is different from 200, return to the caller with fail flag.
            if (HttpResponse != HttpURLConnection.HTTP_OK) {
                return "Fail";
            } else {
                // read InputStream from server and convert it to string
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                output = new StringBuilder();
                String temp;

                while ((temp = bufferedReader.readLine()) != null) {
                    // The same value is published for every line, so a long response only repeats
                    // step 2.
                    publishProgress(2);
                    output.append(temp);
                }
                bufferedReader.close();

                // report step 5 to progres bar
                publishProgress(maxProgress);

                connection.disconnect();
            }
        } catch (MalformedURLException e) {
            Log.e("SAPremum_Log_Tag", "Class Task_Create_Document Method doInBackground - MalformedURLException 100 " + e.getMessage() + " Data { " + (params[0]) + " } ");
            return "Fail";
        } catch (IOException e) {
            Log.e("SAPremum_Log_Tag", "Class Task_Create_Document Method doInBackground - IOException 101 " + e.getMessage() + " Data { " + (params[0]) + " } ");
            return "Fail";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        // This is only reached after a 200 response, so output is always assigned here.
        return output.toString();
    }

    /**
     * The callback runs before the dialog is dismissed, so the dialog is still on screen while the
     * caller handles the result.
     */
    @Override
    protected void onPostExecute(String result) {
        // call back to parent activity with JSONObject in a form of a string.
        callback.on_Doc_Draft_Modify_Finished(result, mPosition);

        // check if progressDialog is valid
        if (mDialog != null) {
            // dismiss the progressDialog after running
            mDialog.dismiss();
        }
    }
}
