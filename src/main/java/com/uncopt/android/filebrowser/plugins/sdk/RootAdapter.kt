/*
 * Builds a root listing that merges the items of several plugins into one fixed, sorted list.
 * During construction, init calls loadItems, which browses every plugin in plugins with this
 * adapter's display mode and stack id. It keeps only Item entries and sorts them with smb entries
 * first, then ftp entries, then the rest by text.
 */
package com.uncopt.android.filebrowser.plugins.sdk

import android.widget.ListAdapter
import com.uncopt.android.filebrowser.sdk.Item
import com.uncopt.android.filebrowser.sdk.ItemAdapter
import com.uncopt.android.filebrowser.sdk.Plugin
import java.util.Collections
import java.util.Comparator
import java.util.LinkedList

class RootAdapter(
    plugin: Plugin,
    displayAs: Byte,
    sortBy: Byte,
    stackId: Int,
    val plugins: List<Plugin>
) : ItemAdapter (plugin, RootItem(plugin.getId().incrementAndGet()), displayAs, sortBy, stackId) {
    /**
     * Filled once in init and never changed, so update, sort, connect and disconnect have nothing
     * to do.
     */
    private val itemList: List<Item>

    init {
        itemList = ArrayList(loadItems())
    }


    override fun isEnabled(position: Int): Boolean {
        return getItemViewType(position) != Plugin.VIEW_TYPE_LABEL
    }

    override fun update(map: Map<String, String>?) { }

    override fun sort() { }

    override fun connect() { }

    override fun disconnect() { }

    override fun getRealCount(): Int {
        return itemList.size
    }

    override fun getRealItem(position: Int): Item {
        // Position -1 stands for the adapter's own root item, not an entry in the list.
        return if (position == -1) item else itemList[position]
    }

    override fun canSearch(): Boolean {
        return false
    }

    private fun loadItems(): List<Item> {
        val list = LinkedList<Item>()

        for (plugin in plugins) {
            val adapter: ListAdapter = plugin.browse(getDisplayAs(), Plugin.SORT_ALPHA, stackId)
            for (i in 0..adapter.count - 1) {
                val o = adapter.getItem(i)
                if (o is Item)
                    list.add(o)
            }
        }

        // sort alphabetically, smb entries first, then ftp entries
        Collections.sort(
            list,
            Comparator<Item> { item0, item1 ->
                var s1 = item0.toString()
                s1 = if (s1.startsWith("smb")) {
                    "0"
                } else if (s1.startsWith("ftp")) {
                    "1"
                } else {
                    s1
                }
                var s2 = item1.toString()
                s2 = if (s2.startsWith("smb")) {
                    "0"
                } else if (s2.startsWith("ftp")) {
                    "1"
                } else {
                    s2
                }
                s1.compareTo(s2)
            })
        return list
    }
}
