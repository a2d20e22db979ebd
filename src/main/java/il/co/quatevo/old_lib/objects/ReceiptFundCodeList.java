/*
 * Holds a list of fund codes, each an account code and name, alongside the inherited ErrorObject
 * state.
 */
package il.co.quatevo.old_lib.objects;

import java.io.Serializable;
import java.util.List;

public class ReceiptFundCodeList extends ErrorObject implements Serializable {

    public List<FundCode> FundCodes;

    public static class FundCode implements Serializable {

       public String  AcctCode,
               AcctName;
    }


}
