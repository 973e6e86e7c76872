/*
 * Closes the output stream held in the shared reference when invoked, and skips it when the
 * reference holds null.
 */
package com.uncopt.android.filebrowser.sdk

import java.io.OutputStream
import kotlin.jvm.internal.Ref

class PasteCloseOutput(private val outputStream: Ref.ObjectRef<OutputStream?>) : () -> Unit {
    override fun invoke() {
        outputStream.element?.close()
    }
}
