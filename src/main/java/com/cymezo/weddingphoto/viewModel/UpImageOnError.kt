package com.cymezo.weddingphoto.viewModel

import com.cymezo.weddingphoto.ui.dialog.GifDialog
import com.cymezo.weddingphoto.utils.AppLogger

/**
 * Error handler for the upload-URL request: it closes the loading dialog and shows a toast.
 */
internal object UpImageOnError {
    fun onUpImageError(it: Exception): Boolean {
        GifDialog.getInstance().hideLoading()
        AppLogger.showShortToast("获取文件上传地址失败！")
        // Returns true for every exception.
        return true
    }
}
