/*
 * Retry action that repeats the cards request for the same merchant account and callback.
 */
package lt.zalrovio.autopildyk.api

internal class CardsRetry(val parent: CardsResponseHandler) : () -> Unit {
    override fun invoke() = parent.api.getCards(parent.merchantAccount, parent.onResult)
}
