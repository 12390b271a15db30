/*
 * Sets up a view model request DSL that first fetches an upload URL and then uploads the bitmap as
 * JPEG bytes through MainViewModel.
 */
package com.cymezo.weddingphoto.viewModel

import android.graphics.Bitmap
import com.cymezo.weddingphoto.data.UpOriginalBean
import com.cymezo.weddingphoto.net.model.ViewModelDsl
import com.cymezo.weddingphoto.utils.ImageUtils
import okhttp3.RequestBody.Companion.toRequestBody

internal class UpImageConfig(private val model: MainViewModel, private val bitmap: Bitmap) : (ViewModelDsl<UpOriginalBean>) -> Unit {
    override fun invoke(receiver: ViewModelDsl<UpOriginalBean>) {
        receiver.run {
            setOnFinally ( UpImageAlwaysTrue )
            // Request headers are passed as a single JSON string
            setRequest { model.apiService.getOriginalOssUrl("{\"App-Key\":\"YOUR_APP_KEY\",\"Client-Type\":\"yyb\",\"Software-Version\":\"1.1.1\",\"Content-Type\":\"application/json\",\"Accept\":\"application/json\"}") }
            // A failure of the URL request goes to UpImageOnError, which closes the loading dialog
            // before the toast.
            setOnError ( UpImageOnError::onUpImageError )
            setOnResponse {
                // The bitmap is encoded only after the URL response arrives, so nothing is
                // compressed if that request fails.
                val bytes = ImageUtils.toJpegBytes(bitmap)
                val requestBody = bytes.toRequestBody()
                model.uploadOriginalImage(it, requestBody)
            }
            setOnStart ( IsRetryAllowed::isRetryAllowed )
        }
    }

}
