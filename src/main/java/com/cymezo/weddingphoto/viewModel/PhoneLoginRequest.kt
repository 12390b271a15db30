/*
 * Wraps aliyunLogin as a callable suspending object: each call sends the token, with merge set to
 * true, as a JSON body.
 */
package com.cymezo.weddingphoto.viewModel

import com.cymezo.idPhotoVerify.model.bean.apiV2.LoginResultBean
import com.cymezo.weddingphoto.api.ApiService
import com.cymezo.weddingphoto.utils.createJsonBody

class PhoneLoginRequest(
    private val apiService: ApiService, private val token: String
) {

    suspend operator fun invoke() = apiService.aliyunLogin(
        createJsonBody("token" to token, "merge" to true)
    )
}
