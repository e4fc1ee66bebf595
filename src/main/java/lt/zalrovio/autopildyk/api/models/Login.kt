/*
 * Pairs a token string with an integer id, nothing more.
 */
package lt.zalrovio.autopildyk.api.models

class Login (val token: String, val id: Int)
