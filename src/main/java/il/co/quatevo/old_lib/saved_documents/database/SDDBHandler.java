/*
 * Saves business documents in a local SQLite database and reads them back: sales documents and
 * their "_clc" copies, stock transfers, receipts, and a queue of send-later entries. One
 * process-wide instance wraps an SDDBHelper, and the string table name passed to insert, update,
 * get and delete picks the private method that does the work. A header row is inserted first, and
 * its generated row id is written back as its docEntry. Callers then pass that docEntry to the
 * line-level overloads and to get, setFavorite and delete. Most methods open a database, write
 * inside a transaction, and close the handle in finally. Errors are mostly caught and printed, so
 * callers get 0, false or a partly filled object rather than an exception.
 */
package il.co.quatevo.old_lib.saved_documents.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;

import il.co.quatevo.old_lib.objects.DocumentDetails;
import il.co.quatevo.old_lib.objects.Item;
import il.co.quatevo.old_lib.objects.ReceiptDetails;
import il.co.quatevo.old_lib.objects.Send_later;
import il.co.quatevo.old_lib.objects.stock_transfer.StockTransferDetails;
import il.co.quatevo.old_lib.objects.udf.DocumentUDFLines;
import il.co.quatevo.old_lib.saved_documents.SavedDocument;
import il.co.quatevo.old_lib.saved_documents.SavedDocumentObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;

/**
 * Only the two private delete overloads are synchronized. Every other method assigns the shared db
 * field without locking, except the Send_later methods, which use a local handle.
 */
public class SDDBHandler {
    /**
     * Monitor used only by getInstance while it creates the single instance.
     */
    private static final Object lock = new Object();

    /**
     * Volatile, so a thread that reads a non-null reference outside the lock in getInstance sees a
     * fully constructed handler.
     */
    private static volatile SDDBHandler instance;

    /**
     * Source of every database handle this class opens; each operation asks it for a readable or
     * writable database.
     */
    private SDDBHelper mHelper;

    /**
     * Holds the handle opened by the current or most recent operation. Each method reassigns it at
     * the start and closes it in finally, so a handle never outlives one call.
     */
    private SQLiteDatabase db;

    /**
     * Holds the row id that SQLiteDatabase.insert returned for the most recent header row. The
     * header inserts store it here, write it back as docEntry, and return it.
     */
    private long _id;


    /**
     * Private, so getInstance is the only way to build one. The context goes straight to
     * SDDBHelper.createInstance.
     */
    private SDDBHandler(Context context) {
        this.mHelper = SDDBHelper.createInstance(context);
    }

    /**
     * Double-checked lazy creation. Only the context from the first call that creates the instance
     * is used; contexts passed on later calls are ignored.
     */
    public static SDDBHandler getInstance(Context context) {
        // Copies the volatile field into a local, so the fast path reads it only once.
        SDDBHandler localInstance = instance;
        if (localInstance == null) {
            synchronized (lock) {
                // Re-reads inside the lock, because another thread may have created the instance
                // between the first check and acquiring the lock; without this a second handler
                // and helper could be built.
                localInstance = instance;
                if (localInstance == null)
                    instance = localInstance = new SDDBHandler(context);
            }
        }
        // Never null: either an earlier instance or the one created just above.
        return localInstance;
    }


    /**
     * Inserts one document header and returns its generated row id, which is also its docEntry for
     * the line inserts that follow. "sale" and "sale_clc" expect a DocumentDetails.Doc, "owtr" and
     * "owtr_clc" a StockTransferDetails.Doc, and "orct" a ReceiptDetails. The cast happens inside
     * each target's try block.
     */
    public <T extends SavedDocument.IContentValue> long insert(String tableName, T object) {
        // A null object throws NullPointerException here, before any database is opened.
        Objects.requireNonNull(object);
        switch (tableName) {
            case "sale":
                return insertSALE(tableName, object);
            case "sale_clc":
                return insertSALECLC(tableName, object);
            case "owtr":
                return insertOWTR(tableName, object);
            case "owtr_clc":
                return insertStockCLC(tableName, object);
            case "orct":
                return insertORCT(tableName, object);
            default:
                // Unknown table names return 0 without opening the database.
                return 0L;
        }
    }


    /**
     * Inserts one line row under an existing header; docEntry should be the value returned by the
     * header insert. "sale1" and "sale_clc1" share the sales line builder and "wtr1" and "wtrclc1"
     * share the stock line builder. Any other name does nothing and returns normally.
     */
    public <T extends SavedDocument.IContentValue> void insert(String tableName, long docEntry, T object) {
        // A null object fails here with the given message, before a database is opened.
        Objects.requireNonNull(object, "Object must not be null!");
        switch (tableName) {
            case "sale1":
            case "sale_clc1":
                insertSALE1(tableName, docEntry, object);
                break;
            case "wtr1":
            case "wtrclc1":
                insertWTR1(tableName, docEntry, object);
                break;
        }
    }


    /**
     * Bulk line insert. Every element's values are stamped with docEntry and written to tableName
     * exactly as given, with no name dispatch. All rows share one transaction, and insertOrThrow
     * throws on the first failing row, so setTransactionSuccessful is skipped and endTransaction
     * rolls back the whole batch. Example: for 3 rows where the second fails, none are kept. An
     * empty list commits an empty transaction.
     */
    public <T extends SavedDocument.IContentValue> void insert(String tableName, long docEntry, List<T> lists) {
        Objects.requireNonNull(lists);

        try {
            db = mHelper.getWritableDatabase();
            db.beginTransaction();

            for (int i = 0; i < lists.size(); i++) {
                T el = lists.get(i);
                ContentValues values = el.getContentValues();
                // Overwrites any docEntry the element's own values carry, so every row in the
                // batch points at the same header.
                values.put(SDDBConstants.docEntry, docEntry);
                // Unlike insert, insertOrThrow raises an exception on failure instead of returning
                // -1, and that is what lets one bad row cancel the batch.
                db.insertOrThrow(tableName, null, values);
            }
            // Reached only after every row was inserted, so the commit is all-or-nothing.
            db.setTransactionSuccessful();

        } catch (android.database.sqlite.SQLiteException e) {
            e.printStackTrace();
        } catch (Exception ignored) {
        } finally {
            // endTransaction commits when the transaction was marked successful and rolls back
            // otherwise; it must run before close.
            if (db != null)
                db.endTransaction();
            // The handle is closed after every call, and the next call opens a fresh one through
            // the helper.
            if (db != null && db.isOpen())
                db.close();
        }
    }

    /**
     * Line tables go to updateSALE1 or updateWTR1, which find the row by item code, docEntry and
     * line number. Every other name, including unknown ones, falls through to updateDocument.
     * There the docEntry argument is matched against the header's _id column. Unlike insert, there
     * is no null check here.
     */
    public <T extends SavedDocument.IContentValue> void update(String tableName, long docEntry, T object) {
        switch (tableName) {
            case "sale1":
            case "sale_clc1":
                updateSALE1(tableName, docEntry, object);
                break;
            case "wtr1":
            case "wtrclc1":
                updateWTR1(tableName, docEntry, object);
                break;
            default:
                // Relies on header rows having _id equal to docEntry, which the header inserts
                // guarantee by writing the row id back into docEntry.
                updateDocument(tableName, docEntry, object);
                break;
        }
    }


    /**
     * Saves a stock transfer header in three steps inside one transaction. First it derives state
     * from the document's flags, then it inserts the row, then it rewrites the same row with
     * docEntry set to the new id. Example: insert returns 42, so row 42 is updated with docEntry
     * 42, and get, setFavorite and delete, which all look rows up by docEntry, can find it.
     */
    private <T extends SavedDocument.IContentValue> long insertOWTR(String tableName, T object) {
        try {
            // A non-StockTransferDetails.Doc object throws ClassCastException here, which the
            // generic catch handles.
            StockTransferDetails.Doc doc = (StockTransferDetails.Doc) object;
            db = mHelper.getWritableDatabase();
            db.beginTransaction();

            ContentValues values = doc.getContentValues();

            // isEdit takes precedence over isCopyTo. With both false the state is NEW. Example:
            // isEdit true and isCopyTo true give EDIT. get decodes the same strings back into the
            // two flags.
            if (doc.isEdit)
                values.put("state", SDDBConstants.State.EDIT.name());
            else if (doc.isCopyTo)
                values.put("state", SDDBConstants.State.COPY_TO.name());
            else values.put("state", SDDBConstants.State.NEW.name());

            // SQLiteDatabase.insert returns -1 on failure rather than throwing. The update below
            // then matches no row, and the -1 is returned as the id.
            _id = db.insert(tableName, null, values);
            // the saved document's docEntry is its generated row id
            values.put(SDDBConstants.docEntry, _id);

            // Writes to the literal "owtr" table, which matches tableName because the dispatcher
            // routes only "owtr" here. The whole value set is rewritten, now including docEntry.
            db.update("owtr", values, "_id=?", new String[]{String.valueOf(_id)});
            db.setTransactionSuccessful();
            // Returning from inside try still runs finally first, so the transaction is committed
            // and the handle closed before the caller sees the id.
            return _id;

        } catch (android.database.sqlite.SQLiteException e) {
            e.printStackTrace();
        } catch (Exception ignored) {
        } finally {
            if (db != null)
                db.endTransaction();
            if (db != null && db.isOpen())
                db.close();
        }
        // Reached only when an exception was caught, and returns whatever the _id field holds at
        // that point.
        return _id;
    }

    /**
     * Builds one stock transfer line and inserts it under docEntry. A StockTransferDetails.Lines
     * object supplies its own values. An Item is mapped column by column. Any other type leaves
     * values null.
     */
    private <T extends SavedDocument.IContentValue> void insertWTR1(String tableName, long docEntry, T object) {
        try {
            db = mHelper.getWritableDatabase();
            db.beginTransaction();
            ContentValues values = null;
            if (object instanceof StockTransferDetails.Lines) {
                // The Lines object's own values are used as they are, apart from the docEntry
                // stamp.
                values = object.getContentValues();
                values.put(SDDBConstants.docEntry, docEntry);
            } else if (object instanceof Item) {
                Item item = (Item) object;
                values = new ContentValues();
                values.put(SDDBConstants.docEntry, docEntry);
                // A BaseEntry of 0 is stored as -1 and any other value is kept. Example: 0 is
                // stored as -1, and 15 is stored as 15.
                values.put(SDDBConstants.baseEntry, item.BaseEntry != 0 ? item.BaseEntry : -1);
                // baseLine and baseType are fixed at 0 for Item input, whatever the item carries.
                values.put(SDDBConstants.baseLine, 0);
                values.put(SDDBConstants.baseType, 0);
                values.put("dscription", item.getItemName());
                values.put("itemCode", item.getItemCode());
                values.put(SDDBConstants.lineNum, item.getLineNum());
                values.put("price", item.getItemPrice());
                values.put("lineTotal", item.getLineTotal());
                values.put("quantity", item.getQuantity());
                // getUnitMeasure must not return null. If it does, the NullPointerException is
                // caught by the generic handler and the transaction rolls back with no row
                // inserted.
                values.put("uomCode", item.getUnitMeasure().getUMCode());
                values.put("unitMsr", item.getUnitMeasure().getUMName());
                // The user-defined fields are stored as a JSON string made by Gson, and only when
                // present. Otherwise the column is left out of the insert.
                if (item.getUdfObjects() != null) {
                    Gson gson = new Gson();
                    values.put("udf", gson.toJson(item.getUdfObjects()));
                }
                // A null Wgt is stored as the string "0", so reads never see a null weight for
                // rows written here.
                values.put("weight", (item.Wgt == null) ? "0" : item.Wgt);
                values.put("weight_id", item.WgtId);
                }
            // This local _id shadows the field, so line inserts leave the header id stored in the
            // field untouched.
            long _id = db.insert(tableName, null, values);

            db.setTransactionSuccessful();

        } catch (android.database.sqlite.SQLiteException e) {
            e.printStackTrace();
        } catch (Exception ignored) {
        } finally {
            if (db != null)
                db.endTransaction();
            if (db != null && db.isOpen())
                db.close();
        }
    }

