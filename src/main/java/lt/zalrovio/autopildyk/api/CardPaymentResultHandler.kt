/*
 * Handles the reply to a card payment result and routes it through api.isError, whose success step
 * passes the PaymentResult on and whose retry step resends payload and amount.
 */
package lt.zalrovio.autopildyk.api

import lt.zalrovio.autopildyk.api.models.PaymentResult
import lt.zalrovio.autopildyk.api.responses.PaymentResultResponse
import lt.zalrovio.autopildyk.helpers.SnackBar
import retrofit2.Response

internal class CardPaymentResultHandler(
    val api: Api,
    val onResponse: (result: PaymentResult?) -> Unit,
    val payload: String,
    val amount: Int
): (Response<PaymentResultResponse>) -> Unit {

    override fun invoke(it: Response<PaymentResultResponse>) {
        val response = it.body()
        if (response != null) {
            // On error -1000 it also calls addBalanceFragment(false) and shows an error snackbar
            // before isError runs.
            if (response.error == -1000) {
                api.weakReference?.get()?.addBalanceFragment(false)
                SnackBar.getInstance().showError("Prašome įvesti kortelės duomenis")
            }
        }
        api.isError(response, CardPaymentResultSuccess(this), CardPaymentResultRetry(this))
    }

}
