/*
 * Binds the BasicResponse envelope's data to a single Balance object.
 */
package lt.zalrovio.autopildyk.api.responses

import lt.zalrovio.autopildyk.api.models.Balance

class BalanceResponse: BasicResponse<Balance>()
