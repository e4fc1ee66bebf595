/*
 * Exposes two observable flags for charge start and stop errors, kept across configuration
 * changes.
 */
package lt.zalrovio.autopildyk.activities

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class MainActivityViewModel : ViewModel() {

    // LiveData Interface

  val chargeStartError = MutableLiveData<Boolean>()
  val chargeStopError = MutableLiveData<Boolean>()

}
