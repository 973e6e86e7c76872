/*
 * Gives plugin work its own handler and four priority thread pools, all built from the Application
 * by the handler helpers. setup() must run before any overridden member is read. Each getter
 * force-unwraps its field, so it throws NullPointerException while that field is still null.
 * Callers that may run earlier can read loop instead, which hands back the main Loop until a
 * handler exists.
 */
package com.uncopt.android.task

import android.app.Application
import android.os.Handler
import com.uncopt.android.filebrowser.handler.backgroundThreads
import com.uncopt.android.filebrowser.handler.handle
import com.uncopt.android.filebrowser.handler.highThreads
import com.uncopt.android.filebrowser.handler.normalThreads
import com.uncopt.android.filebrowser.handler.queueThreads
import java.util.concurrent.ThreadPoolExecutor

object PluginLoop : AbstractLoop() {
        private var mHandler: Handler? = null
        private var mHigh: ThreadPoolExecutor? = null
        private var mNormal: ThreadPoolExecutor? = null
        private var mBackground: ThreadPoolExecutor? = null
        private var mQueue: ThreadPoolExecutor? = null
        override val loopHandler: Handler
            get() = mHandler!!
        override val backgroundPriorityThreadPool: ThreadPoolExecutor
            get() = mBackground!!
        override val highPriorityThreadPool: ThreadPoolExecutor
            get() = mHigh!!
        override val normalPriorityThreadPool: ThreadPoolExecutor
            get() = mNormal!!
        override val queueThreadPool: ThreadPoolExecutor
            get() = mQueue!!

        //==============================================================================================================================
        //
        //      Static Public Methods
        //
        //==============================================================================================================================
        fun setup(application: Application) {
            // Each call to setup() overwrites all five fields with the objects the helpers return
            // for this application.
            mHandler = handle(application)
            mHigh = highThreads(application)
            mNormal = normalThreads(application)
            mBackground = backgroundThreads(application)
            mQueue = queueThreads(application)
        }

        // Falls back to the main Loop until setup() has been called.
        val loop: AbstractLoop
            get() = when {
                // Only the handler field is tested, so once setup() has assigned it this object is
                // returned.
                mHandler == null -> Loop
                else -> this
            }
    }
