package il.co.quatevo.old_lib.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.utils.AppUtils;

import org.json.JSONObject;

import java.net.URL;
import java.net.URLEncoder;

/**
 * Uploads an item's picture, raw file bytes as the POST body, to UploadItemImage/{Token;ItemCode}.
 * The server stores it as item_{ItemCode}.jpg and replies {ErrorCode, ErrorMessage}. The activity
 * must implement OnUploadImage_Finished; uploaded is true only for ErrorCode 0.
 * execute args: image file path, item code.
 */
public class Task_Upload_Image extends AsyncTask<String, Void, Boolean> {

    private Activity mActivity;
    private Item mItem;
    private boolean mIsAddMode;
    private String SERVER_URL;
    private String TOKEN;

    public interface OnUploadImage_Finished {
        void onUploadImage_Finished(boolean uploaded, Item temp_item, boolean is_add_mode);
    }

    public Task_Upload_Image(Activity activity, Item item, boolean isAddMode) {
        mActivity = activity;
        mItem = item;
        mIsAddMode = isAddMode;
        SERVER_URL = AppUtils.getServerURL(activity);
        TOKEN = AppUtils.getToken(activity);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            if (!Const_Lib.prepareSecurityCertificate(mActivity)) return false;
            String data = URLEncoder.encode(TOKEN + ";" + params[1], "UTF-8");
            String result = Task_Upload_Signed_Doc.uploadFile(new URL(SERVER_URL + "UploadItemImage/" + data), params[0]);
            return !result.equals("Fail") && new JSONObject(result).getInt("ErrorCode") == 0;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean uploaded) {
        ((OnUploadImage_Finished) mActivity).onUploadImage_Finished(uploaded, mItem, mIsAddMode);
    }
}
