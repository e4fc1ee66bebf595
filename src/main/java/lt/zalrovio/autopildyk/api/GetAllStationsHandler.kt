/*
 * Delivers the station list: with no response it loads locally stored stations, and with a
 * response it saves any received stations locally before passing them on.
 */
package lt.zalrovio.autopildyk.api

import lt.zalrovio.autopildyk.api.models.Station
import lt.zalrovio.autopildyk.api.responses.AllStationsResponse
import retrofit2.Response

internal class GetAllStationsHandler(
    val onError: () -> Unit,
    val onResult: (stations: List<Station>) -> Unit
): (Response<AllStationsResponse>?) -> Unit {

    override fun invoke(response: Response<AllStationsResponse>?) {
        // Without a response, fall back to the stations stored locally
        if (response == null) {
            AutopildykDatabaseController.getInstance().loadStations(object: (List<Station>) -> Unit {
                override fun invoke(it: List<Station>) {
                    // An empty local list counts as an error, so this path never hands onResult an
                    // empty list.
                    if (it.size == 0) {
                        onError()
                    } else {
                        onResult(it)
                    }
                }
            })
            return
        }

        // A missing body or data becomes an empty list, which still reaches onResult but is not
        // saved.
        val data = response.body()?.data ?: listOf()
        if (data.isNotEmpty()) {
            AutopildykDatabaseController.getInstance().saveStation(data)
        }

        onResult(data)
    }

}
