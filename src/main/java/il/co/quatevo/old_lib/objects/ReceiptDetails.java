/*
 * Holds a full receipt document: a header, the customer address, journal remarks, company details,
 * and the payment split into cash, checks, credit cards, bank transfers and the open invoices
 * paid. getContentValues flattens this tree into one row for saved documents. The nested payment
 * classes implement the same interface but return null, so only this top-level object produces row
 * values.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import com.google.gson.Gson;

import il.co.quatevo.old_lib.saved_documents.SavedDocument;
import il.co.quatevo.old_lib.saved_documents.database.SDDBConstants;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.io.Serializable;
import java.util.List;

public class ReceiptDetails extends ErrorObject implements Serializable, SavedDocument.IContentValue {


    /**
     * Refers to the nested ReceiptDetails.Receipt below, not to the Receipt class of the same
     * package, which the nested name shadows inside this class.
     */
    public Receipt receipt;
    public Payment payment;

    /**
     * Plain public header fields with no parsing of their own. DocType is stored alongside DocNum
     * in the saved row.
     */
    public static class Receipt implements Serializable {
        public int DocNum;
        public int DocType;
        public String CardCode;
        public String CardName;
        public String DocDate;
        public String DocDueDate;
        public double DocTotal;
        public String PaymentMethod;
        public String Ref2;
    }

    public String CardAddress;
    public String JournalRemarks;
    public CompanyDetails company_dtl;


    /**
     * Groups all payment means for the receipt. In getContentValues only the cash sum is stored as
     * a number, while checks, cards and transfers are stored as JSON text and the open invoices
     * are not stored.
     */
    public static class Payment implements Serializable, SavedDocument.IContentValue {
        public List<OpenInvoiceList> openInvoiceList;
        public Cash cash;
        public List<CheckList> checkList;
        public List<CreditCardList> creditCardList;
        public List<BankTransferList> bankTransferList;

        @Override
        public ContentValues getContentValues() {
            return null;
        }

        public static class BankTransferList implements Serializable, SavedDocument.IContentValue {
            public String TransferAccount;
            public String TransferDate;
            public double TransferSum;

            @Override
            public ContentValues getContentValues() {
                return null;
            }
        }

        public static class OpenInvoiceList implements Serializable, SavedDocument.IContentValue {
            public int DocEntry;
            public int InvoiceType;
            public double SumApplied;
            public String LineId;

            @Override
            public ContentValues getContentValues() {
                return null;
            }
        }

        public static class Cash implements Serializable, SavedDocument.IContentValue {
            public double CashSum;

            @Override
            public ContentValues getContentValues() {
                return null;
            }
        }

        public static class CheckList implements Serializable, SavedDocument.IContentValue {
            public double CheckSum;
            public String AccounttNum;
            public String BankCode;
            public String Branch;
            public String CountryCode;
            public String DueDate;
            public long CheckNumber;
            public String Details;
            public boolean Transferable;

            @Override
            public ContentValues getContentValues() {
                return null;
            }
        }

        public static class CreditCardList implements Serializable, SavedDocument.IContentValue {
            public String VoucherNum;
            public double CreditSum;
            public int CreditCard;
            public int NumOfPayments;
            public double FirstPaymentSum;
            public String CreditCardNumber;
            public String CardValidUntil;
            public String OwnerIdNum;
            public String OwnerPhone;

            @Override
            public ContentValues getContentValues() {
                return null;
            }
        }

    }

    @Override
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        // The creation date and time are taken when this method runs, not from the receipt's own
        // dates.
        cv.put("createdDate", AppUtils.getTodayDate());
        cv.put("createdTime", AppUtils.getCurrentTime());
        // The document number and type use column names from SDDBConstants, while the other
        // columns are literal strings here.
        cv.put(SDDBConstants.docNum, this.receipt.DocNum);
        cv.put(SDDBConstants.docType, this.receipt.DocType);
        cv.put("cardCode", this.receipt.CardCode);
        cv.put("cardName", this.receipt.CardName);
        cv.put("docDate", this.receipt.DocDate);
        cv.put("docDueDate", this.receipt.DocDueDate);
        cv.put("docTotal", this.receipt.DocTotal);
        cv.put("paymentMethod", this.receipt.PaymentMethod);
        cv.put("ref2", this.receipt.Ref2);
        cv.put("cardAddress", this.CardAddress);
        cv.put("journalRemarks", this.JournalRemarks);
        cv.put("cash", this.payment.cash.CashSum);
        // Each list is stored as one Gson JSON string, so reading it back needs the matching
        // nested list type.
        cv.put("bankTransfer", new Gson().toJson(this.payment.bankTransferList));
        cv.put("checkList", new Gson().toJson(this.payment.checkList));
        cv.put("creditCard", new Gson().toJson(this.payment.creditCardList));
        return cv;
    }
}
