/*
 * Supplies the AbstractLoop contract with one Handler and four TaskPoolExecutor pools, each built
 * once when the object initialises. Every overridden property just returns its private backing
 * field.
 */
package com.uncopt.android.task

import android.os.Handler
import android.os.Looper
import android.os.Process
import java.util.concurrent.ThreadPoolExecutor

object Loop: AbstractLoop() {
	
	override val loopHandler: Handler
		get() = mHandler
	override val highPriorityThreadPool: ThreadPoolExecutor
		get() = mHigh
	override val normalPriorityThreadPool: ThreadPoolExecutor
		get() = mNormal
	override val backgroundPriorityThreadPool: ThreadPoolExecutor
		get() = mBackground
	override val queueThreadPool: ThreadPoolExecutor
		get() = mQueue


	/**
	 * Bound to the main looper, so anything posted through it runs on the UI thread.
	 */
	private val mHandler = Handler(Looper.getMainLooper())

	/**
	 * Android's DEFAULT (0) plus MORE_FAVORABLE (-1) gives -1, slightly above normal priority.
	 */
	private val mHigh: ThreadPoolExecutor = TaskPoolExecutor(2, TaskThreadFactory("UNCOPT_TASK_HIGH", Process.THREAD_PRIORITY_DEFAULT + Process.THREAD_PRIORITY_MORE_FAVORABLE))
	private val mNormal: ThreadPoolExecutor = TaskPoolExecutor(2, TaskThreadFactory("UNCOPT_TASK_NORMAL", Process.THREAD_PRIORITY_DEFAULT))
	private val mBackground: ThreadPoolExecutor = TaskPoolExecutor(6, TaskThreadFactory("UNCOPT_TASK_BACKGROUND", Process.THREAD_PRIORITY_BACKGROUND))
	/**
	 * Halfway between DEFAULT (0) and BACKGROUND (10): (0 + 10) / 2 = 5.
	 */
	private val mQueue: ThreadPoolExecutor = TaskPoolExecutor(1, TaskThreadFactory("UNCOPT_TASK_QUEUE", (Process.THREAD_PRIORITY_DEFAULT + Process.THREAD_PRIORITY_BACKGROUND)/2))

}
