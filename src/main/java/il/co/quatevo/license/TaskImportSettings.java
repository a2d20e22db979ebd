/*
 * Fetches configuration from the config server's Import endpoint and applies it, with a progress
 * dialog shown while the request runs. The constructor keeps the context weakly and opens
 * permissions_preferences, and onPreExecute shows the dialog. doInBackground posts the token and
 * device id and returns the reply body, or "Fail" on any handled error. onPostExecute dismisses
 * the dialog, checks Error.ErrorCode, and hands the body to ConfigurationManager. On success it
 * marks settings_imported, makes sure a manager password exists and refreshes the drawer. When the
 * context is a Login screen, it also stores the server date.
 */
package il.co.quatevo.license;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import androidx.appcompat.app.AppCompatActivity;

import il.co.quatevo.Login;
import il.co.quatevo.R;
import il.co.quatevo.db.Constants;
import il.co.quatevo.objects.ConfigurationManager;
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

public class TaskImportSettings  extends AsyncTask<String, Void, String> {

    /**
     * Held weakly so the task does not keep a closed activity alive, which means each get() may
     * return null.
     */
    private WeakReference<Context> mWeakReference;
    private ProgressDialog mProgressDialog;
    /**
     * Read once at construction and used again in onPostExecute to set the manager password.
     */
    private SharedPreferences mPermissionsPreferences;

    public TaskImportSettings(Context context) {
        mWeakReference = new WeakReference<>(context);
        mPermissionsPreferences = context.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);
    }

    @Override
    protected void onPreExecute() {
        Context context = mWeakReference.get();

        if (context != null) {
            mProgressDialog = new ProgressDialog(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
            mProgressDialog.setMessage(context.getString(R.string.global_dialog_please_wait));
            mProgressDialog.show();
        }
    }

    @Override
    protected String doInBackground(String... params) {

        StringBuilder result;
        // Declared outside the try so finally can disconnect it on every exit, including the early
        // "Fail" returns.
        HttpsURLConnection conn = null;

        try{

            // Every failure returns the literal "Fail", which is not a JSON object. Parsing it
            // later throws JSONException, so the user sees the failure toast.
            if (!Const_Lib.prepareSecurityCertificate(mWeakReference.get()))
                return "Fail";

            URL url = new URL(AppUtils.getCONFServerURL(mWeakReference.get()) + "/Import");

            // The cast requires the config server URL to use https.
            conn = (HttpsURLConnection) url.openConnection();

            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");

            conn.setConnectTimeout(240 * 1000);
            conn.setReadTimeout(240 * 1000);

            JSONObject jsonToSend = new JSONObject();
            try {

                jsonToSend.put("Token", AppUtils.getToken(mWeakReference.get()));

                jsonToSend.put("DeviceId", AppUtils.getDeviceID(mWeakReference.get()));

            } catch (JSONException e) {
                return "Fail";
            }

            OutputStream os = conn.getOutputStream();
            os.write(jsonToSend.toString().getBytes());
            os.flush();
            os.close();

            // Any status other than 200 is reported as "Fail" without reading the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                return "Fail";

            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

            String output;
            result = new StringBuilder();
            while ((output = br.readLine()) != null)
                result.append(output);

            br.close();
            conn.disconnect();

        } catch (IOException e) {
            return "Fail";
        } finally {
            if (conn != null)
                conn.disconnect();
        }

        // This line is reached only after the read loop, so result is set here.
        return result.toString();
    }

    @Override
    protected void onPostExecute(String result)
    {
        super.onPostExecute(result);

        // The dialog is closed before the context check, so it is closed even when the activity is
        // gone.
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();

        Context context = mWeakReference.get();

        if (context == null)
            return;

        try
        {
            JSONObject jsonObject = new JSONObject(result);

            // Zero means success. A reply without an Error object throws and shows the failure toast.
            if (jsonObject.getJSONObject("Error").getInt("ErrorCode") != 0)
                AppUtils.showJsonAlertDialog(context, jsonObject, true);
            else
            {
                // The context must be an AppCompatActivity for this cast and for refreshDrawer
                // below.
                ConfigurationManager configurationManager = new ConfigurationManager((AppCompatActivity)context, null);

                // ConfigurationManager parses the same response string again. A false return shows
                // the failure toast and skips every follow-up step.
                if (configurationManager.parcelJSONObject(result))
                {
                    SharedPreferences permissionsPreferences = context.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);

                    SharedPreferences.Editor permissionsPreferencesEditor = permissionsPreferences.edit();

                    permissionsPreferencesEditor.putBoolean("settings_imported", true).apply();

                    AppUtils.showToast(
                            context,
                            context.getString(R.string.settings_tool_dialog_import_configuration_success));

                    // A manager password is written only when none is stored, so an existing one
                    // is not overwritten.
                    if (mPermissionsPreferences.getString("manager_password", "").isEmpty())
                        mPermissionsPreferences.edit().putString("manager_password", "955").apply();

                    Constants.refreshDrawer((AppCompatActivity) context);

                    if (context instanceof Login)
                    {

                        // Only a Login screen supplies a server date, so this step is skipped on
                        // other activities.
                        String serverDate = ((Login)context).getCurrentServerDate();

                        if (serverDate != null && !serverDate.isEmpty())
                        {
                            // Newlines are removed and slashes become hyphens, so "a/b/c\n"
                            // becomes "a-b-c".
                            serverDate =  serverDate.replace("\n", "").replace("/", "-");

                            SharedPreferences settingsPreferences = context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);

                            settingsPreferences.edit().putString("license_server_date", serverDate).apply();
                        }
                    }

                }

                else
                    AppUtils.showToast(
                            context,
                            context.getString(R.string.settings_tool_dialog_import_configuration_failed));

            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            AppUtils.showToast(
                    context,
                    context.getString(R.string.settings_tool_dialog_import_configuration_failed));
        }
    }
}
