/*
 * Sends an extended business-partner search to the server's ExtendedCardsSearch endpoint on a
 * background thread and hands the raw response text to a listener. The constructor reads the
 * server URL and token once, so later changes to them are not seen by a task already built.
 * doInBackground builds a JSON body from the three string arguments plus the UDF list, posts it,
 * and returns the body or "Fail". onPostExecute then either shows a toast or calls the listener on
 * the main thread.
 */
package il.co.quatevo.old_lib.tasks;

import android.content.Context;
import android.os.AsyncTask;

import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.udf.DocumentUDF;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Task_Get_Expanded_BP_Search extends AsyncTask<String, Integer, String> {

    private Context context;
    private String SERVER_URL;
    private Get_BP_Codes mListener;
    /**
     * Each element becomes one JSON object in the UdfList array, in list order.
     */
    private ArrayList<DocumentUDF> bpUDF;
    private String TOKEN;

    public interface Get_BP_Codes {
        void onGetBpCodes(String code);
    }

    public Task_Get_Expanded_BP_Search(Context context, ArrayList<DocumentUDF> bpUDF, Get_BP_Codes listener) {
        this.context = context;
        this.SERVER_URL = AppUtils.getServerURL(context);
        this.TOKEN = AppUtils.getToken(context);
        this.bpUDF = bpUDF;
        this.mListener = listener;
    }

    @Override
    protected String doInBackground(String... strings) {
        HttpsURLConnection conn = null;
        OutputStream os;
        StringBuilder sb = null;
        try {

            //Prepare security certificate
            if (!Const_Lib.prepareSecurityCertificate(context))
                return "Fail";

            URL url = new URL(SERVER_URL + "ExtendedCardsSearch");
            conn = (HttpsURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            // The connect step and each read may each wait up to 240000 ms, which is four minutes,
            // before timing out.
            conn.setConnectTimeout(240000);
            conn.setReadTimeout(240000);
            JSONObject jBodyParam = new JSONObject();
            try {
                jBodyParam.put("Token", TOKEN);
                jBodyParam.put("DeviceId", AppUtils.getDeviceID(context));
                jBodyParam.put("FCM_Token", AppUtils.getFCMToken(context));
                jBodyParam.put("Location", AppUtils.getLocation(context));
                // Arguments are read by position as city, phone, street. Fewer than three throws
                // ArrayIndexOutOfBoundsException, which nothing here catches.
                jBodyParam.put("City", strings[0]);
                jBodyParam.put("Phone", strings[1]);
                jBodyParam.put("Street", strings[2]);
                JSONArray udf_array = new JSONArray();
                for (int i = 0; i < bpUDF.size(); i++) {
                    JSONObject bp_field = new JSONObject();
                    bp_field.put("DefaultValue", bpUDF.get(i).getDefaultValue());
                    bp_field.put("Description", bpUDF.get(i).getDescription());
                    bp_field.put("FieldID", bpUDF.get(i).getFieldID());
                    bp_field.put("Name", bpUDF.get(i).getName());
                    bp_field.put("Table", bpUDF.get(i).getTable());
                    bp_field.put("Type", bpUDF.get(i).getType());

                    udf_array.put(bp_field);
                    // The same array is put again on every pass, so UdfList ends up holding the
                    // complete array. With an empty bpUDF the key is never added at all.
                    jBodyParam.put("UdfList", udf_array);
                }
            } catch (JSONException e) {
                return "Fail";
            }

            //Write body
            os = conn.getOutputStream();
            os.write(jBodyParam.toString().getBytes());
            os.flush();

            //Read result
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "Fail";
            }
            // readLine drops line terminators, so a multi-line response is joined into one line;
            // for example "[1," and "2]" become "[1,2]".
            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            sb = new StringBuilder();
            String output;
            while ((output = br.readLine()) != null) {
                sb.append(output);
            }
            conn.disconnect();


        } catch (IOException e) {
            e.printStackTrace();
            return "Fail";
        } finally {
            // Runs on every exit, including the early "Fail" returns after the connection was
            // opened, so the connection is released in all of them.
            if (conn != null) {
                conn.disconnect();
            }
        }

        if (sb == null) {
            return "Fail";
        } else {
            return sb.toString();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Any "Fail" ends here with a toast and no listener call, so the listener only ever
        // receives a response body.
        if (result == null || result.equals("Fail")) {
            AppUtils.showToast(context, "Unable to load items codes");
        } else {
            if (mListener != null) {
                mListener.onGetBpCodes(result);
            }
        }
    }
}
