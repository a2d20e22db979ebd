/*
 * Nested public-field shape: a list of items, each holding its bin entries with warehouse, bin,
 * line, on-hand count and entry. The nested classes are inner, not static, so creating a
 * BinCodeObject directly needs an enclosing BinCodesArray instance.
 */
package il.co.quatevo.old_lib.objects;

import java.util.List;

public class BinCodes {

    public List<BinCodesArray> ItemList;

    public class BinCodesArray {

        public String ItemCode;
        public List<BinCodeObject> BinCodes;

        public class BinCodeObject {

            public String WhsCode;
            public String BinCode;
            public int LineNum;
            public int OnHand;
            public int AbsEntry;
        }
    }
}
