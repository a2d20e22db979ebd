/*
 * Gives the rest of the app one object over the five DAOs of LastDocumentDB and mostly forwards
 * each call to them unchanged. Reading the current document is the exception: rows come back with
 * their UDF data stored as a JSON string, which getLastDocumentItems parses into DocumentUDFLines
 * objects before returning them. Updating a row works by setting its id and inserting it again.
 */
package il.co.quatevo.db.last_document;

import android.content.Context;

import il.co.quatevo.db.last_document.dao.BatchNumberDao;
import il.co.quatevo.db.last_document.dao.DocumentUdfDao;
import il.co.quatevo.db.last_document.dao.LastDocumentDao;
import il.co.quatevo.db.last_document.dao.SalesManDao;
import il.co.quatevo.db.last_document.dao.SyncLogDao;
import il.co.quatevo.objects.LastDocument;
import il.co.quatevo.old_lib.objects.BatchNumber;
import il.co.quatevo.old_lib.objects.SalesMan;
import il.co.quatevo.old_lib.objects.udf.DocumentUDF;
import il.co.quatevo.old_lib.objects.udf.DocumentUDFLines;
import il.co.quatevo.sync_service.service.SyncLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class LastDocumentHandler
{
    private SyncLogDao syncLogDao;
    private SalesManDao salesManDao;
    private BatchNumberDao batchNumberDao;
    private DocumentUdfDao documentUdfDao;
    private LastDocumentDao lastDocumentDao;

    public LastDocumentHandler(Context context)
    {
        // All five DAOs are taken from this one database object.
        LastDocumentDB last_document_database = LastDocumentDB.getDatabase(context);

        // GETTING DAO REFERENCES
        this.batchNumberDao = last_document_database.batchNumberDao();
        this.documentUdfDao = last_document_database.documentUdfDao();
        this.lastDocumentDao = last_document_database.lastDocumentDao();
        this.salesManDao = last_document_database.salesManDao();
        this.syncLogDao = last_document_database.syncLogDao();
    }

    // * SYNC LOG *
    public void insertLog(SyncLog log) { this.syncLogDao.insertNewLog(log); }

    public List<SyncLog> getAllSyncLogs() { return this.syncLogDao.getAllSyncLogs(); }

    // * SALES MAN *
    public boolean insertSalesManPasswordRow(SalesMan sales_man)
    {
        this.salesManDao.insertSalesManPasswordRow(sales_man);
        // Returns true whenever the insert returns without throwing; no other outcome is reported.
        return true;
    }

    public List<SalesMan> getSalesManPasswordList() { return this.salesManDao.getSalesManPasswordList(); }

    public SalesMan getActiveSalesMan() { return this.salesManDao.getActiveSalesMan(); }

    // * BATCH NUMBER *
    public void insertNewBatchNumbers(List<BatchNumber> items) { this.batchNumberDao.insertNewBatchNumbers(items); }

    public List<BatchNumber> getLastBatchNumbers() { return this.batchNumberDao.getLastBatchNumbers(); }

    // * DOCUMENT UDF *
    public void insertNewUdf(List<DocumentUDF> items) { this.documentUdfDao.insertNewUdf(items); }

    public List<DocumentUDF> getLastUdfTable() { return this.documentUdfDao.getLastUdfTable(); }

    // * CURRENT DOCUMENT *
    public long insertItemRow(LastDocument doc_item_row) { return this.lastDocumentDao.insertItemRow(doc_item_row); }

    public List<LastDocument> getLastDocumentItems() {
        List<LastDocument> items = this.lastDocumentDao.lastDocumentItemList();

        // Each row's parsed UDF list is set on that same row object. A row whose stored string is
        // null gets a null list.
        for (int index = 0; index < items.size(); index++)
            items.get(index).setUdfObjects(getItemUdfToArray(items.get(index).getUdfObjectsString()));

        return items;
    }

    /**
     * Returns null for a null string and otherwise a list, which may be empty. Text that is not a
     * JSON array gives an empty list. An element whose parcelJSONObject returns false is skipped.
     * An element that is not an object stops the loop but keeps the lines read before it: for
     * [{…},5,{…}], only the first object can be kept.
     */
    private ArrayList<DocumentUDFLines> getItemUdfToArray(String udf_objects_string)
    {
        if (udf_objects_string != null)
        {
            ArrayList<DocumentUDFLines> item_udf_array = new ArrayList<DocumentUDFLines>();

            try
            {
                JSONArray json_arr = new JSONArray(udf_objects_string);

                for (int i = 0; i < json_arr.length(); i++)
                {
                    DocumentUDFLines udf_line = new DocumentUDFLines();
                    if (udf_line.parcelJSONObject(json_arr.getJSONObject(i).toString()))
                        item_udf_array.add(udf_line);
                }

            }
            catch (JSONException e) { e.printStackTrace(); }

            return item_udf_array;
        }
        else
            return null;
    }

    public void deleteItemRow(long itemRow_id) { this.lastDocumentDao.deleteItemRow(itemRow_id); }

    public void clearLastDocumentTable() { this.lastDocumentDao.clearLastDocumentTable(); }

    public void updateItemRow(long itemRow_id, LastDocument currDocItem)
    {
        // The update goes through insertItemRow with this _id, so whether an existing row is
        // replaced depends on how that DAO insert handles conflicts. The caller's object is
        // modified as a side effect.
        currDocItem._id = (int) itemRow_id;
        insertItemRow(currDocItem);
    }
}
