/*
 * Asks for fine location permission through an activity and reads back the answer.
 * requestPermissions returns true when the permission is already granted; otherwise it starts the
 * system request and returns false. The user's answer comes later through the activity's
 * onRequestPermissionsResult, which the caller must forward to this class's method of the same
 * name.
 */
package lt.zalrovio.autopildyk.helpers

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

private const val LOCATION_PERMISSION_REQUEST = 1237

class PermissionManager(private val activity: Activity) {

    fun requestPermissions(): Boolean {

        if (ContextCompat.checkSelfPermission(
                activity,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION
                ),
                LOCATION_PERMISSION_REQUEST
            )
        } else
            return true
        // False here only means a request was sent; the result is known after
        // onRequestPermissionsResult.
        return false
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray): Boolean {

        when (requestCode) {
            LOCATION_PERMISSION_REQUEST -> {
                // Only the first result is checked, because just one permission is requested. An
                // empty array, as when the request is interrupted, gives null and so false.
                if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED)
                    return true
            }
            else -> {
                // Ignore all other requests.
            }
        }
        return false
    }

    private fun showDialog() {

        val builder = AlertDialog.Builder(activity).apply {
            setMessage("TITLE")
                .setTitle("DESCRIPTION")
                .setPositiveButton("enable") { _, _ ->
                    activity.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                }
                .setNegativeButton("ignore") { _, _ -> }
        }
        val dialog: AlertDialog = builder.create()
        dialog.show()
    }

    companion object {
        private const val TAG = "PermissionManager"
    }
}
