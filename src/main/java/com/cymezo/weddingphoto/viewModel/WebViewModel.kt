/*
 * Exposes two LiveData streams for a screen that exports personal info and saves photos. getVer
 * fetches a TaskCode, and downLoadFile hands a spreadsheet URL to the system DownloadManager,
 * reporting through toasts. downPhoto fetches each photo URL in turn on an IO thread, saves it,
 * and posts an overall result to downSuccess.
 */
package com.cymezo.weddingphoto.viewModel

import android.annotation.SuppressLint
import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.cymezo.weddingphoto.R
import com.cymezo.weddingphoto.data.TaskCode
import com.cymezo.weddingphoto.net.handler.Request
import com.cymezo.weddingphoto.net.model.ApiSchedulers
import com.cymezo.weddingphoto.utils.AppLogger
import com.cymezo.weddingphoto.utils.ImageUtils
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.concurrent.Callable
import kotlinx.coroutines.launch

@SuppressLint("CheckResult")
class WebViewModel : BaseViewModel() {
    /**
     * Holds the subscription created by downLoadFile.
     */
    private var mCompositeDisposable = CompositeDisposable()
    val taskCode by lazy { MutableLiveData<TaskCode>() }
    /**
     * Posted false on any photo failure, otherwise the completion result from downPhoto.
     */
    val downSuccess by lazy { MutableLiveData<Boolean>() }//下载成功

    /**
     * Passes apiDSL the exportPersonalInfo request and a handler that posts the returned TaskCode
     * to taskCode.
     */
    fun getVer() {
        apiDSL<TaskCode> {
            setRequest {
                apiService.exportPersonalInfo()
            }
            setOnResponse { taskCode.postValue(it) }
        }
    }

    fun downLoadFile(url: String, context: Context) {
        // Success here means only that DownloadManager accepted the request, not that the file has
        // finished downloading.
        mCompositeDisposable.add(
            Observable.fromCallable(DownloadTask(context, url))
                .compose(ApiSchedulers.schedulerTransformer())
                .subscribe(
                    SaveSuccessConsumer,
                    SaveErrorConsumer
                )
        )
    }

    /**
     * Wraps the enqueue so that fromCallable can run it and send any exception to
     * SaveErrorConsumer.
     */
    private class DownloadTask(private val context: Context, private val url: String) :
        Callable<Unit> {
        private fun enqueueDownload() {
            val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE)
                    as DownloadManager

            val request = DownloadManager.Request(Uri.parse(url))
            with(request) {
                // Together with the roaming flag below, this keeps the download to Wi-Fi only.
                setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI)
                setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                setTitle("下载")
                setDescription("个人信息正在下载")
                setAllowedOverRoaming(false)
                // 下载文件的保存目录：
                setDestinationInExternalPublicDir(
                     Environment.DIRECTORY_PICTURES,
                    "${context.getString(R.string.app_name)}个人信息.xls"
                )

            }
            // The returned download id is not kept, so progress is not tracked here.
            downloadManager.enqueue(request)
        }

        override fun call() {
            enqueueDownload()
        }
    }

    private object SaveErrorConsumer : Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            AppLogger.showSuccessToast("个人信息保存失败")
        }
    }

    private object SaveSuccessConsumer : Consumer<Unit> {
        override fun accept(q: Unit) {
            AppLogger.showSuccessToast("个人信息已存放Pictures文件目录下")
        }

    }

    //下载图片
    fun downPhoto(urlArray: ArrayList<String>, context: Context) = viewModelScope.launch {
        // Becomes true once any photo is saved, so onComplete can tell an empty list from a real
        // download.
        var isSuccessDown=false

        // URLs are handled one at a time in list order; an exception for one URL ends the stream
        // through onError, so later URLs are not fetched.
        Observable.fromIterable(urlArray)
            .map(object :Function<String, String>{
                override fun apply(url: String): String {
                    Request.creatUposs().downloadFile(url).execute()
                    val response = Request.creatUposs().downloadFile(url).execute()
                    // The file is named from the current time in milliseconds, and a null body
                    // throws here and ends in onError.
                    return ImageUtils.saveImage(
                        response.body()!!,
                        "${System.currentTimeMillis()}.jpg",
                        context
                    )
                }

            })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object:Observer<String>{
                override fun onError(e: Throwable) {
                   downSuccess.postValue(false)
                    AppLogger.showShortToast("下载失败,请重试！")
                }

                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(path: String) {
                    isSuccessDown=true
                    AppLogger.debug("path: $path")
                }

                override fun onComplete() {
                    // An empty urlArray completes with no onNext, so false is posted.
                    downSuccess.postValue(isSuccessDown)
                    AppLogger.debug("onComplete")
                }

            })
    }
}
