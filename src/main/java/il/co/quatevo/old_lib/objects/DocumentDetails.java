/*
 * Holds a full sales document as plain public-field objects: request identity, a header (Doc) with
 * its customer Card and item lines, batch, serial and UDF lists, and company details. Doc, Card
 * and ItemList each turn their own fields into Android ContentValues through
 * SavedDocument.IContentValue, so a document is saved locally in separate pieces. The Doc header,
 * the card and each line must each be asked for their values, because Doc's values include neither
 * Card nor item_list. The other IContentValue types here return null from getContentValues. Every
 * class is Serializable, so the whole tree can be passed as one serialized object.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import com.google.gson.Gson;

import il.co.quatevo.old_lib.objects.udf.DocumentUDFLines;
import il.co.quatevo.old_lib.saved_documents.SavedDocument;
import il.co.quatevo.old_lib.saved_documents.database.SDDBConstants;
import il.co.quatevo.old_lib.utils.AppUtils;

import java.io.Serializable;
import java.util.List;

/**
 * Top-level document object. Only doc has conversion to ContentValues, while the session fields
 * and totals here are not written by any method in this class.
 */
public class DocumentDetails extends ErrorObject implements Serializable {

    public String DeviceId;
    public String Token;
    public String FCM_Token;
    public String Location;
    public String CurrentlyOpenDocument;
    public Doc doc;
    public CompanyDTL company_dtl;
    public double DiscSum;
    public double VatSum;
    public double VatPercent;
    public String DocDate;
    public double docTotal;

    public boolean IsCurrentlyOpenDocument;


    /**
     * Document header plus its nested lists. Of those lists, getContentValues stores only
     * bach_list and udf_item_list, as JSON text.
     */
    public static class Doc implements Serializable, SavedDocument.IContentValue{

        public String NumAtCard;
        public String BillToCode;
        public String Address2;
        public String Address;
        public String DocCurrency;
        public String DateDelivery;
        public String DefaultWarehouse;
        public double DiscountPercent;
        public String ShipToCode;
        public String Comment;
        public boolean IsFirstPrinted;
        public boolean IsCashRegister;
        public List<BachList> bach_list;
        public List<UDFList> udf_list;
        public String DatePosting;
        public boolean IsDraft;
        public boolean IsConfirmed;
        public int DocumentNumber;
        public int DocumentType;
        public boolean isCreated;
        public String ProjectID;
        public boolean IsReserveInvoice;
        public List<SpecialLine> SpecialLines;
        public int TrnspCode;
        public int GroupNum;
        public int SalesPersonCode;
        public String Ref2;
        public int OwnerId;
        public boolean IsDefaultCardSlp;
        public List<DocumentUDFLines> udf_item_list;
        public String TargetDraftDocument;
        public List<SNList> sn_list;
        public int ContactPersonCode;
        public Card Card;
        public List<ItemList> item_list;
        public boolean isEdit;
        public String PickRmrk;
        public boolean isCopyTo;


        /**
         * A new ContentValues is built on each call, so the creation stamps reflect the moment of
         * the call and not when the document was made. Docnum and doctype use SDDBConstants keys,
         * and the rest use literal column names. Booleans are put as Boolean values. Card,
         * item_list, sn_list, udf_list, SpecialLines and the flags isCreated, isEdit and isCopyTo
         * are not included.
         */
        @Override
        public ContentValues getContentValues() {

            ContentValues values = new ContentValues();

            // Date and time come from AppUtils at call time, so saving the same Doc twice gives
            // two different stamps.
            values.put("createdDate", AppUtils.getTodayDate());
            values.put("createdTime", AppUtils.getCurrentTime());
            values.put(SDDBConstants.docNum, DocumentNumber);
            values.put(SDDBConstants.docType, DocumentType);

            values.put("Address", Address);
            values.put("Address2", Address2);
            values.put("billToCode", BillToCode);
            values.put("comment", Comment);
            values.put("contactPersonCode", ContactPersonCode);
            values.put("dateDelivery", DateDelivery);
            values.put("datePosting", DatePosting);
            values.put("defaultWarehouse", DefaultWarehouse);
            values.put("discountPercent", DiscountPercent);
            values.put("docCurrency", DocCurrency);
            values.put("groupNum", GroupNum);
            values.put("isCashRegister", IsCashRegister);
            values.put("isConfirmed", IsConfirmed);
            values.put("isDefaultCardSlp", IsDefaultCardSlp);
            values.put("isDraft", IsDraft);
            values.put("isFirstPrinted", IsFirstPrinted);
            values.put("isReserveInvoice", IsReserveInvoice);
            values.put("numAtCard", NumAtCard);
            values.put("ownerId", OwnerId);
            values.put("projectID", ProjectID);
            values.put("ref2", Ref2);
            values.put("salesPersonCode", SalesPersonCode);
            values.put("shipToCode", ShipToCode);
            values.put("targetDraftDocument", TargetDraftDocument);
            values.put("trnspCode", TrnspCode);

            // bach_list is stored under the "sn_list" key as Gson JSON. When the list is null the
            // key is left out rather than stored as null, while an empty list is stored as "[]".
            if(bach_list != null)
               values.put("sn_list", new Gson().toJson(bach_list));

            // udf_item_list is what fills the "udf_list" key. The field named udf_list is not
            // stored at all.
            if(udf_item_list != null)
               values.put("udf_list", new Gson().toJson(udf_item_list));

            return values;
        }

