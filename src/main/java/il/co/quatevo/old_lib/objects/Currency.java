/*
 * Holds one currency rate record and converts it three ways: createJSONObject for an outgoing
 * body, parcelJSONObject from a server reply that carries its own Error object, and
 * getContentValues for a local row. The reply's error code and message are kept on the object as
 * strings, and getContentValues writes them together with a fresh timestamp. The TimeMili field is
 * set only through its setter; none of the three conversions reads or writes it. All values, the
 * rate included, are strings, so any arithmetic needs parsing by the caller.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import java.io.Serializable;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class Currency extends ESObject implements Serializable {

    private String ExchangeRate;
    private String ISOCurrCod;
    private String LocalCurrency;
    private String Date;
    private String Rate;
    private String SystemCurrency;
    private String UpdateCurrent;

    private String ErrorCode;
    private String ErrorMessage;
    private String TimeMili;

    public Currency() {

    }

    /**
     * Sets only the currency code and rate; the rest stay null and are dropped from
     * createJSONObject output, since putting null removes the key.
     */
    public Currency(String ISOCurrCod, String rate) {
        this.ISOCurrCod = ISOCurrCod;
        Rate = rate;
    }

    public Currency(String exchangeRate, String ISOCurrCod, String localCurrency, String rate, String systemCurrency, String updateCurrent) {
        ExchangeRate = exchangeRate;
        this.ISOCurrCod = ISOCurrCod;
        LocalCurrency = localCurrency;
        Rate = rate;
        SystemCurrency = systemCurrency;
        UpdateCurrent = updateCurrent;
    }

    public String getExchangeRate() {
        return ExchangeRate;
    }

    public void setExchangeRate(String exchangeRate) {
        ExchangeRate = exchangeRate;
    }

    public String getISOCurrCod() {
        return ISOCurrCod;
    }

    public void setISOCurrCod(String ISOCurrCod) {
        this.ISOCurrCod = ISOCurrCod;
    }

    public String getLocalCurrency() {
        return LocalCurrency;
    }

    public void setLocalCurrency(String localCurrency) {
        LocalCurrency = localCurrency;
    }

    public String getRate() {
        return Rate;
    }

    public void setRate(String rate) {
        Rate = rate;
    }

    public String getSystemCurrency() {
        return SystemCurrency;
    }

    public void setSystemCurrency(String systemCurrency) {
        SystemCurrency = systemCurrency;
    }

    public String getUpdateCurrent() {
        return UpdateCurrent;
    }

    public void setUpdateCurrent(String updateCurrent) {
        UpdateCurrent = updateCurrent;
    }

    public String getTimeMili() {
        return TimeMili;
    }

    public void setTimeMili(String timeMili) {
        TimeMili = timeMili;
    }

    public String getErrorCode() {
        return ErrorCode;
    }

    public void setErrorCode(String errorCode) {
        ErrorCode = errorCode;
    }

    public String getErrorMessage() {
        return ErrorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        ErrorMessage = errorMessage;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    /**
     * Sends the seven data fields but not ErrorCode, ErrorMessage or TimeMili; returns null if a
     * put throws.
     */
    @Override
    public JSONObject createJSONObject() {

        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("ExchangeRate", ExchangeRate);
            jsonObject.put("ISOCurrCod", ISOCurrCod);
            jsonObject.put("LocalCurrency", LocalCurrency);
            jsonObject.put("Rate", Rate);
            jsonObject.put("Date", Date);
            jsonObject.put("SystemCurrency", SystemCurrency);
            jsonObject.put("UpdateCurrent", UpdateCurrent);

        } catch (JSONException e) {
            return null;
        }
        return jsonObject;
    }

    /**
     * All seven data keys plus an "Error" object holding "ErrorCode" and "ErrorMessage" are
     * required; a reply without "Error" returns false after the data fields were already set. A
     * non-zero ErrorCode doesn't make this return false: the code is stored and left for the
     * caller to check.
     */
    @Override
    public boolean parcelJSONObject(String currency) {

        JSONObject jsonCurrency;
        try {
            jsonCurrency = new JSONObject(currency);

            ExchangeRate = jsonCurrency.getString("ExchangeRate");
            ISOCurrCod = jsonCurrency.getString("ISOCurrCod");
            LocalCurrency = jsonCurrency.getString("LocalCurrency");
            Rate = jsonCurrency.getString("Rate");
            Date = jsonCurrency.getString("Date");
            SystemCurrency = jsonCurrency.getString("SystemCurrency");
            UpdateCurrent = jsonCurrency.getString("UpdateCurrent");
            ErrorCode = jsonCurrency.getJSONObject("Error").getString("ErrorCode");
            ErrorMessage = jsonCurrency.getJSONObject("Error").getString("ErrorMessage");

        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    /**
     * Writes the error code and message along with the data, and stamps "TimeMili" with the
     * current epoch milliseconds as a long rather than the TimeMili field, so each call produces a
     * new timestamp; two calls a second apart give values about 1000 apart.
     */
    @Override
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();

        cv.put("ExchangeRate", ExchangeRate);
        cv.put("ISOCurrCod", ISOCurrCod);
        cv.put("Date", Date);
        cv.put("LocalCurrency", LocalCurrency);
        cv.put("Rate", Rate);
        cv.put("SystemCurrency", SystemCurrency);
        cv.put("UpdateCurrent", UpdateCurrent);
        cv.put("ErrorCode", ErrorCode);
        cv.put("ErrorMessage", ErrorMessage);
        cv.put("TimeMili", Calendar.getInstance().getTimeInMillis());

        return cv;
    }

}
