/*
 * Plain data holder for a gross-profit target and its per-month points, with public fields and no
 * parsing of its own.
 */
package il.co.quatevo.old_lib.objects;

import java.util.List;

public class GrossProfitGraph extends ErrorObject {
	public double TargetGrossProfit;
	public List<GrossProfitPointsList> GrossProfitPointsList;
	
	public class GrossProfitPointsList
	{
		public int MonthID;
		public double MonthGrossProfit;
	}
}
