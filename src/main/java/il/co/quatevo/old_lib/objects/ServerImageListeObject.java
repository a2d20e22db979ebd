/*
 * Carries the metadata of one image tied to an item code: name, creation date, size and file
 * extension. It converts between three forms: createJSONObject builds a JSONObject,
 * parcelJSONObject fills the fields back from a JSON string, and getContentValues builds a
 * database row. The JSON keys match the field names, while the row uses its own column names and
 * stores ImageSize as file_length. db_id is kept here but goes into neither form.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerImageListeObject extends ESObject{

	//private fields
	private String ItemCode;
	private int db_id;
	private String ImageName;
	private String CreateDate;
	private int ImageSize;
	private String Extention;
	//constructor

	public ServerImageListeObject() {

	}

	/**
	 * Sets every field except ItemCode, which stays null until setItemCode or parcelJSONObject
	 * assigns it.
	 */
	public ServerImageListeObject(int db_id, String imageName, String createDate,
			int imageSize, String extention) {
		super();
		this.db_id = db_id;
		ImageName = imageName;
		CreateDate = createDate;
		ImageSize = imageSize;
		Extention = extention;
	}

	
	/*  getters and setters  */
	
	
	public String getItemCode() {
		return ItemCode;
	}

	public void setItemCode(String itemCode) {
		ItemCode = itemCode;
	}

	@Override
	public int getDb_id() {
		return db_id;
	}

	@Override
	public void setDb_id(int db_id) {
		this.db_id = db_id;
	}

	public String getImageName() {
		return ImageName;
	}

	public void setImageName(String imageName) {
		ImageName = imageName;
	}

	public String getCreateDate() {
		return CreateDate;
	}

	public void setCreateDate(String createDate) {
		CreateDate = createDate;
	}

	public int getImageSize() {
		return ImageSize;
	}

	public void setImageSize(int imageSize) {
		ImageSize = imageSize;
	}

	public String getExtention() {
		return Extention;
	}

	public void setExtention(String extention) {
		Extention = extention;
	}

	@Override
	public JSONObject createJSONObject() {
		// org.json drops a key whose value is null, so with ItemCode unset the object has no
		// ItemCode key, and parcelJSONObject on its text would return false.
		JSONObject imageListObj = new JSONObject();
		try {
			imageListObj.put("ItemCode", ItemCode);
			imageListObj.put("ImageName", ImageName);
			imageListObj.put("CreateDate", CreateDate);
			imageListObj.put("ImageSize", ImageSize);
			imageListObj.put("Extention", Extention);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return imageListObj;
	}

	@Override
	public boolean parcelJSONObject(String jsonStr) {
		// All five keys are required; the first missing or mistyped one ends the parse with false,
		// leaving the fields read before it already assigned.
		try {
			JSONObject imageListObj = new JSONObject(jsonStr);
			ItemCode = imageListObj.getString("ItemCode");
			ImageName = imageListObj.getString("ImageName");
			CreateDate = imageListObj.getString("CreateDate");
			ImageSize = imageListObj.getInt("ImageSize");
			Extention = imageListObj.getString("Extention");
			
			

		} catch (JSONException e) {
			return false;
		
		}
		return true;
	}

	@Override
	public ContentValues getContentValues() {
		ContentValues values;
		values = new ContentValues();
		values.put("item_code", ItemCode);
		values.put("image_name", ImageName);
		values.put("create_date", CreateDate);
		values.put("file_length", ImageSize);
		values.put("extention", Extention);
		
		
		return values;
	}
	
	

}
