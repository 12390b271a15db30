package com.cymezo.weddingphoto.viewModel

import com.cymezo.weddingphoto.data.PlatformBean
import com.cymezo.weddingphoto.net.model.ViewModelDsl

import okhttp3.RequestBody

/**
 * Sends the given request body for a platform picture key and stores the
 * result in printPlatformPrint.
 */
class PlatformConfigure(
    private val viewModel: OrderViewModel,
    private val requestBody: RequestBody
) : (ViewModelDsl<PlatformBean>) -> Unit {
    override fun invoke(dsl: ViewModelDsl<PlatformBean>): Unit =
        dsl.run {
            setRequest { viewModel.apiService.getPlatformPictureKey(requestBody) }
            setOnResponse { viewModel.printPlatformPrint.value = it }
        }
}
