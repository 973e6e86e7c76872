/*
 * Runs a loopback-only server on port 8080 and hands each accepted connection to its own thread,
 * which reads this runnable's context. The loop runs until the thread is interrupted while
 * sleeping, then closes the server socket; a failure to open the socket is logged.
 */
package com.uncopt.android.filebrowser.sdk

import android.content.Context
import android.util.Log

import java.net.InetAddress
import java.net.ServerSocket

class ProxyServerRunnable(val context: Context) : Runnable {
    override fun run() {
        try {
            val serverSocket: ServerSocket = ServerSocket(
                8080,
                0,
                InetAddress.getByAddress(byteArrayOf(127, 0, 0, 1))
            ).apply {
                soTimeout = 15000
            }
            try {
                while (true) {
                    try {
                        val socket = serverSocket.accept().apply {
                            soTimeout = 15000
                            keepAlive = true
                        }
                        Thread(ProxyConnectionRunnable(this, socket)).start()
                    } catch (excAS: Exception) {
                        // Accept timeouts after 15 seconds land here, so the loop pauses briefly
                        // and waits again.
                        Thread.sleep(500)
                    }
                }
            } catch (excAcc: InterruptedException) {
                serverSocket.close()
            }
        } catch (ex: Exception) {
            Log.e("PROXY", ex.message, ex)
        }
    }
}
