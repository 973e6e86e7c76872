/*
 * Robolectric tests for the Android helpers: base64, thumbnail scaling, layout-param builders,
 * view lookup, drawable unbinding and the Popup's dismiss path. Most views are built on the
 * application context. The Popup needs a started Activity to show on. png compresses a real bitmap
 * of the given size, so thumbnails decode actual image bytes.
 */
package com.uncopt.android

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import com.uncopt.android.base64.base64decode
import com.uncopt.android.base64.base64encode
import com.uncopt.android.thumbnails.Thumbnails
import java.io.ByteArrayOutputStream
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AndroidHelpersTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun base64UsesTheUrlSafeAlphabetOnOneLine() {
        // The text is 95 UTF-8 bytes, which encode to 128 characters, so any line wrapping would
        // show up as a newline.
        val text = "plugin uri ü?>" + "x".repeat(80)
        val encoded = text.base64encode()
        assertFalse(encoded.contains('+') || encoded.contains('/') || encoded.contains('\n'))
        assertEquals(text, encoded.base64decode())
        // Three bytes make exactly four characters, so there is no padding. The value 63 maps to
        // "_", where the standard alphabet uses "/".
        assertEquals("__4_", byteArrayOf(-1, -2, 0x3f).base64encode())
        assertEquals("hi", "aGk=".toByteArray().base64decode())
    }

    private fun png(w: Int, h: Int) = ByteArrayOutputStream().also { Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()

    @Test
    fun thumbnailsScaleTheShorterSideTo128AndKeepTheAspectRatio() {
        // The shorter side becomes 128 and the other side scales by the same factor. 1000x600 is
        // scaled by 128/600 to 213x128, 300x900 becomes 128x384, and 64x32 is enlarged to 256x128.
        val sizes = listOf(png(1000, 600), png(300, 900), png(64, 32)).map { (Thumbnails.createThumbnail(it) as BitmapDrawable).bitmap.let { b -> b.width to b.height } }
        assertEquals(listOf(213 to 128, 128 to 384, 256 to 128), sizes)
        // A null byte array gives no drawable.
        assertNull(Thumbnails.createThumbnail(null))
    }

    @Test
    fun layoutParamsMarginsLookupsAndUnbindingDrawables() {
        val linear = LinearLayout(context)
        // lp on a LinearLayout yields that layout's own params, so the weight argument is kept.
        assertEquals(listOf(MATCH, WRAP, 2f), linear.lp(MATCH, WRAP, 2f).let { listOf(it.width, it.height, it.weight) })
        // Each rule passed in is set to TRUE; rules that are not passed stay 0.
        val rules = RelativeLayout(context).lp(WRAP, WRAP, RelativeLayout.CENTER_IN_PARENT, RelativeLayout.ALIGN_PARENT_TOP).rules
        assertEquals(listOf(RelativeLayout.TRUE, RelativeLayout.TRUE, 0), listOf(rules[RelativeLayout.CENTER_IN_PARENT], rules[RelativeLayout.ALIGN_PARENT_TOP], rules[RelativeLayout.ALIGN_PARENT_LEFT]))
        assertEquals(Gravity.CENTER, FrameLayout(context).lp(10, 20).gravity)
        // withMargins takes left by position and top and bottom by name; right stays 0.
        val margins = linear.mlp(5, 6).withMargins(1, top = 2, bottom = 4)
        assertEquals(listOf(5, 6, 1, 2, 0, 4), listOf(margins.width, margins.height, margins.leftMargin, margins.topMargin, margins.rightMargin, margins.bottomMargin))

        val image = ImageView(context).apply { setImageDrawable(ColorDrawable(Color.RED)) }
        val text = TextView(context).apply { id = 7; setCompoundDrawables(ColorDrawable(Color.BLUE), null, null, null) }
        val list = ListView(context)
        val inner = FrameLayout(context).apply { addView(text); addView(list) }
        linear.apply { background = ColorDrawable(Color.GREEN); addView(image); addView(inner) }
        assertSame(text, linear.findById<TextView>(7))
        val drawables = listOf(linear.background, image.drawable, text.compoundDrawables[0])
        assertTrue(drawables.all { it.callback != null })
        // The walk covers the nested FrameLayout too: callbacks are cleared and children are
        // removed at both levels.
        linear.unbindDrawables()
        assertTrue(drawables.all { it.callback == null })
        assertEquals(listOf(0, 0), listOf(linear.childCount, inner.childCount))
    }

    @Test
    fun aDismissedPopupSaysSoToItsListenersAndUnbindsItsContent() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val image = ImageView(activity).apply { setImageDrawable(ColorDrawable(Color.RED)) }
        val content = LinearLayout(activity).apply { addView(image) }
        val popup = Popup(activity, null, 0).apply { contentView = content }
        val seen = ArrayList<Boolean>()
        // The listener reads dismissed when it runs, so the flag must already be set before
        // listeners are called.
        popup.setOnDismissListener { seen.add(popup.dismissed) }
        popup.showAtLocation(activity.window.decorView, Gravity.CENTER, 0, 0)
        assertTrue(popup.isShowing && !popup.dismissed)
        popup.dismiss()
        assertEquals(listOf(true), seen)
        assertFalse(popup.isShowing)
        // Dismissing also unbinds the content: its children are removed and the image drawable's
        // callback is cleared.
        assertEquals(0, content.childCount)
        assertNull(image.drawable.callback)
    }
}
