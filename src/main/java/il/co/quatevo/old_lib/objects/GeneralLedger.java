/*
 * Holds general-ledger rows parsed from a JSON response. GeneralLedger.parcelJSONObject checks the
 * response's Error.ErrorCode, then passes each element of its GL_list array, turned back into a
 * string, to a new inner GeneralLedgerObject. That object's own parcelJSONObject reads its twelve
 * fields by fixed key. Parsed rows are appended to the list held in GL_list, which callers can
 * supply or replace through the list constructor and the setter.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeneralLedger {
	/**
	 * Stored by reference: a list passed to the constructor or setter is the same list that
	 * parsing appends to.
	 */
	private ArrayList<GeneralLedgerObject> GL_list;
	
	public GeneralLedger() {
		this.GL_list = new ArrayList<GeneralLedgerObject>();
	}
	
	/**
	 * With a null list, parsing a non-empty GL_list throws NullPointerException at add, which the
	 * JSONException handler does not catch.
	 */
	public GeneralLedger(ArrayList<GeneralLedgerObject> GL_list) {
		this.GL_list = GL_list;
	}

	public ArrayList<GeneralLedgerObject> getGL_list() {
		return GL_list;
	}

	public void setGL_list(ArrayList<GeneralLedgerObject> GL_list) {
		this.GL_list = GL_list;
	}
	
	/**
	 * Returns false when the text is not a JSON object, when Error, ErrorCode or GL_list is
	 * missing, or when ErrorCode is non-zero; on a non-zero code no row is added. Rows are
	 * appended, so parsing twice doubles the list. Example:
	 * {"Error":{"ErrorCode":0},"GL_list":[{...},{...}]} adds two rows and returns true. A
	 * non-object element ends the loop with false, and the rows before it stay.
	 */
	public boolean parcelJSONObject(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			int errorCode = (obj.getJSONObject("Error")).getInt("ErrorCode");
			if(errorCode != 0)
				return false;
			
			JSONArray temp = obj.getJSONArray("GL_list");
			for (int i = 0; i < temp.length(); i++) {
				// The inner class is non-static, so this instance is bound to this GeneralLedger.
				GeneralLedgerObject temp2 = new GeneralLedgerObject();
				// The boolean returned here is ignored: an element missing a key is still
				// appended, holding the fields read before that key.
				temp2.parcelJSONObject(temp.getJSONObject(i).toString());
				this.GL_list.add(temp2);
			}
			
			return true;
		
		} catch (JSONException e) {
			return false;
		}
	}
	
	/**
	 * Non-static inner class: code outside GeneralLedger must create it through an enclosing
	 * instance, as in ledger.new GeneralLedgerObject().
	 */
	public class GeneralLedgerObject extends ESObject {
		
		private String AcctName_BPName, Acctcode_BP;
		private double Credit;
		private double CumulativeBalance, Debit;
		private String DocNum;
		private int DocType;
		private String OffsetAccount, OffsetAcctName, PostingDate, Remarks;
		private int TransactioNom;
		
		public GeneralLedgerObject() {
			
		}
		
		public GeneralLedgerObject(String AcctName_BPName, String Acctcode_BP, double Credit, double CumulativeBalance,
									double Debit, String DocNum, int DocType, String OffsetAccount, String OffsetAcctName,
									String PostingDate, String Remarks, int TransactioNom) {
			this.AcctName_BPName = AcctName_BPName;
			this.Acctcode_BP = Acctcode_BP;
			this.Credit = Credit;
			this.CumulativeBalance = CumulativeBalance;
			this.Debit = Debit;
			this.DocNum = DocNum;
			this.DocType = DocType;
			this.OffsetAccount = OffsetAccount;
			this.OffsetAcctName = OffsetAcctName;
			this.PostingDate = PostingDate;
			this.Remarks = Remarks;
			this.TransactioNom = TransactioNom;
		}
		
		public String getAcctName_BPName() {
			return AcctName_BPName;
		}
		public void setAcctName_BPName(String acctName_BPName) {
			AcctName_BPName = acctName_BPName;
		}
		public String getAcctcode_BP() {
			return Acctcode_BP;
		}
		public void setAcctcode_BP(String acctcode_BP) {
			Acctcode_BP = acctcode_BP;
		}
		public double getCredit() {
			return Credit;
		}
		public void setCredit(double credit) {
			Credit = credit;
		}
		public double getCumulativeBalance() {
			return CumulativeBalance;
		}
		public void setCumulativeBalance(double cumulativeBalance) {
			CumulativeBalance = cumulativeBalance;
		}
		public double getDebit() {
			return Debit;
		}
		public void setDebit(double debit) {
			Debit = debit;
		}
		public String getDocNum() {
			return DocNum;
		}
		public void setDocNum(String docNum) {
			DocNum = docNum;
		}
		public String getOffsetAccount() {
			return OffsetAccount;
		}
		public void setOffsetAccount(String offsetAccount) {
			OffsetAccount = offsetAccount;
		}
		public String getOffsetAcctName() {
			return OffsetAcctName;
		}
		public void setOffsetAcctName(String offsetAcctName) {
			OffsetAcctName = offsetAcctName;
		}
		public String getPostingDate() {
			return PostingDate;
		}
		public void setPostingDate(String postingDate) {
			PostingDate = postingDate;
		}
		public String getRemarks() {
			return Remarks;
		}
		public void setRemarks(String remarks) {
			Remarks = remarks;
		}
				
		public int getTransactioNom() {
			return TransactioNom;
		}

		public void setTransactioNom(int transactioNom) {
			TransactioNom = transactioNom;
		}

		public int getDocType() {
			return DocType;
		}

		public void setDocType(int docType) {
			DocType = docType;
		}

		@Override
		public boolean parcelJSONObject(String json) {
			try {
				JSONObject obj = new JSONObject(json);
				
				this.setAcctName_BPName(obj.getString("AcctName_BPName"));
				this.setAcctcode_BP(obj.getString("Acctcode_BP"));
				this.setCredit(obj.getDouble("Credit"));
				this.setCumulativeBalance(obj.getDouble("CumulativeBalance"));
				this.setDebit(obj.getDouble("Debit"));
				this.setDocNum(obj.getString("DocNum"));
				this.setDocType(obj.getInt("DocType"));
				this.setOffsetAccount(obj.getString("OffsetAccount"));
				this.setOffsetAcctName(obj.getString("OffsetAcctName"));
				this.setPostingDate(obj.getString("PostingDate"));
				this.setRemarks(obj.getString("Remarks"));
				this.setTransactioNom(obj.getInt("TransactioNom"));
				
				return true;
			
			} catch (JSONException e) {
				return false;
			}
		}
		
		/**
		 * Produces four lines: name and code; credit, balance and debit; document number, offset
		 * account, offset name and posting date; remarks and transaction number.
		 */
		public String toString() {
			return this.AcctName_BPName+" "+this.Acctcode_BP+"\n"+
					this.Credit+" "+this.CumulativeBalance+" "+this.Debit+"\n"+
					this.DocNum+" "+this.OffsetAccount+" "+this.OffsetAcctName+" "+
					this.PostingDate+"\n"+this.Remarks+" "+this.TransactioNom;
		}

		@Override
		public JSONObject createJSONObject() {
			return null;
		}

		@Override
		public ContentValues getContentValues() {
			return null;
		}

		
	}
}
