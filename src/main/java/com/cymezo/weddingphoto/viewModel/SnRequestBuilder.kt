/*
 * Sets up a serial-number flow on a ViewModelDsl. setRequest gets requestSn, which posts key and
 * task_id as JSON to getPhotoSerialNumber. setOnResponse gets an SnResultHandler. Unlike the print
 * and free builders, this one also carries isAlPay, which reaches photoSN only when the response
 * code is 200.
 */
package com.cymezo.weddingphoto.viewModel

import com.google.gson.JsonObject
import com.cymezo.weddingphoto.data.PhotoSN
import com.cymezo.weddingphoto.net.model.ViewModelDsl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * 创建一个SN请求的构建器类，
 * 该类封装了构造SN请求的逻辑，使得SN请求的组装过程更加清晰和易于管理。
 */
class SnRequestBuilder(
    private val viewModel: PreviewViewModel,
    private val key: String,
    private val taskId: String,
    private val isAlPay: Boolean,
    private val isFair: Boolean
) {
    // 构建SN请求的方法
    fun configureSnRequest(receiver: ViewModelDsl<PhotoSN>) {
        receiver.setRequest {
            requestSn()
        }
        receiver.setOnResponse {
            // A fresh handler per response carries this builder's isAlPay and isFair flags into
            // the success path.
            SnResultHandler(viewModel, isAlPay, isFair).handleSnResult(it)
        }
    }

    // 实现SN请求的逻辑
    private suspend fun requestSn(): PhotoSN {
        val jsonPara = JsonObject().apply {
            addProperty("key", key)
            addProperty("task_id", taskId)
        }
        //把json字符串换成及requestBody对象
        val requestBody =
            jsonPara.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
        // Any exception from the service call propagates out of this suspend function to whatever
        // runs the DSL request.
        return viewModel.apiService.getPhotoSerialNumber(requestBody)
    }

}
