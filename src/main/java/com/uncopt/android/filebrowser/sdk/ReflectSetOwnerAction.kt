/*
 * Reflectively calls the delegate's setOwner(Set, String, boolean) with the files, owner and
 * recursive flag; exceptions thrown by the target arrive wrapped in InvocationTargetException.
 */
package com.uncopt.android.filebrowser.sdk

class ReflectSetOwnerAction(
    private val owner: String,
    private val files: Set<*>,
    private val delegate: Any,
    private val recursive: Boolean
) : ()->Unit {
    override fun invoke() {
        delegate.javaClass.getMethod(
            "setOwner",
            Set::class.java,
            String::class.java,
            Boolean::class.java
        )
            .invoke(
                delegate,
                files,
                owner,
                recursive
            )
    }
}
