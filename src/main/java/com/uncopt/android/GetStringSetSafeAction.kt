/*
 * Reads a string set under key through getStringSetCompat when invoked, passing default along; the
 * constructor takes default, then key.
 */
package com.uncopt.android

import android.content.SharedPreferences

internal class GetStringSetSafeAction(
    private val receiver: SharedPreferences,
    private val default: Set<String>,
    private val key: String
) : () -> Set<String> {
    private fun readStringSet(): Set<String> = receiver.getStringSetCompat(key, default)

    override fun invoke(): Set<String> = readStringSet()
}
