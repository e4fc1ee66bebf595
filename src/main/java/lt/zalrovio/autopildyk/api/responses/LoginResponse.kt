/*
 * Binds the BasicResponse envelope's data to a single Login object.
 */
package lt.zalrovio.autopildyk.api.responses

import lt.zalrovio.autopildyk.api.models.Login

class LoginResponse: BasicResponse<Login>()
