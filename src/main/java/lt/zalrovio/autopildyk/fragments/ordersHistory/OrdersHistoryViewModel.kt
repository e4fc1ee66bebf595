/*
 * Fetches the order list through the shared Api instance and publishes it through LiveData. Each
 * call replaces the previous list.
 */
package lt.zalrovio.autopildyk.fragments.ordersHistory

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import lt.zalrovio.autopildyk.api.Api
import lt.zalrovio.autopildyk.api.models.Order

class OrdersHistoryViewModel : ViewModel() {

    val ordersLiveData = MutableLiveData<List<Order>>()

    fun getOrders() {
        Api.getInstance().getOrdersList() {
            ordersLiveData.value = it
        }
    }
}
