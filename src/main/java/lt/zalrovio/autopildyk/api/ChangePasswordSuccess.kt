/*
 * Success step that ignores its Unit argument and calls onComplete.
 */
package lt.zalrovio.autopildyk.api

internal class ChangePasswordSuccess(
    private val handler: ChangePasswordHandler
): (Unit?) -> Unit {

    override fun invoke(unit: Unit?) {
        handler.onComplete()
    }

}
