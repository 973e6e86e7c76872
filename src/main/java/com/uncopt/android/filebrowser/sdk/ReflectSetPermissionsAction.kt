/*
 * Reflectively calls the delegate's setPermissions(Set, String, boolean), passing the files, the
 * octal string as given and the recursive flag, in that order.
 */
package com.uncopt.android.filebrowser.sdk

class ReflectSetPermissionsAction(
    private val delegate: Any,
    private val files: Set<*>,
    private val octal: String,
    private val recursive: Boolean
) : ()->Unit {
    override fun invoke() {
        delegate.javaClass.getMethod(
            "setPermissions",
            Set::class.java,
            String::class.java,
            Boolean::class.java
        )
            .invoke(
                delegate,
                files,
                octal,
                recursive
            )
    }
}