        /**
         * Batch or serial entry. Its getContentValues returns null, so it is saved only inside
         * Doc's "sn_list" JSON.
         */
        public static class BachList  implements Serializable, SavedDocument.IContentValue{

              public String ItemCode;
              public String WhsCode;
              public boolean OnHand;
              public int OnHandQty;
              public int SysNumber;
              public String SerialNumber;


            @Override
            public ContentValues getContentValues() {
                return null;
            }
        }

        /**
         * UDF field description. Its getContentValues returns null, and Doc's getContentValues
         * does not store this list.
         */
        public static class UDFList  implements Serializable, SavedDocument.IContentValue{

             public int LineNum;
             public int FieldID;
             public String Name;
             public String Type;
             public String DefaultValue;
             public String Description;
             public String CategoryName;
             public String Table;

            @Override
            public ContentValues getContentValues() {
                return null;
            }
        }

        /**
         * Special text line placed after line AftLineNum. It has no ContentValues form, and
         * ItemList carries matching AftLineNum, LineText and LineType fields, which are the ones
         * that get saved.
         */
        public static class SpecialLine implements Serializable {

            public int AftLineNum;
            public String LineType;
            public String LineText;

        }

        /**
         * Customer card attached to the document, saved by its own getContentValues and not as
         * part of Doc's values.
         */
        public static class Card  implements Serializable, SavedDocument.IContentValue{

            public String Picture;
            public String Phone1;
            public String Phone2;
            public String Notes;
            public String Company_ID;
            public String EMail;
            public String ZipCode;
            public String Fax;
            public String City;
            public String Street;
            public String CntctPrsn;
            public String Address;
            public String Free_Text;
            public String MailAddres;
            public String CardName;
            public String Discount;
            public String CardType;
            public double CreditLimit;
            public int Series;
            public String CardCode;
            public int AttachmentEntry;
            public boolean isNewCard;
            public int PriceListNum;
            public int PaymentTermsGroupNum;
            public int GroupCode;
            public int SlpCode;



            /**
             * Keys carry a c_ prefix, so for example c_address does not clash with Doc's Address
             * key if both sets are merged into one ContentValues. isNewCard is stored as a
             * Boolean.
             */
            @Override
            public ContentValues getContentValues() {
                ContentValues values = new ContentValues();

                values.put("c_address", Address);
                values.put("c_attachmentEntry", AttachmentEntry);
                values.put("c_cardCode", CardCode);
                values.put("c_cardName", CardName);
                values.put("c_cardType", CardType);
                values.put("c_city", City);
                values.put("c_cntctPrsn", CntctPrsn);
                values.put("c_company_ID", Company_ID);
                values.put("c_creditLimit", CreditLimit);
                values.put("c_discount", Discount);
                values.put("c_eMail", EMail);
                values.put("c_fax", Fax);
                values.put("c_free_Text", Free_Text);
                values.put("c_groupCode", GroupCode);
                values.put("c_mailAddres", MailAddres);
                values.put("c_notes", Notes);
                values.put("c_paymentTermsGroupNum", PaymentTermsGroupNum);
                values.put("c_phone1", Phone1);
                values.put("c_phone2", Phone2);
                values.put("c_picture", Picture);
                values.put("c_priceListNum", PriceListNum);
                values.put("c_series", Series);
                values.put("c_slpCode", SlpCode);
                values.put("c_street", Street);
                values.put("c_zipCode", ZipCode);
                values.put("c_isNewCard", isNewCard);

                return values;
            }
        }

        /**
         * Serial or lot record with dates kept as strings. Unlike BachList, OnHandQty is a String
         * here, and getContentValues returns null.
         */
        public static class SNList implements Serializable, SavedDocument.IContentValue{

            public String ItemCode;
            public String WhsCode;
            /**
             * OnHandQty is a String here, while it is an int in BachList.
             */
            public String OnHandQty;
            public int SysNumber;
            public String InDate;
            public boolean OnHand;
            public String Location;
            public String SerialNumber;
            public String MnfNum;
            public String LotNumber;
            public String Notes;
            public String ExpieryDate;
            public String MnfDate;
            public String ItemName;
            public String GrnStartDate;
            public String GrnExpieryDate;


            @Override
            public ContentValues getContentValues() {
                return null;
            }
        }

        /**
         * One document line, which is either an item or, when isSpecialLine is true, a special
         * text line. getContentValues gives one row holding both the item fields and the
         * special-line fields.
         */
        public static class ItemList  implements Serializable, SavedDocument.IContentValue{


