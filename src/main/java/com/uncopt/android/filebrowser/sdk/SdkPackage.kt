package com.uncopt.android.filebrowser.sdk

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.preference.Preference
import android.preference.PreferenceScreen
import android.view.View
import android.view.ViewGroup
import android.widget.ListAdapter

import java.io.File
import java.util.Comparator

/**
 * Assigned once when this file's class is first loaded; every read returns that same reference,
 * captured at that moment.
 */
val CHECKED_STATE_SET = Checkable.CHECKED_STATE_SET

/**
 * Either input array may be null, and so may the merged result.
 */
fun mergeDrawableStates(
    baseState: IntArray?,
    additionalState: IntArray?
): IntArray? =
    Checkable.mergeDrawableStates(baseState, additionalState)

fun Application.isPickValid(mimeType: String, uri: String): Boolean =
    Main.isPickValid(this, mimeType, uri)

fun Application.getColorStateList(colors: Int): ColorStateList =
    Main.getColorStateList(this, colors)

fun Application.getDimension(dimension: Int): Int =
    Main.getDimension(this, dimension)

/**
 * This takes a nullable Context, whereas the getActivity extension needs a non-null receiver;
 * either can return null.
 */
fun _getActivity(context: Context?): Activity? = Main._getActivity(context)

/**
 * Nullable in and out, like _getActivity; getApp below is the extension form for a non-null
 * receiver.
 */
fun _getApplication(context: Context?): Application? = Main._getApplication(context)

fun Context.getActivity(): Activity? = Main.getActivity(this)

fun Context.getApp(): Application? = Main.getApp(this)

fun Application.getFileIconResOrd(uri: String): Int =
    Main.getFileIconResOrd(this, uri)

fun Application.getDrawable(ord: Int) =
    Main.getDrawable(this, ord)

/**
 * This overload adds dipSize; both getDrawable forms return whatever type Main.getDrawable
 * declares.
 */
fun Application.getDrawable(ord: Int, dipSize: Int) =
    Main.getDrawable(this, ord, dipSize)

fun Application.getStr(string: Int) =
    Main.getStr(this, string)

fun Application.getTypeface(typeface: Int) =
    Main.getTypeface(this, typeface)

fun Application.getColor(color: Int) =
    Main.getColor(this, color)

fun Application.getId(id: Int): Int =
    Main.getId(this, id)

fun Application.getLayout(layout: Int, container: ViewGroup?) =
    Main.getLayout(this, layout, container)

fun Application.getLayoutId(layout: Int): Int =
    Main.getLayoutId(this, layout)

fun Application.processUpdt(
    id: Long,
    props: Map<String, String>,
    stackId: Int
) = Main.processUpdt(this, id, props, stackId)

fun Context.startProxy() = Provider.startProxy(this)

fun Context.getExternalUri(uri: String): String =
    Provider.getExternalUri(this, uri)

fun Context.unwrapContentUri(uri: String): String =
    Provider.unwrapContentUri(this, uri)

fun Context.wrapContentUri(uri: String): String =
    Provider.wrapContentUri(this, uri)

fun Context.wrapContentOrProxyUri(uri: String): String =
    Provider.wrapContentOrProxyUri(this, uri)

fun ListAdapter.canSearch(): Boolean = Adapter.canSearch(this)

fun ListAdapter.unlink() = Adapter.unlink(this)

fun ListAdapter.pauseUpdt(doPause: Boolean) =
    Adapter.pauseUpdt(this, doPause)

fun ListAdapter.plug(): Plugin = Adapter.plug(this)

fun ListAdapter.link() = Adapter.link(this)

fun ListAdapter.updt(map: Map<String, String>?) = Adapter.updt(this, map)

fun ListAdapter.getThumbnailDrawable(
    context: Context?,
    key: String,
    pos: Int
): Drawable? = Adapter.getThumbnailDrawable(this, context, key, pos)

/**
 * This has no backing field, so each read calls Adapter again; keep the result if a stable list is
 * needed across reads.
 */
val ListAdapter.fullWidthCellPositions: List<Int>
    get() = Adapter.getFullWidthCellPositions(this)

/**
 * This is recomputed through Adapter on every read, so two reads can differ if updates are paused
 * or resumed in between.
 */
val ListAdapter.isUpdtPaused: Boolean get() = Adapter.isUpdtPaused(this)

fun ListAdapter.setDisplayAsByte(displayAsByte: Byte) =
    Adapter.setDisplayAsByte(this, displayAsByte)

fun ListAdapter.setSortByByte(sortByte: Byte) =
    Adapter.setSortByByte(this, sortByte)

fun ListAdapter.notifyChange() = Adapter.notifyChange(this)

fun ListAdapter.displayAsByte(): Byte =
    Adapter.displayAsByte(this)

