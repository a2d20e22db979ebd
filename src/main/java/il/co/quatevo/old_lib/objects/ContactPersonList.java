/*
 * Wraps a list of ContactPerson objects together with the token inherited from ESObject, for
 * sending as one JSON body and for reading a server reply. parcelJSONObject first checks the
 * reply's Error.ErrorCode and only then appends each parsed contact to the held list. The Gson
 * @SerializedName annotations name the keys "cnt_list" and "Error" for Gson-based conversion,
 * which runs apart from the hand-written org.json methods here.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactPersonList extends ESObject {

    @SerializedName("cnt_list")
    private ArrayList<ContactPerson> cnt_list;

    @SerializedName("Error")
    private ErrorObject.Error error;

    public ContactPersonList(ArrayList<ContactPerson> cnt_list) {
        this.cnt_list = cnt_list;
    }

    /**
     * Starts with an empty list so parcelJSONObject can append to it; the other constructor keeps
     * whatever list is passed in.
     */
    public ContactPersonList() {
        cnt_list = new ArrayList<>();
    }

    public ArrayList<ContactPerson> getContactPersonList() {
        return cnt_list;
    }

    public void setContactPerson_list(ArrayList<ContactPerson> cnt_list) {
        this.cnt_list = cnt_list;
    }

    public ErrorObject.Error getError() {
        return error;
    }

    @Override
    public JSONObject createJSONObject() {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Token", super.getToken());

            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < cnt_list.size(); i++) {
                jsonArray.put(cnt_list.get(i).createJSONObject());
            }
            jsonObject.put("cnt_list", jsonArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * A non-zero ErrorCode returns false before the list is touched, and a missing "Error" or
     * "cnt_list" key returns false through JSONException. Contacts are appended, not replaced, so
     * parsing two replies keeps both sets. Each contact is added whatever its own parcelJSONObject
     * returns, keeping the fields set up to any missing key. The error field is not assigned here.
     */
    @Override
    public boolean parcelJSONObject(String cnt_list_obj) {

        JSONObject jsonContactList;
        try {
            jsonContactList = new JSONObject(cnt_list_obj);

            JSONObject error = jsonContactList.getJSONObject("Error");
            int errorCode = error.getInt("ErrorCode");

            if (errorCode != 0) {
                return false;
            }

            JSONArray jsonArray = jsonContactList.getJSONArray("cnt_list");

            for (int i = 0; i < jsonArray.length(); i++) {
                ContactPerson contactPerson = new ContactPerson();
                contactPerson.parcelJSONObject(jsonArray.getJSONObject(i).toString());
                cnt_list.add(contactPerson);
            }

        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    @Override
    public ContentValues getContentValues() {
        return null;
    }
}
