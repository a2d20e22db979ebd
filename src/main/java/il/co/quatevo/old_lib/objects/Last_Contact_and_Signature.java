/*
 * Holds the signer's name, phone, id and note together with a card code and three email addresses,
 * and maps them to ContentValues for storage.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Each field is set only through its setter; nothing in this class fills them from JSON.
 */
public class Last_Contact_and_Signature extends ESObject implements Serializable
{

	private String signer_name;
	private String signer_phone;
	private String signer_id;
	private String signer_note;

	private String card_code;
	private String email;
	private String email_bc;
	private String email_bcc;

	public String getCard_code()
	{
		return card_code;
	}

	public void setCard_code(String card_code)
	{
		this.card_code = card_code;
	}

	public String getEmail()
	{
		return email;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	public String getEmail_bc()
	{
		return email_bc;
	}

	public void setEmail_bc(String email_bc)
	{
		this.email_bc = email_bc;
	}

	public String getEmail_bcc()
	{
		return email_bcc;
	}

	public void setEmail_bcc(String email_bcc)
	{
		this.email_bcc = email_bcc;
	}

	public String getSigner_name()
	{
		return signer_name;
	}

	public void setSigner_name(String signer_name)
	{
		this.signer_name = signer_name;
	}

	public String getSigner_phone()
	{
		return signer_phone;
	}

	public void setSigner_phone(String signer_phone)
	{
		this.signer_phone = signer_phone;
	}

	public String getSigner_id()
	{
		return this.signer_id;
	}

	public void setSigner_id(String signer_id)
	{
		this.signer_id = signer_id;
	}

	public String getSigner_note()
	{
		return signer_note;
	}

	public void setSigner_note(String signer_note)
	{
		this.signer_note = signer_note;
	}

	@Override
	public boolean parcelJSONObject(String json)
	{
		return false;
	}

	@Override
	public ContentValues getContentValues()
	{
		// A field that was never set is still put under its key, with a null value, so the
		// resulting ContentValues always carries all eight keys.
		ContentValues cv = new ContentValues();
		// The four signer fields use keys starting with "signend_" rather than matching the field
		// names, so any table or reader of these values must use these exact strings.
		cv.put("signend_name", signer_name);
		cv.put("signend_phone", signer_phone);
		cv.put("signend_id", signer_id);
		cv.put("signend_note", signer_note);
		cv.put("card_code", card_code);
		cv.put("email", email);
		cv.put("email_bc", email_bc);
		cv.put("email_bcc", email_bcc);
		return cv;
	}

	@Override
	public JSONObject createJSONObject() {
		return null;
	}
}
