/*
 * Plain Serializable data holder for a goods document request: header fields, a list of Lines, and
 * for each line a list of user-defined field entries. It has no behavior of its own. Every nested
 * class also implements Serializable, which Java serialization needs for the whole object graph to
 * be written.
 */
package il.co.quatevo.old_lib.objects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CreateGoodsRequest implements Serializable {

    public String ObjectType;
    public String Token;
    public List<Lines> Lines;
    public String DeviceId;
    public String FCM_Token;
    public int GroupNumber;
    public String DocDate;
    public String TaxDate;
    public String Comment;
    public String JmMemo;
    public String Reference2;
    public String Location;

    public static class Lines implements Serializable {

        public String BaseType;
        public String Location;
        public String OcrCode;
        public String ProductLine;
        public String Department;
        public String Project;
        public double LineTotal;
        public String ItemCode;
        public double Quantity;
        public String WhsCode;
        public String ItemName;
        /**
         * Each line starts with its own empty list, so callers can add entries without a null
         * check.
         */
        public List<UdfItemList> UdfItemList = new ArrayList<>();

        public static class UdfItemList implements Serializable {

            public String CategoryName;
            public String Description;
            public String DefaultValue;
            public String Type;
            public int FieldID;
            public String Name;
            public String Table;
            public int LineNum;
        }

    }

}
