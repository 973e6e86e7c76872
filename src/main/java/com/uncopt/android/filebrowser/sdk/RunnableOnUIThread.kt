/*
 * Adds no members to Runnable, so only the type sets its implementations apart.
 */
package com.uncopt.android.filebrowser.sdk

interface RunnableOnUIThread : Runnable
