/*
 * Sets up a ViewModelDsl that asks the view model's API service for a "share_promo_code" grant. On
 * a good reply, it stores the result in the view model and in AppPreferences, and logs the sizes
 * of the cached list, the saved preferences and the new result.
 */
package com.cymezo.weddingphoto.viewModel

import com.cymezo.weddingphoto.data.GrantData
import com.cymezo.weddingphoto.net.model.ViewModelDsl
import com.cymezo.weddingphoto.utils.AppLogger
import com.cymezo.weddingphoto.utils.AppPreferences

class GrantConfigurator(
    private val viewModel: MainViewModel,
    private val cacheGround: List<*>
) {
    fun configureGrant(dsl: ViewModelDsl<GrantData>) {
        dsl.setRequest { viewModel.apiService.grantPromoCode("share_promo_code") }
        dsl.setOnResponse { response ->
            AppLogger.error("sfy::" + response.toString())
            // Only a 200 code with a non-null, non-empty result is stored. Any other reply leaves
            // the earlier grant result and preferences as they were.
            if (response.code == 200 && !response.result.isNullOrEmpty()) {
                viewModel.grantResult.result = response.result

                AppPreferences().setGrantResults(viewModel.grantResult.result!!)

                AppLogger.error("sfy::" + "ssssssssssssssGGGG333${cacheGround.size}")
                AppLogger.error("sfy::" + "ssssssssssssssGGGG444${AppPreferences().getGrantResults().size}")
                AppLogger.error("sfy::" + "ssssssssssssss33333333${viewModel.grantResult.result?.size}")
            }
        }
    }
}
