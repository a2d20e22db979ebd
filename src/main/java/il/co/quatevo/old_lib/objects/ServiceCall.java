/*
 * Models one service call: customer, item and serial numbers, status, technician, address, and
 * start, end, create and close dates and times. createJSONObject writes only the fields that hold
 * a value, and parcelJSONObject reads only the keys that are present, so a round trip leaves
 * absent fields at their previous values. parcelJSONObject also reshapes StartTime and EndTime to
 * HH:MM. getContentValues returns null, so this type yields no database row.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceCall extends ESObject implements Serializable{

	private String cardCode;
	private boolean disp_in_cal;
	private String endDate;
	private String startDate;
	private int callID;
	private String closeDate;
	private String startTime;
	private String endTime;
	private int contctCode;
	private String createDate;
	private String custmrName;
	private String descrption;
	private String internalSN;
	private String itemCode;
	private String subject;
	private String itemName;
	private String resolution;
	private String statusName;
	private String manufactorSN;
	private int statusCode;
	private String Street;
	private String City;
	private int technicianCode;
	private int ActEntry;
	private int DocNum;
	/**
	 * collapse and section live only in memory and in Java serialization; neither JSON method
	 * reads or writes them.
	 */
	private boolean collapse;
	public boolean section;
	
	public String getCardCode() {
		return cardCode;
	}
	
	public void setCardCode(String cardCode) {
		this.cardCode = cardCode;
	}
	
	public boolean isDisp_in_cal() {
		return disp_in_cal;
	}
	
	public void setDisp_in_cal(boolean disp_in_cal) {
		this.disp_in_cal = disp_in_cal;
	}
	
	public String getEndDate() {
		return endDate;
	}
	
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	
	/**
	 * Returns "" instead of null, as getCustmrName, getSubject and getManufactorSN also do; the
	 * other String getters can return null.
	 */
	public String getStartDate() {
		
		return startDate == null ? "":startDate;
	}
	
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	
	public int getCallID() {
		return callID;
	}
	
	public void setCallID(int callID) {
		this.callID = callID;
	}
	
	public String getStartTime() {
		return startTime;
	}
	
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	
	public String getEndTime() {
		return endTime;
	}
	
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	
	public String getCloseDate() {
		return closeDate;
	}
	
	public void setCloseDate(String closeDate) {
		this.closeDate = closeDate;
	}
	
	public int getContctCode() {
		return contctCode;
	}
	
	public void setContctCode(int contctCode) {
		this.contctCode = contctCode;
	}
	
	public String getCreateDate() {
		return createDate;
	}
	
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	
	public String getCustmrName() {
		return custmrName == null ? "" : custmrName;
	}
	
	public void setCustmrName(String custmrName) {
		this.custmrName = custmrName;
	}
	
	public String getDescrption() {
		return descrption;
	}
	
	public void setDescrption(String descrption) {
		this.descrption = descrption;
	}
	
	public String getInternalSN() {
		return internalSN;
	}
	
	public void setInternalSN(String internalSN) {
		this.internalSN = internalSN;
	}
	
	public String getItemCode() {
		return itemCode;
	}
	
	public void setItemCode(String itemCode) {
		this.itemCode = itemCode;
	}
	
	public String getSubject() {
		return subject == null? "": subject;
	}
	
	public void setSubject(String subject) {
		this.subject = subject;
	}
	
	public String getItemName() {
		return itemName;
	}
	
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
	
	public String getResolution() {
		return resolution;
	}
	
	public void setResolution(String resolution) {
		this.resolution = resolution;
	}
	
	public String getStatusName() {
		return statusName;
	}
	
	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}
	
	public String getManufactorSN() {
		return manufactorSN == null ? "" : manufactorSN;
	}
	
	public void setManufactorSN(String manufactorSN) {
		this.manufactorSN = manufactorSN;
	}
	
	public int getStatusCode() {
		return statusCode;
	}
	
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
	
	public String getStreet() {
		return Street;
	}
	
	public void setStreet(String street) {
		Street = street;
	}
	
	public String getCity() {
		return City;
	}
	
	public void setCity(String city) {
		City = city;
	}
	
	public int getTechnicianCode() {
		return technicianCode;
	}
	
	public void setTechnicianCode(int technicianCode) {
		this.technicianCode = technicianCode;
	}

	


	
	public int getActEntry() {
		return ActEntry;
	}

	public void setActEntry(int actEntry) {
		ActEntry = actEntry;
	}

	public int getDocNum() {
		return DocNum;
	}

	public void setDocNum(int docNum) {
		DocNum = docNum;
	}
	
	public boolean isCollapse() {
		return collapse;
	}

	public void setCollapse(boolean collapse) {
		this.collapse = collapse;
	}

	@Override
	public JSONObject createJSONObject() {
		// Each string is written only when non-null and non-empty, each int only when non-zero,
		// and DisplInCal only when true. A parser reading the result therefore keeps its own
		// values for every left-out field.
		JSONObject serviceCallObj = new JSONObject();
		try {
			if(cardCode != null && !cardCode.equals(""))
				serviceCallObj.put("CardCode", cardCode);
			
        	if(disp_in_cal)
				serviceCallObj.put("DisplInCal", true);
			
        	if(endDate != null && !endDate.equals(""))
				serviceCallObj.put("EndDate", endDate);
			
        	if(endTime != null && !endTime.equals(""))
				serviceCallObj.put("EndTime", endTime);
			
        	if(startDate != null && !startDate.equals(""))
				serviceCallObj.put("StartDate", startDate);
			
        	if(startTime != null && !startTime.equals(""))
				serviceCallObj.put("StartTime", startTime);
			
        	if(statusCode != 0)
				serviceCallObj.put("StatusID", statusCode);
			
        	if(statusName != null && !statusName.equals(""))
				serviceCallObj.put("StatusName", statusName);
			
        	// technicianCode is the one field tested against -200 rather than 0, so a code of 0,
        	// the default for a new object, is still written.
        	if(technicianCode != -200)
				serviceCallObj.put("TechnicianCode", technicianCode);
			
        	// Key casing is mixed (StatusID and TechnicianCode, but callID and contctCode), and
        	// each name must stay identical to the one parcelJSONObject reads.
        	if(callID != 0)
				serviceCallObj.put("callID", callID);
			
        	if (closeDate != null && !closeDate.equals(""))
        		serviceCallObj.put("closeDate", closeDate);
			
        
        	if(contctCode != 0)
				serviceCallObj.put("contctCode", contctCode);
			
        	if(createDate != null && !createDate.equals(""))
				serviceCallObj.put("createDate", createDate);
			
        	if(custmrName != null && !custmrName.equals(""))
				serviceCallObj.put("custmrName", custmrName);
			
        	if(descrption != null && !descrption.equals(""))
				serviceCallObj.put("descrption", descrption);
			
        	if(internalSN != null && !internalSN.equals(""))
				serviceCallObj.put("internalSN", internalSN);
			
        	if(itemCode != null && !itemCode.equals(""))
				serviceCallObj.put("itemCode", itemCode);
			
        	if(itemName != null && !itemName.equals(""))
				serviceCallObj.put("itemName", itemName);
			
        	if(manufactorSN != null && !manufactorSN.equals(""))
				serviceCallObj.put("manufactorSN", manufactorSN);
			
        	if(resolution != null && !resolution.equals(""))
				serviceCallObj.put("resolution", resolution);
			
        	if(subject != null && !subject.equals(""))
				serviceCallObj.put("subject", subject);
			
        	if(Street != null && !Street.equals(""))
				serviceCallObj.put("Street", Street);
			
        	if(City != null && !City.equals(""))
				serviceCallObj.put("City", City);	
		
		} catch (JSONException e) {
			// Any JSONException returns null rather than a partly filled object, so
			// ServiceCallsList.createJSONObject can put a null entry into its array.
			return null;
		}
		return serviceCallObj;
	}

	@Override
	public boolean parcelJSONObject(String jsonStr) {
		try {
			// Every key is guarded by has(), so a missing key leaves its field as it was and
			// parsing into an existing object merges over it. A key that is present but of the
			// wrong type still throws, ending the parse with false with earlier fields already
			// assigned.
			JSONObject serviceCallObj = new JSONObject(jsonStr);
			
			if (serviceCallObj.has("CardCode")) 
				cardCode = serviceCallObj.getString("CardCode");
			
			// The extra isNull check is needed because getBoolean throws on a JSON null, which
			// would fail the whole parse.
			if (serviceCallObj.has("DisplInCal") && !serviceCallObj.isNull("DisplInCal")) 
				disp_in_cal = serviceCallObj.getBoolean("DisplInCal");
			
			if (serviceCallObj.has("EndDate")) 
				endDate = serviceCallObj.getString("EndDate");
			
			if (serviceCallObj.has("StartDate")) 
				startDate = serviceCallObj.getString("StartDate");
			
			if (serviceCallObj.has("callID")) 
				callID = serviceCallObj.getInt("callID");
			
			if (serviceCallObj.has("closeDate")) 
				closeDate = serviceCallObj.getString("closeDate");
			
			if (serviceCallObj.has("contctCode")) 
				contctCode = serviceCallObj.getInt("contctCode");
			
			if (serviceCallObj.has("subject")) 
				subject = serviceCallObj.getString("subject");
			
			if (serviceCallObj.has("StartTime")) 
				startTime = serviceCallObj.getString("StartTime");
			//format time
			if (startTime != null) {
				// Left-pads with zeros to four characters, then inserts a colon after the second
				// if still shorter than five: "930" becomes "0930" then "09:30", and "5" becomes
				// "00:05". This runs even when StartTime is absent, so a value parsed earlier is
				// reformatted, which is harmless because an already formatted "09:30" has length 5
				// and is left unchanged.
				while(startTime.length() < 4)
					startTime = "0" + startTime;
				// A four-character value is treated as HHMM; strings of five or more characters
				// pass through as received.
				if (startTime.length() < 5) 
					startTime = startTime.substring(0, 2) + ":" + startTime.substring(2, 4);
			}
			
			if (serviceCallObj.has("EndTime")) 
				endTime = serviceCallObj.getString("EndTime");
			//format time
			if (endTime != null) {
				// Same padding and colon insertion as for startTime, e.g. "1700" becomes "17:00".
				while(endTime.length() < 4)
					endTime = "0" + endTime;
				if (endTime.length() < 5) 
					endTime = endTime.substring(0, 2) + ":" + endTime.substring(2, 4);
			}
			
			if (serviceCallObj.has("createDate")) 
				createDate = serviceCallObj.getString("createDate");
			
			if (serviceCallObj.has("custmrName")) 
				custmrName = serviceCallObj.getString("custmrName");
			
			if (serviceCallObj.has("descrption")) 
				descrption = serviceCallObj.getString("descrption");
			
			if (serviceCallObj.has("internalSN")) 
				internalSN = serviceCallObj.getString("internalSN");
			
			if (serviceCallObj.has("itemCode")) 
				itemCode = serviceCallObj.getString("itemCode");
			
			if (serviceCallObj.has("itemName")) 
				itemName = serviceCallObj.getString("itemName");
			
			if (serviceCallObj.has("StatusName")) 
				statusName = serviceCallObj.getString("StatusName");
			
			// The JSON key StatusID fills statusCode, matching the key createJSONObject writes.
			if (serviceCallObj.has("StatusID")) 
				statusCode = serviceCallObj.getInt("StatusID");
			
			if (serviceCallObj.has("resolution")) 
				resolution = serviceCallObj.getString("resolution");
			
			if (serviceCallObj.has("manufactorSN")) 
				manufactorSN = serviceCallObj.getString("manufactorSN");
			
			if (serviceCallObj.has("TechnicianCode")) 
				technicianCode = serviceCallObj.getInt("TechnicianCode");
			
			if (serviceCallObj.has("Street")) 
				Street = serviceCallObj.getString("Street");
			
			if (serviceCallObj.has("City")) 
				City = serviceCallObj.getString("City");

			
			// optInt keeps the current value when the key is missing or not a number, so these two
			// never fail the parse. createJSONObject never writes them.
			ActEntry = serviceCallObj.optInt("ActEntry", ActEntry);
			DocNum = serviceCallObj.optInt("DocNum", DocNum);

		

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
