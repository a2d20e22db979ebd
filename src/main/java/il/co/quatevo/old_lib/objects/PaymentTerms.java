/*
 * Pairs a numeric payment-terms group number with its display text. toString returns only the
 * text, so the object shows its group name wherever it is turned into a string.
 */
package il.co.quatevo.old_lib.objects;

public class PaymentTerms {
    private int GroupNum;
    private String PymntGroup;

    public PaymentTerms() {
    }

    /**
     * Sets only the text; GroupNum keeps its default of 0.
     */
    public PaymentTerms(String pymntGroup) {
        PymntGroup = pymntGroup;
    }

    public PaymentTerms(int groupNum, String pymntGroup) {
        GroupNum = groupNum;
        PymntGroup = pymntGroup;
    }

    public int getGroupNum() {
        return GroupNum;
    }

    public void setGroupNum(int groupNum) {
        GroupNum = groupNum;
    }

    public String getPymntGroup() {
        return PymntGroup;
    }

    public void setPymntGroup(String pymntGroup) {
        PymntGroup = pymntGroup;
    }

    @Override
    public String toString() {
        return PymntGroup;
    }

}
