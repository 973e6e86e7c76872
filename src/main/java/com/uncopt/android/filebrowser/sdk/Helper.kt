/*
 * Gives SDK plugins access to the host's activity, handler and resources. Each function takes the
 * plugin's application object and passes it, with the same ordinal and any extra arguments, to a
 * helper of the same name (getStr for strings, handle for the handler).
 */
package com.uncopt.android.filebrowser.sdk

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Handler
import android.view.View
import android.view.ViewGroup

import com.uncopt.android.filebrowser.handler.handle

object Helper {

    /**
     * Casts the application to Context and asserts the result is non-null, so a failed lookup
     * throws NullPointerException instead of returning null.
     */
    fun getActivity(plugin: SdkPlugin): Activity =
            getActivity(plugin.getApplication() as Context)!!

    /**
     * Obtains the Handler through the imported handle function rather than creating a new one.
     */
    fun getHandler(plugin: SdkPlugin): Handler =
            handle(plugin.getApplication())

    fun getString(plugin: SdkPlugin, ord: Int): String =
            getStr(plugin.getApplication(), ord)

    fun getLayout(plugin: SdkPlugin, ord: Int, container: ViewGroup?): View =
            getLayout(plugin.getApplication(), ord, container)

    fun getDrawable(plugin: SdkPlugin, ord: Int): Drawable =
            getDrawable(plugin.getApplication(), ord)

    fun getDrawable(plugin: SdkPlugin, ord: Int, dipSize: Int): Drawable =
            getDrawable(plugin.getApplication(), ord, dipSize)

    fun getColor(plugin: SdkPlugin, ord: Int): Int =
            getColor(plugin.getApplication(), ord)

    fun getColorStateList(plugin: SdkPlugin, ord: Int): ColorStateList =
            getColorStateList(plugin.getApplication(), ord)

    fun getId(plugin: SdkPlugin, ord: Int): Int =
            getId(plugin.getApplication(), ord)

    fun getTypeface(plugin: SdkPlugin, ord: Int): Typeface =
            getTypeface(plugin.getApplication(), ord)
}
