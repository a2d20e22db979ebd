/*
 * Collects FileAttachment objects from a JSON response. parcelJSONObject returns false when
 * Error.ErrorCode is not 0. Otherwise it parses each filesList element through
 * FileAttachment.parcelJSONObject and appends it. The other ESObject operations return null.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileAttachmentList extends ESObject {
    private ArrayList<FileAttachment> attachmentsList;

    public FileAttachmentList() {
        attachmentsList = new ArrayList<>();
    }

    public FileAttachmentList(ArrayList<FileAttachment> attachmentsList) {
        this.attachmentsList = attachmentsList;
    }

    public ArrayList<FileAttachment> getAttachmentsList() {
        return attachmentsList;
    }

    public void setAttachmentsList(ArrayList<FileAttachment> attachmentsList) {
        this.attachmentsList = attachmentsList;
    }

    @Override
    public boolean parcelJSONObject(String jsonObject) {
        try {
            JSONObject json_obj = new JSONObject(jsonObject);
            if (json_obj.getJSONObject("Error").getInt("ErrorCode") != 0)
                return false;
            JSONArray jsonArray = json_obj.getJSONArray("filesList");
            for (int i = 0; i < jsonArray.length(); i++) {
                FileAttachment file = new FileAttachment();
                // The attachment's own result is not checked, so an element missing a key is still
                // appended, holding only the fields read before that key. A non-object element
                // throws and returns false, and earlier appends stay in the list.
                file.parcelJSONObject(jsonArray.getJSONObject(i).toString());
                attachmentsList.add(file);
            }
            return true;
        } catch (JSONException e) {
            return false;
        }

    }

    @Override
    public JSONObject createJSONObject() {
        return null;
    }

    @Override
    public ContentValues getContentValues() {
        return null;
    }
}
