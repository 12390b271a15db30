package com.cymezo.weddingphoto.viewModel

import com.cymezo.weddingphoto.data.AliPayBean
import com.cymezo.weddingphoto.net.model.ViewModelDsl

/**
 * Configures a ViewModelDsl call that fetches an Alipay request and hands the result to
 * aliPayBean.
 */
class PhotoSNAliPayConfigure(
    private val viewModel: OrderViewModel
) : (ViewModelDsl<AliPayBean>) -> Unit {
    override fun invoke(dsl: ViewModelDsl<AliPayBean>): Unit = dsl.run {
        setRequest { viewModel.apiService.getAliPay(viewModel.orderId) }
        setOnResponse { viewModel.aliPayBean.value = it }
    }
}
