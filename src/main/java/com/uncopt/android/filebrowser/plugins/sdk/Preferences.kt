package com.uncopt.android.filebrowser.plugins.sdk

import android.app.Application
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.uncopt.android.addToStringSetCompat
import com.uncopt.android.getStringSetCompat
import com.uncopt.android.putStringSetCompat
import com.uncopt.android.filebrowser.sdk.Strings
import com.uncopt.android.filebrowser.sdk.getStr
import java.util.HashSet
import java.util.LinkedHashSet
import java.util.TreeSet

/** These are functions that handle the CRUD operations on plugin registration data on user preferences */
object Preferences {

    /**
     * Each state matches an entry prefix: "!" is TO_DELETE, "-" is DISABLED and "+" is ENABLED.
     */
    enum class State {
        TO_DELETE,
        ENABLED,
        DISABLED
    }

    /** Marks a package as enabled (+) in the preferences.
     * It removes the package's delete (!) and disabled (-) entries, and then adds its enabled entry */
    fun register(app: Application, pkg: String) {
        val pref: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(app)!!
        val sdkPluginsKey = getStr(app, Strings.SDK_PLUGINS_KEY)
        val user = "+$pkg"
        val system = "-$pkg"
        val del = "!$pkg"
        var list = pref.getStringSetCompat(sdkPluginsKey, HashSet<String>(0))
        // A null result becomes an empty mutable set. A HashSet or TreeSet is edited as it is, and
        // any other set is copied into a LinkedHashSet first.
        list = (list as? HashSet<String> ?: (list as? TreeSet<String>) ?: list?.let { LinkedHashSet(it) } ?: mutableSetOf()) as MutableSet<String>
        // Dropping "!" means a package marked for deletion is enabled again.
        list.remove(del)
        list.remove(system)
        list.add(user)
        val editor = pref.edit()
        editor?.putStringSetCompat(sdkPluginsKey, list)
        editor?.apply()
    }

    /** Marks a package as disabled (-) in the preferences.
     * It removes the package's enabled (+) and delete (!) entries, and then adds its disabled entry */
    fun deregister(app: Application, pkg: String) {
        val pref: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(app)!!
        val sdkPluginsKey = getStr(app, Strings.SDK_PLUGINS_KEY)
        val user = "+$pkg"
        val system = "-$pkg"
        val del = "!$pkg"
        var list = pref.getStringSetCompat(sdkPluginsKey, HashSet<String>(0))
        list = (list as? HashSet<String> ?: (list as? TreeSet<String>) ?: list?.let { LinkedHashSet(it) } ?: mutableSetOf()) as MutableSet<String>
        list.remove(user)
        list.remove(del)
        list.add(system)
        val editor = pref.edit()
        editor?.putStringSetCompat(sdkPluginsKey, list)
        editor?.apply()
    }

    /** Removes the enabled (+) and disabled (-) entries of the given packages.
     * With 'delete' set to true a delete (!) entry is added for each package, otherwise it is removed */
    fun remove(app: Application, pkgs: Set<String>, delete: Boolean) {
        val pref: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(app)!!
        val sdkPluginsKey = getStr(app, Strings.SDK_PLUGINS_KEY)
        // The stored set is copied before it is edited.
        val list = HashSet(pref.getStringSetCompat(sdkPluginsKey, HashSet<String>(0)))
        pkgs.forEach {
            val user = "+$it"
            val system = "-$it"
            val del = "!$it"
            list.remove(system)
            list.remove(user)
            // A "!" entry makes getState report TO_DELETE and keeps the package out of list().
            if (delete) {
                list.add(del)
            } else {
                list.remove(del)
            }
        }
        val editor = pref.edit()
        editor?.putStringSetCompat(sdkPluginsKey, list)
        editor?.apply()
    }

    /** Checks the state of a package through its preference entry.
     * A package without any entry is stored as enabled */
    fun getState(app: Application, pkg: String): State {
        val pref: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(app)!!
        val sdkPluginsKey = getStr(app, Strings.SDK_PLUGINS_KEY)
        val list = pref.getStringSetCompat(sdkPluginsKey, HashSet<String>(0))
        val user = "+$pkg"
        val system = "-$pkg"
        val del = "!$pkg"
        // Markers are checked in a fixed order: "!" beats "-", which beats "+". A package holding
        // both "!x" and "-x" reports TO_DELETE.
        return when {
            list.contains(del) -> State.TO_DELETE
            list.contains(system) -> State.DISABLED
            else -> {
                // An unknown package gets a "+" entry written here, so reading its state also
                // records it as enabled.
                if (!list.contains(user)) {
                    val editor = pref.edit()
                    editor?.addToStringSetCompat(pref, sdkPluginsKey, user)
                    editor?.apply()
                }
                State.ENABLED
            }
        }
    }

    /** Returns the names of all registered packages that are not marked for deletion */
    fun list(app: Application): MutableSet<String> {
        val pref: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(app)!!
        val sdkPluginsKey = getStr(app, Strings.SDK_PLUGINS_KEY)
        val list = pref.getStringSetCompat(sdkPluginsKey, HashSet<String>(0))
        val builder = HashSet<String>(list.size)
        // Each entry loses its one-character marker, so "+com.a" and "-com.a" both give "com.a"
        // and appear once. Entries starting with "!", empty strings and nulls are skipped, so
        // disabled packages are still listed.
        list.forEach { if (it != null && it.isNotEmpty() && it[0] != '!') builder.add(it.substring(1)) }
        return builder
    }

    fun clear(app: Application) {
        val pref: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(app)!!
        val sdkPluginsKey = getStr(app, Strings.SDK_PLUGINS_KEY)
        pref.edit()?.putString(sdkPluginsKey, "")?.apply()
    }

}
