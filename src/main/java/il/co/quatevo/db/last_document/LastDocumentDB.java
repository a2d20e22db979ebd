/*
 * Room database stored in last_document.db and shared through one lazily built instance, exposing
 * the DAOs for salesmen, sync log, document fields, batch numbers and the last document. Opening
 * an older file runs the registered migrations in sequence. The 24→25 step moves the salesman from
 * a legacy table into SalesMan, drops old tables and creates the current ones empty. The next two
 * steps each rebuild BatchNumber, which discards its rows. Any version gap with no registered step
 * wipes and recreates the whole database.
 */
package il.co.quatevo.db.last_document;

import android.content.Context;
import android.database.Cursor;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import il.co.quatevo.db.last_document.dao.BatchNumberDao;
import il.co.quatevo.db.last_document.dao.DocumentUdfDao;
import il.co.quatevo.db.last_document.dao.LastDocumentDao;
import il.co.quatevo.db.last_document.dao.SalesManDao;
import il.co.quatevo.db.last_document.dao.SyncLogDao;

/**
 * Abstract because Room generates the concrete class, including the bodies of the DAO accessors.
 */
public abstract class LastDocumentDB extends RoomDatabase {

    // The associated DAOs for the database
    public abstract LastDocumentDao lastDocumentDao();
    public abstract SalesManDao salesManDao();
    public abstract SyncLogDao syncLogDao();
    public abstract DocumentUdfDao documentUdfDao();
    public abstract BatchNumberDao batchNumberDao();

    /**
     * volatile so that a thread doing the unlocked first check sees a fully built instance and not
     * a partly published one.
     */
    private static volatile LastDocumentDB INSTANCE;

