/*
 * Turns a server's JSON list of documents into DocumentCopy entries, and lets each entry move
 * between Android components by Parcel or by Java serialization. DocumentCopyList.parcelJSONObject
 * first checks the "Error" object, then turns each element of "Doc_list" back into text and passes
 * it to DocumentCopy.parcelJSONObject, adding the result to the held list. DocumentCopy writes its
 * fields in writeToParcel and reads them in its Parcel constructor in one fixed order. That order
 * is a shared contract, so a field added to one side must be added at the same position on the
 * other.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentCopyList  implements Serializable {

    /**
     * Both the constructor and the setter keep the caller's list by reference without copying it,
     * so the list that getDoc_list returns is the same list that parcelJSONObject appends to.
     */
    private ArrayList<DocumentCopy> Doc_list;

    /**
     * Pass a non-null list if parcelJSONObject will be called later. A null list causes a
     * NullPointerException on the first add, and the method does not catch it.
     */
    public DocumentCopyList(ArrayList<DocumentCopy> doc_list) {
        Doc_list = doc_list;
    }

    public DocumentCopyList() {
        Doc_list = new ArrayList<>();
    }

    public ArrayList<DocumentCopy> getDoc_list() {
        return Doc_list;
    }

    public void setDoc_list(ArrayList<DocumentCopy> doc_list) {
        Doc_list = doc_list;
    }

    /**
     * Returns false on malformed text, on a missing "Error" or "Doc_list", or on a non-zero
     * ErrorCode. Entries are appended to whatever the list already holds, so parsing the same
     * response twice gives every document twice. If an element of "Doc_list" is not an object, the
     * entries added before it stay in the list even though the method returns false.
     */
    public boolean parcelJSONObject(String jsonString) {

        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            JSONObject err = jsonObject.getJSONObject("Error");

            int errorCode = err.getInt("ErrorCode");
            // For example, with {"Error":{"ErrorCode":3},...} the method returns false here,
            // before "Doc_list" is read, and the list is left unchanged. Only 0 goes on to
            // parsing.
            if(errorCode != 0)
                return false;

            JSONArray jsonArray = jsonObject.getJSONArray("Doc_list");

            for(int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                DocumentCopy documentCopy = new DocumentCopy();
                // The result of this call is not checked. An entry missing a required key is still
                // added, holding only the fields that were read before that key.
                documentCopy.parcelJSONObject(object.toString());
                Doc_list.add(documentCopy);
            }

            return true;

        } catch (JSONException e) {
            return false;
        }
    }


    /**
     * One document summary row. It is filled either from a JSON object by parcelJSONObject or from
     * a Parcel through CREATOR, and it carries two view-state flags, isSelected and collapse, that
     * do not come from JSON.
     */
    public static class DocumentCopy extends ESObject implements Parcelable,Serializable {

        private int DocNum;
        private String DocType;
        private String DocDate;
        private double DocTotal;
        private double VatSum;
        private int AtcEntry;
        private String CardCode;
        private String CardName;
        private String DocStatus;
        private String DocDueDate;
        private String Comments;
        private String NumAtCard;
        private String Ref2;
        private String TargetDraftDocument;

        /**
         * isSelected and collapse are never read from JSON. They start false and change only
         * through their setters or a Parcel, and both are written to the Parcel so they survive
         * being passed between components.
         */
        private boolean isSelected;
        private boolean IsModifyDraft;
        private boolean IsConfirmed;
        /**
         * Public, unlike the other fields, and filled from a required JSON key.
         */
        public int Territory;
        private boolean collapse;

        public DocumentCopy() {
        }

        public String getCardCode() {
            return CardCode;
        }

        public void setCardCode(String cardCode) {
            CardCode = cardCode;
        }

        public String getCardName() {
            return CardName;
        }

        public void setCardName(String cardName) {
            CardName = cardName;
        }

        public String getDocDate() {
            return DocDate;
        }

        public void setDocDate(String docDate) {
            DocDate = docDate;
        }

        public int getDocNum() {
            return DocNum;
        }

        public void setDocNum(int docNum) {
            DocNum = docNum;
        }

        public String getDocType() {
            return DocType;
        }

        public void setDocType(String docType) {
            DocType = docType;
        }

        public double getDocTotal() {
            return DocTotal;
        }

        public void setDocTotal(double docTotal) {
            DocTotal = docTotal;
        }

        public double getVatSum() {
            return VatSum;
        }

        public void setVatSum(double vatSum) {
            VatSum = vatSum;
        }

        public int getAtcEntry() {
            return AtcEntry;
        }

        public void setAtcEntry(int atcEntry) {
            AtcEntry = atcEntry;
        }

        public String getDocStatus() {
            return DocStatus;
        }

        public void setDocStatus(String docStatus) {
            DocStatus = docStatus;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }

        public boolean isModifyDraft() {
            return IsModifyDraft;
        }

        public void setModifyDraft(boolean modifyDraft) {
            IsModifyDraft = modifyDraft;
        }

        public String getDocDueDate() {
            return DocDueDate;
        }

        public void setDocDueDate(String docDueDate) {
            DocDueDate = docDueDate;
        }

        public String getComments() {
            return Comments;
        }

        public void setComments(String comments) {
            Comments = comments;
        }

        public String getNumAtCard() {
            // Returns "" instead of null. This matters for an object built by the no-argument
            // constructor or by a Parcel that held null, because the JSON path already stores "".
            return NumAtCard == null ? "" : NumAtCard;
        }

        public void setNumAtCard(String numAtCard) {
            NumAtCard = numAtCard;
        }

        public String getRef2() {
            return Ref2;
        }

        public void setRef2(String ref2) {
            Ref2 = ref2;
        }

        public boolean isConfirmed() {
            return IsConfirmed;
        }

        public void setConfirmed(boolean confirmed) {
            IsConfirmed = confirmed;
        }

        public String getTargetDraftDocument() {
            // Turns the literal text "null" into "", while a real null is returned unchanged. For
            // example, a stored "null" gives "" and a stored null gives null.
            return TargetDraftDocument != null && TargetDraftDocument.equals("null") ? "" : TargetDraftDocument;
        }

        public void setTargetDraftDocument(String targetDraftDocument) {
            TargetDraftDocument = targetDraftDocument;
        }

        public boolean isCollapse() {
            return collapse;
        }

        public void setCollapse(boolean collapse) {
            this.collapse = collapse;
        }


        @Override
        public boolean parcelJSONObject(String jsonString) {

            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                CardCode = jsonObject.getString("CardCode");
                CardName = jsonObject.getString("CardName");
                DocDate = jsonObject.getString("DocDate");
                DocNum = jsonObject.getInt("DocNum");
                DocType = jsonObject.getString("DocType");
                VatSum = jsonObject.getDouble("VatSum");
                DocTotal = jsonObject.getDouble("DocTotal");
                AtcEntry = jsonObject.getInt("AtcEntry");
                DocStatus = jsonObject.getString("DocStatus");
                // The draft flag is read from the JSON key "IsDraft" and defaults to false when
                // that key is absent.
                IsModifyDraft = jsonObject.optBoolean("IsDraft",false);
                DocDueDate = jsonObject.optString("DocDueDate");
                IsConfirmed = jsonObject.optBoolean("IsConfirmed");
                Comments = jsonObject.optString("Comments", "");
                NumAtCard = jsonObject.optString("NumAtCard", "");
                // isNull is true both for a missing key and for a JSON null, so either case stores
                // "" and never the text "null".
                Ref2 = (!jsonObject.isNull("Ref2")) ? jsonObject.optString("Ref2") : "";
                TargetDraftDocument = jsonObject.optString("TargetDraftDocument", "");
                // Read last, so a response without "Territory" returns false even though every
                // other field has already been filled.
                Territory = jsonObject.getInt("Territory");

                return true;

            } catch (JSONException e) {
                return false;
            }
        }

        @Override
        public String toString() {
            // Only a subset of the fields appears here, spread over three lines. DocTotal,
            // DocStatus and the flags are left out.
            return CardCode +" "+ CardName + "\n"
                    +DocDate + "\n"
                    +DocNum +" "+ DocType +" "+VatSum +" "+AtcEntry;
        }


        /**
         * Reads in exactly the order that writeToParcel writes. Booleans come back from ints,
         * where any positive value is true, to match the 1 and 0 written out.
         */
        protected DocumentCopy(Parcel in) {
            CardCode = in.readString();
            CardName = in.readString();
            DocDate = in.readString();
            DocNum = in.readInt();
            DocType = in.readString();
            VatSum = in.readDouble();
            DocTotal = in.readDouble();
            AtcEntry = in.readInt();
            DocStatus = in.readString();
            isSelected = in.readInt() > 0;
            IsModifyDraft = in.readInt() > 0;
            DocDueDate = in.readString();
            Comments = in.readString();
            NumAtCard = in.readString();
            Ref2 = in.readString();
            TargetDraftDocument = in.readString();
            IsConfirmed = in.readInt() > 0;
            collapse = in.readInt() > 0;
            Territory = in.readInt();
        }


        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Each boolean is written as 1 or 0. Because the constructor reads positionally,
         * reordering any line here without doing the same there shifts every later field.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(CardCode);
            dest.writeString(CardName);
            dest.writeString(DocDate);
            dest.writeInt(DocNum);
            dest.writeString(DocType);
            dest.writeDouble(VatSum);
            dest.writeDouble(DocTotal);
            dest.writeInt(AtcEntry);
            dest.writeString(DocStatus);
            dest.writeInt(isSelected ? 1 : 0);
            dest.writeInt(IsModifyDraft ? 1 : 0);
            dest.writeString(DocDueDate);
            dest.writeString(Comments);
            dest.writeString(NumAtCard);
            dest.writeString(Ref2);
            dest.writeString(TargetDraftDocument);
            dest.writeInt(IsConfirmed ? 1: 0);
            dest.writeInt(collapse ? 1: 0);
            dest.writeInt(Territory);
        }

        @Override
        public JSONObject createJSONObject() {
            return null;
        }

        @Override
        public ContentValues getContentValues() {
            return null;
        }

        /**
         * Android's Parcelable contract needs a public static CREATOR. It rebuilds an entry
         * through the protected Parcel constructor.
         */
        public static final Parcelable.Creator<DocumentCopy> CREATOR = new Parcelable.Creator<DocumentCopy>() {
            public DocumentCopy createFromParcel(Parcel in) {
                return new DocumentCopy(in);
            }

            public DocumentCopy[] newArray(int size) {
                return new DocumentCopy[size];
            }
        };
    }
}
