/*
 * Downloads an attachment from the server's AttachFile endpoint into a local folder and opens it
 * when the download ends. onPreExecute checks the "enable_opening_attached_file" flag in
 * "permissions_preferences". When the flag is off, it shows a toast and cancels the task;
 * otherwise it shows a progress dialog. downloadFile streams the response to a file named from the
 * last two parameters and returns its path, or null on failure. onPostExecute dismisses the dialog
 * and passes a non-null path to AppUtils.openAttachedFile.
 */
package il.co.quatevo.old_lib.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class TaskGetAttachedFile extends AsyncTask<String, Integer, String>
{
    /**
     * Path of the file being written; set in downloadFile and returned as the task result.
     */
    private String local_path;

    private String SERVER_URL;
    private WeakReference<Context> mWeakReference;
    private ProgressDialog mProgressDialog;

    public TaskGetAttachedFile(Context context)
    {
        mWeakReference = new WeakReference<>(context);
        SERVER_URL = AppUtils.getServerURL(context);
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        Context context = mWeakReference.get();
        // Defaults to true, so a device that has never stored the key may open attachments.
        boolean permission = context.getSharedPreferences("permissions_preferences", Context.MODE_PRIVATE).getBoolean("enable_opening_attached_file", true);

        if(!permission)
        {
            AppUtils.showToast(context, context.getString(R.string.task_get_attached_file_no_permission));
            // Cancelling before the background step means doInBackground does not run; the direct
            // onPostExecute(null) finds no dialog and no path, so it does nothing visible.
            this.cancel(true);
            onPostExecute(null);
        }
        else
        {
            mProgressDialog = new ProgressDialog(context);
            mProgressDialog.setMessage(context.getString(R.string.dialog_download_attached));
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.show();
        }
    }

    @Override
    protected String doInBackground(String... params)
    {
        return downloadFile(params);
    }

    private String downloadFile(String[] params)
    {
        HttpsURLConnection httpsURLConnection = null;
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try
        {
            // If certificate set-up fails, null is returned before any folder or file is touched.
            if(!Const_Lib.prepareSecurityCertificate(mWeakReference.get()))
            {
                return null;
            }
            // params[0] to params[2] become three path segments; for "a", "b" and "c" the request
            // goes to SERVER_URL + "AttachFile/a/b/c".
            URL url = new URL(SERVER_URL + "AttachFile/" + params[0] + "/" + params[1] + "/" + params[2]);
            httpsURLConnection = (HttpsURLConnection) url.openConnection();

            // Uses the default GET; for an error status this throws an IOException, which the
            // catch below turns into null.
            inputStream = httpsURLConnection.getInputStream();

            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            byte[] buffer = new byte[2048];

            int readLength;

            File wallpaperDirectory = new File(Const_Lib.PATH_ATTACHED_FILES);
            if (!wallpaperDirectory.exists())
            {
                // Creates the folder and any missing parents the first time it is needed.
                wallpaperDirectory.mkdirs();
            }

            // params[3] is the file name and params[4] the extension; "invoice" and "pdf" give
            // PATH_ATTACHED_FILES + "invoice.pdf", so that constant must end with a separator.
            local_path = Const_Lib.PATH_ATTACHED_FILES + params[3] + "." + params[4];

            File wallpaperFile = new File(local_path);
            if (wallpaperFile.exists())
            {
                // An earlier file with the same name is removed, so each download replaces the
                // last copy.
                wallpaperFile.delete();
            }

            fileOutputStream = new FileOutputStream(wallpaperFile);

            // Copies in 2048-byte chunks until read returns -1 at the end of the stream.
            while((readLength = inputStream.read(buffer, 0, 2048)) != -1)
            {
                byteArrayOutputStream.write(buffer, 0, readLength);
                fileOutputStream.write(buffer, 0, readLength);
            }

            byteArrayOutputStream.flush();
            // Closed here before returning; the finally block closes it again through
            // closeQuietly, which ignores errors.
            fileOutputStream.close();

            return local_path;
        }
        catch (Exception e)
        {
            // Any exception, such as an IOException or fewer than five params, is logged, and the
            // method falls through to return null.
            e.printStackTrace();
        }
        finally
        {
            closeQuietly(inputStream);
            closeQuietly(fileOutputStream);
            if (httpsURLConnection != null)
            {
                httpsURLConnection.disconnect();
            }
        }
        return null;
    }

    /**
     * Skips null and swallows IOException, so one failed close does not stop the other clean-up
     * steps in finally.
     */
    private static void closeQuietly(Closeable closeable)
    {
        if (closeable != null)
        {
            try
            {
                closeable.close();
            }
            catch (IOException ignored)
            {
            }
        }
    }

    @Override
    protected void onPostExecute(String result)
    {
        if(mProgressDialog!=null && mProgressDialog.isShowing())
        {
            mProgressDialog.dismiss();
        }

        // Only a completed download opens a file; a null result just leaves the dialog closed.
        if (result != null)
        {
            AppUtils.openAttachedFile(mWeakReference.get(), result);
        }
    }
}
