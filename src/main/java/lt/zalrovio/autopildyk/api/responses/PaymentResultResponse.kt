/*
 * Binds the BasicResponse envelope's data to a single PaymentResult object.
 */
package lt.zalrovio.autopildyk.api.responses

import lt.zalrovio.autopildyk.api.models.PaymentResult

class PaymentResultResponse : BasicResponse<PaymentResult>()
