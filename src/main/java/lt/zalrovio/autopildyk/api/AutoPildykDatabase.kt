/*
 * Abstract Room database whose concrete subclass supplies the outlet and station data-access
 * objects through two getters.
 */
package lt.zalrovio.autopildyk.api

import androidx.room.RoomDatabase
import lt.zalrovio.autopildyk.api.dao.OutletDao
import lt.zalrovio.autopildyk.api.dao.StationDao

abstract class AutoPildykDatabase : RoomDatabase() {
    abstract fun outletDao(): OutletDao
    abstract fun stationDao(): StationDao
}
