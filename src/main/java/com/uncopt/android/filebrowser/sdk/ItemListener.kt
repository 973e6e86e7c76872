package com.uncopt.android.filebrowser.sdk

/**
 * Receives updates given as a string map
 */
interface ItemListener{

    /**
     * May be null, so implementations must accept a null map.
     */
    fun update(map: Map<String, String>?)

}
