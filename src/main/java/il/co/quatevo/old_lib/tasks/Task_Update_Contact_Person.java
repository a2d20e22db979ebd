/*
 * Posts an updated contact person to the BPContactPersonUpdate endpoint. It returns the server's
 * response text, or "Fail", together with the same ContactPerson object to the activity. The
 * request body is whatever ContactPerson.createJSONObject builds from the token, and execute
 * arguments are not read. The activity is cast to Post_Run_Callback in the constructor, so it must
 * implement that interface.
 */
package il.co.quatevo.old_lib.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.ContactPerson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class Task_Update_Contact_Person extends AsyncTask <String , Integer,String > {


    private Activity mActivity;
    private Post_Run_Callback callback ;
    private ContactPerson cpPerson;
    private String SERVER_URL,TOKEN;

    public Task_Update_Contact_Person(Activity activity, ContactPerson cp) {
        this.mActivity = activity;
        this.cpPerson = cp;
        // Casting here makes a non-implementing activity fail at construction rather than when the
        // result arrives.
        callback = (Post_Run_Callback)activity;
        SharedPreferences sharedPreferences = mActivity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        SERVER_URL = sharedPreferences.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
        TOKEN = sharedPreferences.getString("TOKEN_API", "easySale");

    }

    @Override
    protected String doInBackground(String...params)
    {


        HttpsURLConnection conn = null;
        try {
            if(!Const_Lib.prepareSecurityCertificate(mActivity))
                return "Fail";
            // This class does not override onProgressUpdate, so the published value has no visible
            // effect.
            publishProgress(1);

            // No separator is added, so the base URL must end with one.
            URL url = new URL(SERVER_URL + "BPContactPersonUpdate");
            conn = (HttpsURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            conn.setConnectTimeout(240000);
            conn.setReadTimeout(240000);

            OutputStream os = conn.getOutputStream();
            // The token is handed to the contact's own builder, which decides the body's layout.
            os.write(cpPerson.createJSONObject(TOKEN).toString().getBytes());
            os.flush();


            // Any non-200 status returns "Fail" without reading the body.
            if(conn.getResponseCode() != HttpsURLConnection.HTTP_OK) {
                return "Fail";
            }


            BufferedReader br = new BufferedReader(new InputStreamReader((conn.getInputStream())));
            StringBuilder s = new StringBuilder();
            String tempString;
            // Response lines are joined with their terminators dropped.
            while ( (tempString = br.readLine()) != null) {
                s.append(tempString);
            }
            conn.disconnect();
            return s.toString();

        }
        catch (IOException e)
        {
            return  "Fail";
        }
        finally
        {
            // Disconnects on every exit, including the early "Fail" returns.
            if (conn != null)
            {
                conn.disconnect();
            }
        }


    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        // The contact is passed back so the activity can tie the result to the object it sent.
        callback.on_Update_Contact_Person_Finished(s, cpPerson);

    }
    public interface Post_Run_Callback{

        public void on_Update_Contact_Person_Finished(String result, ContactPerson contact_person);
    }

}
