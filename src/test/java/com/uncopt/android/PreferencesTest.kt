/*
 * Robolectric tests for the SharedPreferences extensions: string sets stored as one joined string,
 * and the Safe readers and editors. Both tests work on the app's default preferences.
 */
package com.uncopt.android

import android.preference.PreferenceManager
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PreferencesTest {
    private val prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())

    @Test
    fun stringSetsAreStoredAsOneJoinedStringAndEditedThroughIt() {
        // A two-element set is written as a single string with ¤ between the elements, in
        // insertion order.
        prefs.edit().apply { putStringSetCompat("set", linkedSetOf("a", "b")) }.apply()
        assertEquals("a¤b", prefs.getString("set", null))
        val editor = prefs.edit()
        // Each helper reads the current set from prefs, so the editor is applied after every call
        // and the next read sees the change.
        editor.addToStringSetCompat(prefs, "set", "c"); editor.apply()
        editor.addToStringSetCompat(prefs, "set", setOf("d", "e")); editor.apply()
        editor.removeFromStringSetCompat(prefs, "set", "a"); editor.apply()
        // Removing a value that is absent, here x, is ignored; b, c and e remain.
        editor.removeFromStringSetCompat(prefs, "set", setOf("d", "x")); editor.apply()
        assertEquals(setOf("b", "c", "e"), prefs.getStringSetCompat("set", emptySet()))
        // A missing key returns the given default.
        assertEquals(setOf("none"), prefs.getStringSetCompat("missing", setOf("none")))
    }

    @Test
    fun safeReadersFallBackWhenTheKeyHoldsAnotherTypeAndSafeEditsKeepTheJoinedForm() {
        prefs.edit().putString("text", "1").putInt("int", 5).putLong("long", 6).putFloat("float", 7f).putBoolean("bool", true).apply()
        assertEquals(listOf(5, 6L, 7f, true, "1"), listOf(prefs.getIntSafe("int", 0), prefs.getLongSafe("long", 0), prefs.getFloatSafe("float", 0f),
            prefs.getBooleanSafe("bool", false), prefs.getStringSafe("text", "")))
        // A key that holds another type returns the default instead of throwing; the Int key read
        // as a String gives "d".
        assertEquals(listOf(9, 9L, 9f, false, "d"), listOf(prefs.getIntSafe("text", 9), prefs.getLongSafe("text", 9), prefs.getFloatSafe("text", 9f),
            prefs.getBooleanSafe("text", false), prefs.getStringSafe("int", "d")))
        val current = setOf("w")
        // The Safe editors take the current set as an argument and leave it unchanged, as the
        // check on current shows.
        prefs.edit().apply { addToStringSetSafe("uris", "x", current) }.apply()
        assertEquals(setOf("w", "x"), prefs.getStringSetSafe("uris", emptySet()))
        prefs.edit().apply { removeFromStringSetSafe("uris", "w", prefs.getStringSetSafe("uris", emptySet())) }.apply()
        assertEquals(setOf("x"), prefs.getStringSetCompat("uris", emptySet()))
        assertEquals(setOf("w"), current)
        assertEquals(setOf("d"), prefs.getStringSetSafe("int", setOf("d")))
    }
}
