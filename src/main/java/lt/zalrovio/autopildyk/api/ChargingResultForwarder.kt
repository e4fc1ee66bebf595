/*
 * Passes the charging result, null included, unchanged to the start-charging handler's callback.
 */
package lt.zalrovio.autopildyk.api

import lt.zalrovio.autopildyk.api.models.Charging

internal class ChargingResultForwarder(val parent: StartChargingResponseHandler) : (Charging?) -> Unit {
    override fun invoke(charging: Charging?) = parent.onResponse(charging)
}
