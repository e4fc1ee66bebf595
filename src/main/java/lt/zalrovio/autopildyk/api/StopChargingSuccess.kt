package lt.zalrovio.autopildyk.api

import lt.zalrovio.autopildyk.api.models.Charging

class StopChargingSuccess(private val parent: StopChargingResponseHandler): (Charging?) -> Unit {
    override fun invoke(p1: Charging?) {
        // A null charging is dropped, so onResult only gets non-null values.
        p1?.let { parent.onResult(it) }
    }
}
