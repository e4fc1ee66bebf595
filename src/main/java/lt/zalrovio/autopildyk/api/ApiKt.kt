/*
 * Declares file-private constants for two API base paths and a log tag.
 */
@file:JvmName("ApiKt")

package lt.zalrovio.autopildyk.api

private const val BASE_URL = "https://service.evcharge.example:3000/api/v1/"

private const val BASE_URL2 = "https://service.evcharge.example:3000/api/routes/v1/"

private const val TAG = "API"
