/*
 * Builds and checks the SQLite schema behind LastDocumentDB through Room. createOpenHelper wires a
 * RoomOpenHelper delegate that creates, drops, opens and validates five tables at schema version
 * 27, then hands that callback to the open-helper factory from Room's configuration. The same five
 * table names appear in the invalidation tracker and in the bulk delete of clearAllTables, so a
 * table added to one list must be added to all of them. Each DAO accessor lazily creates one
 * implementation per database instance and passes this database to it.
 */
package il.co.quatevo.db.last_document;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import il.co.quatevo.db.last_document.dao.BatchNumberDao;
import il.co.quatevo.db.last_document.dao.BatchNumberDao_Impl;
import il.co.quatevo.db.last_document.dao.DocumentUdfDao;
import il.co.quatevo.db.last_document.dao.DocumentUdfDao_Impl;
import il.co.quatevo.db.last_document.dao.LastDocumentDao;
import il.co.quatevo.db.last_document.dao.LastDocumentDao_Impl;
import il.co.quatevo.db.last_document.dao.SalesManDao;
import il.co.quatevo.db.last_document.dao.SalesManDao_Impl;
import il.co.quatevo.db.last_document.dao.SyncLogDao;
import il.co.quatevo.db.last_document.dao.SyncLogDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class LastDocumentDB_Impl extends LastDocumentDB {
  /**
   * Volatile so that the unsynchronized first check in the DAO accessor sees a fully constructed
   * object published by another thread; the four fields below are read the same way.
   */
  private volatile SyncLogDao _syncLogDao;

  private volatile SalesManDao _salesManDao;

  private volatile BatchNumberDao _batchNumberDao;

  private volatile DocumentUdfDao _documentUdfDao;

  private volatile LastDocumentDao _lastDocumentDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The version passed to the delegate, 27, is what Room compares with the file's stored version
    // to decide whether migrations run. The first hash string at the end must equal the one
    // createAllTables writes into room_master_table, or a freshly created file would fail its own
    // identity check on open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(27) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every table has an autoincrement _id as its only primary key. INTEGER and REAL data
        // columns are NOT NULL while TEXT columns stay nullable, and onValidateSchema expects
        // exactly this layout, column by column.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SyncLog` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `Time` TEXT, `Error_Code` TEXT, `Message` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SalesMan` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `slpCode` INTEGER NOT NULL, `slpName` TEXT, `Locked` TEXT, `activeUser` INTEGER NOT NULL, `password` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `BatchNumber` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `abs_entry` INTEGER NOT NULL, `batch_number` TEXT, `bin_code` TEXT, `item_code` TEXT, `on_hand` INTEGER NOT NULL, `sys_number` INTEGER NOT NULL, `whs_code` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `last_udf` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `default_value` TEXT, `description` TEXT, `field_id` INTEGER NOT NULL, `name` TEXT, `table_db` TEXT, `type` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `current_document` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `lineNum` INTEGER NOT NULL, `item_code` TEXT, `item_name` TEXT, `bar_code` TEXT, `currency` TEXT, `item_price_bruto` REAL NOT NULL, `item_price_neto` REAL NOT NULL, `item_quantity` REAL NOT NULL, `item_discount` REAL NOT NULL, `item_line_total` REAL NOT NULL, `group_id` TEXT, `item_image` TEXT, `price_list_id` INTEGER NOT NULL, `item_udf` TEXT, `pack_factor` REAL NOT NULL, `free_text` TEXT)");
        // room_master_table holds a single row with id 42 carrying the identity hash; INSERT OR
        // REPLACE keeps it at that one row if creation runs again.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1d2f4b69001738379a53ff6370d29294')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the five entity tables are dropped. room_master_table stays in place, and its row
        // is overwritten by createAllTables when the tables are rebuilt.
        _db.execSQL("DROP TABLE IF EXISTS `SyncLog`");
        _db.execSQL("DROP TABLE IF EXISTS `SalesMan`");
        _db.execSQL("DROP TABLE IF EXISTS `BatchNumber`");
        _db.execSQL("DROP TABLE IF EXISTS `last_udf`");
        _db.execSQL("DROP TABLE IF EXISTS `current_document`");
        // Callbacks are told of the destructive migration after the drops, so they see the tables
        // already gone.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Registered callbacks are notified in the order they were added.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase and the invalidation tracker are set up before any user callback runs, so a
        // callback that queries or observes this database finds both ready.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes any FTS sync triggers before migration steps run, so the migration SQL does not
        // fire them.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each table block builds the expected TableInfo. The Column arguments are name, SQL type,
        // NOT NULL flag, position in the primary key (1 for _id, 0 for every other column) and
        // default value (none). TableInfo.read then loads the live table and equals compares the
        // two, so the insertion order of the map does not matter. The first table that differs
        // ends validation with a false result naming the table and its entity class and printing
        // both layouts; tables after it are not checked.
        final HashMap<String, TableInfo.Column> _columnsSyncLog = new HashMap<String, TableInfo.Column>(4);
        _columnsSyncLog.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncLog.put("Time", new TableInfo.Column("Time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncLog.put("Error_Code", new TableInfo.Column("Error_Code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSyncLog.put("Message", new TableInfo.Column("Message", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSyncLog = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSyncLog = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSyncLog = new TableInfo("SyncLog", _columnsSyncLog, _foreignKeysSyncLog, _indicesSyncLog);
        final TableInfo _existingSyncLog = TableInfo.read(_db, "SyncLog");
        if (! _infoSyncLog.equals(_existingSyncLog)) {
          return new RoomOpenHelper.ValidationResult(false, "SyncLog(il.co.quatevo.sync_service.service.SyncLog).\n"
                  + " Expected:\n" + _infoSyncLog + "\n"
                  + " Found:\n" + _existingSyncLog);
        }
        final HashMap<String, TableInfo.Column> _columnsSalesMan = new HashMap<String, TableInfo.Column>(6);
        _columnsSalesMan.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesMan.put("slpCode", new TableInfo.Column("slpCode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesMan.put("slpName", new TableInfo.Column("slpName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesMan.put("Locked", new TableInfo.Column("Locked", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesMan.put("activeUser", new TableInfo.Column("activeUser", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSalesMan.put("password", new TableInfo.Column("password", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSalesMan = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSalesMan = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSalesMan = new TableInfo("SalesMan", _columnsSalesMan, _foreignKeysSalesMan, _indicesSalesMan);
        final TableInfo _existingSalesMan = TableInfo.read(_db, "SalesMan");
        if (! _infoSalesMan.equals(_existingSalesMan)) {
          return new RoomOpenHelper.ValidationResult(false, "SalesMan(il.co.quatevo.old_lib.objects.SalesMan).\n"
                  + " Expected:\n" + _infoSalesMan + "\n"
                  + " Found:\n" + _existingSalesMan);
        }
        final HashMap<String, TableInfo.Column> _columnsBatchNumber = new HashMap<String, TableInfo.Column>(8);
        _columnsBatchNumber.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBatchNumber.put("abs_entry", new TableInfo.Column("abs_entry", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBatchNumber.put("batch_number", new TableInfo.Column("batch_number", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBatchNumber.put("bin_code", new TableInfo.Column("bin_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBatchNumber.put("item_code", new TableInfo.Column("item_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBatchNumber.put("on_hand", new TableInfo.Column("on_hand", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBatchNumber.put("sys_number", new TableInfo.Column("sys_number", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBatchNumber.put("whs_code", new TableInfo.Column("whs_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBatchNumber = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBatchNumber = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBatchNumber = new TableInfo("BatchNumber", _columnsBatchNumber, _foreignKeysBatchNumber, _indicesBatchNumber);
        final TableInfo _existingBatchNumber = TableInfo.read(_db, "BatchNumber");
        if (! _infoBatchNumber.equals(_existingBatchNumber)) {
          return new RoomOpenHelper.ValidationResult(false, "BatchNumber(il.co.quatevo.old_lib.objects.BatchNumber).\n"
                  + " Expected:\n" + _infoBatchNumber + "\n"
                  + " Found:\n" + _existingBatchNumber);
        }
        final HashMap<String, TableInfo.Column> _columnsLastUdf = new HashMap<String, TableInfo.Column>(7);
        _columnsLastUdf.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLastUdf.put("default_value", new TableInfo.Column("default_value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLastUdf.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLastUdf.put("field_id", new TableInfo.Column("field_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLastUdf.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLastUdf.put("table_db", new TableInfo.Column("table_db", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLastUdf.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLastUdf = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLastUdf = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLastUdf = new TableInfo("last_udf", _columnsLastUdf, _foreignKeysLastUdf, _indicesLastUdf);
        final TableInfo _existingLastUdf = TableInfo.read(_db, "last_udf");
        if (! _infoLastUdf.equals(_existingLastUdf)) {
          return new RoomOpenHelper.ValidationResult(false, "last_udf(il.co.quatevo.old_lib.objects.udf.DocumentUDF).\n"
                  + " Expected:\n" + _infoLastUdf + "\n"
                  + " Found:\n" + _existingLastUdf);
        }
        // These seventeen columns must stay in step with the CREATE TABLE for current_document in
        // createAllTables. Otherwise a freshly created file would fail this check.
        final HashMap<String, TableInfo.Column> _columnsCurrentDocument = new HashMap<String, TableInfo.Column>(17);
        _columnsCurrentDocument.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCurrentDocument.put("lineNum", new TableInfo.Column("lineNum", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCurrentDocument.put("item_code", new TableInfo.Column("item_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCurrentDocument.put("item_name", new TableInfo.Column("item_name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCurrentDocument.put("bar_code", new TableInfo.Column("bar_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCurrentDocument.put("currency", new TableInfo.Column("currency", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCurrentDocument.put("item_price_bruto", new TableInfo.Column("item_price_bruto", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCurrentDocument.put("item_price_neto", new TableInfo.Column("item_price_neto", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCurrentDocument.put("item_quantity", new TableInfo.Column("item_quantity", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCurrentDocument.put("item_discount", new TableInfo.Column("item_discount", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCurrentDocument.put("item_line_total", new TableInfo.Column("item_line_total", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCurrentDocument.put("group_id", new TableInfo.Column("group_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCurrentDocument.put("item_image", new TableInfo.Column("item_image", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCurrentDocument.put("price_list_id", new TableInfo.Column("price_list_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCurrentDocument.put("item_udf", new TableInfo.Column("item_udf", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCurrentDocument.put("pack_factor", new TableInfo.Column("pack_factor", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCurrentDocument.put("free_text", new TableInfo.Column("free_text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCurrentDocument = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCurrentDocument = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCurrentDocument = new TableInfo("current_document", _columnsCurrentDocument, _foreignKeysCurrentDocument, _indicesCurrentDocument);
        final TableInfo _existingCurrentDocument = TableInfo.read(_db, "current_document");
        // For example, a file whose current_document lacks free_text passes the four earlier
        // blocks and fails here, with free_text present under Expected but missing under Found.
        if (! _infoCurrentDocument.equals(_existingCurrentDocument)) {
          return new RoomOpenHelper.ValidationResult(false, "current_document(il.co.quatevo.objects.LastDocument).\n"
                  + " Expected:\n" + _infoCurrentDocument + "\n"
                  + " Found:\n" + _existingCurrentDocument);
        }
        // Reached only when all five tables match exactly.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "1d2f4b69001738379a53ff6370d29294", "d4ea6152065b7f3d6cfe0cb5d58df9bc");
    // Context and file name come from Room's configuration. The factory chosen there decides the
    // concrete SQLite helper, while the callback above drives creation, migration, opening and
    // validation.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views, so both maps are empty. The five names must
    // match the created tables, or observers of a missing table would not be notified when it
    // changes.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "SyncLog","SalesMan","BatchNumber","last_udf","current_document");
  }

  @Override
  public void clearAllTables() {
    // Deleting every table blocks, so a call from the main thread fails before any work starts.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All five deletes share one transaction, so if any of them throws, none is committed.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `SyncLog`");
      _db.execSQL("DELETE FROM `SalesMan`");
      _db.execSQL("DELETE FROM `BatchNumber`");
      _db.execSQL("DELETE FROM `last_udf`");
      _db.execSQL("DELETE FROM `current_document`");
      super.setTransactionSuccessful();
    } finally {
      // This cleanup runs even after a failed delete. The FULL checkpoint copies the WAL contents
      // back into the main file. VACUUM, which SQLite refuses inside a transaction, runs only when
      // no outer transaction is still open on this connection, and it then shrinks the file after
      // the deletes.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public SyncLogDao syncLogDao() {
    // This is double-checked locking. The fast path skips the lock once the DAO exists, and the
    // second null check inside the lock keeps two racing threads from building two instances. The
    // four accessors below follow the same pattern.
    if (_syncLogDao != null) {
      return _syncLogDao;
    } else {
      synchronized(this) {
        if(_syncLogDao == null) {
          // Built at most once per database instance, with this database passed in.
          _syncLogDao = new SyncLogDao_Impl(this);
        }
        return _syncLogDao;
      }
    }
  }

  @Override
  public SalesManDao salesManDao() {
    if (_salesManDao != null) {
      return _salesManDao;
    } else {
      synchronized(this) {
        if(_salesManDao == null) {
          _salesManDao = new SalesManDao_Impl(this);
        }
        return _salesManDao;
      }
    }
  }

  @Override
  public BatchNumberDao batchNumberDao() {
    if (_batchNumberDao != null) {
      return _batchNumberDao;
    } else {
      synchronized(this) {
        if(_batchNumberDao == null) {
          _batchNumberDao = new BatchNumberDao_Impl(this);
        }
        return _batchNumberDao;
      }
    }
  }

  @Override
  public DocumentUdfDao documentUdfDao() {
    if (_documentUdfDao != null) {
      return _documentUdfDao;
    } else {
      synchronized(this) {
        if(_documentUdfDao == null) {
          _documentUdfDao = new DocumentUdfDao_Impl(this);
        }
        return _documentUdfDao;
      }
    }
  }

  @Override
  public LastDocumentDao lastDocumentDao() {
    if (_lastDocumentDao != null) {
      return _lastDocumentDao;
    } else {
      synchronized(this) {
        if(_lastDocumentDao == null) {
          _lastDocumentDao = new LastDocumentDao_Impl(this);
        }
        return _lastDocumentDao;
      }
    }
  }
}
