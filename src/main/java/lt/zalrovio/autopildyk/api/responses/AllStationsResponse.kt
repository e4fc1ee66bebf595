/*
 * Binds the BasicResponse envelope's data to a list of Station objects.
 */
package lt.zalrovio.autopildyk.api.responses

import lt.zalrovio.autopildyk.api.models.Station

class AllStationsResponse: BasicResponse<List<Station>>()
