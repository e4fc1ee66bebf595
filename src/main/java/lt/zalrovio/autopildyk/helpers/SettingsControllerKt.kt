/*
 * Constant strings that Java code sees as static fields of the class SettingsControllerKt, set by
 * the JvmName annotation.
 */
@file:JvmName("SettingsControllerKt")

package lt.zalrovio.autopildyk.helpers

const val CONFIG_NAME: String = "lt.elekromobiliai.autopildyk.PREFERENCE_FILE"
const val USER_ID = "userId"
const val PHONE_STRING = "phone"
const val EMAIL_STRING = "email"
const val DATES_STRING = "dates"
const val DETAIL_STRING = "detail"
const val PASSWORD_STRING = "password"
