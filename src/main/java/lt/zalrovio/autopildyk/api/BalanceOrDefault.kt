/*
 * Adapts a nullable balance for the handler, substituting a zero balance with an empty string when
 * it is null.
 */
package lt.zalrovio.autopildyk.api

import lt.zalrovio.autopildyk.api.models.Balance

internal class BalanceOrDefault(val parent: BalanceResponseHandler) : (Balance?) -> Unit {
    override fun invoke(balance: Balance?) = parent.onResponse(balance ?: Balance(0, ""))
}