    /**
     * Same three-step pattern as insertOWTR, but for a DocumentDetails.Doc into "sale". The state
     * is derived from isEdit, then isCopyTo, otherwise NEW. The row is inserted, then its docEntry
     * is set to the new row id.
     */
    private <T extends SavedDocument.IContentValue> long insertSALE(String tableName, T object) {
        try {
            DocumentDetails.Doc doc = (DocumentDetails.Doc) object;
            db = mHelper.getWritableDatabase();
            db.beginTransaction();

            // The document's own values exclude the customer card columns here; updateDocument
            // merges those in when the header is updated.
            ContentValues values = doc.getContentValues();

            if (doc.isEdit)
                values.put("state", SDDBConstants.State.EDIT.name());
            else if (doc.isCopyTo)
                values.put("state", SDDBConstants.State.COPY_TO.name());
            else values.put("state", SDDBConstants.State.NEW.name());

            _id = db.insert(tableName, null, values);
            // the saved document's docEntry is its generated row id
            values.put(SDDBConstants.docEntry, _id);

            // The literal "sale" matches tableName because only "sale" reaches this method.
            db.update("sale", values, "_id=?", new String[]{String.valueOf(_id)});
            db.setTransactionSuccessful();
            return _id;

        } catch (android.database.sqlite.SQLiteException e) {
            e.printStackTrace();
        } catch (Exception ignored) {
        } finally {
            if (db != null)
                db.endTransaction();
            if (db != null && db.isOpen())
                db.close();
        }
        return _id;
    }

    /**
     * The collection variant of insertSALE, writing to "sale_clc". The state derivation and the
     * docEntry-equals-row-id rule are the same, so the id returned here can be passed to get with
     * "sale_clc" and to the "sale_clc1" line inserts.
     */
    private <T extends SavedDocument.IContentValue> long insertSALECLC(String tableName, T object) {
        try {
            DocumentDetails.Doc doc = (DocumentDetails.Doc) object;
            db = mHelper.getWritableDatabase();
            db.beginTransaction();

            ContentValues values = doc.getContentValues();

            if (doc.isEdit)
                values.put("state", SDDBConstants.State.EDIT.name());
            else if (doc.isCopyTo)
                values.put("state", SDDBConstants.State.COPY_TO.name());
            else values.put("state", SDDBConstants.State.NEW.name());

            _id = db.insert(tableName, null, values);
            // the saved document's docEntry is its generated row id
            values.put(SDDBConstants.docEntry, _id);

            // The literal "sale_clc" matches tableName because only "sale_clc" reaches this
            // method.
            db.update("sale_clc", values, "_id=?", new String[]{String.valueOf(_id)});
            db.setTransactionSuccessful();
            return _id;

        } catch (android.database.sqlite.SQLiteException e) {
            e.printStackTrace();
        } catch (Exception ignored) {
        } finally {
            if (db != null)
                db.endTransaction();
            if (db != null && db.isOpen())
                db.close();
        }
        return _id;
    }


    /**
     * The collection variant of insertOWTR, writing a StockTransferDetails.Doc to "owtr_clc". The
     * returned id doubles as the docEntry for "wtrclc1" lines.
     */
    private <T extends SavedDocument.IContentValue> long insertStockCLC(String tableName, T object) {
        try {
            StockTransferDetails.Doc doc = (StockTransferDetails.Doc) object;
            db = mHelper.getWritableDatabase();
            db.beginTransaction();

            ContentValues values = doc.getContentValues();

            if (doc.isEdit)
                values.put("state", SDDBConstants.State.EDIT.name());
            else if (doc.isCopyTo)
                values.put("state", SDDBConstants.State.COPY_TO.name());
            else values.put("state", SDDBConstants.State.NEW.name());

            _id = db.insert(tableName, null, values);
            // the saved document's docEntry is its generated row id
            values.put(SDDBConstants.docEntry, _id);

            // The literal "owtr_clc" matches tableName because only "owtr_clc" reaches this
            // method.
            db.update("owtr_clc", values, "_id=?", new String[]{String.valueOf(_id)});
            db.setTransactionSuccessful();
            return _id;

        } catch (android.database.sqlite.SQLiteException e) {
            e.printStackTrace();
        } catch (Exception ignored) {
        } finally {
            if (db != null)
                db.endTransaction();
            if (db != null && db.isOpen())
                db.close();
        }
        return _id;
    }


    /**
     * Builds one sales line and inserts it under docEntry. A DocumentDetails.Doc.ItemList supplies
     * its own values. An Item is mapped field by field. Any other type leaves values null. For
     * Item input, baseEntry, baseLine and baseType are all stored as 0; updateSALE1, by contrast,
     * copies the item's own values into those columns.
     */
    private <T extends SavedDocument.IContentValue> void insertSALE1(String tableName, long docEntry, T object) {
        try {
            db = mHelper.getWritableDatabase();
            db.beginTransaction();
            ContentValues values = null;
            if (object instanceof DocumentDetails.Doc.ItemList) {
                // The ItemList values are used as they are, apart from the docEntry stamp.
                values = object.getContentValues();
                values.put(SDDBConstants.docEntry, docEntry);
            } else if (object instanceof Item) {
                Item item = (Item) object;
                values = new ContentValues();
                values.put(SDDBConstants.docEntry, docEntry);
                values.put(SDDBConstants.baseEntry, 0);
                values.put(SDDBConstants.baseLine, 0);
                values.put(SDDBConstants.baseType, 0);
                values.put(SDDBConstants.lineNum, item.getLineNum());
                values.put("atcEntry", item.getAtcEntry());
                values.put("currency", item.getCurrency());
                values.put("discountPercent", item.getDiscountPrecent());
                values.put("itemBarCode", item.getItemBarCode());
                values.put("itemCode", item.getItemCode());
                values.put("itemFName", item.getItemFName());
                values.put("itemGroupId", item.getItemGroupId());
                values.put("itemImageLink", item.getItemImageLink());
                values.put("itemName", item.getItemName());
                values.put("itemPrice", item.getItemPrice());
                values.put("itemType", item.getItemType());
                values.put("lineStatus", item.getLineStatus());
                values.put("lineTotal", item.getLineTotal());
                values.put("packFactor", item.getPackFactor());
                // priceBefDi is filled from getItemPrice, the same value written to itemPrice two
                // lines above.
                values.put("priceBefDi", item.getItemPrice());
                values.put("priceListCode", item.getPriceListCode());
                values.put("prprty", item.getPrprty());
                values.put("qtyPerPackage", item.getQtyPerPackage());
                values.put("quantity", item.getQuantity());
                values.put("uMEntry", item.getUMEntry());
                values.put("weight", (item.Wgt == null) ? "0" : item.Wgt);
                values.put("freeTxt", item.getFreeTxt());
                values.put("isTargetDraft", item.isTargetDraft());
                values.put("weight_id", item.WgtId);
                // Each of the two JSON columns is written only when its source is non-null;
                // otherwise the column is left out of the insert.
                if (item.getUdfObjects() != null) {
                    Gson gson = new Gson();
                    values.put("udf_item_list", gson.toJson(item.getUdfObjects()));
                }
                if (item.binAllocationOut != null) {
                    Gson gson = new Gson();
                    values.put("binAlloctionsOut", gson.toJson(item.binAllocationOut));
                }
                // is_copy_to is written only when the target is "sale_clc1", and getSALECLC is the
                // reader that loads it.
                if (tableName.equals("sale_clc1"))
                    values.put("is_copy_to", item.isCopyTo);
                values.put("isSpecialLine", item.isSpecialLine);
                values.put("AftLineNum", item.AftLineNum);
                values.put("LineText", item.LineText);
                values.put("LineType", item.LineType);
                values.put("subtotal", item.SubTotal);
                // getSALE reads this column back into promoteFromWhichItem; getSALECLC does not
                // read it.
                values.put("promote_item", item.getPromoteFromWhichItem());
            }

            // This local _id shadows the header id field, so line inserts leave it unchanged.
            long _id = db.insert(tableName, null, values);

            db.setTransactionSuccessful();

        } catch (android.database.sqlite.SQLiteException e) {
            e.printStackTrace();
        } catch (Exception ignored) {
        } finally {
            if (db != null)
                db.endTransaction();
            if (db != null && db.isOpen())
                db.close();
        }
    }

    /**
     * Saves a receipt header using the same insert-then-stamp pattern as the other headers. The
     * state is always NEW, because no edit or copy flags are read from a receipt.
     */
    private <T extends SavedDocument.IContentValue> long insertORCT(String tableName, T object) {
        try {
            // A non-ReceiptDetails object throws ClassCastException here, which the generic catch
            // handles.
            ReceiptDetails receiptDetails = (ReceiptDetails) object;
            db = mHelper.getWritableDatabase();
            db.beginTransaction();

            ContentValues values = receiptDetails.getContentValues();
            values.put("state", SDDBConstants.State.NEW.name());

            _id = db.insert(tableName, null, values);
            // the saved document's docEntry is its generated row id
            values.put(SDDBConstants.docEntry, _id);

            // The literal "orct" matches tableName because only "orct" reaches this method.
            db.update("orct", values, "_id=?", new String[]{String.valueOf(_id)});
            db.setTransactionSuccessful();
            return _id;

        } catch (android.database.sqlite.SQLiteException e) {
            e.printStackTrace();
        } catch (Exception ignored) {
        } finally {
            if (db != null)
                db.endTransaction();
            if (db != null && db.isOpen())
                db.close();
        }
        return _id;
    }

