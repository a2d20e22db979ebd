/*
 * Keeps the receipt being entered (partner details, comment, journal remarks and a Payment) in
 * memory and saves it to the activity's private preferences so it can be restored.
 * setBusinessPartner, setComment and setJournalRemarks each end by calling createJSONObject, which
 * rewrites the full snapshot. setPayment does not, so a new payment reaches the snapshot only on
 * the next call that rewrites it. setCash writes only its own key, and the snapshot never includes
 * that cash object. State comes back through init, which reads the separate partner and cash keys,
 * or through parcelJSONObject, which reads the snapshot; clearLastReceipt blanks only the
 * snapshot.
 */
package il.co.quatevo.objects;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import il.co.quatevo.old_lib.db.Const_Lib;
import il.co.quatevo.old_lib.objects.BPCard;
import il.co.quatevo.old_lib.objects.payment.BankTransfer;
import il.co.quatevo.old_lib.objects.payment.Cash;
import il.co.quatevo.old_lib.objects.payment.Check;
import il.co.quatevo.old_lib.objects.payment.Credit_Card;
import il.co.quatevo.old_lib.objects.payment.OpenInvoice;
import il.co.quatevo.old_lib.objects.payment.Payment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the receipt being built and mirrors it into the private preferences file
 * "current_receipt". Partner fields and cash are also kept under their own keys. The whole receipt
 * is stored as JSON under "current_receipt_full_object", with each card's number and owner ID
 * number left empty.
 */
public class LastReceipt{
    public String CardName;
    public String CardCode;
    public String Address;
    public String CardImageLink;
    /**
     * Created empty in the constructor and replaced by parcelJSONObject or setPayment.
     * getPaymentTotal_LastReceipt calls into it with no null check and throws NullPointerException
     * if it is null. createJSONObject then shows an error toast and saves nothing.
     */
    public Payment payment;
    public String comment;
    public String JournalRemarks;
    /**
     * Supplies the preferences file and the context for error toasts. createJSONObject and
     * parcelJSONObject also use it to fetch the file again when pref is null.
     */
    private Activity activity;
    /**
     * Handle on the "current_receipt" file. Each per-key getter and setter skips storage when it
     * is null; the getters then return null rather than throwing.
     */
    private SharedPreferences pref;



    /**
     * From here to Transferable, every field except cash is held only in memory. None of them is
     * written to preferences or to the JSON snapshot, and getPaymentTotal_LastReceipt reads
     * payment's lists rather than these.
     */
    private ArrayList<Credit_Card> credit_cardArrayList;
    private int CreditCard;
    private double CreditSum;
    private int NumOfPayments;
    private int FirstPaymentSum;
    private String VoucherNum;
    private String AccounttNum;
    private String CountryCode;
    private String BankCode;
    private String Branch;
    private int CheckNumber;
    private double CheckSum;
    private String DueDate;
    private ArrayList<Check> checkArrayList;
    private String Details;
    /**
     * Set by init from the "current_receipt_bp_cash" key and by setCash. It is separate from the
     * cash inside payment, which is what getPaymentTotal_LastReceipt adds up.
     */
    private Cash cash;
    private double CashSum;
    private ArrayList<OpenInvoice> openInvoiceArrayList;
    private int DocEntry;
    private double SumApplied;
    private int InvoiceType;
    private ArrayList<BankTransfer> bankTransferArrayList;
    private String TransferAccount;
    private String TransferDate;
    private double TransferSum;
    private String CreditCardNumber;
    private String CardValidUntil;
    private String OwnerIdNum;
    private String OwnerPhone;
    private boolean Transferable;


    /**
     * Binds to the preferences file but loads nothing from it. Object fields stay null until init
     * or parcelJSONObject restores them, and payment starts as an empty Payment.
     */
    public LastReceipt(Activity activity) {

        this.activity = activity;
        this.pref = activity.getSharedPreferences("current_receipt", Context.MODE_PRIVATE);

        payment = new Payment();
    }

