/*
 * Sends a stop-charging request by id through Api and publishes the returned Charging in
 * chargingResponse, which ChargeCancelFragment observes to report OK.
 */
package lt.zalrovio.autopildyk.fragments.chargeCancelFragment

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import lt.zalrovio.autopildyk.api.Api
import lt.zalrovio.autopildyk.api.models.Charging

private const val TAG = "ChargeCancelViewModel"

class ChargeCancelViewModel : ViewModel() {
    val chargingResponse : MutableLiveData<Charging> = MutableLiveData<Charging>()

    fun chargeCancel(chargingId: Int) {
        Api.getInstance().stopCharging(chargingId) { response: Charging ->
            chargingResponse.value = response
        }
    }
}
