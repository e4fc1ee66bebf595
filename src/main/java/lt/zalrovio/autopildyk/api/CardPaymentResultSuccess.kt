/*
 * Success step that hands the PaymentResult, possibly null, unchanged to the caller's onResponse.
 */
package lt.zalrovio.autopildyk.api

import lt.zalrovio.autopildyk.api.models.PaymentResult

internal class CardPaymentResultSuccess(
    private val handler: CardPaymentResultHandler
): (PaymentResult?) -> Unit {

    override fun invoke(result: PaymentResult?) {
        handler.onResponse(result)
    }

}
