/*
 * Retry action that resubmits the registration with the same email, phone, password and completion
 * callback.
 */
package lt.zalrovio.autopildyk.api

internal class RegistrationRetry(val parent: RegistrationResponseHandler) : () -> Unit {
    override fun invoke() = parent.api.registration(parent.email, parent.phone, parent.password, parent.onComplete)
}
