/*
 * Binds the BasicResponse envelope's data to a Charging object when charging starts.
 */
package lt.zalrovio.autopildyk.api.responses

import lt.zalrovio.autopildyk.api.models.Charging

class ChargeStartResponse : BasicResponse<Charging>()
