/*
 * Serves as a function object wherever a MaterialDialog callback is expected; cancelling the
 * update only writes a debug log.
 */
package com.cymezo.weddingphoto.ui.activity

import com.afollestad.materialdialogs.MaterialDialog
import com.cymezo.weddingphoto.utils.AppLogger

internal object UpdateCancelledHandler : (MaterialDialog) -> Unit {
    override fun invoke(dialog: MaterialDialog) {
        onUpdateCancelled(dialog)
    }

    fun onUpdateCancelled(dialog: MaterialDialog) {
        AppLogger.debug("您取消了更新~~~")
    }
}
