/*
 * Adds a suspending OrderViewModel extension that builds a JSON email body with is_print always
 * false, posts it for orderId through sendOrderEmail and returns the BaseCode reply.
 */
package com.cymezo.weddingphoto.viewModel

import com.google.gson.JsonObject
import com.cymezo.weddingphoto.data.BaseCode

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

suspend fun OrderViewModel.sendEmailRequest(
    mail: String,
    fileName: String,
    mailName: String,
    content: String,
    orderId: String
): BaseCode {
    val body = JsonObject().run {
        addProperty("is_print", false)
        addProperty("user_email", mail)
        addProperty("filename", fileName)
        // If either value is non-empty, both fields are sent: mailName "" with content "hi" gives
        // title "" and content "hi".
        if (mailName.isNotEmpty() || content.isNotEmpty()) {
            add("custom_data", JsonObject().apply {
                addProperty("title", mailName)
                addProperty("content", content)
            })
        }
        this
    }.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
    return apiService.sendOrderEmail(orderId, body)
}
