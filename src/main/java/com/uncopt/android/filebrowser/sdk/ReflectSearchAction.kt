/*
 * Obtains a search Runnable by reflectively calling the delegate's public search method and
 * casting its result. The call passes isCaseSensitive before searchTextInFile, then minSize,
 * maxSize, from and to, which differs from the constructor order.
 */
package com.uncopt.android.filebrowser.sdk

import android.widget.ListAdapter

class ReflectSearchAction(
    private val rootUri: String,
    private val adapter: ListAdapter,
    private val minSize: Long,
    private val searchTextInFile: Boolean,
    private val constraint: String,
    private val delegate: Any,
    private val maxSize: Long,
    private val isCaseSensitive: Boolean,
    private val to: Long,
    private val from: Long
) : ()->Runnable {
    override fun invoke(): Runnable {
        // Boolean::class.java and Long::class.java name primitive types, so only a search declared
        // with boolean and long parameters matches; otherwise getMethod throws
        // NoSuchMethodException.
        return delegate.javaClass.getMethod(
            "search",
            ListAdapter::class.java,
            String::class.java,
            String::class.java,
            Boolean::class.java,
            Boolean::class.java,
            Long::class.java,
            Long::class.java,
            Long::class.java,
            Long::class.java
        )
            .invoke(
                delegate,
                adapter,
                rootUri,
                constraint,
                isCaseSensitive,
                searchTextInFile,
                minSize,
                maxSize,
                from,
                to
            ) as Runnable
    }
}
