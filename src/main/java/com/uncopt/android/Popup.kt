/*
 * A PopupWindow that remembers being dismissed, then clears drawable callbacks throughout its
 * content view.
 */
package com.uncopt.android

import android.content.Context
import android.util.AttributeSet
import android.widget.PopupWindow

open class Popup(context: Context?, attrs: AttributeSet?, style: Int) : PopupWindow(context, attrs, style) {
    var dismissed = false
        private set

    override fun dismiss() {
        dismissed = true
        super.dismiss()
        contentView?.unbindDrawables()
    }
}
