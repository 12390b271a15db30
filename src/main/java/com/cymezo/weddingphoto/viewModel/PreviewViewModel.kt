package com.cymezo.weddingphoto.viewModel

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.cymezo.weddingphoto.data.AliPayBean
import com.cymezo.weddingphoto.data.BgBitmap
import com.cymezo.weddingphoto.data.OrderIdBean
import com.cymezo.weddingphoto.data.OrderInfoEleBean
import com.cymezo.weddingphoto.data.PrintPlatformBean
import com.cymezo.weddingphoto.data.SerialNumberBean
import com.cymezo.weddingphoto.data.Spec
import com.cymezo.weddingphoto.data.WechatPayBean
import org.koin.java.KoinJavaComponent

class PreviewViewModel : BaseViewModel() {

    val promotion by lazy { MutableLiveData<Boolean>() }
    val aliPayBean by lazy { MutableLiveData<AliPayBean>() }
    val wechatPayBean by lazy { MutableLiveData<WechatPayBean>() }

    val orderInfoEleBean by lazy { MutableLiveData<OrderInfoEleBean>() }

    private val bgBitmap: BgBitmap by KoinJavaComponent.inject(BgBitmap::class.java)

    val printPlatform by lazy { MutableLiveData<Uri.Builder>() }


    /**
     * Both stay empty until a request fills them in; orderId is never written here.
     */
    var mSerialNumber = ""
    var orderId = ""

    // Loads the background picture only once; later calls return early.
    fun getSpec(context: Context) {
        bgBitmap.bg?.let {
            return
        }

        launch<Spec> {
            setRequest { apiService.getWeddingPhotoSpec() }

            setOnResponse {
                if (it.code == 200) {
                    // Glide delivers the bitmap asynchronously. Until onResourceReady runs, bg
                    // stays null, and a second getSpec call in that window fires another request.
                    Glide.with(context)
                        .asBitmap()
                        .load(it.data.spec.background_pic_url[0])
                        .into(object : SimpleTarget<Bitmap>() {
                            override fun onResourceReady(
                                resource: Bitmap,
                                transition: Transition<in Bitmap>?
                            ) {
                                bgBitmap.bg = resource
                            }
                        })
                }
            }
        }
    }

    /**
     * Starts the paid chain makeSN → photoSN → Alipay or WeChat payment. isAlPay picks the payment
     * channel and isFail is passed on to photoSN.
     */
    fun makeSN(key: String, taskId: String, isAlPay: Boolean, isFail: Boolean) {
        launch<SerialNumberBean> {
            setRequest { apiService.makeSN(key, taskId) }

            setOnResponse {
                if (it.code == 200) {
                    photoSN(it.serial_number, isAlPay, isFail)
                }
            }
        }
    }

    fun makeSNFree(key: String, taskId: String, isAlPay: Boolean, code: String) {
        launch<SerialNumberBean> {
            setRequest { apiService.makeSNFree(key, taskId) }

            setOnResponse {
                if (it.code == 200) {
                    photoSNFree(it.serial_number, isAlPay, code)
                }
            }
        }
    }

    fun makeSNPrint(key: String, taskId: String, isAlPay: Boolean) {
        launch<SerialNumberBean> {
            setRequest { apiService.makeSNPrint(key, taskId) }

            setOnResponse {
                if (it.code == 200) {
                    printPlatform(it.serial_number, isAlPay)
                }
            }
        }
    }

    fun orderEle() {
        launch<OrderInfoEleBean> {
            setRequest { apiService.orderEle() }

            setOnResponse {
                // Posted whatever the response code is, so observers must check the code
                // themselves.
                orderInfoEleBean.postValue(it)
            }
        }
    }

    fun photoSNWechart(orderId: String) {
        launch<WechatPayBean> {
            setRequest { apiService.photoSNWechat(orderId) }

            setOnResponse {
                wechatPayBean.postValue(it)
            }
        }
    }

    /**
     * Second step of the paid flow: turns a serial number into an order, then asks for Alipay or
     * WeChat pay parameters on that order id. A non-200 code stops the chain, so no pay LiveData
     * is posted.
     */
    private fun photoSN(serialNumber: String, alPay: Boolean, isFair: Boolean) {
        launch<OrderIdBean> {
            setRequest { apiService.photoSN(serialNumber, isFair) }

            setOnResponse {
                if (it.code == 200) {
                    if (alPay) {
                        photoSNAliPay(it.order_id)
                    } else {
                        photoSNWechart(it.order_id)
                    }
                }
            }
        }
    }

    private fun photoSNAliPay(orderId: String) {
        launch<AliPayBean> {
            setRequest { apiService.photoSNAliPay(orderId) }

            setOnResponse {
                aliPayBean.postValue(it)
            }
        }
    }

    /**
     * The result reaches observers only as a Boolean: true when the code is 200, otherwise false.
     * isFair is forwarded unchanged with the promotion code.
     */
    private fun photoSNFree(serialNumber: String, isFair: Boolean, code: String) {
        launch<OrderIdBean> {
            setRequest { apiService.photoSNFree(serialNumber, isFair, code) }

            setOnResponse {
                promotion.postValue(it.code == 200)
            }
        }
    }


    /**
     * mSerialNumber is stored before the request, so it is set even when the platform call fails
     * or returns a non-200 code.
     */
    private fun printPlatform(serialNumber: String, isOn: Boolean) {
        this.mSerialNumber = serialNumber
        launch<PrintPlatformBean> {
            setRequest { apiService.printPlatform(serialNumber, isOn) }

            setOnResponse {
                if (it.code == 200) {
                    // Posts a Uri.Builder rather than a Uri, so observers can append query
                    // parameters before building the final link.
                    printPlatform.postValue(Uri.parse(it.url).buildUpon())
                }
            }
        }

    }

}
