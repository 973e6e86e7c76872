/*
 * Converts byte counts to short human-readable strings with K, M or G prefixes in steps of 1024
 * and parses such strings back to byte counts, and turns millisecond timestamps into short time or
 * date text. getByteSize builds a space-separated string and hands it to toByteSize, which accepts
 * either that space or the non-breaking space toByteSizeString emits. The module-level formatters
 * are shared by every call that doesn't supply its own locale and time zone.
 */
package com.uncopt.android.filebrowser.string

import com.uncopt.safe
import java.text.DateFormat
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

val defaultDateFormat: DateFormat? = DateFormat.getDateInstance(DateFormat.SHORT)

val defaultTimeFormat: DateFormat? = DateFormat.getTimeInstance(DateFormat.SHORT)

val twoDecimalsFormat: NumberFormat = DecimalFormat("0.00")
val oneDecimalFormat: NumberFormat = DecimalFormat("0.0")
val integerFormat: NumberFormat = DecimalFormat("0")

/**
 * Only the last character of byteUnit is taken as the base unit, so "1.5".getByteSize("MB") parses
 * "1.5 MB" as 1.5 × 1048576 = 1572864.
 */
fun String.getByteSize(byteUnit: String): Long {
    val valueStr = this.trim()
    // A blank string gives -1; non-numeric text makes the parse throw.
    if (valueStr.isEmpty()) return -1
    return 0L.toByteSize("$valueStr $byteUnit")
}

/**
 * The step-up threshold is 999, not 1023, so 1000 bytes gives 0.977, shown as "0.98 KB"; 1536000
 * bytes becomes 1500 K, then 1.46, shown as "1.46 MB".
 */
fun Long/*bytes*/.toByteSizeString(byteUnit: String): String {
    var n = this.toFloat()
    var unit = byteUnit
    if (n > 999) {
        n /= 1024
        unit = "K$byteUnit"
        if (n > 999) {
            n /= 1024
            unit = "M$byteUnit"
            if (n > 999) {
                n /= 1024
                unit = "G$byteUnit"
            }
        }
    }
    // The non-breaking space keeps number and unit together and is the separator toByteSize looks
    // for first.
    return if (n < 10) twoDecimalsFormat.format(n) + "\u00A0" + unit
    else if (n < 100) oneDecimalFormat.format(n) + "\u00A0" + unit
    else integerFormat.format(n) + "\u00A0" + unit
}

// The unit suffix is taken from the last character of the formatted string; the receiver is not used.
fun Long.toByteSize(formattedSize: String): Long {
    val byteUnit = formattedSize.substring(formattedSize.length - 1)
    var index = formattedSize.lastIndexOf("\u00A0")
    if (index < 0) {
        index = formattedSize.lastIndexOf(" ")
        if (index < 0) return -1
    }
    var value = formattedSize.substring(0, index).toDouble()
    val unit = formattedSize.substring(index + 1)
    if (unit == "G$byteUnit") value *= 1073741824
    else if (unit == "M$byteUnit") value *= 1048576
    // A bare base unit matches no branch and leaves the value as bytes; toLong then truncates the
    // fraction.
    if (unit == "K$byteUnit") value *= 1024
    return value.toLong()
}

fun Long.toDateString(now: Long = now(), locale: Locale? = null, tz: TimeZone? = null): String {
    val diff = now - this
    // Any timestamp below 1 gives empty text.
    return if (now < 1 || this < 1) {
        ""
    } else if (diff < 86400_000) {
        val calendar = (
                if (tz == null) {
                    if (locale == null) Calendar.getInstance()
                    else Calendar.getInstance(locale)
                } else {
                    if (locale == null) Calendar.getInstance(tz)
                    else Calendar.getInstance(tz, locale)
                })
        calendar.timeInMillis = now
        val day = calendar.get(Calendar.DAY_OF_WEEK)
        calendar.timeInMillis = this
        val thisDay = calendar.get(Calendar.DAY_OF_WEEK)
        // Within 24 hours, a different weekday means midnight was crossed, so the date is shown
        // instead of the time.
        if (thisDay == day) {
            // A dedicated formatter is built only when both locale and tz are given.
            val timeFormat = if (locale == null || tz == null) defaultTimeFormat else {
                val df = DateFormat.getTimeInstance(DateFormat.SHORT, locale)
                df.timeZone = tz
                df
            }
            safe { timeFormat?.format(Date(this)) } ?: ""
        } else {
            val dateFormat = if (locale == null || tz == null) defaultDateFormat else {
                val df = DateFormat.getDateInstance(DateFormat.SHORT, locale)
                df.timeZone = tz
                df
            }
            safe { dateFormat?.format(Date(this)) } ?: ""
        }
    } else {
        val dateFormat = if (locale == null || tz == null) defaultDateFormat else {
            val df = DateFormat.getDateInstance(DateFormat.SHORT, locale)
            df.timeZone = tz
            df
        }
        safe { dateFormat?.format(Date(this)) } ?: ""
    }
}

fun now(): Long = System.currentTimeMillis()
