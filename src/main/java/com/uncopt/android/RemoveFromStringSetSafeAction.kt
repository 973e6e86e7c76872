/*
 * Removes value from a copy of current and, when invoked, writes that copy under key through the
 * editor, leaving current itself unchanged.
 */
package com.uncopt.android

import android.content.SharedPreferences

internal class RemoveFromStringSetSafeAction(
    private val receiver: SharedPreferences.Editor,
    private val value: String,
    private val current: Set<String>,
    private val key: String
) : () -> Unit {
    private fun removeValue() {
        val updated = HashSet(current)
        // If value is absent, nothing is written or applied.
        if (updated.remove(value)) {
            receiver.putStringSetCompat(key, updated)
            receiver.apply()
        }
    }

    override fun invoke() {
        removeValue()
    }
}
