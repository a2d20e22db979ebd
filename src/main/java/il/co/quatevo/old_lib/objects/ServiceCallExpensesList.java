/*
 * Wraps a list of ServiceCallExpenses parsed from a JSON reply that carries an Error object and an
 * sc_obj array. createJSONObject and getContentValues return null.
 */
package il.co.quatevo.old_lib.objects;

import android.content.ContentValues;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceCallExpensesList extends ESObject {
	
		private ArrayList<ServiceCallExpenses> expensesArrayList;
		
		public ServiceCallExpensesList() {
			expensesArrayList = new ArrayList<ServiceCallExpenses>();
		}
		public ServiceCallExpensesList(ArrayList<ServiceCallExpenses> expensesArrayList) {
			super();
			this.expensesArrayList = expensesArrayList;
		}

		public ArrayList<ServiceCallExpenses> getExpensesArrayList() {
			return expensesArrayList;
		}

		public void setExpensesArrayList(
				ArrayList<ServiceCallExpenses> expensesArrayList) {
			this.expensesArrayList = expensesArrayList;
		}

		@Override
		public JSONObject createJSONObject() {
			
			return null;
		}

		@Override
		public boolean parcelJSONObject(String jsonStr) {
			try {
				JSONObject ESObjectObj = new JSONObject(jsonStr);
				
				// A reply without Error.ErrorCode throws and returns false. A non-zero code
				// returns false before sc_obj is read, leaving the list unchanged.
				JSONObject errorCodeJSONObj = ESObjectObj.getJSONObject("Error");
				int errorCode = errorCodeJSONObj.getInt("ErrorCode");
				if(errorCode != 0)
					return false;
				
				JSONArray dataArray = ESObjectObj.getJSONArray("sc_obj");
				int len = dataArray.length();
				for(int i=0;i<len;i++) {
					JSONObject currentObj = dataArray.getJSONObject(i);
					ServiceCallExpenses currenrCard = new ServiceCallExpenses();
					// Each element is turned back into text and parsed by ServiceCallExpenses, and
					// its boolean result is ignored. An element with missing keys is therefore
					// still added with whatever fields were read. Items are appended after any
					// already in the list.
					currenrCard.parcelJSONObject(currentObj.toString());
					expensesArrayList.add(currenrCard);
				}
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
