/*
 * Binds the BasicResponse envelope's data to a single Banks object.
 */
package lt.zalrovio.autopildyk.api.responses

import lt.zalrovio.autopildyk.api.models.Banks

class BanksResponse: BasicResponse<Banks>()
