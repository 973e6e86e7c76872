/*
 * Checks the string helpers that format byte counts and timestamps. A size is written with about
 * three significant digits and a unit, then parsed back. A time is shown as clock time when it
 * falls on the reference instant's day, and as a short date otherwise.
 */
package com.uncopt.android.filebrowser.string

import java.util.Locale
import java.util.TimeZone
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ByteSizeAndDateTest {
    @Test
    fun byteSizesAreShownWithAboutThreeDigitsAndReadBack() {
        val shown = listOf(0L, 999L, 1536L, 1536000L, 10L shl 20, 150L shl 30).map { it.toByteSizeString("B") }
        assertEquals(listOf("0.00 B", "999 B", "1.50 KB", "1.46 MB", "10.0 MB", "150 GB"), shown.map { it.replace('\u00A0', ' ') })
        // Reading back keeps only what was shown: "1.46 MB" gives 1.46 × 1048576 = 1530920, not
        // 1536000.
        assertEquals(listOf(0L, 999L, 1536L, 1530920L, 10L shl 20, 150L shl 30), shown.map { 0L.toByteSize(it) })
        assertEquals(15L shl 20, 0L.toByteSize("15 MB"))
        assertEquals(-1L, 0L.toByteSize("15"))
        // The number is trimmed and multiplied by the unit, so "15" in KB is 15 × 1024 = 15360;
        // blank text gives -1.
        assertEquals(listOf(15360L, 7L, -1L), listOf("15" to "KB", " 7 " to "B", "  " to "KB").map { it.first.getByteSize(it.second) })
        assertThrows(NumberFormatException::class.java) { "x".getByteSize("KB") }
    }

    @Test
    fun datesShowTheTimeOnTheSameDayAndTheDateOtherwise() {
        val utc = TimeZone.getTimeZone("UTC")
        val now = 1797422400000L // 2026-12-16 12:00 UTC
        fun shown(ago: Long) = (now - ago).toDateString(now, Locale.US, utc)
        // Eleven and a half hours before noon is still the same day and shows a time; thirteen
        // hours before falls on the previous day and shows a date.
        assertEquals(listOf("11:00 AM", "12:30 AM", "12/15/26", "12/13/26"), listOf(3600_000L, 41400_000L, 46800_000L, 3 * 86400_000L).map { shown(it) })
        assertEquals("", 0L.toDateString(now))
        assertEquals("", now.toDateString(0))
    }
}
