/*
 * Gives a pushed list's uri and stack id, with run returning its adapter and success as a separate
 * callback.
 */
package com.uncopt.android.filebrowser.sdk

import android.widget.ListAdapter

/**
 * Handed to the host with MESSAGE_START_FRAGMENT: run gives the adapter of the next fragment.
 */
interface PushTaskObject {
    fun getUri(): String
    fun getStackId(): Int
    fun run(): ListAdapter
    fun success()
}
