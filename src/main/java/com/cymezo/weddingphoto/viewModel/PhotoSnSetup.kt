/*
 * Configures a ViewModelDsl that creates an electronic order and then starts payment for it. The
 * request posts serial_number, is_fair and back_number as JSON to createEleOrder. On a 200 code,
 * the returned order_id is stored in mSerialNumber and passed to the Alipay or WeChat payment call
 * that alPay selects.
 */
package com.cymezo.weddingphoto.viewModel

import com.google.gson.JsonObject
import com.cymezo.weddingphoto.data.ConfirmElectronicOrderBean
import com.cymezo.weddingphoto.net.model.ViewModelDsl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * alPay only picks the payment route and is not sent in the order body.
 */
class PhotoSnSetup(private val viewModel: PreviewViewModel, private val serialNumber: String, private val isFair: Boolean, private val alPay: Boolean) {
    fun setupPhotoSnRequest(receiver: ViewModelDsl<ConfirmElectronicOrderBean>) = receiver.run {
        setRequest {
            val param = JsonObject()
            param.addProperty("serial_number", serialNumber)
            param.addProperty("is_fair", isFair)
            param.addProperty("back_number", 0)
            val body = param.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
            viewModel.apiService.createEleOrder(body)
        }
        setOnResponse {
            // A parsed response can still carry a non-200 code; only 200 starts payment, anything
            // else reports failure through promotion.
            if (it.code == 200) {
                viewModel.mSerialNumber = it.order_id
                if (alPay) {
                    viewModel.photoSNAliPay(it.order_id)
                } else {
                    viewModel.photoSNWechart(it.order_id)
                }
            } else {
                viewModel.promotion.value = false
            }
        }
    }
}