    /**
     * Each setter stores its own key first, so by the time createJSONObject runs, all four fields
     * hold the new partner and the snapshot is written with them. The four keys and the snapshot
     * are saved by separate apply calls.
     */
    public void setBusinessPartner(BPCard bpCard){
        setCardName(bpCard.getCardName());
        setCardCode(bpCard.getCardCode());
        setAddress(bpCard.getAddress());
        setCardImageLink(bpCard.getPicture());
        createJSONObject();
    }


    /**
     * Replaces the in-memory partner fields with the separately stored keys. A key that was never
     * written turns its field into null, even if the field held a value. Comment, remarks and
     * payment are not touched.
     */
    public void getBusinessPartner_from_Prefrences(){
        CardName = getCardName_from_Prefrences();
        CardCode = getCardCode_from_Prefrences();
        CardImageLink = getCardImageLink_from_Prefrences();
        Address = getAddress_from_Prefrences();
    }


    /**
     * Restores from the per-key storage only, not from the snapshot. cash ends up null when the
     * stored cash string is empty or there is no preferences handle, and becomes a zero-sum Cash
     * when nothing was stored.
     */
    public void init() {
        getBusinessPartner_from_Prefrences();
        cash = getCash_from_Prefrences();
    }



    // region Getters & Setters

    // region Business Partner

    public String getAddress() {
        return Address;
    }

    /**
     * Returns null both when there is no preferences handle and when the key was never written.
     * The other _from_Prefrences string getters follow the same rule.
     */
    public String getAddress_from_Prefrences(){
        if (this.pref != null)
            return this.pref.getString("current_receipt_bp_address",null);

        return null;
    }

    /**
     * The field is updated even when pref is null. apply writes in the background, and passing
     * null as the value removes the key, so a later read gives null again. The card code, name and
     * image link setters work the same way with their own keys.
     */
    public void setAddress(String address) {
        this.Address = address;
        if (this.pref != null) {
            SharedPreferences.Editor esp = pref.edit();
            esp.putString("current_receipt_bp_address", this.Address);
            esp.apply();
        }
    }

    public String getCardCode() {
        return CardCode;
    }

    public String getCardCode_from_Prefrences(){
        if (this.pref != null)
            return this.pref.getString("current_receipt_bp_card_code",null);

        return null;

    }

    public void setCardCode(String cardCode) {
        this.CardCode = cardCode;
        if (this.pref != null) {
            SharedPreferences.Editor esp = pref.edit();
            esp.putString("current_receipt_bp_card_code", this.CardCode);
            esp.apply();
        }
    }

    public String getCardName() {
        return CardName;
    }

    public String getCardName_from_Prefrences(){
        if (this.pref != null)
            return this.pref.getString("current_receipt_bp_card_name",null);

        return null;
    }

    public void setCardName(String cardName) {
        this.CardName = cardName;
        if (this.pref != null) {
            SharedPreferences.Editor esp = pref.edit();
            esp.putString("current_receipt_bp_card_name", this.CardName);
            esp.apply();
        }
    }

    public String getCardImageLink() {
        return CardImageLink;
    }

    public String getCardImageLink_from_Prefrences(){
        if (this.pref != null)
            return this.pref.getString("current_receipt_bp_card_image_link",null);

        return null;
    }

    public void setCardImageLink(String cardImageLink) {
        this.CardImageLink = cardImageLink;
        if (this.pref != null) {
            SharedPreferences.Editor esp = pref.edit();
            esp.putString("current_receipt_bp_card_image_link", this.CardImageLink);
            esp.apply();
        }
    }

    /**
     * setJournalRemarks does not write this key; it keeps remarks only in the field and inside the
     * snapshot.
     */
    public String getJournalRemarks_from_Prefrences(){
        if (this.pref != null)
            return this.pref.getString("current_receipt_bp_jornal_remarks",null);

        return null;
    }

    /**
     * Saving right away means the comment reaches the snapshot. Each call serializes the whole
     * receipt, payment included.
     */
    public void setComment(String comment){
        this.comment = comment;
        createJSONObject();
    }

    public void setJournalRemarks(String journal_remarks){
        this.JournalRemarks = journal_remarks;
        createJSONObject();
    }


    // endregion

    // region Payment

