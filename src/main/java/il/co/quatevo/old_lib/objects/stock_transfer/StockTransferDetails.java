/*
 * Stock transfer document held as a Doc header and its Lines rows, each of which turns itself into
 * ContentValues for the saved-documents database. Doc's values cover the header and its UDF list,
 * stored as one JSON string, but not its Lines, which produce their own values. The class also
 * carries the error fields of ErrorObject and two fields about a currently open document.
 */
package il.co.quatevo.old_lib.objects.stock_transfer;

import android.content.ContentValues;

import com.google.gson.Gson;

import il.co.quatevo.old_lib.objects.ErrorObject;
import il.co.quatevo.old_lib.objects.udf.DocumentUDFLines;
import il.co.quatevo.old_lib.saved_documents.SavedDocument;
import il.co.quatevo.old_lib.saved_documents.database.SDDBConstants;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.io.Serializable;
import java.util.List;

public class StockTransferDetails extends ErrorObject implements Serializable {

    public Doc doc;
    public String CurrentlyOpenDocument;
    public boolean IsCurrentlyOpenDocument;

    public static class Doc implements Serializable, SavedDocument.IContentValue {
        public String Address, CardCode, CardName, Comments, DeviceId, DocDate, DocDueDate, Filler,
                JrnlMemo, Location, TaxDate, ToWhsCode, Token, FCM_Token,DocStatus;
        public int CntctCode, DocNum, DocType, SlpCode;
        public boolean IsDraft;

        public List<Lines> Lines;
        public boolean isEdit;
        public boolean isCopyTo;
        public List<DocumentUDFLines> udf_item_list;



        @Override
        public ContentValues getContentValues() {
            // createdDate and createdTime record the moment this method runs, so calling it again
            // for the same document gives new timestamps. DeviceId, Location, Token, FCM_Token,
            // isEdit and isCopyTo are not written to the values.
            ContentValues contentValues = new ContentValues();
            contentValues.put("createdDate", AppUtils.getTodayDate());
            contentValues.put("createdTime", AppUtils.getCurrentTime());
            contentValues.put(SDDBConstants.docNum, DocNum);
            contentValues.put(SDDBConstants.docType, DocType);
            contentValues.put("address", Address);
            contentValues.put("cardCode", CardCode);
            contentValues.put("cardName", CardName);
            contentValues.put("cntctCode", CntctCode);
            contentValues.put("comments", Comments);
            contentValues.put("docDate", DocDate);
            contentValues.put("docDueDate", DocDueDate);
            contentValues.put("docStatus", DocStatus);
            contentValues.put("filler", Filler);
            contentValues.put("isDraft", IsDraft);
            contentValues.put("jrnlMemo", JrnlMemo);
            contentValues.put("slpCode", SlpCode);
            contentValues.put("taxDate", TaxDate);
            contentValues.put("toWhsCode", ToWhsCode);

            // The UDF list is serialized with Gson into one string column. When the list is null,
            // the "udf" key is left out entirely rather than stored as null.
            if(udf_item_list!=null)
            {
                Gson gson = new Gson();
                contentValues.put("udf", gson.toJson(udf_item_list));
            }

            return contentValues;
        }
    }
    public static class Lines implements Serializable, SavedDocument.IContentValue {
        public int BaseEntry, BaseLine, BaseType;
        public String Dscription,FromWhsCod;
        public boolean IsTargetDraft;
        public String ItemCode;
        public int LineNum;
        public double Price, LineTotal,Quantity;
        public int UomCode;
        public String WhsCode;
        public String unitMsr,udf;
        public boolean selected;

        public String weight;
        public int weightID;


        @Override
        public ContentValues getContentValues() {
            // The udf string and the selected flag are not stored, and every other field maps to
            // one column.
            ContentValues contentValues = new ContentValues();
            contentValues.put(SDDBConstants.baseEntry, BaseEntry);
            contentValues.put(SDDBConstants.baseLine, BaseLine);
            contentValues.put(SDDBConstants.baseType, BaseType);
            contentValues.put("dscription", Dscription);
            contentValues.put("fromWhsCod",FromWhsCod);
            contentValues.put("isTargetDraft", IsTargetDraft);
            contentValues.put("itemCode", ItemCode);
            contentValues.put(SDDBConstants.lineNum, LineNum);
            contentValues.put("price", Price);
            contentValues.put("lineTotal", LineTotal);
            contentValues.put("quantity", Quantity);
            contentValues.put("uomCode", UomCode);
            contentValues.put("whsCode", WhsCode);
            contentValues.put("unitMsr",unitMsr);
            // A null weight is stored as the string "0", so every saved line has a weight value.
            contentValues.put("weight",weight==null?"0":weight);
            contentValues.put("weight_id",weightID);
            return contentValues;
        }
    }

}
