/*
 * Binds the BasicResponse envelope's data to a Charging status update object.
 */
package lt.zalrovio.autopildyk.api.responses

import lt.zalrovio.autopildyk.api.models.Charging

class ChargeUpdateResponse : BasicResponse<Charging>()
