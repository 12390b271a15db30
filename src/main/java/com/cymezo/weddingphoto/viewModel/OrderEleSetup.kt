/*
 * Wires a ViewModelDsl so the result of OrderEleRequest is stored in
 * PreviewViewModel.orderInfoEleBean.
 */
package com.cymezo.weddingphoto.viewModel

import com.cymezo.weddingphoto.data.OrderInfoEleBean
import com.cymezo.weddingphoto.net.model.ViewModelDsl

class OrderEleSetup(private val viewModel: PreviewViewModel) {
    fun setupOrderRequest(receiver: ViewModelDsl<OrderInfoEleBean>) = receiver.run {
        setRequest(OrderEleRequest(viewModel)::setupOrderRequest)
        setOnResponse { viewModel.orderInfoEleBean.value = it }
        // Setting null replaces any earlier order, so observers see the failure instead of a stale
        // value.
        setOnError { viewModel.orderInfoEleBean.value = null; true }
    }
}
