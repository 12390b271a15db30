/*
 * Holds the order screen's LiveData outputs and starts most order requests by passing apiDSL a
 * helper object built with this view model. Each helper receives the view model itself, so it can
 * read inputs such as orderId and post results into these fields, as DelOrderResult does with
 * delSuccess. downPhoto works differently. It launches a coroutine that builds an RxJava chain to
 * download and save each URL on the io scheduler. It then reports a single Boolean through
 * downSuccess on the main thread.
 */
package com.cymezo.weddingphoto.viewModel

import android.content.Context
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.cymezo.weddingphoto.data.AliPayBean
import com.cymezo.weddingphoto.data.BaseCode
import com.cymezo.weddingphoto.data.OrderInfoEleBean
import com.cymezo.weddingphoto.data.OrderListInfoEleBean
import com.cymezo.weddingphoto.data.PlatformBean
import com.cymezo.weddingphoto.net.handler.Request
import com.cymezo.weddingphoto.utils.AppLogger
import com.cymezo.weddingphoto.utils.ImageUtils
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import java.util.ArrayList
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import okhttp3.RequestBody

class OrderViewModel : BaseViewModel() {

    /**
     * Each LiveData is created on first access and receives values through postValue, so observers
     * see only the most recent result.
     */
    val promotion: MutableLiveData<OrderListInfoEleBean> by lazy { MutableLiveData<OrderListInfoEleBean>() }
    val printPlatform: MutableLiveData<Uri.Builder> by lazy { MutableLiveData<Uri.Builder>() }
    val printPlatformPrint: MutableLiveData<PlatformBean> by lazy { MutableLiveData<PlatformBean>() }
    val downSuccess: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }
    val sendSuccess: MutableLiveData<BaseCode> by lazy { MutableLiveData<BaseCode>() }
    val delSuccess: MutableLiveData<Boolean> by lazy { MutableLiveData<Boolean>() }
    val aliPayBean: MutableLiveData<AliPayBean> by lazy { MutableLiveData<AliPayBean>() }
    val orderInfoEleBean: MutableLiveData<OrderInfoEleBean> by lazy { MutableLiveData<OrderInfoEleBean>() }
    /**
     * Stays empty until photoSNAliPay assigns it.
     */
    var orderId = ""

    fun getOrders() {
        apiDSL(GetOrdersBlock(this))
    }

    fun orderEle() {
        apiDSL(OrderEleBlock(this))
    }

    fun photoSNAliPay(order_Id: String) {
        // Stored on the view model so PhotoSnAliPayRequest can read it; a later call replaces the
        // value.
        orderId = order_Id
        apiDSL(PhotoSnAliPayBlock(this))
    }

    fun platform(requestBody: RequestBody) {
        apiDSL(PlatformConfigure(this, requestBody))
    }

    fun printPlatform(serialNumber: String, isFair: Boolean) {
        apiDSL(PrintPlatformConfigure(this, serialNumber, isFair))
    }

    /**
     * SendEmailDsl takes its arguments in a different order (mail, fileName, mailName, content,
     * orderId), so keep both lists in step when changing either.
     */
    fun sendEmail(orderId: String, mail: String, mailName: String, fileName: String, content: String) {
        apiDSL(SendEmailDsl(this, mail, fileName, mailName, content, orderId))
    }

    fun delOrder(orderId: String) {
        apiDSL(DelOrderBlock(this, orderId))
    }

    /**
     * The returned Job ends once the subscription is set up, because the downloads then continue
     * on the Rx schedulers independently of it.
     */
    fun downPhoto(urlArray: ArrayList<String>, orderId: String, context: Context): Job {
        return viewModelScope.launch {
            try {
                // Starts false for an empty list, so onComplete then posts false without
                // downloading anything; for ["a", "b"] it starts true.
                var success = urlArray.isNotEmpty()
                // map handles the URLs one after another, in list order, on a single io thread.
                Observable.fromIterable(urlArray).map(object : Function<String, String> {
                    override fun apply(url: String): String {
                        Request.creatUposs().downloadFile(url).execute().body()?.close()
                        // The body is fetched by a second execute of the same URL, so each URL is
                        // requested twice; the first response is closed unread.
                        val responseBody = Request.creatUposs().downloadFile(url).execute().body()
                        // saves each downloaded image under a timestamped file name and returns its path
                        return ImageUtils.saveImage(responseBody, System.currentTimeMillis().toString() + orderId + ".jpg", context)
                    }
                }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(object : Observer<String> {
                    override fun onSubscribe(d: Disposable) {}
                    override fun onNext(path: String) {
                        // An empty path for any URL makes the whole download fail.
                        if (path == "") success = false
                        AppLogger.debug("path: $path")
                    }

                    // An exception from any download or save ends the stream here, so later URLs
                    // are not fetched.
                    override fun onError(e: Throwable) {
                        downSuccess.postValue(false)
                        AppLogger.showShortToast("下载失败,请重试！")
                    }

                    // Reached only if every URL mapped without an exception. It posts true unless
                    // some saved path came back empty.
                    override fun onComplete() {
                        downSuccess.postValue(success)
                        AppLogger.debug("onComplete")
                    }
                })
            } catch (e: Exception) {
                // Only catches failures thrown while the chain is being built and subscribed;
                // errors during the downloads arrive in onError instead.
                downSuccess.postValue(false)
                AppLogger.showShortToast("下载失败,请重试！")
            }
        }
    }
}
