/*
 * Configures a ViewModelDsl request that loads the adverts for the "bottom" position and posts
 * every response, whatever its code, to MainViewModel's bannerLiveData.
 */
package com.cymezo.weddingphoto.viewModel

import com.cymezo.weddingphoto.data.AdverBean
import com.cymezo.weddingphoto.net.model.ViewModelDsl

internal class BannerSetup(private val viewModel: MainViewModel) : (ViewModelDsl<AdverBean>) -> Unit {
    override fun invoke(dsl: ViewModelDsl<AdverBean>) = setupBannerRequest(dsl)

    private fun setupBannerRequest(dsl: ViewModelDsl<AdverBean>) {
        dsl.setRequest {
            viewModel.apiService.getAdver("bottom")
        }
        dsl.setOnResponse {
            viewModel.bannerLiveData.postValue(it)
        }
    }
}
