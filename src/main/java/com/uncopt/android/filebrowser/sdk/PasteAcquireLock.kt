/*
 * A no-argument function that acquires the given Wi-Fi lock when invoked.
 */
package com.uncopt.android.filebrowser.sdk

import android.net.wifi.WifiManager

class PasteAcquireLock(private val lock: WifiManager.WifiLock) : () -> Unit {
    override fun invoke() = lock.acquire()
}
