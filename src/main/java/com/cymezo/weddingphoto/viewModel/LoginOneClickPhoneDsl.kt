/*
 * Builds the one-click phone login on a ViewModelDsl: the request runs PhoneLoginRequest with the
 * token, and each response is posted to loginResultBean.
 */
package com.cymezo.weddingphoto.viewModel

import com.cymezo.idPhotoVerify.model.bean.apiV2.LoginResultBean
import com.cymezo.weddingphoto.net.model.ViewModelDsl

class LoginOneClickPhoneDsl(
    private val viewModel: MainViewModel, private val token: String
) {

    fun setupDsl(dsl: ViewModelDsl<LoginResultBean>) {
        dsl.run {
            dsl.setRequest {
                PhoneLoginRequest(viewModel.apiService, token)()
            }
            dsl.setOnResponse {
                viewModel.loginResultBean.postValue(it)
            }
        }
    }
}
