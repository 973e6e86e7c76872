/*
 * Adapts any object to Item. Each Item method calls the delegate directly when it already
 * implements Item. Otherwise it calls reflect with the method name, the delegate and a third
 * argument: null for the Boolean checks, 0L for size and time.
 */
package com.uncopt.android.filebrowser.sdk

/**
 * Wraps an object as an [Item]; calls go straight to the delegate if it is an [Item], otherwise by reflection.
 */
class ItemWrapper(
    val delegate: Any
) : Item {
    /**
     * Hash code and string form come straight from the delegate, so a wrapper hashes like the
     * object it wraps.
     */
    override fun hashCode(): Int {
        return delegate.hashCode()
    }

    override fun toString(): String {
        return delegate.toString()
    }

    /**
     * The !! turns a null result from reflect into a NullPointerException rather than a false
     * answer.
     */
    override fun showDropdown(): Boolean {
        return if (delegate is Item) delegate.showDropdown() else reflect<Boolean>(
            "showDropdown",
            delegate,
            null
        )!!
    }

    override fun isBookmark(): Boolean
        = if (delegate is Item) delegate.isBookmark() else reflect<Boolean>(
            "isBookmark",
            delegate,
            null
        )!!

    override fun isHidden(): Boolean
        = if (delegate is Item) delegate.isHidden() else reflect<Boolean>("isHidden", delegate, null)!!

    override fun canOpen(): Boolean {
        return if (delegate is Item) delegate.canOpen() else reflect<Boolean>("canOpen", delegate, null)!!
    }

    override fun canExecute(): Boolean {
        return if (delegate is Item) delegate.canExecute() else reflect<Boolean>(
            "canExecute",
            delegate,
            null
        )!!
    }

    /**
     * canModify needs the parent argument, so its reflective path uses reflectCanModify instead of
     * reflect.
     */
    override fun canModify(parent: Any?): Boolean {
        return if (delegate is Item) delegate.canModify(parent) else reflectCanModify(
            delegate,
            parent
        )
    }

    override fun canModifyContent(): Boolean {
        return if (delegate is Item) delegate.canModifyContent() else reflect<Boolean>(
            "canModifyContent",
            delegate,
            null
        )!!
    }

    override fun canBrowse(): Boolean {
        return if (delegate is Item) delegate.canBrowse() else reflect<Boolean>(
            "canBrowse",
            delegate,
            null
        )!!
    }

    /**
     * The Long getters pass 0L where the Boolean checks pass null, and still force the result
     * non-null with !!.
     */
    override fun getSize(): Long
        =
            if (delegate is Item) delegate.getSize() else reflect("getSize", delegate, 0L)!!
    override fun getTime(): Long
        =
            if (delegate is Item) delegate.getTime() else reflect("getTime", delegate, 0L)!!
}
