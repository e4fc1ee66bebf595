/*
 * Extension helpers for unit conversion, image encoding and number formatting, seen from Java as
 * statics of UtilsKt.
 */
@file:JvmName("UtilsKt")

package lt.zalrovio.autopildyk.helpers

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import android.util.TypedValue

import java.io.ByteArrayOutputStream
import java.io.File

/**
 * The result is truncated toward zero, so 10 sp at scaledDensity 1.5 gives 15.
 */
fun Number.spToPx(context: Context): Int {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, toFloat(), context.resources.displayMetrics).toInt()
}

fun Number.dpToPx(context: Context): Int {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, toFloat(), context.resources.displayMetrics).toInt()
}

/**
 * Decodes the whole image, re-encodes it as JPEG at quality 75 and returns Base64 with no line
 * breaks. If the file can't be decoded, decodeFile returns null and the Bitmap assignment throws.
 */
fun File.toBase64(): String {
    val bitmap: Bitmap = BitmapFactory.decodeFile(this.absolutePath)
    val byteArrayOS = ByteArrayOutputStream()
    bitmap.compress(Bitmap.CompressFormat.JPEG, 75, byteArrayOS)
    return Base64.encodeToString(byteArrayOS.toByteArray(), Base64.NO_WRAP)
}

/**
 * With precession 2, 3.14159f becomes "3.14". The default locale is used, so the decimal separator
 * can be a comma.
 */
fun Float.format(precession: Int): String {
    return java.lang.String.format("%.${precession}f", this)
}

fun Double.format(precession: Int): String {
    return java.lang.String.format("%.${precession}f", this)
}