    /**
     * Rewrites a header row whose _id equals docEntry, which holds for rows created by the header
     * inserts. For a stock transfer it recomputes state. For a sales document it adds the card
     * columns and recomputes state. For a receipt it re-adds the receipt's own values and leaves
     * state as stored. Any other type is written with only its own values.
     */
    private <T extends SavedDocument.IContentValue> void updateDocument(String tableName, long docEntry, T object) {
        try {
            ContentValues values = object.getContentValues();
            // Stock transfer state follows the same precedence as on insert: EDIT, then COPY_TO,
            // then NEW.
            if (object instanceof StockTransferDetails.Doc) {
                StockTransferDetails.Doc doc = (StockTransferDetails.Doc) object;
                if (doc.isEdit)
                    values.put("state", SDDBConstants.State.EDIT.name());
                else if (doc.isCopyTo)
                    values.put("state", SDDBConstants.State.COPY_TO.name());
                else values.put("state", SDDBConstants.State.NEW.name());
            } else if (object instanceof DocumentDetails.Doc) {
                // Sales documents have a fourth state. The order is isEdit, then isCopyTo, then
                // isCreated, otherwise NEW. Example: isEdit false, isCopyTo false and isCreated
                // true give CREATED.
                DocumentDetails.Doc doc = (DocumentDetails.Doc) object;
                // doc.Card must not be null. Its columns are merged into the same row, and any key
                // present in both sets keeps the card's value.
                values.putAll(doc.Card.getContentValues());
                if (doc.isEdit)
                    values.put("state", SDDBConstants.State.EDIT.name());
                else if (doc.isCopyTo)
                    values.put("state", SDDBConstants.State.COPY_TO.name());
                else if (doc.isCreated) {
                    values.put("state", SDDBConstants.State.CREATED.name());
                } else values.put("state", SDDBConstants.State.NEW.name());
            } else if (object instanceof ReceiptDetails) {
                ReceiptDetails temp = (ReceiptDetails) object;
                values.putAll(temp.getContentValues());
            }

            // The database is opened only after the values are built, so a failure while building
            // them happens before a handle is opened in this call.
            db = mHelper.getWritableDatabase();
            db.beginTransaction();

            // Matches the _id column, not docEntry. A docEntry with no matching row updates
            // nothing and still commits.
            db.update(tableName, values, "_id=?", new String[]{String.valueOf(docEntry)});
            db.setTransactionSuccessful();

        } catch (android.database.sqlite.SQLiteException e) {
            e.printStackTrace();
        } catch (Exception ignored) {
        } finally {
            if (db != null)
                db.endTransaction();
            if (db != null && db.isOpen())
                db.close();
        }
    }

    /**
     * Updates one stock transfer line, found by item code, docEntry and line number. Only Item
     * input is handled. For any other type, an empty transaction is committed and nothing changes.
     * If no row matches, nothing is inserted in its place.
     */
    private <T extends SavedDocument.IContentValue> void updateWTR1(String tableName, long docEntry, T object) {
        try {
            db = mHelper.getWritableDatabase();
            db.beginTransaction();
            if (object instanceof Item) {
                Item item = (Item) object;
                ContentValues values = new ContentValues();
                values.put(SDDBConstants.docEntry, docEntry);
                // Unlike insertWTR1, which stores -1 for a zero BaseEntry, this writes 0 for
                // baseEntry, baseLine and baseType whatever the item holds.
                values.put(SDDBConstants.baseEntry, 0);
                values.put(SDDBConstants.baseLine, 0);
                values.put(SDDBConstants.baseType, 0);
                values.put("dscription", item.getItemName());
                values.put("itemCode", item.getItemCode());
                values.put(SDDBConstants.lineNum, item.getLineNum());
                values.put("price", item.getItemPrice());
                values.put("lineTotal", item.getLineTotal());
                values.put("quantity", item.getQuantity());
                // A null unit of measure throws here, and the generic catch rolls the transaction
                // back.
                values.put("uomCode", item.getUnitMeasure().getUMCode());
                values.put("unitMsr", item.getUnitMeasure().getUMName());
                if (item.getUdfObjects() != null) {
                    Gson gson = new Gson();
                    values.put("udf", gson.toJson(item.getUdfObjects()));
                }
                values.put("weight", (item.Wgt == null) ? "0" : item.Wgt);
                values.put("weight_id", item.WgtId);
                // selected is written only for "wtrclc1", and getOWTRCLC is the reader that loads
                // it back.
                if (tableName.equals("wtrclc1"))
                    values.put("selected", item.selected);
                // The line number is part of the match, so if the item's line number changed since
                // the row was written, the update matches no row.
                db.update(tableName, values,
                        "itemCode=? and " + SDDBConstants.docEntry + "=? and " + SDDBConstants.lineNum + "=?",
                        new String[]{String.valueOf(item.getItemCode()), String.valueOf(docEntry), String.valueOf(item.getLineNum())});
            }

            db.setTransactionSuccessful();

        } catch (android.database.sqlite.SQLiteException e) {
            e.printStackTrace();
        } catch (Exception ignored) {
        } finally {
            if (db != null)
                db.endTransaction();
            if (db != null && db.isOpen())
                db.close();
        }
    }


    /**
     * Updates one sales line, found by item code, docEntry and line number, with the same field
     * mapping as insertSALE1 for Item input. It differs in two ways: base entry, line and type are
     * copied from the item instead of zeroed, and the "sale_clc1" table also gets selected
     * alongside is_copy_to. Non-Item input commits an empty transaction.
     */
    private <T extends SavedDocument.IContentValue> void updateSALE1(String tableName, long docEntry, T object) {
        try {
            db = mHelper.getWritableDatabase();
            db.beginTransaction();
            if (object instanceof Item) {
                Item item = (Item) object;
                ContentValues values = new ContentValues();
                values.put(SDDBConstants.docEntry, docEntry);
                values.put(SDDBConstants.baseEntry, item.BaseEntry);
                values.put(SDDBConstants.baseLine, item.BaseLine);
                values.put(SDDBConstants.baseType, item.BaseType);
                values.put(SDDBConstants.lineNum, item.getLineNum());
                values.put("atcEntry", item.getAtcEntry());
                values.put("currency", item.getCurrency());
                values.put("discountPercent", item.getDiscountPrecent());
                values.put("itemBarCode", item.getItemBarCode());
                values.put("itemCode", item.getItemCode());
                values.put("itemFName", item.getItemFName());
                values.put("itemGroupId", item.getItemGroupId());
                values.put("itemImageLink", item.getItemImageLink());
                values.put("itemName", item.getItemName());
                values.put("itemPrice", item.getItemPrice());
                values.put("itemType", item.getItemType());
                values.put("lineStatus", item.getLineStatus());
                values.put("lineTotal", item.getLineTotal());
                values.put("packFactor", item.getPackFactor());
                values.put("priceBefDi", item.getItemPrice());
                values.put("priceListCode", item.getPriceListCode());
                values.put("prprty", item.getPrprty());
                values.put("qtyPerPackage", item.getQtyPerPackage());
                values.put("quantity", item.getQuantity());
                values.put("uMEntry", item.getUMEntry());
                values.put("weight", (item.Wgt == null) ? "0" : item.Wgt);
                values.put("freeTxt", item.getFreeTxt());
                values.put("isTargetDraft", item.isTargetDraft());
                values.put("weight_id", item.WgtId);
                if (item.getUdfObjects() != null) {
                    Gson gson = new Gson();
                    values.put("udf_item_list", gson.toJson(item.getUdfObjects()));
                }
                if (item.binAllocationOut != null) {
                    Gson gson = new Gson();
                    values.put("binAlloctionsOut", gson.toJson(item.binAllocationOut));
                }
                // These two columns are written only for the collection line table; getSALECLC
                // reads both back.
                if (tableName.equals("sale_clc1")) {
                    values.put("selected", item.selected);
                    values.put("is_copy_to", item.isCopyTo);
                }
                // If no row has this item code, docEntry and line number, nothing is changed and
                // the transaction still commits.
                db.update(tableName, values,
                        "itemCode=? and " + SDDBConstants.docEntry + "=? and " + SDDBConstants.lineNum + "=?",
                        new String[]{String.valueOf(item.getItemCode()), String.valueOf(docEntry), String.valueOf(item.getLineNum())});
            }

            db.setTransactionSuccessful();

        } catch (android.database.sqlite.SQLiteException e) {
            e.printStackTrace();
        } catch (Exception ignored) {
        } finally {
            if (db != null)
                db.endTransaction();
            if (db != null && db.isOpen())
                db.close();
        }
    }


    /**
     * Loads a whole saved document by docEntry. The caller casts the result: DocumentDetails for
     * "sale" and "sale_clc", StockTransferDetails for "owtr" and "owtr_clc", and ReceiptDetails
     * for "orct". Null comes back only for an unknown table name, because each private loader
     * builds its result object before touching the database.
     */
    public Object get(String tableName, long docEntry) {
        switch (tableName) {
            case "sale":
                return getSALE(tableName, docEntry);
            case "sale_clc":
                return getSALECLC(tableName, docEntry);
            case "owtr":
                return getOWTR(tableName, docEntry);
            case "owtr_clc":
                return getOWTRCLC(tableName, docEntry);
            case "orct":
                return getORCT(tableName, docEntry);
            default:
                return null;
        }
    }

