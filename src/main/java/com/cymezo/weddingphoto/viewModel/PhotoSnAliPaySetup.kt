package com.cymezo.weddingphoto.viewModel

import com.cymezo.weddingphoto.data.AliPayBean
import com.cymezo.weddingphoto.net.model.ViewModelDsl

class PhotoSnAliPaySetup(private val viewModel: PreviewViewModel, private val orderId: String) {
    fun setupAliPayRequest(receiver: ViewModelDsl<AliPayBean>) = receiver.run {
        setRequest {
            viewModel.apiService.getAliPay(orderId)
        }
        // Only successful responses update aliPayBean; no error handler is set here.
        setOnResponse {
            viewModel.aliPayBean.value = it
        }
    }
}
