package com.uncopt.android.filebrowser.sdk

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import com.uncopt.safe

/**
 * Looks up a public method by name on the Application's runtime class. Int::class.java is the
 * primitive int, so the target must take and return int. Any failure is rethrown as
 * RuntimeException.
 */
public fun Application.getFileIconResOrd(uri:String):Int{
    try {
        return this.javaClass.getMethod("getFileIconResOrd", String::class.java).invoke(this, uri) as Int
    } catch (e:Exception) {
        throw RuntimeException(e)
    }
}
public fun Application.processUpdt(id:Long, props:Map<String,String>, stackId:Int){
    try {
        // The parameter types must match exactly: primitive long, java.util.Map, primitive int.
        this.javaClass.getMethod("doProcessUpdate", Long::class.javaPrimitiveType!!, MutableMap::class.java, Int::class.javaPrimitiveType!!).invoke(this, id, props, stackId)
    } catch (e:Exception) {
        throw RuntimeException(e)
    }
}

public fun Application.getId(id: Int): Int {
    // If safe yields null, !! throws NullPointerException.
    return safe { this.javaClass.getMethod("getId", Int::class.java).invoke(this, id) as Int }!!
}
public fun Application.getStr(string:Int):String {
    try {
        return this.javaClass.getMethod("getStr", Int::class.java).invoke(this, string) as String
    } catch (e:Exception) {
        throw RuntimeException(e)
    }
}
public fun Application.getColor(color:Int):Int {
    try {
        return this.javaClass.getMethod("getColor", Int::class.java).invoke(this, color) as Int
    } catch (e:Exception) {
        throw RuntimeException(e)
    }
}
public fun Application.getDrawable(ord:Int, dipSize:Int):Drawable {
    try {
        return this.javaClass.getMethod("getDrawable", Int::class.java, Int::class.java).invoke(this, ord, dipSize) as Drawable
    } catch (e:Exception) {
        throw RuntimeException(e)
    }
}
public fun Application.getDrawable(ord:Int):Drawable {
    try {
        return this.javaClass.getMethod("getDrawable", Int::class.java).invoke(this, ord) as Drawable
    } catch (e:Exception) {
        throw RuntimeException(e)
    }
}
public fun Application.getDimension(dimension:Int):Int {
    try {
        return this.javaClass.getMethod("getDimension", Int::class.java).invoke(this, dimension) as Int
    } catch (e:Exception) {
        throw RuntimeException(e)
    }
}
public fun Application.getLayoutId(layout:Int):Int {
    try {
        return this.javaClass.getMethod("getLayoutId", Int::class.java).invoke(this, layout) as Int
    } catch (e:Exception) {
        throw RuntimeException(e)
    }
}
public fun Application.getLayout(layout:Int, container:ViewGroup?):View {
    try {
        return this.javaClass.getMethod("getLayout", Int::class.java, ViewGroup::class.java).invoke(this, layout, container) as View
    } catch (e:Exception) {
        throw RuntimeException(e)
    }
}
public fun Application.getTypeface(typeface:Int):Typeface {
    try {
        return this.javaClass.getMethod("getTypeface", Int::class.java).invoke(this, typeface) as Typeface
    } catch (e:Exception) {
        throw RuntimeException(e)
    }
}
public fun Application.getColorStateList(colors:Int):ColorStateList {
    try {
        return this.javaClass.getMethod("getColorStateList", Int::class.java).invoke(this, colors) as ColorStateList
    } catch (e:Exception) {
        throw RuntimeException(e)
    }
}

public fun Application.isPickValid(mimeType:String, uri:String):Boolean{
    // The target receives (uri, mimeType), the reverse of this function's parameter order.
    return safe { this.javaClass.getMethod("isPickValid", String::class.java, String::class.java).invoke(this, uri, mimeType) as Boolean }!!
}


//Context extensions

public fun _getApplication(context:Context?):Application?{
    // Application and Activity are checked before ContextWrapper because both are ContextWrappers,
    // and unwrapping them first would skip past them. A null context returns null.
    if(context is Application) return context
    else if(context is Activity) return context.application
    else if(context is ContextWrapper) return _getApplication(context.baseContext)
    return null
}
public fun Context.getApp():Application?{
    return _getApplication(this)
}

public fun _getActivity(context:Context?):Activity?{
    if(context is Activity) return context;
    try{
        // A null context throws here, is caught, and ends in null. If getActivity exists but
        // returns a non-Activity, the result is null without unwrapping. Only a missing or failing
        // method leads on to baseContext.
        val method = context!!.javaClass.getMethod("getActivity");
        val obj = method.invoke(context);
        return if (obj is Activity) obj else null;
    }
    catch (e:Exception){
        if(context is ContextWrapper){
            return _getActivity(context.baseContext);
        }
    }
    return null;
}
public fun Context.getActivity():Activity?{
    return _getActivity(this)
}