    /**
     * Builds an empty StockTransferDetails with a non-null Lines list first, then fills it from
     * the header row and then from the matching "wtr1" rows. A missing header or a caught
     * exception still returns that object, partly filled or empty.
     */
    private StockTransferDetails getOWTR(String tableName, long docEntry) {
        StockTransferDetails transferDetails = new StockTransferDetails();
        transferDetails.doc = new StockTransferDetails.Doc();
        transferDetails.doc.Lines = new ArrayList<>();

        // docEntry is a long formatted into the SQL text, so only its decimal digits and a
        // possible minus sign enter the query.
        String docQuery = "select * from " + tableName + " where docEntry = " + docEntry;
        String lineQuery = "select * from wtr1 where docEntry = " + docEntry;


        try {
            db = mHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(docQuery, null);

            // Header fields are copied only when a header row exists. Without one, the doc keeps
            // its default field values, but the line query still runs.
            if (cursor != null && cursor.moveToFirst()) {
                transferDetails.doc.Address = cursor.getString(cursor.getColumnIndex("address"));
                transferDetails.doc.CardCode = cursor.getString(cursor.getColumnIndex("cardCode"));
                transferDetails.doc.CardName = cursor.getString(cursor.getColumnIndex("cardName"));
                transferDetails.doc.CntctCode = cursor.getInt(cursor.getColumnIndex("cntctCode"));
                transferDetails.doc.Comments = cursor.getString(cursor.getColumnIndex("comments"));
                transferDetails.doc.DocDate = cursor.getString(cursor.getColumnIndex("docDate"));
                transferDetails.doc.DocDueDate = cursor.getString(cursor.getColumnIndex("docDueDate"));
                transferDetails.doc.DocNum = cursor.getInt(cursor.getColumnIndex(SDDBConstants.docNum));
                transferDetails.doc.DocStatus = cursor.getString(cursor.getColumnIndex("docStatus"));
                transferDetails.doc.DocType = cursor.getInt(cursor.getColumnIndex(SDDBConstants.docType));
                transferDetails.doc.Filler = cursor.getString(cursor.getColumnIndex("filler"));
                transferDetails.doc.IsDraft = cursor.getInt(cursor.getColumnIndex("isDraft")) > 0;
                transferDetails.doc.JrnlMemo = cursor.getString(cursor.getColumnIndex("jrnlMemo"));
                transferDetails.doc.SlpCode = cursor.getInt(cursor.getColumnIndex("slpCode"));
                transferDetails.doc.TaxDate = cursor.getString(cursor.getColumnIndex("taxDate"));
                transferDetails.doc.ToWhsCode = cursor.getString(cursor.getColumnIndex("toWhsCode"));
                // The state string is split back into the two flags: EDIT sets isEdit, COPY_TO
                // sets isCopyTo, and any other state, such as NEW, leaves both false. A null state
                // throws here, the generic catch ends the method, and no lines are loaded.
                transferDetails.doc.isEdit = cursor.getString(cursor.getColumnIndex("state")).equals(SDDBConstants.State.EDIT.name());
                transferDetails.doc.isCopyTo = cursor.getString(cursor.getColumnIndex("state")).equals(SDDBConstants.State.COPY_TO.name());
            }
            // The header cursor is closed before the cursor variable is reused for the line query.
            cursor.close();
            cursor = db.rawQuery(lineQuery, null);

            // moveToFirst has already positioned the cursor on the first row, so a do-while reads
            // that row before advancing. Lines are appended in the order the query returns them.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    StockTransferDetails.Lines lines = new StockTransferDetails.Lines();
                    lines.BaseEntry = cursor.getInt(cursor.getColumnIndex(SDDBConstants.baseEntry));
                    lines.BaseLine = cursor.getInt(cursor.getColumnIndex(SDDBConstants.baseLine));
                    lines.BaseType = cursor.getInt(cursor.getColumnIndex(SDDBConstants.baseType));
                    lines.Dscription = cursor.getString(cursor.getColumnIndex("dscription"));
                    lines.FromWhsCod = cursor.getString(cursor.getColumnIndex("fromWhsCod"));
                    lines.IsTargetDraft = cursor.getInt(cursor.getColumnIndex("isTargetDraft")) > 0;
                    lines.ItemCode = cursor.getString(cursor.getColumnIndex("itemCode"));
                    lines.LineNum = cursor.getInt(cursor.getColumnIndex(SDDBConstants.lineNum));
                    lines.Price = cursor.getDouble(cursor.getColumnIndex("price"));
                    lines.LineTotal = cursor.getDouble(cursor.getColumnIndex("lineTotal"));
                    lines.Quantity = cursor.getDouble(cursor.getColumnIndex("quantity"));
                    lines.UomCode = cursor.getInt(cursor.getColumnIndex("uomCode"));
                    lines.WhsCode = cursor.getString(cursor.getColumnIndex("whsCode"));
                    lines.unitMsr = cursor.getString(cursor.getColumnIndex("unitMsr"));
                    lines.udf = cursor.getString(cursor.getColumnIndex("udf"));
                    // Weight comes back as text, matching insertWTR1, which writes the string "0"
                    // when the item has no weight.
                    lines.weight = cursor.getString(cursor.getColumnIndex("weight"));
                    lines.weightID = cursor.getInt(cursor.getColumnIndex("weight_id"));

                    transferDetails.doc.Lines.add(lines);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (android.database.sqlite.SQLiteException e) {
            // The SQLite failure path prints nothing. The object is returned with whatever was
            // filled before the failure.
            e.getCause();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Reads use no transaction, so the finally block only closes the handle.
            if (db != null && db.isOpen())
                db.close();
        }

        return transferDetails;
    }

    /**
     * Same loading as getOWTR, but from "owtr_clc" and "wtrclc1". It also parses the header's udf
     * column into udf_item_list and reads each line's selected flag.
     */
    private StockTransferDetails getOWTRCLC(String tableName, long docEntry) {
        StockTransferDetails transferDetails = new StockTransferDetails();
        transferDetails.doc = new StockTransferDetails.Doc();
        transferDetails.doc.Lines = new ArrayList<>();
        transferDetails.doc.udf_item_list = new ArrayList<>();

        String docQuery = "select * from " + tableName + " where docEntry = " + docEntry;
        String lineQuery = "select * from wtrclc1 where docEntry = " + docEntry;


        try {
            db = mHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(docQuery, null);

            if (cursor != null && cursor.moveToFirst()) {
                transferDetails.doc.Address = cursor.getString(cursor.getColumnIndex("address"));
                transferDetails.doc.CardCode = cursor.getString(cursor.getColumnIndex("cardCode"));
                transferDetails.doc.CardName = cursor.getString(cursor.getColumnIndex("cardName"));
                transferDetails.doc.CntctCode = cursor.getInt(cursor.getColumnIndex("cntctCode"));
                transferDetails.doc.Comments = cursor.getString(cursor.getColumnIndex("comments"));
                transferDetails.doc.DocDate = cursor.getString(cursor.getColumnIndex("docDate"));
                transferDetails.doc.DocDueDate = cursor.getString(cursor.getColumnIndex("docDueDate"));
                transferDetails.doc.DocNum = cursor.getInt(cursor.getColumnIndex(SDDBConstants.docNum));
                transferDetails.doc.DocStatus = cursor.getString(cursor.getColumnIndex("docStatus"));
                transferDetails.doc.DocType = cursor.getInt(cursor.getColumnIndex(SDDBConstants.docType));
                transferDetails.doc.Filler = cursor.getString(cursor.getColumnIndex("filler"));
                transferDetails.doc.IsDraft = cursor.getInt(cursor.getColumnIndex("isDraft")) > 0;
                transferDetails.doc.JrnlMemo = cursor.getString(cursor.getColumnIndex("jrnlMemo"));
                transferDetails.doc.SlpCode = cursor.getInt(cursor.getColumnIndex("slpCode"));
                transferDetails.doc.TaxDate = cursor.getString(cursor.getColumnIndex("taxDate"));
                transferDetails.doc.ToWhsCode = cursor.getString(cursor.getColumnIndex("toWhsCode"));
                transferDetails.doc.isEdit = cursor.getString(cursor.getColumnIndex("state")).equals(SDDBConstants.State.EDIT.name());
                transferDetails.doc.isCopyTo = cursor.getString(cursor.getColumnIndex("state")).equals(SDDBConstants.State.COPY_TO.name());

                // The udf column must hold a JSON array. If it does not, the constructor throws,
                // the generic catch ends the method, and the line query never runs, so Lines stays
                // empty.
                String tmp = cursor.getString(cursor.getColumnIndex("udf"));
                JSONArray array = new JSONArray(tmp);

                for (int i = 0; i < array.length(); i++) {
                    // Each array element is turned back into JSON text and parsed by Gson into one
                    // DocumentUDFLines, in array order. Example: an array of two objects appends
                    // two entries.
                    DocumentUDFLines l = new Gson().fromJson(array.get(i).toString(), DocumentUDFLines.class);
                    transferDetails.doc.udf_item_list.add(l);
                }
            }
            cursor.close();
            cursor = db.rawQuery(lineQuery, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    StockTransferDetails.Lines lines = new StockTransferDetails.Lines();
                    lines.BaseEntry = cursor.getInt(cursor.getColumnIndex(SDDBConstants.baseEntry));
                    lines.BaseLine = cursor.getInt(cursor.getColumnIndex(SDDBConstants.baseLine));
                    lines.BaseType = cursor.getInt(cursor.getColumnIndex(SDDBConstants.baseType));
                    lines.Dscription = cursor.getString(cursor.getColumnIndex("dscription"));
                    lines.FromWhsCod = cursor.getString(cursor.getColumnIndex("fromWhsCod"));
                    lines.IsTargetDraft = cursor.getInt(cursor.getColumnIndex("isTargetDraft")) > 0;
                    lines.ItemCode = cursor.getString(cursor.getColumnIndex("itemCode"));
                    lines.LineNum = cursor.getInt(cursor.getColumnIndex(SDDBConstants.lineNum));
                    lines.Price = cursor.getDouble(cursor.getColumnIndex("price"));
                    lines.LineTotal = cursor.getDouble(cursor.getColumnIndex("lineTotal"));
                    lines.Quantity = cursor.getDouble(cursor.getColumnIndex("quantity"));
                    lines.UomCode = cursor.getInt(cursor.getColumnIndex("uomCode"));
                    lines.WhsCode = cursor.getString(cursor.getColumnIndex("whsCode"));
                    lines.unitMsr = cursor.getString(cursor.getColumnIndex("unitMsr"));
                    lines.udf = cursor.getString(cursor.getColumnIndex("udf"));
                    lines.weight = cursor.getString(cursor.getColumnIndex("weight"));
                    lines.weightID = cursor.getInt(cursor.getColumnIndex("weight_id"));
                    // selected is true for any stored value above 0, so a stored 1 gives true and
                    // 0 or null gives false.
                    lines.selected = cursor.getInt(cursor.getColumnIndex("selected")) > 0;

                    transferDetails.doc.Lines.add(lines);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (android.database.sqlite.SQLiteException e) {
            e.getCause();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null && db.isOpen())
                db.close();
        }

        return transferDetails;
    }


    /**
     * Loads a sales document from "sale" and its lines from "sale1". One header row holds both the
     * document fields and the customer card fields, the latter in columns prefixed "c_". sn_list,
     * udf_item_list and udf_list are created empty and are not filled here; each line keeps its
     * user-defined fields as raw JSON in itemUDF.
     */
    private DocumentDetails getSALE(String tableName, long docEntry) {
        DocumentDetails documentDetails = new DocumentDetails();
        documentDetails.doc = new DocumentDetails.Doc();
        documentDetails.doc.Card = new DocumentDetails.Doc.Card();
        documentDetails.doc.item_list = new ArrayList<>();
        documentDetails.doc.bach_list = new ArrayList<>();
        documentDetails.doc.sn_list = new ArrayList<>();
        documentDetails.doc.udf_item_list = new ArrayList<>();
        documentDetails.doc.udf_list = new ArrayList<>();

        String docQuery = "select * from " + tableName + " where docEntry = " + docEntry;
        String lineQuery = "select * from sale1 where docEntry = " + docEntry;


        try {
            db = mHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(docQuery, null);

            if (cursor != null && cursor.moveToFirst()) {
                documentDetails.doc.Address = cursor.getString(cursor.getColumnIndex("Address"));
                documentDetails.doc.Address2 = cursor.getString(cursor.getColumnIndex("Address2"));
                documentDetails.doc.BillToCode = cursor.getString(cursor.getColumnIndex("billToCode"));
                documentDetails.doc.Comment = cursor.getString(cursor.getColumnIndex("comment"));
                documentDetails.doc.ContactPersonCode = cursor.getInt(cursor.getColumnIndex("contactPersonCode"));
                documentDetails.doc.DateDelivery = cursor.getString(cursor.getColumnIndex("dateDelivery"));
                documentDetails.doc.DatePosting = cursor.getString(cursor.getColumnIndex("datePosting"));
                documentDetails.doc.DefaultWarehouse = cursor.getString(cursor.getColumnIndex("defaultWarehouse"));
                documentDetails.doc.DiscountPercent = cursor.getDouble(cursor.getColumnIndex("discountPercent"));
                documentDetails.doc.DocCurrency = cursor.getString(cursor.getColumnIndex("docCurrency"));
                documentDetails.doc.DocumentNumber = cursor.getInt(cursor.getColumnIndex(SDDBConstants.docNum));
                documentDetails.doc.DocumentType = cursor.getInt(cursor.getColumnIndex(SDDBConstants.docType));
                documentDetails.doc.GroupNum = cursor.getInt(cursor.getColumnIndex("groupNum"));
                documentDetails.doc.IsCashRegister = cursor.getInt(cursor.getColumnIndex("isCashRegister")) > 0;
                documentDetails.doc.IsConfirmed = cursor.getInt(cursor.getColumnIndex("isConfirmed")) > 0;
                documentDetails.doc.IsDefaultCardSlp = cursor.getInt(cursor.getColumnIndex("isDefaultCardSlp")) > 0;
                documentDetails.doc.IsDraft = cursor.getInt(cursor.getColumnIndex("isDraft")) > 0;
                documentDetails.doc.IsFirstPrinted = cursor.getInt(cursor.getColumnIndex("isFirstPrinted")) > 0;
                documentDetails.doc.IsReserveInvoice = cursor.getInt(cursor.getColumnIndex("isReserveInvoice")) > 0;
                documentDetails.doc.NumAtCard = cursor.getString(cursor.getColumnIndex("numAtCard"));
                documentDetails.doc.OwnerId = cursor.getInt(cursor.getColumnIndex("ownerId"));
                documentDetails.doc.ProjectID = cursor.getString(cursor.getColumnIndex("projectID"));
                documentDetails.doc.Ref2 = cursor.getString(cursor.getColumnIndex("ref2"));
                documentDetails.doc.SalesPersonCode = cursor.getInt(cursor.getColumnIndex("salesPersonCode"));
                documentDetails.doc.ShipToCode = cursor.getString(cursor.getColumnIndex("shipToCode"));
                documentDetails.doc.TargetDraftDocument = cursor.getString(cursor.getColumnIndex("targetDraftDocument"));
                documentDetails.doc.TrnspCode = cursor.getInt(cursor.getColumnIndex("trnspCode"));
                // The state is decoded the same way as for stock transfers. A CREATED or NEW state
                // leaves both isEdit and isCopyTo false.
                documentDetails.doc.isEdit = cursor.getString(cursor.getColumnIndex("state")).equals(SDDBConstants.State.EDIT.name());
                documentDetails.doc.isCopyTo = cursor.getString(cursor.getColumnIndex("state")).equals(SDDBConstants.State.COPY_TO.name());

                // The card fields come from the same header row, matching the columns
                // updateDocument merges in from doc.Card.
                documentDetails.doc.Card.Address = cursor.getString(cursor.getColumnIndex("c_address"));
                documentDetails.doc.Card.AttachmentEntry = cursor.getInt(cursor.getColumnIndex("c_attachmentEntry"));
                documentDetails.doc.Card.CardCode = cursor.getString(cursor.getColumnIndex("c_cardCode"));
                documentDetails.doc.Card.CardName = cursor.getString(cursor.getColumnIndex("c_cardName"));
                documentDetails.doc.Card.CardType = cursor.getString(cursor.getColumnIndex("c_cardType"));
                documentDetails.doc.Card.City = cursor.getString(cursor.getColumnIndex("c_city"));
                documentDetails.doc.Card.CntctPrsn = cursor.getString(cursor.getColumnIndex("c_cntctPrsn"));
                documentDetails.doc.Card.Company_ID = cursor.getString(cursor.getColumnIndex("c_company_ID"));
                documentDetails.doc.Card.CreditLimit = cursor.getDouble(cursor.getColumnIndex("c_creditLimit"));
                documentDetails.doc.Card.Discount = cursor.getString(cursor.getColumnIndex("c_discount"));
                documentDetails.doc.Card.EMail = cursor.getString(cursor.getColumnIndex("c_eMail"));
                documentDetails.doc.Card.Fax = cursor.getString(cursor.getColumnIndex("c_fax"));
                documentDetails.doc.Card.Free_Text = cursor.getString(cursor.getColumnIndex("c_free_Text"));
                documentDetails.doc.Card.GroupCode = cursor.getInt(cursor.getColumnIndex("c_groupCode"));
                documentDetails.doc.Card.MailAddres = cursor.getString(cursor.getColumnIndex("c_mailAddres"));
                documentDetails.doc.Card.Notes = cursor.getString(cursor.getColumnIndex("c_notes"));
                documentDetails.doc.Card.PaymentTermsGroupNum = cursor.getInt(cursor.getColumnIndex("c_paymentTermsGroupNum"));
                documentDetails.doc.Card.Phone1 = cursor.getString(cursor.getColumnIndex("c_phone1"));
                documentDetails.doc.Card.Phone2 = cursor.getString(cursor.getColumnIndex("c_phone2"));
                documentDetails.doc.Card.Picture = cursor.getString(cursor.getColumnIndex("c_picture"));
                documentDetails.doc.Card.PriceListNum = cursor.getInt(cursor.getColumnIndex("c_priceListNum"));
                documentDetails.doc.Card.Series = cursor.getInt(cursor.getColumnIndex("c_series"));
                documentDetails.doc.Card.SlpCode = cursor.getInt(cursor.getColumnIndex("c_slpCode"));
                documentDetails.doc.Card.Street = cursor.getString(cursor.getColumnIndex("c_street"));
                documentDetails.doc.Card.ZipCode = cursor.getString(cursor.getColumnIndex("c_zipCode"));
                documentDetails.doc.Card.isNewCard = cursor.getInt(cursor.getColumnIndex("c_isNewCard")) > 0;

                // Exactly one BachList is added whenever a header row exists. The sn_list column
                // text goes into its SerialNumber, even when that text is null.
                DocumentDetails.Doc.BachList bachList = new DocumentDetails.Doc.BachList();
                bachList.SerialNumber = cursor.getString(cursor.getColumnIndex("sn_list"));
                documentDetails.doc.bach_list.add(bachList);
            }
            cursor.close();
            cursor = db.rawQuery(lineQuery, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    DocumentDetails.Doc.ItemList item = new DocumentDetails.Doc.ItemList();
                    item.BaseEntry = cursor.getInt(cursor.getColumnIndex(SDDBConstants.baseEntry));
                    item.BaseLine = cursor.getInt(cursor.getColumnIndex(SDDBConstants.baseLine));
                    item.BaseType = cursor.getInt(cursor.getColumnIndex(SDDBConstants.baseType));
                    item.AtcEntry = cursor.getInt(cursor.getColumnIndex("atcEntry"));
                    item.BC = cursor.getInt(cursor.getColumnIndex("bc")) > 0;
                    item.Currency = cursor.getString(cursor.getColumnIndex("currency"));
                    item.DiscountPercent = cursor.getDouble(cursor.getColumnIndex("discountPercent"));
                    item.FactorNum = cursor.getInt(cursor.getColumnIndex("factorNum"));
                    item.ItemBarCode = cursor.getString(cursor.getColumnIndex("itemBarCode"));
                    item.ItemCode = cursor.getString(cursor.getColumnIndex("itemCode"));
                    item.ItemFName = cursor.getString(cursor.getColumnIndex("itemFName"));
                    item.ItemGroupId = cursor.getInt(cursor.getColumnIndex("itemGroupId"));
                    item.ItemImageLink = cursor.getString(cursor.getColumnIndex("itemImageLink"));
                    item.ItemName = cursor.getString(cursor.getColumnIndex("itemName"));
                    item.ItemPrice = cursor.getDouble(cursor.getColumnIndex("itemPrice"));
                    item.ItemType = cursor.getString(cursor.getColumnIndex("itemType"));
                    item.LineNum = cursor.getInt(cursor.getColumnIndex(SDDBConstants.lineNum));
                    item.LineStatus = cursor.getString(cursor.getColumnIndex("lineStatus"));
                    item.LineTotal = cursor.getDouble(cursor.getColumnIndex("lineTotal"));
                    item.PackFactor = cursor.getDouble(cursor.getColumnIndex("packFactor"));
                    item.PriceBefDi = cursor.getDouble(cursor.getColumnIndex("priceBefDi"));
                    item.PriceListCode = cursor.getInt(cursor.getColumnIndex("priceListCode"));
                    item.Prprty = cursor.getString(cursor.getColumnIndex("prprty"));
                    item.QtyPerPackage = cursor.getDouble(cursor.getColumnIndex("qtyPerPackage"));
                    item.Quantity = cursor.getDouble(cursor.getColumnIndex("quantity"));
                    item.Rate = cursor.getDouble(cursor.getColumnIndex("rate"));
                    item.SN = cursor.getInt(cursor.getColumnIndex("sn")) > 0;
                    item.UMEntry = cursor.getInt(cursor.getColumnIndex("uMEntry"));
                    item.UMName = cursor.getString(cursor.getColumnIndex("uMName"));
                    item.UseBaseUnits = cursor.getInt(cursor.getColumnIndex("useBaseUnits")) > 0;
                    // The weight column is read as a double here, while the line builders write it
                    // as text or the string "0".
                    item.Wgt = cursor.getDouble(cursor.getColumnIndex("weight"));
                    item.FactorNew = cursor.getInt(cursor.getColumnIndex("factorNew"));
                    item.FreeTxt = cursor.getString(cursor.getColumnIndex("freeTxt"));
                    item.IsTargetDraft = cursor.getInt(cursor.getColumnIndex("isTargetDraft")) > 0;
                    item.NoOfPacks = cursor.getDouble(cursor.getColumnIndex("noOfPacks"));
                    item.PQTReqDate = cursor.getString(cursor.getColumnIndex("pQTReqDate"));
                    item.PQTReqQty = cursor.getDouble(cursor.getColumnIndex("pQTReqQty"));
                    item.ShipDate = cursor.getString(cursor.getColumnIndex("shipDate"));
                    // The user-defined field JSON written by insertSALE1 and updateSALE1 is kept
                    // as an unparsed string.
                    item.itemUDF = cursor.getString(cursor.getColumnIndex("udf_item_list"));
                    // Unlike the other flags, which test for a value above 0, this one is true
                    // only for exactly 1. Example: a stored 2 gives false here.
                    item.isSpecialLine = cursor.getInt(cursor.getColumnIndex("isSpecialLine")) == 1;
                    item.AftLineNum = cursor.getInt(cursor.getColumnIndex("AftLineNum"));
                    item.LineText = cursor.getString(cursor.getColumnIndex("LineText"));
                    item.LineType = cursor.getString(cursor.getColumnIndex("LineType"));
                    item.SubTotal = cursor.getString(cursor.getColumnIndex("subtotal"));
                    item.WgtId = cursor.getInt(cursor.getColumnIndex("weight_id"));
                    item.promoteFromWhichItem = cursor.getString(cursor.getColumnIndex("promote_item"));

                    documentDetails.doc.item_list.add(item);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (android.database.sqlite.SQLiteException e) {
            e.getCause();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null && db.isOpen())
                db.close();
        }

        return documentDetails;
    }

    /**
     * Same loading as getSALE, but from "sale_clc" and "sale_clc1". Each line also gets selected
     * and is_copy_to, and promote_item is not read.
     */
    private DocumentDetails getSALECLC(String tableName, long docEntry) {
        DocumentDetails documentDetails = new DocumentDetails();
        documentDetails.doc = new DocumentDetails.Doc();
        documentDetails.doc.Card = new DocumentDetails.Doc.Card();
        documentDetails.doc.item_list = new ArrayList<>();
        documentDetails.doc.bach_list = new ArrayList<>();
        documentDetails.doc.sn_list = new ArrayList<>();
        documentDetails.doc.udf_item_list = new ArrayList<>();
        documentDetails.doc.udf_list = new ArrayList<>();

        String docQuery = "select * from " + tableName + " where docEntry = " + docEntry;
        String lineQuery = "select * from sale_clc1 where docEntry = " + docEntry;


        try {
            db = mHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(docQuery, null);

            if (cursor != null && cursor.moveToFirst()) {
                documentDetails.doc.Address = cursor.getString(cursor.getColumnIndex("Address"));
                documentDetails.doc.Address2 = cursor.getString(cursor.getColumnIndex("Address2"));
                documentDetails.doc.BillToCode = cursor.getString(cursor.getColumnIndex("billToCode"));
                documentDetails.doc.Comment = cursor.getString(cursor.getColumnIndex("comment"));
                documentDetails.doc.ContactPersonCode = cursor.getInt(cursor.getColumnIndex("contactPersonCode"));
                documentDetails.doc.DateDelivery = cursor.getString(cursor.getColumnIndex("dateDelivery"));
                documentDetails.doc.DatePosting = cursor.getString(cursor.getColumnIndex("datePosting"));
                documentDetails.doc.DefaultWarehouse = cursor.getString(cursor.getColumnIndex("defaultWarehouse"));
                documentDetails.doc.DiscountPercent = cursor.getDouble(cursor.getColumnIndex("discountPercent"));
                documentDetails.doc.DocCurrency = cursor.getString(cursor.getColumnIndex("docCurrency"));
                documentDetails.doc.DocumentNumber = cursor.getInt(cursor.getColumnIndex(SDDBConstants.docNum));
                documentDetails.doc.DocumentType = cursor.getInt(cursor.getColumnIndex(SDDBConstants.docType));
                documentDetails.doc.GroupNum = cursor.getInt(cursor.getColumnIndex("groupNum"));
                documentDetails.doc.IsCashRegister = cursor.getInt(cursor.getColumnIndex("isCashRegister")) > 0;
                documentDetails.doc.IsConfirmed = cursor.getInt(cursor.getColumnIndex("isConfirmed")) > 0;
                documentDetails.doc.IsDefaultCardSlp = cursor.getInt(cursor.getColumnIndex("isDefaultCardSlp")) > 0;
                documentDetails.doc.IsDraft = cursor.getInt(cursor.getColumnIndex("isDraft")) > 0;
                documentDetails.doc.IsFirstPrinted = cursor.getInt(cursor.getColumnIndex("isFirstPrinted")) > 0;
                documentDetails.doc.IsReserveInvoice = cursor.getInt(cursor.getColumnIndex("isReserveInvoice")) > 0;
                documentDetails.doc.NumAtCard = cursor.getString(cursor.getColumnIndex("numAtCard"));
                documentDetails.doc.OwnerId = cursor.getInt(cursor.getColumnIndex("ownerId"));
                documentDetails.doc.ProjectID = cursor.getString(cursor.getColumnIndex("projectID"));
                documentDetails.doc.Ref2 = cursor.getString(cursor.getColumnIndex("ref2"));
                documentDetails.doc.SalesPersonCode = cursor.getInt(cursor.getColumnIndex("salesPersonCode"));
                documentDetails.doc.ShipToCode = cursor.getString(cursor.getColumnIndex("shipToCode"));
                documentDetails.doc.TargetDraftDocument = cursor.getString(cursor.getColumnIndex("targetDraftDocument"));
                documentDetails.doc.TrnspCode = cursor.getInt(cursor.getColumnIndex("trnspCode"));
                documentDetails.doc.isEdit = cursor.getString(cursor.getColumnIndex("state")).equals(SDDBConstants.State.EDIT.name());
                documentDetails.doc.isCopyTo = cursor.getString(cursor.getColumnIndex("state")).equals(SDDBConstants.State.COPY_TO.name());

                documentDetails.doc.Card.Address = cursor.getString(cursor.getColumnIndex("c_address"));
                documentDetails.doc.Card.AttachmentEntry = cursor.getInt(cursor.getColumnIndex("c_attachmentEntry"));
                documentDetails.doc.Card.CardCode = cursor.getString(cursor.getColumnIndex("c_cardCode"));
                documentDetails.doc.Card.CardName = cursor.getString(cursor.getColumnIndex("c_cardName"));
                documentDetails.doc.Card.CardType = cursor.getString(cursor.getColumnIndex("c_cardType"));
                documentDetails.doc.Card.City = cursor.getString(cursor.getColumnIndex("c_city"));
                documentDetails.doc.Card.CntctPrsn = cursor.getString(cursor.getColumnIndex("c_cntctPrsn"));
                documentDetails.doc.Card.Company_ID = cursor.getString(cursor.getColumnIndex("c_company_ID"));
                documentDetails.doc.Card.CreditLimit = cursor.getDouble(cursor.getColumnIndex("c_creditLimit"));
                documentDetails.doc.Card.Discount = cursor.getString(cursor.getColumnIndex("c_discount"));
                documentDetails.doc.Card.EMail = cursor.getString(cursor.getColumnIndex("c_eMail"));
                documentDetails.doc.Card.Fax = cursor.getString(cursor.getColumnIndex("c_fax"));
                documentDetails.doc.Card.Free_Text = cursor.getString(cursor.getColumnIndex("c_free_Text"));
                documentDetails.doc.Card.GroupCode = cursor.getInt(cursor.getColumnIndex("c_groupCode"));
                documentDetails.doc.Card.MailAddres = cursor.getString(cursor.getColumnIndex("c_mailAddres"));
                documentDetails.doc.Card.Notes = cursor.getString(cursor.getColumnIndex("c_notes"));
                documentDetails.doc.Card.PaymentTermsGroupNum = cursor.getInt(cursor.getColumnIndex("c_paymentTermsGroupNum"));
                documentDetails.doc.Card.Phone1 = cursor.getString(cursor.getColumnIndex("c_phone1"));
                documentDetails.doc.Card.Phone2 = cursor.getString(cursor.getColumnIndex("c_phone2"));
                documentDetails.doc.Card.Picture = cursor.getString(cursor.getColumnIndex("c_picture"));
                documentDetails.doc.Card.PriceListNum = cursor.getInt(cursor.getColumnIndex("c_priceListNum"));
                documentDetails.doc.Card.Series = cursor.getInt(cursor.getColumnIndex("c_series"));
                documentDetails.doc.Card.SlpCode = cursor.getInt(cursor.getColumnIndex("c_slpCode"));
                documentDetails.doc.Card.Street = cursor.getString(cursor.getColumnIndex("c_street"));
                documentDetails.doc.Card.ZipCode = cursor.getString(cursor.getColumnIndex("c_zipCode"));
                documentDetails.doc.Card.isNewCard = cursor.getInt(cursor.getColumnIndex("c_isNewCard")) > 0;

                DocumentDetails.Doc.BachList bachList = new DocumentDetails.Doc.BachList();
                bachList.SerialNumber = cursor.getString(cursor.getColumnIndex("sn_list"));
                documentDetails.doc.bach_list.add(bachList);
            }
            cursor.close();
            cursor = db.rawQuery(lineQuery, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    DocumentDetails.Doc.ItemList item = new DocumentDetails.Doc.ItemList();
                    item.BaseEntry = cursor.getInt(cursor.getColumnIndex(SDDBConstants.baseEntry));
                    item.BaseLine = cursor.getInt(cursor.getColumnIndex(SDDBConstants.baseLine));
                    item.BaseType = cursor.getInt(cursor.getColumnIndex(SDDBConstants.baseType));
                    item.AtcEntry = cursor.getInt(cursor.getColumnIndex("atcEntry"));
                    item.BC = cursor.getInt(cursor.getColumnIndex("bc")) > 0;
                    item.Currency = cursor.getString(cursor.getColumnIndex("currency"));
                    item.DiscountPercent = cursor.getDouble(cursor.getColumnIndex("discountPercent"));
                    item.FactorNum = cursor.getInt(cursor.getColumnIndex("factorNum"));
                    item.ItemBarCode = cursor.getString(cursor.getColumnIndex("itemBarCode"));
                    item.ItemCode = cursor.getString(cursor.getColumnIndex("itemCode"));
                    item.ItemFName = cursor.getString(cursor.getColumnIndex("itemFName"));
                    item.ItemGroupId = cursor.getInt(cursor.getColumnIndex("itemGroupId"));
                    item.ItemImageLink = cursor.getString(cursor.getColumnIndex("itemImageLink"));
                    item.ItemName = cursor.getString(cursor.getColumnIndex("itemName"));
                    item.ItemPrice = cursor.getDouble(cursor.getColumnIndex("itemPrice"));
                    item.ItemType = cursor.getString(cursor.getColumnIndex("itemType"));
                    item.LineNum = cursor.getInt(cursor.getColumnIndex(SDDBConstants.lineNum));
                    item.LineStatus = cursor.getString(cursor.getColumnIndex("lineStatus"));
                    item.LineTotal = cursor.getDouble(cursor.getColumnIndex("lineTotal"));
                    item.PackFactor = cursor.getDouble(cursor.getColumnIndex("packFactor"));
                    item.PriceBefDi = cursor.getDouble(cursor.getColumnIndex("priceBefDi"));
                    item.PriceListCode = cursor.getInt(cursor.getColumnIndex("priceListCode"));
                    item.Prprty = cursor.getString(cursor.getColumnIndex("prprty"));
                    item.QtyPerPackage = cursor.getDouble(cursor.getColumnIndex("qtyPerPackage"));
                    item.Quantity = cursor.getDouble(cursor.getColumnIndex("quantity"));
                    item.Rate = cursor.getDouble(cursor.getColumnIndex("rate"));
                    item.SN = cursor.getInt(cursor.getColumnIndex("sn")) > 0;
                    item.UMEntry = cursor.getInt(cursor.getColumnIndex("uMEntry"));
                    item.UMName = cursor.getString(cursor.getColumnIndex("uMName"));
                    item.UseBaseUnits = cursor.getInt(cursor.getColumnIndex("useBaseUnits")) > 0;
                    item.Wgt = cursor.getDouble(cursor.getColumnIndex("weight"));
                    item.FactorNew = cursor.getInt(cursor.getColumnIndex("factorNew"));
                    item.FreeTxt = cursor.getString(cursor.getColumnIndex("freeTxt"));
                    item.IsTargetDraft = cursor.getInt(cursor.getColumnIndex("isTargetDraft")) > 0;
                    item.NoOfPacks = cursor.getDouble(cursor.getColumnIndex("noOfPacks"));
                    item.PQTReqDate = cursor.getString(cursor.getColumnIndex("pQTReqDate"));
                    item.PQTReqQty = cursor.getDouble(cursor.getColumnIndex("pQTReqQty"));
                    item.ShipDate = cursor.getString(cursor.getColumnIndex("shipDate"));
                    item.itemUDF = cursor.getString(cursor.getColumnIndex("udf_item_list"));
                    item.isSpecialLine = cursor.getInt(cursor.getColumnIndex("isSpecialLine")) == 1;
                    item.AftLineNum = cursor.getInt(cursor.getColumnIndex("AftLineNum"));
                    item.LineText = cursor.getString(cursor.getColumnIndex("LineText"));
                    item.LineType = cursor.getString(cursor.getColumnIndex("LineType"));
                    item.SubTotal = cursor.getString(cursor.getColumnIndex("subtotal"));
                    item.WgtId = cursor.getInt(cursor.getColumnIndex("weight_id"));
                    // These two line flags are read only from the collection line table, where
                    // updateSALE1 and insertSALE1 write them.
                    item.selected = cursor.getInt(cursor.getColumnIndex("selected")) > 0;
                    item.isCopyTo = cursor.getInt(cursor.getColumnIndex("is_copy_to")) > 0;

                    documentDetails.doc.item_list.add(item);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (android.database.sqlite.SQLiteException e) {
            e.getCause();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null && db.isOpen())
                db.close();
        }

        return documentDetails;
    }

    /**
     * Loads a receipt from its single "orct" row; there is no line table. Cash, bank transfer and
     * check data come from that row, and the credit card list stays empty.
     */
    private ReceiptDetails getORCT(String tableName, long docEntry) {
        ReceiptDetails receiptDetails = new ReceiptDetails();
        receiptDetails.receipt = new ReceiptDetails.Receipt();
        receiptDetails.payment = new ReceiptDetails.Payment();
        receiptDetails.payment.cash = new ReceiptDetails.Payment.Cash();
        receiptDetails.payment.bankTransferList = new ArrayList<>();
        receiptDetails.payment.checkList = new ArrayList<>();
        receiptDetails.payment.creditCardList = new ArrayList<>();

        String docQuery = "select * from " + tableName + " where docEntry = " + docEntry;


        try {
            db = mHelper.getReadableDatabase();
            Cursor cursor = db.rawQuery(docQuery, null);

            if (cursor != null && cursor.moveToFirst()) {
                receiptDetails.receipt.CardCode = cursor.getString(cursor.getColumnIndex("cardCode"));
                receiptDetails.receipt.CardName = cursor.getString(cursor.getColumnIndex("cardName"));
                receiptDetails.receipt.DocDate = cursor.getString(cursor.getColumnIndex("docDate"));
                receiptDetails.receipt.DocDueDate = cursor.getString(cursor.getColumnIndex("docDueDate"));
                receiptDetails.receipt.DocNum = cursor.getInt(cursor.getColumnIndex(SDDBConstants.docNum));
                receiptDetails.receipt.DocType = cursor.getInt(cursor.getColumnIndex(SDDBConstants.docType));
                receiptDetails.receipt.DocTotal = cursor.getDouble(cursor.getColumnIndex("docTotal"));
                receiptDetails.receipt.PaymentMethod = cursor.getString(cursor.getColumnIndex("paymentMethod"));
                receiptDetails.receipt.Ref2 = cursor.getString(cursor.getColumnIndex("ref2"));
                receiptDetails.CardAddress = cursor.getString(cursor.getColumnIndex("cardAddress"));
                receiptDetails.JournalRemarks = cursor.getString(cursor.getColumnIndex("journalRemarks"));
                // The cash column maps straight to CashSum.
                receiptDetails.payment.cash.CashSum = cursor.getDouble(cursor.getColumnIndex("cash"));

                // Each JSON column is parsed in its own try, so a malformed bankTransfer value is
                // printed and skipped without stopping the check list from loading.
                try {
                    JSONArray array = new JSONArray(cursor.getString(cursor.getColumnIndex("bankTransfer")));
                    // Only the first element of the bank transfer array is used. Example: an array
                    // of two transfers yields a one-entry list.
                    if (array.length() > 0) {
                        ReceiptDetails.Payment.BankTransferList bankTransferList = new Gson().fromJson(array.get(0).toString(), ReceiptDetails.Payment.BankTransferList.class);
                        receiptDetails.payment.bankTransferList.add(bankTransferList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    JSONArray array = new JSONArray(cursor.getString(cursor.getColumnIndex("checkList")));
                    // Every element of the check array becomes one CheckList entry, in array
                    // order.
                    for (int i = 0; i < array.length(); i++) {
                        ReceiptDetails.Payment.CheckList checkList = new Gson().fromJson(array.get(i).toString(), ReceiptDetails.Payment.CheckList.class);
                        receiptDetails.payment.checkList.add(checkList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            cursor.close();
        } catch (android.database.sqlite.SQLiteException e) {
            e.getCause();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null && db.isOpen())
                db.close();
        }

        return receiptDetails;
    }

    /**
     * Lists the saved documents from "owtr", then "sale", then "orct", in that order; the "_clc"
     * tables are not included. Each entry carries its table name and docEntry, so it can be passed
     * back to get, setFavorite or delete. An exception partway through ends the scan, and the list
     * returns whatever was read until then.
     */
    public List<SavedDocumentObject> getAll() {
        List<SavedDocumentObject> list = new ArrayList<>();

        try {
            db = mHelper.getReadableDatabase();

            Cursor cursor = db.rawQuery("select * from owtr", null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    SavedDocumentObject objects = new SavedDocumentObject();
                    objects.docEntry = cursor.getLong(cursor.getColumnIndex(SDDBConstants.docEntry));
                    objects.tableName = "owtr";
                    objects.cardName = cursor.getString(cursor.getColumnIndex("cardName"));
                    objects.documentType = cursor.getInt(cursor.getColumnIndex(SDDBConstants.docType));
                    objects.documentNumber = cursor.getInt(cursor.getColumnIndex(SDDBConstants.docNum));
                    // createdDate and createdTime are not set by any method here, so these columns
                    // hold whatever each table's getContentValues or column defaults supply.
                    objects.date = cursor.getString(cursor.getColumnIndex("createdDate"));
                    objects.time = cursor.getString(cursor.getColumnIndex("createdTime"));
                    objects.state = cursor.getString(cursor.getColumnIndex("state"));
                    // favorite is true for any stored value above 0, and setFavorite writes it as
                    // 1 or 0.
                    objects.favorite = cursor.getInt(cursor.getColumnIndex("favorite")) > 0;
                    list.add(objects);

                } while (cursor.moveToNext());
            }
            cursor.close();
            cursor = db.rawQuery("select * from sale", null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    SavedDocumentObject objects = new SavedDocumentObject();
                    objects.docEntry = cursor.getLong(cursor.getColumnIndex(SDDBConstants.docEntry));
                    objects.tableName = "sale";
                    // Sales headers store the customer name in the card column c_cardName. The
                    // stock and receipt tables use cardName.
                    objects.cardName = cursor.getString(cursor.getColumnIndex("c_cardName"));
                    objects.documentType = cursor.getInt(cursor.getColumnIndex(SDDBConstants.docType));
                    objects.documentNumber = cursor.getInt(cursor.getColumnIndex(SDDBConstants.docNum));
                    objects.date = cursor.getString(cursor.getColumnIndex("createdDate"));
                    objects.time = cursor.getString(cursor.getColumnIndex("createdTime"));
                    objects.state = cursor.getString(cursor.getColumnIndex("state"));
                    objects.favorite = cursor.getInt(cursor.getColumnIndex("favorite")) > 0;
                    list.add(objects);

                } while (cursor.moveToNext());
            }

            cursor.close();
            cursor = db.rawQuery("select * from orct", null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    SavedDocumentObject objects = new SavedDocumentObject();
                    objects.docEntry = cursor.getLong(cursor.getColumnIndex(SDDBConstants.docEntry));
                    objects.tableName = "orct";
                    objects.cardName = cursor.getString(cursor.getColumnIndex("cardName"));
                    objects.documentType = cursor.getInt(cursor.getColumnIndex(SDDBConstants.docType));
                    objects.documentNumber = cursor.getInt(cursor.getColumnIndex(SDDBConstants.docNum));
                    objects.date = cursor.getString(cursor.getColumnIndex("createdDate"));
                    objects.time = cursor.getString(cursor.getColumnIndex("createdTime"));
                    objects.state = cursor.getString(cursor.getColumnIndex("state"));
                    objects.favorite = cursor.getInt(cursor.getColumnIndex("favorite")) > 0;
                    list.add(objects);

                } while (cursor.moveToNext());
            }


            cursor.close();
        } catch (android.database.sqlite.SQLiteException e) {
            e.getCause();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null && db.isOpen())
                db.close();
        }

        return list;
    }

    /**
     * Lists the rows of "sale_clc" in the same summary form as getAll, tagged with that table
     * name.
     */
    public List<SavedDocumentObject> getCollectionSaleTable() {
        List<SavedDocumentObject> list = new ArrayList<>();

        try {
            db = mHelper.getReadableDatabase();

            Cursor cursor = db.rawQuery("select * from sale_clc", null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    SavedDocumentObject objects = new SavedDocumentObject();
                    objects.docEntry = cursor.getLong(cursor.getColumnIndex(SDDBConstants.docEntry));
                    objects.tableName = "sale_clc";
                    objects.cardName = cursor.getString(cursor.getColumnIndex("c_cardName"));
                    objects.documentType = cursor.getInt(cursor.getColumnIndex(SDDBConstants.docType));
                    objects.documentNumber = cursor.getInt(cursor.getColumnIndex(SDDBConstants.docNum));
                    objects.date = cursor.getString(cursor.getColumnIndex("createdDate"));
                    objects.time = cursor.getString(cursor.getColumnIndex("createdTime"));
                    objects.state = cursor.getString(cursor.getColumnIndex("state"));
                    objects.favorite = cursor.getInt(cursor.getColumnIndex("favorite")) > 0;
                    list.add(objects);

                } while (cursor.moveToNext());
            }

            cursor.close();
        } catch (android.database.sqlite.SQLiteException e) {
            e.getCause();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null && db.isOpen())
                db.close();
        }
        return list;
    }

    /**
     * Lists the rows of "owtr_clc" in the same summary form as getAll, tagged with that table
     * name.
     */
    public List<SavedDocumentObject> getCollectionStockTable() {
        List<SavedDocumentObject> list = new ArrayList<>();

        try {
            db = mHelper.getReadableDatabase();

            Cursor cursor = db.rawQuery("select * from owtr_clc", null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    SavedDocumentObject objects = new SavedDocumentObject();
                    objects.docEntry = cursor.getLong(cursor.getColumnIndex(SDDBConstants.docEntry));
                    objects.tableName = "owtr_clc";
                    objects.cardName = cursor.getString(cursor.getColumnIndex("cardName"));
                    objects.documentType = cursor.getInt(cursor.getColumnIndex(SDDBConstants.docType));
                    objects.documentNumber = cursor.getInt(cursor.getColumnIndex(SDDBConstants.docNum));
                    objects.date = cursor.getString(cursor.getColumnIndex("createdDate"));
                    objects.time = cursor.getString(cursor.getColumnIndex("createdTime"));
                    objects.state = cursor.getString(cursor.getColumnIndex("state"));
                    objects.favorite = cursor.getInt(cursor.getColumnIndex("favorite")) > 0;
                    list.add(objects);

                } while (cursor.moveToNext());
            }


            cursor.close();
        } catch (android.database.sqlite.SQLiteException e) {
            e.getCause();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null && db.isOpen())
                db.close();
        }

        return list;
    }

    /**
     * Sets the favorite flag on the rows of tableName whose docEntry matches. A Boolean in
     * ContentValues is stored as 1 or 0. The method returns true only when at least one row
     * changed, so a missing docEntry or a caught exception returns false.
     */
    public boolean setFavorite(String tableName, long docEntry, boolean value) {
        boolean flag = false;

        try {
            db = mHelper.getWritableDatabase();
            db.beginTransaction();

            ContentValues values = new ContentValues();
            values.put("favorite", value);

            // The count must be read before commit. Example: one matching header row gives 1, so
            // the result is true.
            if (db.update(tableName, values, SDDBConstants.docEntry + "=?", new String[]{String.valueOf(docEntry)}) > 0)
                flag = true;

            db.setTransactionSuccessful();

        } catch (android.database.sqlite.SQLiteException e) {
            e.printStackTrace();
        } catch (Exception ignored) {
        } finally {
            if (db != null)
                db.endTransaction();
            if (db != null && db.isOpen())
                db.close();
        }
        return flag;
    }


    /**
     * Header table names delete the header and all of its lines in one transaction, using id as
     * the docEntry. "orct" has no line table. Line table names delete the rows of that table whose
     * item code matches object, which must be an Item, and whose docEntry is id. Every line with
     * that item code in the document is removed, whatever its line number. Unknown names return
     * false.
     */
    public <T> boolean delete(String tableName, long id, T object) {

        switch (tableName) {
            case "sale":
                return delete(tableName, "sale1", id);
            case "sale_clc":
                return delete(tableName, "sale_clc1", id);
            case "owtr":
                return delete(tableName, "wtr1", id);
            case "owtr_clc":
                return delete(tableName, "wtrclc1", id);
            case "orct":
                // A null child table makes the two-table delete remove only the header.
                return delete(tableName, null, id);

            // All four line tables are matched on the itemCode column.
            case "sale1":
                return delete(tableName, "itemCode", id, object);
            case "wtr1":
                return delete(tableName, "itemCode", id, object);
            case "sale_clc1":
                return delete(tableName, "itemCode", id, object);
            case "wtrclc1":
                return delete(tableName, "itemCode", id, object);
            default:
                return false;
        }

    }

    /**
     * Deletes the header and, if a child table is named, its lines, both keyed by docEntry. The
     * two deletes share one transaction, so they commit or roll back together. The result reflects
     * only the header delete: true when at least one header row was removed, whatever happened to
     * the lines.
     */
    private synchronized boolean delete(String tableName, String childTableName, long id) {

        boolean flag = false;

        try {
            db = mHelper.getWritableDatabase();
            db.beginTransaction();

            if (db.delete(tableName, SDDBConstants.docEntry + "=?", new String[]{String.valueOf(id)}) > 0)
                flag = true;
            // The child delete count is not checked, so a header without lines still counts as
            // deleted.
            if (childTableName != null)
                db.delete(childTableName, SDDBConstants.docEntry + "=?", new String[]{String.valueOf(id)});
            db.setTransactionSuccessful();

        } catch (android.database.sqlite.SQLiteException e) {
            e.printStackTrace();
        } catch (Exception ignored) {
        } finally {
            if (db != null)
                db.endTransaction();
            if (db != null && db.isOpen())
                db.close();
        }
        return flag;
    }


    /**
     * Deletes line rows by item code and docEntry. Non-Item objects delete nothing, commit an
     * empty transaction, and return false.
     */
    private synchronized <T> boolean delete(String tableName, String column, long id, T object) {
        boolean flag = false;

        try {
            db = mHelper.getWritableDatabase();
            db.beginTransaction();

            if (object instanceof Item) {
                Item item = ((Item) object);

                // column is concatenated into the where clause, while the item code and id are
                // bound as arguments. Example: item code X with docEntry 7 deletes every row of
                // the table where itemCode is X and docEntry is 7.
                if (db.delete(tableName, column + " =? and " + SDDBConstants.docEntry + " =? ", new String[]{String.valueOf(item.getItemCode()), String.valueOf(id)}) > 0)
                    flag = true;

            }
            db.setTransactionSuccessful();

        } catch (android.database.sqlite.SQLiteException e) {
            e.printStackTrace();
        } catch (Exception ignored) {
        } finally {
            if (db != null)
                db.endTransaction();
            if (db != null && db.isOpen())
                db.close();
        }
        return flag;
    }

    /**
     * Queues one send-later entry, using a local handle rather than the shared db field. The
     * database is opened outside the try, so an open failure propagates to the caller. Only
     * SQLiteException is caught; any other exception still ends the transaction and closes the
     * handle in finally, then reaches the caller.
     */
    public void insertSendLaterDocument(Send_later sendLateObject) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            ContentValues values = sendLateObject.getContentValues();
            // insertOrThrow turns a failed insert into an SQLiteException, which is printed and
            // leaves the transaction uncommitted.
            db.insertOrThrow("Send_later", null, values);
            db.setTransactionSuccessful();
        } catch (android.database.sqlite.SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.endTransaction();
            if (db != null && db.isOpen())
                db.close();
        }
    }

    /**
     * Reads every send-later entry in query order. The open and the query run before the try, so
     * failures there propagate. Row mapping failures inside the loop are caught, and the list
     * returns the rows read so far.
     */
    public List<Send_later> getAllSendLaterDocuments() {
        List<Send_later> list = new ArrayList<>();
        SQLiteDatabase db = mHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM Send_later", null);

        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        Send_later sendLatter = new Send_later();
                        sendLatter._id = cursor.getInt(cursor.getColumnIndex("_id"));
                        sendLatter.sendType = cursor.getInt(cursor.getColumnIndex("send_type"));
                        sendLatter.docType = cursor.getInt(cursor.getColumnIndex("doc_type"));
                        sendLatter.documentJson = cursor.getString(cursor.getColumnIndex("document_json"));
                        sendLatter.sendDate = cursor.getString(cursor.getColumnIndex("send_date"));
                        sendLatter.sendTime = cursor.getString(cursor.getColumnIndex("send_time"));
                        sendLatter.createDate = cursor.getString(cursor.getColumnIndex("create_date"));
                        sendLatter.createTime = cursor.getString(cursor.getColumnIndex("create_time"));
                        sendLatter.docNum = cursor.getInt(cursor.getColumnIndex("doc_num"));
                        sendLatter.status = cursor.getString(cursor.getColumnIndex("status"));
                        sendLatter.error = cursor.getString(cursor.getColumnIndex("error"));
                        list.add(sendLatter);
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
        } catch (android.database.sqlite.SQLiteException e) {
            e.printStackTrace();
        } catch (Exception e) {
        } finally {
            // A local handle is used, so only its own open state is checked before closing.
            if (db.isOpen())
                db.close();
        }


        return list;
    }

    /**
     * Returns only the send-later entries whose status is exactly "waiting", bound as a query
     * argument. Failures while opening or querying propagate. Failures while reading rows return
     * the rows read so far.
     */
    public List<Send_later> getWaitingDocuments() {
        List<Send_later> list = new ArrayList<>();
        SQLiteDatabase db = mHelper.getReadableDatabase();

        String selection = "status= ? ";
        String[] selectionArgs = {"waiting"};

        Cursor cursor = db.query("Send_later",
                null,
                selection,
                selectionArgs,
                null,
                null,
                null
        );
        try {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        Send_later sendLatter = new Send_later();
                        sendLatter._id = cursor.getInt(cursor.getColumnIndex("_id"));
                        sendLatter.sendType = cursor.getInt(cursor.getColumnIndex("send_type"));
                        sendLatter.docType = cursor.getInt(cursor.getColumnIndex("doc_type"));
                        sendLatter.documentJson = cursor.getString(cursor.getColumnIndex("document_json"));
                        sendLatter.sendDate = cursor.getString(cursor.getColumnIndex("send_date"));
                        sendLatter.sendTime = cursor.getString(cursor.getColumnIndex("send_time"));
                        sendLatter.createDate = cursor.getString(cursor.getColumnIndex("create_date"));
                        sendLatter.createTime = cursor.getString(cursor.getColumnIndex("create_time"));
                        sendLatter.docNum = cursor.getInt(cursor.getColumnIndex("doc_num"));
                        sendLatter.status = cursor.getString(cursor.getColumnIndex("status"));
                        sendLatter.error = cursor.getString(cursor.getColumnIndex("error"));
                        list.add(sendLatter);
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
        } catch (android.database.sqlite.SQLiteException e) {
            e.printStackTrace();
        } catch (Exception e) {
        } finally {
            if (db.isOpen())
                db.close();
        }
        return list;
    }

    /**
     * Overwrites the send-later row whose _id equals sendLater._id with all the values the object
     * produces, typically after a send attempt changes its status or error. No transaction or
     * catch is used, so a failure reaches the caller, and the close step is skipped if the update
     * throws.
     */
    public void updateWaitingDocument(Send_later sendLater) {

        ContentValues values = sendLater.getContentValues();
        SQLiteDatabase db = mHelper.getReadableDatabase();
        // The id is formatted into the where clause as a number rather than bound. An id with no
        // matching row updates nothing.
        db.update("Send_later", values, "_id=" + sendLater._id, null);
        db.close();
    }

}
