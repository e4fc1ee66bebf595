/*
 * Wraps an error callback as a function object that just invokes it.
 */
package lt.zalrovio.autopildyk.api

internal class LoginErrorForwarder(val onError: () -> Unit) : () -> Unit {
    override fun invoke() = onError.invoke()
}
