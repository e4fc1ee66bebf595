/*
 * Binds the BasicResponse envelope's data to a single StripeCard object.
 */
package lt.zalrovio.autopildyk.api.responses

import lt.zalrovio.autopildyk.api.models.StripeCard

class StripeCardResponse : BasicResponse<StripeCard>()
