/*
 * Gives no-op bodies to pre, post, success, abort and failure, so subclasses override just the
 * ones they use.
 */
package com.uncopt.android.filebrowser.plugins.sdk

import com.uncopt.android.task.TaskObject2

abstract class SdkTaskObject : TaskObject2 {
    override fun pre() {}

    override fun post(abort: Runnable?) {}

    override fun success(a: Any) {}

    override fun abort() {}

    override fun failure(canceled: Boolean) {}
}
