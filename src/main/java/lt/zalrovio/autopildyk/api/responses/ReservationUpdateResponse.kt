/*
 * Binds the BasicResponse envelope's data to an updated Reservation object.
 */
package lt.zalrovio.autopildyk.api.responses

import lt.zalrovio.autopildyk.api.models.Reservation

class ReservationUpdateResponse : BasicResponse<Reservation>()
