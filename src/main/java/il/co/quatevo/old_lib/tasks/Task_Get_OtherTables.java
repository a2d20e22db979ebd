/*
 * Downloads five lookup tables from the server in one background run and hands their raw response
 * bodies to a callback. doInBackground calls the five fetchers one after another on the worker
 * thread. Each fetcher posts a JSON body with a token over HTTPS, reads the reply and returns it
 * as a string, or returns "Fail". The fetchers share the pBar and percent widgets through
 * publishProgress, and they share the "global_catch_other_tables" preference. Each fetcher sets
 * that preference true after a read and false after a caught exception. onPostExecute reads the
 * flag and the result list to choose the result icon and to stamp the sync date.
 */
package il.co.quatevo.old_lib.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes no input arguments that are used, reports integer progress steps, and yields a list of
 * five strings in fetch order.
 */
public class Task_Get_OtherTables extends AsyncTask<String, Integer, List<String>> {

    private Post_Run_Callback callback;
    private ProgressDialog mDialog;
    private Activity activity;
    private SharedPreferences pref_parameters;
    private String SERVER_URL;
    private String TOKEN;
    private ProgressBar pBar;
    private TextView percent;
    private ImageView img_success;

    private int sum = 0 ;

    /**
     * Upper bound of the progress bar and the divisor for the percentage. Every successful fetcher
     * ends by posting this value, so each table fills the bar before the next fetcher resets it to
     * 1.
     */
    private int maxProgress = 5;


    /**
     * The bar maximum is set here, before any progress arrives. SERVER_URL and TOKEN are read once
     * from the "Parameters" preferences, falling back to the demo URL and a fixed token, so later
     * changes to those preferences do not reach a task already built.
     */
    public Task_Get_OtherTables(Activity activity,ProgressBar pBar,TextView percent,ImageView img_success , Post_Run_Callback callback) {
        this.activity = activity;
        this.callback = callback;
        this.percent = percent;
        this.img_success = img_success;
        this.pBar = pBar;
        this.pBar.setMax(maxProgress);
        pref_parameters = this.activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        SERVER_URL = pref_parameters.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
        TOKEN = pref_parameters.getString("TOKEN_API", "easySale");
    }

    /**
     * Runs on the UI thread for each value passed to publishProgress, moving the bar and rewriting
     * the label with the step, maxProgress and a whole-number percentage.
     */
    @Override
    protected void onProgressUpdate(Integer... values) {
        pBar.setProgress(values[0]);
        Double total = Double.valueOf(values[0]);
        // The percentage is step divided by maxProgress times 100, truncated by the cast: step 1
        // gives 20, step 2 gives 40, step 5 gives 100.
        int he = (int) (total/maxProgress*100);
        percent.setText("מוריד בלוק " + values[0] + " מיתוך " + maxProgress + "               %" + he + " ");
    }

    @Override
    protected List<String> doInBackground(String... strings) {

        // The strings passed in are not read. The fetches run one after another and none stops the
        // others, so a failure only puts "Fail" in its own slot.
        List<String> result = new ArrayList<>();

        String wheight = getItemWeightList();
        String UDF= getItemUDFEmpty();
        String aua= getAttendedUsers();
        String bcode= getBarcodeList();
        String rowtit= getItemRowTitle();

        // The index order is what the callback receives: 0 item weights, 1 UDF lines, 2 attended
        // users, 3 barcodes, 4 row titles.
        result.add(wheight);
        result.add(UDF);
        result.add(aua);
        result.add(bcode);
        result.add(rowtit);

        return result;

    }

