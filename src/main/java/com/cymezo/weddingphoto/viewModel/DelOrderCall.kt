/*
 * Invoking an instance suspends while the view model's apiService deletes the stored order id,
 * then returns the BaseCode reply.
 */
package com.cymezo.weddingphoto.viewModel

import com.cymezo.weddingphoto.data.BaseCode

class DelOrderCall(private val viewModel: OrderViewModel, private val orderId: String) {

    suspend operator fun invoke(): BaseCode {
        return viewModel.apiService.deleteEleOrder(orderId)
    }
}
