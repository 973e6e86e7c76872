/*
 * Adapts an object of any type to the Plugin interface, so the rest of the program can call every
 * plugin the same way. Every override checks whether the delegate already implements Plugin and,
 * if so, forwards the call unchanged. Otherwise it passes the delegate and the same arguments to a
 * matching reflect helper, or to the generic reflect function with the method name as a string.
 * The wrapper keeps no state beyond the delegate, so the check runs again on each call and calls
 * may come in any order.
 */
package com.uncopt.android.filebrowser.sdk

import android.app.Application
import android.content.Context
import android.preference.PreferenceScreen
import android.view.View
import android.widget.ListAdapter
import java.io.File
import java.lang.reflect.InvocationTargetException
import java.util.Comparator
import java.util.concurrent.atomic.AtomicInteger

/**
 * Because delegate is a val, Kotlin can smart-cast it to Plugin inside each if branch. A delegate
 * of any other type goes to the helpers, which always receive it as their first argument.
 */
internal class PluginWrapper(val delegate: Any): Plugin {

    override fun exists(uri: String) = if(delegate is Plugin) delegate.exists(uri) else reflectExists(delegate, uri)

    override fun canSort(uri: String) = if(delegate is Plugin) delegate.canSort(uri) else reflectCanSort(delegate, uri)

    override fun exists(parentUri: String, fileName: String) = if(delegate is Plugin) delegate.exists(parentUri, fileName) else reflectExists(delegate, parentUri, fileName)
    override fun parentUri(uri: String) = if(delegate is Plugin) delegate.parentUri(uri) else reflectParentUri(delegate, uri)
    /**
     * The !! turns a null from the helper into a NullPointerException, so listFiles never hands
     * null to a caller from the fallback path. browse, createPreferences, getView, getViewType,
     * the File form of paste and the name-based reflect calls below follow the same pattern.
     */
    override fun listFiles(uri: String, sort: Comparator<String>?) = if(delegate is Plugin) delegate.listFiles(uri, sort) else reflectListFiles(delegate, uri, sort)!!
    override fun pipeIn(
        pipe: File,
        uri: String,
        su: Boolean,
        fork: Boolean
    ) { if(delegate is Plugin) delegate.pipeIn(pipe,uri, su, fork) else reflectPipeIn(delegate, pipe, uri, su, fork) }

    override fun pipeOut(
        pipe: File,
        uri: String,
        su: Boolean
    ) { if(delegate is Plugin) delegate.pipeOut(pipe,uri, su) else reflectPipeOut(delegate, pipe, uri, su) }

    override fun setPermissions(
        files: Set<String>,
        octal: String,
        recursive: Boolean
    ) { if(delegate is Plugin) delegate.setPermissions(files, octal, recursive) else reflectSetPermissions(delegate, files, octal, recursive) }

    override fun setOwner(
        files: Set<String>,
        owner: String,
        recursive: Boolean
    ) { if(delegate is Plugin) delegate.setOwner(files, owner, recursive) else reflectSetOwner(delegate, files, owner, recursive) }

    override fun setGroup(
        files: Set<String>,
        group: String,
        recursive: Boolean
    ) { if(delegate is Plugin) delegate.setGroup(files, group, recursive) else reflectSetGroup(delegate, files, group, recursive) }

    override fun getItem(
        uri: String,
        stackId: Int?,
        fast: Boolean
    ) = if(delegate is Plugin) delegate.getItem(uri, stackId, fast) else reflectGetItem(delegate, uri, stackId, fast)

    /**
     * The annotation declares these three exceptions for Java callers, since Kotlin has no checked
     * exceptions. createSearchAdapter is the only override in this class that carries it.
     */
    @Throws(IllegalAccessException::class, NoSuchMethodException::class, InvocationTargetException::class)
    override fun createSearchAdapter(
        adapter: ListAdapter?,
        rootUri: String,
        stackId: Int,
        displayAs: Byte,
        sortBy: Byte
    ) = if(delegate is Plugin) delegate.createSearchAdapter(adapter, rootUri, stackId, displayAs, sortBy)
                                else reflectCreateSearchAdapter(delegate, adapter, rootUri, stackId, displayAs, sortBy)

    override fun search(
        adapter: ListAdapter,
        rootUri: String,
        constraint: String,
        isCaseSensitive: Boolean,
        searchTextInFile: Boolean, minSize: Long, maxSize: Long, from: Long, to: Long
    ) = if(delegate is Plugin) delegate.search(adapter, rootUri, constraint, isCaseSensitive, searchTextInFile, minSize, maxSize, from, to)
                                else reflectSearch(delegate, adapter, rootUri, constraint, isCaseSensitive, searchTextInFile, minSize, maxSize, from, to)

    override fun mkdir(rootUri: String, name: String): String? = if(delegate is Plugin) delegate.mkdir(rootUri, name) else reflectMkdir(delegate, rootUri, name)

    override fun mkfile(rootUri: String, name: String): String? = if(delegate is Plugin) delegate.mkfile(rootUri, name) else reflectMkfile(delegate, rootUri, name)

    override fun rm(uri: String, recursive: Boolean) { if(delegate is Plugin) delegate.rm(uri, recursive) else reflectRm(delegate, uri, recursive) }

    override fun newFile(rootUri: String, name: String): Any? = if(delegate is Plugin) delegate.newFile(rootUri, name) else reflectNewFile(delegate, rootUri, name)