    /**
     * Builds the database on first call and returns the same object afterwards, so the context
     * passed on later calls is not used.
     */
    public static LastDocumentDB getDatabase(final Context context) {
        // Skips the lock entirely once the instance exists.
        if (INSTANCE == null) {
            synchronized (LastDocumentDB.class) {
                // Checked again under the lock so that two threads which both passed the first
                // check do not build two databases.
                if (INSTANCE == null) {
                    // A file at version 24, for example, runs 24→25, then 25→26, then 26→27 in
                    // that order. Destructive fallback drops every table when no path exists, and
                    // main-thread queries stop Room from throwing when a DAO is called on the UI
                    // thread.
                    INSTANCE = Room.databaseBuilder(context, LastDocumentDB.class, "last_document.db")
                            .addMigrations(MIGRATION_23_24, MIGRATION_24_25, MIGRATION_25_26, MIGRATION_26_27)
                            .fallbackToDestructiveMigration()
                            .allowMainThreadQueries()
                            .build();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Moves the version from 23 to 24 without changing any table.
     */
    static final Migration MIGRATION_23_24 = new Migration(23, 24) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
        }
    };

    static final Migration MIGRATION_24_25 = new Migration(24, 25) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Room checks the resulting tables against the entities after migrating, so the names,
            // types and NOT NULL flags here must match.
            database.execSQL("CREATE TABLE IF NOT EXISTS  SalesMan("
                                        + "_id INTEGER NOT NULL PRIMARY KEY,"
                                    +   "slpCode INTEGER NOT NULL,"
                                       + "slpName TEXT,"
                                        + "Locked TEXT,"
                                        + "activeUser INTEGER NOT NULL,"
                                    +   "password TEXT )");

            // Carry the salesman over from the old password table if SalesMan is still empty
            Cursor cursorCheckSalesMan = database.query("SELECT * FROM SalesMan");
            // moveToFirst returns false on an empty result, so the copy only happens when SalesMan
            // has no rows yet.
            if (null != cursorCheckSalesMan && !cursorCheckSalesMan.moveToFirst()) {
                Cursor cursor = null;
                try {
                    // The legacy table may not exist on this install; the query error is swallowed
                    // and the cursor stays null, so nothing is copied.
                    cursor = database.query("SELECT * FROM sales_man_password");
                }catch (Exception ignored){}
                if (null != cursor && cursor.moveToFirst()) {
                    // Copies only the first legacy row, taking its columns 1, 2 and 3 as slpCode,
                    // slpName and Locked and column 5 as password, with _id and activeUser fixed
                    // at 1; column 4 is not carried over.
                    database.execSQL("INSERT INTO SalesMan VALUES (1, ?, ?, ?, 1, ?);",
                            new Object[]{cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(5)});
                }
                if (null != cursor) {
                    cursor.close();
                }
            }
            if (null != cursorCheckSalesMan) {
                cursorCheckSalesMan.close();
            }
            // Each drop has its own try so that a table already missing does not stop the
            // remaining drops; the copy above must run before this drop.
            try {
                database.execSQL("DROP TABLE sales_man_password");
            } catch (Exception ignored) {
            }
            try {
                database.execSQL("DROP TABLE sapgeolocation");
            } catch (Exception ignored) {
            }
            try {
                database.execSQL("DROP TABLE saved_documents");
            } catch (Exception ignored) {

            }
            try {
                database.execSQL("DROP TABLE last_batch_number");
            } catch (Exception ignored) {
            }

            try {
                database.execSQL("DROP TABLE users");
            } catch (Exception ignored) {
            }
            try {
                database.execSQL("DROP TABLE last_udf");
            } catch (Exception ignored) {
            }
            try {
                database.execSQL("DROP TABLE current_document");
            } catch (Exception ignored) {
            }

            // BatchNumber is created here in its 24→25 layout; the next two migrations replace it.
            database.execSQL("CREATE TABLE IF NOT EXISTS BatchNumber(" +
                                    "_id INTEGER NOT NULL PRIMARY KEY," +
                                    "item_code TEXT," +
                                    "on_hand_qty INTEGER NOT NULL," +
                                    "serial_number TEXT," +
                                    "sys_number INTEGER NOT NULL," +
                                    "whs_code TEXT)");
            // Recreated after the drop above, so last_udf starts empty in the new layout.
            database.execSQL("CREATE TABLE IF NOT EXISTS  last_udf("
                                    + "_id INTEGER NOT NULL PRIMARY KEY,"
                                    + "default_value TEXT,"
                                    + "description TEXT,"
                                    + "field_id INTEGER NOT NULL,"
                                    + "name TEXT,"
                                    + "table_db TEXT,"
                                    + "type TEXT )");
            // current_document is likewise recreated empty, so any open document lines from before
            // the upgrade are gone.
            database.execSQL("CREATE TABLE IF NOT EXISTS  current_document("
                    + "_id INTEGER NOT NULL PRIMARY KEY,"
                    + "lineNum INTEGER NOT NULL,"
                    + "item_code TEXT,"
                    + "item_name TEXT,"
                    + "bar_code TEXT,"
                    + "currency TEXT,"
                    + "item_price_bruto REAL NOT NULL,"
                    + "item_price_neto REAL NOT NULL,"
                    + "item_quantity REAL NOT NULL,"
                    + "item_discount REAL NOT NULL,"
                    + "item_line_total REAL NOT NULL,"
                    + "group_id TEXT,"
                    + "item_image TEXT,"
                    + "price_list_id INTEGER NOT NULL, " +
                    "item_udf TEXT, " +
                    "pack_factor REAL NOT NULL, " +
                    "free_text TEXT )");
        }
    };

    static final Migration MIGRATION_25_26 = new Migration(25, 26) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // The drop and the create share one try; if the drop throws, the create is skipped.
            try {
                database.execSQL("DROP TABLE BatchNumber");
                database.execSQL("CREATE TABLE IF NOT EXISTS  BatchNumber("
                        + "_id INTEGER NOT NULL PRIMARY KEY,"
                        + "abs_entry INTEGER,"
                        + "batch_number TEXT,"
                        + "bin_code TEXT,"
                        + "item_code TEXT,"
                        + "on_hand INTEGER,"
                        + "sys_number INTEGER,"
                        + "whs_codeTEXT )");
            }catch (Exception e){
                // The error is only printed, so Room still counts the migration as done.
                e.printStackTrace();
            }
        }
    };

    /**
     * Rebuilds BatchNumber again, this time with abs_entry, on_hand and sys_number as NOT NULL,
     * losing any rows stored under 26.
     */
    static final Migration MIGRATION_26_27 = new Migration(26, 27) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            try {
                database.execSQL("DROP TABLE BatchNumber");
                database.execSQL("CREATE TABLE IF NOT EXISTS  BatchNumber("
                        + "_id INTEGER NOT NULL PRIMARY KEY,"
                        + "abs_entry INTEGER NOT NULL,"
                        + "batch_number TEXT,"
                        + "bin_code TEXT,"
                        + "item_code TEXT,"
                        + "on_hand INTEGER NOT NULL,"
                        + "sys_number INTEGER NOT NULL,"
                        + "whs_code TEXT )");
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };
}
