/*
 * Gathers toast display and android.util.Log calls in one object. Every toast method checks the
 * calling thread first, then builds its message from appContext and shows it, while the logging
 * methods pass tag and message straight through to Log.
 */
package com.cymezo.weddingphoto.utils

import android.annotation.SuppressLint
import android.content.Context
import android.os.Looper
import android.util.Log
import e.a.a.c_2

/**
 * Silences the lint warning about a Context held in a static field; appContext below is that
 * field.
 */
@SuppressLint("StaticFieldLeak")
object AppLogger {

    const val TAG = "PhotoApp"
    /**
     * lateinit: a toast method called on the main thread before setContext throws
     * UninitializedPropertyAccessException when it reads this.
     */
    private lateinit var appContext: Context
    /**
     * Always false here, so isDebugEnabled always reads false.
     */
    private val debugEnabled: Boolean = false
    val isDebugEnabled: Boolean
        get() = debugEnabled

    /**
     * Whichever Context is passed stays referenced by this object until the next call replaces it.
     */
    fun setContext(context: Context) {
        appContext = context
    }

    // Toasts are only shown when called on the main thread
    fun showSuccessToast(msg: String) {
        // Compares thread identity against the main looper's thread, so calls from other threads
        // are dropped rather than posted to the main thread.
        if (Thread.currentThread() != Looper.getMainLooper().thread) return
        c_2.V(appContext, msg, 1).show()
    }

    fun showStyledToast(msg: CharSequence) {
        if (Thread.currentThread() != Looper.getMainLooper().thread) return
        c_2.P(appContext, msg, 1).show()
    }

    fun showPlainToast(msg: String) {
        if (Thread.currentThread() != Looper.getMainLooper().thread) return
        c_2.P(appContext, msg, 1).show()
    }

    fun showCustomToast(msg: String) {
        if (Thread.currentThread() != Looper.getMainLooper().thread) return
        c_2.G(appContext, msg).show()
    }


    fun showLongToast(msg: String) {
        if (Thread.currentThread() != Looper.getMainLooper().thread) return
        c_2.y(appContext, msg).show()
    }


    fun showShortToast(msg: String) {
        if (Thread.currentThread() != Looper.getMainLooper().thread) return
        c_2.t(appContext, msg, 1).show()
    }

    /** Debug, Info, Warn, Error, Verbose; the one-argument forms log under TAG */
    fun debug(msg: String) = debugWithTag(TAG, msg)
    fun debugWithTag(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    fun info(msg: String) = infoWithTag(TAG, msg)
    fun infoWithTag(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    fun warn(msg: String) = warnWithTag(TAG, msg)
    fun warnWithTag(tag: String, msg: String) {
        Log.w(tag, msg)
    }

    fun error(msg: String) = errorWithTag(TAG, msg)
    fun errorWithTag(tag: String, msg: String) {
        Log.e(tag, msg)
    }

    fun verbose(msg: String) = verboseWithTag(TAG, msg)
    fun verboseWithTag(tag: String, msg: String) {
        Log.v(tag, msg)
    }
}