    /**
     * zip, rename, newFile, mkdir and mkfile are declared nullable, so a null from either branch
     * reaches the caller unchanged.
     */
    override fun zip(id: Long, stackId: Int, rootUri: String, name: String, uris: Set<String>): Any? = if(delegate is Plugin) delegate.zip(id, stackId, rootUri, name, uris)
                                                                                                        else reflectZip(delegate, id, stackId, rootUri, name, uris)

    override fun rename(itemUri: String, name: String): Any? = if(delegate is Plugin) delegate.rename(itemUri, name) else reflectRename(delegate, itemUri, name)

    override fun browse(
        item: Any,
        displayAs: Byte,
        sortBy: Byte,
        stackId: Int,
        adapter: ListAdapter?
    ) = if(delegate is Plugin) delegate.browse(item, displayAs, sortBy, stackId, adapter) else reflectBrowseItem(delegate, item, displayAs, sortBy, stackId, adapter)!!

    override fun createPreferences(
        uri: String,
        preferenceScreen: PreferenceScreen?
    ) = if(delegate is Plugin) delegate.createPreferences(uri, preferenceScreen) else reflectCreatePreferences(delegate, uri, preferenceScreen)!!

    override fun browse(
        displayAs: Byte,
        sortBy: Byte,
        stackId: Int
    ) = if(delegate is Plugin) delegate.browse(displayAs, sortBy, stackId) else reflectBrowse(delegate, displayAs, sortBy, stackId)!!

    /**
     * This overrides Any.toString, so printing or logging the wrapper shows the delegate's text
     * instead of the default object text. For a non-Plugin delegate, the method is requested by
     * the name "toString" with null as the third argument.
     */
    override fun toString(): String = if(delegate is Plugin) delegate.toString() else reflect<String>("toString", delegate, null)!!

    override fun toString(pluginUri: String) = if(delegate is Plugin) delegate.toString(pluginUri) else reflectToString(delegate, pluginUri)

    override fun getPackageName(): String = if(delegate is Plugin) delegate.getPackageName() else reflect<String>("getPackageName", delegate, null)!!

    override fun getIllegalCharacters(): String = if(delegate is Plugin) delegate.getIllegalCharacters() else reflect<String>("getIllegalCharacters", delegate, null)!!

    /**
     * contains is the only method here that swallows failures. Any Exception from either branch
     * makes it return false instead of propagating, including the NullPointerException that !!
     * raises when the helper yields null. Errors that are not Exceptions still escape.
     */
    override fun contains(uri: String) = try { if(delegate is Plugin) delegate.contains(uri) else reflectContains(delegate, uri)!! } catch (t: Exception){false}

    override fun delete(uris: Collection<String>, recursive: Boolean) = if(delegate is Plugin) delegate.delete(uris, recursive) else reflectDelete(delegate, uris, recursive)

    override fun getApplication(): Application = if(delegate is Plugin) delegate.getApplication() else reflect<Application>("getApplication", delegate, null)!!

    override fun getContext(): Context = if(delegate is Plugin) delegate.getContext() else reflect<Context>("getContext", delegate, null)!!

    override fun getId(): AtomicInteger = if(delegate is Plugin) delegate.getId() else reflect<AtomicInteger>("getId", delegate, null)!!

    override fun getName(): String = if(delegate is Plugin) delegate.getName() else reflect<String>("getName", delegate, null)!!

    override fun getPluginUris(): Array<String> = if(delegate is Plugin) delegate.getPluginUris() else reflectGetPluginUris(delegate)

    override fun getView(
        item: Any,
        position: Int,
        convertView: View?,
        displayAs: Byte
    ) = if(delegate is Plugin) delegate.getView(item, position, convertView, displayAs) else reflectGetView(delegate, item, position, convertView, displayAs)!!

    /**
     * On the fallback path, the helper's result is forced non-null and converted with toInt, so
     * getViewType returns an Int from both branches.
     */
    override fun getViewType(
        item: Any,
        displayAs: Byte
    ) = if(delegate is Plugin) delegate.getViewType(item, displayAs) else reflectGetViewType(delegate, item, displayAs)!!.toInt()

    /**
     * The two paste overloads differ by the type of the third argument: a String uri here and a
     * File below. Only the File form asserts that the helper's result is non-null.
     */
    override fun paste(
        id: Long,
        stackId: Int,
        sourceUri: String,
        targetParentUri: String,
        fileName: String,
        cut: Boolean
    ) = if(delegate is Plugin) delegate.paste(id, stackId, sourceUri, targetParentUri, fileName, cut)
                else reflectPaste(delegate, id, stackId, sourceUri, targetParentUri, fileName, cut)

    override fun paste(
        id: Long,
        stackId: Int,
        file: File,
        targetParentUri: String,
        fileName: String,
        sourceUriToDelete: String?
    ) = if(delegate is Plugin) delegate.paste(id, stackId, file, targetParentUri, fileName, sourceUriToDelete)
                else reflectPaste(delegate, id, stackId, file, targetParentUri, fileName, sourceUriToDelete)!!

    /**
     * execute returns the helper's result as it is, with no null assertion, unlike getView and
     * browse above.
     */
    override fun execute(
        view: View,
        item: Any,
        adapter: ListAdapter
    ) = if(delegate is Plugin) delegate.execute(view, item, adapter) else reflectExecute(delegate, view, item, adapter)
}
