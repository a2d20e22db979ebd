/*
 * Serializable list of items, each with a code, a numeric group code and its user field entries.
 * Each entry gives a description, a numeric field id, a name and a value. The error data comes
 * from ErrorObject.
 */
package il.co.quatevo.old_lib.objects.udf;

import il.co.quatevo.old_lib.objects.ErrorObject;

import java.io.Serializable;
import java.util.List;

public class ItemUDFList extends ErrorObject implements Serializable {


    public List<Items> Items;

    public static class Items implements Serializable {
        public String ItemCode;
        public int ItemGroupCode;

        public List<UdfList> UdfList;

        public static class UdfList implements Serializable {

            public String Description;
            public int FieldID;
            public String Name;
            public String Value;
        }
    }

}
