/*
 * Binds the BasicResponse envelope's data to a list of Order objects.
 */
package lt.zalrovio.autopildyk.api.responses

import lt.zalrovio.autopildyk.api.models.Order

class OrdersResponse : BasicResponse<List<Order>>()
