/*
 * Success callback that ignores the result value and signals that registration is complete.
 */
package lt.zalrovio.autopildyk.api

internal class RegistrationDone(val parent: RegistrationResponseHandler) : (Unit?) -> Unit {
    override fun invoke(unit: Unit?) = parent.onComplete()
}
