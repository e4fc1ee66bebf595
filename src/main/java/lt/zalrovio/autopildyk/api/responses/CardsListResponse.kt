/*
 * Binds the BasicResponse envelope's data to one CardsResponse model object.
 */
package lt.zalrovio.autopildyk.api.responses

import lt.zalrovio.autopildyk.api.models.CardsResponse

class CardsListResponse: BasicResponse<CardsResponse>()
