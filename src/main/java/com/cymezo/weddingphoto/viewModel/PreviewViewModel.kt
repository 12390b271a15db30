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
import com.cymezo.weddingphoto.data.OrderInfoEleBean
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
     * Stays empty until a request fills it in.
     */
    var mSerialNumber = ""

    // Loads the background picture only once; later calls return early.
    fun getSpec(context: Context) {
        bgBitmap.bg?.let {
            return
        }

        apiDSL<Spec> {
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
     * channel and isFair is passed on to photoSN.
     */
    fun makeSN(key: String, taskId: String, isAlPay: Boolean, isFair: Boolean) {
        apiDSL(SnRequestBuilder(this, key, taskId, isAlPay, isFair)::configureSnRequest)
    }

    fun makeSNFree(key: String, taskId: String, isFair: Boolean, code: String) {
        apiDSL(FreeSnRequestBuilder(this, key, taskId, isFair, code)::configureFreeSnRequest)
    }

    fun makeSNPrint(key: String, taskId: String, isFair: Boolean) {
        apiDSL(PrintSnRequestBuilder(this, key, taskId, isFair)::configurePrintSnRequest)
    }

    fun orderEle() {
        apiDSL(OrderEleSetup(this)::setupOrderRequest)
    }

    fun photoSNWechart(orderId: String) {
        apiDSL(PhotoSNWechatConfigure(this, orderId))
    }

    /**
     * Second step of the paid flow: turns a serial number into an order, then asks for Alipay or
     * WeChat pay parameters on that order id. A non-200 code stops the chain and posts false to
     * promotion; no pay request is made.
     */
    fun photoSN(serialNumber: String, alPay: Boolean, isFair: Boolean) {
        apiDSL(PhotoSnSetup(this, serialNumber, isFair, alPay)::setupPhotoSnRequest)
    }

    fun photoSNAliPay(orderId: String) {
        apiDSL(PhotoSnAliPaySetup(this, orderId)::setupAliPayRequest)
    }

    /**
     * A non-200 code reaches observers as false on promotion; on 200 the order id is kept in
     * mSerialNumber and orderEle loads the order. isFair is forwarded unchanged with the promotion
     * code.
     */
    fun photoSNFree(serialNumber: String, isFair: Boolean, code: String) {
        apiDSL(PhotoSNFreeConfigure(this, serialNumber, isFair, code))
    }


    /**
     * mSerialNumber is stored before the request, so it is set even when the platform call fails
     * or returns a non-200 code.
     */
    fun printPlatform(serialNumber: String, isFair: Boolean) {
        this.mSerialNumber = serialNumber
        apiDSL(PreviewPrintPlatformConfigure(this, serialNumber, isFair))

    }

}
