/*
 * Bridges the SDK to a plugin object of unknown type: each function looks up one named operation
 * with fixed parameter classes and invokes it on the delegate. Nearly every call runs inside safe,
 * and the function then casts the result, passes null on, or asserts it with !!, so whether a
 * failure shows as null or as NullPointerException depends on the function. The values given to
 * invoke must follow the looked-up parameter classes, since invoke matches them by position.
 */
package com.uncopt.android.filebrowser.sdk

import android.content.Context
import android.graphics.drawable.Drawable
import android.preference.Preference
import android.preference.PreferenceScreen
import android.view.View
import android.widget.ListAdapter

import com.uncopt.safe

import java.io.File
import java.util.Comparator

/**
 * Every helper here looks up the method by name on the delegate's runtime class, so the delegate
 * needs no shared interface. getMethod only finds public methods, and only when the declared
 * parameter types match the Class objects given exactly; a subtype or a boxed type where a
 * primitive is declared will not match.
 */
fun reflectConnect(`delegate`: Any): Unit {
    // Only a zero-argument connect is found, so an overload that takes parameters is never called
    // here.
    safe<Unit>({ `delegate`.javaClass.getMethod("connect").invoke(`delegate`) })
}

fun reflectDisconnect(`delegate`: Any): Unit {
    safe<Unit>({ `delegate`.javaClass.getMethod("disconnect").invoke(`delegate`) })
}

fun reflectUpdate(`delegate`: Any, map: Map<String, String>?): Unit {
    // The parameter must be declared as java.util.Map (a Kotlin Map), not as HashMap or another
    // subtype, or the lookup fails.
    safe<Unit>({ `delegate`.javaClass.getMethod("update", java.util.Map::class.java).invoke(`delegate`, map) })
}

fun reflectChanged(`delegate`: Any): Unit {
    // Any value that changed returns is discarded.
    safe<Unit>({ `delegate`.javaClass.getMethod("changed").invoke(`delegate`) })
}

fun <R> reflect(methodName: String, `delegate`: Any, default: R?): R? {
    // When safe yields null, whether from a null return or no value, the caller's default is used
    // instead.
    val res = safe({ `delegate`.javaClass.getMethod(methodName).invoke(`delegate`) })
    // This cast is unchecked because R is erased, so a wrong type only fails where the caller uses
    // the value.
    return if (res != null) res as R else default
}

fun reflectSortList(`delegate`: Any, sortByte: Byte): Unit {
    // sortByte is boxed for invoke and unboxed by reflection into the delegate's byte parameter.
    safe<Unit>({ `delegate`.javaClass.getMethod("setSortBy", java.lang.Byte.TYPE).invoke(`delegate`, sortByte) })
}

fun reflectDisplayList(`delegate`: Any, displayAsByte: Byte): Unit {
    safe<Unit>({ `delegate`.javaClass.getMethod("setDisplayAs", java.lang.Byte.TYPE).invoke(`delegate`, displayAsByte) })
}

fun reflectShowHiddenFiles(`delegate`: Any, show: Boolean): Unit {
    // A Kotlin delegate declaring a non-null Boolean parameter compiles to primitive boolean and
    // is found, while a Boolean? parameter compiles to java.lang.Boolean and is not.
    safe<Unit>({ `delegate`.javaClass.getMethod("showHiddenFiles", java.lang.Boolean.TYPE).invoke(`delegate`, show) })
}

fun reflectCanModify(`delegate`: Any, parent: Any?): Boolean {
    // A null from safe makes the !! below throw NullPointerException, so callers never see a
    // missing answer as false.
    val v = safe({ `delegate`.javaClass.getMethod("canModify", java.lang.Object::class.java).invoke(`delegate`, parent) as Boolean })
    return v!!
}

