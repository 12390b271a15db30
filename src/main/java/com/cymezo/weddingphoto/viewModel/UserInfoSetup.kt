/*
 * Configures a ViewModelDsl request that fetches user info through apiService and posts each
 * response, without checking its code, to MainViewModel's userInfoLiveData for observers.
 */
package com.cymezo.weddingphoto.viewModel

import com.cymezo.idPhotoVerify.model.bean.apiV2.UserInfoBean
import com.cymezo.weddingphoto.net.model.ViewModelDsl

internal class UserInfoSetup(private val viewModel: MainViewModel) : (ViewModelDsl<UserInfoBean>) -> Unit {
    override fun invoke(dsl: ViewModelDsl<UserInfoBean>) = setupInfoLoginRequest(dsl)

    private fun setupInfoLoginRequest(dsl: ViewModelDsl<UserInfoBean>) {
        dsl.setRequest {
            viewModel.apiService.getUserInfo()
        }
        dsl.setOnResponse {
            viewModel.userInfoLiveData.postValue(it)
        }
    }
}
