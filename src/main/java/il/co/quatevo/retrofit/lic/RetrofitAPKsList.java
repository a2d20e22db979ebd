/*
 * Asks the server configured by the base class for the list of APK files in a named folder and
 * passes a successful result to the caller's listener. start adds FolderName to the inherited
 * request map and queues the call asynchronously. An HTTP error, an empty body or a nonzero error
 * code shows only a toast, and in those cases the listener is never called.
 */
package il.co.quatevo.retrofit.lic;

import android.app.Activity;
import android.widget.Toast;

import il.co.quatevo.old_lib.objects.APKObject;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RetrofitAPKsList extends RetrofitLicController {

    private Listener listener;
    private String folderName;

    public interface Listener{
        void onTaskFinish(APKObject.APKsList apksList);
    }

    public RetrofitAPKsList(Activity activity, String folderName, Listener listener) {
        super(activity);
        this.listener = listener;
        this.folderName = folderName;
    }

    public void start(){
        getAPKsList();
    }

    private void getAPKsList() {
        // This adds to the map the base constructor already filled, so the body also carries
        // Token, DeviceId, FCM_Token and Location. Calling start again just overwrites the same
        // key.
        map.put("FolderName", folderName);

        retrofit.create(APKsListApi.class).getAPKsList(map).enqueue(new Callback<APKObject.APKsList>() {
            @Override
            public void onResponse(Call<APKObject.APKsList> call, Response<APKObject.APKsList> response) {
                // The listener fires only when all three checks pass, and an error code of 0
                // counts as success. body() is checked for null first because getError is read
                // from it.
                if(response.isSuccessful() && response.body() != null && response.body().getError().ErrorCode == 0){
                    listener.onTaskFinish(response.body());
                } else {
                    Toast.makeText(mActivity, "Fail", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<APKObject.APKsList> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(mActivity, "Fail", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
