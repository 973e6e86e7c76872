/*
 * Holds a parent uri and a file name so that the delegate lookup runs later, when invoke is
 * called; reflection failures reach the caller.
 */
package com.uncopt.android.filebrowser.sdk

class SdkPackageReflectExistsChildFunction(private val parentUri: String, private val delegate: Any, private val fileName: String) : Function0<String?> {

    override fun invoke(): String? {
        // Selects the two-String exists overload; a non-String result becomes null.
        return delegate::class.java.getMethod("exists", String::class.java, String::class.java).invoke(delegate, parentUri, fileName) as? String
    }

}
