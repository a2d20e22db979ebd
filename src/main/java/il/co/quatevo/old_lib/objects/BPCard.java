/*
 * Holds one business-partner card and converts it between three forms: a JSON request from
 * createJSONObject(token), a JSON response read by parcelJSONObject, and an Android ContentValues
 * row from getContentValues. Parsing overwrites the public fields in place, so an instance is
 * created empty, filled, and then handed to either writer. Some keys differ between the forms: the
 * credit limit is read from "CreditLimit" but written as "CreditLine", and the row keeps ValidFor
 * only as the bpNotActive flag. Three nested Gson envelopes read a "BP_List" array of cards,
 * suppliers or leads, each next to an "Error" object.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

import il.co.quatevo.db.QuateVo.entities.Lids;
import il.co.quatevo.db.QuateVo.entities.Suppliers;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BPCard implements Serializable {
	public int _id;
	
	public String CardCode;
	
	public String CardName;

	public String CardType;
	
	public String Company_ID;

	public String Address;
	
	public String ZipCode;
	
	public String MailAddres;
	
	public String EMail;
	
	public String Phone1;
	
	public String Phone2;
	
	public String Fax;
	
	public String CntctPrsn;
	
	public String Notes;
	
	public double CreditLimit;
	
	public String Discount;
	
	public int PriceListNum;
	
    
    public String Free_Text;

    public String Cellular;
	

    public String Picture;
    
    public String PaymentTermsGroupNum;

    /**
     * Not filled by parcelJSONObject and not written by either writer; only the setter changes it.
     */
    private String PaymentTermsGroupName;
     
	
	/**
	 * Set only through its setter; none of the three conversions read or write it.
	 */
	private boolean isBPCatalogNumEmpty;

	/**
	 * Derived in parcelJSONObject from ValidFor; true only when ValidFor is "N" in any letter
	 * case.
	 */
	private boolean bpNotActive;

	/**
	 * Held only in memory; absent from the JSON and the row forms.
	 */
	private boolean isMarked;

	public int AttachmentEntry;
	

	public int GroupCode;

	public String Prprty;

	/**
	 * Like supplier below, changed only through the setter and never serialized here.
	 */
	private boolean lead;
	
	private boolean supplier;

	public String lastSync;
	
	/**
	 * A null value is sent as "Y" by createJSONObject; a response without the key leaves it ""
	 * instead.
	 */
	public String ValidFor;

	/**
	 * Read from JSON and sent back, but never stored in the ContentValues row.
	 */
	private String City;

	public int SlpCode;

	/**
	 * A value of 0 counts as unset, and createJSONObject then leaves out the "Series" key.
	 */
	private int series;

	public BPCard() {
		
	}

	public BPCard(String cardCode, String cardName, String cardType) {
		super();

		CardCode = cardCode;
		CardName = cardName;
		CardType = cardType;
	}

	public boolean isBPCatalogNumEmpty() {
		return isBPCatalogNumEmpty;
	}

	public void setBPCatalogNumEmpty(boolean isBPCatalogNumEmpty) {
		this.isBPCatalogNumEmpty = isBPCatalogNumEmpty;
	}

	public String getCardCode() {
		return CardCode;
	}
	
	/**
	 * Two lines, the name and then code and type, e.g. "Name\nC100 C". Null fields print as "null"
	 * because Java string concatenation converts them that way.
	 */
	public String toString()
	{
		return CardName + "\n" + CardCode + " " + CardType;
	}


	public void setCardCode(String cardCode) {
		CardCode = cardCode;
	}

	/**
	 * Only this getter maps a null name to ""; the field itself, toString and both writers still
	 * see null.
	 */
	public String getCardName() {
		if(CardName == null)
		{
			return "";
		}
		return CardName;
	}

	public void setCardName(String cardName) {
		CardName = cardName;
	}

	public String getCardType() {
		return CardType;
	}

	public void setCardType(String cardType) {
		CardType = cardType;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}

	public String getZipCode() {
		return ZipCode;
	}

	public void setZipCode(String zipCode) {
		ZipCode = zipCode;
	}

	public String getMailAddres() {
		return MailAddres;
	}

	public void setMailAddres(String mailAddres) {
		MailAddres = mailAddres;
	}

	public String getEMail() {
		return EMail;
	}

	public void setEMail(String e_mail) {
		EMail = e_mail;
	}

	public String getPhone1() {
		return Phone1;
	}

	public void setPhone1(String phone1) {
		Phone1 = phone1;
	}

	public String getPhone2() {
		return Phone2;
	}

	public void setPhone2(String phone2) {
		Phone2 = phone2;
	}

	public String getFax() {
		return Fax;
	}

	public void setFax(String fax) {
		Fax = fax;
	}

	public String getCntctPrsn() {
		return CntctPrsn;
	}

	public void setCntctPrsn(String cntctPrsn) {
		CntctPrsn = cntctPrsn;
	}

	public String getNotes() {
		return Notes;
	}

	public void setNotes(String notes) {
		Notes = notes;
	}

	public double getCreditLimit() {
		return CreditLimit;
	}

	public void setCreditLimit(double creditLimit) {
		CreditLimit = creditLimit;
	}

	public String getDiscount() {
		return Discount;
	}

	public void setDiscount(String discount) {
		Discount = discount;
	}

	public int getPriceListNum() {
		return PriceListNum;
	}

	public void setPriceListNum(int priceListNum) {
		PriceListNum = priceListNum;
	}

    public String getFree_Text() {
        return Free_Text;
    }

    public void setFree_Text(String free_Text) {
        Free_Text = free_Text;
    }

    public String getPicture() {
        return Picture;
    }

    public void setPicture(String picture) {
        Picture = picture;
    }

    /**
     * Falls back to "0" only for callers of the getter; the field stays null, so both writers
     * still emit null.
     */
    public String getPaymentTermsGroupNum() {
		if (PaymentTermsGroupNum == null)
			return "0";
        return PaymentTermsGroupNum;
    }

    public void setPaymentTermsGroupNum(String paymentTermsGroupNum) {
        PaymentTermsGroupNum = paymentTermsGroupNum;
    }

	public String getPaymentTermsGroupName() {
		return PaymentTermsGroupName;
	}

	public void setPaymentTermsGroupName(String paymentTermsGroupName) {
		PaymentTermsGroupName = paymentTermsGroupName;
	}

	public int getAttachmentEntry() {
		return AttachmentEntry;
	}

	public void setAttachmentEntry(int attachmentEntry) {
		AttachmentEntry = attachmentEntry;
	}

	public int getSeries() {
		return series;
	}

	public void setSeries(int series) {
		this.series = series;
	}

	/**
	 * Same null-to-"" fallback as getCardName; the stored field is unchanged.
	 */
	public String getCompany_ID() {
		if (Company_ID == null) {
			return "";
		}
		return Company_ID;
	}

	public void setCompany_ID(String company_ID) {
		Company_ID = company_ID;
	}

	public int getSlpCode() {
		return SlpCode;
	}

	public void setSlpCode(int slpCode) {
		SlpCode = slpCode;
	}

	/**
	 * Reads and writes the GroupCode field under a different accessor name.
	 */
	public int getGroup_Code() {
		return GroupCode;
	}

	public void setGroup_Code(int group_code) {
		this.GroupCode = group_code;
	}

	public String getCity() {
		if(City == null){
			return "";
		}
		return City;
	}

	public void setCity(String city) {
		City = city;
	}

	public boolean isLead() {
		return lead;
	}

	public void setLead(boolean lead) {
		this.lead = lead;
	}

	public boolean isSupplier() {
		return supplier;
	}

	public void setSupplier(boolean supplier) {
		this.supplier = supplier;
	}

	public boolean isBpNotActive() {
		return bpNotActive;
	}

	public void setBpNotActive(boolean bpNotActive) {
		this.bpNotActive = bpNotActive;
	}

	public boolean isMarked() {
		return isMarked;
	}

	public void setMarked(boolean isMarked) {
		this.isMarked = isMarked;
	}

	public String getPrprty() {
		return Prprty;
	}

	public void setPrprty(String prprty) {
		Prprty = prprty;
	}

	/**
	 * Returns Business Partner object in JSON format
	 * @return Business Partner object in JSON format
	 */
	public JSONObject createJSONObject(String token)
	{
		// A JSONException from any put is only printed, so the caller still gets the object
		// holding the keys put before the failure.
		JSONObject obj = new JSONObject();
		
		try {
			// org.json removes a key when its value is null, so null fields, including a null
			// token, are left out of the request.
			obj.put("Token", token);
			obj.put("CardCode", CardCode);
			obj.put("CardName", CardName);
			obj.put("CardType", CardType);
			obj.put("Company_ID", Company_ID);
			
			obj.put("Address", Address);
			obj.put("ZipCode", ZipCode);
			obj.put("MailAddres", MailAddres);
			obj.put("EMail", EMail);
			obj.put("Phone1", Phone1);
			obj.put("Phone2", Phone2);
			obj.put("Fax", Fax);
			obj.put("CntctPrsn", CntctPrsn);
			
			obj.put("Notes", Notes);
			obj.put("CreditLine", CreditLimit);
			obj.put("Discount", Discount);
			obj.put("PriceListNum", PriceListNum);
			
			obj.put("Free_Text", Free_Text);
			obj.put("Picture", Picture);
			obj.put("PaymentTermsGroupNum", PaymentTermsGroupNum);
			obj.put("AttachmentEntry", AttachmentEntry);
			// With series 0 this puts null, which drops "Series" from the request. Any other value
			// is sent boxed as an Integer.
			obj.put("Series", series == 0 ? null : series);
			obj.put("SlpCode", SlpCode);
			obj.put("GroupCode", GroupCode);
			obj.put("City", City);
			// A missing ValidFor is sent as "Y" rather than being omitted.
			if(ValidFor != null) {
				obj.put("ValidFor",ValidFor);
			} else {
				obj.put("ValidFor","Y");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return obj;
	}
	
	public boolean parcelJSONObject(String jsonString)
	{
		JSONObject obj;
		try {
			// Every key except ValidFor is required. A missing key throws, and the method returns
			// false, but fields assigned before the throw keep their new values.
			obj = new JSONObject(jsonString);
			
			CardCode = obj.getString("CardCode");
			CardName = obj.getString("CardName");
			CardType = obj.getString("CardType");
			Company_ID = obj.getString("Company_ID");
			
			Address = obj.getString("Address");
			City = obj.getString("City");
			// The city is appended to the address when both are non-empty, e.g. "Street 5" and
			// "Town" give "Street 5 ,Town". createJSONObject then sends this joined address as
			// well as City.
			if ((!Address.isEmpty()) && (!City.isEmpty()))
				Address += " ," + City;
			ZipCode = obj.getString("ZipCode");
			MailAddres = obj.getString("MailAddres");
			EMail = obj.getString("EMail");
			Phone1 = obj.getString("Phone1");
			Phone2 = obj.getString("Phone2");
			Fax = obj.getString("Fax");
			CntctPrsn = obj.getString("CntctPrsn");
			
			Notes = obj.getString("Notes");
			// Read from "CreditLimit", while both writers store the value under "CreditLine".
			CreditLimit = obj.getDouble("CreditLimit");
			Discount = obj.getString("Discount");
			PriceListNum = obj.getInt("PriceListNum");
			
			Free_Text = obj.getString("Free_Text");
			
			Picture = obj.getString("Picture");
			PaymentTermsGroupNum = obj.getString("PaymentTermsGroupNum");
			AttachmentEntry = obj.getInt("AttachmentEntry");
			SlpCode = obj.getInt("SlpCode");
			// Prprty is read here and stored in the row, but createJSONObject does not send it.
			Prprty = obj.getString("Prprty");
			GroupCode = obj.getInt("GroupCode");
			// "N" or "n" marks the card inactive; "Y", "" or any other value leaves it active.
			// Without the key, ValidFor becomes "", so a later createJSONObject sends "" instead
			// of its "Y" default.
			if(obj.has("ValidFor")){
				bpNotActive = obj.getString("ValidFor").equalsIgnoreCase("N");
				ValidFor = obj.getString("ValidFor");
			} else {
				ValidFor = "";
				bpNotActive = false;
			}

			
			return true;
		} catch (JSONException e) {
			return false;
		}
	}
	
	/**
	 * Column names mix snake_case with the JSON spellings. City, series, PaymentTermsGroupName and
	 * the lead, supplier, marked and catalog flags are not stored.
	 */
	public ContentValues getContentValues()
	{
		ContentValues cv = new ContentValues();
		
		cv.put("card_code", CardCode);
		cv.put("card_name", CardName);
		cv.put("card_type", CardType);
		
		cv.put("Address", Address);
		cv.put("ZipCode", ZipCode);
		cv.put("MailAddres", MailAddres);
		cv.put("EMail", EMail);
		cv.put("Phone1", Phone1);
		cv.put("Phone2", Phone2);
		cv.put("Fax", Fax);
		cv.put("CntctPrsn", CntctPrsn);
		
		cv.put("Notes", Notes);
		cv.put("CreditLine", CreditLimit);
		cv.put("Discount", Discount);
		cv.put("PriceListNum", PriceListNum);
		
		
		cv.put("Free_Text", Free_Text);
		cv.put("PaymentTermsGroupNum", PaymentTermsGroupNum);
		cv.put("AttachmentEntry", AttachmentEntry);
		
		cv.put("Picture", Picture);
		cv.put("company_id", Company_ID);
		cv.put("slp_code", SlpCode);
		cv.put("Prprty", Prprty);
		cv.put("bp_group", GroupCode);
		// The valid_for column gets the boolean bpNotActive, so true means inactive; the ValidFor
		// text itself is not stored.
		cv.put("valid_for", bpNotActive);

		
		return cv;
	}


	/**
	 * Gson fills bpCardList from "BP_List" and propertyList from "PrprtysList"; a field whose key
	 * is absent stays null.
	 */
	public static class BPJSONResponse {
		@SerializedName("BP_List")
		private List<BPCard> bpCardList;
		@SerializedName("PrprtysList")
		private List<Property> propertyList;
		@SerializedName("Error")
		private ErrorObject.Error error;

		public List<BPCard> getBpCardList() {
			return bpCardList;
		}

		public ErrorObject.Error getError() {
			return error;
		}

		public List<Property> getPropertyList() {
			return propertyList;
		}
	}

	/**
	 * Uses the same "BP_List" key as BPJSONResponse, so the element type depends on which envelope
	 * class the caller passes to Gson.
	 */
	public static class SuppliersJSONResponse {
		@SerializedName("BP_List")
		private List<Suppliers> suppliersList;
		@SerializedName("Error")
		private ErrorObject.Error error;
		public List<Suppliers> getSuppliersList() {
			return suppliersList;
		}

		public ErrorObject.Error getError() {
			return error;
		}
	}

	/**
	 * A third reading of "BP_List", this time as Lids entries.
	 */
	public static class LidsJSONResponse {
		@SerializedName("BP_List")
		private List<Lids> lidsList;
		@SerializedName("Error")
		private ErrorObject.Error error;

		public List<Lids> getLidsList() {
			return lidsList;
		}

		public ErrorObject.Error getError() {
			return error;
		}
	}

	/**
	 * Returns null; the token-taking overload is the one that builds the JSON.
	 */
	public JSONObject createJSONObject() {
		return null;
	}
}
