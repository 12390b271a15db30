/*
 * Shows a finished photo task in two tabs, electronic and print, and turns the user's choice into
 * an order. The key and taskId extras identify the task for every PreviewViewModel call, and
 * results come back through LiveData observers registered in initViewModel, which open the next
 * screen and finish this one. Saving goes through PayDialog to Alipay, where PayTask runs on an io
 * thread, or to WeChat Pay, whose outcome returns as a local broadcast; both end in confirmOrder.
 * A coupon path launches a WeChat mini program and, on the next resume, redeems the first stored
 * grant code for a free order.
 */
package com.cymezo.weddingphoto.ui.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager2.widget.ViewPager2

import com.alipay.sdk.app.PayTask
import com.google.android.material.tabs.TabLayout
import com.cymezo.weddingphoto.R
import com.cymezo.weddingphoto.adapter.PreviewAdapter
import com.cymezo.weddingphoto.data.BgBitmap
import com.cymezo.weddingphoto.data.CountClick
import com.cymezo.weddingphoto.data.GrantData
import com.cymezo.weddingphoto.data.GrantResult
import com.cymezo.weddingphoto.data.OrderInfoEleBean
import com.cymezo.weddingphoto.data.WechatPayResult
import com.cymezo.weddingphoto.ui.base.BaseActivity
import com.cymezo.weddingphoto.ui.dialog.PayDialog
import com.cymezo.weddingphoto.utils.AppLogger
import com.cymezo.weddingphoto.utils.AppPreferences
import com.cymezo.weddingphoto.utils.DebouncedClickListener
import com.cymezo.weddingphoto.utils.LoadingDialogManager
import com.cymezo.weddingphoto.AppConfig
import com.cymezo.weddingphoto.viewModel.PreviewViewModel
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.analytics.MobclickAgent

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_preview.*

import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.java.KoinJavaComponent

class PreviewActivity : BaseActivity() {

    /**
     * Injected lazily through Koin; its result is filled just before OrderDetailActivity is
     * started.
     */
    private val orderEleBean: OrderInfoEleBean by KoinJavaComponent.inject(OrderInfoEleBean::class.java)

    /**
     * Last payment method chosen in PayDialog, passed back as the dialog's initial selection so a
     * reopened dialog keeps the choice; starts as Alipay.
     */
    private var mIsAliPay = true

    /**
     * When no bitmap is stored here, initTb falls back to the bundled preview background.
     */
    private val bgBitmap: BgBitmap by KoinJavaComponent.inject(BgBitmap::class.java)

    /**
     * Two pages whose titles match the two tabs added in initTb, so tab index and page index line
     * up.
     */
    private val mAdapter by lazy {
        PreviewAdapter(
            this@PreviewActivity,
            R.layout.item_preview,
            mutableListOf("电子照", "冲印照")
        )
    }

    private val mPayDialog: PayDialog by lazy<PayDialog> {
        PayDialog()
    }

    private val grantData: GrantData by KoinJavaComponent.inject(GrantData::class.java)

    override fun getView(): Int {
        // Logs a preview analytics event each time the layout id is requested, then supplies the
        // layout.
        MobclickAgent.onEvent(this@PreviewActivity, CountClick.PreviewSave.key)
        return R.layout.activity_preview
    }

