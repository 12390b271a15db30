/*
 * A zero-argument function object that creates a new, empty MutableLiveData for product responses
 * on each call.
 */
package com.cymezo.weddingphoto.viewModel

import androidx.lifecycle.MutableLiveData
import com.cymezo.weddingphoto.data.ProductResponse

object ProductResponseLiveDataInitializer : () -> MutableLiveData<ProductResponse> {
    override fun invoke(): MutableLiveData<ProductResponse> = MutableLiveData<ProductResponse>()
}
