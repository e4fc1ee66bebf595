/*
 * Binds the BasicResponse envelope's data to a single StripePaymentIntent object.
 */
package lt.zalrovio.autopildyk.api.responses

import lt.zalrovio.autopildyk.api.models.StripePaymentIntent

class StripePaymentIntentResponse : BasicResponse<StripePaymentIntent>()
