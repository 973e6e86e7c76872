/*
 * Reflectively calls the delegate's showHiddenFiles(boolean) with the show flag, once per invoke.
 */
package com.uncopt.android.filebrowser.sdk

class ReflectShowHiddenFilesAction(
    private val show: Boolean,
    private val delegate: Any
) : ()->Unit {
    override fun invoke() {
        delegate.javaClass.getMethod(
            "showHiddenFiles",
            Boolean::class.java
        )
            .invoke(delegate, show)
    }
}
