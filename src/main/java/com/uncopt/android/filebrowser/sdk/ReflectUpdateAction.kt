/*
 * Reflectively passes the map to the delegate's public update(Map) method; nothing is returned.
 */
package com.uncopt.android.filebrowser.sdk

class ReflectUpdateAction(
    private val map: Map<*, *>,
    private val delegate: Any
) : ()->Unit {
    override fun invoke() {
        delegate.javaClass.getMethod(
            "update",
            Map::class.java
        )
            .invoke(delegate, map)
    }
}
