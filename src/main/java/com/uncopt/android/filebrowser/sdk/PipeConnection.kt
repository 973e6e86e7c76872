/*
 * Moves the bytes of one plugin item through a pipe file, in either direction, on a worker thread.
 * output() copies the plugin's input stream for itemUri into the pipe, and input() copies the pipe
 * into the plugin's output stream for itemUri. Each direction has a prepare step and an exec step.
 * The exec step takes the thread that made the call and passes it to the copy. A Wi-Fi lock is
 * held while the plugin uses the internet, and the pipe is deleted once the copy ends.
 */
package com.uncopt.android.filebrowser.sdk

import android.content.Context
import android.net.wifi.WifiManager
import com.uncopt.safe
import com.uncopt.android.task.PluginLoop
import com.uncopt.android.task.abortableCopyTo
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import kotlin.concurrent.thread

class PipeConnection(
    val context:Context,
    val mInfo: SdkPluginInfo,
    val pipe:File,
    val itemUri :String
){
    /**
     * When the caller is a PluginLoop thread, prepareOutput runs on that thread before the worker
     * starts. Otherwise both steps run on the new thread. The caller's Thread is captured first in
     * both cases.
     */
    fun output(){
        val uncoptThread=Thread.currentThread()
        if (!PluginLoop.ownsThread(uncoptThread)){
            thread(start = true, name="UNCOPT_TASK_PIPE_OUT") {
                prepareOutput()
                execOutput(uncoptThread)
            }
        }else{
            prepareOutput()
            thread(start = true, name="UNCOPT_TASK_PIPE_OUT") {
                execOutput(uncoptThread)
            }
        }
    }

    fun input(){
        val uncoptThread=Thread.currentThread()
        if (!PluginLoop.ownsThread(uncoptThread)){
            thread(start = true, name="UNCOPT_TASK_PIPE_IN") {
                // The timestamp comes from prepareInput and is passed straight into execInput.
                val time=prepareInput()
                execInput(uncoptThread,time)
            }
        }else{
            val time=prepareInput()
            thread(start = true, name="UNCOPT_TASK_PIPE_IN") {
                execInput(uncoptThread,time)
            }
        }
    }


    private fun prepareOutput(){
        // nothing to prepare before writing into the pipe
    }

    private fun execOutput(uncoptThread:Thread){
        var inputStream:InputStream?=null
        var outputStream:OutputStream?=null
        // The lock exists only for plugins that use the internet. It is null if no WifiManager is
        // returned.
        val wifiLock: WifiManager.WifiLock?=if (mInfo.useInternet()){
            val wifiMan=context.getSystemService(Context.WIFI_SERVICE) as? WifiManager
            wifiMan?.createWifiLock("Wifi lock for $itemUri")
        }else{
            null
        }
        try{
            // The release in finally pairs with this acquire, so the lock is dropped even when the
            // copy throws.
            if (wifiLock!=null) safe { wifiLock.acquire() }

            outputStream=FileOutputStream(pipe)
            inputStream=mInfo.createInputStream(itemUri)
            // Copies in 1024-byte chunks and hands the calling thread to abortableCopyTo. If the
            // plugin returns no stream, nothing is copied.
            inputStream?.abortableCopyTo(outputStream!!,uncoptThread,1024)
        }catch (e:Exception){
            // copy failures are ignored; the pipe is removed below
        }finally {
            if (wifiLock!=null) safe { wifiLock.release() }
            safe { inputStream?.close() }
            safe { outputStream?.close() }
        }
        // Runs after both streams are closed, whether the copy finished or failed.
        pipe.delete()
    }
    private fun prepareInput():Long{
        // Reads the pipe's modification time before the worker thread starts.
        return pipe.lastModified()
    }

    private fun execInput(uncoptThread: Thread, time:Long){
        var inputStream:InputStream?=null
        var outputStream:OutputStream?=null
        val wifiLock: WifiManager.WifiLock?=if (mInfo.useInternet()){
            val wifiMan=context.getSystemService(Context.WIFI_SERVICE) as? WifiManager
            wifiMan?.createWifiLock("Wifi lock for $itemUri")
        }else{
            null
        }
        try {
            if (wifiLock!=null) safe { wifiLock.acquire() }

            inputStream=FileInputStream(pipe)
            // This is the reverse of execOutput: the pipe is read and the plugin's stream is
            // written.
            outputStream=mInfo.createOutputStream(itemUri)
            inputStream?.abortableCopyTo(outputStream!!,uncoptThread,1024)
        }catch (e:Exception){
            // copy failures are ignored; the pipe is removed below
        }finally {
            if (wifiLock!=null) safe { wifiLock.release() }
            safe { inputStream?.close() }
            safe { outputStream?.close() }
        }
        pipe.delete()
    }
}