fun ListAdapter.sortByByte(): Byte = Adapter.sortByByte(this)

/**
 * This is recomputed through Adapter on every read.
 */
val ListAdapter.isSelectable: Boolean get() = Adapter.isSelectable(this)

fun ListAdapter.showHiddenFiles(show: Boolean) =
    Adapter.showHiddenFiles(this, show)

fun ListAdapter.mustShowHiddenFile(): Boolean =
    Adapter.mustShowHiddenFile(this)

/**
 * This is recomputed through Adapter on every read, not cached per adapter.
 */
val ListAdapter.stack: Int get() = Adapter.getStack(this)

/**
 * R is inferred from o and the expected result; the result stays nullable even when o is not null.
 */
fun <R> reflect(methodName: String, delegate: Any, o: R?): R? =
    Reflect.reflect(methodName, delegate, o)

/**
 * The block body makes this return Unit whatever Reflect.reflectAddItem returns, so callers never
 * see a result from it.
 */
fun reflectAddItem(delegate: Any, item: Any?) {
    Reflect.reflectAddItem(delegate, item)
}

fun reflectBrowse(
    delegate: Any,
    displayAs: Byte,
    sortBy: Byte,
    stackId: Int
): ListAdapter? =
    Reflect.reflectBrowse(delegate, displayAs, sortBy, stackId)

fun reflectBrowseItem(
    delegate: Any,
    item: Any,
    displayAs: Byte,
    sortBy: Byte,
    stackId: Int,
    adapter: ListAdapter?
): ListAdapter? =
    Reflect.reflectBrowseItem(delegate, item, displayAs, sortBy, stackId, adapter)

fun reflectCanModify(delegate: Any, parent: Any?): Boolean =
    Reflect.reflectCanModify(delegate, parent)

fun reflectCanSort(delegate: Any, uri: String): Boolean =
    Reflect.reflectCanSort(delegate, uri)

fun reflectChanged(delegate: Any) = Reflect.reflectChanged(delegate)

fun reflectConnect(delegate: Any) = Reflect.reflectConnect(delegate)

fun reflectContains(delegate: Any, uri: String): Boolean? =
    Reflect.reflectContains(delegate, uri)

fun reflectCreatePreferences(
    delegate: Any,
    uri: String,
    preferenceScreen: PreferenceScreen?
): List<Preference>? =
    Reflect.reflectCreatePreferences(delegate, uri, preferenceScreen)

fun reflectCreateSearchAdapter(
    delegate: Any,
    adapter: ListAdapter?,
    rootUri: String,
    stackId: Int,
    displayAs: Byte,
    sortBy: Byte
) = Reflect.reflectCreateSearchAdapter(
    delegate,
    adapter,
    rootUri,
    stackId,
    displayAs,
    sortBy
)

fun reflectDelete(delegate: Any, uris: Collection<String>, recursive: Boolean) =
    Reflect.reflectDelete(delegate, uris, recursive)

fun reflectDisconnect(delegate: Any) = Reflect.reflectDisconnect(delegate)

fun reflectDisplayList(delegate: Any, displayAsByte: Byte) =
    Reflect.reflectDisplayList(delegate, displayAsByte)

fun reflectExecute(
    delegate: Any,
    view: View,
    item: Any,
    adapter: ListAdapter
) = Reflect.reflectExecute(delegate, view, item, adapter)

fun reflectExists(delegate: Any, uri: String): String? =
    Reflect.reflectExists(delegate, uri)

fun reflectExists2(
    delegate: Any,
    parentUri: String,
    fileName: String
): String? = Reflect.reflectExists2(delegate, parentUri, fileName)

/**
 * Only here is stackId nullable, unlike the Int stackId elsewhere; a null is handed to Reflect
 * unchanged.
 */
fun reflectGetItem(delegate: Any, uri: String, stackId: Int?, fast: Boolean): Any =
    Reflect.reflectGetItem(delegate, uri, stackId, fast)

fun reflectGetPluginUris(delegate: Any): Array<out String> =
    Reflect.reflectGetPluginUris(delegate)

fun reflectGetThumbnailDrawable(
    delegate: Any,
    context: Context?,
    key: String,
    pos: Int
) = Reflect.reflectGetThumbnailDrawable(delegate, context, key, pos)

fun reflectGetView(
    delegate: Any,
    item: Any,
    position: Int,
    convertView: View?,
    displayAs: Byte = Plugin.DISPLAY_AS_LIST
): View? =
    Reflect.reflectGetView(delegate, item, position, convertView, displayAs)

/**
 * As with reflectGetView, the Plugin.DISPLAY_AS_LIST default applies to Kotlin callers only, and a
 * null result is passed through.
 */
fun reflectGetViewType(
    delegate: Any,
    item: Any,
    displayAs: Byte = Plugin.DISPLAY_AS_LIST
): Int? = Reflect.reflectGetViewType(delegate, item, displayAs)

