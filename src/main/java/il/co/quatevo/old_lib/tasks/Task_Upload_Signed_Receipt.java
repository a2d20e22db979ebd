package il.co.quatevo.old_lib.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.net.URL;
import java.net.URLEncoder;

/**
 * Uploads a signature image for a receipt, raw file bytes as the POST body, to
 * UploadSignedReceipt/{Token;CardCode;DocNumber;Format}. Same reply as Task_Upload_Signed_Doc.
 * execute args: token placeholder (the stored token is sent instead), card code, receipt number,
 * format, file path.
 */
public class Task_Upload_Signed_Receipt extends AsyncTask<String, Void, String> {

    private Activity mActivity;
    private String SERVER_URL;
    private String TOKEN;

    public interface Post_Run_Callback {
        void on_Upload_Signed_Receipt_Finished(String result);
    }

    public Task_Upload_Signed_Receipt(Activity activity) {
        mActivity = activity;
        SERVER_URL = AppUtils.getServerURL(activity);
        TOKEN = AppUtils.getToken(activity);
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            if (!Const_Lib.prepareSecurityCertificate(mActivity)) return "Fail";
            String data = URLEncoder.encode(TOKEN + ";" + params[1] + ";" + params[2] + ";" + params[3], "UTF-8");
            return Task_Upload_Signed_Doc.uploadFile(new URL(SERVER_URL + "UploadSignedReceipt/" + data), params[4]);
        } catch (Exception e) {
            return "Fail";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        ((Post_Run_Callback) mActivity).on_Upload_Signed_Receipt_Finished(result);
    }
}
