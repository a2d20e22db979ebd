/*
 * Holds a list of box entries that are shown by name and can be written out as ContentValues.
 */
package il.co.quatevo.old_lib.objects.supply_chain.pod;

import android.content.ContentValues;

import il.co.quatevo.old_lib.objects.ESObject;
import il.co.quatevo.old_lib.objects.ErrorObject;

import java.io.Serializable;

public class ESDObox extends ErrorObject implements Serializable {

	public java.util.List<List> List;

	public static class List implements ESObject.Interface, Serializable {
		public String Code, Name, Size;
		public double Price, Weight;
		public int _id;

		@Override
		public String toString() {
			return Name;
		}

		/**
		 * Uses lowercase keys and leaves out _id, so the map holds only the five data fields.
		 */
		@Override
		public ContentValues getContentValues() {
			ContentValues cv = new ContentValues();
			cv.put("code", Code);
			cv.put("name", Name);
			cv.put("price", Price);
			cv.put("size", Size);
			cv.put("weight", Weight);
			return cv;
		}
	}
}
