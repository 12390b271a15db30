/*
 * Suspends on apiService.getEleOrder with the view model's current mSerialNumber and returns the
 * OrderInfoEleBean.
 */
package com.cymezo.weddingphoto.viewModel

import com.cymezo.weddingphoto.data.OrderInfoEleBean

class OrderEleRequest(private val viewModel: PreviewViewModel) {

    suspend fun setupOrderRequest(): OrderInfoEleBean {
        return viewModel.apiService.getEleOrder(viewModel.mSerialNumber)

    }
}
