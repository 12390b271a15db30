/*
 * Registers a serial-number request and its response handling on a ViewModelDsl for the print
 * path. The request sends key and task_id as a UTF-8 JSON body to getPhotoSerialNumber. A new
 * PrintSnResultHandler is built for each response. It either clears loadingState or passes the
 * returned serial number and isFair to printPlatform.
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
class PrintSnRequestBuilder(
    private val viewModel: PreviewViewModel,
    private val key: String,
    private val taskId: String,
    private val isFair: Boolean
) {
    // 构建SN请求的方法
    fun configurePrintSnRequest(receiver: ViewModelDsl<PhotoSN>) {
        receiver.setRequest {
            requestPrintSn()
        }
        receiver.setOnResponse {
            // Only isFair is passed on; this path carries no payment or free flag.
            PrintSnResultHandler(viewModel, isFair).handlePrintSnResult(it)
        }
    }

    // 实现SN请求的逻辑
    private suspend fun requestPrintSn(): PhotoSN {
        // The body is rebuilt on each call from the key and taskId fixed at construction.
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
