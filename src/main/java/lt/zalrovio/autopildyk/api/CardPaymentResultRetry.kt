/*
 * Retry step that resends the same payload and amount with the original callback.
 */
package lt.zalrovio.autopildyk.api

internal class CardPaymentResultRetry(
    private val handler: CardPaymentResultHandler
): () -> Unit {

    override fun invoke() {
        handler.api.cardPaymentResult(handler.payload, handler.amount, handler.onResponse)
    }

}
