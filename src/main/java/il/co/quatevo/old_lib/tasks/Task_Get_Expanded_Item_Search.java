/*
 * Posts an extended item search to the ExtendedItemsSearch endpoint in the background and passes
 * the raw response body to a listener on the main thread. The server URL and token are captured
 * when the task is built. The request body combines device data, the optional UDF list, and a
 * vendor code and name taken from the first two string arguments. Every handled failure becomes
 * "Fail", which onPostExecute turns into a toast instead of a listener call.
 */
package il.co.quatevo.old_lib.tasks;

import android.content.Context;
import android.os.AsyncTask;

import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.UDFList;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Task_Get_Expanded_Item_Search extends AsyncTask<String, Integer, String> {

    private Context context;
    private String SERVER_URL;
    private Get_ItemsCodes mListener;
    private UDFList udfList;
    private JSONObject object;
    private String TOKEN;

    public interface Get_ItemsCodes {
        void onGetItemsCodes(String codes);
    }

    public Task_Get_Expanded_Item_Search(Context context, UDFList udfList, Get_ItemsCodes listener) {
        this.context = context;
        SERVER_URL = AppUtils.getServerURL(context);
        TOKEN = AppUtils.getToken(context);
        this.udfList = udfList;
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

            URL url = new URL(SERVER_URL + "ExtendedItemsSearch");
            conn = (HttpsURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            // The connect step and each read may each block the background thread for up to 240000
            // ms, which is four minutes.
            conn.setConnectTimeout(240000);
            conn.setReadTimeout(240000);
            JSONObject jBodyParam = new JSONObject();
            try {
                jBodyParam.put("Token", TOKEN);
                jBodyParam.put("DeviceId", AppUtils.getDeviceID(context));
                jBodyParam.put("FCM_Token", AppUtils.getFCMToken(context));
                jBodyParam.put("Location", AppUtils.getLocation(context));
                JSONArray udf_array = new JSONArray();

                // When the list is empty, the UdfList key is left out of the body entirely rather
                // than sent as an empty array.
                if (udfList.getList().size() != 0) {
                    for (int i = 0; i < udfList.getList().size(); i++) {
                        JSONObject udf_field = new JSONObject();
                        // Every list element must be a UDFObject, or the cast the compiler inserts throws
                        // ClassCastException, which is not caught here.
                        udf_field.put("DefaultValue", udfList.getList().get(i).getDefaultValue());
                        udf_field.put("Description", udfList.getList().get(i).getDescription());
                        udf_field.put("FieldID", udfList.getList().get(i).getFieldID());
                        udf_field.put("Name", udfList.getList().get(i).getName());
                        udf_field.put("Table", udfList.getList().get(i).getTable());
                        udf_field.put("Type", udfList.getList().get(i).getType());
                        udf_array.put(udf_field);
                        // Re-putting the same array on each pass leaves UdfList holding every
                        // field once the loop ends.
                        jBodyParam.put("UdfList", udf_array);
                    }
                }

                // Both vendor arguments are trimmed, so "  V100 " is sent as "V100". A null
                // argument throws NullPointerException, which the JSONException handler does not
                // catch.
                jBodyParam.put("VendorCode", strings[0].trim());
                jBodyParam.put("VendorName", strings[1].trim());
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
            // readLine strips line breaks, so a multi-line response body is concatenated without
            // any newlines.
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
            // Also runs after the early "Fail" returns, so the connection is released on every
            // path once it has been opened.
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
        // Failures end in a toast only; the listener is called just for successful bodies.
        if (result == null || result.equals("Fail")) {
            AppUtils.showToast(context, "Unable to load items codes");
        } else {
            if (mListener != null) {
                mListener.onGetItemsCodes(result);
            }
        }
    }
}
