/*
 * Declares Room queries that read only API-supported stations, insert with replacement on
 * conflict, and delete one or all stations.
 */
package lt.zalrovio.autopildyk.api.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import lt.zalrovio.autopildyk.api.models.Station

/**
 * RoomDatabase DAO for getting list of all [Station]'s
 */
@Dao
interface StationDao {

    /**
     * Rows with api_supported other than 1 stay stored but are never returned here.
     */
    @Query("SELECT * FROM station WHERE api_supported = 1")
    fun getAll(): List<Station>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(vararg station: Station)

    @Delete
    fun delete(station: Station)

    /**
     * Clears every row, including those getAll filters out.
     */
    @Query("DELETE FROM station")
    fun nukeTable()
}
