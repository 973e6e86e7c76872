// Stands in for the host file browser (not part of this project): the layouts, drawables and
// colours it hands out by ordinal (sdk/Layouts, Drawables, Colors, ColorStateLists).
package com.uncopt.host

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.view.View
import android.widget.Button
import android.widget.CheckedTextView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.uncopt.android.filebrowser.sdk.ColorStateLists
import com.uncopt.android.filebrowser.sdk.Drawables
import com.uncopt.android.filebrowser.sdk.Ids
import com.uncopt.android.filebrowser.sdk.Layouts
import com.uncopt.android.filebrowser.sdk.Strings

/** A distinct opaque colour per ordinal. */
internal fun color(ord: Int): Int = Color.BLACK or ((ord + 1) * 0x3F5A17 and 0xFFFFFF)

/** Plain placeholders; px < 0 means no intrinsic size. PROGRESS_INDETERMINATE is an AnimationDrawable. */
internal fun drawable(ord: Int, px: Int): Drawable = when {
    ord == Drawables.PROGRESS_INDETERMINATE -> AnimationDrawable().apply {
        addFrame(ColorDrawable(color(ord)), 100)
        addFrame(ColorDrawable(color(ord + 1)), 100)
    }
    px < 0 -> ColorDrawable(color(ord))
    else -> ShapeDrawable().apply { paint.color = color(ord); intrinsicWidth = px; intrinsicHeight = px }
}

/** Answers the ordinals (ids below 0x01000000, which no real resource has) and passes real ids on. */
internal class OrdinalResources(base: Resources) : Resources(base.assets, base.displayMetrics, base.configuration) {
    private fun ordinal(id: Int) = id ushr 24 == 0
    /**
     * Ordinal ids get a made-up drawable here, where Android's Resources throws
     * Resources.NotFoundException for an id with no resource; getColor and getColorStateList below
     * answer ordinals the same way.
     */
    override fun getDrawable(id: Int, theme: Theme?): Drawable =
        if (ordinal(id)) drawable(id, -1) else super.getDrawable(id, theme)
    override fun getColor(id: Int, theme: Theme?): Int =
        if (ordinal(id)) color(id) else super.getColor(id, theme)
    override fun getColorStateList(id: Int, theme: Theme?): ColorStateList =
        if (ordinal(id)) ColorStateList.valueOf(if (id == ColorStateLists.DARK) Color.DKGRAY else Color.WHITE)
        else super.getColorStateList(id, theme)
}

/** Layout resource ids for Preference rows: the framework's own preference layouts. */
internal fun frameworkLayout(ord: Int): Int = Resources.getSystem().getIdentifier(when (ord) {
    Layouts.PREFERENCE, Layouts.MIME_TYPE_PREFERENCE, Layouts.COLLAPSIBLE_PREFERENCE_CATEGORY -> "preference_holo"
    Layouts.PREFERENCE_CATEGORY -> "preference_category_holo"
    Layouts.BUTTON_LAYOUT_ID -> "alert_dialog_button_bar_material" // holds a Button android.R.id.button1
    else -> throw IllegalArgumentException("No layout id for ordinal $ord")
}, "layout", "android")

/** Layouts built in code, with the views the plug-in looks up in each. */
internal fun HostApp.layout(ctx: Context, ord: Int): View {
    fun <T : View> T.withId(id: Int) = apply { this.id = id }
    fun row(vararg views: View) = LinearLayout(ctx).apply { views.forEach { addView(it) } }
    return when (ord) {
        Layouts.DIALOG -> row(
            TextView(ctx).withId(android.R.id.title),
            TextView(ctx).withId(android.R.id.message),
            FrameLayout(ctx).withId(android.R.id.custom),
            LinearLayout(ctx).withId(android.R.id.edit),
            // the command bar: cancel, separator, "no", ok (AlertDialog shows children 1 and 2 for "no")
            row(Button(ctx).withId(android.R.id.button2).apply { text = "Cancel" },
                View(ctx).apply { visibility = View.GONE },
                Button(ctx).apply { text = getStr(Strings.NO); visibility = View.GONE },
                Button(ctx).withId(android.R.id.button1).apply { text = "OK" }).withId(android.R.id.button3)
        ).apply { orientation = LinearLayout.VERTICAL }
        Layouts.LIST -> ListView(ctx)
        Layouts.MIME_TYPE_DIALOG_ROW -> CheckedTextView(ctx).withId(android.R.id.text1)
        Layouts.RADIO_ROW -> row(ImageView(ctx).withId(android.R.id.icon), CheckedTextView(ctx).withId(android.R.id.text1))
        Layouts.LABEL_ROW -> row(TextView(ctx).withId(getId(Ids.ITEM_NAME)))
        Layouts.SIMPLE_ROW, Layouts.SIMPLE_CELL, Layouts.NORMAL_ROW, Layouts.NORMAL_CELL -> row(
            ImageView(ctx).withId(getId(Ids.ITEM_ICON)), TextView(ctx).withId(getId(Ids.ITEM_NAME)),
            row(TextView(ctx).withId(getId(Ids.ITEM_SIZE)), TextView(ctx).withId(getId(Ids.ITEM_DATE))).withId(getId(Ids.ITEM_DETAILS)),
            View(ctx).withId(getId(Ids.THUMB)))
        Layouts.COMPLEX_ROW, Layouts.COMPLEX_CELL -> (layout(ctx, Layouts.NORMAL_ROW) as LinearLayout).apply {
            addView(TextView(ctx).withId(getId(Ids.PATH_NAME)))
        }
        else -> throw IllegalArgumentException("No layout for ordinal $ord")
    }
}
