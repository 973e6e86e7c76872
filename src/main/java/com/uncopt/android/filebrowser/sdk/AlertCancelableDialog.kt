package com.uncopt.android.filebrowser.sdk

import android.content.Context
import android.view.View
import com.uncopt.android.task.PluginLoop
import com.uncopt.android.task.TaskObject
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * 可以停止任务的对话框
 */
abstract class AlertCancelableDialog(context: Context) : AlertDialog(context) {
    private var mAbortable: Runnable? = null
    private val mLock: ReentrantLock = ReentrantLock()

    /**
     * 将任务提交到插件循环，并保存用于停止任务的对象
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
     * 获取与对话框关联的任务对象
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
     * 获取用于停止事务的对象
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
