/*
 * Gives any ListAdapter one set of calls for display mode, sort order, connection, updates,
 * pausing, hidden files, thumbnails and full-width cells. Each extension first checks whether the
 * adapter is an ItemAdapter and, if so, calls its member directly. Any other adapter is passed to
 * a reflect helper together with a method name, and usually a fallback value, so adapters of other
 * classes that expose the same method names can be driven in the same way.
 */
package com.uncopt.android.filebrowser.sdk

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ListAdapter

public fun ListAdapter.displayAsByte():Byte{
    if(this is ItemAdapter){
        return this.getDisplayAs()
    }
    // The !! makes a null result from reflect throw NullPointerException, and the value is
    // narrowed to Byte, as is the fallback Plugin.DISPLAY_AS_LIST.
    return reflect("getDisplayAs", this, Plugin.DISPLAY_AS_LIST)!!.toByte()
}
public fun ListAdapter.setDisplayAsByte(displayAsByte:Byte){
    if(this is ItemAdapter){
        this.setDisplayAs(displayAsByte)
    }
    else{
        reflectDisplayList(this, displayAsByte)
    }
}
public fun ListAdapter.plug():Plugin{
    if(this is ItemAdapter){
        return this.plugin;
    }
    // The reflected value can be null, a Plugin or some other object. A null reaches the !! below
    // and throws, and any other non-Plugin object is wrapped in PluginWrapper.
    val p = reflect<Any?>("getPlugin", this, null)
    if(p is Plugin){
        return p;
    }
    return PluginWrapper(p!!);
}

public fun ListAdapter.sortByByte():Byte{
    if(this is ItemAdapter){
        return this.getSortBy()
    }
    return reflect("getSortBy", this, Plugin.SORT_ALPHA)!!.toByte()
}
public fun ListAdapter.setSortByByte(sortByte:Byte){
    if(this is ItemAdapter){
        this.setSortBy(sortByte)
    }
    else{
        reflectSortList(this, sortByte)
    }
}
public fun ListAdapter.link(){
    if(this is ItemAdapter){
        this.connect()
    }
    else{
        reflectConnect(this)
    }
}
public fun ListAdapter.unlink(){
    if(this is ItemAdapter){
        this.disconnect()
    }
    else{
        reflectDisconnect(this)
    }
}
public fun ListAdapter.getThumbnailDrawable(context: Context?, key: String, pos: Int): Drawable?{
    return if (this is ItemAdapter) this.getThumbnailDrawable(context, key, pos) else reflectGetThumbnailDrawable(this, context, key, pos)
}
public fun ListAdapter.updt(map:MutableMap<String,String>?){
    if(this is ItemAdapter){
        this.update(map)
    }
    else{
        reflectUpdate(this, map)
    }
}
public fun ListAdapter.pauseUpdt(doPause:Boolean){
    if(this is ItemAdapter){
        this.pauseUpdate = doPause
    }
    else{
        reflectPauseUpdate(this, doPause)
    }
}
public fun ListAdapter.isUpdtPaused():Boolean{
    if(this is ItemAdapter){
        return this.pauseUpdate;
    }
    return reflect("getPauseUpdate", this, false)!!
}
public fun ListAdapter.getStack():Int{
    if(this is ItemAdapter){
        return this.stackId
    }
    // The reflected value is converted with toInt, and 0 is passed as the fallback stack id.
    return reflect("getStackId", this, 0)!!.toInt()
}
public fun ListAdapter.isSelectable():Boolean{
    if(this is ItemAdapter){
        return this.isSelectable()
    }
    return reflect("isSelectable", this, false)!!
}
public fun ListAdapter.canSearch():Boolean{
    if(this is ItemAdapter){
        return this.canSearch()
    }
    // Unlike isSelectable, the fallback passed here is true.
    return reflect("canSearch", this, true)!!
}

public fun ListAdapter.notifyChange(){
    if(this is ItemAdapter){
        this.changed()
    }
    else{
        reflectChanged(this)
    }
}

public fun ListAdapter.showHiddenFiles(show:Boolean){
    if(this is ItemAdapter){
        this.showHiddenFiles(show)
    }
    else{
        reflectShowHiddenFiles(this, show)
    }
}
public fun ListAdapter.mustShowHiddenFile():Boolean{
    if(this is ItemAdapter){
        return this.show
    }
    return reflect("getShow", this, false)!!
}

public fun ListAdapter.getFullWidthCellPositions():List<Int>{
    if(this is ItemAdapter){
        return this.labelIndices
    }
    // An empty list with capacity 0 is passed as the fallback value.
    return reflect("getLabelIndices", this, ArrayList<Int>(0))!!
}
