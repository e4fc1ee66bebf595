/*
 * Wraps an onError callback as a no-argument function and simply invokes it.
 */
package lt.zalrovio.autopildyk.api

class UpdateReservationErrorHandler(private val onError: () -> Unit): () -> Unit {
    override fun invoke() {
        onError()
    }
}
