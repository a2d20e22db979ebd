/*
 * Base class for requests sent to the server whose URL is stored under SERVER_LIC_URL in the
 * Parameters preferences. The constructor reads that URL and the API token and opens the two room
 * handlers. It builds one Retrofit instance with a lenient Gson converter and an OkHttp client
 * trusting a certificate bundled in assets. It also seeds a request map that subclasses extend and
 * send as the JSON body. TOKEN is static, so each new controller overwrites the value seen by
 * every other instance and by the hostname verifier.
 */
package il.co.quatevo.retrofit.lic;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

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

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class RetrofitLicController {
    protected final Activity mActivity;
    protected SharedPreferences preferencesPermissions, mSettingsPreferences;
    protected final GeneralRoomHandler handler;
    protected final UpdatesRoomHandler updateHandler;
    protected final Retrofit retrofit;
    /**
     * The shared request body: each call a subclass makes sends these four entries plus whatever
     * the subclass adds.
     */
    protected HashMap<String, Object> map;

    protected static String TOKEN;

    public RetrofitLicController(Activity activity){
        mActivity = activity;

        preferencesPermissions = activity.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);
        mSettingsPreferences = activity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);

        SharedPreferences mPreferences = activity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        // Falls back to the demo constant when no URL is stored. Retrofit's builder throws if a
        // base URL that has a path does not end in a slash.
        String SERVER_URL = mPreferences.getString("SERVER_LIC_URL", Const_Lib.SERVER_DEMO_LIC_API);
        // Defaults to easySale when no token has been stored.
        TOKEN = mPreferences.getString("TOKEN_API", "easySale");

        handler = new GeneralRoomHandler(activity.getApplication());
        updateHandler = new UpdatesRoomHandler(activity.getApplication());

        // Lenient mode lets Gson accept slightly malformed JSON instead of failing the whole call.
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        retrofit = new Retrofit.Builder()
                .client(prepareSecurityCertificate(activity))
                .baseUrl(SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        map = new HashMap<>();
        map.put("Token", TOKEN);
        map.put("DeviceId", AppUtils.getDeviceID(activity));
        map.put("FCM_Token", AppUtils.getFCMToken(activity));
        // These values are read once per controller, so a value that changes later is not picked
        // up until a new controller is created.
        map.put("Location", AppUtils.getLocation(activity));
    }

    /**
     * This function prepare the security certificate for the response
     */
    public static OkHttpClient prepareSecurityCertificate(Activity activity) {
        // Builds the client in steps. It parses the X.509 certificate from assets and stores it in
        // an empty in-memory key store. It then derives trust managers from that store and uses
        // them in a TLS context, so server certificates are checked against that one certificate
        // rather than the system set.
        OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
        try {
            //get the certificate from the assets
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream certInput = activity.getAssets().open("sap_100.cer");
            Certificate ca;
            try {
                ca= cf.generateCertificate(certInput);
            } finally {
                // Closed in finally so the asset stream is released even when parsing throws.
                certInput.close();
            }
            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // load(null, null) initialises an empty store; setCertificateEntry throws on a key
            // store that was never loaded.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);
            // Create an SSLContext that uses our TrustManager
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, tmf.getTrustManagers(), null);
            // This also replaces the process-wide default socket factory for HttpsURLConnection,
            // which affects other code in the app that uses it.
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
            // If any step above throws, none of these settings are applied, and the returned
            // client uses OkHttp's defaults.
            httpBuilder.readTimeout(60, TimeUnit.SECONDS);
            httpBuilder.connectTimeout(60, TimeUnit.SECONDS);
            httpBuilder.sslSocketFactory(sslContext.getSocketFactory());
            httpBuilder.hostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    boolean b = session.isValid();
                    if (hostname.equals(session.getPeerHost())){
                        if (b)
                            return TOKEN.equals("easySale");
                        else if (!b)
                            return TOKEN.equals("easySale");
                        else return false;
                    } else return false;
                }
            });
        } catch (Exception e) {
        }
        // A new client is built on every call, so each controller gets its own connection pool.
        return httpBuilder.build();
    }
}
