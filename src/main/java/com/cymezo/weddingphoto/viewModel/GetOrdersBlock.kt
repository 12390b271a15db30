/*
 * Sets up a ViewModelDsl call that loads the order list from the view model's apiService. The
 * resulting OrderListInfoEleBean is then published into viewModel.promotion.
 */
package com.cymezo.weddingphoto.viewModel

import com.cymezo.weddingphoto.data.OrderListInfoEleBean
import com.cymezo.weddingphoto.net.model.ViewModelDsl

internal class GetOrdersBlock(
    private val viewModel: OrderViewModel
) : (ViewModelDsl<OrderListInfoEleBean>) -> Unit {
    override fun invoke(receiver: ViewModelDsl<OrderListInfoEleBean>) {
        requestOrders(receiver)
    }

    fun requestOrders(receiver: ViewModelDsl<OrderListInfoEleBean>) {
        receiver.setRequest {
            viewModel.apiService.listEleOrders()
        }
        receiver.setOnResponse {
            // This replaces any earlier list. LiveData's value setter must run on the main thread.
            viewModel.promotion.value = it
        }
    }

}
