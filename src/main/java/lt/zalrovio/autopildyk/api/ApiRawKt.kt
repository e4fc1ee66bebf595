/*
 * Declares a file-private API base path and log tag under the ApiRawKt name.
 */
@file:JvmName("ApiRawKt")

package lt.zalrovio.autopildyk.api

private const val BASE_URL = "https://service.evcharge.example:3000/api/v1/"

private const val TAG = "API"
