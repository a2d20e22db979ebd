/*
 * Static helpers that read the request identity (device id, token, push token, location) and the
 * server base addresses. The addresses come from the private "Parameters" preferences, and each
 * one falls back to a Const_Lib default until a value is stored. The rest formats dates and times,
 * converts dp sizes, shows dialogs, toasts and snack bars, drives the soft keyboard, a shake
 * animation and vibration, checks connectivity, writes request logs, zips files and starts dial,
 * map and messaging intents. Activity-only actions check for an Activity and fall back to a toast
 * or a new-task flag when given another context.
 */
package il.co.quatevo.old_lib.utils;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import il.co.quatevo.db.QuateVo.GeneralRoomHandler;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.Logs;

/**
 * Static helpers used all over the app: the request identity and server addresses (from the
 * "Parameters" preferences), dates, sizes, dialogs, toasts, the keyboard and a few intents.
 */
public class AppUtils {

    /**
     * The token and every server address are read from this one private preferences file, and a
     * missing key returns the default passed to getString.
     */
    private static final String PARAMETERS = "Parameters";
    /**
     * Returned by getToken until "TOKEN_API" has been stored.
     */
    private static final String DEFAULT_TOKEN = "easySale";
    /**
     * A zero-padded two-digit day and month with a four-digit year, shared by the date helpers and
     * the log entries.
     */
    private static final String DATE_FORMAT = "dd/MM/yyyy";

    /* ---------- request identity ---------- */

    public static String getDeviceID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getToken(Context context) {
        // The upload and update tasks call this once in their constructors, so a token saved later
        // reaches only tasks built after it.
        return parameters(context).getString("TOKEN_API", DEFAULT_TOKEN);
    }

    /**
     * The push token that FirebaseManager.saveToken stored, or "" before there is one.
     */
    public static String getFCMToken(Context context) {
        // Read from the default preferences, not from "Parameters".
        return PreferenceManager.getDefaultSharedPreferences(context).getString("fcm_token", "");
    }