    public Payment getPayment() {
        return payment;
    }

    /**
     * Replacing payment does not rewrite the snapshot. Until setBusinessPartner, setComment,
     * setJournalRemarks or createJSONObject runs, parcelJSONObject would restore the previous
     * payment.
     */
    public void setPayment(Payment payment) {
        this.payment = payment;
    }

    // endregion


    public double getPaymentTotal_LastReceipt() {

        // The total uses only payment's cash and lists, not this object's cash field or its own
        // lists. getCach is called without a null check on its result, so payment must carry a
        // Cash object.
        double cash_sum = payment.getCach().getCashSum();



        ArrayList<Check> checkList = payment.getCheckArrayList();
        double checks_sum = 0.0;
        // A null list adds 0, so a receipt with only cash totals just the cash. The same holds for
        // the card and transfer lists below.
        if (checkList != null) {
            for (int j = 0; j < checkList.size(); j++) {
                checks_sum += checkList.get(j).getCheckSum();
            }
        }

        ArrayList<Credit_Card> credit_cardList = payment.getCreditCardArrayList();
        double credus_sum = 0.0;
        if (credit_cardList != null) {
            for (int j = 0; j < credit_cardList.size(); j++) {
                credus_sum += credit_cardList.get(j).getCreditSum();
            }
        }

        ArrayList<BankTransfer> bankTransferList = payment.getBankTransferArrayList();
        double bankTransfers_sum = 0.0;
        if (bankTransferList != null) {
            for (int j = 0; j < bankTransferList.size(); j++) {
                bankTransfers_sum += bankTransferList.get(j).getTransferSum();
            }
        }

        // Example: cash 100, checks 50.5 and 20, one card 30.25 and no transfers give 200.75
        // before roundDouble. Rounding happens once on the grand total, not per item.
        return Const_Lib.roundDouble(cash_sum+checks_sum+credus_sum+bankTransfers_sum);
    }


    public ArrayList<OpenInvoice> getOpenInvoiceArrayList() {
        return openInvoiceArrayList;
    }

    public void setOpenInvoiceArrayList(ArrayList<OpenInvoice> openInvoiceArrayList) {
        this.openInvoiceArrayList = openInvoiceArrayList;
    }

    public Cash getCash() {
        return cash;
    }

    /**
     * Three outcomes. No preferences handle, or a stored empty string, gives null. A key never
     * written gives a Cash of 0.0. Anything else is parsed, so a stored "125.5" gives a Cash with
     * sum 125.5.
     */
    public Cash getCash_from_Prefrences() {
        if (this.pref != null) {
            String str = this.pref.getString("current_receipt_bp_cash",null);

            if (str != null) {
                if (str.isEmpty())
                    return null;
                else {
                    Cash cash = new Cash();
                    // A value that is not a number throws NumberFormatException here, which this
                    // method does not catch.
                    cash.setCashSum(Double.parseDouble(str));
                    return cash;
                }
            }
            else {
                Cash cash = new Cash();
                cash.setCashSum(0.0);
                return cash;
            }
        }
        return null;
    }

    /**
     * The sum is stored through String.valueOf, so 125.5 becomes "125.5", the form
     * getCash_from_Prefrences parses back. A null cash throws NullPointerException when pref is
     * set. The snapshot is not rewritten.
     */
    public void setCash(Cash cash) {
        this.cash = cash;
        if (this.pref != null) {
            SharedPreferences.Editor esp = pref.edit();
            esp.putString("current_receipt_bp_cash", String.valueOf(cash.getCashSum()));
            esp.apply();

        }
    }

