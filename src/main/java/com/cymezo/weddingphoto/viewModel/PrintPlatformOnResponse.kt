/*
 * Turns a PlatformBean reply into a print page address. On code 200 it builds a Uri carrying the
 * image, spec, sheet count, token and payment options, and posts the builder to printPlatform. On
 * any other code it closes the loading dialog and shows a toast.
 */
package com.cymezo.weddingphoto.viewModel

import android.net.Uri
import com.cymezo.weddingphoto.AppConfig
import com.cymezo.weddingphoto.data.PlatformBean
import com.cymezo.weddingphoto.utils.AppLogger
import com.cymezo.weddingphoto.utils.LoadingDialogManager

class PrintPlatformOnResponse(private val parent: PreviewPrintPlatformConfigure):
    (PlatformBean) -> Unit {
    override fun invoke(it: PlatformBean) {
        if (it.code == 200) {
            val builder =
                Uri.parse("https://print-service.example/ipd/").buildUpon()
            builder.appendQueryParameter("isMarriage", "isMarriage")
            builder.appendQueryParameter("image_url", it.image_url)
            builder.appendQueryParameter("spec_name", it.spec_name)
            // The sheet count is sent as text; for example, 2 becomes "2".
            builder.appendQueryParameter("sheets_number", it.unit_per_printing.toString())
            // The token joins refreshCode and userToken with a colon, after "Bearer ".
            builder.appendQueryParameter("token", "Bearer " + AppConfig.refreshCode + ":" + AppConfig.userToken)
            builder.appendQueryParameter("payment", "wechat,alipay")
            parent.viewModel.printPlatform.postValue(builder)
        } else {
            LoadingDialogManager.dismissDialog()
            AppLogger.showShortToast("上传图片失败 请稍后重试~~~")
        }
    }

}
