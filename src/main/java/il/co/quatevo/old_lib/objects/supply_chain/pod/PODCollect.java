/*
 * Wraps a single pack-items header and its item lines in public serializable fields. The nested
 * types match those in PODCollectList in shape but are separate classes and cannot be used in each
 * other's place.
 */
package il.co.quatevo.old_lib.objects.supply_chain.pod;

import il.co.quatevo.old_lib.objects.ErrorObject;

import java.io.Serializable;
import java.util.List;

public class PODCollect extends ErrorObject implements Serializable {
	public oPackItems oPackItems;

	public static class oPackItems implements Serializable {
		public List<PackItems> PackItems;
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
