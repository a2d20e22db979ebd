/*
 * Sends a caller-supplied JSON document string to the DocUpdate endpoint while showing a
 * please-wait dialog. When a setting is on, it also records the request in the local log store. It
 * reports the response text, or "Fail", with a list position to the context, which must implement
 * Post_Run_Callback; the cast happens only in onPostExecute. The one-argument constructor creates
 * the progress dialog and leaves the position at 0. The position constructor creates no dialog, so
 * that path runs without one.
 */
package il.co.quatevo.old_lib.tasks;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import il.co.quatevo.R;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.Logs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

public class Task_Update_Document extends AsyncTask<String, Integer, String> {

    private Context mContext;
    private String SERVER_URL;
     private SharedPreferences mParameterPreferences, mSettingsPreferences;
     /**
      * Stays 0 when the one-argument constructor is used; it is passed back unchanged to the
      * callback.
      */
     private int mPosition = 0;
     private ProgressDialog mProgressDialog;

    public Task_Update_Document(Context context) {
         mContext = context;
        mParameterPreferences = mContext.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
          mSettingsPreferences = mContext.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        SERVER_URL = mParameterPreferences.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
        mProgressDialog = new ProgressDialog(mContext,android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);


    }
    /**
     * No progress dialog is created here, which is why onPreExecute and onPostExecute null-check
     * it.
     */
    public Task_Update_Document(Context context,  int position) {
        mContext = context;
        mParameterPreferences = mContext.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        mSettingsPreferences = mContext.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        SERVER_URL = mParameterPreferences.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
        mPosition = position;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The guard skips the dialog for tasks built with a position.
        if (mContext != null && mProgressDialog != null) {

            mProgressDialog.setMessage(mContext.getString(R.string.global_dialog_please_wait));
            mProgressDialog.show();
        }
    }

    @Override
    protected String doInBackground(String... params)
    {
        HttpsURLConnection conn = null;
        try
        {
            if(!Const_Lib.prepareSecurityCertificate(mContext))
                return "Fail";

            // A "/" separator is inserted between base URL and endpoint.
            URL url = new URL(SERVER_URL+"/DocUpdate");
            conn = (HttpsURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            conn.setConnectTimeout(240000);
            conn.setReadTimeout(240000);

            // Off unless the "enable_log" setting in "settings_preferences" is true. When on, the
            // payload, time, date and URL are stored before the request is sent.
            if (mSettingsPreferences.getBoolean("enable_log", false)) {
                // Time uses H:mm:ss, so the hour has no zero padding, while the date uses
                // dd/MM/yyyy.
                Logs log = new Logs(params[0],
                        new SimpleDateFormat("H:mm:ss", Locale.getDefault()).format(Calendar.getInstance().getTime()), // TIME
                        new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Calendar.getInstance().getTime()), // DATE
                        url.toString()
                );
                // The insert runs on this background thread, so the log write happens before the
                // request body is written.
                GeneralRoomHandler generalRoomHandler = new GeneralRoomHandler((Application) mContext.getApplicationContext());
                generalRoomHandler.insertLogs(log);
            }

            OutputStream os = conn.getOutputStream();
            // params[0] is the whole request body, sent verbatim; nothing here checks that it is
            // JSON.
            os.write(params[0].getBytes());
            os.flush();


            // Any status other than 200 yields "Fail" without reading the body.
            if(conn.getResponseCode() != HttpsURLConnection.HTTP_OK)
            {
                return "Fail";

            }

            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder s = new StringBuilder();
            String line;
            while ( (line = br.readLine()) != null) {
                s.append(line);
            }
            conn.disconnect();

            return s.toString();

        }

        catch (MalformedURLException e)
        {
            e.printStackTrace();

            return "Fail";
        }
        catch (IOException e)
        {
            // Logs the error message together with the full payload under a fixed tag before
            // returning "Fail".
            Log.e("SAPremum_Log_Tag", "Class Task_Create_Document Method doInBackground - IOException 101 "+ e.getMessage() + " Data { "+ params[0]+" } ");

            return "Fail";
        }
        finally
        {
            if (conn != null)
            {
                conn.disconnect();
            }
        }


    }

    @Override
    protected void onPostExecute(String s)
    {
        super.onPostExecute(s);
        // The dialog may be null for position-based tasks, hence the check before dismissing.
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
         ((Post_Run_Callback)mContext ).on_Update_Document_Finished(s,mPosition);

    }

    public interface Post_Run_Callback
    {
         void on_Update_Document_Finished(String result, int position);
    }
}
