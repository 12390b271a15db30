/*
 * Wires a serial-number request into a ViewModelDsl. configureFreeSnRequest registers
 * requestFreeSn as the suspend request and a new FreeSnResultHandler as the response callback. The
 * request posts key and task_id as a UTF-8 JSON body to getPhotoSerialNumber through the view
 * model's apiService. The handler then either clears loading state or calls photoSNFree.
 */
package com.cymezo.weddingphoto.viewModel

import com.google.gson.JsonObject
import com.cymezo.weddingphoto.data.PhotoSN
import com.cymezo.weddingphoto.net.model.ViewModelDsl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * 免费的，创建一个SN请求的构建器类，
 * 该类封装了构造SN请求的逻辑，使得SN请求的组装过程更加清晰和易于管理。
 */
class FreeSnRequestBuilder(
    private val viewModel: PreviewViewModel,
    private val key: String,
    private val taskId: String,
    private val isFair: Boolean,
    private val code: String
) {
    // 构建SN请求的方法
    fun configureFreeSnRequest(receiver: ViewModelDsl<PhotoSN>) {
        // The lambda is handed to the DSL and is not invoked here.
        receiver.setRequest {
            requestFreeSn()
        }
        receiver.setOnResponse {
            // The handler receives isFair and code, which go on to photoSNFree on success.
            FreeSnResultHandler(viewModel, isFair, code).handleFreeSnResult(it)
        }
    }

    // 实现SN请求的逻辑
    private suspend fun requestFreeSn(): PhotoSN {

        // The body is the same two-field object that the print and SnRequestBuilder paths send.
        val jsonPara = JsonObject().apply {
            addProperty("key", key)
            addProperty("task_id", taskId)
        }
        //把json字符串换成及requestBody对象
        val requestBody =
            jsonPara.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
        return viewModel.apiService.getPhotoSerialNumber(requestBody)
    }
}
