/*
 * Posts an item update to the ItemUpdate endpoint behind a non-cancelable please-wait dialog. The
 * body is built by Item.createRequestJSONObject. The task returns the response text, or "Fail",
 * along with the same item and image path to the activity. The image path is only carried through
 * to the callback; nothing here reads or uploads it. The activity is cast to Post_Run_Callback in
 * onPostExecute.
 */
package il.co.quatevo.old_lib.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.Item;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class Task_Update_Item extends AsyncTask <String , Integer,String > {


    private Activity mActivity;
    /**
     * Created fresh in onPreExecute on each run, not in the constructor.
     */
    private ProgressDialog mProgressDialog ;
    private Item item;
    /**
     * Held only so it can be handed back unchanged in the callback.
     */
    private String imagePath ;
    private String TOKEN;

    private String SERVER_URL ;
    public Task_Update_Item(Activity activity, Item item, String imagePath) {

        this.mActivity = activity;
        this.item = item;
        this.imagePath = imagePath;

        SharedPreferences sharedPreferences = mActivity.getSharedPreferences ("Parameters",
                Context.MODE_PRIVATE);
        SERVER_URL = sharedPreferences.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
        TOKEN = sharedPreferences.getString("TOKEN_API", "easySale");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Show messsage

        mProgressDialog = new ProgressDialog(mActivity, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
        mProgressDialog.setMessage(mActivity.getString(R.string.update_item_please_wait_message));
        // Non-cancelable, so the user cannot dismiss it while the request runs; only onPostExecute
        // removes it.
        mProgressDialog.setCancelable( false );
        mProgressDialog.show();
    }

    @Override
    protected String doInBackground(String... values)
    {
        HttpsURLConnection conn = null;
        try {

            if (!Const_Lib.prepareSecurityCertificate(mActivity))
                return "Fail";

            // No separator is added, so the base URL must end with one.
            URL url = new URL(SERVER_URL + "ItemUpdate");
            conn = (HttpsURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            conn.setConnectTimeout(240000);
            conn.setReadTimeout(240000);



            OutputStream os = conn.getOutputStream();
            // The token is passed into the item's builder, which decides the body's layout.
            os.write(item.createRequestJSONObject(TOKEN).toString().getBytes());
            os.flush();

            // Only HTTP 200 counts as success.
            if (conn.getResponseCode() != HttpsURLConnection.HTTP_OK)
                return "Fail";


            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder s = new StringBuilder();
            String tempString;
            // Response lines are joined without their terminators.
            while ((tempString = br.readLine()) != null) {
                s.append(tempString);
            }
            conn.disconnect();

            return s.toString();

        } catch (IOException e) {
            return "Fail";
        } finally {
            // Disconnects on every exit, including the early returns.
            if (conn != null) {
                conn.disconnect();
            }
        }


    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // The check avoids dismissing a dialog that is no longer showing.
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
        // Throws ClassCastException if the activity does not implement Post_Run_Callback.
        Post_Run_Callback callback = (Post_Run_Callback) mActivity;
        callback.on_Update_Item_Finished(s , item, imagePath);


    }
    public interface Post_Run_Callback{

        public void on_Update_Item_Finished(String result , Item item, String imagePath);
    }



}
