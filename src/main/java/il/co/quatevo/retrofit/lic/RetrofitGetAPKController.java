/*
 * Downloads one APK, chosen by index from a previously fetched list, into the public Downloads
 * directory while a non-cancelable circular progress dialog is on screen. The constructor builds
 * and shows the dialog, so creating the object already puts it up; start then queues the streaming
 * request. On a successful reply, an AsyncTask copies the body to disk off the main thread and
 * updates the bar and the percent label after each chunk. It then dismisses the dialog and reports
 * the outcome in an alert. A failed call only dismisses the dialog, and a network failure also
 * shows a toast.
 */
package il.co.quatevo.retrofit.lic;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import il.co.quatevo.R;
import il.co.quatevo.old_lib.objects.APKObject;
import il.co.quatevo.old_lib.utils.AppUtils;
import il.co.quatevo.retrofit.methods.RetrofitController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RetrofitGetAPKController extends RetrofitController {

    private APKObject.APKsList apKsList;
    /**
     * Index into apKsList.getApkObjectList(). It selects both the remote folder and file name and
     * the local file name, so it must be within the list's bounds.
     */
    private int position;
    private Dialog circularDialog;
    private final ProgressBar mProgress;
    private TextView percentTv;

    public RetrofitGetAPKController(Activity activity, APKObject.APKsList apKsList, int position) {
        super(activity);
        this.apKsList = apKsList;
        this.position = position;

        circularDialog = new Dialog(activity);
        circularDialog.setContentView(R.layout.circular_dialog);
        circularDialog.setCancelable(false);

        // Loaded before the bar is looked up so that it can replace the bar's default drawable
        // below.
        Drawable progressDrawable = activity.getResources().getDrawable(R.drawable.circular);

        mProgress = circularDialog.findViewById(R.id.circularProgressbar);
        mProgress.setProgress(0);   // Main Progress
        mProgress.setSecondaryProgress(100); // Secondary Progress
        mProgress.setMax(100); // Maximum Progress
        mProgress.setProgressDrawable(progressDrawable);

        circularDialog.show();

        // Sizes the dialog as fractions of the screen. On a 1080 by 2340 display it becomes 216 by
        // 702 pixels.
        int width = (int)(activity.getResources().getDisplayMetrics().widthPixels*0.2);
        int height = (int)(activity.getResources().getDisplayMetrics().heightPixels*0.3);

        // getWindow can return null, and in that case the dialog keeps its default size.
        if(circularDialog.getWindow() != null) {
            circularDialog.getWindow().setLayout(width, height);
        }

        percentTv = circularDialog.findViewById(R.id.tv);
    }

    public void start(){
        getAPK();
    }

    private void getAPK(){
        // Builds an absolute address from the server base given by AppUtils, then APK/, the
        // entry's folder name and a FileName query parameter. Because the interface takes @Url,
        // this address is used instead of the controller's base URL.
        retrofit.create(GetAPKApi.class).getAPK(AppUtils.getLICServerURL(mActivity) + "APK/" + apKsList.getApkObjectList().get(position).getFolderName() + "?&FileName=" + apKsList.getApkObjectList().get(position).getFileName()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(response.isSuccessful()){
                    // A one-element array is needed because a local captured by the anonymous
                    // class must be effectively final, yet doInBackground still has to write the
                    // result somewhere.
                    final boolean[] res = new boolean[1];//to get the return value from the async task

                    new AsyncTask<Void, Void, Void>(){
                        @Override
                        protected Void doInBackground(Void... params) {
                            // Runs on a background thread, so the blocking stream copy does not
                            // freeze the UI.
                            res[0] = writeResponseBodyToDisk(response.body(), position);
                            circularDialog.dismiss();
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            super.onPostExecute(aVoid);
                            // onPostExecute runs on the UI thread after doInBackground returns, so
                            // res[0] is already set when it is read here.
                            if(res[0]) {
                                AppUtils.showAlertDialog(mActivity, mActivity.getString(R.string.apk_good_download));
                            } else {
                                AppUtils.showAlertDialog(mActivity, mActivity.getString(R.string.apk_bad_download));
                            }
                        }
                    }.execute();
                } else {
                    // Non-2xx replies just close the dialog, with no message to the user.
                    circularDialog.dismiss();
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
                circularDialog.dismiss();
                Toast.makeText(mActivity, "Fail", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns true only when the whole stream was copied and flushed. Any exception while opening,
     * reading, writing or closing is printed and turned into false. The target is named after the
     * list entry's file name inside the public Downloads folder, and FileOutputStream overwrites
     * an existing file with that name.
     */
    private boolean writeResponseBodyToDisk(ResponseBody body, int position) {
        try {
            File file = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS), apKsList.getApkObjectList().get(position).getFileName());

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                // Copies in 8192-byte chunks. A read may return fewer bytes than the buffer holds,
                // so only the count actually read is written.
                byte[] fileReader = new byte[8192];

                // The total size is used only to turn bytes received into a percentage.
                long fileSize = body.contentLength();
                long fileSizeDownloaded = 0;

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(file);

                while (true) {
                    int read = inputStream.read(fileReader);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileReader, 0, read);

                    fileSizeDownloaded += read;
                    // Multiplying in long before dividing keeps small fractions from truncating to
                    // 0 and large sizes from overflowing int. For example, 4,096,000 of 8,192,000
                    // bytes gives 50.
                    mProgress.setProgress((int)(fileSizeDownloaded*100 / fileSize));
                    int percent = (int)(fileSizeDownloaded*100 / fileSize);
                    // A fresh local is declared on each pass so the lambda can capture it, and the
                    // label is updated through runOnUiThread because views are changed on the UI
                    // thread.
                    mActivity.runOnUiThread(() -> percentTv.setText(percent + "%"));
                }

                outputStream.flush();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
