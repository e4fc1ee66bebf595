/*
 * Builds the SQLite schema for two tables, Station and Outlet, and hands out one lazily made DAO
 * for each table. createOpenHelper wraps a delegate in a RoomOpenHelper. createAllTables sets up a
 * new file, and onOpen stores the open handle and starts the invalidation tracker, which watches
 * both tables so observers of either hear about writes. clearAllTables empties both tables in one
 * transaction. Both DAO getters lock on this object's monitor.
 */
package lt.zalrovio.autopildyk.api;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.Set;

import lt.zalrovio.autopildyk.api.dao.OutletDao;
import lt.zalrovio.autopildyk.api.dao.OutletDao_Impl;
import lt.zalrovio.autopildyk.api.dao.StationDao;
import lt.zalrovio.autopildyk.api.dao.StationDao_Impl;

/**
 * Written in the style of Room's generated database class, which Room.databaseBuilder finds by
 * name. The tables hold the columns StationDao_Impl and OutletDao_Impl bind and read.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AutoPildykDatabase_Impl extends AutoPildykDatabase {
    // Written only inside the lock in stationDao. It is volatile so that a thread reading it
    // outside the lock sees a fully built DAO.
    private volatile StationDao _stationDao;

    private volatile OutletDao _outletDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The delegate declares schema version 1. The two identity strings at the end of this call
        // match the hash that createAllTables writes into room_master_table.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // These column names and nullabilities must match what StationDao_Impl binds and
                // reads, for example latitude as a nullable REAL for a Double?. id is the primary
                // key, so a second row with the same id conflicts.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Station` (`id` INTEGER NOT NULL, `stationUid` TEXT, `imageUrl` TEXT, `latitude` REAL, `longitude` REAL, `street` TEXT, `city` TEXT, `name` TEXT, `logoUrlList` TEXT, `logoUrlDetails` TEXT, `shortInfo` TEXT, `detailedDescription` TEXT, `startChargeButton` INTEGER, `startReservationButton` INTEGER, `chargeMethod` TEXT, PRIMARY KEY(`id`))");
                // An Outlet row points to its station only through the NOT NULL stationId column.
                // There is no foreign key, so deleting stations does not delete their outlets,
                // which is why clearAllTables deletes from both tables.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `Outlet` (`id` INTEGER NOT NULL, `outletUid` TEXT, `stationUid` TEXT, `stationId` INTEGER NOT NULL, `type` INTEGER NOT NULL, `socket` INTEGER NOT NULL, `status` INTEGER NOT NULL, `power` TEXT, `freeTime` INTEGER NOT NULL, `freeTimeWindow` INTEGER NOT NULL, `chargeMethod` TEXT, `tariff` INTEGER NOT NULL, `currency` TEXT, `enabled` INTEGER NOT NULL, `identifier` TEXT, `pricing` TEXT, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE keeps this to a single row under the same key, even if
                // createAllTables runs again.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'autopildyk-1')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // IF EXISTS stops a table that is already gone from failing the call.
                _db.execSQL("DROP TABLE IF EXISTS `Station`");
                _db.execSQL("DROP TABLE IF EXISTS `Outlet`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The handle is kept in the RoomDatabase field so later calls go through it. The
                // tracker is then set up on the same open database.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Any existing schema is reported as valid, so an existing file is opened as it
                // stands.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "autopildyk-1", "autopildyk-1");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        // The helper factory comes from the builder's configuration. The file name is
        // configuration.name.
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // There are no shadow tables or views. The tracker follows Station and Outlet by name, so
        // a write to either one notifies observers of that table.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Station", "Outlet");
    }

    @Override
    public void clearAllTables() {
        // Throws if called on the main thread.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // Both DELETEs share one transaction, so either both tables are emptied or neither is.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `Station`");
            _db.execSQL("DELETE FROM `Outlet`");
            super.setTransactionSuccessful();
        } finally {
            // This sits in finally so the transaction always ends. If a DELETE threw before
            // setTransactionSuccessful, the transaction rolls back.
            super.endTransaction();
        }
    }

    @Override
    public StationDao stationDao() {
        // Double-checked locking. Once the DAO exists, the fast path skips the lock, and the
        // second check inside the lock stops two threads from each building one.
        if (_stationDao != null) {
            return _stationDao;
        }
        synchronized (this) {
            if (_stationDao == null) {
                _stationDao = new StationDao_Impl(this);
            }
            return _stationDao;
        }
    }

    @Override
    public OutletDao outletDao() {
        // Same double-checked pattern as stationDao, locked on the same monitor.
        if (_outletDao != null) {
            return _outletDao;
        }
        synchronized (this) {
            if (_outletDao == null) {
                _outletDao = new OutletDao_Impl(this);
            }
            return _outletDao;
        }
    }
}
