/*
 * Sets up a ViewModelDsl that sends the credential as a UTF-8 JSON body to the account-bind
 * endpoint. It then posts the reply to the view model's loginBindResult.
 */
package com.cymezo.weddingphoto.viewModel

import com.google.gson.JsonObject
import com.cymezo.weddingphoto.data.BaseCode
import com.cymezo.weddingphoto.net.model.ViewModelDsl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

class LoginBindConfigurator(
    private val viewModel: MainViewModel,
    private val credential: String
) {
    fun configureLoginBind(dsl: ViewModelDsl<BaseCode>) {
        dsl.setRequest {
            val jsonObject = JsonObject().apply {
                addProperty("credential", credential)
            }
            val requestBody = jsonObject.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
            viewModel.apiService.bindAccount(requestBody)
        }
        // Every reply is posted as it is, with no check of its code, so observers must judge
        // success themselves.
        dsl.setOnResponse {
            viewModel.loginBindResult.value = it
        }
    }
}
