/*
 * Stores, removes and reads Outlet rows in a Room-managed SQLite table, implementing OutletDao.
 * The constructor builds three reusable statement holders on one RoomDatabase: an insert adapter
 * that maps each Outlet's sixteen fields to statement parameters, a delete adapter keyed on id,
 * and a shared statement that empties the table. Each write method runs its work inside its own
 * transaction on that database, so a failure rolls the whole call back. The two read methods run a
 * SELECT, look up each column's index by name once, copy every row into a new Outlet through its
 * setters, and close the cursor and release the query before returning or throwing.
 */
package lt.zalrovio.autopildyk.api.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import lt.zalrovio.autopildyk.api.models.Outlet;

@SuppressWarnings({"unchecked", "deprecation"})
public final class OutletDao_Impl implements OutletDao {
    // Database that every statement, transaction and query here runs against. It is passed in once
    // and shared by all three holders built in the constructor.
    private final RoomDatabase __db;

    // Holds the INSERT text and the field-to-parameter binding that insertAll uses for each
    // Outlet.
    private final EntityInsertionAdapter __insertionAdapterOfOutlet;

    // Deletes by primary key only, because its binding reads nothing from the Outlet except its
    // id.
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfOutlet;

    // Reusable statement that empties the table. It must be acquired before use and released
    // afterwards, as nukeTable does.
    private final SharedSQLiteStatement __preparedStmtOfNukeTable;

