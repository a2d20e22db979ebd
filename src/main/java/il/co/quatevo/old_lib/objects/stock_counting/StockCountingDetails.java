/*
 * Data holder for one stock counting document: a Document header plus its counted Lines, with the
 * error fields inherited from ErrorObject. It has no parsing code of its own.
 */
package il.co.quatevo.old_lib.objects.stock_counting;

import il.co.quatevo.old_lib.objects.ErrorObject;

import java.io.Serializable;
import java.util.List;

public class StockCountingDetails extends ErrorObject {

    public List<Lines> Lines;
    public Document Document;

    public static class Document implements Serializable {
        public String CountDate, CountType, Remarks, Status;
        public int DocNum, Time;
        /**
         * Marks the header with one of the two CountFlag values, ITEM or ALLOCATION.
         */
        public CountFlag flag;
        public int Taker1ID,Taker1Type;
    }

    public static class Lines implements Serializable {
        public String InWhsQty, ItemCode, ItemName, UomEntry, WhsCode, BinAllocation, CountDate;
        public int LineNum, Time, UgpEntry, BinEntry;
        /**
         * InWhsQty and UomEntry are held as strings, while the counted quantity and the two
         * difference values are doubles.
         */
        public double CountQty, Difference, DifferencePrcnt;
        public boolean Counted;

        // the item name is what adapters show for a line
        @Override
        public String toString() {
            return ItemName;
        }
    }

    public enum CountFlag {
        ITEM, ALLOCATION,
    }
}
