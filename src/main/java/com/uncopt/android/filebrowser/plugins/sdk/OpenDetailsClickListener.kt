/*
 * A preference click listener that starts its intent for a result through a fragment of the host's
 * parent activity. It goes from the category's context to that activity's parent, then to the
 * parent's support fragment manager and the fragment tagged for settings details, calling each
 * method by reflection.
 */
package com.uncopt.android.filebrowser.plugins.sdk

import android.app.Activity
import android.content.Intent
import android.preference.Preference
import android.util.Log
import com.uncopt.android.filebrowser.sdk.HoloPreferenceCategory

class OpenDetailsClickListener(private val intent: Intent, private val category: HoloPreferenceCategory): Preference.OnPreferenceClickListener {

    public override fun onPreferenceClick(it: Preference?): Boolean {
        val context = category.getContext()
        val activity = (context as? Activity)
        val parentActivity = activity?.parent

        // Starts the intent for a result from the host's settings details fragment, looked up by reflection.
        try {
            // When the context is not an Activity, or the parent, manager or fragment is missing,
            // the !! throws and the catch below logs the error.
            val getManagerMethod = parentActivity!!.javaClass.getMethod("getSupportFragmentManager")
            val fragmentManager = getManagerMethod.invoke(parentActivity)
            val findFragmentMethod = fragmentManager!!.javaClass.getMethod("findFragmentByTag", String::class.java)
            val fragment = findFragmentMethod.invoke(fragmentManager, "filebrowser://settings/details")
            val startForResultMethod = fragment!!.javaClass.getMethod("startActivityForResult", Intent::class.java, Integer.TYPE)
            // 808 is the request code the fragment gets back with the result.
            startForResultMethod.invoke(fragment, intent, 808)
		} catch (e: Exception) {
			Log.e("SDK PLUGIN LOADER", e.message, e);
		}
        // The click counts as handled even when the launch failed.
        return true
    }
}
