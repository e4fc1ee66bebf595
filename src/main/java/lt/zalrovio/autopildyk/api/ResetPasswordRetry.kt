/*
 * Retry action that repeats the password reset with the same email, phone and callback.
 */
package lt.zalrovio.autopildyk.api

internal class ResetPasswordRetry(val parent: ResetPasswordResponseHandler) : () -> Unit {
    override fun invoke() = parent.api.resetPassword(parent.email, parent.phone, parent.onComplete)
}