    public OutletDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // The parameter order in the binder below must match the column list in the INSERT text: 1
        // is id, 2 is outletUid, and so on through 16 for pricing. Adding or moving a column means
        // changing both places together.
        this.__insertionAdapterOfOutlet = new EntityInsertionAdapter<Outlet>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE, as OutletDao's conflict strategy says: a row with the same id is
                // replaced.
                return "INSERT OR REPLACE INTO `Outlet`(`id`,`outletUid`,`stationUid`,`stationId`,`type`,`socket`,`status`,`power`,`freeTime`,`freeTimeWindow`,`chargeMethod`,`tariff`,`currency`,`enabled`,`identifier`,`pricing`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Outlet value) {
                // Parameters are numbered from 1. The int fields are widened to long, and id is
                // always bound. bindString is only ever given a non-null value; a missing string
                // field is stored as SQL NULL instead.
                stmt.bindLong(1, value.getId());
                if (value.getOutletUid() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getOutletUid());
                }
                if (value.getStationUid() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getStationUid());
                }
                stmt.bindLong(4, value.getStationId());
                stmt.bindLong(5, value.getType());
                stmt.bindLong(6, value.getSocket());
                stmt.bindLong(7, value.getStatus());
                if (value.getPower() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getPower());
                }
                stmt.bindLong(9, value.getFreeTime());
                stmt.bindLong(10, value.getFreeTimeWindow());
                if (value.getChargeMethod() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getChargeMethod());
                }
                stmt.bindLong(12, value.getTariff());
                if (value.getCurrency() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getCurrency());
                }
                stmt.bindLong(14, value.getEnabled());
                if (value.getIdentifier() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getIdentifier());
                }
                if (value.getPricing() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getPricing());
                }
            }
        };
        // Only the id parameter is bound, so the Outlet passed to delete only needs the right id.
        // If no row has that id, the DELETE affects zero rows and the table is unchanged.
        this.__deletionAdapterOfOutlet = new EntityDeletionOrUpdateAdapter<Outlet>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `Outlet` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Outlet value) {
                stmt.bindLong(1, value.getId());
            }
        };
        // The lower-case table name still refers to the `Outlet` table, because SQLite compares
        // table names without regard to case.
        this.__preparedStmtOfNukeTable = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE  FROM outlet";
                return _query;
            }
        };
    }

    @Override
    public void insertAll(final Outlet... outlets) {
        // All outlets go in one transaction. If any insert throws, setTransactionSuccessful is
        // skipped and endTransaction rolls back the earlier inserts too, so a call saves either
        // every outlet or none. With no arguments, the transaction contains no inserts.
        __db.beginTransaction();
        try {
            __insertionAdapterOfOutlet.insert(outlets);
            __db.setTransactionSuccessful();
        } finally {
            // endTransaction runs even after an exception, so the transaction is never left open
            // on the shared database.
            __db.endTransaction();
        }
    }

    @Override
    public void delete(final Outlet outlet) {
        __db.beginTransaction();
        try {
            // handle binds the outlet's id and runs the DELETE. It does this inside the
            // transaction begun above, so the delete commits only if it returns normally.
            __deletionAdapterOfOutlet.handle(outlet);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void nukeTable() {
        // The statement is taken before the transaction starts and handed back only after the
        // transaction ends. That way it is released whether the delete succeeds or throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfNukeTable.acquire();
        __db.beginTransaction();
        try {
            // There is no WHERE clause, so every row is removed. On an empty table it affects zero
            // rows and still commits.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfNukeTable.release(_stmt);
        }
    }

    @Override
    public List<Outlet> getAll() {
        // This query runs outside any explicit transaction. With no rows it returns an empty list,
        // never null.
        final String _sql = "SELECT * FROM outlet";
        // The second argument is the number of values to bind, which is zero here. The acquired
        // query must be released in the finally block below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            // Indexes are resolved by name once, before the loop, not once per row.
            // getColumnIndexOrThrow throws if the result lacks a column, for example when the
            // table schema and Outlet's fields no longer match.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfOutletUid = _cursor.getColumnIndexOrThrow("outletUid");
            final int _cursorIndexOfStationUid = _cursor.getColumnIndexOrThrow("stationUid");
            final int _cursorIndexOfStationId = _cursor.getColumnIndexOrThrow("stationId");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfSocket = _cursor.getColumnIndexOrThrow("socket");
            final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
            final int _cursorIndexOfPower = _cursor.getColumnIndexOrThrow("power");
            final int _cursorIndexOfFreeTime = _cursor.getColumnIndexOrThrow("freeTime");
            final int _cursorIndexOfFreeTimeWindow = _cursor.getColumnIndexOrThrow("freeTimeWindow");
            final int _cursorIndexOfChargeMethod = _cursor.getColumnIndexOrThrow("chargeMethod");
            final int _cursorIndexOfTariff = _cursor.getColumnIndexOrThrow("tariff");
            final int _cursorIndexOfCurrency = _cursor.getColumnIndexOrThrow("currency");
            final int _cursorIndexOfEnabled = _cursor.getColumnIndexOrThrow("enabled");
            final int _cursorIndexOfIdentifier = _cursor.getColumnIndexOrThrow("identifier");
            final int _cursorIndexOfPricing = _cursor.getColumnIndexOrThrow("pricing");
            // The list is sized from getCount up front, so it does not grow while rows are added.
            final List<Outlet> _result = new ArrayList<Outlet>(_cursor.getCount());
            // The cursor starts before the first row, so each pass of moveToNext handles one row.
            // A fresh Outlet is built for each row and filled field by field through its setters.
            while(_cursor.moveToNext()) {
                final Outlet _item;
                _item = new Outlet();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmpOutletUid;
                // String columns are read with getString and int columns with getInt. Each value
                // goes to its setter as returned, with no isNull check.
                _tmpOutletUid = _cursor.getString(_cursorIndexOfOutletUid);
                _item.setOutletUid(_tmpOutletUid);
                final String _tmpStationUid;
                _tmpStationUid = _cursor.getString(_cursorIndexOfStationUid);
                _item.setStationUid(_tmpStationUid);
                final int _tmpStationId;
                _tmpStationId = _cursor.getInt(_cursorIndexOfStationId);
                _item.setStationId(_tmpStationId);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                _item.setType(_tmpType);
                final int _tmpSocket;
                _tmpSocket = _cursor.getInt(_cursorIndexOfSocket);
                _item.setSocket(_tmpSocket);
                final int _tmpStatus;
                _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                _item.setStatus(_tmpStatus);
                final String _tmpPower;
                _tmpPower = _cursor.getString(_cursorIndexOfPower);
                _item.setPower(_tmpPower);
                final int _tmpFreeTime;
                _tmpFreeTime = _cursor.getInt(_cursorIndexOfFreeTime);
                _item.setFreeTime(_tmpFreeTime);
                final int _tmpFreeTimeWindow;
                _tmpFreeTimeWindow = _cursor.getInt(_cursorIndexOfFreeTimeWindow);
                _item.setFreeTimeWindow(_tmpFreeTimeWindow);
                final String _tmpChargeMethod;
                _tmpChargeMethod = _cursor.getString(_cursorIndexOfChargeMethod);
                _item.setChargeMethod(_tmpChargeMethod);
                final int _tmpTariff;
                _tmpTariff = _cursor.getInt(_cursorIndexOfTariff);
                _item.setTariff(_tmpTariff);
                final String _tmpCurrency;
                _tmpCurrency = _cursor.getString(_cursorIndexOfCurrency);
                _item.setCurrency(_tmpCurrency);
                final int _tmpEnabled;
                _tmpEnabled = _cursor.getInt(_cursorIndexOfEnabled);
                _item.setEnabled(_tmpEnabled);
                final String _tmpIdentifier;
                _tmpIdentifier = _cursor.getString(_cursorIndexOfIdentifier);
                _item.setIdentifier(_tmpIdentifier);
                final String _tmpPricing;
                _tmpPricing = _cursor.getString(_cursorIndexOfPricing);
                _item.setPricing(_tmpPricing);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the query released even when reading throws. The released
            // query goes back to a shared pool, so it must not be used afterwards.
            _cursor.close();
            _statement.release();
        }
    }
    @Override
    public List<Outlet> getAllByStationId(final int stationId) {
        // Selects only the rows whose stationId equals the argument. If no row matches, the
        // returned list is empty.
        final String _sql = "SELECT * FROM outlet WHERE stationId = ?";
        // One argument slot is reserved, matching the single ? in the SQL. It is filled at index 1
        // before the query runs.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // The int is widened to long for binding. For example, stationId 7 runs as WHERE stationId
        // = 7.
        _statement.bindLong(_argIndex, stationId);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfOutletUid = _cursor.getColumnIndexOrThrow("outletUid");
            final int _cursorIndexOfStationUid = _cursor.getColumnIndexOrThrow("stationUid");
            final int _cursorIndexOfStationId = _cursor.getColumnIndexOrThrow("stationId");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfSocket = _cursor.getColumnIndexOrThrow("socket");
            final int _cursorIndexOfStatus = _cursor.getColumnIndexOrThrow("status");
            final int _cursorIndexOfPower = _cursor.getColumnIndexOrThrow("power");
            final int _cursorIndexOfFreeTime = _cursor.getColumnIndexOrThrow("freeTime");
            final int _cursorIndexOfFreeTimeWindow = _cursor.getColumnIndexOrThrow("freeTimeWindow");
            final int _cursorIndexOfChargeMethod = _cursor.getColumnIndexOrThrow("chargeMethod");
            final int _cursorIndexOfTariff = _cursor.getColumnIndexOrThrow("tariff");
            final int _cursorIndexOfCurrency = _cursor.getColumnIndexOrThrow("currency");
            final int _cursorIndexOfEnabled = _cursor.getColumnIndexOrThrow("enabled");
            final int _cursorIndexOfIdentifier = _cursor.getColumnIndexOrThrow("identifier");
            final int _cursorIndexOfPricing = _cursor.getColumnIndexOrThrow("pricing");
            // The row mapping below is the same as in getAll, so a column added to Outlet must be
            // read in both loops.
            final List<Outlet> _result = new ArrayList<Outlet>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final Outlet _item;
                _item = new Outlet();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmpOutletUid;
                _tmpOutletUid = _cursor.getString(_cursorIndexOfOutletUid);
                _item.setOutletUid(_tmpOutletUid);
                final String _tmpStationUid;
                _tmpStationUid = _cursor.getString(_cursorIndexOfStationUid);
                _item.setStationUid(_tmpStationUid);
                final int _tmpStationId;
                _tmpStationId = _cursor.getInt(_cursorIndexOfStationId);
                _item.setStationId(_tmpStationId);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                _item.setType(_tmpType);
                final int _tmpSocket;
                _tmpSocket = _cursor.getInt(_cursorIndexOfSocket);
                _item.setSocket(_tmpSocket);
                final int _tmpStatus;
                _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
                _item.setStatus(_tmpStatus);
                final String _tmpPower;
                _tmpPower = _cursor.getString(_cursorIndexOfPower);
                _item.setPower(_tmpPower);
                final int _tmpFreeTime;
                _tmpFreeTime = _cursor.getInt(_cursorIndexOfFreeTime);
                _item.setFreeTime(_tmpFreeTime);
                final int _tmpFreeTimeWindow;
                _tmpFreeTimeWindow = _cursor.getInt(_cursorIndexOfFreeTimeWindow);
                _item.setFreeTimeWindow(_tmpFreeTimeWindow);
                final String _tmpChargeMethod;
                _tmpChargeMethod = _cursor.getString(_cursorIndexOfChargeMethod);
                _item.setChargeMethod(_tmpChargeMethod);
                final int _tmpTariff;
                _tmpTariff = _cursor.getInt(_cursorIndexOfTariff);
                _item.setTariff(_tmpTariff);
                final String _tmpCurrency;
                _tmpCurrency = _cursor.getString(_cursorIndexOfCurrency);
                _item.setCurrency(_tmpCurrency);
                final int _tmpEnabled;
                _tmpEnabled = _cursor.getInt(_cursorIndexOfEnabled);
                _item.setEnabled(_tmpEnabled);
                final String _tmpIdentifier;
                _tmpIdentifier = _cursor.getString(_cursorIndexOfIdentifier);
                _item.setIdentifier(_tmpIdentifier);
                final String _tmpPricing;
                _tmpPricing = _cursor.getString(_cursorIndexOfPricing);
                _item.setPricing(_tmpPricing);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Cleanup is the same as in getAll: the cursor is closed and the pooled query released
            // whether mapping succeeds or throws.
            _cursor.close();
            _statement.release();
        }
    }
}
