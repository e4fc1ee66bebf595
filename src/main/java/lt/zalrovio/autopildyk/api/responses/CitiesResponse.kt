/*
 * Binds the BasicResponse envelope's data to a list of City objects.
 */
package lt.zalrovio.autopildyk.api.responses

import lt.zalrovio.autopildyk.api.models.City

class CitiesResponse : BasicResponse<List<City>>()
