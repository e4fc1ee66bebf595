/*
 * Declares Room queries over the outlet table that read all rows or only the rows of one station,
 * insert with replacement on conflict, and delete one row or every row.
 */
package lt.zalrovio.autopildyk.api.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import lt.zalrovio.autopildyk.api.models.Outlet

/**
 * RoomDatabase DAO for getting list of all [Outlet]'s
 */
@Dao
interface OutletDao {

    @Query("SELECT * FROM outlet")
    fun getAll(): List<Outlet>

    /**
     * Returns an empty list when no outlet has the given station_id.
     */
    @Query("SELECT * FROM outlet where station_id = :stationId")
    fun getAllByStationId(stationId: Int): List<Outlet>

    /**
     * REPLACE overwrites a row whose key conflicts instead of failing, so outlets can be
     * reinserted.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(vararg outlet: Outlet)

    @Delete
    fun delete(outlet: Outlet)

    @Query("DELETE FROM outlet")
    fun nukeTable()
}
