// Stand-in for Fabric (io.fabric.sdk.android), which is not served here: it only keeps the kits it
// is started with. Nothing is reported anywhere.
package io.fabric.sdk.android

import android.content.Context

/**
 * A part that Fabric.with starts, such as Crashlytics.
 */
abstract class Kit

/**
 * The started Fabric instance: the application context and the kits it was given.
 */
class Fabric private constructor(val context: Context, val kits: List<Kit>) {

    companion object {
        private var singleton: Fabric? = null

        /**
         * Starts Fabric with [kits] on the first call; later calls return that same instance.
         */
        @JvmStatic
        @Synchronized
        fun with(context: Context, vararg kits: Kit): Fabric {
            return singleton ?: Fabric(context.applicationContext ?: context, kits.toList()).also { singleton = it }
        }
    }
}
