package il.co.quatevo.old_lib.db;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import il.co.quatevo.db.Constants;

/**
 * Constants and small helpers of the old library: the demo server addresses, the local folders,
 * the rounding of amounts, the date/time checks of the working hours and the certificate set-up
 * done before every HTTPS call.
 */
public class Const_Lib {

    /* demo server (used until a licence gives the company's own server) */
    public static final String SERVER_DEMO_HOST = "https://127.0.0.1:8443/";
    public static final String SERVER_DEMO_URL = SERVER_DEMO_HOST + "B1_API.svc/";
    public static final String SERVER_DEMO_CR_API = SERVER_DEMO_HOST + "CR_API.svc/";
    public static final String SERVER_DEMO_CONF_API = SERVER_DEMO_HOST + "CONF_API.svc/";
    /* the vendor's licence server (Parameters SERVER_LIC_URL), the same in demo mode */
    public static final String SERVER_DEMO_LIC_API = "https://203.0.113.10:957/LIC_API.svc/";

    /* local folders (each ends with "/") */
    public static final String PATH_ROOT = Environment.getExternalStorageDirectory() + "/QUATEVO/";
    public static final String PATH_IMAGES = PATH_ROOT + "Images/";
    public static final String PATH_IMAGES_CARDS = PATH_IMAGES + "Cards/";
    public static final String PATH_IMAGE_DEFAULT = PATH_IMAGES + "default_image.jpg";
    public static final String PATH_ATTACHED_FILES = PATH_ROOT + "AttachedFiles/";
    public static final String PATH_SIGNED_DOC = PATH_ROOT + "SignedDocuments/";

    /* digits shown after the decimal point (settings_preferences "number_amount_after_dot") */
    public static int NUM_AFTER_DOT = 2;

    /**
     * Trusts the server certificate shipped in the assets (sap_100.cer) for every
     * HttpsURLConnection opened after this call.
     *
     * @return false when the certificate can't be read or installed
     */
    public static boolean prepareSecurityCertificate(Context context) {
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            Certificate ca;
            InputStream certInput = context.getAssets().open("sap_100.cer");
            try {
                ca = cf.generateCertificate(certInput);
            } finally {
                certInput.close();
            }

            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);

            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, tmf.getTrustManagers(), null);
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Rounds an amount half up to Constants.ROUND_DIGITS_NUMBER digits.
     */
    public static double roundDouble(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value))
            return value;
        return BigDecimal.valueOf(value).setScale(Constants.ROUND_DIGITS_NUMBER, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * @param today      the device date, dd/MM/yyyy
     * @param serverDate the server date, dd/MM/yyyy
     * @return true when both name the same day
     */
    public static boolean verifyDates(String today, String serverDate) {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        try {
            Date deviceDate = format.parse(today.trim());
            Date server = format.parse(serverDate.trim());
            return deviceDate.equals(server);
        } catch (ParseException | NullPointerException e) {
            return false;
        }
    }

    /**
     * Tells whether now lies in the working hours from..to (all "H:mm"; "24:xx" and "0:xx"
     * are the same hour). When to is not after from, the hours run past midnight.
     */
    public static boolean compareBetweenTwoTimes(String from, String to, String now) {
        try {
            int start = toMinutes(from);
            int end = toMinutes(to);
            int current = toMinutes(now);
            if (start < end)
                return current >= start && current <= end;
            return current >= start || current <= end;
        } catch (NumberFormatException | IndexOutOfBoundsException e) {
            return false;
        }
    }

    private static int toMinutes(String time) {
        String[] parts = time.trim().split(":");
        return (Integer.parseInt(parts[0]) % 24) * 60 + Integer.parseInt(parts[1]);
    }

    public static class OpenDocument {

        /**
         * Opens the file in an app that views its type.
         */
        public static void openFile(Context context, File file) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString());
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase(Locale.US));
            if (mimeType == null)
                mimeType = "*/*";
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, mimeType);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (!(context instanceof Activity))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
    }
}
