/*
 * Defines the contract for a store of saved documents. It lists them as SavedDocumentObject
 * entries (all of them, or the sale or stock collection) and fetches one by table name and
 * docEntry. It also inserts, updates and deletes rows whose data comes from
 * IContentValue.getContentValues().
 */
package il.co.quatevo.old_lib.saved_documents;

import android.content.ContentValues;

import java.io.Serializable;
import java.util.List;

public interface SavedDocument extends Serializable {

    interface IContentValue {
        ContentValues getContentValues();
    }

    List<SavedDocumentObject> getAll();

    Object get(String tableName, long docEntry);

    <T extends IContentValue> long insert(String tableName, T value);

    /**
     * The default body does nothing, so this call has no effect unless an implementation overrides
     * it.
     */
    default <T, O> void insert(O object, T objectAddUdf, List<? super T> listAddUdf) {
    }

    void insert(String tableName, long docEntry, List<? extends SavedDocument.IContentValue> values);

    <T> boolean delete(String tableName, long docEntry, T clc);

    <T extends IContentValue> void insert(String tableName, long docEntry, T values);

    <T extends IContentValue> void update(String tableName, long docEntry, T clc);

    List<SavedDocumentObject> getCollectionSaleTable();

    List<SavedDocumentObject> getCollectionStockTable();
}
