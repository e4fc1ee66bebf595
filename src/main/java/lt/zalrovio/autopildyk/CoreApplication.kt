/*
 * Sets up Timber logging when the app process starts by planting a debug tree.
 */
package lt.zalrovio.autopildyk

import android.app.Application
import timber.log.Timber

class CoreApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        initLogger()
    }

    private fun initLogger() {
        Timber.plant(Timber.DebugTree())
    }
}
