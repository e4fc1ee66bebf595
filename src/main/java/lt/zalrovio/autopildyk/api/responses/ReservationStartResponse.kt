/*
 * Binds the BasicResponse envelope's data to a Reservation that was started.
 */
package lt.zalrovio.autopildyk.api.responses

import lt.zalrovio.autopildyk.api.models.Reservation

class ReservationStartResponse : BasicResponse<Reservation>()
