/*
 * Collects Receipt objects from a response that has an Error block and an rctList array.
 * parcelJSONObject stops at the first failure, so a false result can leave some receipts already
 * added.
 */
package il.co.quatevo.old_lib.objects;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceiptCopyList implements Serializable {
    private ArrayList<Receipt> receiptArrayList;

    public ArrayList<Receipt> getReceiptArrayList() {
        return receiptArrayList;
    }

    public ReceiptCopyList() {
        this.receiptArrayList = new ArrayList<>();
    }

    /**
     * Stores the given list itself, so parsed receipts are appended into the caller's list.
     */
    public ReceiptCopyList(ArrayList<Receipt> receiptList) {
        this.receiptArrayList = receiptList;
    }

    public void setReceiptArrayList(ArrayList<Receipt> receiptArrayList) {
        this.receiptArrayList = receiptArrayList;
    }

    /**
     * Returns false before touching the list when ErrorCode is not 0. Otherwise it appends one
     * Receipt per rctList element and stops with false at the first element that
     * Receipt.parcelJSONObject rejects. A second call adds to the existing receipts instead of
     * replacing them.
     */
    public boolean parcelJSONObject(String json) {
        try {
            JSONObject object = new JSONObject(json);
            JSONObject jObj = object.getJSONObject("Error");
            if (jObj.getInt("ErrorCode") != 0) {
                return false;
            }
            JSONArray jsonArray = object.getJSONArray("rctList");
            for (int i = 0; i < jsonArray.length(); i++) {
                Receipt item = new Receipt();
                if (!item.parcelJSONObject((jsonArray.getJSONObject(i).toString()))) {
                    return false;
                }
                this.receiptArrayList.add(item);
            }

        } catch (JSONException e) {
            return false;
        }

        return true;
    }
}
