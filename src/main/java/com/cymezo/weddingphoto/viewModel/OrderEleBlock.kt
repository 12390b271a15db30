package com.cymezo.weddingphoto.viewModel

import com.cymezo.weddingphoto.data.OrderInfoEleBean
import com.cymezo.weddingphoto.net.model.ViewModelDsl

internal class OrderEleBlock(
    private val viewModel: OrderViewModel
) : (ViewModelDsl<OrderInfoEleBean>) -> Unit {
    override fun invoke(receiver: ViewModelDsl<OrderInfoEleBean>) {
        requestOrderEle(receiver)
    }

    /**
     * The order id is read inside the request lambda, so it is whatever orderId holds when
     * the request runs, not when the block is built.
     */
    fun requestOrderEle(receiver: ViewModelDsl<OrderInfoEleBean>) {
        receiver.setRequest {
            viewModel.apiService.getEleOrder(viewModel.orderId)
        }
        receiver.setOnResponse {
            viewModel.orderInfoEleBean.value = it
        }
        // On failure clear the order info and mark the error as handled
        receiver.setOnError {
            // Writing null tells observers the earlier order info is stale rather than keeping it.
            viewModel.orderInfoEleBean.value = null
            // Returning true marks the error as handled.
            true
        }
    }

}
