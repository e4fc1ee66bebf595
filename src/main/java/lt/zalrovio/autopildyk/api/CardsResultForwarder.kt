/*
 * Forwards a cards result to the handler's callback; a null result is dropped and the callback is
 * not called.
 */
package lt.zalrovio.autopildyk.api

import lt.zalrovio.autopildyk.api.models.CardsResponse

internal class CardsResultForwarder(val parent: CardsResponseHandler) : (CardsResponse?) -> Unit {
    override fun invoke(response: CardsResponse?) {
        response?.apply { parent.onResult(this) }
    }
}
