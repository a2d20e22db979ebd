/*
 * Downloads every price list stored in the local database, one HTTPS request per list, and returns
 * all the bodies in a single list to the activity. The constructor loads the list table and sizes
 * the progress bar. doInBackground walks that table in order, calls getPriceListJson for each code
 * and publishes the index after each one. Each result slot holds either the server body or "Fail",
 * so one failed list does not stop the rest. The activity must implement Post_Run_Callback.
 */
package il.co.quatevo.old_lib.tasks;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.ProgressBar;
import android.widget.TextView;

import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.PriceListListObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Task_Get_Price_List_Full extends AsyncTask<String, Integer, ArrayList<String>> {
    private Activity activity;
    private Post_Run_Callback callback;
    /**
     * Results are kept in the same order as p_list_list, one entry per price list.
     */
    private ArrayList<String> prs_lst;
    private ArrayList<PriceListListObject> p_list_list;
    private ProgressBar pBar;
    private TextView percent;
    /**
     * Starts at 5 but is overwritten with the table size before any progress is published.
     */
    private int maxProgress = 5;
    private String SERVER_URL;
    private String TOKEN;

    private SharedPreferences permissions_prefrences;

    public Task_Get_Price_List_Full(Activity activity, ProgressBar pp_bar, TextView percent_num) {
        this.activity = activity;
        callback = ((Post_Run_Callback) activity);
        prs_lst = new ArrayList<>();
        percent = percent_num;
        pBar = pp_bar;
        // The table is read synchronously on the thread that constructs the task, and the cast
        // requires the handler to return an ArrayList.
        p_list_list = (ArrayList<PriceListListObject>) new GeneralRoomHandler(activity.getApplication()).getPriceListListTable();
        // The bar maximum equals the number of price lists, so each finished download advances it
        // by one.
        pBar.setMax(p_list_list.size());

        SharedPreferences preferences = this.activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);//get settings
        permissions_prefrences = this.activity.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);
        SERVER_URL = preferences.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);//get url
        TOKEN = preferences.getString("TOKEN_API", "easySale");
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // values[0] is the zero-based index just finished, so one is added. With three lists,
        // index 0 sets the bar to 1, and the final publish of 3 sets 4, which the ProgressBar
        // clamps to its maximum of 3.
        pBar.setProgress(values[0] + 1);
        // The percentage uses the raw index. With three lists, index 0 shows 0, index 1 shows 33
        // and the final value 3 shows 100. With no lists the value is 0/0, a NaN that the int cast
        // turns into 0.
        int i = (int) ((Double.valueOf(values[0]) / maxProgress) * 100);
        percent.setText("מוריד מחירון " + values[0] + " מיתוך " + maxProgress + "               %" + i + " ");
    }

    @Override
    protected ArrayList<String> doInBackground(String... strings) {
        maxProgress = p_list_list.size();
        for (int i = 0; i < p_list_list.size(); i++) {
            // strings[0] is read on every iteration, so it must be supplied whenever the table is
            // non-empty.
            prs_lst.add(getPriceListJson(p_list_list.get(i).getPriceListCode(), strings[0]));
            publishProgress(i);
        }
        // The final publish drives the label to 100 percent after the last download.
        publishProgress(maxProgress);

        return prs_lst;
    }


    private String getPriceListJson(String PriceListCode, String dd) {
        URL obj;
        HttpsURLConnection con = null;
        StringBuilder response;
        BufferedReader in;
        try {
            // Certificate preparation is repeated for every price list code.
            if (!Const_Lib.prepareSecurityCertificate(activity)) {
                return "Fail";
            }
            // Each list has its own endpoint, with the code appended as a path segment.
            obj = new URL(SERVER_URL + "Price_List/" + PriceListCode);
            con = (HttpsURLConnection) obj.openConnection();
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("Accept", "application/json");

            con.setConnectTimeout(480000);
            con.setReadTimeout(480000);

            JSONObject mJsonObject = new JSONObject();
            try {
                mJsonObject.put("Token", TOKEN);

                // When this permission flag is set, the stored item group set is also sent, as a
                // JSON array named itemGroupList; otherwise the body holds only the token.
                Boolean flag = permissions_prefrences.getBoolean("enable_sync_item_groups_string_set", false);
                if (flag) {
                    mJsonObject.put("itemGroupList", new JSONArray(permissions_prefrences.getStringSet("item_groups_string_set", null)));
                }
            } catch (JSONException ignored) {
                return "Fail";
            }

            OutputStream os = con.getOutputStream();
            os.write(mJsonObject.toString().getBytes());
            os.flush();

            int responseCode = con.getResponseCode();
            if (responseCode != HttpsURLConnection.HTTP_OK) {
                return "Fail";
            }

            in = new BufferedReader(new InputStreamReader(con.getInputStream()));
            String inputLine;
            response = new StringBuilder();
            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            con.disconnect();
            return response.toString();
        } catch (IOException e) {
            // An I/O failure returns "Fail" for this list only; the loop in doInBackground carries
            // on with the next code.
            return "Fail";
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }

    }

    @Override
    protected void onPostExecute(ArrayList<String> a_s) {
        // Delivered on the UI thread, with one entry per row of the table read in the constructor.
        callback.on_Get_Price_List_Full_Finished(a_s);

    }

    public interface Post_Run_Callback {
        public void on_Get_Price_List_Full_Finished(ArrayList<String> result);
    }


}
