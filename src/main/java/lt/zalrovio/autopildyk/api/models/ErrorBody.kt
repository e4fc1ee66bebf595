/*
 * Error response fields, all nullable, so absent JSON keys stay null.
 */
package lt.zalrovio.autopildyk.api.models

data class ErrorBody (val message: String?, val declined_code: String?, val code:Int?)
