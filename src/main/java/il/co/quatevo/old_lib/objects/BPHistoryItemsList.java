/*
 * Response shape that adds a list of per-item history entries to the ErrorObject base; the inner
 * class repeats the BPHistoryItems JSON fields without the card code.
 */
package il.co.quatevo.old_lib.objects;

import java.util.List;

public class BPHistoryItemsList  extends ErrorObject{

    public List<ItemHistoryList> BPHistoryItems_List;

    public class ItemHistoryList
    {
        public boolean IsHistory;
        public String ItemCode;
        public double LastPrice;
        public double SaleQuantity;
    }
}
