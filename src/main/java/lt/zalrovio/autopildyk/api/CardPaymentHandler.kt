/*
 * Handles the reply to starting a card payment: error code -1000 first triggers
 * addBalanceFragment(false), then api.isError routes the body to the success or retry step.
 */
package lt.zalrovio.autopildyk.api

import lt.zalrovio.autopildyk.api.models.BankCard
import lt.zalrovio.autopildyk.api.responses.PaymentSessionResponse
import retrofit2.Response

internal class CardPaymentHandler(
    val api: Api,
    val onResponse: (url: String?) -> Unit,
    val card: BankCard
): (Response<PaymentSessionResponse>) -> Unit {

    override fun invoke(it: Response<PaymentSessionResponse>) {
        val response = it.body()
        if (response != null) {
            if (response.error == -1000) {
                // Skipped when the weak reference is null or its object is gone.
                api.weakReference?.get()?.addBalanceFragment(false)
            }
        }
        api.isError(response, CardPaymentSuccess(this), CardPaymentRetry(this))
    }

}
