/*
 * Factory object: each invoke() call returns a new, empty MutableLiveData for order info.
 */
package com.cymezo.weddingphoto.viewModel

import androidx.lifecycle.MutableLiveData
import com.cymezo.weddingphoto.data.OrderInfoEleBean

object OrderInfoLiveData : () -> MutableLiveData<OrderInfoEleBean> {
    override fun invoke(): MutableLiveData<OrderInfoEleBean> = MutableLiveData()
}
