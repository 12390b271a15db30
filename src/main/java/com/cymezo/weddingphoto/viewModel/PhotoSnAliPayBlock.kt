package com.cymezo.weddingphoto.viewModel

import com.cymezo.weddingphoto.data.AliPayBean
import com.cymezo.weddingphoto.net.model.ViewModelDsl

/**
 * Fills a ViewModelDsl that fetches the Alipay order string for the view model's orderId.
 */
internal class PhotoSnAliPayBlock(
    val viewModel: OrderViewModel
) : (ViewModelDsl<AliPayBean>) -> Unit {
    /**
     * Both the request and the response handler get this block, so both reach the same viewModel.
     */
    override fun invoke(receiver: ViewModelDsl<AliPayBean>) {
        receiver.setRequest(PhotoSnAliPayRequest(this))
        receiver.setOnResponse(PhotoSnAliPayResponse(this))
    }
}
