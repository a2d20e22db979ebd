/*
 * Holds transport types, each a code and a name; toString returns the name for display.
 */
package il.co.quatevo.old_lib.objects;

import java.io.Serializable;

public class ShipTypeList extends ErrorObject implements Serializable {

	/**
	 * Fully qualified because the inner class List shadows java.util.List here.
	 */
	public java.util.List<List> List;
	
	public class List implements Serializable {
		public int TrnspCode;
		public String TrnspName;
		
		@Override
		public String toString() {
			return TrnspName;
		}
	}
	
}