    @Override
    protected void onPostExecute(List<String> result) {
        super.onPostExecute(result);
        // The callback gets the list before the icon is changed. It may be null, in which case
        // only the icon and label change.
        if(callback !=null){
            callback.on_Get_Other_Tables_Finished(result);
        }

        // Success needs the flag to be true (true by default if never written) and no slot equal
        // to "Fail". The flag holds whatever the last fetch to reach its success line or its catch
        // block wrote. A fetch that returns "Fail" early, from the certificate check or a non-200
        // status, leaves the flag unchanged, so the contains check is what catches those cases.
        if (pref_parameters.getBoolean("global_catch_other_tables",true) && !result.contains("Fail")) {

            img_success.setImageResource(R.drawable.abc_btn_check_to_on_mtrl_015);
            img_success.setVisibility(View.VISIBLE) ;
            try {

                Calendar c = Calendar.getInstance();
                // Day-month-year with two digits each for day and month; the fifth of March
                // becomes 05-03 followed by the four-digit year.
                SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
                String formattedDate = format.format(c.getTime());
                SharedPreferences.Editor editor = pref_parameters.edit();
                editor.putString("LAST_DATE_SYNC_other_tables", formattedDate);
                editor.apply();

                // apply() updates the in-memory preferences at once, so reading the key back here
                // returns the date that was just stored.
                String last_date_sync = " הסנכרון בוצע בהצלחה : " +
                        pref_parameters.getString("LAST_DATE_SYNC_other_tables", "") +
                        " סונכרנו משקל לפריט, ברקודים, כותרות למסמך, משתתפים ושדות משתמש נוספים";

                percent.setText(last_date_sync);
            } catch (Exception e) {
                e.getCause();
            }

        } else {

            // The other icon marks a run where the flag was false or at least one table gave
            // "Fail"; the label keeps its last progress text.
            img_success.setImageResource(R.drawable.abc_btn_check_material);
            img_success.setVisibility(View.VISIBLE) ;

        }

    }

