package com.cymezo.weddingphoto.viewModel

import com.google.gson.JsonObject
import com.cymezo.weddingphoto.data.PlatformBean
import com.cymezo.weddingphoto.net.model.ViewModelDsl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

class PrintPlatformConfigure(val viewModel: PreviewViewModel,
    private val serialNumber: String?,
    private val isOn: Boolean) : (@ParameterName(
        "\$this\$configure") ViewModelDsl<PlatformBean>) -> Unit {
    override fun invoke(receiver: ViewModelDsl<PlatformBean>) {
        configure(receiver)

    }

    fun configure(receiver: ViewModelDsl<PlatformBean>) {
        receiver.setRequest {
            val jsonObject = JsonObject()
            jsonObject.addProperty("serial_number", serialNumber)
            jsonObject.addProperty("is_fair", isOn)
            jsonObject.addProperty("back_number", 0)
            val requestBody = jsonObject.toString().toRequestBody(
                "application/json; charset=utf-8".toMediaTypeOrNull()
            )
            viewModel.apiService().getPlatformPictureKey(requestBody)
        }
        receiver.setOnResponse(PrintPlatformOnResponse(this))
    }

}
