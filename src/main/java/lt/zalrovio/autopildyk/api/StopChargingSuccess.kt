/*
 * Forwards a non-null Charging to the parent's onResult; a null value calls nothing.
 */
package lt.zalrovio.autopildyk.api

import lt.zalrovio.autopildyk.api.models.Charging

class StopChargingSuccess(private val parent: StopChargingResponseHandler): (Charging?) -> Unit {
    override fun invoke(charging: Charging?) {
        charging?.let { parent.onResult(it) }
    }
}
