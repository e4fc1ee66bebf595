/*
 * Reports failure by calling the parent's onResult with null.
 */
package lt.zalrovio.autopildyk.api

class UpdateReservationFailure(private val parent: UpdateReservationResponseHandler): () -> Unit {
    override fun invoke() {
        parent.onResult(null)
    }
}
