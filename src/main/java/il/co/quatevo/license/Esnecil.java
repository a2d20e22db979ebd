/*
 * Turns an encrypted license string into stored app configuration and checks it again later. The
 * license is Base64 text decrypted with a key derived from this device's ID. The resulting JSON
 * supplies the server host and port, the dates, the company token and the manager password, which
 * on_Get_License_Finished and saveLicense write into three SharedPreferences files.
 * on_Get_License_Finished also shows a result dialog and registers the Firebase token, and once
 * that dialog closes it opens LicenseImportedDialog. validateLicense later decrypts the license
 * kept under encrypted_license again and compares its device ID and end date with the stored
 * server date.
 */
package il.co.quatevo.license;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.iid.FirebaseInstanceId;

import il.co.quatevo.ApplicationLoader;
import il.co.quatevo.R;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.services.firebase.FirebaseManager;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance is bound to one activity. The constructor reads that activity's preference files
 * and the device ID once, and every method below shares them.
 */
public class Esnecil {

    /**
     * Read at construction and used twice: as the key material for decrypt, and as the value
     * validateLicense compares with the license's deviceId.
     */
    private String mDeviceID;
    private SharedPreferences mSettingsPreferences;
    /**
     * The file named "Parameters"; it receives the server base URLs, TOKEN_API and
     * license_end_date.
     */
    private SharedPreferences mParametersPreferences;
    /**
     * Receives manager_password, which LicenseImportedDialog later checks, and the
     * settings_imported flag.
     */
    private SharedPreferences mPermissionsPreferences;
    private Activity mActivity;


