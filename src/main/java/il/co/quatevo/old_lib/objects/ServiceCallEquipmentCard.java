/*
 * Holds an equipment card's item code, internal serial number and manufacturer serial number, set
 * either through the constructor or from JSON by parcelJSONObject. createJSONObject and
 * getContentValues both return null, so data only flows into this type.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceCallEquipmentCard extends ESObject {

	private String itemCode;
	private String internalSN;
	private String manufactorSN;
	
	public ServiceCallEquipmentCard() {
	}
	
	public ServiceCallEquipmentCard(String itemCode, String internalSN,
			String manufactorSN) {
		super();
		this.itemCode = itemCode;
		this.internalSN = internalSN;
		this.manufactorSN = manufactorSN;
	}
	
	public String getItemCode() {
		return itemCode;
	}
	public void setItemCode(String itemCode) {
		this.itemCode = itemCode;
	}
	public String getInternalSN() {
		return internalSN;
	}
	public void setInternalSN(String internalSN) {
		this.internalSN = internalSN;
	}
	public String getManufactorSN() {
		return manufactorSN;
	}
	public void setManufactorSN(String manufactorSN) {
		this.manufactorSN = manufactorSN;
	}

	
	@Override
	public JSONObject createJSONObject() {
		return null;
	}

	@Override
	public boolean parcelJSONObject(String jsonStr){
		try {
			// All three keys are required; note the capitalised ItemCode beside the lowercase
			// internalSN and manufactorSN. A missing key returns false after the earlier fields
			// were assigned.
			JSONObject equipmentCardObj = new JSONObject(jsonStr);
			
			itemCode = equipmentCardObj.getString("ItemCode");
			internalSN = equipmentCardObj.getString("internalSN");
			manufactorSN = equipmentCardObj.getString("manufactorSN");
			
		} catch (JSONException e) {
			return false;
		}
		return true;
	}


	@Override
	public ContentValues getContentValues() {
		return null;
	}

	
}
