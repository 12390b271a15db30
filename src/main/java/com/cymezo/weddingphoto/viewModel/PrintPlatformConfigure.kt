/*
 * Configures ViewModelDsl calls that post a JSON body with serial_number, is_fair and back_number
 * to getPlatformPictureKey. For OrderViewModel, PrintPlatformConfigure turns a reply with code 200
 * into a Uri.Builder for the print page and publishes it on printPlatform. Any other code
 * dismisses the loading dialog and shows a short toast. PreviewPrintPlatformConfigure sends the
 * same body for PreviewViewModel and hands the reply to PrintPlatformOnResponse.
 */
package com.cymezo.weddingphoto.viewModel

import android.net.Uri

import com.google.gson.JsonObject
import com.cymezo.weddingphoto.AppConfig
import com.cymezo.weddingphoto.data.PlatformBean
import com.cymezo.weddingphoto.net.model.ViewModelDsl
import com.cymezo.weddingphoto.utils.AppLogger
import com.cymezo.weddingphoto.utils.LoadingDialogManager

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * serialNumber may be null, and Gson's addProperty then stores JSON null, so the body carries
 * "serial_number":null.
 */
class PrintPlatformConfigure(
    private val viewModel: OrderViewModel,
    private val serialNumber: String?,
    private val isFair: Boolean
) : (ViewModelDsl<PlatformBean>) -> Unit {
    override fun invoke(dsl: ViewModelDsl<PlatformBean>): Unit =
        dsl.run {
            setRequest {
                val requestBody = JsonObject().apply {
                    addProperty("serial_number", serialNumber)
                    addProperty("is_fair", isFair)
                    // back_number is always sent as 0, the same as in the preview variant below.
                    addProperty("back_number", 0)
                }.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
                viewModel.apiService.getPlatformPictureKey(requestBody)
            }

            setOnResponse {
                // Only code 200 publishes, so on failure printPlatform keeps its old value and its
                // observers are not triggered.
                if (it.code == 200) {
                    val build =
                        Uri.parse("https://idp.print-service.example/ipd/").buildUpon().apply {
                            appendQueryParameter("isMarriage",  "isMarriage")
                            appendQueryParameter("image_url", it.image_url)
                            appendQueryParameter("spec_name", it.spec_name)
                            appendQueryParameter("sheets_number", it.unit_per_printing.toString())
                            // The token is read from AppConfig when the reply arrives and has the
                            // form "Bearer refreshCode:userToken".
                            appendQueryParameter("token", "Bearer ${AppConfig.refreshCode}:${AppConfig.userToken}")
                            appendQueryParameter("payment", "wechat,alipay")
                        }
                    // This publishes the unbuilt Uri.Builder, so observers can still add
                    // parameters before calling build().
                    viewModel.printPlatform.value = build
                } else {
                    LoadingDialogManager.dismissDialog()
                    AppLogger.showShortToast("上传图片失败 请稍后重试~~~")
                }
            }
        }
}

/**
 * The same print platform request for PreviewViewModel; PrintPlatformOnResponse handles the reply.
 */
class PreviewPrintPlatformConfigure(val viewModel: PreviewViewModel,
    private val serialNumber: String?,
    private val isFair: Boolean) : (ViewModelDsl<PlatformBean>) -> Unit {
    /**
     * invoke only delegates, so configure can also be called directly with a DSL receiver.
     */
    override fun invoke(receiver: ViewModelDsl<PlatformBean>) {
        configure(receiver)

    }

    fun configure(receiver: ViewModelDsl<PlatformBean>) {
        receiver.setRequest {
            val jsonObject = JsonObject()
            jsonObject.addProperty("serial_number", serialNumber)
            jsonObject.addProperty("is_fair", isFair)
            jsonObject.addProperty("back_number", 0)
            // toMediaTypeOrNull returns null only for a malformed type; this literal parses, so
            // the body matches the one in PrintPlatformConfigure.
            val requestBody = jsonObject.toString().toRequestBody(
                "application/json; charset=utf-8".toMediaTypeOrNull()
            )
            viewModel.apiService.getPlatformPictureKey(requestBody)
        }
        // The reply handler is given this configurer instance instead of an inline lambda.
        receiver.setOnResponse(PrintPlatformOnResponse(this))
    }

}
