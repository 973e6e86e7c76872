/*
 * Reads a float under key when invoked, returning default if SharedPreferences holds no value for
 * it.
 */
package com.uncopt.android

import android.content.SharedPreferences

internal class GetFloatSafeAction(
    private val receiver: SharedPreferences,
    private val key: String,
    private val default: Float
) : () -> Float {
    private fun readFloat(): Float = receiver.getFloat(key, default)

    override fun invoke(): Float = readFloat()
}
