/*
 * Reflectively calls the delegate's setSortBy, whose parameter must be a primitive byte, passing
 * sortByte unchanged.
 */
package com.uncopt.android.filebrowser.sdk

class ReflectSortListAction(
    private val delegate: Any,
    private val sortByte: Byte
) : ()->Unit {
    override fun invoke() {
        delegate.javaClass.getMethod(
            "setSortBy",
            Byte::class.java
        )
            .invoke(delegate, sortByte)
    }
}
