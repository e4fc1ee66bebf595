/*
 * Wraps a single connectivity check in an object, so callers use Utils.isNetworkAvailable without
 * creating an instance.
 */
package lt.zalrovio.autopildyk.helpers

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo

object Utils {
    /**
     * Checks if the device has network connectivity
     */
    fun isNetworkAvailable(context: Context?): Boolean {
        val connectivityManager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val activeNetwork: NetworkInfo? = connectivityManager?.activeNetworkInfo
        // A null context, a missing service or no active network all give false, because null ==
        // true is false.
        return activeNetwork?.isConnected == true
    }
}
