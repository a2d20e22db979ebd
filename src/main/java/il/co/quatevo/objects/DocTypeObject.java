/*
 * Plain holder for a document type code and name, with an active flag that both constructors set
 * to false.
 */
package il.co.quatevo.objects;

public class DocTypeObject {
    private String docTypeCode;
    private String docTYpeName;
    private boolean isActive;

    public String getDocTypeCode() {
        return docTypeCode;
    }

    public void setDocTypeCode(String docTypeCode) {
        this.docTypeCode = docTypeCode;
    }

    public String getDovTYpeName() {
        return docTYpeName;
    }

    public void setDovTYpeName(String docTYpeName) {
        this.docTYpeName = docTYpeName;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public DocTypeObject() {
        this.isActive = false;
    }

    public DocTypeObject(String docTypeCode, String dovTYpeName) {
        this.docTypeCode = docTypeCode;
        this.docTYpeName = dovTYpeName;
        this.isActive = false;
    }

    /**
     * The shown text is the name alone, so this returns null when the no-argument constructor was
     * used and no name was set.
     */
    @Override
    public String toString() {
        return docTYpeName;
    }
}
