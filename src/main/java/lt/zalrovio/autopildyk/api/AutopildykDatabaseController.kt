package lt.zalrovio.autopildyk.api

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.room.Room
import java.util.concurrent.Executors
import lt.zalrovio.autopildyk.api.models.Station

/**
 * Keeps the last station list from the backend in Room, so the list can be shown offline. Room
 * refuses the main thread, so every query runs on one background thread and results come back on
 * the main thread.
 */
class AutopildykDatabaseController private constructor(private val context: Context) {

    private val database = Room.databaseBuilder(context, AutoPildykDatabase::class.java, DATABASE_NAME).build()
    private val executor = Executors.newSingleThreadExecutor()
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Outlets are stored apart and attached again to their station by stationId.
     */
    fun loadStations(onLoaded: (List<Station>) -> Unit) {
        executor.execute {
            val stations = database.stationDao().getAll()
            stations.forEach { it.outlets = database.outletDao().getAllByStationId(it.id) }
            mainHandler.post { onLoaded(stations) }
        }
    }

    /**
     * Replaces the whole cache: old rows are removed first, so stations the server no longer
     * sends go too.
     */
    fun saveStation(stations: List<Station>) {
        executor.execute {
            database.runInTransaction {
                database.stationDao().nukeTable()
                database.outletDao().nukeTable()
                database.stationDao().insertAll(*stations.toTypedArray())
                stations.forEach { station ->
                    station.outlets?.forEach { it.stationId = station.id }
                    database.outletDao().insertAll(*(station.outlets ?: emptyList()).toTypedArray())
                }
            }
        }
    }

    companion object {
        private const val DATABASE_NAME = "autopildyk.db"
        private var instance: AutopildykDatabaseController? = null

        /**
         * Called by every activity that starts; only the first call of an application opens the
         * database.
         */
        fun initialize(context: Context) {
            if (instance?.context != context.applicationContext) {
                instance = AutopildykDatabaseController(context.applicationContext)
            }
        }

        fun getInstance(): AutopildykDatabaseController = instance!!
    }
}
