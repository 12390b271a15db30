/*
 * A suspending request that fetches an AliPayBean for the view model's orderId. The id is read
 * when the request runs, not when it is built.
 */
package com.cymezo.weddingphoto.viewModel

import com.cymezo.weddingphoto.data.AliPayBean

internal class PhotoSnAliPayRequest(private val block: PhotoSnAliPayBlock) : suspend () -> AliPayBean {
    override suspend fun invoke(): AliPayBean {
        return block.viewModel.apiService.getAliPay(block.viewModel.orderId)
    }
}
