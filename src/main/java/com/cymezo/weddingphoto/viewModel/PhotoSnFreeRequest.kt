/*
 * Builds a JSON body for an electronic order that also carries a promotion code, posts it through
 * createEleOrder, and returns the parsed ConfirmElectronicOrderBean. Any exception from the call
 * reaches the caller.
 */
package com.cymezo.weddingphoto.viewModel

import com.google.gson.JsonObject
import com.cymezo.weddingphoto.data.ConfirmElectronicOrderBean
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

suspend fun photoSnFreeRequest(
    viewModel: PreviewViewModel,
    serialNumber: String,
    isFair: Boolean,
    code: String
): ConfirmElectronicOrderBean {
    val param = JsonObject()
    param.addProperty("serial_number", serialNumber)
    param.addProperty("is_fair", isFair)
    param.addProperty("back_number", 0)
    param.addProperty("promotion_code", code)
    // Sent as JSON text with a UTF-8 content type.
    val body = param.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
    return viewModel.apiService.createEleOrder(body)
}
