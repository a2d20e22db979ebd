/*
 * Holds one queued document send: its type, JSON body, send and create times, number, status and
 * error text. getContentValues maps each field to a snake_case column but leaves out _id, so the
 * map never carries a row id; null strings are stored as null. The JSON methods return null and
 * false.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import org.json.JSONObject;

public class Send_later extends ESObject {

    public int _id;
    public int sendType;
    public int docType;
    public String documentJson;
    public String sendDate;
    public String sendTime;
    public String createDate;
    public String createTime;
    public int docNum;
    public String status;
    public String error;

    @Override
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("send_type", sendType);
        values.put("doc_type", docType);
        values.put("document_json", documentJson);
        values.put("send_date", sendDate);
        values.put("send_time", sendTime);
        values.put("create_date", createDate);
        values.put("create_time", createTime);
        values.put("doc_num", docNum);
        values.put("status", status);
        values.put("error", error);
        return values;
    }

    @Override
    public JSONObject createJSONObject() {
        return null;
    }

    @Override
    public boolean parcelJSONObject(String jsonStr) {
        return false;
    }
}
