/*
 * Defines the base class that storage plugins extend to expose one URI scheme to the file browser.
 * Subclasses must supply name, scheme, listing, lookup, existence checks and execution; the other
 * operations have defaults that return null, false, empty or do nothing. listUris builds on
 * listFiles to collect a whole tree of URIs. The root item is built once per instance by
 * createRoot, and update pushes a refresh to every registered listener.
 */
package com.uncopt.android.filebrowser.sdk

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.preference.Preference
import android.widget.ListAdapter
import com.uncopt.android.uri.Kind
import com.uncopt.android.uri.URI
import java.io.InputStream
import java.io.OutputStream
import java.util.LinkedList

abstract class SdkPluginInfo {

    /**
     * Returns incrementAndGet on the plugin's getId result, so each call moves that counter on.
     */
    open fun getBitmapId(plugin: SdkPlugin): Int {
        return plugin.getId().incrementAndGet()
    }

    abstract fun getName(): String

    open fun getBitmap(): Bitmap? {
        return null
    }

    open fun getDrawableRes(): Int {
        return 0
    }

    open fun getThumbnail(plugin: SdkPlugin, item: FastSortItem): Drawable? {
        return null
    }

    open fun useInternet(): Boolean {
        return false
    }

    abstract fun getScheme(): String

    open fun canSearch(uri: String): Boolean {
        return true
    }

    open fun createPreferences(plugin: SdkPlugin, context: Context?): List<Preference> {
        return listOf()
    }

    open fun mkdir(plugin: SdkPlugin, rootUri: String, name: String): String? {
        return null
    }

    open fun mkfile(plugin: SdkPlugin, rootUri: String, name: String): String? {
        return null
    }

    open fun rm(plugin: SdkPlugin, uri: String, recursive: Boolean) {
    }

    open fun copyTo(sourceUri: String, targetParentUri: String, fileName: String): String? {
        return null
    }

    open fun rename(plugin: SdkPlugin, itemUri: String, name: String): String? {
        return null
    }

    abstract fun listFiles(plugin: SdkPlugin, uri: String): ArrayList<FastSortItem>?

    open fun search(plugin: SdkPlugin, rootUri: String, constraint: String): List<FastSortItem> {
        return arrayListOf()
    }

    abstract fun exists(plugin: SdkPlugin, uri: String): Boolean
    abstract fun getItem(plugin: SdkPlugin, uri: String): FastSortItem
    open fun createInputStream(uri: String?): InputStream? {
        return null
    }

    open fun createOutputStream(uri: String?): OutputStream? {
        return null
    }

    open fun setPermissions(files: Set<String>, octal: String, recursive: Boolean) {
    }

    open fun setOwner(files: Set<String>, owner: String, recursive: Boolean) {
    }

    open fun setGroup(files: Set<String>, group: String, recursive: Boolean) {
    }

    abstract fun execute(plugin: SdkPlugin, context: Context, item: FastSortItem, adapter: ListAdapter): Runnable

    /**
     * Returns the start URI plus every URI found below it, sorted only when a comparator is given;
     * without one the order is depth-first as list finds it.
     */
    open fun listUris(plugin: SdkPlugin, uri: String, sort: Comparator<String>?): List<String>? {
        val files = ArrayList<String>()
        list(plugin, uri, files)
        if (files.size == 0) {
            return null
        }
        if (sort != null) {
            files.sortWith(sort)
        }
        return files
    }

    private fun list(plugin: SdkPlugin, tag: String, files: ArrayList<String>) {
        if (!files.contains(tag)) {
            files.add(tag)
        }
        val list = listFiles(plugin, tag)
        if (list != null) {
            for (i in list) {
                val uri = i.toString()
                if (URI.getKind(uri) == Kind.FOLDER) {
                    list(plugin,  uri, files)
                }
                if (URI.getKind(uri) != Kind.FOLDER) files.add(uri)
            }
        }
    }

    private var mRootItem: Item? = null
    /**
     * Built lazily on first call and cached, so the plugin passed on later calls is ignored.
     */
    fun getRootItem(plugin: SdkPlugin): Item {
        if (mRootItem == null) {
            mRootItem = DefaultItem(createRoot(plugin))
        }
        return mRootItem !!
    }

    protected open fun createRoot(plugin: SdkPlugin): Item {
        val builder = ItemBuilder(plugin, ItemTypes.SIMPLE).
                setCanModifyContent(false)
        val bitmap = getBitmap()
        if (bitmap != null) {
            builder.
                    setBitmap(bitmap).
                    setBitmapId(getBitmapId(plugin))
        }
        return builder.createItem(getScheme()+":///")
    }

    val listeners = LinkedList<ItemListener>()

    /**
     * Passes null to each listener's update.
     */
    protected fun update() {
        for (e in listeners) {
            e.update(null)
        }
    }


}
