/*
 * Every call returns a fresh, empty MutableLiveData<WechatPayBean>, so two calls through instance
 * give two separate LiveData objects.
 */
package com.cymezo.weddingphoto.viewModel

import androidx.lifecycle.MutableLiveData
import com.cymezo.weddingphoto.data.WechatPayBean

class WechatPayBeanLiveData : () -> MutableLiveData<WechatPayBean> {
    override fun invoke(): MutableLiveData<WechatPayBean> {
        return MutableLiveData()
    }

    companion object {
        val instance = WechatPayBeanLiveData()
    }
}
