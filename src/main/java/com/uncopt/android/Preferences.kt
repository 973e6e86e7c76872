/*
 * Extension functions that store a string set in SharedPreferences as one joined string, and read
 * typed values with a fallback default. Readers split the stored string back into a HashSet. The
 * add and remove helpers read the current set through a SharedPreferences, change it, and write
 * the result through the Editor, so the caller still has to apply or commit that editor.
 */
package com.uncopt.android

import android.content.SharedPreferences
import android.text.TextUtils
import com.uncopt.safe
import java.util.HashSet
import java.util.LinkedHashSet
import java.util.TreeSet
import java.util.regex.Pattern

val PREFERENCE_NOT_SET: String = "Not set"

// String sets are stored as a single string joined with '¤'.
fun SharedPreferences.getStringSetCompat(key: String, defaultValue: Set<String>): Set<String> {
    getString(key, null)?.also {
        // Pattern.quote makes the separator match literally. Elements must not contain ¤, because
        // on read they would come back as several elements.
        return Pattern.compile(Pattern.quote("¤")).split(it).toHashSet()
    }
    return defaultValue
}

fun SharedPreferences.Editor.putStringSetCompat(key: String, value: Set<String>) {
    // An empty set is written as an empty string, and reading that back gives a set holding one
    // empty string.
    putString(key, TextUtils.join("¤", value))
}

fun SharedPreferences.Editor.addToStringSetCompat(prefs: SharedPreferences, key: String, values: Set<String>) {
    prefs.getStringSetCompat(key, HashSet(0)).run {
        // Sets of the matched mutable types are changed in place; any other set is first copied
        // into a LinkedHashSet.
        when (this) {
            is HashSet<String> -> this
            is TreeSet<String> -> this
            else -> LinkedHashSet(this)
        }.apply { addAll(values) }
    }.also {
        putStringSetCompat(key, it)
    }
}

fun SharedPreferences.Editor.addToStringSetCompat(prefs: SharedPreferences, key: String, value: String) {
    // If the value is already present, add returns false and the function returns early, so
    // nothing is written to the editor.
    prefs.getStringSetCompat(key, HashSet(0)).run {
        when (this) {
            is HashSet<String> -> this
            is TreeSet<String> -> this
            else -> LinkedHashSet(this)
        }.apply { if (!add(value)) return }
    }.also {
        putStringSetCompat(key, it)
    }
}

fun SharedPreferences.Editor.removeFromStringSetCompat(prefs: SharedPreferences, key: String, value: String) {
    // If the value is absent, the function returns before writing anything.
    prefs.getStringSetCompat(key, HashSet(0)).run {
        when (this) {
            is HashSet<String> -> this
            is TreeSet<String> -> this
            else -> LinkedHashSet(this)
        }.apply { if (!remove(value)) return }
    }.also {
        putStringSetCompat(key, it)
    }
}

fun SharedPreferences.Editor.removeFromStringSetCompat(prefs: SharedPreferences, key: String, values: Set<String>) {
    prefs.getStringSetCompat(key, HashSet(0)).run {
        when (this) {
            is HashSet<String> -> this
            is TreeSet<String> -> this
            else -> LinkedHashSet(this)
        }.apply { removeAll(values) }
    }.also {
        putStringSetCompat(key, it)
    }
}


/**
 * The default is returned whenever safe yields null.
 */
fun SharedPreferences.getBooleanSafe(key: String, defaultValue: Boolean): Boolean = safe { getBoolean(key, defaultValue) } ?: defaultValue

/**
 * A stored null string also falls back to the default here.
 */
fun SharedPreferences.getStringSafe(key: String, defaultValue: String): String = safe { getString(key, defaultValue) } ?: defaultValue

fun SharedPreferences.getStringSetSafe(key: String, defaultValues: Set<String>): Set<String> = safe { getStringSetCompat(key, defaultValues) } ?: defaultValues

fun SharedPreferences.getIntSafe(key: String, defaultValue: Int): Int = safe { getInt(key, defaultValue) } ?: defaultValue

fun SharedPreferences.getLongSafe(key: String, defaultValue: Long): Long = safe { getLong(key, defaultValue) } ?: defaultValue

fun SharedPreferences.getFloatSafe(key: String, defaultValue: Float): Float = safe { getFloat(key, defaultValue) } ?: defaultValue

fun SharedPreferences.Editor.addToStringSetSafe(key: String, uri: String, currentStringSet: Set<String>) {
    // The set is built from the caller's currentStringSet, not re-read from preferences. The
    // trailing Unit makes the lambda's result Unit.
    safe { putStringSetCompat(key, HashSet(currentStringSet).apply { add(uri) }); Unit }
}

fun SharedPreferences.Editor.removeFromStringSetSafe(key: String, uri: String, currentStringSet: Set<String>) {
    safe { putStringSetCompat(key, HashSet(currentStringSet).apply { remove(uri) }); Unit }
}
