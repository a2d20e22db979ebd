package il.co.quatevo.old_lib.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

/**
 * Uploads a signature image for a document, raw file bytes as the POST body, to
 * UploadSignedDoc/{Token;DocNumber;Format;FileName;DocType;IsDraft}. The server puts the signature
 * on the document and replies {ErrorCode, ErrorMessage, ErrorNote}, ErrorNote being the link of the
 * signed PDF. The activity must implement Post_Run_Callback and gets the reply or "Fail".
 * execute args: token placeholder (the stored token is sent instead), document number, format,
 * file name prefix, document type, file path, "1"/"0" for a draft.
 */
public class Task_Upload_Signed_Doc extends AsyncTask<String, Void, String> {

    private Activity mActivity;
    private String SERVER_URL;
    private String TOKEN;

    public interface Post_Run_Callback {
        void on_Upload_Signed_Doc_Finished(String result);
    }

    public Task_Upload_Signed_Doc(Activity activity) {
        mActivity = activity;
        SERVER_URL = AppUtils.getServerURL(activity);
        TOKEN = AppUtils.getToken(activity);
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            if (!Const_Lib.prepareSecurityCertificate(mActivity)) return "Fail";
            String data = URLEncoder.encode(TOKEN + ";" + params[1] + ";" + params[2] + ";" + params[3] + ";" + params[4] + ";" + params[6], "UTF-8");
            return uploadFile(new URL(SERVER_URL + "UploadSignedDoc/" + data), params[5]);
        } catch (Exception e) {
            return "Fail";
        }
    }

    /**
     * Sends the file as the whole body and returns the reply text, or "Fail" for a status other
     * than 200. Shared with the other upload tasks of this package.
     */
    static String uploadFile(URL url, String path) throws Exception {
        HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
        try {
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        conn.setChunkedStreamingMode(1024);
        conn.setRequestMethod("POST");
        conn.setConnectTimeout(4 * 60 * 1000);
        conn.setReadTimeout(4 * 60 * 1000);

        try (FileInputStream fileInputStream = new FileInputStream(new File(path))) {
            OutputStream outputStream = conn.getOutputStream();
            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = fileInputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.flush();
            outputStream.close();
        }

        if (conn.getResponseCode() != HttpsURLConnection.HTTP_OK) return "Fail";

        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        StringBuilder sb = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }
        conn.disconnect();
        return sb.toString();
        } finally {
            conn.disconnect();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        ((Post_Run_Callback) mActivity).on_Upload_Signed_Doc_Finished(result);
    }
}