    /**
     * The last known position as "latitude,longitude", or "" when it is unknown or the
     * location permission is not granted.
     */
    public static String getLocation(Context context) {
        // Either the fine or the coarse permission is enough; "" is returned only when both are
        // missing.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return "";
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location best = null;
            // Only enabled providers are asked, and each one may have no last fix (null).
            for (String provider : locationManager.getProviders(true)) {
                Location location = locationManager.getLastKnownLocation(provider);
                // The newest fix wins by its timestamp. For example, a network fix taken after the
                // last GPS fix is used even though GPS is usually more precise.
                if (location != null && (best == null || location.getTime() > best.getTime()))
                    best = location;
            }
            // The two numbers are joined with a comma and no space, each in Java's default double
            // text form.
            return best == null ? "" : best.getLatitude() + "," + best.getLongitude();
        } catch (SecurityException e) {
            // Returns "" if the system still refuses access after the permission check above.
            return "";
        }
    }

    /* ---------- server addresses (each ends with "/") ---------- */

    public static String getServerURL(Context context) {
        // Callers append a method name directly to this value, as "VisitCardUpdate", so a stored
        // address has to end with "/".
        return parameters(context).getString("SERVER_BASE_URL", Const_Lib.SERVER_DEMO_URL);
    }

    public static String getCRServerURL(Context context) {
        return parameters(context).getString("SERVER_BASE_CR_URL", Const_Lib.SERVER_DEMO_CR_API);
    }

    public static String getCONFServerURL(Context context) {
        return parameters(context).getString("SERVER_BASE_CONF_URL", Const_Lib.SERVER_DEMO_CONF_API);
    }

    public static String getCCServerURL(Context context) {
        // With no stored value, the address is built from the demo host plus the service path.
        return parameters(context).getString("SERVER_BASE_CC_URL", Const_Lib.SERVER_DEMO_HOST + "CC_API.svc/");
    }

    public static String getESDServerURL(Context context) {
        return parameters(context).getString("SERVER_BASE_ESD_URL", Const_Lib.SERVER_DEMO_HOST + "ESD_API.svc/");
    }

    public static String getSYNCServerURL(Context context) {
        return parameters(context).getString("SERVER_BASE_SYNC_URL", Const_Lib.SERVER_DEMO_HOST + "SYNC_API.svc/");
    }

    /**
     * The licence server (licence status and requests, app versions).
     */
    public static String getLICServerURL(Context context) {
        return parameters(context).getString("SERVER_LIC_URL", Const_Lib.SERVER_DEMO_LIC_API);
    }

    private static SharedPreferences parameters(Context context) {
        return context.getSharedPreferences(PARAMETERS, Context.MODE_PRIVATE);
    }

    /* ---------- dates (dd/MM/yyyy) and times ---------- */

    public static String getTodayDate() {
        return getTodayDate(0);
    }

    /**
     * @param days days to add to today (negative for past days)
     */
    public static String getTodayDate(int days) {
        // Calendar.add carries across month and year ends, so adding -1 on the first of a month
        // gives the last day of the month before.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        // Locale.US keeps the digits and separators the same whatever the device language is.
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(calendar.getTime());
    }

    /**
     * @param months months to add to today (negative for past months)
     */
    public static String getDateByMonth(int months) {
        Calendar calendar = Calendar.getInstance();
        // If the target month is shorter, Calendar clamps the day, so the 31st plus one month in a
        // 30-day month gives the 30th.
        calendar.add(Calendar.MONTH, months);
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(calendar.getTime());
    }

    /**
     * @return the time now, HH:mm
     */
    public static String getCurrentTime() {
        return getCurrentTime(false);
    }

    /**
     * @return the time now, HH:mm:ss with seconds, HH:mm without
     */
    public static String getCurrentTime(boolean withSeconds) {
        // Uses the 24-hour clock, so a time one hour after noon gives "13:00".
        return new SimpleDateFormat(withSeconds ? "HH:mm:ss" : "HH:mm", Locale.US).format(Calendar.getInstance().getTime());
    }

    /* ---------- sizes and drawing ---------- */

    public static int dp2px(Context context, float dp) {
        // Rounds to whole pixels. At density 2.0, 10.3 dp is 20.6 and becomes 21, while dp() below
        // returns 20.6.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static float dp(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    public static Drawable createRoundRectDrawable(int rad, int defaultColor) {
        // RoundRectShape takes an x and a y radius for each of the four corners, so all 8 entries
        // get the same radius.
        float[] radii = new float[8];
        Arrays.fill(radii, rad);
        // Null inset arguments make a solid rounded rectangle with no inner hole.
        ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(radii, null, null));
        drawable.getPaint().setColor(defaultColor);
        return drawable;
    }

    public static boolean isRTL() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    /* ---------- dialogs, toasts, snack bars ---------- */

    public static void showAlertDialog(Context context, String message) {
        showAlertDialog(context, 0, null, message);
    }

    public static void showAlertDialog(Context context, String title, String message) {
        showAlertDialog(context, 0, title, message);
    }

    /**
     * Shows a dialog with an OK button. Without a screen to show it on (a service or the
     * application context) the message is shown as a toast.
     *
     * @param icon a drawable resource, or 0 for none
     */
    public static void showAlertDialog(Context context, int icon, String title, String message) {
        // Any context that is not an Activity, such as a service or the application context, falls
        // back to a toast, with the title on its own line when there is one.
        if (!(context instanceof Activity)) {
            showToast(context, title == null ? message : title + "\n" + message);
            return;
        }
        // A dialog cannot be attached to an activity that is closing, so nothing is shown then.
        if (((Activity) context).isFinishing())
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null);
        if (title != null)
            builder.setTitle(title);
        if (icon != 0)
            builder.setIcon(icon);
        builder.show();
    }

    /**
     * Shows a server error reply: "ErrorCode: n" as title and ErrorMessage (and ErrorNote when
     * present) as message.
     *
     * @param nested true when ErrorCode/ErrorMessage are inside the reply's "Error" object,
     *               false when the object given is the error itself
     */
    public static void showJsonAlertDialog(Context context, JSONObject jsonObject, boolean nested) {
        try {
            // Only this nested lookup can throw here: the opt calls below return defaults instead
            // of throwing.
            JSONObject error = nested ? jsonObject.getJSONObject("Error") : jsonObject;
            String message = error.optString("ErrorMessage");
            // ErrorNote goes on its own line, and only when it is present and not empty.
            if (!error.optString("ErrorNote").isEmpty())
                message += "\n" + error.optString("ErrorNote");
            // A missing ErrorCode reads as 0, which gives the title "ErrorCode: 0".
            showAlertDialog(context, "ErrorCode: " + error.optInt("ErrorCode"), message);
        } catch (JSONException e) {
            // If the reply has no "Error" object, the whole raw JSON is shown as the message.
            showAlertDialog(context, jsonObject.toString());
        }
    }

    /**
     * The same dialog for a reply read by Retrofit.
     */
    public static void showJsonAlertDialogWithRetrofit(Context context, int errorCode, String errorMessage, boolean nested) {
        showAlertDialog(context, "ErrorCode: " + errorCode, errorMessage);
    }

    public static void showToast(Context context, String message) {
        // With a null context nothing is shown and nothing is thrown.
        if (context != null)
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showSnackBar(View view, String message) {
        if (view != null)
            Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    /* ---------- keyboard and feedback ---------- */

    public static void hideKeyboard(View view) {
        hideKeyboard(view, false);
    }

    /**
     * @param clearFocus also take the focus off the view
     */
    public static void hideKeyboard(View view, boolean clearFocus) {
        if (view == null)
            return;
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden for the window the view belongs to.
        if (imm != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        if (clearFocus)
            view.clearFocus();
    }

    public static void showKeyboard(EditText editText) {
        if (editText == null)
            return;
        // The view takes focus first, because the input method shows the keyboard for the focused
        // view.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Shakes the view sideways (a wrong entry).
     *
     * @param x   the shake width in pixels
     * @param num the shake to start from (callers pass 0)
     */
    public static void shakeView(final View view, final float x, final int num) {
        if (view == null)
            return;
        // Six steps, num 0 to 5, swing to +x and -x in turn, 50 ms each. After step 5, the call
        // with num 6 puts the view back at 0.
        if (num == 6) {
            view.setTranslationX(0);
            return;
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, num % 2 == 0 ? x : -x);
        animator.setDuration(50);
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                // The next step starts only when this one ends, so the steps never overlap.
                // Passing 0 at num 5 ends the chain at rest.
                shakeView(view, num == 5 ? 0 : x, num + 1);
            }
        });
        animator.start();
    }

    public static void vibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator())
            return;
        // Vibrates once for 200 ms, using VibrationEffect from Android O (API 26) on and the plain
        // duration call on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            vibrator.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE));
        else
            vibrator.vibrate(200);
    }

    /* ---------- network and log ---------- */

    public static boolean isDeviceOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return false;
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // Returns true only when an active network exists and reports it is connected, not just
        // connecting.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Keeps the request in the local "logs" table when settings_preferences "enable_log" is on.
     */
    public static void insertLog(Context context, String data, URL url) {
        // Logging is off unless "enable_log" in "settings_preferences" is true, and a null context
        // skips logging.
        if (context == null || !context.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE).getBoolean("enable_log", false))
            return;
        Calendar now = Calendar.getInstance();
        // The time uses "H:mm:ss", so hours before ten have one digit. Both formats use the device
        // locale, unlike the US locale of the other date helpers.
        Logs log = new Logs(data,
                new SimpleDateFormat("H:mm:ss", Locale.getDefault()).format(now.getTime()),
                new SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).format(now.getTime()),
                String.valueOf(url));
        // The log is stored through a new handler built on the application context.
        new GeneralRoomHandler((Application) context.getApplicationContext()).insertLogs(log);
    }

    /* ---------- files and other apps ---------- */

    public static void openAttachedFile(Context context, String path) {
        if (context != null)
            Const_Lib.OpenDocument.openFile(context, new File(path));
    }

    /**
     * Writes the files into one zip archive at zipPath.
     */
    public static void zip(Context context, String[] files, String zipPath) {
        try {
            File zipFile = new File(zipPath);
            // Missing parent folders are created first, so writing the archive does not fail for
            // that reason.
            if (zipFile.getParentFile() != null)
                zipFile.getParentFile().mkdirs();
            try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
                byte[] buffer = new byte[4096];
                for (String file : files) {
                    try (BufferedInputStream in = new BufferedInputStream(new FileInputStream(file))) {
                        // Each entry is named by file name only, so two files with the same name
                        // in different folders make putNextEntry throw, and the archive is
                        // discarded.
                        out.putNextEntry(new ZipEntry(new File(file).getName()));
                        int count;
                        while ((count = in.read(buffer)) != -1)
                            out.write(buffer, 0, count);
                    }
                    out.closeEntry();
                }
            } catch (Exception e) {
                // The stream is already closed by try-with-resources at this point, so the partly
                // written archive can be deleted before the error is passed on.
                zipFile.delete();
                throw e;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a missing input file, ends in a toast of the exception
            // message.
            showToast(context, e.getMessage());
        }
    }

    /**
     * Opens the dialer with the number (the user places the call).
     */
    public static void call(Context context, String phone) {
        // A null or blank number opens nothing.
        if (phone == null || phone.trim().isEmpty())
            return;
        // ACTION_DIAL only fills in the number in the dialer. Uri.encode keeps characters such as
        // '#' from cutting the URI short.
        startActivity(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(phone.trim()))));
    }

    public static void navigateViaWaze(Context context, String location) {
        // The location text is encoded so that spaces and '&' stay inside the q parameter.
        startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse("waze://?q=" + Uri.encode(location) + "&navigate=yes")));
    }

    public static void openWhatsApp(Context context, String phone) {
        if (phone == null || phone.isEmpty())
            return;
        // An empty or null number returns before any intent is built.
        startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse("whatsapp://send?phone=" + Uri.encode(phone))));
    }

    private static void startActivity(Context context, Intent intent) {
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showToast(context, e.getMessage());
        }
    }
}
