/*
 * Gathers the means of payment for one receipt: a single Cash, lists of credit cards, checks and
 * bank transfers, the open invoices being paid, and open balances. Each part does its own JSON
 * work in its own class, and Payment nests those objects under fixed keys in JSON and stores the
 * same arrays as JSON strings in ContentValues. The open-invoice side differs by direction:
 * createJSONObject and getContentValues write openBalanceArrayList under openInvoiceList, while
 * parcelJSONObject reads that key into openInvoiceArrayList as OpenInvoice objects. Lists can be
 * set to null through the setters, so the adders and serializers check for null first.
 */
package il.co.quatevo.old_lib.objects.payment;

import android.content.ContentValues;

import il.co.quatevo.old_lib.objects.ESObject;
import il.co.quatevo.old_lib.objects.RecieptOpenBalances;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Payment extends ESObject{

    /**
     * Filled by addOpenInvoiceObject and parcelJSONObject; this class never serializes it.
     */
    private ArrayList<OpenInvoice> openInvoiceArrayList = new ArrayList<>();
    /**
     * The only source for the openInvoiceList key when writing, and it is filled only through
     * addOpenBalanceObject.
     */
    private ArrayList<RecieptOpenBalances> openBalanceArrayList = new ArrayList<>();
    /**
     * Starts as an empty Cash, so a new Payment serializes with a cash object even if no cash was
     * added.
     */
    private Cash cash = new Cash();
    private ArrayList<Credit_Card> creditCardArrayList = new ArrayList<>();
    private ArrayList<Check> checkArrayList = new ArrayList<>();
    private ArrayList<BankTransfer> bankTransferArrayList = new ArrayList<>();



    public Payment() {
    }


    public void addOpenInvoiceObject(OpenInvoice invoice){
        if (openInvoiceArrayList == null){
            openInvoiceArrayList = new ArrayList<>();
        }
        // Skip invoices whose DocEntry is already in the list
        boolean isRemove = false;
        // The scan has no break and only sets the flag, so one match or several give the same
        // result. With DocEntries [3, 8], adding another invoice with DocEntry 8 leaves the list
        // unchanged, and the incoming object is not merged into the existing one.
        for (int i = 0; i < openInvoiceArrayList.size(); i++) {
            if(invoice.getDocEntry() == openInvoiceArrayList.get(i).getDocEntry()) {
                isRemove = true;
            }
        }
        if (!isRemove) {
            openInvoiceArrayList.add(invoice);
        }
    }

    public void addOpenBalanceObject(ArrayList<RecieptOpenBalances> lst){
        if (openBalanceArrayList == null){
            openBalanceArrayList = new ArrayList<>();
        }

        // Appends every element, including nulls and duplicates, with no duplicate check. A null
        // list is ignored.
        if(lst != null) {
            for (int i = 0; i < lst.size(); i++) {
                openBalanceArrayList.add(lst.get(i));
            }
        }
    }

    public void removeOpenInvoiceObject(OpenInvoice invoice){

        if (openInvoiceArrayList != null) {
            for (int i = 0; i < openInvoiceArrayList.size(); i++) {
                if(invoice.getDocEntry() == openInvoiceArrayList.get(i).getDocEntry()) {
                    // Stepping i back after a removal keeps the loop on the element that shifted
                    // into slot i. For example, removing 5 from DocEntries [5, 5, 7] removes index
                    // 0 twice and leaves [7].
                    openInvoiceArrayList.remove(i);
                    i--;
                }
            }
        }
    }

    public void addCashObject(Cash cash){
        // Replaces the cash rather than adding to it, so calling this twice keeps only the second
        // Cash. A null argument drops the cash key from the output.
        this.cash = cash;
    }

    public void addCreditCardObject(Credit_Card credit_card){
        if (creditCardArrayList == null){
            creditCardArrayList = new ArrayList<>();
        }
        creditCardArrayList.add(credit_card);
    }

    public void addCheckObject(Check check){
        if (checkArrayList == null){
            checkArrayList = new ArrayList<>();
        }
        checkArrayList.add(check);
    }

    public void addBankTransferObject(BankTransfer bankTransfer){
        if (bankTransferArrayList == null){
            bankTransferArrayList = new ArrayList<>();
        }
        bankTransferArrayList.add(bankTransfer);
    }


    //Getters and Setters
    public ArrayList<OpenInvoice> getOpenInvoiceArrayList() {
        return openInvoiceArrayList;
    }

    public void setOpenInvoiceArrayList(ArrayList<OpenInvoice> openInvoiceArrayList) {
        this.openInvoiceArrayList = openInvoiceArrayList;
    }

    public Cash getCach() {
        return cash;
    }

    public void setCach(Cash cash) {
        this.cash = cash;
    }

    public ArrayList<Credit_Card> getCreditCardArrayList() {
        return creditCardArrayList;
    }

    public void setCreditCardArrayList(ArrayList<Credit_Card> creditCardArrayList) {
        this.creditCardArrayList = creditCardArrayList;
    }

    public ArrayList<Check> getCheckArrayList() {
        return checkArrayList;
    }

    public void setCheckArrayList(ArrayList<Check> checkArrayList) {
        this.checkArrayList = checkArrayList;
    }

    public ArrayList<BankTransfer> getBankTransferArrayList() {
        return bankTransferArrayList;
    }

    public void setBankTransferArrayList(ArrayList<BankTransfer> bankTransferArrayList) {
        this.bankTransferArrayList = bankTransferArrayList;
    }

    //JSON
    private JSONArray createCheckListJSON(){

        JSONArray jsonArray = new JSONArray();
        // Assumes checkArrayList is non-null; createJSONObject and getContentValues test it before
        // calling this.
        for (int i = 0; i < checkArrayList.size(); i++) {
            try {
                jsonArray.put(checkArrayList.get(i).createJSONObject());
            }catch (Exception e){
                Throwable cause = e.getCause();
            }
        }
        return jsonArray;
    }

    public JSONArray createCreditCardListJSON() {

        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < creditCardArrayList.size(); i++) {
            try {
                jsonArray.put(creditCardArrayList.get(i).createJSONObject());
            }catch (Exception e){
                Throwable cause = e.getCause();
            }
        }
        return jsonArray;
    }

    /**
     * Serializes a list the caller supplies, in the same form as the field-based overload, without
     * touching this Payment's state; arr must be non-null.
     */
    public JSONArray createCreditCardListJSON(ArrayList<Credit_Card> arr) {

        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < arr.size(); i++) {
            try {
                jsonArray.put(arr.get(i).createJSONObject());
            }catch (Exception e){
                Throwable cause = e.getCause();
            }
        }
        return jsonArray;
    }

    // Serializes the open balances under the open invoice key
    private JSONArray createOpenInvoiceListJSON(){

        JSONArray jsonArray = new JSONArray();
        // Each element is serialized by RecieptOpenBalances.createJSONObject, so that class, not
        // OpenInvoice, decides the shape of the openInvoiceList output.
        for (int i = 0; i < openBalanceArrayList.size(); i++) {
            try {
                jsonArray.put(openBalanceArrayList.get(i).createJSONObject());
            }catch (Exception e){
                Throwable cause = e.getCause();
            }
        }
        return jsonArray;
    }

    private JSONArray createBankTransferListJSON() {

        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < bankTransferArrayList.size(); i++) {
            try {
                jsonArray.put(bankTransferArrayList.get(i).createJSONObject());
            }catch (Exception e){
                Throwable cause = e.getCause();
            }
        }
        return jsonArray;
    }

    @Override
    public JSONObject createJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Each key is written only when its source is non-null, so a list set to null through
            // a setter is absent from the JSON rather than written as an empty array.
            if(openBalanceArrayList != null) {
                jsonObject.put("openInvoiceList", createOpenInvoiceListJSON());
            }
            if (cash != null) {
                jsonObject.put("cash", cash.createJSONObject());
            }
            if (creditCardArrayList != null) {
                jsonObject.put("creditCardList", createCreditCardListJSON());
            }
            if (checkArrayList != null) {
                jsonObject.put("checkList", createCheckListJSON());
            }
            if (bankTransferArrayList != null){
                jsonObject.put("bankTransferList", createBankTransferListJSON());
            }
        }catch (Exception e){
            Throwable cause = e.getCause();
        }
        return jsonObject;
    }

    @Override
    public boolean parcelJSONObject(String str_json) {

        // Null lists are recreated here because the loops below append to them. Existing entries
        // are kept, so parsing into a non-empty Payment adds to what is there, and parsing the
        // same text twice doubles every list.
        if (openInvoiceArrayList == null){
            openInvoiceArrayList = new ArrayList<>();
        }
        if (creditCardArrayList == null){
            creditCardArrayList = new ArrayList<>();
        }
        if (checkArrayList == null){
            checkArrayList = new ArrayList<>();
        }
        if (bankTransferArrayList == null){
            bankTransferArrayList = new ArrayList<>();
        }
        if (cash == null){
            cash = new Cash();
        }

        JSONObject json_object;
        JSONArray json_openInvoice_array = null;
        JSONArray json_creditCard_array = null;
        JSONArray json_check_array = null;
        JSONArray json_bankTransfer_array = null;
        JSONObject json_cash = null;

        try {

            json_object = new JSONObject(str_json);

            // isNull is true both for a missing key and for JSON null, so either case leaves that
            // part untouched. All arrays and the cash object are fetched before any list is
            // changed, so a key of the wrong type returns false with no change to this object.
            if (!json_object.isNull("openInvoiceList")) {
                json_openInvoice_array = json_object.getJSONArray("openInvoiceList");
            }
            if (!json_object.isNull("creditCardList")) {
                json_creditCard_array = json_object.getJSONArray("creditCardList");
            }

            if (!json_object.isNull("checkList")) {
                json_check_array = json_object.getJSONArray("checkList");
            }

            if (!json_object.isNull("bankTransferList")) {
                json_bankTransfer_array = json_object.getJSONArray("bankTransferList");
            }

            if (!json_object.isNull("cash")) {
                json_cash = json_object.getJSONObject("cash");
            }





            if (json_openInvoice_array != null) {
                for (int i = 0; i < json_openInvoice_array.length(); i++) {

                    OpenInvoice openinvoice = new OpenInvoice();
                    // The child's boolean result is ignored. An element that fails strict parsing
                    // is still added, holding defaults or whatever fields were read before the
                    // failure.
                    openinvoice.parcelJSONObject(json_openInvoice_array.get(i).toString());
                    openInvoiceArrayList.add(openinvoice);

                }
            }

            if (json_creditCard_array != null) {

                for (int i = 0; i < json_creditCard_array.length(); i++) {

                    Credit_Card creditCard = new Credit_Card();
                    creditCard.parcelJSONObject(json_creditCard_array.get(i).toString());
                    creditCardArrayList.add(creditCard);

                }
            }

            if (json_check_array != null) {

                for (int i = 0; i < json_check_array.length(); i++) {

                    Check check = new Check();
                    check.parcelJSONObject(json_check_array.get(i).toString());
                    checkArrayList.add(check);

                }
            }

            if (json_bankTransfer_array != null) {

                for (int i = 0; i < json_bankTransfer_array.length(); i++) {

                    BankTransfer bankTransfer = new BankTransfer();
                    bankTransfer.parcelJSONObject(json_bankTransfer_array.get(i).toString());
                    bankTransferArrayList.add(bankTransfer);

                }
            }

            if (json_cash != null) {

                // Parses into the existing Cash in place, so a caller that got it from getCach
                // sees the new sum.
                cash.parcelJSONObject(json_cash.toString());

            }



        } catch (JSONException e) {
            return false;
        }
        return true;
    }

    @Override
    public ContentValues getContentValues() {
        // Stores each part as JSON text in one column per key, the same arrays that
        // createJSONObject nests. When cash is null the cash column is left out rather than
        // written as null.
        ContentValues content = new ContentValues();
        if (openBalanceArrayList != null) {
            content.put("openInvoiceList", createOpenInvoiceListJSON().toString());
        }
        if (cash != null){
            content.put("cash",cash.createJSONObject().toString());
        }
        if (creditCardArrayList != null) {
            content.put("creditCardList", createCreditCardListJSON().toString());
        }
        if (checkArrayList != null) {
            content.put("checkList", createCheckListJSON().toString());
        }
        if (bankTransferArrayList != null) {
            content.put("bankTransferList", createBankTransferListJSON().toString());
        }
        return content;
    }
}
