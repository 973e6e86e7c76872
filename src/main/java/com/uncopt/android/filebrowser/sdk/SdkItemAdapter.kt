/*
 * Lists an item's children through mInfo, sorts them with two section labels added, and serves
 * them to the adapter base. connect starts a private handler thread and registers for change
 * callbacks. Each update posts CONTENT_CHANGED, and the handler turns a burst of these into one
 * rebuild on PluginLoop. doUpdate then swaps the new list in on the UI thread, or clears the
 * fragment once the item is gone. disconnect undoes the registration and stops the thread.
 */
package com.uncopt.android.filebrowser.sdk

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.os.Process

import com.uncopt.android.filebrowser.handler.clearFragment
import com.uncopt.android.task.PluginLoop

import java.util.ArrayList
import java.util.Collections

class SdkItemAdapter(plugin: SdkPlugin, item: Item, displayAs:Byte, sortBy: Byte, stackId: Int, val mInfo: SdkPluginInfo) : ItemAdapter(plugin, item, displayAs, sortBy, stackId), ItemListener {
	/**
	 * The constructor needs the item to exist: if it does not, init returns null and the non-null
	 * assertion throws.
	 */
	val itemList : MutableList<FastSortItem> = init()!!
	// The indices are built once itemList is set: getRealCount reads it.
	init { if (itemList.size > 0) updateIndices() }
	/**
	 * Both this and handler stay null until connect runs.
	 */
	private var handlerThread : HandlerThread? = null
	private var handler : Handler? = null
	val CONTENT_CHANGED = 40000
	
	/**
	 * Returns null only when the uri no longer exists. An existing but empty folder gives an empty
	 * list with no labels. Each label takes a fresh id from the plugin's shared counter.
	 */
	private fun init() : ArrayList<FastSortItem>? {
		val uri = item.toString()
		val plg = plugin as SdkPlugin
		if(!mInfo.exists(plg, uri))
			return null
		val il = ArrayList<FastSortItem>(20)
		mInfo.listFiles(plg, uri)?.apply{
			for(item in this)
				il.add(item)
		}
		if(il.size > 0) {
			val app = plg.getApplication()
			val dirLabel = Label(getStr(app,Strings.DIRECTORIES), 0, plg.getId().incrementAndGet(), uri)
			val fileLabel = Label(getStr(app,Strings.FILES), 2, plg.getId().incrementAndGet(), uri)
			il.add(dirLabel)
			il.add(fileLabel)
			Collections.sort(il, Comparators.getSortComparator(getSortBy()))
			ItemUtil.checkLabels(il)
		}
		return il
	}

	override fun getThumbnailDrawable(context : Context?, key : String,  pos : Int) : Drawable? {
		val plg = plug() as? SdkPlugin ?: return null
		val item = getItem(pos)
		return if(item is FastSortItem) mInfo.getThumbnail(plg, item) else null
	}
	
	override fun updateIndices(){
		super.updateIndices()
		// Index 0 is put at the head of labelIndices after the base class has computed them.
		labelIndices.add(0, 0)
	}
	
	override fun canSearch(): Boolean = mInfo.canSearch(toString())


	override fun isSelectable() : Boolean = true
	
	override fun sort() {
		Collections.sort(itemList, Comparators.getSortComparator(getSortBy()))
	}
	
	override fun disconnect() {
		mInfo.listeners.remove(this)
		handlerThread?.quit()
	}

	override fun connect() {
		// halfway between default and background priority
		val priority = (Process.THREAD_PRIORITY_DEFAULT + Process.THREAD_PRIORITY_BACKGROUND) / 2
		val s = item.toString()
		handlerThread = HandlerThread(s, priority)
		val ht = handlerThread!!
		ht.start()
		val looper = ht.looper
		handler = object : Handler(looper) {
			override fun handleMessage(msg: Message) {
				if (msg != null) {
					val what = msg.what
					if (what == CONTENT_CHANGED) {
						// Dropping the queued duplicates means several updates sent close together
						// cause one rebuild, not one each.
						removeMessages(CONTENT_CHANGED)
						PluginLoop.submit({ updateContent(true) })
					}
				}
			}
		}
		mInfo.listeners.add(this)
	}

	override fun update(map: Map<String, String>?) {
		// Before connect the handler is null, so the change is ignored.
		handler?.sendEmptyMessage(CONTENT_CHANGED)
	}

	/**
	 * Position -1 returns the adapter's own item, not a child.
	 */
	override fun getRealItem(position : Int) : Item = if(position == -1) item else itemList[position]
	
	override fun getRealCount() : Int = itemList.size
	
	override fun isEnabled(position: Int) : Boolean = getItemViewType(position) != Plugin.VIEW_TYPE_LABEL
	
	fun updateContent(onAnotherThread: Boolean){
		if(onAnotherThread)
			PluginLoop.submit({ doUpdate(init()) })
		else
			doUpdate(init())
	}
	
	private fun doUpdate(outputList: List<FastSortItem>?){
		val app = plug().getApplication()
		val activity = getActivity(app)
		activity?.apply{
			runOnUiThread{
				// itemList is only changed here on the UI thread. If there is no activity, the
				// update is dropped.
				if(outputList == null) clearFragment(app, this@SdkItemAdapter)
				else{
					itemList.clear()
					itemList.addAll(outputList)
					this@SdkItemAdapter.notifyChange()
				}
			}
		}
	}
}
