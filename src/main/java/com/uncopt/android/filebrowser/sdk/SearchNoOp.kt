/*
 * A single shared function that does nothing when invoked, usable as an empty callback.
 */
package com.uncopt.android.filebrowser.sdk

internal object SearchNoOp : () -> Unit {
    override fun invoke() {}
}
