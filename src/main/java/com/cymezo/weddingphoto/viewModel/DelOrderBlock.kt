/*
 * Sets up a ViewModelDsl call that deletes the order with the given orderId through the view
 * model's apiService. A fresh DelOrderResult built on the same view model handles the response.
 */
package com.cymezo.weddingphoto.viewModel

import com.cymezo.weddingphoto.data.BaseCode
import com.cymezo.weddingphoto.net.model.ViewModelDsl

internal class DelOrderBlock(
    private val viewModel: OrderViewModel,
    private val orderId: String
) : (ViewModelDsl<BaseCode>) -> Unit {
    override fun invoke(receiver: ViewModelDsl<BaseCode>) {
        requestDelete(receiver)
    }

    fun requestDelete(receiver: ViewModelDsl<BaseCode>) {
        receiver.setRequest {
            viewModel.apiService.deleteEleOrder(orderId)
        }
        // A new handler is built every time this runs.
        receiver.setOnResponse(DelOrderResult(viewModel))
    }

}
