package il.co.quatevo.old_lib.objects;

import java.io.Serializable;

/**
 * A plain row of the sales analysis report, filled by field name. Group codes and counts are held
 * as doubles too.
 */
public class SalesAnalysisReport implements Serializable{
    //	"CardCode": "100",
    public String CardCode,
//			 "CardName",
		 CardName,
//			 "ItemCode": "100-503",
		 ItemCode,
//			 "ItemName": "120mm Cooling fan",
		 ItemName;
    //			 "CardGrpCode": 100,
    public double CardGrpCode,
    //			 "ItemsGrpCode": 100,
                 ItemsGrpCode,
    //			 "TotalAmount": 36225,
                 TotalAmount,
    //			 "TotalGrosProfit": 14490,
                 TotalGrosProfit,
    //			 "Quantity": 150,
                 Quantity,
    //			 "NumOfDocs": 0,
                 NumOfDocs,
    //			 "TotalAmountOpenDocs": 0
                 TotalAmountOpenDocs;


}
