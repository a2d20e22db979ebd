/*
 * Base for the app's server calls. The constructor reads the server address and API token from
 * shared preferences and builds one Retrofit instance. That instance's OkHttp client trusts the
 * certificate bundled in the app assets. It also prepares a request map with the token and device
 * details, which subclasses extend and send. Subclasses also get both Room handlers and the
 * permission and settings preferences. writeLog and getError let sync screens add a success or
 * failure row, with the server's error text, to a progress layout.
 */
package il.co.quatevo.retrofit.methods;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import il.co.quatevo.R;
import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.db.QuateVo.UpdatesRoomHandler;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class RetrofitController {
    /**
     * Static, so every instance shares one value. Each constructor overwrites it from preferences,
     * and the hostname verifier built in prepareSecurityCertificate reads it when a connection is
     * verified, not when the client is built.
     */
    protected static String TOKEN;

    protected final Activity mActivity;
    protected final GeneralRoomHandler handler;
    protected final UpdatesRoomHandler updateHandler;

    protected SharedPreferences preferencesPermissions;
    protected SharedPreferences mSettingsPreferences;
    protected final Retrofit retrofit;
    /**
     * Mutable parameter map sent with the subclass requests. Subclasses add or remove keys before
     * each call, so keys from an earlier step stay in place for later calls on the same instance.
     */
    protected HashMap<String, Object> map;


    public RetrofitController(Activity activity){

        mActivity = activity;

        preferencesPermissions = mActivity.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);
        mSettingsPreferences = mActivity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        SharedPreferences mParametersPreferences = mActivity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        // Retrofit's baseUrl throws IllegalArgumentException if the URL's path does not end in
        // "/", so a stored SERVER_BASE_URL must keep its trailing slash.
        String serverBaseUrl = mParametersPreferences.getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
        TOKEN = mParametersPreferences.getString("TOKEN_API", "easySale");

        handler = new GeneralRoomHandler(activity.getApplication());
        updateHandler = new UpdatesRoomHandler(activity.getApplication());


        // The base URL is fixed here, so a later change to the stored URL only affects controllers
        // constructed afterwards.
        retrofit = new Retrofit.Builder()
                .client(prepareSecurityCertificate(activity))
                .baseUrl(serverBaseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        // Every request starts with these four entries. The device, FCM and location values are
        // read once, when the controller is built.
        map = new HashMap<>();
        map.put("Token", TOKEN);
        map.put("DeviceId", AppUtils.getDeviceID(activity));
        map.put("FCM_Token", AppUtils.getFCMToken(activity));
        map.put("Location", AppUtils.getLocation(activity));

    }

    /**
     * Loads an X.509 certificate from the asset sap_100.cer into an empty in-memory key store and
     * builds a TLS context whose trust managers accept only chains to that certificate. It then
     * sets 60-second read and connect timeouts. If any step throws, the builder keeps whatever was
     * set before the failure, so the client gets default trust and, for an early failure, no
     * timeouts.
     */
    public static OkHttpClient prepareSecurityCertificate(final Activity mActivity){
        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();

        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            InputStream inputStream = mActivity.getAssets().open("sap_100.cer");
            Certificate caCert;

            try {
                caCert = certificateFactory.generateCertificate(inputStream);
            } finally {
                // Closed in finally so the asset stream is released even when the certificate
                // cannot be parsed.
                inputStream.close();
            }

            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with null creates an empty key store, so the bundled certificate becomes its
            // only trusted entry.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", caCert);

            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory trFac = TrustManagerFactory.getInstance(tmfAlgorithm);
            trFac.init(keyStore);

            SSLContext sslContext;
            sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trFac.getTrustManagers(), null);
            // This replaces the process-wide default for HttpsURLConnection as well, not just the
            // OkHttp client built here.
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());

            okHttpBuilder
                    .readTimeout(60, TimeUnit.SECONDS)
                    .connectTimeout(60, TimeUnit.SECONDS);

            okHttpBuilder.sslSocketFactory(sslContext.getSocketFactory());
            okHttpBuilder.hostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(final String hostname, final SSLSession session) {
                    boolean mbVerify = session.isValid();
                    // The platform's default hostname check against the certificate must pass
                    // first; otherwise the connection is refused.
                    if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)) return false;
                    // Beyond that, the session must be valid and the shared TOKEN must equal the
                    // same literal used as the preferences default.
                    return mbVerify && TOKEN.equals("easySale");
                }
            });

        } catch (Exception e) {
            // fall back to a client without the pinned certificate
        }
        return  okHttpBuilder.build();

    }



    /**
     *  Adds a status row (icon and text) to the given layout and returns its text view.
     */
    protected TextView writeLog(String tag, String size, String message, boolean flag, LinearLayout mProgressLayout){
        // The margins are given in dp and converted to pixels; FILL_PARENT lets the text take the
        // rest of the row's width.
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearParams.topMargin = AppUtils.dp2px(mActivity, 2);
        linearParams.bottomMargin = AppUtils.dp2px(mActivity, 4);
        linearParams.leftMargin = AppUtils.dp2px(mActivity, 4);

        LinearLayout logLayoutContainer = new LinearLayout(mActivity);
        logLayoutContainer.setOrientation(LinearLayout.HORIZONTAL);
        logLayoutContainer.setGravity(Gravity.CENTER);

        ImageView imageView = new ImageView(mActivity);
        if (flag) imageView.setBackgroundResource(R.drawable.ic_baseline_check_circle_outline_24);
        else imageView.setBackgroundResource(R.drawable.ic_baseline_cancel_24);
        // The icon is sized 40 by 40 in raw pixels, unlike the dp margins above, so its on-screen
        // size depends on screen density.
        LinearLayout.LayoutParams LayoutParams = new LinearLayout.LayoutParams(40, 40);
        imageView.setLayoutParams(LayoutParams);

        TextView logTextView = new TextView(mActivity);
        logTextView.setLayoutParams(linearParams);
        // Two lines: the first shows tag and count, e.g. "Leads: 12", and the second shows the
        // parsed message.
        logTextView.setLines(2);
        logTextView.setText(tag + ": " + size + "\n" + getError(message));

        logLayoutContainer.addView(imageView);
        logLayoutContainer.addView(logTextView);
        // The row is appended, so each call adds one more line under earlier ones; the returned
        // view lets callers change the text later.
        mProgressLayout.addView(logLayoutContainer);

        return logTextView;
    }

    /**
     * Turns a JSON response string into a readable line, and a top-level detailMessage takes
     * priority. Otherwise the string needs an Error object with an integer ErrorCode:
     * {"Error":{"ErrorCode":0}} gives "ErrorCode: 0; ErrorMessage: null". Text that is not JSON,
     * or lacks Error or ErrorCode, throws JSONException and yields the fixed fallback text.
     */
    private String getError(String message){
        String result;
        try {
            JSONObject tempJsonObject = new JSONObject(message);
            if(tempJsonObject.has("detailMessage")){
                return "ErrorMessage: " + tempJsonObject.getString("detailMessage");
            }
            JSONObject error = tempJsonObject.getJSONObject("Error");
            int errorCode = error.getInt("ErrorCode");
            String errorMessage = error.has("ErrorMessage") ? error.getString("ErrorMessage") : null;
            result = "ErrorCode: " + errorCode + "; " +
                    "ErrorMessage: " + (tempJsonObject.has("detailMessage") ? error.getString("detailMessage") : errorMessage);
        } catch (JSONException e) {
            e.printStackTrace();
            result = "Failed to get Error message";
        }
        return result;
    }
}
