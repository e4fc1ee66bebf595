/*
 * Success step that passes the session's paymentSession on, or null when no session came back.
 */
package lt.zalrovio.autopildyk.api

import lt.zalrovio.autopildyk.api.models.PaymentSession

internal class CardPaymentSuccess(
    private val handler: CardPaymentHandler
): (PaymentSession?) -> Unit {

    override fun invoke(session: PaymentSession?) {
        handler.onResponse(session?.paymentSession)
    }

}
