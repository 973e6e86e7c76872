/*
 * A base task object whose lifecycle callbacks all do nothing, so subclasses override only the
 * hooks they need.
 */
package com.uncopt.android.filebrowser.sdk

import com.uncopt.android.task.TaskObject

abstract class SdkPluginTaskObject : TaskObject {
    override fun pre() {}
    override fun success(s: String) {}
    override fun failure(canceled: Boolean) {}
    override fun post(abort: Runnable?) {}
    override fun abort() {}
}
