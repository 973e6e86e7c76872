/*
 * Adapts an SdkPluginInfo (mInfo) to the browser's Plugin interface. Storage work such as
 * existence checks, listing, mkdir, mkfile, rm, rename and permission changes is passed to mInfo.
 * SdkPlugin itself builds the list adapters, row and cell views, and the copy and zip tasks. It
 * claims URIs that start with mInfo's lower-cased scheme plus "://" and have no bookmark query
 * key, and hands archive and wildcard URIs to the default plugin through PluginWrapper.
 * Navigation, dialogs, dropdowns and posted runnables all go through the Handler from handle(app).
 * Transfers through mInfo.createOutputStream hold a Wi-Fi lock when mInfo.useInternet() is true,
 * and release it and close streams in finally blocks.
 */
package com.uncopt.android.filebrowser.sdk

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.preference.Preference
import android.preference.PreferenceScreen
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ListAdapter
import com.uncopt.android.findById
import com.uncopt.android.filebrowser.handler.findPlugin
import com.uncopt.android.filebrowser.handler.getDefaultPlugin
import com.uncopt.android.filebrowser.handler.handle
import com.uncopt.android.filebrowser.string.toByteSizeString
import com.uncopt.android.filebrowser.string.toDateString
import com.uncopt.android.task.abortableCopyTo
import com.uncopt.android.uri.Kind
import com.uncopt.android.uri.URI
import com.uncopt.safe
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.io.OutputStream
import java.util.concurrent.atomic.AtomicInteger

/**
 * The plugin is bound to one SdkPluginInfo for its life. The counter i is shared: getId hands out
 * the same AtomicInteger, and createSearchAdapter increments it to number each SearchItem.
 */
class SdkPlugin(val ctx: Context, val app: Application, val i: AtomicInteger, val mInfo: SdkPluginInfo) : Plugin, SharedPreferences.OnSharedPreferenceChangeListener {
    override fun getContext(): Context {
        return this.ctx
    }

    override fun getApplication(): Application {
        return this.app
    }

    /**
     * Returns the live counter, not a snapshot, so an increment made by any holder is seen by
     * createSearchAdapter.
     */
    override fun getId(): AtomicInteger {
        return this.i
    }
    /**
     * The same name forms the log tag "SDK <name>" used when a file paste fails.
     */
    override fun getName(): String {
        return this.mInfo.getName()
    }
    override fun getPackageName(): String {
        // The package of mInfo's runtime class is used, not this class's; the !! throws
        // NullPointerException when that class reports no package.
        return mInfo.javaClass.`package`?.name!!
    }

    /**
     * Nothing is written when zip is called; the work happens only when the returned task's run()
     * is invoked, and run() gives back the archive URI.
     */
    override fun zip(id: Long, stackId: Int, rootUri: String, name: String, uris: Set<String>) = object : SdkPluginTaskObject() {
        override fun run(): String {
            val archiveUri = URI.stripQuery(rootUri) + Uri.encode(name)
            var output: OutputStream? = null
            val wifiLock: WifiManager.WifiLock?
            if(mInfo.useInternet()) {
                // The as? cast yields null when the service is not a WifiManager; the lock is then
                // null and the zip runs without one.
                val manager = ctx.getSystemService(Context.WIFI_SERVICE) as? WifiManager
                wifiLock = manager?.createWifiLock("Wifi lock for $name")
            }else{
                wifiLock = null
            }
            try {
                if(wifiLock != null) {
                    // Acquisition is wrapped in safe, so a failed acquire does not stop the zip;
                    // the release in finally is guarded the same way.
                    safe { wifiLock.acquire() }
                }
                // The archive entry is created first when absent, because createOutputStream is
                // given archiveUri. The result of mkfile is not checked here.
                if(!mInfo.exists(this@SdkPlugin, archiveUri)) mkfile(rootUri, name)
                output = mInfo.createOutputStream(archiveUri)
                // The stream is passed to the six-argument zip together with app, rootUri and the
                // set of URIs to pack. The !! turns a null stream from mInfo into a
                // NullPointerException, which the catch below wraps.
                zip(id, stackId, app, output!!, rootUri, uris)
            }catch(e: Exception){
                // Unlike the file paste, any failure, including a null stream, is rethrown as
                // RuntimeException. The finally block still runs first, so the lock and stream are
                // let go before the caller sees the error.
                throw RuntimeException(e)
            }finally{
                if(wifiLock != null) {
                    safe { wifiLock.release() }
                }
                // The stream is closed after the lock is released, and a failing close is not
                // passed on.
                safe { output?.close() }
            }
            return archiveUri
        }
    }

    /**
     * Built once at construction from mInfo's scheme with the name "root"; mInfo.getScheme() is
     * therefore called while the object is being created. The top-level adapter returns this item
     * for position -1.
     */
    val root: Item = DefaultItem(ItemBuilder(this).createItem(this.mInfo.getScheme(), "", "root"))
    /**
     * The platform SDK level is read once when the plugin is constructed.
     */
    private val apiVersion: Int = Build.VERSION.SDK_INT

    override fun toString(): String {
        val scheme = this.mInfo.getScheme()
        return "" + scheme.toLowerCase() + "://list/"
    }

    override fun contains(uri: String): Boolean {
        val scheme = this.mInfo.getScheme()
        return uri.startsWith("" + scheme.toLowerCase() + "://") && URI.getQuery(uri)?.containsKey("bookmark")?.not() ?: true
    }

    override fun exists(uri: String): String? {
        // Returns the URI itself when mInfo reports it exists, otherwise null; pipeIn and paste
        // use the null to decide whether to create the file first.
        return uri.takeIf { mInfo.exists(this, uri) }
    }

    override fun pipeOut(pipe: File, uri: String, su: Boolean) {
        // The su flag is not used; PipeConnection works over mInfo with the plugin context.
        PipeConnection(this.ctx, this.mInfo, pipe, uri).output()
    }

