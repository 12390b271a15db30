/*
 * Two callbacks that DialogManager forwards its confirm and cancel calls to.
 */
package com.cymezo.weddingphoto.utils

interface DialogListener {
    fun onConfirm()
    fun onCancel()
}
