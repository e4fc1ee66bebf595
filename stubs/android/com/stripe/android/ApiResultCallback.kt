// Stand-in for ApiResultCallback from the Stripe Android SDK (com.stripe.android), a billing
// service that is not reachable here.
package com.stripe.android

/**
 * Receives the result of a Stripe call, on the main thread.
 */
interface ApiResultCallback<ResultType> {
    fun onSuccess(result: ResultType)

    fun onError(error: Exception)
}
