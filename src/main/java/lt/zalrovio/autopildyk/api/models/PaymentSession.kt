/*
 * Carries a single payment session string and nothing else.
 */
package lt.zalrovio.autopildyk.api.models

class PaymentSession(val paymentSession: String)
