/*
 * Parses a debt aging reply: the header fields come from its Result object and one MonthListInfo
 * from each element of the MonthList array. It only reads JSON; createJSONObject and
 * getContentValues return null.
 */
package il.co.quatevo.objects;

import android.content.ContentValues;

import il.co.quatevo.old_lib.objects.ESObject;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Debt aging result for a business partner, parsed from the API response.
 */

public class DebtAgingResultForBp extends ESObject {

    /**
     * Business Partner Group Code
     */
    private int bpGroupCode;
    /**
     * Debtor Code
     */
    private String cardCode;
    /**
     * Debtor Name
     */
    private String cardName;
    /**
     * Debt aging by months information
     */
    private List<MonthListInfo> monthList;

    public int getBpGroupCode() {
        return bpGroupCode;
    }

    public void setBpGroupCode(int bpGroupCode) {
        this.bpGroupCode = bpGroupCode;
    }

    public String getCardCode() {
        return cardCode;
    }

    public void setCardCode(String cardCode) {
        this.cardCode = cardCode;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public List<MonthListInfo> getMonthList() {
        return monthList;
    }

    public void setMonthList(List<MonthListInfo> monthList) {
        this.monthList = monthList;
    }

    @Override
    public ContentValues getContentValues() {
        return null;
    }

    /**
     * monthList is replaced with a new empty list before anything is parsed. After a failure or a
     * nonzero ErrorCode, it is empty or holds only the months parsed so far, while the header
     * fields may keep earlier values. A nonzero ErrorCode still returns true.
     */
    @Override
    public boolean parcelJSONObject(String JSONObjectString) {
        try {
            monthList = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(JSONObjectString);

            int ErrorCode = jsonObject.getJSONObject("Error").getInt("ErrorCode");

            if(ErrorCode == 0) {
                JSONObject Result = jsonObject.getJSONObject("Result");

                this.bpGroupCode = Result.getInt("BpGroupCode");
                this.cardCode = Result.getString("CardCode");
                this.cardName = Result.getString("CardName");

                JSONArray MonthList = Result.getJSONArray("MonthList");

                // A month that its own parser rejects is skipped, not fatal: with three entries
                // where the second fails, monthList ends with the first and third, in that order.
                for (int i = 0; i < MonthList.length(); i++) {
                    MonthListInfo monthListInfo = new MonthListInfo();
                    if(monthListInfo.parcelJSONObject(MonthList.getJSONObject(i).toString()))
                        monthList.add(monthListInfo);
                }
            }
        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    @Override
    public JSONObject createJSONObject() {
        return null;
    }

}
