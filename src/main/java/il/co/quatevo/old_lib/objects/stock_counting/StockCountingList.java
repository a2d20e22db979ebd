/*
 * List of stock counting document headers. Because the nested class is named List, the field has
 * to use the fully qualified java.util.List for the collection type.
 */
package il.co.quatevo.old_lib.objects.stock_counting;

import il.co.quatevo.old_lib.objects.ErrorObject;

import java.io.Serializable;

public class StockCountingList extends ErrorObject implements Serializable {
    public java.util.List<List> List;

    /**
     * As a non-static inner class, each instance is tied to an enclosing StockCountingList.
     */
    public class List implements Serializable {
        public String CountDate;
        public String CountType;
        public int DocNum;
        public String Remarks;
        public String Status;
        public int Time;
    }
}
