/*
 * Saves an equipment card to the server and reports the outcome. It chooses between the add and
 * update endpoints from the card's own id. The request body is built by the EquipmentCard itself,
 * and the token, device id, FCM token and location are then added to it. doInBackground returns
 * the body text or "Fail". onPostExecute shows a toast for "Fail" and an alert for a non-zero
 * ErrorCode; otherwise it passes the raw reply to the DialogFragment through Post_Run_Callback.
 * The Context is held weakly, and UI steps are skipped once it is gone.
 */
package il.co.quatevo.old_lib.tasks.service_call;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.EquipmentCard;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class Task_Add_Or_Update_Equipment_Card extends AsyncTask<String, Integer, String> {
    private WeakReference<Context> mWeakReference;
    private DialogFragment mDialogFragment;
    /**
     * Read in the background step both to choose the endpoint and to build the body, so it must
     * not be null.
     */
    private EquipmentCard mEquipmentCard;
    private ProgressDialog mProgressDialog;
    private String SERVER_URL,TOKEN;


    public Task_Add_Or_Update_Equipment_Card(Context context, DialogFragment dialogFragment, EquipmentCard equipmentCard){
        mWeakReference = new WeakReference<>(context);
        mDialogFragment=dialogFragment;
        mEquipmentCard=equipmentCard;
        SERVER_URL = AppUtils.getServerURL(context);
        TOKEN= AppUtils.getToken(context);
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
        String result="";
        HttpsURLConnection urlConnection = null;
        try {
            // A false return from the certificate setup ends the task with "Fail" before any
            // endpoint is chosen.
            if(!(Const_Lib.prepareSecurityCertificate(mWeakReference.get())))return "Fail";
            // A card without an id is new and gets added, otherwise it is updated
            URL url = new URL(SERVER_URL+(mEquipmentCard.getInsId()==0?"/EquipmentCardAdd":"/EquipmentCardUpdate"));

            urlConnection = (HttpsURLConnection)url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setConnectTimeout(240000);//4 min
            urlConnection.setReadTimeout(240000);//4 min

            // The session keys are added after the card's fields, so any card field with the same
            // name, such as Token, is replaced.
            JSONObject jsonObject = mEquipmentCard.createJSONObject();
            try {
                jsonObject.put("Token",TOKEN);
                jsonObject.put("DeviceId",AppUtils.getDeviceID(mWeakReference.get()));
                jsonObject.put("FCM_Token", AppUtils.getFCMToken(mWeakReference.get()));
                jsonObject.put("Location", AppUtils.getLocation(mWeakReference.get()));
            } catch (JSONException e) {
                return "Fail";
            }

            OutputStream os = urlConnection.getOutputStream();
            // getBytes() uses the platform default charset, which is UTF-8 on Android.
            os.write(jsonObject.toString().getBytes());
            os.flush();
            int responseCode = urlConnection.getResponseCode();
            // Any status other than 200 becomes "Fail", which onPostExecute reports with a toast.
            if (responseCode != HttpsURLConnection.HTTP_OK)return "Fail";
            BufferedReader reader=new BufferedReader(new InputStreamReader(
                    urlConnection.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null)sb.append(line);
            result = sb.toString();
            urlConnection.disconnect();
        } catch (IOException e) {
            return "Fail";
        } finally {
            // This also disconnects when an early return or an IOException leaves the try block.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        // Dismissed before the Context check so the dialog closes even when the screen is gone.
        if(mProgressDialog!=null && mProgressDialog.isShowing()){
            mProgressDialog.dismiss();
        }
        Context context = mWeakReference.get();
        if (context == null) {
            return;
        }
        // Checked before parsing because "Fail" is not valid JSON.
        if ("Fail".equals(result)) {
            Toast.makeText(context, "The equipment card was not saved.", Toast.LENGTH_LONG).show();
            return;
        }
        try {
            // An empty body, from a 200 reply with no content, throws here and is only logged.
            JSONObject jsonObject=new JSONObject(result);
            // ErrorCode is a top-level key in this reply. A reply without it throws JSONException
            // and is only logged.
            if(jsonObject.getInt("ErrorCode")!=0) {
                AppUtils.showJsonAlertDialog(context,jsonObject,false);
            }else {
                // The fragment must implement Post_Run_Callback; otherwise the cast throws
                // ClassCastException, which the JSONException catch does not handle.
                if(mDialogFragment!=null) {
                    ((Post_Run_Callback) mDialogFragment).on_Add_Or_Update_Equipment_Finished(result);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return;
    }


    /**
     * Implemented by the fragment passed to the constructor; it receives the raw reply text once
     * ErrorCode is 0.
     */
    public interface Post_Run_Callback{
        void on_Add_Or_Update_Equipment_Finished(String jsonResult);
    }
}