            public int UMEntry;
            public String UMName;
            public int LineNum;
            public double ItemNetoPrice;
            public String Currency;
            public int ItemGroupId;
            public String ItemName;
            public double PackFactor;
            public double Weight;
            public int FactorNum;
            public double ItemPrice;
            public String ItemImageLink;
            public int AtcEntry;
            public double Rate;
            public double LineTotal;
            public String ItemType;
            public String ItemCode;
            public double DiscountPercent;
            public String ItemFName;
            public String ItemBarCode;
            public int PriceListCode;
            public double Quantity;
            public double PriceBefDi;

            /**
             * Bin allocations are not included in this line's ContentValues.
             * BinAlloctionsOut.getContentValues returns null.
             */
            public List<BinAlloctionsOut> BinAlloctionsOut;

            public boolean BC;
            public double QtyPerPackage;
            public boolean SN;
            public boolean UseBaseUnits;
            public String LineStatus;
            public String Prprty;
            public boolean IsTargetDraft;
            public int FactorNew;
            public String FreeTxt;
            public double NoOfPacks;
            public String PQTReqDate;
            public double PQTReqQty;
            public String ShipDate;
            public int BaseEntry;
            public int BaseLine;
            public int BaseType;
            /**
             * Marks the row as a special text line, for which LineText, LineType and AftLineNum
             * hold the content. It is false for a normal item.
             */
            public boolean isSpecialLine = false;
            public String itemUDF;
            public String LineText;
            public String LineType;
            public int AftLineNum;
            public String SubTotal;
            public int WgtId;
            public double Wgt;
            public boolean selected;
            public boolean isCopyTo;
            public String promoteFromWhichItem;

            public static class BinAlloctionsOut implements Serializable, SavedDocument.IContentValue {

                public double Quantity;
                public int AbsEntry;


                @Override
                public ContentValues getContentValues() {
                    return null;
                }
            }


            /**
             * Base and line identifiers use SDDBConstants keys, and the other columns use literal
             * names. Some fields are left out of the row, among them ItemNetoPrice, Weight,
             * BaseEntry-free text such as itemUDF, and BinAlloctionsOut.
             */
            @Override
            public ContentValues getContentValues() {
                ContentValues values = new ContentValues();


                values.put(SDDBConstants.baseEntry, BaseEntry);
                values.put(SDDBConstants.baseLine, BaseLine);
                values.put(SDDBConstants.baseType, BaseType);
                values.put(SDDBConstants.lineNum, LineNum);

                values.put("atcEntry", AtcEntry);
                values.put("bc", BC);
                values.put("currency", Currency);
                values.put("discountPercent", DiscountPercent);
                values.put("factorNum", FactorNum);
                values.put("itemBarCode", ItemBarCode);
                values.put("itemCode", ItemCode);
                values.put("itemFName", ItemFName);
                values.put("itemGroupId", ItemGroupId);
                values.put("itemImageLink", ItemImageLink);
                values.put("itemName", ItemName);
                values.put("itemPrice", ItemPrice);
                values.put("itemType", ItemType);
                values.put("lineStatus", LineStatus);
                values.put("lineTotal", LineTotal);
                values.put("packFactor", PackFactor);
                values.put("priceBefDi", PriceBefDi);
                values.put("priceListCode", PriceListCode);
                values.put("prprty", Prprty);
                values.put("qtyPerPackage", QtyPerPackage);
                values.put("quantity", Quantity);
                values.put("rate", Rate);
                values.put("sn", SN);
                values.put("uMEntry", UMEntry);
                values.put("uMName", UMName);
                values.put("useBaseUnits", UseBaseUnits);
                // The "weight" column is filled from Wgt, not from the Weight field, so Weight is
                // lost when a line is saved this way.
                values.put("weight", Wgt);

                values.put("factorNew", FactorNew);
                values.put("freeTxt", FreeTxt);
                values.put("isTargetDraft", IsTargetDraft);
                values.put("noOfPacks", NoOfPacks);
                values.put("pQTReqDate", PQTReqDate);
                values.put("pQTReqQty", PQTReqQty);
                values.put("shipDate", ShipDate);

                values.put("isSpecialLine", isSpecialLine);

                //sp line items
                values.put("AftLineNum", AftLineNum);
                values.put("LineText", LineText);
                values.put("LineType", LineType);

                // SubTotal is a String, so it is stored as text and not as a number.
                values.put("subtotal", SubTotal);
                values.put("weight_id", WgtId);
                values.put("selected", selected);
                values.put("is_copy_to", isCopyTo);
                values.put("promote_item", promoteFromWhichItem);

                return values;
            }
        }
    }

    /**
     * Company header details for the document. There is no conversion to ContentValues and no
     * behaviour beyond holding values.
     */
    public static class CompanyDTL implements Serializable{

        public String CompnyName;
        public String Phone1;
        public String Fax;
        public String CompnyAddr;
        public String TaxIdNum;
    }
}