    /**
     * su and fork are ignored. An existing target is written at once; otherwise an empty file is
     * made under the parent first, so PipeConnection always has an entry to write to.
     */
    override fun pipeIn(pipe: File, uri: String, su: Boolean, fork: Boolean) {
        if (exists(uri) != null) {
            PipeConnection(this.ctx, this.mInfo, pipe, uri).input()
            return
        }
        // A URI without a parent, or a mkfile that returns null, ends the call with a
        // RuntimeException that carries no message.
        val parentUri = parentUri(uri) ?: throw RuntimeException()
        mkfile(parentUri, URI.getName(uri)!!) ?: throw RuntimeException()
        PipeConnection(this.ctx, this.mInfo, pipe, uri).input()
    }

    /**
     * The comparator may be null, and mInfo decides both order and the null result.
     */
    override fun listFiles(uri: String, sort: Comparator<String>?): List<String>? {
        return mInfo.listUris(this, uri, sort)
    }

    /**
     * The top-level list always shows one entry, mInfo's root item. Because the content never
     * changes, connect, disconnect, update and sort have nothing to do.
     */
    override fun browse(displayAs: Byte, sortBy: Byte, stackId: Int): ListAdapter {
        val adapter: ListAdapter = object : ItemAdapter(this, root, displayAs, sortBy, stackId){
            override fun connect() {}
            override fun disconnect() {}
            // Only label rows are excluded from clicks; every other view type is enabled.
            override fun isEnabled(position: Int): Boolean {
                return getItemViewType(position) != Plugin.VIEW_TYPE_LABEL
            }
            override fun getRealCount() = 1
            override fun update(map: Map<String, String>?) {}
            // Position -1 maps to this plugin's own root, while any other position returns mInfo's
            // root item, which is fetched again on each call.
            override fun getRealItem(position: Int) = if(position == -1) root else mInfo.getRootItem(this@SdkPlugin)
            override fun sort() {}
        }
        return adapter
    }

    override fun browse(item: Any, displayAs: Byte, sortBy: Byte, stackId: Int, adapter: ListAdapter?): ListAdapter {
        val objectUri = item.toString()
        val result: ListAdapter
        // Archives and wildcard uris are browsed by the default plugin
        if(URI.getKind(objectUri) == Kind.ARCHIVE || objectUri.contains('*')){
            // A new PluginWrapper is made for each call, and the adapter passed in is forwarded
            // only on this path.
            val wrapper = PluginWrapper(getDefaultPlugin(this.app))
            result = wrapper.browse(item, displayAs, sortBy, stackId, adapter)
        }else if (item is Item) {
            // Any other Item gets an SdkItemAdapter tied to this plugin and mInfo. The adapter
            // argument is not used here.
            result = SdkItemAdapter(this, item, displayAs, sortBy, stackId, mInfo)
        }else{
            // Reached only for objects that are neither Items nor archive or wildcard URIs,
            // because the first test works on toString() of any object.
            throw RuntimeException("The given object must be an Item")
        }
        return result
    }

    /**
     * Sends the dialog as the message object with what set to MESSAGE_START_FRAGMENT_DIALOG. The
     * stack id is fixed at 0, whatever stack the caller is on.
     */
    fun popupDialog(dialog: AlertDialog){
        val msg = Message()
        msg.obj = dialog
        msg.what = Plugin.MESSAGE_START_FRAGMENT_DIALOG
        val data = Bundle()
        data.putInt("STACKID", 0)
        msg.data = data
        handle(this.app).sendMessage(msg)
    }

    /**
     * Copies display mode, sort order and stack id from the current adapter, then asks the handler
     * to start a fragment for the item. The adapter for that fragment is built only when the
     * handler side calls run() on the task.
     */
    fun pushAdapter(item: Item, adapter: ListAdapter){
        val displayAs: Byte = adapter.displayAsByte()
        val sortBy: Byte = adapter.sortByByte()
        val stackId: Int = adapter.getStack()
        val handler = handle(this.app)
        val msg = Message()
        msg.what = Plugin.MESSAGE_START_FRAGMENT
        msg.obj = object : PushTaskObject {
            override fun getUri() = item.toString()
            override fun getStackId() = stackId
            override fun run(): ListAdapter {
                return SdkItemAdapter(this@SdkPlugin, item, displayAs, sortBy, stackId, mInfo)
            }
            // Nothing follows a successful push on this side.
            override fun success() {}
        }
        val data = Bundle()
        data.putInt("STACKID", stackId)
        // The source is the current adapter's toString() and the target is the item's URI, which
        // lets the receiver relate the two screens.
        data.putString("sourceUri", adapter.toString())
        data.putString("targetUri", item.toString())
        msg.data = data
        handler.sendMessage(msg)
    }

    /**
     * stackId and fast are ignored. mInfo's root item is fetched first; only when its string form
     * differs from uri is mInfo.getItem asked, so the root URI never reaches getItem.
     */
    override fun getItem(uri: String, stackId: Int?, fast: Boolean): Any {
        var item: Item = mInfo.getRootItem(this)
        if (item.toString() != uri) {
            item = mInfo.getItem(this, uri)
        }
        return item
    }

    override fun getViewType(item: Any, displayAs: Byte): Int {
        val uri = item.toString()
        // Wildcard URIs take their view type from the default plugin, matching what getView does
        // for them.
        if(uri.contains('*')) {
            return PluginWrapper(getDefaultPlugin(this.app)).getViewType(item, displayAs)
        }
        // The first matching branch wins, so for any class that matches several of these types the
        // order decides the result. FullItem is COMPLEX only in the two search modes, and an
        // unknown class throws.
        return when(item){
            is Label -> Plugin.VIEW_TYPE_LABEL
            is SimpleItem -> Plugin.VIEW_TYPE_SIMPLE
            is FullItem -> (if(displayAs == Plugin.DISPLAY_AS_SEARCH_LIST || displayAs == Plugin.DISPLAY_AS_SEARCH_GRID) Plugin.VIEW_TYPE_COMPLEX else Plugin.VIEW_TYPE_NORMAL)
            is DefaultItem -> Plugin.VIEW_TYPE_SIMPLE
            else -> throw UnsupportedOperationException()
        }
    }

