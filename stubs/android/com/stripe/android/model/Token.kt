// Stand-in for Token from the Stripe Android SDK (com.stripe.android.model), a billing service
// that is not reachable here.
package com.stripe.android.model

/**
 * A card token; [id] starts with "tok_".
 */
class Token internal constructor(val id: String)
