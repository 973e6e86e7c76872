/*
 * Closes the input stream held in the shared reference when invoked, and skips it when the
 * reference holds null.
 */
package com.uncopt.android.filebrowser.sdk

import java.io.InputStream
import kotlin.jvm.internal.Ref

class PasteCloseInput(private val inputStream: Ref.ObjectRef<InputStream?>) : () -> Unit {
    override fun invoke() {
        inputStream.element?.close()
    }
}
