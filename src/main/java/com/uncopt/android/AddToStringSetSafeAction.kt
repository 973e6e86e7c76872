/*
 * Adds uri to a copy of currentStringSet and, when invoked, writes that copy under key through the
 * editor, leaving the passed set unchanged.
 */
package com.uncopt.android

import android.content.SharedPreferences

internal class AddToStringSetSafeAction(
    private val receiver: SharedPreferences.Editor,
    private val key: String,
    private val uri: String,
    private val currentStringSet: Set<String>
) : () -> Unit {
    private fun addUri() {
        val updated = HashSet<String>(currentStringSet.size + 1)
        updated.addAll(currentStringSet)
        // If uri is already present, the write and apply are skipped.
        if (updated.add(uri)) {
            receiver.putStringSetCompat(key, updated)
            receiver.apply()
        }
    }

    override fun invoke() {
        addUri()
    }
}
