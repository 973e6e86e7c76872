/*
 * A no-argument function that releases the given Wi-Fi lock when invoked.
 */
package com.uncopt.android.filebrowser.sdk

import android.net.wifi.WifiManager

class PasteReleaseLock(private val lock: WifiManager.WifiLock) : () -> Unit {
    override fun invoke() = lock.release()
}
