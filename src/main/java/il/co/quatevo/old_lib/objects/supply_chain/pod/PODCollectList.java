/*
 * Holds many pack-items headers, each with its item lines, in public serializable fields; each
 * entry has the same fields as the single header in PODCollect.
 */
package il.co.quatevo.old_lib.objects.supply_chain.pod;

import il.co.quatevo.old_lib.objects.ErrorObject;

import java.io.Serializable;

public class PODCollectList extends ErrorObject implements Serializable {
	public java.util.List<List> List;

	public static class List implements Serializable {
		public java.util.List<PackItems> PackItems;
		public String CreateDate;
		public int CreateTime, DocEntry, DocNum, OrderEntry, TtlBoxQty;
		public double TtlWgt;

		public static class PackItems implements Serializable {
			public String ItemCode, BoxTypeID;
			public int BoxQty, DocEntry, LineNum;
			public double Weight;
		}
	}
}
