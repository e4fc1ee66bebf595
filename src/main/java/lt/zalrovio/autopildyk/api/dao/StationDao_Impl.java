/*
 * Stores, removes and reads Station rows in a Room-managed SQLite table, implementing StationDao.
 * The constructor prepares an insert adapter that binds fifteen Station fields, a delete adapter
 * keyed on id, and a shared statement that empties the table, all tied to one RoomDatabase.
 * insertAll, delete and nukeTable each wrap their work in a transaction that commits only if no
 * exception is thrown. getAll reads every row back into new Station objects, keeping NULL
 * coordinates and button values as null, and closes its cursor and releases its query in every
 * case.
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

import lt.zalrovio.autopildyk.api.models.Station;

@SuppressWarnings({"unchecked", "deprecation"})
public final class StationDao_Impl implements StationDao {
    // Shared by the three statement holders and by every method's transaction and query.
    private final RoomDatabase __db;

    private final EntityInsertionAdapter __insertionAdapterOfStation;

    // Binds only the id, so any Station carrying the right id removes that row.
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfStation;

    // Empties the station table. nukeTable acquires it before use and releases it afterwards.
    private final SharedSQLiteStatement __preparedStmtOfNukeTable;

    public StationDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // Parameter positions follow the INSERT column list: 1 is id, 4 and 5 are latitude and
        // longitude, 13 and 14 are the two button values, and 15 is chargeMethod. The binder and
        // the column list must change together.
        this.__insertionAdapterOfStation = new EntityInsertionAdapter<Station>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE, as StationDao's conflict strategy says: a row with the same id is
                // replaced.
                return "INSERT OR REPLACE INTO `Station`(`id`,`stationUid`,`imageUrl`,`latitude`,`longitude`,`street`,`city`,`name`,`logoUrlList`,`logoUrlDetails`,`shortInfo`,`detailedDescription`,`startChargeButton`,`startReservationButton`,`chargeMethod`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Station value) {
                // Only id is bound without a null check. Every other field may be absent, and an
                // absent field is stored as SQL NULL.
                stmt.bindLong(1, value.getId());
                if (value.getStationUid() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getStationUid());
                }
                if (value.getImageUrl() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getImageUrl());
                }
                // latitude and longitude are boxed Doubles, so a missing coordinate is stored as
                // NULL rather than a number, and getAll can tell the two cases apart.
                if (value.getLatitude() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindDouble(4, value.getLatitude());
                }
                if (value.getLongitude() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindDouble(5, value.getLongitude());
                }
                if (value.getStreet() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getStreet());
                }
                if (value.getCity() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getCity());
                }
                if (value.getName() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getName());
                }
                if (value.getLogoUrlList() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getLogoUrlList());
                }
                if (value.getLogoUrlDetails() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getLogoUrlDetails());
                }
                if (value.getShortInfo() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getShortInfo());
                }
                if (value.getDetailedDescription() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getDetailedDescription());
                }
                // The two button fields are boxed Integers, bound with bindLong when set and as
                // NULL when unset. getAll reads them back with an isNull check.
                if (value.getStartChargeButton() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindLong(13, value.getStartChargeButton());
                }
                if (value.getStartReservationButton() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindLong(14, value.getStartReservationButton());
                }
                if (value.getChargeMethod() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getChargeMethod());
                }
            }
        };
        this.__deletionAdapterOfStation = new EntityDeletionOrUpdateAdapter<Station>(__db) {
            @Override
            public String createQuery() {
                // Only the primary key is used. A Station whose id matches no row deletes nothing.
                return "DELETE FROM `Station` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Station value) {
                stmt.bindLong(1, value.getId());
            }
        };
        this.__preparedStmtOfNukeTable = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // There is no WHERE clause, so every row goes. The lower-case name matches
                // `Station` because SQLite compares table names without regard to case.
                final String _query = "DELETE  FROM station";
                return _query;
            }
        };
    }

    @Override
    public void insertAll(final Station... stations) {
        // One transaction covers the whole array. If any row throws, setTransactionSuccessful is
        // skipped and endTransaction rolls back every row of this call.
        __db.beginTransaction();
        try {
            __insertionAdapterOfStation.insert(stations);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(final Station station) {
        // Even a single delete runs in a transaction, so it commits only if handle returns without
        // throwing.
        __db.beginTransaction();
        try {
            __deletionAdapterOfStation.handle(station);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void nukeTable() {
        // The statement is acquired before the transaction and released in the finally block after
        // it ends, so the shared statement is returned even on failure.
        final SupportSQLiteStatement _stmt = __preparedStmtOfNukeTable.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfNukeTable.release(_stmt);
        }
    }

    @Override
    public List<Station> getAll() {
        // There is no WHERE or ORDER BY, so every row is read, in whatever order SQLite returns
        // them.
        final String _sql = "SELECT * FROM station";
        // There are no arguments to bind. The pooled query is released in the finally block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column positions are resolved by name once. If a column is missing,
            // getColumnIndexOrThrow throws before any row is read.
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfStationUid = _cursor.getColumnIndexOrThrow("stationUid");
            final int _cursorIndexOfImageUrl = _cursor.getColumnIndexOrThrow("imageUrl");
            final int _cursorIndexOfLatitude = _cursor.getColumnIndexOrThrow("latitude");
            final int _cursorIndexOfLongitude = _cursor.getColumnIndexOrThrow("longitude");
            final int _cursorIndexOfStreet = _cursor.getColumnIndexOrThrow("street");
            final int _cursorIndexOfCity = _cursor.getColumnIndexOrThrow("city");
            final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
            final int _cursorIndexOfLogoUrlList = _cursor.getColumnIndexOrThrow("logoUrlList");
            final int _cursorIndexOfLogoUrlDetails = _cursor.getColumnIndexOrThrow("logoUrlDetails");
            final int _cursorIndexOfShortInfo = _cursor.getColumnIndexOrThrow("shortInfo");
            final int _cursorIndexOfDetailedDescription = _cursor.getColumnIndexOrThrow("detailedDescription");
            final int _cursorIndexOfStartChargeButton = _cursor.getColumnIndexOrThrow("startChargeButton");
            final int _cursorIndexOfStartReservationButton = _cursor.getColumnIndexOrThrow("startReservationButton");
            final int _cursorIndexOfChargeMethod = _cursor.getColumnIndexOrThrow("chargeMethod");
            // The list is sized from the row count, and an empty table yields an empty list.
            final List<Station> _result = new ArrayList<Station>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final Station _item;
                _item = new Station();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmpStationUid;
                _tmpStationUid = _cursor.getString(_cursorIndexOfStationUid);
                _item.setStationUid(_tmpStationUid);
                final String _tmpImageUrl;
                _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
                _item.setImageUrl(_tmpImageUrl);
                // isNull is checked before getDouble, so a NULL coordinate becomes a null Double.
                // For example, a row stored without a latitude comes back with a null latitude,
                // not a number.
                final Double _tmpLatitude;
                if (_cursor.isNull(_cursorIndexOfLatitude)) {
                    _tmpLatitude = null;
                } else {
                    _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
                }
                _item.setLatitude(_tmpLatitude);
                final Double _tmpLongitude;
                if (_cursor.isNull(_cursorIndexOfLongitude)) {
                    _tmpLongitude = null;
                } else {
                    _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
                }
                _item.setLongitude(_tmpLongitude);
                final String _tmpStreet;
                _tmpStreet = _cursor.getString(_cursorIndexOfStreet);
                _item.setStreet(_tmpStreet);
                final String _tmpCity;
                _tmpCity = _cursor.getString(_cursorIndexOfCity);
                _item.setCity(_tmpCity);
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _item.setName(_tmpName);
                final String _tmpLogoUrlList;
                _tmpLogoUrlList = _cursor.getString(_cursorIndexOfLogoUrlList);
                _item.setLogoUrlList(_tmpLogoUrlList);
                final String _tmpLogoUrlDetails;
                _tmpLogoUrlDetails = _cursor.getString(_cursorIndexOfLogoUrlDetails);
                _item.setLogoUrlDetails(_tmpLogoUrlDetails);
                final String _tmpShortInfo;
                _tmpShortInfo = _cursor.getString(_cursorIndexOfShortInfo);
                _item.setShortInfo(_tmpShortInfo);
                final String _tmpDetailedDescription;
                _tmpDetailedDescription = _cursor.getString(_cursorIndexOfDetailedDescription);
                _item.setDetailedDescription(_tmpDetailedDescription);
                // The same isNull guard applies to the boxed Integer button values, so an unset
                // button stays null after being stored and read back.
                final Integer _tmpStartChargeButton;
                if (_cursor.isNull(_cursorIndexOfStartChargeButton)) {
                    _tmpStartChargeButton = null;
                } else {
                    _tmpStartChargeButton = _cursor.getInt(_cursorIndexOfStartChargeButton);
                }
                _item.setStartChargeButton(_tmpStartChargeButton);
                final Integer _tmpStartReservationButton;
                if (_cursor.isNull(_cursorIndexOfStartReservationButton)) {
                    _tmpStartReservationButton = null;
                } else {
                    _tmpStartReservationButton = _cursor.getInt(_cursorIndexOfStartReservationButton);
                }
                _item.setStartReservationButton(_tmpStartReservationButton);
                final String _tmpChargeMethod;
                _tmpChargeMethod = _cursor.getString(_cursorIndexOfChargeMethod);
                _item.setChargeMethod(_tmpChargeMethod);
                _result.add(_item);
            }
            return _result;
        } finally {
            // This cleanup runs whether mapping succeeds or throws. The released query returns to
            // a pool and must not be used afterwards.
            _cursor.close();
            _statement.release();
        }
    }
}
