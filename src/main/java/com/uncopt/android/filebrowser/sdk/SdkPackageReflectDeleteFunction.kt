/*
 * Calls the delegate's delete(Collection, boolean) by reflection with the uris and recursion flag,
 * and returns whatever it gives back, possibly null, without a cast.
 */
package com.uncopt.android.filebrowser.sdk

class SdkPackageReflectDeleteFunction(private val uris: Collection<*>,
                                      private val delegate: Any,
                                      private val isRecursive: Boolean) : Function0<Any?> {

    override fun invoke(): Any? {
        return delegate::class.java.getMethod("delete",
                Collection::class.java,
                Boolean::class.javaPrimitiveType).invoke(delegate, uris, isRecursive)
    }
}
