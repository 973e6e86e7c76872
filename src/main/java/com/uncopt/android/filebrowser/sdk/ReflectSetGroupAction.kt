/*
 * Reflectively calls the delegate's public setGroup with the files, the group name and the
 * recursive flag; the flag is looked up as a primitive boolean, and a missing method throws
 * NoSuchMethodException.
 */
package com.uncopt.android.filebrowser.sdk

class ReflectSetGroupAction(
    private val files: Set<*>,
    private val group: String,
    private val delegate: Any,
    private val recursive: Boolean
) : ()->Unit {
    override fun invoke() {
        delegate.javaClass.getMethod(
            "setGroup",
            Set::class.java,
            String::class.java,
            Boolean::class.java
        )
            .invoke(
                delegate,
                files,
                group,
                recursive
            )
    }
}
