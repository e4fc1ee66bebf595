package lt.zalrovio.autopildyk.helpers

/**
 * File-private request code, distinct from 1237 and 5024 used for the location requests.
 */
private const val LOGIN_REQUEST = 1236
