/*
 * Publishes each AliPayBean it receives into the view model's aliPayBean LiveData, replacing any
 * earlier value.
 */
package com.cymezo.weddingphoto.viewModel

import com.cymezo.weddingphoto.data.AliPayBean

internal class PhotoSnAliPayResponse(private val block: PhotoSnAliPayBlock) :
        Function1<AliPayBean, Unit> {
    override fun invoke(it: AliPayBean) {
        block.viewModel.aliPayBean.value = it
    }
}