fun reflectGetThumbnailDrawable(`delegate`: Any, context: Context?, key: String, pos: Int): Drawable? {
    // pos must reach a primitive int parameter, and a null context is passed through as it is.
    val value = safe({ `delegate`.javaClass.getMethod("getThumbnailDrawable", Context::class.java, java.lang.String::class.java, java.lang.Integer.TYPE).invoke(`delegate`, context, key, pos) })
    // A null value gives no thumbnail rather than an error, but a non-Drawable result throws
    // ClassCastException here, outside safe.
    return value as Drawable?
}

fun reflectAddItem(`delegate`: Any, item: Any?): Unit {
    // The parameter is looked up as Object, so the delegate must declare it as Object, or Any? in
    // Kotlin; a narrower parameter type is not matched.
    safe<Unit>({ `delegate`.javaClass.getMethod("addItem", java.lang.Object::class.java).invoke(`delegate`, item) })
}

fun reflectPauseUpdate(`delegate`: Any, doPause: Boolean): Unit {
    safe<Unit>({ `delegate`.javaClass.getMethod("setPauseUpdate", java.lang.Boolean.TYPE).invoke(`delegate`, doPause) })
}

fun reflectGetPluginUris(`delegate`: Any): Array<String> {
    // The array cast runs inside the lambda given to safe, and a null outcome then makes the !!
    // throw NullPointerException.
    val result = safe({ `delegate`.javaClass.getMethod("getPluginUris").invoke(`delegate`) as Array<String> })
    return result!!
}

fun reflectGetView(`delegate`: Any, item: Any, position: Int, convertView: View?, displayAs: Byte = Plugin.DISPLAY_AS_LIST): View? {
    // The spread array boxes position and displayAs, and invoke unboxes them into the int and byte
    // parameters. A null convertView is passed through, which only works because View is a
    // reference type.
    val result = safe({ `delegate`.javaClass.getMethod("getView", java.lang.Object::class.java, java.lang.Integer.TYPE, View::class.java, java.lang.Byte.TYPE).invoke(`delegate`, *(arrayOf(item, position, convertView, displayAs))) })
    // A non-View result throws ClassCastException here, while null stays null.
    return result as View?
}

fun reflectGetViewType(`delegate`: Any, item: Any, displayAs: Byte = Plugin.DISPLAY_AS_LIST): Int? {
    // Leaving displayAs out uses DISPLAY_AS_LIST, both here and in reflectGetView.
    val result = safe({ `delegate`.javaClass.getMethod("getViewType", java.lang.Object::class.java, java.lang.Byte.TYPE).invoke(`delegate`, item, displayAs) })
    // Null is kept, so a caller can tell a missing view type from type 0.
    return if (result != null) result as Int else null
}

fun reflectContains(`delegate`: Any, uri: String): Boolean? {
    val result = safe({ `delegate`.javaClass.getMethod("contains", java.lang.String::class.java).invoke(`delegate`, uri) })
    // The nullable Boolean lets a caller tell no answer, null, from a plain false.
    return if (result != null) result as Boolean else null
}

fun reflectExecute(`delegate`: Any, view: View, item: Any, adapter: ListAdapter): Unit {
    safe<Unit>({ `delegate`.javaClass.getMethod("execute", View::class.java, java.lang.Object::class.java, ListAdapter::class.java).invoke(`delegate`, view, item, adapter) })
}

fun reflectPaste(`delegate`: Any, id: Long, stackId: Int, sourceUri: String, targetParentUri: String, filename: String, cut: Boolean): String? {
    // This and the next overload both resolve to a delegate method named "paste". They differ by
    // String against File as the third parameter and Boolean against String as the last.
    val result = safe({ `delegate`.javaClass.getMethod("paste", java.lang.Long.TYPE, java.lang.Integer.TYPE, java.lang.String::class.java, java.lang.String::class.java, java.lang.String::class.java, java.lang.Boolean.TYPE).invoke(`delegate`, *(arrayOf(id, stackId, sourceUri, targetParentUri, filename, cut))) })
    // The String cast is outside safe, so a non-null result of another type throws
    // ClassCastException to the caller.
    return if (result != null) result as String else null
}