fun reflectLink(
    delegate: Any,
    linkUri: String,
    targetUri: String,
    symbolic: Boolean
) = Reflect.reflectLink(delegate, linkUri, targetUri, symbolic)

fun reflectListFiles(
    delegate: Any,
    uri: String,
    sort: Comparator<String>?
): List<String>? =
    Reflect.reflectListFiles(delegate, uri, sort)

fun reflectMkdir(delegate: Any, root: String, name: String): String? =
    Reflect.reflectMkdir(delegate, root, name)

fun reflectMkfile(delegate: Any, root: String, name: String): String? =
    Reflect.reflectMkfile(delegate, root, name)

fun reflectNewFile(delegate: Any, root: String, name: String): Any? =
    Reflect.reflectNewFile(delegate, root, name)

fun reflectParentUri(delegate: Any, uri: String): String? =
    Reflect.reflectParentUri(delegate, uri)

/**
 * The fourth argument picks the overload: a File selects this one, while a String selects the next
 * one, which takes a cut flag instead of a nullable source to delete.
 */
fun reflectPaste(
    delegate: Any,
    id: Long,
    stackId: Int,
    file: File,
    targetParentUri: String,
    filename: String,
    sourceUriToDelete: String?
): String? = Reflect.reflectPaste(
    delegate,
    id,
    stackId,
    file,
    targetParentUri,
    filename,
    sourceUriToDelete
)

fun reflectPaste(
    delegate: Any,
    id: Long,
    stackId: Int,
    sourceUri: String,
    targetParentUri: String,
    filename: String,
    cut: Boolean
): String? = Reflect.reflectPaste(
    delegate,
    id,
    stackId,
    sourceUri,
    targetParentUri,
    filename,
    cut
)

/**
 * A block body like reflectAddItem, so any value from Reflect is dropped and this always returns
 * Unit.
 */
fun reflectPauseUpdate(delegate: Any, doPause: Boolean) {
    Reflect.reflectPauseUpdate(delegate, doPause)
}

fun reflectPipeIn(
    delegate: Any, pipe: File, uri: String, su: Boolean, fork: Boolean
) = Reflect.reflectPipeIn(delegate, pipe, uri, su, fork)

fun reflectPipeOut(
    delegate: Any, pipe: File, uri: String, su: Boolean
) = Reflect.reflectPipeOut(delegate, pipe, uri, su)

fun reflectRename(delegate: Any, root: String, name: String): Any? =
    Reflect.reflectRename(delegate, root, name)

fun reflectRm(delegate: Any, uri: String, recursive: Boolean) =
    Reflect.reflectRm(delegate, uri, recursive)

fun reflectSearch(
    delegate: Any,
    adapter: ListAdapter,
    rootUri: String,
    constraint: String,
    isCaseSensitive: Boolean,
    searchTextInFile: Boolean,
    minSize: Long,
    maxSize: Long,
    from: Long,
    to: Long
) = Reflect.reflectSearch(
    delegate,
    adapter,
    rootUri,
    constraint,
    isCaseSensitive,
    searchTextInFile,
    minSize,
    maxSize,
    from,
    to
)

/**
 * Always returns Unit, with any value from Reflect dropped; files is a Set, so no path can be
 * passed twice under equals.
 */
fun reflectSetGroup(delegate: Any, files: Set<String>, group: String, recursive: Boolean) {
    Reflect.reflectSetGroup(delegate, files, group, recursive)
}

/**
 * Same shape as reflectSetGroup: Unit result, and each path in files appears at most once.
 */
fun reflectSetOwner(delegate: Any, files: Set<String>, owner: String, recursive: Boolean) {
    Reflect.reflectSetOwner(delegate, files, owner, recursive)
}

/**
 * Same shape as reflectSetGroup; octal is passed on as a String, unparsed here.
 */
fun reflectSetPermissions(delegate: Any, files: Set<String>, octal: String, recursive: Boolean) {
    Reflect.reflectSetPermissions(delegate, files, octal, recursive)
}

fun reflectShowHiddenFiles(delegate: Any, show: Boolean) =
    Reflect.reflectShowHiddenFiles(delegate, show)

fun reflectSortList(delegate: Any, sortByte: Byte) =
    Reflect.reflectSortList(delegate, sortByte)

fun reflectToString(delegate: Any, pluginUri: String): String =
    Reflect.reflectToString(delegate, pluginUri)

fun reflectUpdate(delegate: Any, map: Map<String, String>?) =
    Reflect.reflectUpdate(delegate, map)

fun reflectZip(
    delegate: Any, id: Long, stackId: Int, root: String, name: String, uris: Set<String>
) = Reflect.reflectZip(delegate, id, stackId, root, name, uris)
