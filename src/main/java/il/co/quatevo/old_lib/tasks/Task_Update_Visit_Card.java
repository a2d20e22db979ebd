/*
 * Sends one visit card to the server over HTTPS as a JSON POST on a background thread, then passes
 * the reply text back on the UI thread. The server URL is read once, when the task is built. The
 * card's JSON goes out as the body, and only an HTTP 200 reply is read back. Any failed step, an
 * IOException or a non-200 status gives the string "Fail" to the callback.
 */
package il.co.quatevo.old_lib.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.VisitCard;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Posts a visit card (VisitCard.createJSONObject, which carries its own Token) to VisitCardUpdate
 * and hands the reply, or "Fail", to the activity, which must implement Post_Run_Callback.
 */
public class Task_Update_Visit_Card extends AsyncTask<Void, Void, String> {

    private Activity mActivity;
    private VisitCard mVisitCard;
    private String SERVER_URL;

    public interface Post_Run_Callback {
        void on_Update_Visit_Card_Finished(String result);
    }

    public Task_Update_Visit_Card(Activity activity, VisitCard visitCard) {
        mActivity = activity;
        mVisitCard = visitCard;
        // Read once here, so an address stored after the task is built does not reach this task.
        SERVER_URL = AppUtils.getServerURL(activity);
    }

    @Override
    protected String doInBackground(Void... voids) {
        HttpsURLConnection urlConnection = null;
        try {
            // If the certificate step reports false, no connection is opened at all.
            if (!Const_Lib.prepareSecurityCertificate(mActivity)) return "Fail";

            URL url = new URL(SERVER_URL + "VisitCardUpdate");
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
            // Four minutes (4 × 60 × 1000 = 240000 ms) each to connect and to read.
            urlConnection.setConnectTimeout(4 * 60 * 1000);
            urlConnection.setReadTimeout(4 * 60 * 1000);

            OutputStream os = urlConnection.getOutputStream();
            // The body is the whole JSON text of the card, turned to bytes with the platform
            // default charset.
            os.write(mVisitCard.createJSONObject().toString().getBytes());
            os.flush();

            if (urlConnection.getResponseCode() != HttpsURLConnection.HTTP_OK) return "Fail";

            BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                // Lines are joined with no separator, so the line breaks in the reply are dropped.
                sb.append(line);
            }
            urlConnection.disconnect();
            return sb.toString();
        } catch (IOException e) {
            return "Fail";
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * This runs on the UI thread. The cast fails with ClassCastException if the activity does not
     * implement Post_Run_Callback.
     */
    @Override
    protected void onPostExecute(String result) {
        ((Post_Run_Callback) mActivity).on_Update_Visit_Card_Finished(result);
    }
}
