package com.cymezo.weddingphoto.viewModel

import com.cymezo.weddingphoto.data.PhotoSN

//处理SN结果的类
class FreeSnResultHandler(
    private val viewModel: PreviewViewModel,
    private val isFair: Boolean,
    private val code: String
) {
    fun handleFreeSnResult(it: PhotoSN) {
        // A non-200 code only turns loading off; photoSNFree is never reached.
        if (it.code != 200) {
            viewModel.loadingState.value = false
            return
        }
        // 处理成功后的逻辑
        viewModel.photoSNFree(it.result.serial_number, isFair, code)
    }
}
