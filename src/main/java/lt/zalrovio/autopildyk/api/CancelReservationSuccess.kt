/*
 * Success step that ignores its Unit argument and calls onComplete.
 */
package lt.zalrovio.autopildyk.api

internal class CancelReservationSuccess(
    private val handler: CancelReservationHandler
): (Unit?) -> Unit {

    override fun invoke(unit: Unit?) {
        handler.onComplete()
    }

}
