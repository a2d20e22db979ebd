/*
 * Retrofit declaration that POSTs the caller's map as the JSON body to ContactPersonList and
 * parses the reply into a ContactPersonList.
 */
package il.co.quatevo.retrofit.api_interfaces.sync;

import il.co.quatevo.old_lib.objects.ContactPersonList;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ContactListApi {
    @POST("ContactPersonList")
    Call<ContactPersonList> getContactList(@Body HashMap<String, Object> map);
}
