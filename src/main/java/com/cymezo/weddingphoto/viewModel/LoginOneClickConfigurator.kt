/*
 * Sets up a ViewModelDsl for one-click login. The mobile number and token are packed into one JSON
 * object and sent as a UTF-8 JSON body, and the reply is posted to the view model's
 * oneClickLoginResult.
 */
package com.cymezo.weddingphoto.viewModel

import com.google.gson.JsonObject
import com.cymezo.idPhotoVerify.model.bean.apiV2.LoginResultBean
import com.cymezo.weddingphoto.net.model.ViewModelDsl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

class LoginOneClickConfigurator(
    private val viewModel: MainViewModel,
    private val mobile: String,
    private val token: String
) {
    fun configureLoginOneClick(dsl: ViewModelDsl<LoginResultBean>) {
        dsl.setRequest {
            val jsonObject = JsonObject().apply {
                addProperty("mobile", mobile)
                addProperty("token", token)
            }
            val requestBody = jsonObject.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
            viewModel.apiService.oneClickLogin(requestBody)
        }
        // The reply is assigned without checking its code, so observers get failures as well as
        // successes.
        dsl.setOnResponse {
            viewModel.oneClickLoginResult.value = it
        }
    }
}
