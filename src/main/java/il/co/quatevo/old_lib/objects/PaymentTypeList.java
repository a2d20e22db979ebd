/*
 * Adds a list of named numeric payment codes to ErrorObject's data; each entry prints as its name.
 */
package il.co.quatevo.old_lib.objects;

import java.util.List;

public class PaymentTypeList extends ErrorObject{
    public class PaymentType {
        public String Name;
        public int Code;

        @Override
        public String toString() {
            return Name;
        }
    }
    
    public List<PaymentType> CodesList;
}
