/*
 * Builds the JSON body of a card charge. Builder sets the private fields one by one on a single
 * instance, and build() hands that instance out. createJSONObject() then writes every field under
 * a key of the same name. The class is only written, never read: parsing reports failure and there
 * are no ContentValues.
 */
package il.co.quatevo.credit_cards;

import android.content.ContentValues;

import il.co.quatevo.old_lib.objects.ESObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The body of a card charge (CCTransaction), built with Builder. A swiped card sends Track2; a
 * typed card sends CardNumber, Cvv and Id with Track2 null.
 */
public class CreditCardRequest extends ESObject {

    /**
     * Strings left unset stay null, and org.json's put drops a key whose value is null, so a typed
     * card's body carries no Track2 key at all rather than a null one.
     */
    private String Token, DeviceId, FCM_Token, Location, CardNumber, ExpiredMonth, ExpiredYear, Track2;
    private double Amount;
    private int Cvv, FirstPaymentAmount, Id, NumOfPayment, SlpCode, TransactionType;

    @Override
    public JSONObject createJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Token", Token);
            jsonObject.put("DeviceId", DeviceId);
            jsonObject.put("FCM_Token", FCM_Token);
            jsonObject.put("Location", Location);
            // put(String, double) throws for a NaN or infinite amount; the catch below then
            // returns an object that holds only Token, DeviceId, FCM_Token and Location.
            jsonObject.put("Amount", Amount);
            jsonObject.put("CardNumber", CardNumber);
            // Numbers not set in the Builder are sent as 0; for example, a swiped card with no Cvv
            // or Id set goes out with Cvv 0 and Id 0.
            jsonObject.put("Cvv", Cvv);
            jsonObject.put("ExpiredMonth", ExpiredMonth);
            jsonObject.put("ExpiredYear", ExpiredYear);
            jsonObject.put("FirstPaymentAmount", FirstPaymentAmount);
            jsonObject.put("Id", Id);
            jsonObject.put("NumOfPayment", NumOfPayment);
            jsonObject.put("SlpCode", SlpCode);
            jsonObject.put("Track2", Track2);
            jsonObject.put("TransactionType", TransactionType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    public boolean parcelJSONObject(String str) {
        // Always false, so a reply can't be read into this class.
        return false;
    }

    @Override
    public ContentValues getContentValues() {
        return null;
    }

    /**
     * Unset strings stay null and numbers zero.
     */
    public static class Builder {

        /**
         * Created once per Builder; every setter writes straight into it.
         */
        private CreditCardRequest request;

        public Builder() {
            request = new CreditCardRequest();
        }

        /**
         * Each setter returns this so the calls chain, e.g. new
         * Builder().Token(t).Amount(12.5).build().
         */
        public Builder Token(String token) {
            request.Token = token;
            return this;
        }

        public Builder DeviceId(String deviceId) {
            request.DeviceId = deviceId;
            return this;
        }

        public Builder FCM_Token(String fcmToken) {
            request.FCM_Token = fcmToken;
            return this;
        }

        public Builder Location(String location) {
            request.Location = location;
            return this;
        }

        public Builder Amount(double amount) {
            request.Amount = amount;
            return this;
        }

        public Builder CardNumber(String cardNumber) {
            request.CardNumber = cardNumber;
            return this;
        }

        public Builder Cvv(int cvv) {
            request.Cvv = cvv;
            return this;
        }

        public Builder ExpiredMonth(String expiredMonth) {
            request.ExpiredMonth = expiredMonth;
            return this;
        }

        public Builder ExpiredYear(String expiredYear) {
            request.ExpiredYear = expiredYear;
            return this;
        }

        public Builder FirstPaymentAmount(int firstPaymentAmount) {
            request.FirstPaymentAmount = firstPaymentAmount;
            return this;
        }

        public Builder Id(int id) {
            request.Id = id;
            return this;
        }

        public Builder NumOfPayment(int numOfPayment) {
            request.NumOfPayment = numOfPayment;
            return this;
        }

        public Builder SlpCode(int slpCode) {
            request.SlpCode = slpCode;
            return this;
        }

        public Builder Track2(String track2) {
            request.Track2 = track2;
            return this;
        }

        public Builder TransactionType(int transactionType) {
            request.TransactionType = transactionType;
            return this;
        }

        public CreditCardRequest build() {
            // Returns the same instance each time, so a setter called after build() still changes
            // the request already handed out.
            return request;
        }
    }
}