    public ArrayList<Credit_Card> getCreditCardArrayList() {
        return credit_cardArrayList;
    }
    public void setCreditCardArrayList(ArrayList<Credit_Card> credit_cardArrayList) {
        this.credit_cardArrayList = credit_cardArrayList;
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
    public String getTransferAccount() {
        return TransferAccount;
    }
    public void setTransferAccount(String transferAccount) {
        this.TransferAccount = transferAccount;
    }
    public String getTransferDate() {
        return TransferDate;
    }
    public void setTransferDate(String transferDate) {
        this.TransferDate = transferDate;
    }
    public double getTransferSum() {
        return TransferSum;
    }
    public void setTransferSum(double transferSum) {
        this.TransferSum = transferSum;
    }
    public String getCreditCardNumber() {
        return CreditCardNumber;
    }
    public void setCreditCardNumber(String creditCardNumber) {
        this.CreditCardNumber = creditCardNumber;
    }
    public String getCardValidUntil() {
        return CardValidUntil;
    }
    public void setCardValidUntil(String cardValidUntil) {
        this.CardValidUntil = cardValidUntil;
    }
    public String getOwnerIdNum() {
        return OwnerIdNum;
    }
    public void setOwnerIdNum(String ownerIdNum) {
        this.OwnerIdNum = ownerIdNum;
    }
    public String getOwnerPhone() {
        return OwnerPhone;
    }
    public void setOwnerPhone(String ownerPhone) {
        this.OwnerPhone = ownerPhone;
    }
    public int getCreditCard() {
        return CreditCard;
    }
    public void setCreditCard(int creditCard) {
        this.CreditCard = creditCard;
    }
    public double getCreditSum() {
        return CreditSum;
    }
    public void setCreditSum(double creditSum) {
        this.CreditSum = creditSum;
    }
    public int getNumOfPayments() {
        return NumOfPayments;
    }
    public void setNumOfPayments(int numOfPayments) {
        this.NumOfPayments = numOfPayments;
    }
    public int getFirstPaymentSum() {
        return FirstPaymentSum;
    }
    public void setFirstPaymentSum(int firstPaymentSum) {
        this.FirstPaymentSum = firstPaymentSum;
    }
    public String getVoucherNum() {
        return VoucherNum;
    }
    public void setVoucherNum(String voucherNum) {
        this.VoucherNum = voucherNum;
    }
    public String getAccounttNum() {
        return AccounttNum;
    }
    public void setAccounttNum(String accounttNum) {
        this.AccounttNum = accounttNum;
    }
    public String getCountryCode() {
        return CountryCode;
    }
    public void setCountryCode(String countryCode) {
        this.CountryCode = countryCode;
    }
    public String getBankCode() {
        return BankCode;
    }
    public void setBankCode(String bankCode) {
        this.BankCode = bankCode;
    }
    public String getBranch() {
        return Branch;
    }
    public void setBranch(String branch) {
        this.Branch = branch;
    }
    public int getCheckNumber() {
        return CheckNumber;
    }
    public void setCheckNumber(int checkNumber) {
        this.CheckNumber = checkNumber;
    }
    public double getCheckSum() {
        return CheckSum;
    }
    public void setCheckSum(double checkSum) {
        this.CheckSum = checkSum;
    }
    public String getDetails() {
        return Details;
    }
    public void setDetails(String details) {
        this.Details = details;
    }
    public String getDueDate() {
        return DueDate;
    }
    public void setDueDate(String dueDate) {
        this.DueDate = dueDate;
    }
    public double getCashSum() {
        return CashSum;
    }
    public void setCashSum(double cashSum) {
        this.CashSum = cashSum;
    }
    public int getInvoiceType() {
        return InvoiceType;
    }
    public void setInvoiceType(int invoiceType) {
        this.InvoiceType = invoiceType;
    }
    public int getDocEntry() {
        return DocEntry;
    }
    public void setDocEntry(int docEntry) {
        this.DocEntry = docEntry;
    }
    public double getSumApplied() {
        return SumApplied;
    }
    public void setSumApplied(double sumApplied) {
        this.SumApplied = sumApplied;
    }




    // endregion

    // endregion


    // region JSON Object

    public JSONObject createJSONObject(){
        // Android's JSONObject.put with a null value removes the key, so any null partner field,
        // comment or remarks is simply absent from the output. parcelJSONObject supplies fallbacks
        // for those absent keys.
        JSONObject result = new JSONObject();
        try {

            result.put("Address",Address);
            result.put("CardCode",CardCode);
            result.put("CardName",CardName);
            result.put("CardImageLink",CardImageLink);
            result.put("Comments",comment);
            result.put("JournalRemarks",JournalRemarks);
            // If payment.createJSONObject returns null, the payment key is absent and
            // getJSONObject below throws. The catch then shows a toast and nothing is stored.
            result.put("payment",payment.createJSONObject());

            // The stored snapshot keeps each card with its number and owner ID number empty, so
            // neither is kept on the device. The returned object still holds them.
            JSONObject stored = new JSONObject(result.toString());
            // optJSONArray gives null when the payment has no creditCardList array, and the loop
            // condition checks that, so a receipt without cards is stored unchanged. The copy was
            // made through a string round trip, so these edits reach only the stored copy.
            JSONArray cards = stored.getJSONObject("payment").optJSONArray("creditCardList");
            for (int i = 0; cards != null && i < cards.length(); i++) {
                // Blanks the two values instead of removing them, so the stored card objects keep
                // both keys with empty strings. Any other card keys are stored as they are.
                cards.getJSONObject(i).put("CreditCardNumber", "").put("OwnerIdNum", "");
            }

            if (pref != null) {
                SharedPreferences.Editor esp = pref.edit();
                esp.putString("current_receipt_full_object", stored.toString());
                esp.apply();
            }
            else {
                // With no handle yet, the file is fetched and kept in pref so later calls reuse
                // it. The write itself is the same as above.
                pref = activity.getSharedPreferences("current_receipt", Context.MODE_PRIVATE);
                SharedPreferences.Editor esp = pref.edit();
                esp.putString("current_receipt_full_object", stored.toString());
                esp.apply();
            }
        }
        catch (Exception ex) {
            // Any exception ends the work here: a long toast shows its message and nothing is
            // written. The result returned below holds only the keys put before the failure.
            Toast.makeText(activity, "LR: 540 " + ex.getMessage(), Toast.LENGTH_LONG).show();
            ex.getCause();
        }

        // Callers get the full object, card numbers and owner ID numbers included.
        return result;
    }



    /**
     * Rebuilds the receipt from the stored JSON snapshot. It returns false, with a toast, when no
     * snapshot exists or after clearLastReceipt, because the empty string is not valid JSON.
     * Address, CardCode and CardName come back as null when their keys are absent. CardImageLink
     * keeps its current value when its key is absent.
     */
    public boolean parcelJSONObject(){
        String str = "";
        if (pref != null)
            str = this.pref.getString("current_receipt_full_object","");
        else {
            // Same re-fetch as in createJSONObject, so pref is set after this call whatever the
            // outcome.
            pref = activity.getSharedPreferences("current_receipt", Context.MODE_PRIVATE);
            str = this.pref.getString("current_receipt_full_object","");
        }

        try{
            JSONObject object = new JSONObject(str);

            Address = object.optString("Address", null);
            CardCode = object.optString("CardCode", null);
            CardName = object.optString("CardName", null);
            CardImageLink = object.optString("CardImageLink", CardImageLink);

            // Comment and remarks fall back to empty strings rather than null, so after a
            // successful restore they are never null.
            comment = object.optString("Comments","");
            JournalRemarks = object.optString("JournalRemarks","");

            // The payment is replaced only after the partner fields are read.
            payment = new Payment();
            // getJSONObject throws when the payment key is absent. By then payment has already
            // been replaced with an empty Payment and the other fields are overwritten, so a false
            // result can still leave the receipt changed.
            payment.parcelJSONObject(object.getJSONObject("payment").toString());

            return true;
        }catch (JSONException ex) {
            // Only JSONException is caught here; the toast text carries the parser's message.
            Toast.makeText(activity, "LR: 565 " + ex.getMessage(), Toast.LENGTH_LONG).show();
            return false;

        }
    }

    // endregion


    public void clearLastReceipt(){
        // Writes an empty string instead of removing the key, so the next parcelJSONObject fails
        // on it. The separate partner and cash keys, and every in-memory field, keep their values.
        // Unlike createJSONObject, this does nothing when pref is null.
        if (pref != null) {
            SharedPreferences.Editor esp = pref.edit();
            esp.putString("current_receipt_full_object", "");
            esp.apply();
        }
    }






}
