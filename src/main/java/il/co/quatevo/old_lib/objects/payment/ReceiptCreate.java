/*
 * Holds the fields of a receipt and turns them, plus a caller-supplied token, device id and draft
 * flag, into one JSON request, and fills part of them back from a JSON response. The
 * three-argument createJSONObject nests the JSON of the attached Payment under "payment", so a
 * Payment has to be set before it is called.
 */
package il.co.quatevo.old_lib.objects.payment;

import android.content.ContentValues;

import il.co.quatevo.old_lib.objects.ESObject;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiptCreate extends ESObject
{
    public String Address, CardCode, comments, JournalRemarks;
    public int slpCode;
    public Payment payment;

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getCardCode() {
        return CardCode;
    }

    public void setCardCode(String cardCode) {
        CardCode = cardCode;
    }

    public int getSlpCode() {
        return slpCode;
    }

    public void setSlpCode(int slpCode) {
        this.slpCode = slpCode;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setJournalRemarks(String journalRemarks) {
        JournalRemarks = journalRemarks;
    }

    public Payment getPayment() {
        return payment;
    }

    public void setPayment(Payment payment) {
        this.payment = payment;
    }


    /**
     * Builds the request key by key. If any step throws, including a call on a null payment, the
     * trace is printed and the object built so far is returned, so keys after that point, such as
     * "IsDraft", are absent.
     */
    public JSONObject createJSONObject(String token, String deviceId, boolean IsDraft)
    {
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("Token",token);
            jsonObject.put("DeviceId",deviceId);
            jsonObject.put("Address", Address);
            jsonObject.put("CardCode", CardCode);
            jsonObject.put("SlpCode", slpCode);
            jsonObject.put("Comments", comments);
            jsonObject.put("JournalRemarks", JournalRemarks);
            jsonObject.put("payment",payment.createJSONObject());
            jsonObject.put("IsDraft",IsDraft);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return jsonObject;
    }

    @Override
    public JSONObject createJSONObject() {
        return null;
    }

    @Override
    public boolean parcelJSONObject(String jsonObject)
    {
        try
        {
            // Reads only Address, CardCode, JournalRemarks and the nested payment, so slpCode and
            // comments keep their current values. A missing key throws and the method returns
            // false, with the fields read before it already overwritten.
            JSONObject response = new JSONObject(jsonObject);
            this.Address = response.getString("Address");
            this.CardCode = response.getString("CardCode");
            this.JournalRemarks = response.getString("JournalRemarks");
            // A fresh Payment replaces any earlier one before the nested object is parsed into it,
            // and its own result is not checked.
            payment = new Payment();
            payment.parcelJSONObject(response.getJSONObject("payment").toString());

            return true;
        }
        catch (JSONException e)
        {
            return false;
        }
    }

    @Override
    public ContentValues getContentValues() {
        return null;
    }
}