    override fun initEvent() {
        // Registered here so the WeChat Pay result broadcast can reach this screen; onDestroy
        // unregisters it.
        wechatPayReceiver = WechatPayReceiver()
        LocalBroadcastManager.getInstance(this).registerReceiver(
            wechatPayReceiver!!,
            IntentFilter("wechat_payment_action")
        )

        sw_beauty.setOnCheckedChangeListener { _, isOpen ->
            if (isOpen) {
                MobclickAgent.onEvent(this@PreviewActivity, CountClick.BeautySwitchOn.key)
            } else {
                MobclickAgent.onEvent(this@PreviewActivity, CountClick.BeautySwitchOff.key)
            }
            // The adapter switches between plain and beautified images, and the same isChecked
            // state is passed into the save, print and free order requests.
            mAdapter.setUseFairImage(isOpen)
        }
        tv_save.setOnClickListener(object : DebouncedClickListener() {
            override fun onSafeClick(v: View) {
                MobclickAgent.onEvent(this@PreviewActivity, CountClick.PreviewSaveDown.key)
                // Both buttons depend on AppConfig.shareEnabled; when it is off no request is made
                // and only the login toast appears.
                if (AppConfig.shareEnabled) {
                    showPayDialog()
                } else {
                    Toast.makeText(this@PreviewActivity, "订单生成失败，请先登录账号", Toast.LENGTH_SHORT)
                        .show()
                }
            }
        })

        tv_print.setOnClickListener(object : DebouncedClickListener() {
            override fun onSafeClick(v: View) {
                MobclickAgent.onEvent(this@PreviewActivity, CountClick.PreviewSavePrint.key)
                if (AppConfig.shareEnabled) {
                    LoadingDialogManager.showLoadingWithTip(this@PreviewActivity, "正在生成冲印订单")
                    // The print order is built with the current beauty switch; printPlatform then
                    // opens the composing page and dismisses this loading dialog.
                    mModel.makeSNPrint(mKey, mTaskId, sw_beauty.isChecked)
                } else {
                    Toast.makeText(this@PreviewActivity, "订单生成失败，请先登录账号", Toast.LENGTH_SHORT)
                        .show()
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        if (wechatPayReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(wechatPayReceiver!!)
            wechatPayReceiver = null
        }
    }

    override fun onResume() {
        super.onResume()
        // Only a return from the mini program launched by go2WeChart redeems a grant; the flag is
        // not cleared in this class, so each later resume repeats this while grants remain.
        if (!mHasJump2Mini) {
            return
        }
        if (grantData.result == null || grantData.result!!.isEmpty()) {
            return
        }
        // The first grant's code is redeemed; the orderInfoEleBean observer removes that same
        // first entry once the order succeeds.
        val code = grantData.result!![0].code
        LoadingDialogManager.showLoadingWithTip(this@PreviewActivity, "正在生成订单...")
        mModel.makeSNFree(mKey, mTaskId, sw_beauty.isChecked, code)
    }

    /**
     * Set by go2WeChart once the mini program request has been sent.
     */
    private var mHasJump2Mini = false
    override fun initUI() {
        // FLAG_SECURE keeps the preview out of screenshots and the recent-apps thumbnail.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_SECURE,
            WindowManager.LayoutParams.FLAG_SECURE
        )
        // Missing extras become empty strings rather than null, and both values go into every
        // order request.
        mKey = intent.getStringExtra("key") ?: ""
        mTaskId = intent.getStringExtra("taskId") ?: ""

        mModel.getSpec(this)
        initTb()
    }

    override fun initViewModel() {
        // Any emission, whatever its value, just closes the loading dialog.
        mModel.loadingState.observe(this, Observer<Any> {
            LoadingDialogManager.dismissDialog()
        })
        mModel.aliPayBean.observe(this, Observer {
            LoadingDialogManager.dismissDialog()
            // On 200 the result is the Alipay order string handed to the SDK; otherwise the error
            // is only logged.
            if (it.code == 200) {
                askAliPayRequest(it.result)
            } else {
                onPayError(it.error.toString())
            }
        })

        // Only a true promotion value fetches the order details.
        mModel.promotion.observe(this, Observer {
            if (it) {
                confirmOrder()
            }
        })
        mModel.orderInfoEleBean.observe(this, Observer {
            // Every outcome finishes this screen: null or a non-200 code leads to the order list,
            // and 200 leads to the order detail.
            if (it == null) {
                startActivity(Intent(this@PreviewActivity, OrderListActivity::class.java))
                finish()
            } else {
                val isSucceed = it.code == 200
                if (isSucceed) {

                    // A successful free order consumes the grant it used: with grants [A, B], A is
                    // removed and [B] is saved; with only [A], an empty list is saved.
                    if (mHasJump2Mini) {
                        if (grantData.result != null && grantData.result!!.isNotEmpty()) {
                            grantData.result!!.removeAt(0)
                            if (grantData.result!!.isEmpty()) {
                                AppPreferences()
                                    .setGrantResults(arrayListOf<GrantResult>())
                            } else {
                                AppPreferences()
                                    .setGrantResults(grantData.result!!)
                            }
                        }
                    }

                    orderEleBean.result = it.result
                    startActivity(
                        Intent(
                            this@PreviewActivity,
                            OrderDetailActivity::class.java
                        ).apply {
                            putExtra("from", "preview")
                        }
                    )
                    finish()
                } else {
                    startActivity(Intent(this@PreviewActivity, OrderListActivity::class.java))
                    finish()
                }
            }
        })
        mModel.printPlatform.observe(this, Observer {
            val intent = Intent(this@PreviewActivity, PhaseHallActivity::class.java)
            intent.putExtra("url", it.toString())
            // mModel.mSerialNumber, set when the print order was created, is read when it fires.
            intent.putExtra("serial_number", mModel.mSerialNumber)
            intent.putExtra("back_number", 0)
            intent.putExtra("is_fair", sw_beauty.isChecked)
            intent.putExtra("UserAgent", "app/sampleApp")
            startActivity(intent)
            LoadingDialogManager.dismissDialog()
        })

        mModel.wechatPayBean.observe(this, Observer {
            if (it.code == 200) {
                // A 200 response without a prepay id is treated as a payment error.
                if (it.result != null && !TextUtils.isEmpty(it.result!!.prepayid)) {
                    // count starts at 0 and is never reset: the first six responses with a prepay
                    // id only raise it from 0 to 6 and request again through wechatPay. From the
                    // seventh on, including later payments on this screen, the request goes
                    // straight to the WeChat app.
                    if (count > 5) {
                        askForWeChatRequest(it.result!!)
                    } else {
                        count += 1
                        wechatPay()
                    }
                } else {
                    onPayError("微信支付异常~")
                }
            } else {
                onPayError(it.error.toString())
            }
        })
    }

    private fun initTb() {
        tl_preview.addTab(tl_preview.newTab().setText("电子照"))
        tl_preview.addTab(tl_preview.newTab().setText("冲印照"))

        // With only two pages, a limit of 2 keeps both pages created, so switching tabs does not
        // rebuild them.
        vp_preview.offscreenPageLimit = 2
        // This listener and the page callback below keep the tabs and the pager in step in both
        // directions; reselecting a tab also moves the pager.
        tl_preview.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
                vp_preview.currentItem = tab!!.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                vp_preview.currentItem = tab!!.position
            }

        })
        vp_preview.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Moves the tab indicator to the page the user swiped to.
                tl_preview.setScrollPosition(position, 0f, true)
            }
        })

        vp_preview.adapter = mAdapter

        if (bgBitmap.bg != null) {
            ylc_bg.setImageBitmap(bgBitmap.bg)
        } else {
            ylc_bg.setImageResource(R.drawable.preview_bg)
        }
    }

    private var mKey: String = ""
    private var mTaskId: String = ""
    private fun showPayDialog() {
        // onEndClick leaves payment for the coupon mini program, while onPayConfirm records the
        // chosen method and creates a paid order.
        mPayDialog.setPayListener(object : PayDialog.PayListener {
            override fun onEndClick() {
                go2WeChart()
            }

            override fun onPayConfirm(isAliPay: Boolean) {

                mIsAliPay = isAliPay

                MobclickAgent.onEvent(this@PreviewActivity, CountClick.PreviewSavePay.key)
                LoadingDialogManager.showLoadingWithTip(this@PreviewActivity, "正在生成订单")
                // The loading dialog stays up until an observer such as aliPayBean or loadingState
                // closes it.
                mModel.makeSN(mKey, mTaskId, isAliPay, sw_beauty.isChecked)
            }

        })

        mPayDialog.showDialog(this@PreviewActivity, mIsAliPay, 2)
    }

    private fun confirmOrder() {
        // Fetches the order details; the answer lands in the orderInfoEleBean observer, which
        // routes to the next screen.
        mModel.orderEle()
    }

    private val mModel: PreviewViewModel by viewModel()

    private var count = 0

    private fun wechatPay() {
        // Requests WeChat Pay parameters for the serial number stored by the last order creation;
        // the reply reaches the wechatPayBean observer.
        mModel.photoSNWechart(mModel.mSerialNumber)
    }

    private fun go2WeChart() {
        // Without a stored grant the end button does nothing.
        if (grantData.result == null || grantData.result!!.isEmpty()) {
            return
        }
        val couponNote = grantData.result!![0].additional_parameters.coupon_note
        var path = ""
        var username = ""
        // The coupon note holds '#'-separated parts. For example, 'username:abc#path:pages/home'
        // gives username 'abc' and path 'pages/home'. Parts matching neither prefix are ignored,
        // and a note without '#' is rejected even if it has one usable part.
        if (couponNote.contains("#")) {
            val params = couponNote.split("#")
            params.forEach {
                if (it.contains("username:")) {
                    username = it.replace("username:", "")
                    username = username.trim()
                } else if (it.contains("path:")) {
                    path = it.replace("path:", "")
                    path = path.trim()
                }
            }
        } else {
            AppLogger.info("小程序跳转链接出错！")
            return
        }
        val wxApi = WXAPIFactory.createWXAPI(this@PreviewActivity, "YOUR_WECHAT_APP_ID")
        wxApi.registerApp("YOUR_WECHAT_APP_ID")

        val miniProgramReq = WXLaunchMiniProgram.Req()
        miniProgramReq.userName = username  // 填小程序原始id
        miniProgramReq.path = path
        // Opens the released build of the mini program.
        miniProgramReq.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE
        wxApi.sendReq(miniProgramReq)
        // Set after sending so that onResume, when the user comes back, redeems the grant.
        mHasJump2Mini = true
    }

    private fun askAliPayRequest(orderStr: String) {
        // PayTask.payV2 blocks until the Alipay flow ends, so it runs on an io thread. There is no
        // observeOn, so the callbacks below also run off the main thread, including the
        // confirmOrder calls.
        Observable.just(orderStr)
            .flatMap(object : Function<String, Observable<Map<String, String>>> {
                @Throws(Exception::class)
                override fun apply(bodyString: String): Observable<Map<String, String>> {
                    val alipay = PayTask(this@PreviewActivity)
                    return Observable.just(alipay.payV2(bodyString, true))
                }
            }).subscribeOn(Schedulers.io())
            .subscribe(object : io.reactivex.Observer<Map<String, String>> {
                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(resultMap: Map<String, String>) {
                    // Only resultStatus 9000 counts as paid, yet both branches fetch the order, so
                    // the fetched order decides the next screen.
                    val pay_success = "9000" == resultMap["resultStatus"]
                    if (pay_success) {
                        confirmOrder()
                    } else {
                        onPayError("未支付")
                        confirmOrder()
                    }

                }

                override fun onError(e: Throwable) {
                    // A thrown error is only logged, and no order query follows.
                    onPayError("支付宝支付异常~")
                }

                override fun onComplete() {

                }
            })
    }

    private var wechatPayReceiver: WechatPayReceiver? = null

    private fun askForWeChatRequest(wechatPayBean: WechatPayResult) {
        AppLogger.error("dev::WechatPayBean")
        // The prepay fields come from the server response, while appId and the fixed Sign=WXPay
        // package value are set here.
        val wxApi = WXAPIFactory.createWXAPI(this@PreviewActivity, "YOUR_WECHAT_APP_ID")
        wxApi.registerApp("YOUR_WECHAT_APP_ID")
        val req = PayReq()
        req.appId = "YOUR_WECHAT_APP_ID"
        req.nonceStr = wechatPayBean.noncestr
        req.packageValue = "Sign=WXPay"
        req.partnerId = wechatPayBean.partnerid
        req.prepayId = wechatPayBean.prepayid
        req.timeStamp = wechatPayBean.timestamp
        req.sign = wechatPayBean.sign
        wxApi.sendReq(req)
        // The loading dialog closes once the request is handed to WeChat; the outcome arrives
        // later through WechatPayReceiver.
        LoadingDialogManager.dismissDialog()
    }

    private fun onPayError(message: String) {
        // Errors are only logged and never shown to the user; runOnUiThread lets this be called
        // from the Alipay io thread.
        runOnUiThread { AppLogger.error(message) }
    }

    private inner class WechatPayReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A missing code reads as 100, which matches no branch, but every broadcast still
            // closes the loading dialog.
            val code = intent.getIntExtra("code", 100)
            AppLogger.error("dev::onReceive::code$code")
            LoadingDialogManager.dismissDialog()
            when (code) {
                0 ->
                    // 1.支付成功，code=0
                    confirmOrder()
                -2 -> {
                    // 2.取消支付，code=-2
                    AppLogger.debug("dev::onReceive")
                    AppLogger.error("未支付")
                }
            }
        }
    }
}