    /**
     * Binds one item to a row or cell, reusing convertView where the branch allows. View tags act
     * as caches. The background tag holds the drawable constant last set, and the image tag holds
     * the icon id or bitmap id. The done tag marks that typefaces were set. Each setter is skipped
     * when the tag already matches, so a recycled view is not redrawn needlessly.
     */
    override fun getView(item: Any, position: Int, convertView: View?, displayAs: Byte): View {
        val uri = item.toString()
        val view: View
        if(uri.contains('*')) {
            val plugin = getDefaultPlugin(this.app)
            val wrapper = PluginWrapper(plugin)
            view = wrapper.getView(item, position, convertView, displayAs)
        }else {
            // Grid modes use the literal 64; rows take ICON_SIZE_ROW from the app's dimensions.
            val iconSize: Int = when (displayAs) {
                Plugin.DISPLAY_AS_GRID, Plugin.DISPLAY_AS_SEARCH_GRID -> 64
                else -> getDimension(app, Dimensions.ICON_SIZE_ROW)
            }
            // Tag keys are looked up through getId(app, ...) on every call rather than stored in
            // fields.
            val tag_image_optimizer: Int = getId(app, Ids.IMAGE_OPTIMIZER)
            val tag_background_optimizer: Int = getId(app, Ids.BACKGROUND_OPTIMIZER)
            val tag_done: Int = getId(app, Ids.DONE)
            // Computed once from the URI and used by the SimpleItem and FullItem branches to pick
            // folder, archive or file styling.
            val kind = URI.getKind(uri)
            when (item) {
                is Label -> {
                    // Labels reuse convertView when given, and their background is set on every
                    // bind. The text is the item's name in upper case.
                    view = convertView ?: getLayout(app, Layouts.LABEL_ROW, null)
                    view.setBackgroundDrawable(getDrawable(app, Drawables.HEADER_SEPARATOR))
                    view.findById<View>(getId(app, Ids.ITEM_NAME)).setTag(getId(app, Ids.FASTTEXTVIEW_TEXT), item.name.toUpperCase())
                }
                is DefaultItem -> {
                    // List and search-list modes use a row layout; every other mode uses a cell.
                    // Either way a supplied convertView is reused as it stands.
                    view =
                            when (displayAs) {
                                Plugin.DISPLAY_AS_SEARCH_LIST, Plugin.DISPLAY_AS_LIST -> convertView ?: getLayout(app, Layouts.SIMPLE_ROW, null)
                                else -> if (convertView != null) {
                                    convertView
                                } else {
                                    getLayout(app, Layouts.SIMPLE_CELL, null)
                                }
                            }
                    // The background is replaced only when the cached constant differs. For
                    // example, a recycled row already tagged ROW skips both getDrawable and
                    // setBackgroundDrawable.
                    if (displayAs == Plugin.DISPLAY_AS_LIST || displayAs == Plugin.DISPLAY_AS_SEARCH_LIST) {
                        if (view.getTag(tag_background_optimizer) != Drawables.ROW) {
                            view.setBackgroundDrawable(getDrawable(app, Drawables.ROW))
                            view.setTag(tag_background_optimizer, Drawables.ROW)
                        }
                    } else {
                        if (view.getTag(tag_background_optimizer) != Drawables.CELL) {
                            view.setBackgroundDrawable(getDrawable(app, Drawables.CELL))
                            view.setTag(tag_background_optimizer, Drawables.CELL)
                        }
                    }
                    val view_item_name = view.findById<View>(getId(app, Ids.ITEM_NAME))
                    // Typeface setup runs for fresh views and for recycled ones not yet marked
                    // done; after that the done tag skips it.
                    if (convertView == null || view.getTag(tag_done) != true) {
                        view_item_name.setTag(getId(app, Ids.FASTTEXTVIEW_TYPEFACE), getTypeface(app, Typefaces.ROBOTO_CONDENSED))
                        view.setTag(tag_done, true)
                    }

                    // This entry shows the plugin's own name from mInfo, not the item's.
                    view_item_name.setTag(getId(app, Ids.FASTTEXTVIEW_TEXT), mInfo.getName())
                    val view_item_icon = view.findById<ImageView>(getId(app, Ids.ITEM_ICON))
                    // The icon is assigned unless the image tag already holds IC_SDK. A bitmap
                    // from mInfo is used first. Without one, the drawable resource is used, and a
                    // resource id of 0 falls back to IC_SDK. For a bitmap, the tag records mInfo's
                    // bitmap id.
                    if (view_item_icon.getTag(tag_image_optimizer) != Drawables.IC_SDK) {
                        val bitmap = this.mInfo.getBitmap()
                        if (bitmap == null) {
                            val resId = mInfo.getDrawableRes()
                            val res = if (resId == 0) {
                                Drawables.IC_SDK
                            } else {
                                resId
                            }
                            view_item_icon.setImageDrawable(getDrawable(app, res, iconSize))
                            view_item_icon.setTag(tag_image_optimizer, res)
                        } else {
                            view_item_icon.setImageBitmap(bitmap)
                            view_item_icon.setTag(tag_image_optimizer, mInfo.getBitmapId(this))
                        }
                    }
                }
                is SimpleItem -> {
                    // A new layout is inflated on every bind, so convertView is not reused here.
                    // Any display mode other than the four listed throws IllegalArgumentException.
                    view =
                            when (displayAs) {
                                Plugin.DISPLAY_AS_LIST -> getLayout(app, Layouts.NORMAL_ROW, null)
                                Plugin.DISPLAY_AS_SEARCH_LIST -> getLayout(app, Layouts.COMPLEX_ROW, null)
                                Plugin.DISPLAY_AS_GRID -> getLayout(app, Layouts.NORMAL_CELL, null)
                                Plugin.DISPLAY_AS_SEARCH_GRID -> getLayout(app, Layouts.COMPLEX_CELL, null)
                                else -> throw IllegalArgumentException()
                            }
                    val view_item_name = view.findById<View>(getId(app, Ids.ITEM_NAME))
                    val view_item_size = view.findById<View>(getId(app, Ids.ITEM_SIZE))
                    val view_item_date = view.findById<View>(getId(app, Ids.ITEM_DATE))
                    val view_item_details = view.findById<View>(getId(app, Ids.ITEM_DETAILS))
                    // PATH_NAME is looked up with the nullable findViewById because not every
                    // layout has it; the null checks below depend on that.
                    val view_path_name = view.findViewById<View>(getId(app, Ids.PATH_NAME))
                    if (convertView == null || view.getTag(tag_done) != true) {
                        val typeface = getTypeface(app, Typefaces.ROBOTO_CONDENSED)
                        view_item_name.setTag(getId(app, Ids.FASTTEXTVIEW_TYPEFACE), typeface)
                        view_item_size.setTag(getId(app, Ids.FASTTEXTVIEW_TYPEFACE), typeface)
                        view_item_date.setTag(getId(app, Ids.FASTTEXTVIEW_TYPEFACE), typeface)
                        if (view_path_name != null) {
                            view_path_name.setTag(getId(app, Ids.FASTTEXTVIEW_TYPEFACE), typeface)
                        }
                        view.setTag(tag_done, true)
                    }
                    val isCell = displayAs == Plugin.DISPLAY_AS_GRID || displayAs == Plugin.DISPLAY_AS_SEARCH_GRID
                    val isList = displayAs == Plugin.DISPLAY_AS_LIST || displayAs == Plugin.DISPLAY_AS_SEARCH_LIST
                    val IMAGE_THUMBNAIL = getId(app, Ids.IMAGE_THUMBNAIL)
                    val IMAGE_THUMBNAIL_EXTRA = getId(app, Ids.IMAGE_THUMBNAIL_EXTRA)
                    val IMAGE_THUMBNAIL_POS = getId(app, Ids.IMAGE_THUMBNAIL_POS)
                    // Folders clear all three thumbnail tags, so a view recycled from a file keeps
                    // no thumbnail state. They use the striped background and the folder icon, and
                    // their details area is hidden.
                    if (kind == Kind.FOLDER) {
                        view.setTag(IMAGE_THUMBNAIL, null)
                        view.setTag(IMAGE_THUMBNAIL_EXTRA, null)
                        view.setTag(IMAGE_THUMBNAIL_POS, null)
                        if (isList) {
                            if (view.getTag(tag_background_optimizer) != Drawables.STRIPED_ROW) {
                                view.setBackgroundDrawable(getDrawable(app, Drawables.STRIPED_ROW))
                                view.setTag(tag_background_optimizer, Drawables.STRIPED_ROW)
                            }
                        } else {
                            if (view.getTag(tag_background_optimizer) != Drawables.STRIPED_CELL) {
                                view.setBackgroundDrawable(getDrawable(app, Drawables.STRIPED_CELL))
                                view.setTag(tag_background_optimizer, Drawables.STRIPED_CELL)
                            }
                        }
                        view_item_details.visibility = View.GONE
                        val view_item_icon = view.findById<ImageView>(getId(app, Ids.ITEM_ICON))
                        if (view_item_icon.getTag(tag_image_optimizer) != Drawables.IC_FOLDER) {
                            view_item_icon.setImageDrawable(getDrawable(app, Drawables.IC_FOLDER, iconSize))
                            view_item_icon.setTag(tag_image_optimizer, Drawables.IC_FOLDER)
                        }
                    } else {
                        // The background depends on the kind. Archives get the striped alternate
                        // drawable, and other files get the plain ROW or CELL. Each variant comes
                        // in a row and a cell form, chosen by isList.
                        if(kind == Kind.ARCHIVE){
                            if (isList) {
                                if (view.getTag(tag_background_optimizer) != Drawables.STRIPED_ALTERNATE_ROW) {
                                    view.setBackgroundDrawable(getDrawable(app, Drawables.STRIPED_ALTERNATE_ROW))
                                    view.setTag(tag_background_optimizer, Drawables.STRIPED_ALTERNATE_ROW)
                                }
                            } else {
                                if (view.getTag(tag_background_optimizer) != Drawables.STRIPED_ALTERNATE_CELL) {
                                    view.setBackgroundDrawable(getDrawable(app, Drawables.STRIPED_ALTERNATE_CELL))
                                    view.setTag(tag_background_optimizer, Drawables.STRIPED_ALTERNATE_CELL)
                                }
                            }
                        }else if (isList) {
                            if (view.getTag(tag_background_optimizer) != Drawables.ROW) {
                                view.setBackgroundDrawable(getDrawable(app, Drawables.ROW))
                                view.setTag(tag_background_optimizer, Drawables.ROW)
                            }
                        } else {
                            if (view.getTag(tag_background_optimizer) != Drawables.CELL) {
                                view.setBackgroundDrawable(getDrawable(app, Drawables.CELL))
                                view.setTag(tag_background_optimizer, Drawables.CELL)
                            }
                        }
                        // The icon source is chosen in order: the item's bitmap, else its drawable
                        // resource, else IC_FILE when that resource id is 0.
                        val bitmap = item.getBitmap()
                        if (bitmap == null) {
                            val resId = item.getDrawableRes()
                            val res =
                                    if (resId == 0 ) {
                                        Drawables.IC_FILE
                                    } else {
                                        resId
                                    }
                            val view_item_icon = view.findById<ImageView>(getId(app, Ids.ITEM_ICON))
                            // In grid modes the thumbnail tags are rewritten only when the view is
                            // bound to a different URI than the one stored in
                            // IMAGE_THUMBNAIL_EXTRA. IMAGE_THUMBNAIL becomes 1 when
                            // URI.getThumbnailKind is non-zero and 0 otherwise. The position is
                            // stored too. Rebinding the same URI changes nothing, including the
                            // icon.
                            if (isCell && uri != view.getTag(IMAGE_THUMBNAIL_EXTRA)) {
                                val hasThumbnail = URI.getThumbnailKind(uri) != 0
                                view.setTag(IMAGE_THUMBNAIL, if (hasThumbnail) 1 else 0)
                                view.setTag(IMAGE_THUMBNAIL_EXTRA, uri)
                                view.setTag(IMAGE_THUMBNAIL_POS, position)
                                if (view_item_icon.getTag(tag_image_optimizer) != res) {
                                    if (isCell && view_item_icon.paddingTop > 0) {
                                        view_item_icon.setPadding(0, 0, 0, 0)
                                    }
                                    view_item_icon.setImageDrawable(getDrawable(app, res, iconSize))
                                    view_item_icon.setTag(tag_image_optimizer, res)
                                }
                            } else if (isList) {
                                view.setTag(IMAGE_THUMBNAIL, null)
                                view.setTag(IMAGE_THUMBNAIL_EXTRA, null)
                                view.setTag(IMAGE_THUMBNAIL_POS, null)
                                if(view_item_icon.getTag(tag_image_optimizer) != res) {
                                    if (isCell && view_item_icon.paddingTop > 0) {
                                        view_item_icon.setPadding(0, 0, 0, 0)
                                    }
                                    if (view_item_icon.getTag(tag_image_optimizer) != res) {
                                        if (isCell && view_item_icon.paddingTop > 0) {
                                            view_item_icon.setPadding(0, 0, 0, 0)
                                        }
                                        view_item_icon.setImageDrawable(getDrawable(app, res, iconSize))
                                    }
                                    view_item_icon.setTag(tag_image_optimizer, res)
                                }
                            }
                        } else {
                            // Bitmap icons are cached by the item's bitmap id in the same image
                            // tag, so a different bitmap needs a different id to be redrawn.
                            val bitmapId = item.getBitmapId()
                            val view_item_icon = view.findById<ImageView>(getId(app, Ids.ITEM_ICON))
                            if (isCell && uri != view.getTag(IMAGE_THUMBNAIL_EXTRA)) {
                                val hasThumbnail = URI.getThumbnailKind(uri) != 0
                                view.setTag(IMAGE_THUMBNAIL, if (hasThumbnail) 1 else 0)
                                view.setTag(IMAGE_THUMBNAIL_EXTRA, uri)
                                view.setTag(IMAGE_THUMBNAIL_POS, position)
                                if(view_item_icon.getTag(tag_image_optimizer) != bitmapId) {
                                    if (isCell && view_item_icon.paddingTop > 0) {
                                        view_item_icon.setPadding(0, 0, 0, 0)
                                    }
                                    view_item_icon.setImageBitmap(bitmap)
                                    view_item_icon.setTag(tag_image_optimizer, bitmapId)
                                }
                            } else if (isList) {
                                view.setTag(IMAGE_THUMBNAIL, null)
                                view.setTag(IMAGE_THUMBNAIL_EXTRA, null)
                                view.setTag(IMAGE_THUMBNAIL_POS, null)
                                if (view_item_icon.getTag(tag_image_optimizer) != bitmapId) {
                                    if (isCell && view_item_icon.paddingTop > 0) {
                                        view_item_icon.setPadding(0, 0, 0, 0)
                                    }
                                    if (view_item_icon.getTag(tag_image_optimizer) != bitmapId) {
                                        if (isCell && view_item_icon.paddingTop > 0) {
                                            view_item_icon.setPadding(0, 0, 0, 0)
                                        }
                                        view_item_icon.setImageBitmap(bitmap)
                                    }
                                    view_item_icon.setTag(tag_image_optimizer, bitmapId)
                                }
                            }
                        }
                        // Files show their details. The size is formatted with the app's byte-unit
                        // string, and the modification time as a date string.
                        view_item_details.visibility = View.VISIBLE
                        view_item_size.setTag(getId(app, Ids.FASTTEXTVIEW_TEXT), item.getSize().toByteSizeString(getStr(app, Strings.BYTE_UNIT)))
                        view_item_date.setTag(getId(app, Ids.FASTTEXTVIEW_TEXT), item.getTime().toDateString())
                    }
                    // For SimpleItem the thumb control and the size field are hidden in every
                    // case, after the branches above, so the size text set for files stays hidden.
                    view.findById<View>(getId(app, Ids.THUMB)).visibility = View.GONE
                    view_item_size.visibility = View.GONE
                    // The displayed name comes from the item's sortKeyName, not from the URI.
                    view_item_name.setTag(getId(app, Ids.FASTTEXTVIEW_TEXT), item.sortKeyName)
                }
                is FullItem -> {
                    // FullItem follows the SimpleItem steps, with three differences: the size
                    // field stays visible, the thumb control opens a dropdown, and the name and
                    // path come from the URI and the item.
                    view =
                            when (displayAs) {
                                Plugin.DISPLAY_AS_LIST -> getLayout(app, Layouts.NORMAL_ROW, null)
                                Plugin.DISPLAY_AS_SEARCH_LIST -> getLayout(app, Layouts.COMPLEX_ROW, null)
                                Plugin.DISPLAY_AS_GRID -> getLayout(app, Layouts.NORMAL_CELL, null)
                                Plugin.DISPLAY_AS_SEARCH_GRID -> getLayout(app, Layouts.COMPLEX_CELL, null)
                                else -> throw IllegalArgumentException()
                            }
                    val view_item_name = view.findById<View>(getId(app, Ids.ITEM_NAME))
                    val view_item_size = view.findById<View>(getId(app, Ids.ITEM_SIZE))
                    val view_item_date = view.findById<View>(getId(app, Ids.ITEM_DATE))
                    val view_item_details = view.findById<View>(getId(app, Ids.ITEM_DETAILS))
                    val view_path_name = view.findViewById<View>(getId(app, Ids.PATH_NAME))
                    if (convertView == null || view.getTag(tag_done) != true) {
                        val typeface = getTypeface(app, Typefaces.ROBOTO_CONDENSED)
                        view_item_name.setTag(getId(app, Ids.FASTTEXTVIEW_TYPEFACE), typeface)
                        view_item_size.setTag(getId(app, Ids.FASTTEXTVIEW_TYPEFACE), typeface)
                        view_item_date.setTag(getId(app, Ids.FASTTEXTVIEW_TYPEFACE), typeface)
                        if (view_path_name != null) {
                            view_path_name.setTag(getId(app, Ids.FASTTEXTVIEW_TYPEFACE), typeface)
                        }
                        view.setTag(tag_done, true)
                    }
                    val isCell = displayAs == Plugin.DISPLAY_AS_GRID || displayAs == Plugin.DISPLAY_AS_SEARCH_GRID
                    val isList = displayAs == Plugin.DISPLAY_AS_LIST || displayAs == Plugin.DISPLAY_AS_SEARCH_LIST
                    val IMAGE_THUMBNAIL = getId(app, Ids.IMAGE_THUMBNAIL)
                    val IMAGE_THUMBNAIL_EXTRA = getId(app, Ids.IMAGE_THUMBNAIL_EXTRA)
                    val IMAGE_THUMBNAIL_POS = getId(app, Ids.IMAGE_THUMBNAIL_POS)
                    if (kind == Kind.FOLDER) {
                        view.setTag(IMAGE_THUMBNAIL, null)
                        view.setTag(IMAGE_THUMBNAIL_EXTRA, null)
                        view.setTag(IMAGE_THUMBNAIL_POS, null)
                        if (isList) {
                            if (view.getTag(tag_background_optimizer) != Drawables.STRIPED_ROW) {
                                view.setBackgroundDrawable(getDrawable(app, Drawables.STRIPED_ROW))
                                view.setTag(tag_background_optimizer, Drawables.STRIPED_ROW)
                            }
                        } else if (view.getTag(tag_background_optimizer) != Drawables.STRIPED_CELL) {
                            view.setBackgroundDrawable(getDrawable(app, Drawables.STRIPED_CELL))
                            view.setTag(tag_background_optimizer, Drawables.STRIPED_CELL)
                        }
                        view_item_details.visibility = View.GONE
                        val view_item_icon = view.findById<ImageView>(getId(app, Ids.ITEM_ICON))
                        if (view_item_icon.getTag(tag_image_optimizer) != Drawables.IC_FOLDER) {
                            view_item_icon.setImageDrawable(getDrawable(app, Drawables.IC_FOLDER, iconSize))
                            view_item_icon.setTag(tag_image_optimizer, Drawables.IC_FOLDER)
                        }
                    } else {
                        if (kind == Kind.ARCHIVE) {
                            if (isList) {
                                if (view.getTag(tag_background_optimizer) != Drawables.STRIPED_ALTERNATE_ROW) {
                                    view.setBackgroundDrawable(getDrawable(app, Drawables.STRIPED_ALTERNATE_ROW))
                                    view.setTag(tag_background_optimizer, Drawables.STRIPED_ALTERNATE_ROW)
                                }
                            } else if (view.getTag(tag_background_optimizer) != Drawables.STRIPED_ALTERNATE_CELL) {
                                view.setBackgroundDrawable(getDrawable(app, Drawables.STRIPED_ALTERNATE_CELL))
                                view.setTag(tag_background_optimizer, Drawables.STRIPED_ALTERNATE_CELL)
                            }
                        } else if (isList) {
                            if (view.getTag(tag_background_optimizer) != Drawables.ROW) {
                                view.setBackgroundDrawable(getDrawable(app, Drawables.ROW))
                                view.setTag(tag_background_optimizer, Drawables.ROW)
                            }
                        } else if (view.getTag(tag_background_optimizer) != Drawables.CELL) {
                            view.setBackgroundDrawable(getDrawable(app, Drawables.CELL))
                            view.setTag(tag_background_optimizer, Drawables.CELL)
                        }
                        val bitmap = item.getBitmap()
                        if (bitmap == null) {
                            val resId = item.getDrawableRes()
                            val res =
                                    if (resId == 0) {
                                        Drawables.IC_FILE
                                    } else {
                                        resId
                                    }
                            val view_item_icon = view.findById<ImageView>(getId(app, Ids.ITEM_ICON))
                            if (isCell && uri != view.getTag(IMAGE_THUMBNAIL_EXTRA)) {
                                val hasThumbnail = URI.getThumbnailKind(uri) != 0
                                view.setTag(IMAGE_THUMBNAIL, if (hasThumbnail) 1 else 0)
                                view.setTag(IMAGE_THUMBNAIL_EXTRA, uri)
                                view.setTag(IMAGE_THUMBNAIL_POS, position)
                                if (view_item_icon.getTag(tag_image_optimizer) != res) {
                                    if (isCell && view_item_icon.paddingTop > 0) {
                                        view_item_icon.setPadding(0, 0, 0, 0)
                                    }
                                    view_item_icon.setImageDrawable(getDrawable(app, res, iconSize))
                                    view_item_icon.setTag(tag_image_optimizer, res)
                                }
                            } else if (isList) {
                                view.setTag(IMAGE_THUMBNAIL, null)
                                view.setTag(IMAGE_THUMBNAIL_EXTRA, null)
                                view.setTag(IMAGE_THUMBNAIL_POS, null)
                                if (view_item_icon.getTag(tag_image_optimizer) != res) {
                                    if (isCell && view_item_icon.paddingTop > 0) {
                                        view_item_icon.setPadding(0, 0, 0, 0)
                                    }
                                    if (view_item_icon.getTag(tag_image_optimizer) != res) {
                                        if (isCell && view_item_icon.paddingTop > 0) {
                                            view_item_icon.setPadding(0, 0, 0, 0)
                                        }
                                        view_item_icon.setImageDrawable(getDrawable(app, res, iconSize))
                                    }
                                    view_item_icon.setTag(tag_image_optimizer, res)
                                }
                            }
                        } else {
                            val bitmapId = item.getBitmapId()
                            val view_item_icon = view.findById<ImageView>(getId(app, Ids.ITEM_ICON))
                            if (isCell && uri != view.getTag(IMAGE_THUMBNAIL_EXTRA)) {
                                val hasThumbnail = URI.getThumbnailKind(uri) != 0
                                view.setTag(IMAGE_THUMBNAIL, if (hasThumbnail) 1 else 0)
                                view.setTag(IMAGE_THUMBNAIL_EXTRA, uri)
                                view.setTag(IMAGE_THUMBNAIL_POS, position)
                                if (view_item_icon.getTag(tag_image_optimizer) != bitmapId) {
                                    if (isCell && view_item_icon.paddingTop > 0) {
                                        view_item_icon.setPadding(0, 0, 0, 0)
                                    }
                                    if (view_item_icon.getTag(tag_image_optimizer) != bitmapId) {
                                        if (isCell && view_item_icon.paddingTop > 0) {
                                            view_item_icon.setPadding(0, 0, 0, 0)
                                        }
                                        view_item_icon.setImageBitmap(bitmap)
                                    }
                                    view_item_icon.setTag(tag_image_optimizer, bitmapId)
                                }
                            } else if (isList) {
                                view.setTag(IMAGE_THUMBNAIL, null)
                                view.setTag(IMAGE_THUMBNAIL_EXTRA, null)
                                view.setTag(IMAGE_THUMBNAIL_POS, null)
                                if (view_item_icon.getTag(tag_image_optimizer) != bitmapId) {
                                    if (isCell && view_item_icon.paddingTop > 0) {
                                        view_item_icon.setPadding(0, 0, 0, 0)
                                    }
                                    if (view_item_icon.getTag(tag_image_optimizer) != bitmapId) {
                                        if (isCell && view_item_icon.paddingTop > 0) {
                                            view_item_icon.setPadding(0, 0, 0, 0)
                                        }
                                        view_item_icon.setImageBitmap(bitmap)
                                    }
                                    view_item_icon.setTag(tag_image_optimizer, bitmapId)
                                }
                            }
                        }
                        view_item_details.visibility = View.VISIBLE
                        view_item_size.setTag(getId(app, Ids.FASTTEXTVIEW_TEXT), item.getSize().toByteSizeString(getStr(app, Strings.BYTE_UNIT)))
                        view_item_date.setTag(getId(app, Ids.FASTTEXTVIEW_TEXT), item.getTime().toDateString())
                    }
                    // A click on the thumb sends MESSAGE_DROPDOWN with an array of the item and
                    // the clicked view. The !! assumes the framework passes a view, as it does for
                    // click callbacks.
                    val listener =
                            object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    val msg = Message()
                                    msg.obj = arrayOf(item, v!!)
                                    msg.what = Plugin.MESSAGE_DROPDOWN
                                    handle(app).sendMessage(msg)
                                }
                            }
                    view.findById<View>(getId(app, Ids.THUMB)).setOnClickListener(listener)
                    // The name shown is the decoded last segment from URI.getName. The path text
                    // is set only when the layout has a PATH_NAME view.
                    view_item_name.setTag(getId(app, Ids.FASTTEXTVIEW_TEXT), URI.getName(uri))
                    if (view_path_name != null) {
                        view_path_name.setTag(getId(app, Ids.FASTTEXTVIEW_TEXT), item.getPath())
                    }
                }
                else -> {
                    throw UnsupportedOperationException()
                }
            }
        }
        return view
    }

    /**
     * Posts the runnable to the Handler from handle(app) and returns at once, without waiting for
     * it to run.
     */
    fun runOnUIThread(runnable: Runnable){
        handle(app).post(runnable)
    }
    /**
     * The item must be a FastSortItem, or the cast throws ClassCastException, and getActivity must
     * return an activity, or the !! throws. A runnable marked RunnableOnUIThread is posted to the
     * handler. Any other runnable runs at once on the calling thread before execute returns.
     */
    override fun execute(view: View, item: Any, adapter: ListAdapter) {
        val runnable = mInfo.execute(this, getActivity(this.app)!!, item as FastSortItem, adapter)
        if(runnable is RunnableOnUIThread){
            handle(this.app).post(runnable)
        }else{
            runnable.run()
        }
    }
    /**
     * Preference changes are accepted but cause no action.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
    }

    override fun createSearchAdapter(adapter: ListAdapter?, rootUri: String, stackId: Int, displayAs: Byte, sortBy: Byte): ListAdapter {
        // Each search item takes the next counter value. A counter at 0 gives the first search id
        // 1, and every later search, from any holder of the counter, gets a new id.
        return SearchItemAdapter(this, adapter, SearchItem(i.incrementAndGet(), rootUri), stackId, displayAs, sortBy)
    }

    /**
     * Only rootUri and constraint reach SearchSubmit. The case flag, text-in-file flag, size
     * bounds and date bounds are not passed on. Adapters other than SearchItemAdapter get a
     * runnable that runs SearchNoOp.
     */
    override fun search(adapter: ListAdapter, rootUri: String, constraint: String, isCaseSensitive: Boolean, searchTextInFile: Boolean, minSize: Long, maxSize: Long, from: Long, to: Long): Runnable {
        return if (adapter !is SearchItemAdapter) {
            Runnable { SearchNoOp() }
        } else {
            // The clear is posted when search is called, not when the returned Runnable runs, so
            // the old results are cleared even if the caller never runs the submit.
            handle(app).post { SearchClear(adapter)() }
            Runnable { SearchSubmit(this, rootUri, constraint, adapter)() }
        }
    }

    /**
     * Sizes exist only on BaseItem; any other Item reports 0.
     */
    fun getSize(item: Item): Long {
        return if (item is BaseItem) {
            item.getSize()
        } else {
            0
        }
    }

    /**
     * The uri is not used. A null screen gives mInfo a null context.
     */
    override fun createPreferences(uri: String, preferenceScreen: PreferenceScreen?): List<Preference> {
        return mInfo.createPreferences(this, preferenceScreen?.context)
    }

    /**
     * rm, mkdir and mkfile pass this plugin to mInfo along with the arguments, and their results,
     * null included, are returned unchanged.
     */
    override fun rm(uri: String, recursive: Boolean) {
        mInfo.rm(this, uri, recursive)
    }

    override fun mkdir(rootUri: String, name: String): String? {
        return mInfo.mkdir(this, rootUri, name)
    }

    override fun mkfile(rootUri: String, name: String): String? {
        return mInfo.mkfile(this, rootUri, name)
    }

    /**
     * Copies a local file to targetParentUri plus the encoded file name. When the copy succeeds
     * and sourceUriToDelete is set, the source is then removed through the plugin that owns it.
     * Returns the target URI, or null on any failure.
     */
    override fun paste(id: Long, stackId: Int, file: File, targetParentUri: String, fileName: String, sourceUriToDelete: String?): String? {
        // The current thread is captured before any work and handed to abortableCopyTo with the
        // streams.
        val ct = Thread.currentThread()
        val uri = targetParentUri + Uri.encode(fileName)
        var input: InputStream? = null
        var output: OutputStream? = null
        // The lock is created as in zip, with the target URI in its tag, and held for the copy and
        // the source removal.
        val wifiLock: WifiManager.WifiLock?
        if(mInfo.useInternet()) {
            val manager = ctx.getSystemService(Context.WIFI_SERVICE) as? WifiManager
            wifiLock = manager?.createWifiLock("Wifi lock for $uri")
        }else{
            wifiLock = null
        }
        try {
            if(wifiLock != null) {
                safe { wifiLock.acquire() }
            }
            // A missing or unreadable file makes FileInputStream throw. The catch below logs that
            // and returns null before anything is created at the target.
            input = FileInputStream(file)
            if (input != null) {
                // The target entry is made only when absent, because mInfo.createOutputStream is
                // given its URI. An existing file is written over through the new stream.
                if (exists(uri) == null) {
                    mkfile(targetParentUri, fileName)
                }
                output = mInfo.createOutputStream(uri)
                // No output stream, or a null result from the safe-wrapped copy, returns null at
                // once, so sourceUriToDelete is never removed after a failed copy.
                if (output == null || safe({ input!!.abortableCopyTo(output!!, ct) }, null) == null) {
                    return null
                }
            }
            // The source is removed only after a successful copy, through its owning plugin and
            // without recursion. If no plugin claims that URI, the source stays in place and the
            // paste still returns uri.
            if (sourceUriToDelete != null) {
                val plugin = findPlugin(app, sourceUriToDelete)
                if (plugin != null) {
                    PluginWrapper(plugin).rm(sourceUriToDelete, false)
                }
            }
        } catch (e: Exception) {
            // Failures are logged with the tag "SDK <name>" and not rethrown; the paste gives null.
            // This differs from zip, which rethrows.
            Log.e("SDK " + getName(), "Could not copy and paste file $uri", e)
            return null
        } finally {
            if(wifiLock != null) {
                safe { wifiLock.release() }
            }
            // Each stream is closed in its own safe block, so a failing input close does not skip
            // the output close.
            safe { input?.close() }
            safe { output?.close() }
        }
        return uri
    }

    /**
     * Wildcard sources go to the default plugin. Otherwise a copy that throws gives null, and any
     * other the computed target URI.
     */
    override fun paste(id: Long, stackId: Int, sourceUri: String, targetParentUri: String, fileName: String, cut: Boolean): String? {
        if(sourceUri.contains("*")){
            return PluginWrapper(getDefaultPlugin(this.app)).paste(id, stackId, sourceUri, targetParentUri, fileName, cut)
        }
        val uri = targetParentUri + Uri.encode(fileName)
        // PasteMove gets the cut flag with source and target, and handles both copy and move.
        safe { PasteMove(this, cut, targetParentUri, fileName, sourceUri)() } ?: return null
        return uri
    }

    /**
     * The rename happens when run() is called. The new URI is whatever mInfo.rename returns, and
     * any exception becomes null.
     */
    override fun rename(itemUri: String, name: String) = object : SdkPluginTaskObject() {
        override fun run(): String? {
            try {
                return mInfo.rename(this@SdkPlugin, itemUri, name)
            }catch(e: Exception){
                return null
            }
        }
    }

    /**
     * setPermissions, setOwner and setGroup forward the set and flag to mInfo unchanged. Unlike rm
     * or mkdir, mInfo is not given this plugin for these calls.
     */
    override fun setPermissions(files: Set<String>, octal: String, recursive: Boolean) {
        mInfo.setPermissions(files, octal, recursive)
    }

    override fun setOwner(files: Set<String>, owner: String, recursive: Boolean) {
        mInfo.setOwner(files, owner, recursive)
    }

    override fun setGroup(files: Set<String>, group: String, recursive: Boolean) {
        mInfo.setGroup(files, group, recursive)
    }
}
