/*
 * Copies the input stream held in one shared reference into the output stream held in another, in
 * 8192-byte chunks, by calling abortableCopyTo with the given thread.
 */
package com.uncopt.android.filebrowser.sdk

import com.uncopt.android.task.abortableCopyTo
import java.io.InputStream
import java.io.OutputStream
import kotlin.jvm.internal.Ref

class PasteCopy(
    private val outputStream: Ref.ObjectRef<OutputStream?>,
    private val thread: Thread,
    private val inputStream: Ref.ObjectRef<InputStream?>
) : () -> Long? {

    /**
     * Returns null without copying when no input is set, and throws if an input is set while the
     * output is null.
     */
    override fun invoke(): Long? = inputStream.element?.abortableCopyTo(outputStream.element!!, thread, 8192)
}
