/*
 * Closes the output stream held in the shared reference when invoked, and skips it when the
 * reference holds null.
 */
package com.uncopt.android.filebrowser.sdk

import java.io.OutputStream
import kotlin.jvm.internal.Ref

class ZipCloseOutput(private val output: Ref.ObjectRef<OutputStream?>) : () -> Unit {
    override fun invoke() {
        output.element?.close()
    }
}
