/*
 * Uploads the image body to the bean's URL and tracks the subscription in the view model's
 * disposables. A 200 response calls onUploadSuccess with the bean's key. Any other response, or a
 * thrown error, dismisses the loading dialog and shows a toast.
 */
package com.cymezo.weddingphoto.viewModel

import com.cymezo.weddingphoto.data.Constants
import com.cymezo.weddingphoto.data.UpOriginalBean
import com.cymezo.weddingphoto.utils.AppLogger
import com.cymezo.weddingphoto.utils.LoadingDialogManager
import io.reactivex.functions.Consumer
import io.reactivex.Observable
import java.util.concurrent.Executors
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response

internal fun MainViewModel.uploadOriginalImage(data: UpOriginalBean, requestBody: RequestBody) {
    val uploadRequest: Observable<Response<ResponseBody>> = apiService.uploadFile( data.url, requestBody)
    // Each call creates a new cached thread pool and passes it to the subscribe helper.
    disposables.add(Constants.subscribeOnNextConsumerAndErrorConsumer(uploadRequest, Executors.newCachedThreadPool(), Consumer<Response<ResponseBody>> { rs ->
        if (rs.code() == 200 && rs.isSuccessful) {
            AppLogger.error( "图片上传成功！")
            onUploadSuccess( data.key)
        } else {
            LoadingDialogManager.dismissDialog()
            AppLogger.showShortToast("图片上传出错，" + rs.errorBody() + "！")
        }
    },  Consumer<Throwable> {
        LoadingDialogManager.dismissDialog()
        AppLogger.showShortToast("图片上传出错，请重试！")
    }))
}
