/*
 * Measures the image view from exact size constraints only, so it takes just the space its layout
 * gives and nothing from its drawable.
 */
package com.uncopt.android.filebrowser.sdk

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView

class ProgressView(context: Context?, attrs: AttributeSet?) :
    ImageView(context, attrs, 0) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        // AT_MOST or UNSPECIFIED modes leave that side at 0; for example, an exact width of 48
        // with an AT_MOST height measures 48 by 0.
        var width = 0
        var height = 0
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize
        }
        setMeasuredDimension(width, height)
    }
}
