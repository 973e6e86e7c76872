/*
 * Adapts a plugin's items, supplied by subclasses through getRealItem and getRealCount, into an
 * Android ListAdapter whose views and view types come from the plugin. The optional showIndices
 * list maps each visible position to a real position, and labelIndices records the visible
 * positions of Label items. The setters and showHiddenFiles call changed, which rebuilds both
 * lists in updateIndices and then notifies the registered observers. In pick mode only items that
 * pass isPickValid for the host's MIME type stay visible; otherwise hidden items are dropped when
 * show is false.
 */
package com.uncopt.android.filebrowser.sdk

import android.content.Context
import android.database.DataSetObservable
import android.database.DataSetObserver
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ListAdapter
import java.nio.ByteBuffer

/**
 * List adapter for the items of a plugin.
 */
abstract class ItemAdapter(
    val plugin: Plugin,
    val item: Item,
    displayAs: Byte,
    sortBy: Byte,
    val stackId: Int
) : ListAdapter {
    /**
     * Positions are counted in the filtered list, not in the real list.
     */
    val labelIndices: MutableList<Int> = ArrayList<Int>(4)
    var show = true
    /**
     * Null means the mapping is the identity and every real item is visible.
     */
    var showIndices: ArrayList<Int>? = null
    var pauseUpdate = false

    // true when hosted by a PickActivity outside of test packages
    private val pickMode: Boolean

    protected val observable: DataSetObservable

    /**
     * Display type of items
     *
     * @see Plugin.DISPLAY_AS_LIST
     *
     * @see Plugin.DISPLAY_AS_SEARCH_LIST
     */
    private var displayAs: Byte = displayAs

    /**
     * Sorting method
     *
     * @see Plugin.SORT_ALPHA
     * */
    private var sortBy: Byte = Plugin.SORT_ALPHA

    /**
     * pickMode is fixed here once, so a later change of the hosting activity does not affect it.
     */
    init {
        this.sortBy = sortBy
        this.displayAs = displayAs

        val pck = plugin.getPackageName()
        val test = pck.endsWith(".test") || pck.endsWith(".tests")
        // Packages ending in ".test" or ".tests" never enter pick mode.
        pickMode = !test && getActivity(plugin.getApplication())?.javaClass?.simpleName == "PickActivity"
        observable = DataSetObservable()
    }

    open fun setDisplayAs(value: Byte) {
        displayAs = value
        changed()
    }

    /**
     * Sorting runs before changed so the indices are rebuilt over the new order.
     */
    open fun setSortBy(value: Byte) {
        sortBy = value
        sort()
        changed()
    }

    /**
     * Gets display type of items
     *
     * @see Plugin.DISPLAY_AS_LIST
     *
     * @see Plugin.DISPLAY_AS_SEARCH_LIST
     */
    open fun getDisplayAs() = displayAs

    /**
     * Gets sortBy method
     *
     * @see Plugin.SORT_ALPHA
     */
    open fun getSortBy() = sortBy

    open fun getThumbnailDrawable(context: Context?, key: String, pos: Int): Drawable? {
        return null
    }

    /**
     * Checks whether items can be selected
     *
     */
    open fun isSelectable() = false

    /**
     * Checks whether file search is supported
     *
     */
    open fun canSearch() = true

    // register observer
    override fun registerDataSetObserver(observer: DataSetObserver?) {
        observable.registerObserver(observer)
    }

    // unregister observer
    override fun unregisterDataSetObserver(observer: DataSetObserver?) {
        observable.unregisterObserver(observer)
    }

    fun showHiddenFiles(show: Boolean) {
        this.show = show
        changed()
    }

    override fun getCount(): Int {
        val count: Int
        if (showIndices == null)
            count = getRealCount()
        else
            count = showIndices!!.size
        return count
    }

    override fun getItem(position: Int): Any? {
        return getRealItem(getPosition(position))
    }

    /**
     * Negative positions pass through unmapped.
     */
    private fun getPosition(position: Int): Int {
        var p = position
        if (p >= 0 && showIndices!= null) {
            p = showIndices!![p]
        }
        return p
    }

    override fun hashCode(): Int {
        return item.hashCode()
    }

    override fun toString(): String {
        return item.toString()
    }

    /**
     * Equality rests only on the hash codes, so two adapters whose items share a hash compare
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        return hashCode() == other?.hashCode()
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    override fun isEmpty(): Boolean {
        return getCount() == 0
    }

    override fun areAllItemsEnabled(): Boolean {
        return false
    }

    /**
     * Throws if the item at this position is null.
     */
    override fun getItemId(position: Int): Long {

        val item = getItem(position)!!
        val itemId = item.hashCode()
        // packs the item hash and the display type into one id
        val buf = ByteBuffer.allocate(8)
        // Byte layout is 0, the four hash bytes (big-endian), displayAs, 0, 0; for hash 1 and
        // displayAs 2 the bytes 00 00 00 00 01 02 00 00 read back as 16908288, and the zero top
        // byte keeps the id non-negative even for a negative hash.
        buf.put(0.toByte()).putInt(itemId)
            .put(getDisplayAs())
            .put(0.toByte())
            .put(0.toByte()).rewind()
        return buf.getLong()

    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        return plugin.getView(getItem(position)!!, position, convertView, getDisplayAs())
    }

    /**
     * Gets the view type of specified position
     *
     * @param position position
     */
    override fun getItemViewType(position: Int): Int {
        return plugin.getViewType(getItem(position)!!, getDisplayAs())
    }

    /**
     * getViewType from the plugin must therefore return a value from 0 to 4.
     */
    override fun getViewTypeCount(): Int {
        return 5
    }

    /**
     * Recomputes the visible indices and notifies the observers.
     *
     */
    open fun changed() {
        updateIndices()
        observable.notifyChanged()
    }

    // updates indices and labels respecting ShowHiddenFiles
    protected open fun updateIndices() {
        // Pick mode always builds a filtered list, even when show is true.
        if (pickMode)
            this.showIndices  = ArrayList<Int>(getRealCount())
        else if (show)
            this.showIndices = null
        else
            this.showIndices = ArrayList<Int>(getRealCount())
        val isList =
            getDisplayAs() ==  Plugin.DISPLAY_AS_LIST || getDisplayAs() ==  Plugin.DISPLAY_AS_SEARCH_LIST
        // Returns before labelIndices is cleared, so label positions are recomputed only when
        // filtering or for other display types.
        if (isList && showIndices == null)
            return
        showIndices?.clear()
        labelIndices.clear()
        val n = getRealCount()
        val application = plugin.getApplication()
        var j = 0
        // Throws if no activity is found for the application.
        val context = getActivity(application)!!
        val pick = context.javaClass.simpleName == "PickActivity"
        var mimeType: String ?= null
        if (pick) {
            val method = context.javaClass.getDeclaredMethod("getmMimetype")
            mimeType = method.invoke(context) as? String
        }
        // j advances once per item that stays visible, so it is the filtered position at which
        // each label lands.
        for (i in 0 until n) {
            val item = getRealItem(i)
            if (item is Label) {
                labelIndices.add(j)
                if (showIndices != null)
                    showIndices?.add(i)
                j++
                continue
            }
            // With no filtering every item is counted; a null item advances j but is not added to
            // showIndices.
            if (showIndices == null || item == null)
                j++
            else if (pickMode) {
                val uri = item.toString()
                if (isPickValid(
                        application,
                        mimeType ?: "*/*",
                        uri
                    )
                ) {
                    showIndices!!.add(i)
                    j++
                }
            } else {
                // Objects that are not Items are wrapped so isHidden can be asked of them.
                val it = if (item is Item) item else ItemWrapper(item)
                if (!it.isHidden()) {
                    showIndices?.add(i)
                    j++
                }
            }
        }
        if (showIndices == null)
            return
        // Only the first visible label is checked: if another label directly follows it, the first
        // one is dropped. For example, visible [L, L, a] with labelIndices [0, 1] becomes [L, a]
        // with labelIndices [0].
        var prefix = -1
        for (i in 0 until showIndices!!.size)
            if (getRealItem(showIndices!![i]) is Label) {
                prefix = i
                break
            }
        if (prefix != -1) {
            if (showIndices!!.size > prefix + 1 && getRealItem(showIndices!![prefix]) is Label && getRealItem(
                    showIndices!![prefix + 1]
                ) is Label
            ) {
                showIndices!!.removeAt(prefix)
                labelIndices.removeAt(0)
                // Every remaining label moved up one position, so each recorded position drops by
                // one.
                for (i in labelIndices.indices) {
                    labelIndices[i] = labelIndices[i] - 1
                }
            }
            // A label in the last visible position has nothing after it, so it is removed along
            // with its last labelIndices entry.
            val suffix = showIndices!!.size - 1
            if (showIndices!!.size > 0 && getRealItem(showIndices!![suffix]) is Label) {
                showIndices!!.removeAt(suffix)
                labelIndices.removeAt(labelIndices.size - 1)
            }
        }
    }

    /**
     * Called by setSortBy before the indices are rebuilt.
     */
    protected abstract fun sort()

    abstract fun getRealItem(position: Int): Any?

    abstract fun getRealCount(): Int

    abstract fun update(map: Map<String, String>?)
    abstract fun connect()
    abstract fun disconnect()
}
