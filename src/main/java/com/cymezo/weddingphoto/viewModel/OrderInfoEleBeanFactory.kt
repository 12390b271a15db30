/*
 * Each invoke creates a new MutableLiveData<OrderInfoEleBean> with no value set. Observers get no
 * callback until a result is assigned.
 */
package com.cymezo.weddingphoto.viewModel

import androidx.lifecycle.MutableLiveData
import com.cymezo.weddingphoto.data.OrderInfoEleBean

internal class OrderInfoEleBeanFactory : Function0<MutableLiveData<OrderInfoEleBean>> {
    companion object {
        val instance = OrderInfoEleBeanFactory()
    }

    override fun invoke(): MutableLiveData<OrderInfoEleBean> {
        return MutableLiveData()
    }
}
