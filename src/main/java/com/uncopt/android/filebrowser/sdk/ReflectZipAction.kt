/*
 * Reflectively calls the delegate's zip(long, int, String, String, Set) with id, stackId, root,
 * name and uris in that order, returning its result, or null if that method is void.
 */
package com.uncopt.android.filebrowser.sdk

class ReflectZipAction(
    private val uris: Set<*>,
    private val root: String,
    private val delegate: Any,
    private val id: Long,
    private val stackId: Int,
    private val name: String
) : ()->Any? {
    override fun invoke(): Any? {
        return delegate.javaClass.getMethod(
            "zip",
            Long::class.java,
            Int::class.java,
            String::class.java,
            String::class.java,
            Set::class.java
        )
            .invoke(
                delegate,
                id,
                stackId,
                root,
                name,
                uris
            )
    }
}
