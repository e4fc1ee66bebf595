/*
 * Binds the BasicResponse envelope's data to a single PaymentSession object.
 */
package lt.zalrovio.autopildyk.api.responses

import lt.zalrovio.autopildyk.api.models.PaymentSession

class PaymentSessionResponse : BasicResponse<PaymentSession>()
