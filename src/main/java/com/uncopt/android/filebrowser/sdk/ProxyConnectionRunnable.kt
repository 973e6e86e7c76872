/*
 * Handles one accepted proxy connection: it reads the first request line and takes its second
 * whitespace-separated token as a path. It rebuilds a localhost URL from that path and maps it
 * through the context's unwrap and wrap content-URI helpers. It then streams the resolved content
 * to the socket. Any exception ends the connection silently, and the socket is closed on every
 * path.
 */
package com.uncopt.android.filebrowser.sdk

import android.net.Uri
import com.uncopt.safe

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.Socket

// Serves the content URI named by the request path back over the socket.
class ProxyConnectionRunnable(private val outer: ProxyServerRunnable, private val socket: Socket) :
    Runnable {
    override fun run() {
        try {
            val s = socket.getInputStream()
            if (s != null) {
                val bufferedReader = BufferedReader(
                    InputStreamReader(s),
                    8192
                )
                // For "GET /a HTTP/1.1" the tokens are [GET, /a, HTTP/1.1]; trailing empty tokens
                // are dropped, and a missing or one-token line serves nothing.
                val tokens = bufferedReader.readLine()?.split("\\s".toRegex())?.dropLastWhile { it.isEmpty() }
                if (tokens != null && tokens.size > 1) {
                    val url = "http://localhost:8080" + tokens[1]
                    val uri = outer.context.unwrapContentUri(url)
                    val context = outer.context
                    val resolver = context.contentResolver
                    val newUri = outer.context.wrapContentUri(uri)
                    val s1 = resolver?.openInputStream(Uri.parse(newUri))
                    if (s1 != null) {
                        val outputStream = socket.getOutputStream()
                        if (outputStream != null) {
                            try {
                                // Bytes are copied as-is in 64 KiB chunks until the content stream
                                // ends.
                                s1.copyTo(outputStream, 65536)
                            } finally {
                                try {
                                    s1.close()
                                    outputStream.close()
                                } catch (ignored: Exception) {
                                }
                                socket.close()
                            }
                        }
                    }
                }
            }
        } catch (ignored: Exception) {
        } finally {
            safe { socket.close() }
        }
    }
}
