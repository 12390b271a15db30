package com.cymezo.weddingphoto.viewModel

import com.cymezo.weddingphoto.data.Constants
import com.cymezo.weddingphoto.data.UpOriginalBean
import com.cymezo.weddingphoto.ui.dialog.GifDialog
import com.cymezo.weddingphoto.utils.AppLogger
import io.reactivex.functions.Consumer
import io.reactivex.z
import java.util.concurrent.Executors
import okhttp3.b0
import okhttp3.d0
import retrofit2.Response

/**
 * Uploads the original image to data.url; on success data.key is passed on to onUploadSuccess.
 */
internal fun MainViewModel.uploadOriginalImage(data: UpOriginalBean, requestBody: b0) {
    val uploadRequest: z<Response<d0>> = apiService.uploadFile( data.url, requestBody)
    // Each call creates a new cached thread pool for this one subscription.
    disposables.c(Constants.subscribeOnNextConsumerAndErrorConsumer(uploadRequest, Executors.newCachedThreadPool(), Consumer<Response<d0>> { rs ->
        if (rs.code() == 200 && rs.isSuccessful) {
            AppLogger.error( "图片上传成功！")
            onUploadSuccess( data.key)
        } else {
            GifDialog.getInstance().dismissDialog()
            // The toast shows errorBody's string form, not the response text.
            AppLogger.showShortToast("图片上传出错，" + rs.errorBody() + "！")
        }
    },  Consumer<Throwable> {
        GifDialog.getInstance().dismissDialog()
        AppLogger.showShortToast("图片上传出错，请重试！")
    }))
}
