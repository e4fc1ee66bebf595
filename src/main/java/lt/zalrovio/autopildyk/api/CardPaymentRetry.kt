/*
 * Retry step that restarts the card payment with the same card and callback.
 */
package lt.zalrovio.autopildyk.api

internal class CardPaymentRetry(
    private val handler: CardPaymentHandler
): () -> Unit {

    override fun invoke() {
        handler.api.cardPayment(handler.card, handler.onResponse)
    }

}
