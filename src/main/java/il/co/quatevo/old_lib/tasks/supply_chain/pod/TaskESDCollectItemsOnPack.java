/*
 * Sends the packed items of one order to the ESD server and hands the raw reply, or the literal
 * "Fail", to a listener. doInBackground takes a PODCollect.oPackItems as its first argument and
 * turns it into a nested JSON object. That object holds the total weight and order entry at the
 * top, plus a PackItems array with one entry per packed line giving box quantity, box type, item
 * code and weight. The token, device data and HTTPS POST are handled as in the close and get-items
 * tasks.
 */
package il.co.quatevo.old_lib.tasks.supply_chain.pod;

import android.content.Context;
import android.os.AsyncTask;

import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.supply_chain.pod.PODCollect;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskESDCollectItemsOnPack extends AsyncTask<Object, Integer, String> {

    private String SERVER_URL;
    private String TOKEN;
    private WeakReference<Context> mWeakReference;
    private TaskESDCollectItemsOnPack.Callback mListener;

    /**
     * Captures the ESD server URL once; the token and device data are reread from the weak Context
     * on the worker thread.
     */
    public TaskESDCollectItemsOnPack(Context context, Callback listener) {
        mWeakReference = new WeakReference<>(context);
        mListener = listener;
        SERVER_URL = AppUtils.getESDServerURL(context);
        TOKEN = AppUtils.getToken(context);
    }

    @Override
    protected String doInBackground(Object... objects) {
        HttpsURLConnection connection = null;
        try {
            if (Const_Lib.prepareSecurityCertificate(mWeakReference.get())) {
                URL url = new URL(SERVER_URL + "/ESDCollectItemsOnPack");
                connection = (HttpsURLConnection) url.openConnection();
                //set the output to true
                connection.setDoOutput(true);
                //set http post request
                connection.setRequestMethod("POST");
                //setting the content type to application json
                connection.setRequestProperty("Content-Type", "application/json");
                //set accepted response type
                connection.setRequestProperty("Accept", "application/json");
                // 240000 ms, four minutes each for connecting and reading.
                connection.setConnectTimeout(240 * 1000);
                connection.setReadTimeout(240 * 1000);
                //create the json object
                JSONObject postDataParams = new JSONObject();
                try {
                    //set parameters
                    postDataParams.put("Token", AppUtils.getToken(mWeakReference.get()));
                    postDataParams.put("DeviceId", AppUtils.getDeviceID(mWeakReference.get()));
                    postDataParams.put("FCM_Token", AppUtils.getFCMToken(mWeakReference.get()));
                    postDataParams.put("Location", AppUtils.getLocation(mWeakReference.get()));
                    // The first argument must be an oPackItems or null; any other type throws
                    // ClassCastException, and no argument throws ArrayIndexOutOfBoundsException.
                    PODCollect.oPackItems oPackItems = (PODCollect.oPackItems) objects[0];
                    // With null, the body carries only the token and device fields and no
                    // oPackItems key.
                    if (oPackItems != null) {
                        JSONArray oPackItemArr = new JSONArray();
                        JSONObject oElement = new JSONObject();
                        oElement.put("TtlWgt", oPackItems.TtlWgt);
                        oElement.put("OrderEntry", oPackItems.OrderEntry);
                        // Attached before PackItems is filled; this works because the JSONObject
                        // holds oElement by reference and the body is serialized only when written
                        // below.
                        postDataParams.put("oPackItems", oElement);
                        // PackItems must be non-null here. For example, two lines yield a
                        // PackItems array of two objects, each with BoxQty, BoxTypeID, ItemCode
                        // and Weight, in list order.
                        for (int i = 0; i < oPackItems.PackItems.size(); i++) {
                            PODCollect.oPackItems.PackItems oPackItem = oPackItems.PackItems.get(i);
                            JSONObject oObject = new JSONObject();
                            oObject.put("BoxQty", oPackItem.BoxQty);
                            oObject.put("BoxTypeID", oPackItem.BoxTypeID);
                            oObject.put("ItemCode", oPackItem.ItemCode);
                            oObject.put("Weight", oPackItem.Weight);
                            oPackItemArr.put(oObject);
                        }
                        oElement.put("PackItems", oPackItemArr);
                    }
                } catch (JSONException e) {
                    // Any JSON error while building, such as a rejected value, aborts with "Fail"
                    // before sending.
                    return "Fail";
                }
                OutputStream os = connection.getOutputStream();
                // Serialized with the platform default charset, which is UTF-8 on Android.
                os.write(postDataParams.toString().getBytes());
                os.flush();
                int responseCode = connection.getResponseCode();
                // Non-200 statuses give "Fail" without reading the error stream.
                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    //fetch the output from server
                    BufferedReader in = new BufferedReader(new InputStreamReader(
                            connection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = in.readLine()) != null) {
                        sb.append(line);
                    }
                    connection.disconnect();
                    return sb.toString();
                } else {
                    return "Fail";
                }
            } else {
                return "Fail";
            }
        } catch (MalformedURLException e) {
            return "Fail";
        } catch (IOException e) {
            e.printStackTrace();
            return "Fail";
        } finally {
            // Releases the connection on every exit, including exceptions and early returns.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String output) {
        // Delivered on the UI thread; the listener gets either the raw JSON text or "Fail".
        if (mListener != null) {
            mListener.OnTaskFinished(output);
        }
    }

    public interface Callback {
        void OnTaskFinished(String result);
    }
}
