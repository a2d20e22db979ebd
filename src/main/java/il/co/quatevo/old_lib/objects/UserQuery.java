/*
 * Public-field holder, extending ErrorObject, for one query: a UserQueryObject with document-line
 * values and a list of UDF_Item_List field entries. Both nested classes are inner, not static, so
 * creating one with new needs an instance of its enclosing class.
 */
package il.co.quatevo.old_lib.objects;

import java.util.List;

public class UserQuery extends ErrorObject
{

    public UserQueryObject UserQueryObject;

    public class UserQueryObject
    {
        public int DocType;
        public String CardCode;
        public String ItemCode;
        public double Quantity;
        public double PriceBefDi;
        public double Price;
        public String OcrCode;
        public double DiscPresent;
        public String Project;
        public List<UDF_Item_List> UDF_Item_List;

        public class UDF_Item_List
        {
            public int FieldID;
            public String Name;
            public String DefaultValue;
            public String Type;
            public String Table;
            public String CategoryName;
            public String Description;
            public int LineNum;
        }

    }

}
