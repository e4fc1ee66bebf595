/*
 * Failure step for adding a station, which reports false to onResponse.
 */
package lt.zalrovio.autopildyk.api

internal class AddNewStationFailure(
    private val handler: AddNewStationHandler
): () -> Unit {

    override fun invoke() {
        handler.onResponse(false)
    }

}
