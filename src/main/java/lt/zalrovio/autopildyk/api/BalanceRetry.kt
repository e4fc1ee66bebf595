/*
 * Retry action that requests the balance again with the parent's original callback.
 */
package lt.zalrovio.autopildyk.api

internal class BalanceRetry(val parent: BalanceResponseHandler) : () -> Unit {
    override fun invoke() = parent.api.getBalance(parent.onResponse)
}
