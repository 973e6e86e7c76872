package com.uncopt.android.filebrowser.sdk

import android.content.Context
import android.view.View
import com.uncopt.android.task.PluginLoop
import com.uncopt.android.task.TaskObject
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * A dialog whose task can be stopped
 */
abstract class AlertCancelableDialog(context: Context) : AlertDialog(context) {
    private var mAbortable: Runnable? = null
    private val mLock: ReentrantLock = ReentrantLock()

    /**
     * Submits the task to the plugin loop and keeps the object that stops it
     */
    override fun onOkClick(view: View?) {
        // Read task once, so every callback below uses the same object even if the property later
        // returns another.
        val taskObject = task
        if (null != taskObject) {
            mAbortable = PluginLoop.loop.submit({ taskObject.run() },
                { taskObject.pre() }, { data -> mLock.withLock { mAbortable = null }; taskObject.post(data) },
                { data -> if (null != data) taskObject.success(data) },
                { failed -> taskObject.failure(failed) },
                {
                    // Clear the handle before abort so that abortableJob returns null once
                    // stopping has begun.
                    mLock.lock()
                    try {
                        mAbortable = null
                    } finally {
                        mLock.unlock()
                    }
                    taskObject.abort()
                })
        }
    }

    // A submitted task keeps the dialog open on OK, since dismissing it stops the task.
    override fun dismissOnOkClick(view: View?) = abortableJob == null

    /**
     * The task object tied to this dialog
     */
    protected abstract val task: TaskObject?

    override fun dismiss() {
        // Dismissing while a submitted task's handle is still held stops that task first.
        if (null != mAbortable) {
            mAbortable!!.run()
            mAbortable = null
        }
        super.dismiss()
    }

    /**
     * The object that stops the submitted task
     */
    val abortableJob: Runnable?
        get() {
            mLock.lock()
            return try {
                mAbortable
            } finally {
                mLock.unlock()
            }
        }
}
