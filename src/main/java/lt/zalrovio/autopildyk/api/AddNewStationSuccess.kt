/*
 * Success step that ignores the returned data and reports true.
 */
package lt.zalrovio.autopildyk.api

internal class AddNewStationSuccess(
    private val handler: AddNewStationHandler
): (Any?) -> Unit {

    override fun invoke(data: Any?) {
        handler.onResponse(true)
    }

}
