/*
 * Holds one line of a stock transfer and turns it into a JSON object. Values are set through the
 * nested Builder, which writes straight into the one instance that build returns. createJSONObject
 * copies the scalar fields and turns the inbound and outbound bin allocation lists into two JSON
 * arrays of plain objects, so both lists must be assigned before it runs.
 */
package il.co.quatevo.old_lib.objects.stock_transfer;

import android.content.ContentValues;

import il.co.quatevo.old_lib.objects.BinAllocation;
import il.co.quatevo.old_lib.objects.ESObject;
import il.co.quatevo.old_lib.objects.udf.DocumentUDFLines;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StockTransferLines extends ESObject {
	private int BaseEntry, BaseLine, BaseType, LineNum, UomCode;
	private String Dscription, FromWhsCod, ItemCode, WhsCode, unitMsr;
	private double Price, Quantity;
	/**
	 * These public lists are stored exactly as passed to the Builder. createJSONObject reads both
	 * bin allocation lists, so they must be non-null there; an empty list gives an empty array.
	 */
	public List<DocumentUDFLines> udfObjects;
	public List<BinAllocation.In> binAllocationIn;
	public List<BinAllocation.Out> binAllocationOut;

	@Override
	public boolean parcelJSONObject(String JSONObject) { return false; }

	@Override
	public ContentValues getContentValues() { return null; }

	/**
	 * Builds a new JSONObject on each call. Any JSONException is printed and swallowed, so the
	 * caller gets whatever keys were added before the failure instead of an exception. For
	 * example, a NaN Price makes put throw and leaves only the five keys before it. A null string
	 * value is left out of the output rather than written.
	 */
	@Override
	public JSONObject createJSONObject() {
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("BaseEntry", BaseEntry);
			jObj.put("BaseLine", BaseLine);
			jObj.put("BaseType", BaseType);
			jObj.put("Dscription", Dscription);
			jObj.put("FromWhsCod", FromWhsCod);
			jObj.put("ItemCode", ItemCode);
			jObj.put("Price", Price);
			jObj.put("Quantity", Quantity);
			jObj.put("WhsCode", WhsCode);
			jObj.put("unitMsr", unitMsr);

			// Each In allocation becomes an object with AbsEntry, BinCode, LineNum and Quantity,
			// in list order, so two allocations give a two-element array.
			JSONArray arrayIn = new JSONArray();
			for (int i = 0; i < binAllocationIn.size(); i++) {
				JSONObject jObjIn = new JSONObject();
				jObjIn.put("AbsEntry", binAllocationIn.get(i).AbsEntry);
				jObjIn.put("BinCode", binAllocationIn.get(i).BinCode);
				jObjIn.put("LineNum", binAllocationIn.get(i).LineNum);
				jObjIn.put("Quantity", binAllocationIn.get(i).Quantity);
				arrayIn.put(jObjIn);
			}

			JSONArray arrayOut = new JSONArray();
			for (int i = 0; i < binAllocationOut.size(); i++) {
				JSONObject jObjOut = new JSONObject();
				jObjOut.put("AbsEntry", binAllocationOut.get(i).AbsEntry);
				jObjOut.put("BinCode", binAllocationOut.get(i).BinCode);
				jObjOut.put("LineNum", binAllocationOut.get(i).LineNum);
				jObjOut.put("Quantity", binAllocationOut.get(i).Quantity);
				arrayOut.put(jObjOut);
			}

			// Both arrays are attached last, so a failure while building either one leaves the
			// output without either bin allocation key.
			jObj.put("BinAlloctionsIn", arrayIn);
			jObj.put("BinAlloctionsOut", arrayOut);
		}
		catch (JSONException e) { e.printStackTrace(); }
		return jObj;
	}

	/**
	 * Each setter assigns one field and returns the same Builder, so calls chain in any order.
	 * Numbers that are never set stay 0, and strings and lists stay null.
	 */
	public static class Builder {
		private StockTransferLines mStockTransferLines;

		public Builder() { mStockTransferLines = new StockTransferLines(); }

		public Builder BaseEntry(int value) {
			mStockTransferLines.BaseEntry = value;
			return this;
		}

		public Builder BaseLine(int value) {
			mStockTransferLines.BaseLine = value;
			return this;
		}

		public Builder BaseType(int value) {
			mStockTransferLines.BaseType = value;
			return this;
		}

		public Builder Dscription(String value) {
			mStockTransferLines.Dscription = value;
			return this;
		}

		public Builder FromWhsCod(String value) {
			mStockTransferLines.FromWhsCod = value;
			return this;
		}

		public Builder ItemCode(String value) {
			mStockTransferLines.ItemCode = value;
			return this;
		}

		public Builder LineNum(int value) {
			mStockTransferLines.LineNum = value;
			return this;
		}

		public Builder Price(double value) {
			mStockTransferLines.Price = value;
			return this;
		}

		public Builder Quantity(double value) {
			mStockTransferLines.Quantity = value;
			return this;
		}

		public Builder UomCode(int value) {
			mStockTransferLines.UomCode = value;
			return this;
		}

		public Builder WhsCode(String value) {
			mStockTransferLines.WhsCode = value;
			return this;
		}

		public Builder unitMsr(String value) {
			mStockTransferLines.unitMsr = value;
			return this;
		}

		public Builder itemUdf(List<DocumentUDFLines> objects) {
			mStockTransferLines.udfObjects = objects;
			return this;
		}

		public Builder binAllocationIn(List<BinAllocation.In> binAllocationIn) {
			mStockTransferLines.binAllocationIn = binAllocationIn;
			return this;
		}

		public Builder binAllocationOut(List<BinAllocation.Out> binAllocationOut) {
			mStockTransferLines.binAllocationOut = binAllocationOut;
			return this;
		}

		/**
		 * Returns the instance being filled, not a copy. Setters called after build still change
		 * the returned line, and calling build twice gives the same object.
		 */
		public StockTransferLines build() {
			return mStockTransferLines;
		}
	}
}
