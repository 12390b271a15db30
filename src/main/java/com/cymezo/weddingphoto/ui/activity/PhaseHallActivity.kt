/*
 * Hosts a web page in a WebView and links it to native code and the WeChat SDK for payment, login,
 * image sharing and poster saving. The page calls the activity's @JavascriptInterface methods
 * through the name "android". Payment and login results arrive as local broadcasts. The two inner
 * receivers pass them back to the page by loading javascript: URLs that call functions on
 * androidCallBack. initUI registers both receivers before the first page load, and onDestroy
 * unregisters them, so the two calls must come in that order.
 */
package com.cymezo.weddingphoto.ui.activity

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.cymezo.weddingphoto.IDApplication
import com.cymezo.weddingphoto.R
import com.cymezo.weddingphoto.net.handler.Request
import com.cymezo.weddingphoto.ui.base.BaseActivity
import com.cymezo.weddingphoto.utils.AppLogger
import com.cymezo.weddingphoto.utils.ImageUtils
import com.cymezo.weddingphoto.utils.LoadingDialogManager
import com.cymezo.weddingphoto.utils.MarketLauncher
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_payrule.*

/**
 * WebView
 */
class PhaseHallActivity: BaseActivity() {

    // Set once in initUI, either from the "url" intent extra or from the built-in default address.
    private var webUrl: String?= null

    // Created with the activity so that initWebView can attach the same instance to the WebView.
    private val webViewClient = WebViewHandler()

    private val webChromeClient = WebChromeHandler()

    // Stays null until initUI runs; onDestroy dereferences it with !!, so it relies on initUI
    // having been called.
    private var wechatPayReceiver: WechatPayReceiver?= null

    private var weChatLoginReceiver:WechatLoginReceiver?= null

    override fun initEvent() = Unit

    override fun getView() = R.layout.activity_payrule

