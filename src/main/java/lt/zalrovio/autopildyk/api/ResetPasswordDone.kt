/*
 * Success callback that ignores the result value and signals that the password reset is complete.
 */
package lt.zalrovio.autopildyk.api

internal class ResetPasswordDone(val parent: ResetPasswordResponseHandler) : (Unit?) -> Unit {
    override fun invoke(unit: Unit?) = parent.onComplete()
}