    public Esnecil(Activity pActivity) {

        this.mActivity = pActivity;
        this.mSettingsPreferences = mActivity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        this.mPermissionsPreferences = mActivity.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE);
        this.mParametersPreferences = mActivity.getSharedPreferences("Parameters", Context.MODE_PRIVATE);
        this.mDeviceID = AppUtils.getDeviceID(pActivity);

    }

    /**
     * Handles the result of a license request. A non-null license is decrypted, stored and
     * reported as success, and a null one is reported as failure. In both cases the caller's
     * progress dialog is closed and the result dialog is shown, and dismissing the result dialog
     * always leads to the import prompt.
     */
    public void on_Get_License_Finished(String encriptedLicense, String licenseFor, ProgressDialog dialog, boolean isDeviceRegisteredToAddOn) {
        Dialog ResultDialog = new Dialog(mActivity);
        ResultDialog.setContentView(mActivity.getLayoutInflater().inflate(R.layout.get_license_result_dialog, null));
        FloatingActionButton mDismissBtn = (FloatingActionButton) ResultDialog.findViewById(R.id.get_license_result_dialog_dismiss_btn);
        TextView message_tv = (TextView) ResultDialog.findViewById(R.id.get_license_result_dialog_massage_tv);
        TextView mRegisterToAddOn = (TextView) ResultDialog.findViewById(R.id.device_register_add_on);
        LinearLayout layout_disable_update = (LinearLayout) ResultDialog.findViewById(R.id.layout_disable_update);
        Button btn_cancel_update = ResultDialog.findViewById(R.id.cancel_update);
        String ip_address = null;
        int port_number = 0;
        String start_date = null;
        String end_date = null;
        String license_status = null;
        String company_token = null;
        String agent_name = null;
        String manager_password = null;
        String deviceID;
        layout_disable_update.setVisibility(View.GONE);

        if (encriptedLicense != null) {

            // decrypt returns an empty string when decryption fails. The JSONObject constructor
            // then throws, and the catch below skips every write.
            String decryptedData = decrypt(encriptedLicense);
            try {
                JSONObject jsonObject = new JSONObject(decryptedData);
                // getString and getInt make ip_address, port_number, start_date and end_date
                // mandatory. A missing one throws JSONException before anything is written, while
                // the optString fields fall back to their given defaults.
                ip_address = jsonObject.getString("ip_address");
                port_number = jsonObject.getInt("port_number");
                deviceID = jsonObject.optString("deviceId", AppUtils.getDeviceID(ApplicationLoader.context));
                start_date = jsonObject.getString("start_date");
                end_date = jsonObject.getString("end_date");
                license_status = jsonObject.optString("license_status");
                company_token = jsonObject.optString("company_token", "easySale");
                agent_name = jsonObject.optString("agent_name", null);
                manager_password = jsonObject.optString("manager_password", "955");

                // The encrypted form, not the decrypted JSON, is kept, because validateLicense
                // decrypts it again on each check; demo_version is cleared to false at the same
                // time.
                mSettingsPreferences.edit().putString("encrypted_license", encriptedLicense).apply();
                mSettingsPreferences.edit().putBoolean("demo_version", false).apply();

                String b1_url = String.format("https://%s:%s/B1_API.svc/", ip_address, port_number);
                String cr_url = String.format("https://%s:%s/CR_API.svc/", ip_address, port_number);
                String conf_url = String.format("https://%s:%s/CONF_API.svc/", ip_address, port_number);
                String cc_url = String.format("https://%s:%s/CC_API.svc/", ip_address, port_number);
                String esd_url = String.format("https://%s:%s/ESD_API.svc/", ip_address, port_number);

                // These entries are collected in one editor and applied together below, after the
                // separate permissions write.
                SharedPreferences.Editor preferencesEditor = mParametersPreferences.edit();
                preferencesEditor.putString("SERVER_BASE_URL", b1_url);
                preferencesEditor.putString("SERVER_BASE_CR_URL", cr_url);
                preferencesEditor.putString("SERVER_BASE_CONF_URL", conf_url);
                preferencesEditor.putString("SERVER_BASE_CC_URL", cc_url);
                preferencesEditor.putString("SERVER_BASE_ESD_URL", esd_url);

                // An empty manager_password in the license, or a missing one through the optString
                // default, is stored as "955". This is the same default LicenseImportedDialog uses
                // when reading it back.
                mPermissionsPreferences.edit().putString("manager_password", manager_password.isEmpty() ? "955" : manager_password).apply();
                preferencesEditor.putString("TOKEN_API", company_token);
                preferencesEditor.putString("license_end_date", end_date);
                preferencesEditor.apply();

            } catch (JSONException e) {
            }

            message_tv.setText(mActivity.getString(R.string.License_Activity_get_license_result_dialog_success) + "\n" +
                    mActivity.getString(R.string.License_Activity_get_license_result_dialog_for) + "  " + licenseFor + "\n" +
                    mActivity.getString(R.string.License_Activity_get_license_result_dialog_start_date) + "  " + start_date + "\n" +
                    mActivity.getString(R.string.License_Activity_get_license_result_dialog_end_date) + "  " + end_date);
            // The update panel hidden at the start is shown only on this branch. Its button opens
            // the app's store page through the market: scheme, and a failure to start that
            // activity is only printed.
            layout_disable_update.setVisibility(View.VISIBLE);
            btn_cancel_update.setOnClickListener(view -> {
                try {
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=il.co.quatevo"));
                    mActivity.startActivity(marketIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            // The text follows the caller-supplied flag alone; nothing here checks the add-on
            // registration itself.
            mRegisterToAddOn.setText(
                    isDeviceRegisteredToAddOn ?
                            mActivity.getString(R.string.device_register_to_addon_successfully) :
                            mActivity.getString(R.string.device_not_register_to_addon_successfully)
            );
            // The token is saved and sent only when the Firebase instance already holds one,
            // because getToken can return null before a token has been generated.
            FirebaseManager.subscribeToTopic();
            String token_firebase = FirebaseInstanceId.getInstance().getToken();
            if (null != token_firebase) {
                FirebaseManager.saveToken(token_firebase);
                FirebaseManager.sendRegistrationToServer(token_firebase);
            }
            mDismissBtn.setOnClickListener(view -> ResultDialog.dismiss());
            // The caller's progress dialog is closed before the result appears. The isShowing
            // checks avoid dismissing a dialog that is already closed or showing the result twice.
            if (dialog != null) if (dialog.isShowing()) dialog.dismiss();
            if (!ResultDialog.isShowing()) ResultDialog.show();
        } else {

            // On the failure path no preferences are touched; only the failure text is shown.
            if (dialog != null) if (dialog.isShowing()) dialog.dismiss();
            message_tv.setText(mActivity.getString(R.string.License_Activity_get_license_result_dialog_fail));
            mDismissBtn.setOnClickListener(view -> ResultDialog.dismiss());
            if (!ResultDialog.isShowing()) ResultDialog.show();

        }
        // Set right after show() on the UI thread, so every close of the result dialog opens
        // LicenseImportedDialog. A true callback only sets settings_imported, while false starts
        // TaskImportSettings on the shared thread pool.
        ResultDialog.setOnDismissListener(dialog1 -> new LicenseImportedDialog(mActivity, confirmed -> {
            if (confirmed) {
                mPermissionsPreferences.edit().putBoolean("settings_imported", true).apply();
            } else {
                new TaskImportSettings(mActivity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }).show());
    }


    //*************************************** Decrypted License Functions **************************************************************//

    public void saveLicense(String encriptedLicense) {

        // Performs the same decryption and storage as the success path of on_Get_License_Finished,
        // without any UI, and adds a SYNC_API base URL under SERVER_BASE_SYNC_URL. Because all
        // fields are read before the first write, a null license or a JSONException leaves every
        // preference unchanged.
        String ip_address = null;
        int port_number = 0;
        String start_date = null;
        String end_date = null;
        String license_status = null;
        String company_token = null;
        String agent_name = null;
        String manager_password = "955";
        String deviceID;

        if (encriptedLicense != null) {

            String decryptedData = decrypt(encriptedLicense);
            try {
                JSONObject jsonObject = new JSONObject(decryptedData);
                ip_address = jsonObject.getString("ip_address");
                port_number = jsonObject.getInt("port_number");
                deviceID = jsonObject.optString("deviceId", AppUtils.getDeviceID(ApplicationLoader.context));
                start_date = jsonObject.getString("start_date");
                end_date = jsonObject.getString("end_date");
                license_status = jsonObject.optString("license_status");
                company_token = jsonObject.optString("company_token", "easySale");
                agent_name = jsonObject.optString("agent_name", null);
                manager_password = jsonObject.optString("manager_password", "955");

                mSettingsPreferences.edit().putString("encrypted_license", encriptedLicense).apply();
                mSettingsPreferences.edit().putBoolean("demo_version", false).apply();

                String b1_url = String.format("https://%s:%s/B1_API.svc/", ip_address, port_number);
                String cr_url = String.format("https://%s:%s/CR_API.svc/", ip_address, port_number);
                String conf_url = String.format("https://%s:%s/CONF_API.svc/", ip_address, port_number);
                String cc_url = String.format("https://%s:%s/CC_API.svc/", ip_address, port_number);
                String esd_url = String.format("https://%s:%s/ESD_API.svc/", ip_address, port_number);
                String sync_url = String.format("https://%s:%s/SYNC_API.svc/", ip_address, port_number);

                SharedPreferences.Editor preferencesEditor = mParametersPreferences.edit();
                preferencesEditor.putString("SERVER_BASE_URL", b1_url);
                preferencesEditor.putString("SERVER_BASE_CR_URL", cr_url);
                preferencesEditor.putString("SERVER_BASE_CONF_URL", conf_url);
                preferencesEditor.putString("SERVER_BASE_CC_URL", cc_url);
                preferencesEditor.putString("SERVER_BASE_ESD_URL", esd_url);
                preferencesEditor.putString("SERVER_BASE_SYNC_URL", sync_url);
                mPermissionsPreferences.edit().putString("manager_password", manager_password.isEmpty() ? "955" : manager_password).apply();
                preferencesEditor.putString("TOKEN_API", company_token);
                preferencesEditor.putString("license_end_date", end_date);
                preferencesEditor.apply();

            } catch (JSONException e) {
            }

        }
    }

    /**
     * Chooses the cipher by the new_license flag, which defaults to true, so the AES path in
     * decryptFromDotNET runs unless false was stored. The DES path keys from the first 8 bytes of
     * the device ID. A shorter ID makes DESKeySpec throw, which leaves key null, so init fails and
     * an empty string is returned.
     */
    public String decrypt(String encrypted) {
        boolean isDotNETLicense = mSettingsPreferences.getBoolean("new_license", true);
        if (isDotNETLicense) return decryptFromDotNET(encrypted);
        SecretKey key = null;

        String decrypted = "";
        try {
            DESKeySpec keySpec =
                    new DESKeySpec(mDeviceID.getBytes("UTF8"));
            SecretKeyFactory keyFactory =
                    SecretKeyFactory.getInstance("DES");
            key = keyFactory.generateSecret(keySpec);
        } catch (Exception ignored) {
        }
        try {
            // Any failure in decoding, init or doFinal, such as a wrong key failing the padding
            // check, is swallowed, and the empty string set above is returned.
            byte[] raw = android.util.Base64.decode(encrypted, Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance("DES");
            cipher.init(Cipher.DECRYPT_MODE, key);

            byte[] ciphertext = cipher.doFinal(raw);
            decrypted = new String(ciphertext, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.getCause();
        }
        return decrypted;
    }

    /**
     * Decrypts with AES-128 in CBC mode with PKCS5 padding and returns an empty string on any
     * failure.
     */
    public String decryptFromDotNET(String encrypted) {
        SecretKey key = null;

        String decrypted = "";
        try {
            DESKeySpec keySpec =
                    new DESKeySpec(mDeviceID.getBytes("UTF8"));
            SecretKeyFactory keyFactory =
                    SecretKeyFactory.getInstance("DES");
            key = keyFactory.generateSecret(keySpec);
        } catch (Exception ignored) {
            ignored.getCause();
        }
        try {
            // The 16 key bytes are the device ID's UTF-8 bytes, cut at 16 or zero-padded up to 16.
            // An ID "abc" gives 'a', 'b', 'c' followed by 13 zero bytes, and a 20-byte ID keeps
            // only its first 16 bytes.
            byte[] encryptedBytes = android.util.Base64.decode(encrypted, Base64.DEFAULT);
            byte[] keyBytes = new byte[16];
            byte[] mDeviceID_bytes = mDeviceID.getBytes("UTF-8");
            int lengthToCopy = Math.min(mDeviceID_bytes.length, 16);
            System.arraycopy(mDeviceID_bytes, 0, keyBytes, 0, lengthToCopy);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The same 16 bytes also serve as the IV, so decrypting needs nothing beyond the
            // device ID and the Base64 text.
            byte[] iv = keyBytes;
            SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            byte[] decryptedBytes = cipher.doFinal(encryptedBytes);
            decrypted = new String(decryptedBytes, "UTF-8");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return decrypted;
    }


    /**
     * Returns true when the stored license decrypts to JSON with all five required fields, its
     * deviceId equals this device's ID, and the stored server date is not after the end date; a
     * device mismatch or an expired license also shows an alert. A missing or unparsable server
     * date skips the expiry check, so a matching device then gets true.
     */
    public boolean validateLicense() {
        String serverDate = mSettingsPreferences.getString("license_server_date", "");
        String encrypted_license = mSettingsPreferences.getString("encrypted_license", "");
        String decrypted_license = decrypt(encrypted_license);
        String deviceID;
        String start_date;
        String end_date;
        try {
            JSONObject jsonObject = new JSONObject(decrypted_license);
            jsonObject.getString("ip_address");
            // These two reads only enforce that the fields are present; their values are not used.
            jsonObject.getString("port_number");
            deviceID = jsonObject.getString("deviceId");
            start_date = jsonObject.getString("start_date");
            end_date = jsonObject.getString("end_date");

        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        if (deviceID.equals(mDeviceID)) {
            SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
            Date startDate = null;
            Date endDate = null;
            Date serverDateTime = null;

            // Parsing stops at the first bad value and serverDate is parsed last, so a non-null
            // serverDateTime means endDate was parsed too. The stored default "" never parses.
            try {
                startDate = format.parse(start_date);
                endDate = format.parse(end_date);
                serverDateTime = format.parse(serverDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if (serverDateTime != null) {
                // after() is strict, so a server date equal to the end date still passes.
                if (serverDateTime.after(endDate)) {
                    AlertDialog License_Outdated = new AlertDialog.Builder(mActivity)
                            .setMessage(mActivity.getString(R.string.login_activity_license_is_out_dated))
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                    return false;
                } else {
                    // Only records the remaining days; its return value is ignored.
                    checkLicenseExpirationDelta(serverDateTime, endDate);
                }
            }
        } else {
            AlertDialog License_Diff = new AlertDialog.Builder(mActivity)
                    .setMessage(mActivity.getString(R.string.login_activity_license_device_id_missmatch))
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            return false;
        }
        return true;

    }

    /**
     * Counts whole days from the server date to the end date, truncated toward zero: a 36-hour
     * difference stores 1, and a 23-hour one stores 0. The count is saved to delta_int with
     * commit(), which writes synchronously, and the method returns false in every case.
     */
    public boolean checkLicenseExpirationDelta(Date serverDateTime, Date endDateTime) {

        long diff = endDateTime.getTime() - serverDateTime.getTime();
        long days = diff / (24 * 60 * 60 * 1000);
        SharedPreferences settingsPreferences = mActivity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor preferencesEditor = settingsPreferences.edit();
        preferencesEditor.putInt("delta_int", (int) days);
        preferencesEditor.commit();

        return false;
    }

    /**
     * Compares the given text with defult_login_password, which defaults to "1111" when none is
     * stored. On a mismatch it shows a long Snackbar over the activity's content view and returns
     * false.
     */
    public boolean checkDefaultPassword(String default_password) {
        SharedPreferences settingsPreferences = mActivity.getSharedPreferences("settings_preferences", Context.MODE_PRIVATE);
        String local_default_password = settingsPreferences.getString("defult_login_password", "1111");
        if (local_default_password.equals(default_password)) return true;
        else {
            Snackbar snackbar = Snackbar.make(mActivity.findViewById(android.R.id.content), mActivity.getString(R.string.login_activity_license_wrong_default_password), Snackbar.LENGTH_LONG);
            snackbar.setAction("Action", null);
            View snackbarView = snackbar.getView();
            TextView textView = (TextView) snackbarView.findViewById(R.id.snackbar_text);
            snackbar.show();
            return false;
        }
    }

}
