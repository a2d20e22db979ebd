package il.co.quatevo.ux.wms.collection;

/**
 * A document of the collection copy list, filled by Gson from the server's entries. order is a
 * local flag, not part of the reply.
 */
public class CollectionObj {

    public String CardCode;
    public String CardName;
    public String DocDate;
    public String DocDueDate;
    public int DocNum;
    public String DocStatus;
    public int DocType;
    public boolean IsDraft;
    public String TargetDraftDocument;

    private transient boolean order;

    public boolean isOrder() {
        return order;
    }

    public void setOrder(boolean order) {
        this.order = order;
    }
}
