/*
 * Holds a list of search results for a list view and keeps it in step with maps of old to new
 * URIs. update works out what to remove and what to add inside a PluginLoop task, and a later
 * callback edits items, re-sorts them with the current sort comparator and calls changed().
 * Thumbnails come from the parent adapter when one is given.
 */
package com.uncopt.android.filebrowser.sdk

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ListAdapter

import com.uncopt.android.task.PluginLoop

import java.util.ArrayList
import java.util.Collections

class SearchItemAdapter(plugin: Plugin, val parentAdapter : ListAdapter?, item: Item, stackId : Int, displayAs : Byte, sortBy: Byte, showHidden: Boolean = false)
    : ItemAdapter(plugin, item, displayAs, sortBy, stackId) {

    override fun isSelectable(): Boolean {
        return true
    }

    override fun isEnabled(position: Int): Boolean {
        // Label rows cannot be clicked, and every other view type is enabled.
        return getItemViewType(position) != Plugin.VIEW_TYPE_LABEL
    }

    override fun getRealCount(): Int {
        return items.size
    }

    override fun getRealItem(position: Int): Any? {
        // Any negative position returns the adapter's own item instead of a list entry.
        return if (position < 0) item else items[position]
    }

    override fun getThumbnailDrawable(context: Context?, key: String, pos: Int): Drawable? {
        return if (parentAdapter != null) parentAdapter!!.getThumbnailDrawable(context, key, pos)
        else null
    }

    protected override fun sort() {
        Collections.sort(items, Comparators.getSortComparator(getSortBy()))
    }

    override fun connect() {
    }

    override fun disconnect() {
    }

    override fun update(map : Map<String, String>?) {
        if (map != null) {
            PluginLoop.loop.submit({
                val remove = ArrayList<FastSortItem>(map.size)
                val add = ArrayList<FastSortItem>(map.size)
                for (pair in map) {
                    val oldUri = pair.key
                    val newUri = pair.value
                    if (newUri != null) {
                        val newChild = plugin!!.getItem(newUri, stackId, true)
                        if (newChild is FastSortItem) add.add(newChild)
                    }

                    // An entry is matched by its toString, so {"a" to "b"} drops every item that
                    // prints as "a" and adds the FastSortItem resolved for "b".
                    for (item in items) if (item.toString() == oldUri) remove.add(item)

                }

                Pair(remove, add)
            }, {}, {}, { params ->
                for (p in params.first) items.remove(p)
                for (p in params.second) items.add(p)
                sort()
                changed()
            })
        }
    }


    val items: MutableList<FastSortItem> = ArrayList()


}
