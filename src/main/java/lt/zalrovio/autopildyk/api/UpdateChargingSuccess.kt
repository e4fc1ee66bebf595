package lt.zalrovio.autopildyk.api

import lt.zalrovio.autopildyk.api.models.Charging

class UpdateChargingSuccess(private val parent: UpdateChargingResponseHandler): (Charging?) -> Unit {
    override fun invoke(p1: Charging?) {
        // Unlike start and stop, a null result is passed through.
        parent.onResult(p1)
    }
}