fun reflectPaste(`delegate`: Any, id: Long, stackId: Int, file: File, targetParentUri: String, filename: String, sourceUriToDelete: String?): String? {
    // sourceUriToDelete may be null; it goes in as an object, so null reaches the delegate's
    // String parameter unchanged.
    val result = safe({ `delegate`.javaClass.getMethod("paste", java.lang.Long.TYPE, java.lang.Integer.TYPE, File::class.java, java.lang.String::class.java, java.lang.String::class.java, java.lang.String::class.java).invoke(`delegate`, *(arrayOf(id, stackId, file, targetParentUri, filename, sourceUriToDelete))) })
    return if (result != null) result as String else null
}

fun reflectDelete(`delegate`: Any, uris: Collection<String>, recursive: Boolean): Any? {
    // The delegate's result is returned without a cast, so its type is whatever the delegate
    // gives.
    return safe({ `delegate`.javaClass.getMethod("delete", java.util.Collection::class.java, java.lang.Boolean.TYPE).invoke(`delegate`, uris, recursive) })
}

fun reflectSetPermissions(`delegate`: Any, files: Set<String>, octal: String, recursive: Boolean): Unit {
    // octal stays a String here, so the permission digits reach the delegate as text and are not
    // parsed.
    safe<Unit>({ `delegate`.javaClass.getMethod("setPermissions", java.util.Set::class.java, java.lang.String::class.java, java.lang.Boolean.TYPE).invoke(`delegate`, files, octal, recursive) })
}

fun reflectSetOwner(`delegate`: Any, files: Set<String>, owner: String, recursive: Boolean): Unit {
    // setOwner and setGroup have the same Set, String and boolean shape as setPermissions and
    // differ only in the method name.
    safe<Unit>({ `delegate`.javaClass.getMethod("setOwner", java.util.Set::class.java, java.lang.String::class.java, java.lang.Boolean.TYPE).invoke(`delegate`, files, owner, recursive) })
}

fun reflectSetGroup(`delegate`: Any, files: Set<String>, group: String, recursive: Boolean): Unit {
    safe<Unit>({ `delegate`.javaClass.getMethod("setGroup", java.util.Set::class.java, java.lang.String::class.java, java.lang.Boolean.TYPE).invoke(`delegate`, files, group, recursive) })
}

fun reflectPipeIn(`delegate`: Any, pipe: File, uri: String, su: Boolean, fork: Boolean): Unit {
    // pipeIn and pipeOut take the same File and uri pair and differ by the extra fork flag here.
    safe<Unit>({ `delegate`.javaClass.getMethod("pipeIn", File::class.java, java.lang.String::class.java, java.lang.Boolean.TYPE, java.lang.Boolean.TYPE).invoke(`delegate`, pipe, uri, su, fork) })
}

fun reflectPipeOut(`delegate`: Any, pipe: File, uri: String, su: Boolean): Unit {
    safe<Unit>({ `delegate`.javaClass.getMethod("pipeOut", File::class.java, java.lang.String::class.java, java.lang.Boolean.TYPE).invoke(`delegate`, pipe, uri, su) })
}

fun reflectExists(`delegate`: Any, uri: String): String? {
    val result = safe({ `delegate`.javaClass.getMethod("exists", java.lang.String::class.java).invoke(`delegate`, uri) })
    // This exists yields a String or null, and the cast happens outside safe.
    return if (result != null) result as String else null
}

fun reflectCanSort(`delegate`: Any, uri: String): Boolean {
    val result = safe({ `delegate`.javaClass.getMethod("canSort", java.lang.String::class.java).invoke(`delegate`, uri) as Boolean })
    // The Boolean cast is inside safe, and the !! turns a null outcome into NullPointerException
    // instead of a default answer.
    return result!!
}

