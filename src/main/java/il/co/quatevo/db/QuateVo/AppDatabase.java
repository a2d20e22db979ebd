/*
 * Defines the app's Room database, QuateVo.db, at schema version 59 and exposes one abstract
 * accessor per DAO for Room to implement. A single instance is built lazily by getDatabase and
 * shared process-wide, using the application context so no activity is retained. Upgrades from 56,
 * 57 and 58 run the explicit migrations in sequence, for example a version-56 file passes through
 * all three to reach 59; any other starting version has no path and is rebuilt empty by the
 * destructive fallback. Main-thread queries are allowed, so callers may read and write
 * synchronously from UI code.
 */
package il.co.quatevo.db.QuateVo;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import il.co.quatevo.db.QuateVo.dao.AttendedUserDao;
import il.co.quatevo.db.QuateVo.dao.BPAddressDao;
import il.co.quatevo.db.QuateVo.dao.BPDao;
import il.co.quatevo.db.QuateVo.dao.BPGroupDao;
import il.co.quatevo.db.QuateVo.dao.BPLastSyncDao;
import il.co.quatevo.db.QuateVo.dao.BankListDao;
import il.co.quatevo.db.QuateVo.dao.BarcodesDao;
import il.co.quatevo.db.QuateVo.dao.BpCatalogNumDao;
import il.co.quatevo.db.QuateVo.dao.BpHistoryDao;
import il.co.quatevo.db.QuateVo.dao.ContactDao;
import il.co.quatevo.db.QuateVo.dao.CreditLimitDao;
import il.co.quatevo.db.QuateVo.dao.DocumentUDFLinesDao;
import il.co.quatevo.db.QuateVo.dao.FullSyncDao;
import il.co.quatevo.db.QuateVo.dao.GeneralDao;
import il.co.quatevo.db.QuateVo.dao.InventoryDao;
import il.co.quatevo.db.QuateVo.dao.ItemGroupsDao;
import il.co.quatevo.db.QuateVo.dao.ItemRowTitleDao;
import il.co.quatevo.db.QuateVo.dao.ItemUFieldsDetailsDao;
import il.co.quatevo.db.QuateVo.dao.ItemWeightDao;
import il.co.quatevo.db.QuateVo.dao.ItemsDao;
import il.co.quatevo.db.QuateVo.dao.ItemsQueriesDao;
import il.co.quatevo.db.QuateVo.dao.LastCntDao;
import il.co.quatevo.db.QuateVo.dao.LidsDao;
import il.co.quatevo.db.QuateVo.dao.LogsDao;
import il.co.quatevo.db.QuateVo.dao.ObjectViewDao;
import il.co.quatevo.db.QuateVo.dao.PodOboxDao;
import il.co.quatevo.db.QuateVo.dao.PriceListDao;
import il.co.quatevo.db.QuateVo.dao.PriceListLastSyncDao;
import il.co.quatevo.db.QuateVo.dao.PriceListListDao;
import il.co.quatevo.db.QuateVo.dao.PropertyDao;
import il.co.quatevo.db.QuateVo.dao.SalesManDao;
import il.co.quatevo.db.QuateVo.dao.SpecialPricesDao;
import il.co.quatevo.db.QuateVo.dao.SuppliersDao;
import il.co.quatevo.db.QuateVo.dao.SyncTimeDao;
import il.co.quatevo.db.QuateVo.dao.TerritoriesDao;
import il.co.quatevo.db.QuateVo.dao.TransactionDao;
import il.co.quatevo.db.QuateVo.dao.UDFDao;
import il.co.quatevo.db.QuateVo.dao.UMDao;
import il.co.quatevo.db.QuateVo.dao.WarehouseListDao;
import il.co.quatevo.db.QuateVo.entities.*;
import il.co.quatevo.old_lib.objects.*;
import il.co.quatevo.old_lib.objects.udf.*;
import il.co.quatevo.old_lib.objects.supply_chain.pod.ESDObox;

/**
 * Every class listed here becomes a table; bumping version requires a migration from the previous
 * version or the fallback wipes the data.
 */
@Database(entities = {transactions.class,
        ObjectView.class,
        SalesMan.class,
        BPCard.class,
        ContactPerson.class,
        AttendedUsers.class,
        BPAddresses.class,
        Item.class,
        InventoryObject.class,
        BarcodeList.class,
        PriceListObject.class,
        BPGroup.class,
        CreditLimit.class,
        ItemGroup.class,
        bp_last_sync.class,
        Territories.class,
        Warehouse.class,
        FilterQuery.class,
        BPCatalogNumber.class,
        BPHistoryItems.class,
        Suppliers.class,
        Property.class,
        ItemWeight.class,
        price_list_last_sync.class,
        PriceListListObject.class,
        BPItemSpecialPrices.class,
        BankObject.class,
        UnitsOfMeasurementList.class,
        UDF1TableMain.class,
        DocumentUDFLines.class,
        FieldsValues.class,
        ItemUDFAll.class,
        ItemRowTitle.class,
        last_cnt.class,
        Lids.class,
        CurrentDocument.class, il.co.quatevo.db.QuateVo.entities.Currency.class, il.co.quatevo.db.QuateVo.entities.ItemHistory.class, whs_Inventory.class, last_img_list.class, ispl.class,
        ESDObox.List.class,
        Logs.class,
        FieldsDetails.class}, version = 59)

