/*
 * Plain public-field record of a batch in a bin, with its entry and system numbers, on-hand count,
 * item and warehouse; it has no methods.
 */
package il.co.quatevo.old_lib.objects;

public class BatchNumWithBinLocation {

    public int AbsEntry;
    public int SysNumber;
    public String BatchNumber;
    public String BinCode;
    public int OnHand;
    public String ItemCode;
    public String WhsCode;
    public int _id;
}
