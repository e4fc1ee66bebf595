/*
 * Forwards the charging value to onResult unchanged, null included, unlike the stop-charging path.
 */
package lt.zalrovio.autopildyk.api

import lt.zalrovio.autopildyk.api.models.Charging

class UpdateChargingSuccess(private val parent: UpdateChargingResponseHandler): (Charging?) -> Unit {
    override fun invoke(charging: Charging?) {
        parent.onResult(charging)
    }
}