public abstract class AppDatabase extends RoomDatabase
{
    // volatile makes a fully built instance visible to other threads once assigned, which the
    // double-checked lock in getDatabase relies on.
    private static volatile AppDatabase INSTANCE;

    public abstract TransactionDao transactionDao();

    public abstract ObjectViewDao objectViewDao();

    public abstract SalesManDao salesManDao();

    public abstract BPDao bpDao();

    public abstract ContactDao contactDao();

    public abstract AttendedUserDao attendedUserDao();

    public abstract BPAddressDao bpAddressDao();

    public abstract ItemsDao itemsDao();

    public abstract InventoryDao inventoryDao();

    public abstract BarcodesDao barcodesDao();

    public abstract PriceListDao priceListDao();

    public abstract BPGroupDao bpGroupDao();

    public abstract CreditLimitDao creditLimitDao();

    public abstract ItemGroupsDao itemGroupsDao();

    public abstract TerritoriesDao territoriesDao();

    public abstract WarehouseListDao warehouseListDao();

    public abstract ItemsQueriesDao itemsQueriesDao();

    public abstract BpCatalogNumDao bpCatalogNumDao();

    public abstract BpHistoryDao bpHistoryDao();

    public abstract SuppliersDao suppliersDao();

    public abstract PropertyDao propertyDao();

    public abstract ItemWeightDao itemWeightDao();

    public abstract PriceListLastSyncDao priceListLastSyncDao();

    public abstract PriceListListDao priceListListDao();

    public abstract SpecialPricesDao specialPricesDao();

    public abstract BankListDao bankListDao();

    public abstract UMDao unMeasureDao();

    public abstract UDFDao udfDao();

    public abstract DocumentUDFLinesDao documentUDFLinesDao();

    public abstract ItemUFieldsDetailsDao itemUFieldsDetails();

    public abstract ItemRowTitleDao itemRowTitleDao();

    public abstract LastCntDao lastCnt();

    public abstract LidsDao lidsDao();

    public abstract FullSyncDao fullSyncDao();

    public abstract GeneralDao generalDao();

    public abstract BPLastSyncDao bpLastSyncDao();

    public abstract LogsDao logsDao();

    public abstract SyncTimeDao syncTimeDao();

    public abstract PodOboxDao podOboxDao();


    // Its migrate body is empty, so moving from 56 to 57 changes no tables and only lets Room
    // record the new version instead of rebuilding.
    static final Migration MIGRATION_56_57 = new Migration(56, 57)
    {
        @Override
        public void migrate(SupportSQLiteDatabase database)
        {
        }
    };

    // Adds two text columns to personal_view and recreates pod_obox with a new column set.
    static final Migration MIGRATION_57_58 = new Migration(57, 58)
    {
        @Override
        public void migrate(SupportSQLiteDatabase database)
        {
            // Any failing statement is caught and only printed, so the remaining statements in the
            // try are skipped and Room still continues with the upgrade.
            try
            {
                database.execSQL("ALTER TABLE personal_view ADD COLUMN vldType TEXT DEFAULT ''");
                database.execSQL("ALTER TABLE personal_view ADD COLUMN vldVal TEXT DEFAULT ''");

                // Dropping the table discards every stored pod_obox row; the recreated table
                // starts empty.
                database.execSQL("DROP TABLE pod_obox");
                database.execSQL("CREATE TABLE IF NOT EXISTS  pod_obox(_id INTEGER NOT NULL PRIMARY KEY,code TEXT,name TEXT,price REAL NOT NULL,size TEXT,weight REAL NOT NULL )");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    };

    // Unlike the previous migration, no exception is caught here, so a failing statement aborts
    // the upgrade.
    static final Migration MIGRATION_58_59 = new Migration(58, 59)
    {
        @Override
        public void migrate(SupportSQLiteDatabase database)
        {
            // The DEFAULT gives existing Cards rows an empty string instead of null for the new
            // column.
            database.execSQL("ALTER TABLE Cards ADD COLUMN Prprty TEXT DEFAULT ''");

            // DROP without IF EXISTS fails if Items_queries is absent, so this expects a
            // version-58 schema that still has it.
            database.execSQL("DROP TABLE Items_queries");
            database.execSQL("CREATE TABLE IF NOT EXISTS Filter_queries(queryName TEXT,_id INTEGER NOT NULL PRIMARY KEY,ObjType TEXT,queryId TEXT )");

            // Recreating property rather than altering it loses its existing rows; the new column
            // list must match what Room expects for the entity or validation fails.
            database.execSQL("DROP TABLE property");
            database.execSQL("CREATE TABLE IF NOT EXISTS property(_id INTEGER NOT NULL PRIMARY KEY,pr_id INTEGER NOT NULL,pr_name TEXT,ObjType TEXT )");
        }
    };

    // Any context works; only its application context is kept.
    public static AppDatabase getDatabase(final Context context)
    {
        // The first unlocked check avoids synchronization on every call once the instance exists.
        if (INSTANCE == null)
        {
            synchronized (AppDatabase.class)
            {
                // Rechecked inside the lock because another thread may have built the instance
                // while this one waited.
                if (INSTANCE == null)
                {
                    // Migrations are tried first; fallbackToDestructiveMigration only applies when
                    // no chain of them reaches version 59.
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "QuateVo.db")
                            .addMigrations(MIGRATION_56_57,MIGRATION_57_58,MIGRATION_58_59)
                            .fallbackToDestructiveMigration()
                            .allowMainThreadQueries()
                            .build();
                }
            }
        }
        return INSTANCE;
    }
}
