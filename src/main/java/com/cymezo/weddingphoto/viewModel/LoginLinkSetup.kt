/*
 * Configures a ViewModelDsl request for the login switch and, when the response code is 200,
 * stores the returned url on MainViewModel's loginLiveData.
 */
package com.cymezo.weddingphoto.viewModel

import com.cymezo.weddingphoto.data.PhotographyBean
import com.cymezo.weddingphoto.net.model.ViewModelDsl

internal class LoginLinkSetup(private val viewModel: MainViewModel) : (ViewModelDsl<PhotographyBean>) -> Unit {
    override fun invoke(dsl: ViewModelDsl<PhotographyBean>) = configure(dsl)

    private fun configure(dsl: ViewModelDsl<PhotographyBean>) {
        dsl.setRequest {
            viewModel.apiService.getLoginSwitch()
        }
        dsl.setOnResponse {
            // Any other code keeps the previous url.
            if (it.code == 200) {
                viewModel.loginLiveData.url = it.url
            }
        }
    }
}
