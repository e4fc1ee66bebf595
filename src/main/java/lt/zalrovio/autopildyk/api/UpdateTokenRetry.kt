/*
 * Retry action that just invokes the supplied token update callback.
 */
package lt.zalrovio.autopildyk.api

internal class UpdateTokenRetry(val onUpdateToken: () -> Unit) : () -> Unit {
    override fun invoke() = onUpdateToken()
}
