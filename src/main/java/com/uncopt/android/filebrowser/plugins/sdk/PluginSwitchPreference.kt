/*
 * A switch row for one plugin, titled with its package name and using the given texts for its on
 * and off states. When the row is bound, a delete button is added next to the switch. Clicking the
 * row posts a message to open the preference fragment of the matching loaded plugin. Turning the
 * switch off drops that plugin from the owner's list and deregisters it. Turning it on asks the
 * owner to load the plugin.
 */
package com.uncopt.android.filebrowser.plugins.sdk

import android.content.Context
import android.os.Message
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.uncopt.android.filebrowser.handler.*
import com.uncopt.android.filebrowser.sdk.Drawables
import com.uncopt.android.filebrowser.sdk.HoloPreferenceCategory
import com.uncopt.android.filebrowser.sdk.Ids
import com.uncopt.android.filebrowser.sdk.Plugin
import com.uncopt.android.filebrowser.sdk.*
import com.uncopt.android.filebrowser.sdk.SwitchPreference

class PluginSwitchPreference(
	private val owner: INSTANCE.SdkPlugin,
	private val category: HoloPreferenceCategory,
	private val no: String, private val pkg: String, private val yes: String,
	on: Boolean, context: Context, attrs: AttributeSet?
) : SwitchPreference(context, attrs) {

	init {
		setTitle(pkg)
		checked = on
	}

	override fun initSwitchOn(context: Context?): String {
		return yes
	}

	override fun initSwitchOff(context: Context?): String {
		return no
	}

	override fun onBindView(view: View?) {
		super.onBindView(view)

		// The frame id is resolved from the host app, and the button is added only when that frame
		// is a LinearLayout.
		val checkableParentView = view?.findViewById<View>(getId(owner.app, Ids.PREFERENCE_WIDGET_FRAME))
		if (checkableParentView is LinearLayout) {
			val checkableParentLayout = checkableParentView
			checkableParentLayout.setOrientation(LinearLayout.HORIZONTAL)
			val context = checkableParentLayout.getContext()
			val imageView = ImageView(context)
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER)
			imageView.setImageDrawable(getDrawable(owner.app, Drawables.IC_MENU_DELETE))
			// At density 1.5, 4 * 1.5 rounds to 6 pixels of padding, so the button is 72 pixels
			// wide.
			val density = (context?.getResources())?.getDisplayMetrics()!!.density
			val dip4 = Math.round(4 * density)
			imageView.setPadding(dip4, dip4, dip4, dip4)
			imageView.setBackgroundDrawable(getDrawable(owner.app, Drawables.STATEFUL))
			imageView.setOnClickListener(object: View.OnClickListener {
				public override fun onClick(it: View?) {
					owner.deletePlugin(this@PluginSwitchPreference, category, pkg)
				}
			})
			// A recycled row holds the delete button of its last bind after the switch: it is replaced.
			if (checkableParentLayout.getChildCount() > 1) checkableParentLayout.removeViewAt(1)
			// With weight 0 the button keeps its fixed width and fills the frame's height.
			checkableParentLayout.addView(imageView, LinearLayout.LayoutParams(12 * dip4, ViewGroup.LayoutParams.MATCH_PARENT, 0f))
		}
	}

	public override fun onClick() {
		// The loop stops at the first plugin that matches, so at most one start message is sent
		// per click.
		super.onClick()
		var plugin: Plugin?
		val pluginCount = owner.mPlugins.size
		for (i in 0..pluginCount-1) {
			plugin = owner.mPlugins.get(i)
			// Package names are compared after stripping INSTANCE.packagePrefix. A plugin with a null
			// package name makes the !! throw.
			if (plugin?.getPackageName()?.substring(INSTANCE.packagePrefix.length)?.equals(pkg)!!) {
				val message = Message()
				message.what = Plugin.MESSAGE_START_FRAGMENT_PREFERENCE
				message.obj = plugin
				handle(this.owner.app).sendMessage(message)
				break
			}
		}
	}

	/**
	 * This runs on every change of the checked state, in either direction.
	 */
	public override fun onCheckedChanged(checked: Boolean) {
		if (!checked) {
			var plugin: Plugin? = null
			var candidate: Plugin?
			val pluginCount = owner.mPlugins.size
			for (i in 0..pluginCount-1) {
				candidate = owner.mPlugins.get(i)
				if (candidate?.getPackageName()?.substring(INSTANCE.packagePrefix.length)?.equals(pkg)!!) {
					plugin = candidate
					break
				}
			}
			// Only the first matching plugin is removed, and deregistration happens even when no
			// plugin matched.
			if (plugin != null) {
				owner.mPlugins.remove(plugin)
			}
			Preferences.deregister(owner.app, pkg)
		} else {
			owner.loadPlugin(this, pkg)
		}
	}
}
