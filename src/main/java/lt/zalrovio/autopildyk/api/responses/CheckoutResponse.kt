/*
 * Binds the BasicResponse envelope's data to a PaymentResult after checkout.
 */
package lt.zalrovio.autopildyk.api.responses

import lt.zalrovio.autopildyk.api.models.PaymentResult

class CheckoutResponse : BasicResponse<PaymentResult>()