    override fun initUI() {
        wechatPayReceiver = WechatPayReceiver()
        // Registered before the page loads, so a payment result broadcast while the page is open
        // is not missed.
        LocalBroadcastManager.getInstance(this).registerReceiver(wechatPayReceiver!!, IntentFilter("wechat_payment_action"))
        weChatLoginReceiver = WechatLoginReceiver()
        // The action string is built with 1.toString(), so a sender must broadcast exactly that
        // action for login results to arrive here.
        LocalBroadcastManager.getInstance(this).registerReceiver(weChatLoginReceiver!!, IntentFilter(1.toString()))
        val urlTemp = intent.getStringExtra("url")
        // TextUtils.isEmpty treats both a missing extra (null) and an empty string as absent, and
        // either one selects the default address.
        webUrl = if (TextUtils.isEmpty(urlTemp)) "https://www.webapp.example/payrule"
        else urlTemp
        initWebView()
        loadWebView(webUrl!!)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        // JavaScript must be on for the "android" bridge and the androidCallBack calls. Wide
        // viewport with overview mode fits the page to the screen width. DOM storage gives the
        // page localStorage.
        pay_rule_web_view.settings.apply {
            javaScriptEnabled = true
            useWideViewPort = true
            loadWithOverviewMode = true
            domStorageEnabled = true
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The mixed content setting exists only from API 21, hence the version check.
                mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            }

        }
        pay_rule_web_view.webViewClient = webViewClient
        pay_rule_web_view.webChromeClient = webChromeClient
        // Downloads are not handled in the WebView; the download URL is handed to any app that
        // accepts a browsable ACTION_VIEW intent.
        pay_rule_web_view.setDownloadListener { url, _, _, _, _ ->
            val intent = Intent(Intent.ACTION_VIEW)
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            intent.data = Uri.parse(url)
            this@PhaseHallActivity.startActivity(intent)
        }
        // Exposes this activity to page scripts as window.android; the methods below marked
        // @JavascriptInterface are the entry points.
        pay_rule_web_view.addJavascriptInterface(this, "android")
    }

    private fun loadWebView(url: String) = pay_rule_web_view.loadUrl(url)

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(wechatPayReceiver!!)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(weChatLoginReceiver!!)
        super.onDestroy()
    }

    // Back steps through the WebView history first and leaves the activity only when there is no
    // earlier page.
    override fun onBackPressed() {
        if (pay_rule_web_view.canGoBack()) {
            pay_rule_web_view.goBack()
        } else
            super.onBackPressed()
    }

    // The toolbar home button behaves like back, but only when the toolbar view exists. The method
    // returns false in every case.
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            android.R.id.home -> {
                if (toolbar != null ) {
                    if (pay_rule_web_view.canGoBack()) {
                        pay_rule_web_view.goBack()
                    } else {
                        finish()
                    }
                }
            }
        }
        return false
    }

    private inner class WebViewHandler : WebViewClient() {

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            // When the reported title equals the URL, the fixed title text is shown instead of the
            // address.
            if (view.title != url) pay_rule_title.text = view.title
            else pay_rule_title.text = "结婚登记照"
            AppLogger.debug("view.title:${view.title}")
        }
        /**
         * Returning false lets the WebView load http and https itself. Every other scheme returns
         * true, so the WebView never tries to load it. tel: opens the dialer. Other schemes go to
         * a matching app, and nothing happens if no app resolves the intent.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url:String): Boolean {
            if (URLUtil.isNetworkUrl(url)) {
                return false
            }

            if (url.startsWith("tel:")) {
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                if (intent.resolveActivity(packageManager) != null) {
                    startActivity(intent)
                }
            } else {
                // Other schemes are not pages for this WebView and its native bridge; an app that
                // handles them opens them.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                if (intent.resolveActivity(packageManager) != null) {
                    startActivity(intent)
                }
            }
            return true
        }

    }

    private inner class WebChromeHandler : WebChromeClient() {


        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            AppLogger.debug("progress: $newProgress")
            // Reaching 100 hides the bar. Any lower value, such as 40, shows the bar and sets it
            // to 40.
            if (newProgress == 100) {
                pb_webView_progress.visibility = View.GONE
            } else {
                pb_webView_progress.visibility = View.VISIBLE
                pb_webView_progress.setProgress(newProgress)
            }
        }

        override fun onReceivedTitle(view: WebView?, title:String?) {
            // Reads view.title rather than the title argument, and only when the history has a
            // current entry; onPageFinished may later overwrite this text.
            if (view!!.copyBackForwardList().currentItem != null) {
                pay_rule_title.text = view.title
            }

        }
    }


    private inner class WechatPayReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            AppLogger.debug("onReceive:WechatPayReceiver")

            // Only 0 and -2 are forwarded. A missing extra defaults to 100, and like any other
            // value it matches neither branch, so the page is not notified.
            val code = intent.getIntExtra("code", 100)
            when(code) {
                0 -> wxPayCallBack(true)
                -2 -> wxPayCallBack(false)
            }
        }
    }

    private inner class WechatLoginReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            AppLogger.debug("onReceive:WechatLoginReceiver")

            val code = intent.getStringExtra("code")
            val errCode = intent.getIntExtra("errCode", 0)

            // WebView calls must run on the main thread, so the JavaScript callback is posted
            // there.
            runOnUiThread {
                var loginSuccess = true
                if (errCode == 0) loginSuccess = true
                else if (errCode != 0) loginSuccess = false
                // On errCode 0 the code string goes between single quotes into the script. Any
                // other errCode sends the literal 'loginFail' to the same callback.
                if (loginSuccess) pay_rule_web_view.loadUrl("javascript:androidCallBack.loginSuccessCallBack('$code')")
                else if (!loginSuccess) pay_rule_web_view.loadUrl("javascript:androidCallBack.loginSuccessCallBack('loginFail')")
                AppLogger.debug("code :$code")
            }
        }
    }

    // Page scripts call this with values from the page. It builds a PayReq from the nonce, partner
    // id, prepay id, timestamp and signature, and packageValue is fixed to "Sign=WXPay". The
    // outcome is not returned here; WechatPayReceiver listens for it and reports it through
    // wxPayCallBack.
    @JavascriptInterface
    fun askWechatRequest(noncestr: String, partnerid: String, prepayid: String, timestamp: String, sign: String, appid: String, packageValue: String) {

        AppLogger.debug("onReceive:askWechatRequest")
        // A new API object is created and registered with the app id on every call, before the
        // request is sent.
        val msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
        msgApi.registerApp("YOUR_WECHAT_APP_ID")
        val request = PayReq()
        request.appId = "YOUR_WECHAT_APP_ID"
        request.nonceStr = noncestr
        request.packageValue = "Sign=WXPay"
        request.partnerId = partnerid
        request.prepayId = prepayid
        request.timeStamp = timestamp
        request.sign = sign
        msgApi.sendReq(request)
    }

    @JavascriptInterface
    fun backNative() {
        // Lets the page close the activity directly, bypassing WebView history.
        finish()
    }

    @JavascriptInterface
    fun loginWx() {
        AppLogger.debug("微信登录")
        val wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "专业证件照"
        wxApi.sendReq(req)
    }

    @JavascriptInterface
    fun shareToWx(index: Int, url: String, content: String) {
        AppLogger.debug("微信分享")
        if (!MarketLauncher.WechatUtils.isAppInstalled(this, 1)) {
            AppLogger.showSuccessToast("请先安装微信！")
            return
        }
        // Glide loads the image asynchronously, and the message is built only once onResourceReady
        // delivers the bitmap.
        Glide.with(this)
                .asBitmap()
                .load(url)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        val imageObject = WXImageObject(resource)
                        val wxMsg = WXMediaMessage()
                        wxMsg.mediaObject = imageObject
                        // The thumbnail is a 100×100 scaled copy, compressed by ImageUtils before
                        // it goes into thumbData; the full bitmap travels in WXImageObject.
                        val scaleBitmap = Bitmap.createScaledBitmap(resource, 100, 100, true)
                        wxMsg.thumbData = ImageUtils.compressImage(scaleBitmap, 1, 100)
                        val sendMessageReq = SendMessageToWX.Req()
                        sendMessageReq.transaction = "img"
                        sendMessageReq.message = wxMsg
                        when (index) {
                            0 -> sendMessageReq.scene = SendMessageToWX.Req.WXSceneSession
                            1 -> sendMessageReq.scene = SendMessageToWX.Req.WXSceneTimeline
                        }
                        // Before sending, the share text is copied to the clipboard and the device
                        // vibrates for 500 ms (through VibrationEffect on API 26 and later). A
                        // toast then tells the user the text was copied.
                        val cmb: ClipboardManager = this@PhaseHallActivity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        val clip = ClipData.newPlainText("分享内容", content)
                        cmb.primaryClip = clip
                        val vibrator : Vibrator = this@PhaseHallActivity.getSystemService(VIBRATOR_SERVICE) as Vibrator
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
                        } else  {
                            vibrator.vibrate(500)
                        }
                        AppLogger.showPlainToast("分享文案已经复制到粘贴板~")
                        LoadingDialogManager.dismissDialog()
                        // Sends through the shared IDApplication.WxApiHolder.wxApi rather than
                        // creating a new API object.
                        IDApplication.WxApiHolder.wxApi.sendReq(sendMessageReq)
                    }
                })
    }

    @JavascriptInterface
    fun savePoster(url: String) {
        AppLogger.debug("url#;$url")
        // The download and saveImage run on the io scheduler, and the path string returned by
        // saveImage becomes the emitted item.
        Observable.just(url).map {
            Request.creatUposs().downloadFile(it).execute().body()?.close()
            val response = Request.creatUposs().downloadFile(it).execute()
            // The file name is the current time in milliseconds plus ".jpg".
            ImageUtils.saveImage(response.body(), "${System.currentTimeMillis()}.jpg", this@PhaseHallActivity)
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<String> {
                    // Starts false. If the map step throws, onError runs instead of onComplete, so
                    // only the failure toast appears.
                    private var isSuccess = false
                    override fun onSubscribe(b: Disposable) {
                        // onSubscribe runs on the thread that called subscribe, which is the
                        // JavaScript bridge thread, so the toast is posted to the UI thread.
                        this@PhaseHallActivity.runOnUiThread {
                            AppLogger.showLongToast("正在下载海报...")
                        }
                    }

                    override fun onNext(url: String) {
                        // An empty returned path counts as a failed save, and onComplete then
                        // shows the failure message.
                        isSuccess = url.isNotEmpty()
                    }

                    override fun onError(e: Throwable) {
                        this@PhaseHallActivity.runOnUiThread {
                            AppLogger.showShortToast("下载失败,请重试！")
                        }
                    }

                    override fun onComplete() {
                        this@PhaseHallActivity.runOnUiThread {
                            when {
                                isSuccess -> AppLogger.showPlainToast("海报下载完成！")
                                !isSuccess -> AppLogger.showShortToast("海报保存失败! 请稍候重试！")
                            }
                        }
                    }
                })
    }

    // Sends the result to the page as an object literal, for example {type:'payResult',value:true}
    // when the payment code was 0.
    fun wxPayCallBack(payResult: Boolean) {
        runOnUiThread {
            pay_rule_web_view.loadUrl("javascript:androidCallBack.wxPayCallBack({type:'payResult',value:$payResult})")
        }
    }

}
