package com.cymezo.weddingphoto.viewModel

import com.cymezo.weddingphoto.data.PhotoSN

//处理SN结果的类
class PrintSnResultHandler(private val viewModel: PreviewViewModel, private val isFair: Boolean) {
    fun handlePrintSnResult(it: PhotoSN) {
        // On a non-200 code loading is turned off and printPlatform is skipped.
        if (it.code != 200) {
            viewModel.loadingState.value = false
            return
        }

        viewModel.printPlatform(it.result.serial_number, isFair)
    }
}
