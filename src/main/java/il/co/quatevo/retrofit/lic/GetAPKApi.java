/*
 * Fetches a file from a URL given per call; @Streaming leaves the body unread so the caller can
 * stream it.
 */
package il.co.quatevo.retrofit.lic;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface GetAPKApi {

    @Streaming
    @GET
    Call<ResponseBody> getAPK(@Url String url);
}
