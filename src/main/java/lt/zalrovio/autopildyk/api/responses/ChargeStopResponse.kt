/*
 * Binds the BasicResponse envelope's data to a Charging object when charging stops.
 */
package lt.zalrovio.autopildyk.api.responses

import lt.zalrovio.autopildyk.api.models.Charging

class ChargeStopResponse : BasicResponse<Charging>()
