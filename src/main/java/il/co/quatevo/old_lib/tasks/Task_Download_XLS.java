package il.co.quatevo.old_lib.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Task that downloads a document as an excel file.
 */
public class Task_Download_XLS extends AsyncTask<String, Integer, Boolean> {

    /**
     * A weak reference, so get() may return null both in the background steps and in the
     * callbacks.
     */
    private WeakReference<Context> mWeakReference;

    private ProgressDialog mProgressDialog;

    private String SERVER_URL;
    /**
     * The token is read once at construction and sent with the link request.
     */
    private String TOKEN;

    /**
     * The "settings_preferences" file, where the extension of the last saved Excel file is
     * recorded.
     */
    SharedPreferences pref_parameters;

    /**
     * call back to parent activity
     * has only one method to override.
     */
    public interface Callback {
        /**
         * called after task finished running
         * @param result true if the file was downloaded, otherwise false.
         */
        void on_Download_XLS_Finished(boolean result);
    }

    /**
     * Constructor
     *
     * @param context            Receives a context of class which wants to run the task,
     *                           with it's context the task will be able to connect afterwards to the parent's class method and variables
     */
    public Task_Download_XLS(Context context) {
        mWeakReference = new WeakReference<>(context);
        SERVER_URL = AppUtils.getServerURL(context);
        TOKEN = AppUtils.getToken(context);
        pref_parameters = context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // prepare the progress dialog before it starts to run
        Context context = mWeakReference.get();
        if (context != null) {
            mProgressDialog = new ProgressDialog(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
            mProgressDialog.setMessage(context.getString(R.string.export_ro_excel_please_wait_message));
            mProgressDialog.show();
        }
    }

    /**
     * This runs in two steps: fetch a download link, then download the file. A "Fail" from step
     * one does not end in xls or xlsx, so step two returns false without connecting.
     */
    @Override
    protected Boolean doInBackground(String... params) {
        // get a link to excel file
        String xls_link = get_xls_link(params);

        // download the actual file (xls or xlsx)
        return download_file_xls(xls_link);
    }

    /**
     * make a connection to web api to get a link to a excel file
     * @param params      check params
     * @return            in case of success return a link to a excel file, otherwise return string with fail.
     */
    private String get_xls_link(String[] params) {
        HttpsURLConnection connection = null;

        URL url;

        StringBuilder output;

        // create a connection to web api
        try {
            // make sure that SSL security certificate is valid
            if (!Const_Lib.prepareSecurityCertificate(mWeakReference.get())) {
                return "Fail";
            }

            // connect to web API
            url = new URL(SERVER_URL + "DocumentHTML");
            connection = (HttpsURLConnection) url.openConnection();

            // set connection properties
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept", "application/json");
            connection.setConnectTimeout(240000);    // 4 Minutes
            connection.setReadTimeout(240000);       // 4 Minutes

            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("Token", TOKEN);
                // These helpers receive mWeakReference.get(), which may be null if the context is
                // gone.
                jsonObject.put("DeviceId", AppUtils.getDeviceID(mWeakReference.get()));
                jsonObject.put("FCM_Token", AppUtils.getFCMToken(mWeakReference.get()));
                jsonObject.put("Location", AppUtils.getLocation(mWeakReference.get()));

                // params must have at least 5 entries. params[0] is not read here; [1] is the
                // document number, [2] the document type, [3] the file extension, and [4] the
                // draft flag.
                jsonObject.put("docNumber", params[1]);
                jsonObject.put("docTypeNumber", params[2]);
                jsonObject.put("fileExtention", params[3]);
                // Only the exact lowercase string "true" sends IsDraft true; any other value sends
                // false.
                jsonObject.put("IsDraft", params[4].equals("true"));
            } catch (JSONException e) {
                return "Fail";
            }

            // send to web API data is a form of a string in json format
            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(jsonObject.toString().getBytes());
            outputStream.flush();

            int HttpResponse = connection.getResponseCode();

            // in case that response code is different from 200, return to the caller with fail flag.
            if (HttpResponse != HttpURLConnection.HTTP_OK) {
                return "Fail";
            } else {
                // read InputStream from server and convert it to string
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                output = new StringBuilder();
                String temp;

                while ((temp = bufferedReader.readLine()) != null) {
                    output.append(temp);
                }

                connection.disconnect();
            }

        } catch (IOException e) {
            return "Fail";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        try {
            // return link to excel file
            return new JSONObject(output.toString()).getString("docLink");
        } catch (JSONException e) {
            return "Fail";
        }
    }

    /**
     * download xls\xlsx file to file system
     * @param xls_link      link to a file
     * @return              true in case of success, otherwise false.
     */
    private boolean download_file_xls(String xls_link) {
        // make sure if file is excel file
        if (xls_link.endsWith("xls") || xls_link.endsWith("xlsx")) {
            HttpsURLConnection connection = null;
            try {
                connection = (HttpsURLConnection) new URL(xls_link).openConnection();
                connection.connect();

                File dir;
                dir = new File(Const_Lib.PATH_ROOT);

                // if directory doesn't exist, create it
                if(!dir.exists()) {
                    dir.mkdirs();
                }

                // generate file path
                File file;

                String right_path;

                // A link ending in "xlsx" fails this test, so it takes the else branch.
                if (xls_link.endsWith("xls")) {
                    file = new File(dir + "/lastExcel.xls");
                    right_path = "xls";
                } else {
                    file = new File(dir + "/lastExcel.xlsx");
                    right_path = "xlsx";
                }

                // remember the extension of the saved file
                pref_parameters.edit().putString("excel_right_path", right_path).apply();

                // connect and save excel file to file system
                InputStream inputStream = connection.getInputStream();
                try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                    byte[] buffer = new byte[1024 * 1024];
                    int bufferLength = 0;
                    while ( (bufferLength = inputStream.read(buffer)) > 0 ) {
                        fileOutputStream.write(buffer, 0, bufferLength);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } catch (Exception e) {
                return false;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            // true is returned only when the link had an Excel extension and the whole stream was
            // written.
            return true;
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // check if progressDialog is valid
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            // dismiss the progressDialog after running
            mProgressDialog.dismiss();
        }

        // get reference to the caller activity
        Context context = mWeakReference.get();

        // With no context left, the result is dropped.
        if(context == null) {
            return;
        }

        ((Callback) context).on_Download_XLS_Finished(result);

    }

}
