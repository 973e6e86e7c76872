/*
 * Calls the application's isPickValid(String, String) by reflection, passing mimeType before uri,
 * and casts the result to Boolean, so a null result throws on the cast.
 */
package com.uncopt.android.filebrowser.sdk

import android.app.Application

class SdkPackageIsPickValidFunction(private val application: Application, private val uri: String, private val mimeType: String) : Function0<Boolean> {

    override fun invoke(): Boolean {
        return application::class.java.getMethod("isPickValid", String::class.java, String::class.java).invoke(application, mimeType, uri) as Boolean
    }

}
