/*
 * Posts each WechatPayBean reply, unchanged and unchecked, to viewModel.wechatPayBean; postValue
 * allows calls from any thread.
 */
package com.cymezo.weddingphoto.viewModel

import com.cymezo.weddingphoto.data.WechatPayBean

class PhotoSNWechatOnResponse(private val parent: PhotoSNWechatConfigure): (WechatPayBean) -> Unit {
    override fun invoke(it: WechatPayBean) {
        parent.viewModel.wechatPayBean.postValue(it)
    }
}
