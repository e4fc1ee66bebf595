/*
 * Holds app-wide values: the tick limit that JobSheduler uses and a Stripe publishable key.
 */
package lt.zalrovio.autopildyk.helpers

object Constants {

    val REQUEST_DELAY: Int = 20
    val STRIPE_PUBLISHABLE_KEY: String = "YOUR_STRIPE_PUBLISHABLE_KEY"

}