    /* collects the item weight list into one string */
    private String getItemWeightList() {

        HttpsURLConnection urlConnection = null;
        String ret;
        try {
            // When certificate preparation reports false, the fetch gives "Fail" at once, before
            // any progress is posted and without touching the flag.
            if (!Const_Lib.prepareSecurityCertificate(activity))
                return "Fail";

            // Resets the bar to step 1 at the start of each table.
            publishProgress(1);

            // This fetch and the UDF fetch take the base URL from AppUtils at call time. The other
            // three use SERVER_URL, which is read in the constructor.
            URL url = new URL(AppUtils.getServerURL(activity) + "/ItemWeightList");
            urlConnection = (HttpsURLConnection) url.openConnection();
            // Output must be enabled before getOutputStream so that the JSON body can be sent with
            // the POST.
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setConnectTimeout(240000); // 240 seconds
            urlConnection.setReadTimeout(240000); // 240 seconds

            // This body carries the AppUtils token, device id, FCM token and location. A
            // JSONException from these puts is caught by the outer catch, so it also sets the flag
            // false.
            JSONObject JSONBodyObject = new JSONObject();
            JSONBodyObject.put("Token", AppUtils.getToken(activity));
            JSONBodyObject.put("DeviceId", AppUtils.getDeviceID(activity));
            JSONBodyObject.put("FCM_Token", AppUtils.getFCMToken(activity));
            JSONBodyObject.put("Location", AppUtils.getLocation(activity));

            OutputStream os = urlConnection.getOutputStream();
            // getBytes uses the platform default charset.
            os.write(JSONBodyObject.toString().getBytes());
            os.flush();

            // Any status other than 200 gives "Fail" and, like the certificate check, leaves the
            // flag as it was.
            if (urlConnection.getResponseCode() != HttpsURLConnection.HTTP_OK)
                return "Fail";

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            StringBuilder Response = new StringBuilder();
            String JSONStringOutput;
            // Lines are joined without their line breaks, so the returned string is the body with
            // newlines removed.
            while ((JSONStringOutput = bufferedReader.readLine()) != null) {
                // 2 % (maxProgress - 1) is 2 % 4, which is 2, so the bar stays at step 2 while
                // lines arrive, however many there are.
                publishProgress(2 % (maxProgress - 1));
                Response.append(JSONStringOutput);
            }
            publishProgress(maxProgress);
            urlConnection.disconnect();

            // Records success for this fetch. A later fetch can overwrite the flag.
            pref_parameters.edit().putBoolean("global_catch_other_tables", true).apply();

            ret = Response.toString();

        } catch (IOException | JSONException e) {
            // Both exception kinds set the flag false and give "Fail".
            e.printStackTrace();
            pref_parameters.edit().putBoolean("global_catch_other_tables", false).apply();
            return "Fail";
        } finally {
            // Runs on every path once the connection object exists, including early returns on a
            // bad status.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        // Reached only after a successful read, so step 5 is posted a second time.
        publishProgress(maxProgress);
        return ret;
    }

    /* collects DocumentUDFLinesEmpty into one string */
    private String getItemUDFEmpty() {

        HttpsURLConnection urlConnection = null;
        String ret;
        try {
            if (!Const_Lib.prepareSecurityCertificate(activity))
                return  "Fail";

            publishProgress(1);

            // The path is appended directly to the AppUtils base URL, with no separating slash.
            URL url = new URL(AppUtils.getServerURL(activity) + "DocumentUDFLinesEmpty");
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setConnectTimeout(240000); // 240 seconds
            urlConnection.setReadTimeout(240000); // 240 seconds

            // Only the token is sent here. A JSONException while adding it gives "Fail" without
            // touching the flag.
            JSONObject JSONBodyObject = new JSONObject();
            try {
                JSONBodyObject.put("Token", AppUtils.getToken(activity));
            } catch (JSONException e) {
                return "Fail";
            }
            OutputStream os = urlConnection.getOutputStream();
            os.write(JSONBodyObject.toString().getBytes());
            os.flush();

            if (urlConnection.getResponseCode() != HttpsURLConnection.HTTP_OK)
                return "Fail";

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            StringBuilder Response = new StringBuilder();
            String JSONStringOutput;
            while ((JSONStringOutput = bufferedReader.readLine()) != null) {
                publishProgress(2 % (maxProgress - 1));
                Response.append(JSONStringOutput);
            }
            publishProgress(maxProgress);
            urlConnection.disconnect();

            pref_parameters.edit().putBoolean("global_catch_other_tables", true).apply();

            ret = Response.toString();

        } catch (Exception error) {
            // Like the other fetches, any exception here returns "Fail".
            pref_parameters.edit().putBoolean("global_catch_other_tables", false).apply();
            return  "Fail";

        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        publishProgress(maxProgress);
        return ret;
    }

    /* collects the attended users into one string */
    private String getAttendedUsers() {

        HttpsURLConnection urlConnection = null;
        String ret;
        try {
            if (!Const_Lib.prepareSecurityCertificate(activity))
                return "Fail";

            publishProgress(1);

            // Uses the SERVER_URL and TOKEN captured in the constructor rather than the AppUtils
            // values.
            URL url = new URL(SERVER_URL + "/ActivityAtendedUsers");
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setConnectTimeout(240000); // 240 seconds
            urlConnection.setReadTimeout(240000); // 240 seconds

            JSONObject JSONBodyObject = new JSONObject();
            try {
                // A JSONException here returns "Fail" before the outer catch, which handles only
                // IOException, so the flag is not changed.
                JSONBodyObject.put("Token", TOKEN);
            } catch (JSONException e) {
                return "Fail";
            }
            OutputStream os = urlConnection.getOutputStream();
            os.write(JSONBodyObject.toString().getBytes());
            os.flush();

            if (urlConnection.getResponseCode() != HttpsURLConnection.HTTP_OK)
                return "Fail";

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            StringBuilder Response = new StringBuilder();
            String JSONStringOutput;
            while ((JSONStringOutput = bufferedReader.readLine()) != null) {
                publishProgress(2 % (maxProgress-1));
                Response.append(JSONStringOutput);
            }
            publishProgress(maxProgress);
            urlConnection.disconnect();

            pref_parameters.edit().putBoolean("global_catch_other_tables", true).apply();

            ret = Response.toString();
        } catch (IOException exception) {
            pref_parameters.edit().putBoolean("global_catch_other_tables", false).apply();
            return "Fail";
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        publishProgress(maxProgress);
        return ret;

    }
    /* collects the item barcode list into one string */
    private String getBarcodeList() {

        HttpsURLConnection urlConnection = null;
        String ret;
        try {
            if (!Const_Lib.prepareSecurityCertificate(activity))
                return "Fail";

            publishProgress(1);

            // Same request shape as the attended-users fetch: token only, base URL from the
            // constructor.
            URL url = new URL(SERVER_URL + "/ItemBarCodes");
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setConnectTimeout(240000); // 240 seconds
            urlConnection.setReadTimeout(240000); // 240 seconds

            JSONObject JSONBodyObject = new JSONObject();
            try {
                JSONBodyObject.put("Token", TOKEN);
            } catch (JSONException e) {
                return "Fail";
            }
            OutputStream os = urlConnection.getOutputStream();
            os.write(JSONBodyObject.toString().getBytes());
            os.flush();

            if (urlConnection.getResponseCode() != HttpsURLConnection.HTTP_OK)
                return "Fail";

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            StringBuilder Response = new StringBuilder();
            String JSONStringOutput;
            while ((JSONStringOutput = bufferedReader.readLine()) != null) {
                publishProgress(2 % (maxProgress-1));
                Response.append(JSONStringOutput);
            }
            publishProgress(maxProgress);
            urlConnection.disconnect();

            pref_parameters.edit().putBoolean("global_catch_other_tables", true).apply();

            ret = Response.toString();
        } catch (IOException exception) {
            pref_parameters.edit().putBoolean("global_catch_other_tables", false).apply();
            return "Fail";
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        publishProgress(maxProgress);
        return ret;

    }

    /* collects the row title list into one string */
    private String getItemRowTitle() {

        HttpsURLConnection urlConnection = null;
        // Kept null until the body read starts, which the check after the try block relies on.
        StringBuilder Response = null;

        try {
            if (!Const_Lib.prepareSecurityCertificate(activity))
                return "Fail";

            publishProgress(1);

            // The path is appended to SERVER_URL with no separating slash.
            URL url = new URL(SERVER_URL + "RowTitleDescription");
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.setConnectTimeout(240000); // 240 seconds
            urlConnection.setReadTimeout(240000); // 240 seconds

            JSONObject JSONBodyObject = new JSONObject();
            // Mixes the token from the constructor with device id, FCM token and location from
            // AppUtils.
            try {
                JSONBodyObject.put("Token", TOKEN);
                JSONBodyObject.put("DeviceId", AppUtils.getDeviceID(activity));
                JSONBodyObject.put("FCM_Token", AppUtils.getFCMToken(activity));
                JSONBodyObject.put("Location", AppUtils.getLocation(activity));
            } catch (JSONException e) {
                return "Fail";
            }
            OutputStream os = urlConnection.getOutputStream();
            os.write(JSONBodyObject.toString().getBytes());
            os.flush();

            if (urlConnection.getResponseCode() != HttpsURLConnection.HTTP_OK)
                return "Fail";

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            Response = new StringBuilder();
            String JSONStringOutput;
            while ((JSONStringOutput = bufferedReader.readLine()) != null) {
                publishProgress(2 % (maxProgress - 1));
                Response.append(JSONStringOutput);
            }
            publishProgress(maxProgress);
            urlConnection.disconnect();

            pref_parameters.edit().putBoolean("global_catch_other_tables", true).apply();

        } catch (IOException exception) {
            pref_parameters.edit().putBoolean("global_catch_other_tables", false).apply();
            exception.printStackTrace();
            return "Fail";
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        // Response is created only once the body read starts. Any IOException, before or during
        // the read, gives "Fail".
        if (Response == null) return "Fail";

        publishProgress(maxProgress);
        return Response.toString();
    }

    /**
     * Implemented by the caller to receive the five results on the UI thread, in the order set by
     * doInBackground.
     */
    public interface Post_Run_Callback{
        void on_Get_Other_Tables_Finished(List<String> result);
    }

}
