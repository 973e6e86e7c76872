/*
 * Reaches resources and callbacks of the running Application by calling public methods on its
 * runtime class through Java reflection. It also walks Context wrappers to find the Application or
 * Activity behind a context. Each resource helper looks up a method by name and exact parameter
 * types with getMethod, invokes it on the app and casts the result. Most of these helpers wrap any
 * failure, including a missing method or a failed cast, in RuntimeException.
 */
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

public fun getFileIconResOrd(app: Application, uri:String):Int{
    try {
        // Int::class.java is the primitive int class, so the app's method must take a String. The
        // boxed value returned by invoke is cast back to Int.
        return app.javaClass.getMethod("getFileIconResOrd", String::class.java).invoke(app, uri) as Int
    } catch (e:Exception) {
        throw RuntimeException(e)
    }
}
public fun processUpdt(app: Application, id:Long, props:Map<String,String>, stackId:Int){
    try {
        // The parameter types must match exactly: primitive long, java.util.Map and primitive int,
        // with props passed as the map.
        app.javaClass.getMethod("doProcessUpdate", Long::class.javaPrimitiveType!!, MutableMap::class.java, Int::class.javaPrimitiveType!!).invoke(app, id, props, stackId)
    } catch (e:Exception) {
        throw RuntimeException(e)
    }
}

public fun getId(app: Application, id: Int): Int {
    // Unlike the helpers below, this one runs through safe, and its result is asserted non-null
    // with !!, so a null from safe throws NullPointerException.
    return safe { app.javaClass.getMethod("getId", Int::class.java).invoke(app, id) as Int }!!
}
public fun getStr(app: Application, string:Int):String {
    try {
        return app.javaClass.getMethod("getStr", Int::class.java).invoke(app, string) as String
    } catch (e:Exception) {
        throw RuntimeException(e)
    }
}
public fun getColor(app: Application, color:Int):Int {
    try {
        return app.javaClass.getMethod("getColor", Int::class.java).invoke(app, color) as Int
    } catch (e:Exception) {
        throw RuntimeException(e)
    }
}
public fun getDrawable(app: Application, ord:Int, dipSize:Int):Drawable {
    try {
        return app.javaClass.getMethod("getDrawable", Int::class.java, Int::class.java).invoke(app, ord, dipSize) as Drawable
    } catch (e:Exception) {
        throw RuntimeException(e)
    }
}
public fun getDrawable(app: Application, ord:Int):Drawable {
    try {
        return app.javaClass.getMethod("getDrawable", Int::class.java).invoke(app, ord) as Drawable
    } catch (e:Exception) {
        throw RuntimeException(e)
    }
}
public fun getDimension(app: Application, dimension:Int):Int {
    try {
        return app.javaClass.getMethod("getDimension", Int::class.java).invoke(app, dimension) as Int
    } catch (e:Exception) {
        throw RuntimeException(e)
    }
}
public fun getLayoutId(app: Application, layout:Int):Int {
    try {
        return app.javaClass.getMethod("getLayoutId", Int::class.java).invoke(app, layout) as Int
    } catch (e:Exception) {
        throw RuntimeException(e)
    }
}
public fun getLayout(app: Application, layout:Int, container:ViewGroup?):View {
    try {
        return app.javaClass.getMethod("getLayout", Int::class.java, ViewGroup::class.java).invoke(app, layout, container) as View
    } catch (e:Exception) {
        throw RuntimeException(e)
    }
}
public fun getTypeface(app: Application, typeface:Int):Typeface {
    try {
        return app.javaClass.getMethod("getTypeface", Int::class.java).invoke(app, typeface) as Typeface
    } catch (e:Exception) {
        throw RuntimeException(e)
    }
}
public fun getColorStateList(app: Application, colors:Int):ColorStateList {
    try {
        return app.javaClass.getMethod("getColorStateList", Int::class.java).invoke(app, colors) as ColorStateList
    } catch (e:Exception) {
        throw RuntimeException(e)
    }
}

public fun isPickValid(app: Application, mimeType:String, uri:String):Boolean{
    // The lookup is by two String parameters, and the arguments are passed as uri then mimeType,
    // the reverse of this function's parameter order.
    return safe { app.javaClass.getMethod("isPickValid", String::class.java, String::class.java).invoke(app, uri, mimeType) as Boolean }!!
}


//Context extensions

public fun _getApplication(context:Context?):Application?{
    // Application and Activity are tested before ContextWrapper because both are ContextWrapper
    // subclasses. Other wrappers are unwrapped through baseContext recursively, and a null or
    // non-wrapper context yields null.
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
        // A null context makes !! throw inside the try, which the catch handles, so the function
        // returns null. A class with a public no-arg getActivity answers here without unwrapping,
        // even when the result is not an Activity.
        val method = context!!.javaClass.getMethod("getActivity");
        val obj = method.invoke(context);
        return if (obj is Activity) obj else null;
    }
    catch (e:Exception){
        // Only when the lookup or call fails is the wrapped base context searched next.
        if(context is ContextWrapper){
            return _getActivity(context.baseContext);
        }
    }
    return null;
}
public fun getActivity(context: Context?):Activity?{
    return _getActivity(context)
}