fun reflectExists(`delegate`: Any, parentUri: String, fileName: String): String? {
    // This is the two-argument "exists" overload, chosen by the two String parameter types.
    val result = safe({ `delegate`.javaClass.getMethod("exists", java.lang.String::class.java, java.lang.String::class.java).invoke(`delegate`, parentUri, fileName) })
    return if (result != null) result as String else null
}

fun reflectParentUri(`delegate`: Any, uri: String): String? {
    val result = safe({ `delegate`.javaClass.getMethod("parentUri", java.lang.String::class.java).invoke(`delegate`, uri) })
    return if (result != null) result as String else null
}

fun reflectListFiles(`delegate`: Any, uri: String, sort: Comparator<String>?): List<String>? {
    // The delegate must declare java.util.Comparator exactly as its second parameter, and a null
    // sort is passed through since it is an object.
    val result = safe({ `delegate`.javaClass.getMethod("listFiles", java.lang.String::class.java, Comparator::class.java).invoke(`delegate`, uri, sort) })
    // Only the List itself is checked at runtime; the element type is not, so a non-String element
    // fails where it is read.
    return if (result != null) result as List<String> else null
}

fun reflectGetItem(`delegate`: Any, uri: String, stackId: Int?, fast: Boolean): Any {
    // The stack id is looked up as the boxed Integer, not Integer.TYPE. This lets a null stackId
    // reach the delegate, and the delegate must declare the parameter as Integer.
    val result = safe({ `delegate`.javaClass.getMethod("getItem", java.lang.String::class.java, java.lang.Integer::class.java, java.lang.Boolean.TYPE).invoke(`delegate`, uri, stackId, fast) })
    return result!!
}

fun reflectCreateSearchAdapter(`delegate`: Any, adapter: ListAdapter?, rootUri: String, stackId: Int, displayAs: Byte, sortBy: Byte): ListAdapter {
    // This is the one call not wrapped in safe. A missing method raises NoSuchMethodException and
    // a failure inside the delegate raises InvocationTargetException, and both reach the caller.
    // Int::class.javaPrimitiveType is the same as Integer.TYPE, so the delegate must take a
    // primitive int.
    val result = `delegate`.javaClass.getMethod("createSearchAdapter", ListAdapter::class.java, java.lang.String::class.java, Int::class.javaPrimitiveType, java.lang.Byte.TYPE, java.lang.Byte.TYPE).invoke(`delegate`, adapter, rootUri, stackId, displayAs, sortBy)
    // The cast is to a non-null type, so a null return throws here as well.
    return result as ListAdapter
}

fun reflectSearch(`delegate`: Any, adapter: ListAdapter, rootUri: String, constraint: String, isCaseSensitive: Boolean, searchTextInFile: Boolean, minSize: Long, maxSize: Long, from: Long, to: Long): Runnable {
    // The returned Runnable is not run here; running it is up to the caller.
    val result = safe({ `delegate`.javaClass.getMethod("search", ListAdapter::class.java, java.lang.String::class.java, java.lang.String::class.java, java.lang.Boolean.TYPE, java.lang.Boolean.TYPE, java.lang.Long.TYPE, java.lang.Long.TYPE, java.lang.Long.TYPE, java.lang.Long.TYPE).invoke(`delegate`, *(arrayOf(adapter, rootUri, constraint, isCaseSensitive, searchTextInFile, minSize, maxSize, from, to))) as Runnable })
    return result!!
}

fun reflectMkdir(`delegate`: Any, root: String, name: String): String? {
    val result = safe({ `delegate`.javaClass.getMethod("mkdir", java.lang.String::class.java, java.lang.String::class.java).invoke(`delegate`, root, name) as String? })
    // The nullable cast lets the delegate report no new uri with null, which is returned
    // unchanged.
    return result
}

fun reflectMkfile(`delegate`: Any, root: String, name: String): String? {
    // A null from the delegate and a null from safe both come back as null, with no way to tell
    // them apart.
    val result = safe({ `delegate`.javaClass.getMethod("mkfile", java.lang.String::class.java, java.lang.String::class.java).invoke(`delegate`, root, name) as String? })
    return result
}

