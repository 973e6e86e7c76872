/*
 * Exposes a single integer constant through a companion object, reachable without an instance.
 */
package com.uncopt.android.filebrowser.sdk

class Typefaces {
    companion object {
        val ROBOTO_CONDENSED: Int = 0;
    }
}
