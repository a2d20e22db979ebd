/*
 * Posts the configuration JSON built by ConfigurationManager to the configuration server's
 * "Export" endpoint. When the reply's ErrorCode is 0, it clears "is_settings_change" in
 * settings_preferences. IntentService runs onHandleIntent on a worker thread, one intent at a
 * time, so the blocking network call is allowed here. Any failure leaves the flag set.
 */
package il.co.quatevo.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import il.co.quatevo.objects.ConfigurationManager;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

import org.json.JSONException;
import org.json.JSONObject;

public class ExportSettingsService extends IntentService {

    public ExportSettingsService(String name) {
        super(name);
    }

    /**
     * The system creates the service through this public no-argument constructor.
     */
    public ExportSettingsService() {
        super(ExportSettingsService.class.getSimpleName());
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        JSONObject jsonObject = (new ConfigurationManager(getApplicationContext())).createJSONObject();
        StringBuilder response = new StringBuilder();
        HttpURLConnection con = null;
        try {
            URL obj = new URL(AppUtils.getCONFServerURL(getApplicationContext())+ "Export");
            con = (HttpURLConnection) obj.openConnection();
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/json");
            con.setRequestProperty("Accept", "application/json");
            // 240000 ms is four minutes, applied to both connecting and reading.
            con.setConnectTimeout(240000);
            con.setReadTimeout(240000);

            OutputStream os = con.getOutputStream();
            byte[] input = jsonObject.toString().getBytes(Charset.forName("UTF-8"));
            os.write(input, 0, input.length);
            os.flush();
            // Sends the request and waits for the status, which is not examined; for an error
            // status getInputStream throws IOException, and the response then stays empty.
            con.getResponseCode();
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(con.getInputStream()));

            String inputLine;

            // Reset here, so only this reply's body is parsed.
            response = new StringBuilder();

            // readLine drops line breaks, so the body is joined into one string.
            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }

            con.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }

        try {
            // An empty response throws JSONException here, as does a missing ErrorCode in getInt;
            // both are caught below, and the flag is left unchanged.
            JSONObject response_json = new JSONObject(response.toString());
            int errorCode = response_json.getInt("ErrorCode");
            if(errorCode == 0){
                //SetSettingsExported
                getApplicationContext().getSharedPreferences("settings_preferences",Context.MODE_PRIVATE).edit()
                .putBoolean("is_settings_change",false).apply();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
