/*
 * Turns a PhotoSN response into the next step. Code 200 calls photoSN with the serial number and
 * both flags; any other code clears loadingState.
 */
package com.cymezo.weddingphoto.viewModel

import com.cymezo.weddingphoto.data.PhotoSN

//处理SN结果的类
class SnResultHandler(
    private val viewModel: PreviewViewModel,
    private val isAlPay: Boolean,
    private val isFair: Boolean
) {
    fun handleSnResult(it: PhotoSN) {
        if (it.code != 200) {
            viewModel.loadingState.value = false
            return
        }
        // 处理成功后的逻辑
        viewModel.photoSN(it.result.serial_number, isAlPay, isFair)
    }
}
