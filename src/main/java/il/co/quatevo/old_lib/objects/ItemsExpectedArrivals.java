/*
 * Lists the expected purchase-order arrivals of items: each entry has a due date, order number,
 * quantity and total due, all in unannotated public fields.
 */
package il.co.quatevo.old_lib.objects;

import java.util.List;

public class ItemsExpectedArrivals extends ErrorObject{

    public List<ItemPurchaseOrderDatesList> ItemPurchaseOrderDatesList ;


    public class ItemPurchaseOrderDatesList{
        public String DueDate;
        public int PurchaseOrderNum;
        public double Quantity;
        public double TotalDueSum;
    }
}