fun reflectNewFile(`delegate`: Any, root: String, name: String): Any? {
    return safe({ `delegate`.javaClass.getMethod("newFile", java.lang.String::class.java, java.lang.String::class.java).invoke(`delegate`, root, name) })
    }
    
fun reflectRm(`delegate`: Any, uri: String, recursive: Boolean): Unit {
    // The !! applies to safe's nullable Unit result, so a null outcome throws NullPointerException
    // to the caller, unlike the other Unit helpers, which ignore it.
    safe<Unit>({ `delegate`.javaClass.getMethod("rm", java.lang.String::class.java, java.lang.Boolean.TYPE).invoke(`delegate`, uri, recursive) })!!
    }
    
fun reflectLink(`delegate`: Any, linkUri: String, targetUri: String, symbolic: Boolean): Unit {
    // As with rm, the !! makes a null outcome from safe throw.
    safe<Unit>({ `delegate`.javaClass.getMethod("link", java.lang.String::class.java, java.lang.String::class.java, java.lang.Boolean.TYPE).invoke(`delegate`, linkUri, targetUri, symbolic) })!!
    }
    
fun reflectZip(`delegate`: Any, id: Long, stackId: Int, root: String, name: String, uris: Set<String>): Any? {
    // arrayOf boxes id and stackId, and invoke unboxes them into the long and int parameters.
    return safe({ `delegate`.javaClass.getMethod("zip", java.lang.Long.TYPE, java.lang.Integer.TYPE, java.lang.String::class.java, java.lang.String::class.java, java.util.Set::class.java).invoke(`delegate`, *(arrayOf(id, stackId, root, name, uris))) })
    }
    
fun reflectRename(`delegate`: Any, root: String, name: String): Any? {
    return safe({ `delegate`.javaClass.getMethod("rename", java.lang.String::class.java, java.lang.String::class.java).invoke(`delegate`, root, name) })
    }
    
fun reflectCreatePreferences(`delegate`: Any, uri: String, preferenceScreen: PreferenceScreen?): List<Preference>? {
    val result = safe({ `delegate`.javaClass.getMethod("createPreferences", java.lang.String::class.java, PreferenceScreen::class.java).invoke(`delegate`, uri, preferenceScreen) })
    return if (result != null) result as List<Preference> else null
}

fun reflectBrowseItem(`delegate`: Any, item: Any, displayAs: Byte, sortBy: Byte, stackId: Int, adapter: ListAdapter?): ListAdapter? {
    // This browse takes an item and the previous adapter, and the overload below takes only three
    // primitives; getMethod tells the two apart by their parameter classes.
    val result = safe({ `delegate`.javaClass.getMethod("browse", java.lang.Object::class.java, java.lang.Byte.TYPE, java.lang.Byte.TYPE, java.lang.Integer.TYPE, ListAdapter::class.java).invoke(`delegate`, *(arrayOf(item, displayAs, sortBy, stackId, adapter))) })
    return if (result != null) result as ListAdapter else null
}

fun reflectBrowse(`delegate`: Any, displayAs: Byte, sortBy: Byte, stackId: Int): ListAdapter? {
    // stackId is looked up as a primitive int here, unlike the boxed Integer in reflectGetItem.
    val result = safe({ `delegate`.javaClass.getMethod("browse", java.lang.Byte.TYPE, java.lang.Byte.TYPE, java.lang.Integer.TYPE).invoke(`delegate`, displayAs, sortBy, stackId) })
    return if (result != null) result as ListAdapter else null
}

fun reflectToString(`delegate`: Any, pluginUri: String): String {
    // This looks up a one-argument toString(String), not Object.toString(), so the delegate must
    // declare that overload publicly.
    return safe({ `delegate`.javaClass.getMethod("toString", java.lang.String::class.java).invoke(`delegate`, pluginUri) as String? })!!
    }
