/*
 * Wires one ViewModelDsl call for WechatPayBean: the request asks
 * viewModel.apiService.getWechatPay for the stored orderId, and PhotoSNWechatOnResponse handles
 * the reply through this object's viewModel.
 */
package com.cymezo.weddingphoto.viewModel

import com.cymezo.weddingphoto.data.WechatPayBean
import com.cymezo.weddingphoto.net.model.ViewModelDsl

class PhotoSNWechatConfigure(val viewModel: PreviewViewModel,
    private val orderId: String) : (ViewModelDsl<WechatPayBean>) -> Unit {
    override fun invoke(receiver: ViewModelDsl<WechatPayBean>) {
        configure(receiver)

    }

    fun configure(receiver: ViewModelDsl<WechatPayBean>) {
        receiver.setRequest {
            viewModel.apiService.getWechatPay(orderId)
        }
        receiver.setOnResponse(PhotoSNWechatOnResponse(this))
    }

}
