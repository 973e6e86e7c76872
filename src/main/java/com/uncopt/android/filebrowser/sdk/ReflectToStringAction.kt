/*
 * Reflectively calls the delegate's one-argument toString(String) overload, not Object.toString,
 * and casts its result to String.
 */
package com.uncopt.android.filebrowser.sdk

class ReflectToStringAction(
    private val delegate: Any,
    private val pluginUri: String
) : ()->String {
    override fun invoke(): String {
        return delegate.javaClass.getMethod(
            "toString",
            String::class.java
        )
            .invoke(delegate, pluginUri) as String
    }
}
