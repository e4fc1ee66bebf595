/*
 * Starts charging on the chosen outlet through the shared Api instance and hands the resulting
 * Charging object to observers through LiveData.
 */
package lt.zalrovio.autopildyk.fragments.chargeStartFragment

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import lt.zalrovio.autopildyk.api.Api
import lt.zalrovio.autopildyk.api.models.Charging

class ChargeStartViewModel : ViewModel() {

    val chargingResponse = MutableLiveData<Charging>()

    fun chargeStart(selectedOutletId: Int) {
        Api.getInstance().startCharging(selectedOutletId) {
            chargingResponse.value = it
        }
    }
}
