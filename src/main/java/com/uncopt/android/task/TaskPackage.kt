/*
 * Copies a stream while allowing cancellation through the copying thread's name.
 */
package com.uncopt.android.task

import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

val abortName = "_abort"
// Stops with an IOException once the thread's name ends with abortName.
fun InputStream.abortableCopyTo(out: OutputStream, thread: Thread, bufferSize: Int = DEFAULT_BUFFER_SIZE): Long {
    var bytesCopied: Long = 0
    val buffer = ByteArray(bufferSize)
    var bytes = read(buffer)
    while (bytes >= 0) {
        out.write(buffer, 0, bytes)
        // Checked after each write, so the chunk just read is written before the throw and is not
        // counted.
        if(thread.name.endsWith(abortName)) throw IOException()
        bytesCopied += bytes
        bytes = read(buffer)
    }
    return bytesCopied
}
