/*
 * Keeps one process-wide manager. Its confirm and cancel forward to the last listener set, and do
 * nothing while none is set.
 */
package com.cymezo.weddingphoto.utils

import android.content.Context

class DialogManager(context: Context) {

    private val appContext: Context
    private var listener: DialogListener? = null

    init {
        appContext = context.applicationContext
    }

    fun confirm() {
        if (listener != null) {
            listener!!.onConfirm()
        }
    }

    fun cancel() {
        if (listener != null) {
            listener!!.onCancel()
        }
    }

    fun setListener(listener: DialogListener?) {
        this.listener = listener
    }

    companion object {
        // the single per-process instance
        private var instance: DialogManager? = null

        /**
         * Creates the instance on the first call only; later calls return that instance and ignore
         * their context.
         */
        fun obtain(context: Context): DialogManager? {
            if (instance == null) {
                instance = DialogManager(context)
            }
            return instance
        }
    }
}
