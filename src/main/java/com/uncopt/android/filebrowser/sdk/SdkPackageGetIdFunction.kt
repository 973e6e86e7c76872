/*
 * Calls the application's public getId(int) method by reflection on its runtime class and returns
 * the result cast to Int.
 */
package com.uncopt.android.filebrowser.sdk

import android.app.Application

class SdkPackageGetIdFunction(private val application: Application, private val id: Int) : Function0<Int> {

    override fun invoke(): Int {
        return application::class.java.getMethod("getId", Int::class.javaPrimitiveType).invoke(application, id) as Int
    }

}
