/*
 * Handles a failed upload-URL request by dismissing the loading dialog and showing a short toast.
 */
package com.cymezo.weddingphoto.viewModel

import com.cymezo.weddingphoto.utils.AppLogger
import com.cymezo.weddingphoto.utils.LoadingDialogManager

internal object UpImageOnError {
    fun onUpImageError(it: Exception): Boolean {
        LoadingDialogManager.dismissDialog()
        AppLogger.showShortToast("获取文件上传地址失败！")
        return true
    }
}
