/*
 * Stateless singleton function object whose invocation does nothing.
 */
package lt.zalrovio.autopildyk.api

internal object ReloginNoOp : () -> Unit {
    override fun invoke() {}
}
