/*
 * A Serializable entry describing one saved document or a section row, holding its number, type,
 * card name, date, time, table name, docEntry, state and selection, favorite and hide flags.
 */
package il.co.quatevo.old_lib.saved_documents;

import java.io.Serializable;

public class SavedDocumentObject implements Serializable {
    public boolean isSection;
    public boolean selected;

    public int documentNumber;
    public int documentType;

    public String cardName;
    public String date;
    public String time;
    public String tableName;
    public long docEntry;
    public String state;

    public boolean favorite;

    public boolean isHide;

    public SavedDocumentObject() {
    }

    /**
     * Sets only the type and the section flag; every other field keeps its default of null, zero
     * or false.
     */
    public SavedDocumentObject(int type, boolean isSection) {
        this.documentType = type;
        this.isSection = isSection;
    }
}
