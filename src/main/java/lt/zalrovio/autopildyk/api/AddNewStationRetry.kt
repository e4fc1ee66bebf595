/*
 * Retry step that resends the same image, coordinates, address and short info with the original
 * onResponse callback.
 */
package lt.zalrovio.autopildyk.api

internal class AddNewStationRetry(
    private val handler: AddNewStationHandler
): () -> Unit {

    override fun invoke() {
        handler.api.addNewStation(handler.image, handler.latitude, handler.longitude, handler.street, handler.city, handler.shortInfo, handler.onResponse)
    }

}
