/*
 * Binds the BasicResponse envelope's data to a list of StripeCard objects.
 */
package lt.zalrovio.autopildyk.api.responses

import lt.zalrovio.autopildyk.api.models.StripeCard

class StripeCardsListResponse : BasicResponse<List<StripeCard>>()
