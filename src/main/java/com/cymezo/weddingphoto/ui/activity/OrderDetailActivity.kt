/*
 * Shows one wedding-photo order from the shared injected OrderInfoEleBean, and lets the user act
 * on it according to whether it is paid. initUI draws the state, and initEvent wires the two
 * buttons to match. A paid order can be saved (extraction code, local download, or email) or sent
 * to printing. An unpaid order can be paid with Alipay or cancelled. Each action shows a loading
 * tip and calls OrderViewModel, and the LiveData observers in initViewModel close dialogs, show
 * toasts, navigate or refresh the screen. The activity returns result 112 after a delete or a
 * successful payment, and back navigation depends on the "from" extra.
 */
package com.cymezo.weddingphoto.ui.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import com.alipay.sdk.app.PayTask
import com.bumptech.glide.Glide
import com.cymezo.weddingphoto.R
import com.cymezo.weddingphoto.data.BgBitmap
import com.cymezo.weddingphoto.data.CountClick
import com.cymezo.weddingphoto.data.InfoOrderEle
import com.cymezo.weddingphoto.data.OrderInfoEleBean
import com.cymezo.weddingphoto.ui.base.BaseActivity
import com.cymezo.weddingphoto.ui.dialog.MessageDialog
import com.cymezo.weddingphoto.ui.dialog.PayDialog
import com.cymezo.weddingphoto.ui.dialog.SaveDialog
import com.cymezo.weddingphoto.utils.AppLogger
import com.cymezo.weddingphoto.utils.DebouncedClickListener
import com.cymezo.weddingphoto.utils.LoadingDialogManager
import com.cymezo.weddingphoto.utils.PermissionHelper
import com.cymezo.weddingphoto.viewModel.OrderViewModel
import com.umeng.analytics.MobclickAgent
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_order_detail.*
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.java.KoinJavaComponent.inject

class OrderDetailActivity : BaseActivity() {

    /**
     * Shared Koin instance that every handler reads through result!!; initView only continues when
     * result is non-null, and the orderInfoEleBean observer replaces result after a refetch.
     */
    private val orderEleBean: OrderInfoEleBean by inject(OrderInfoEleBean::class.java)
    private lateinit var mSaveDialog: SaveDialog
    /**
     * Holds the "from" intent extra, which is "list" when the extra is missing; onBackPressed uses
     * it to decide between returning to the caller and opening a fresh order list.
     */
    private var mFrom=""
    private val mModel by viewModel<OrderViewModel>()
    private lateinit var delDialog: MessageDialog

    /**
     * Set after a successful delete or payment, so that leaving by back reports result 112 to a
     * caller that came from the list.
     */
    private var stateIsChanged = false

    override fun getView(): Int {
        // The analytics page event is sent here, each time the layout id is requested.
        MobclickAgent.onEvent(this, CountClick.OrderDetailPage.key)
        return R.layout.activity_order_detail
    }

    override fun initView() {
        // Without a result there is nothing to show, so the activity toasts and closes instead of
        // drawing the UI.
        if (orderEleBean.result != null) {
            mFrom = intent.getStringExtra("from") ?: "list"
            initUI()
        } else {
            AppLogger.showShortToast("获取订单详情出错！")
            finish()
        }
    }

    override fun initEvent() {
        // order_state true means paid; the two buttons get different meanings in each branch,
        // matching the labels set in initUI.
        if (orderEleBean.result!!.order_state) {
            tv_save.setOnClickListener(object : DebouncedClickListener() {
                override fun onSafeClick(v: View) {
                    MobclickAgent.onEvent(this@OrderDetailActivity, CountClick.OrderDetailPageSave.key)
                    // A new SaveDialog is created on every tap, so the
                    // isAdded/isVisible/isRemoving checks are made on a fresh instance.
                    // mSaveDialog is lateinit and only assigned here, yet the sendSuccess and
                    // downSuccess observers dismiss it. Both of those can only fire after this
                    // path has run.
                    mSaveDialog = SaveDialog.newInstance(orderEleBean.result!!.extraction_code!!, false, false)
                    if (!mSaveDialog.isAdded && !mSaveDialog.isVisible && !mSaveDialog.isRemoving) {
                        mSaveDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialogStyles)
                        mSaveDialog.show(supportFragmentManager, "mSaveDialog")
                        // The listener is attached right after show, on the same fresh instance
                        // that mSaveDialog now refers to.
                        mSaveDialog.setSaveDialogListener(object : SaveDialog.SaveDialogListener {
                            override fun onCodeClick() {
                                MobclickAgent.onEvent(this@OrderDetailActivity, CountClick.SaveDialogCode.key)
                                // The code option only records the event and closes the dialog.
                                mSaveDialog.dismiss()

                            }

                            override fun onLocalClick() {
                                MobclickAgent.onEvent(this@OrderDetailActivity, CountClick.SaveDialogLocal.key)
                                // The photo is only saved here when WRITE_EXTERNAL_STORAGE is
                                // already granted. Otherwise the permission helper asks with
                                // CODE_WRITE_STORAGE, and its granted callback calls savePhoto.
                                if (ContextCompat.checkSelfPermission(
                                        this@OrderDetailActivity,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                    ) == PackageManager.PERMISSION_GRANTED
                                ) {
                                    savePhoto(orderEleBean.result!!)
                                } else {
                                    showPermissionAlbumAskDialog()
                                }
                            }

                            override fun onMailClick(
                                mail: String,
                                mailName: String,
                                fileName: String,
                                content: String
                            ) {
                                MobclickAgent.onEvent(this@OrderDetailActivity, CountClick.SaveDialogMail.key)
                                // The loading tip stays up until the sendSuccess observer
                                // dismisses it, whether or not the send succeeds.
                                LoadingDialogManager.showLoadingWithTip(
                                    this@OrderDetailActivity,
                                    "正在发送邮件..."
                                )
                                mModel.sendEmail(
                                    orderEleBean.result!!.order_id,
                                    mail,
                                    mailName,
                                    fileName,
                                    content
                                )
                            }
                        })
                    }
                }
            })

            tv_print.setOnClickListener(object : DebouncedClickListener() {
                override fun onSafeClick(v: View) {
                    MobclickAgent.onEvent(this@OrderDetailActivity, CountClick.OrderDetailPagePrint.key)
                    // The printPlatform observer dismisses this loading tip and opens the print
                    // page with the URI it receives.
                    LoadingDialogManager.showLoadingWithTip(
                        this@OrderDetailActivity,
                        "正在生成冲印订单..."
                    )
                    mModel.printPlatform(
                        orderEleBean.result!!.serial_number,
                        isFair = orderEleBean.result!!.is_fair
                    )
                }
            })

        } else {
            // For an unpaid order, tv_save becomes the pay button. mPayDialog is a single lazy
            // instance, so the listener is replaced on every tap before the dialog is shown.
            tv_save.setOnClickListener(object : DebouncedClickListener() {
                override fun onSafeClick(v: View) {
                    MobclickAgent.onEvent(this@OrderDetailActivity, CountClick.OrderDetailPagePay.key)
                    mPayDialog.setPayListener(object : PayDialog.PayListener {
                        override fun onPayConfirm(isAliChecked: Boolean) {
                            LoadingDialogManager.showLoadingWithTip(
                                this@OrderDetailActivity,
                                "正在调起支付"
                            )
                            // Only the order id is sent; the aliPayBean observer receives the
                            // order string and hands it to askAliPayRequest.
                            mModel.photoSNAliPay(orderEleBean.result!!.order_id)
                        }

                        override fun onEndClick() {}
                    })
                    mPayDialog.showDialog(this@OrderDetailActivity, true, 1)
                }
            })
            // For an unpaid order, tv_print becomes the cancel button; status 4 is passed
            // unchanged to MessageDialog.newInstance.
            tv_print.setOnClickListener(object : DebouncedClickListener() {
                override fun onSafeClick(v: View) {
                    MobclickAgent.onEvent(this@OrderDetailActivity, CountClick.OrderDetailPageCancle.key)
                    cancelDialog(4)
                }
            })

        }
    }

    /**
     * Builds a new MessageDialog on each call. Confirming dismisses it and asks the view model to
     * delete the order, and the delSuccess observer decides whether the screen closes. Cancelling
     * only dismisses it.
     */
    private fun cancelDialog(status: Int) {
        delDialog = MessageDialog.newInstance(status)
        if (!delDialog.isAdded && !delDialog.isVisible && !delDialog.isRemoving) {
            delDialog.show(supportFragmentManager, "deleteDialog")
            delDialog.setMessageDialogListener(object : MessageDialog.MessageDialogListener {
                override fun cancel() {
                    delDialog.dismissIfShowing()
                }

                override fun commit() {
                    delDialog.dismissIfShowing()
                    mModel.delOrder(orderEleBean.result!!.order_id)
                }

            })
        }
    }

    /**
     * Each observer is bound to this activity's lifecycle, so values are delivered only while it
     * is active.
     */
    override fun initViewModel() {
        // Result code 112 tells the caller that the order changed. Once the server has deleted the
        // order, the activity closes straight away; a refused delete leaves it open.
        mModel.delSuccess.observe(this, Observer { boolean ->
            if (!boolean) return@Observer
            stateIsChanged = true
            setResult(112)
            finish()
        })
        // On code 200 the save dialog closes and a success toast appears. On any other code the
        // dialog stays open with the error in a toast, so the user can try again.
        mModel.sendSuccess.observe(this, Observer { code ->
            LoadingDialogManager.dismissDialog()
            if (code.code == 200) {
                mSaveDialog.dismiss()
                AppLogger.showPlainToast("发送邮箱成功！")
            } else {
                AppLogger.showShortToast("发送邮箱失败，" + code.error)
            }
        })
        mModel.printPlatform.observe(this, Observer { uri ->
            LoadingDialogManager.dismissDialog()
            // The print page gets the URI as a string, together with the order's serial number and
            // is_fair flag, a back_number of 0 and a fixed UserAgent value.
            startActivity(Intent(this, PhaseHallActivity::class.java).apply {
                putExtra("url", uri.toString())
                putExtra("serial_number", orderEleBean.result!!.serial_number)
                putExtra("back_number", 0)
                putExtra("is_fair", orderEleBean.result!!.is_fair)
                putExtra("UserAgent", "app/sampleApp")
            })
        })
        // Both the save dialog and the loading tip close whatever the outcome, but the folder hint
        // is shown only when the download reports true.
        mModel.downSuccess.observe(this, Observer { flag ->
            mSaveDialog.dismiss()
            LoadingDialogManager.dismissDialog()
            if (flag) {
                AppLogger.showPlainToast("结婚照已保存在「结婚登记照」的文件夹，请查收！");
            }
        })
        mModel.aliPayBean.observe(this, Observer {
            LoadingDialogManager.dismissDialog()
            // Only code 200 starts the Alipay SDK; anything else shows the server's error text in
            // a toast.
            if (it.code == 200) {
                askAliPayRequest(it.result)
            } else {
                onPayError(it.error.toString())
            }
        })
        mModel.orderInfoEleBean.observe(this, Observer {
            // Used after a payment, through confirmOrder. On code 200 the shared result is
            // replaced, and initUI and initEvent run again, so the labels and button actions
            // switch to the paid state. Null or any other code keeps the old data on screen.
            if(it!=null&&it.code == 200) {
                    orderEleBean.result=it.result
                    initUI()
                    initEvent()
            }
        })
    }

    /**
     * Opens the order list as a new screen and closes this one, then applies the custom enter
     * transition.
     */
    private fun goOrderList(){
        startActivity(Intent(this, OrderListActivity::class.java))
        finish()
        overridePendingTransition(R.anim.enter, R.anim.edit)
    }
    override fun onBackPressed() {
        // Only a caller that opened this screen from the list is told about changes through result
        // 112. Other entries always land on a freshly started order list instead.
        if(this.mFrom=="list"){
            if (stateIsChanged) {
                setResult(112)
            }
            super.onBackPressed()
        }else{
            goOrderList()
        }

    }

    /**
     * Back is routed through onBackPressed so that the same result and navigation rules apply;
     * other keys keep their usual handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The toolbar home button follows the same back rules; the superclass result is
                // still returned afterwards.
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun askAliPayRequest(orderStr: String) {
        // payV2 blocks while the Alipay SDK runs, so the work is subscribed on the io scheduler.
        // No observeOn is set, so onNext and onError also run on that background thread.
        Observable.just(orderStr).flatMap {
            val alipay = PayTask(this@OrderDetailActivity)
            val result = alipay.payV2(it, true)
            Observable.just(result)
        }
            .subscribeOn(Schedulers.io())
            .subscribe(object : io.reactivex.Observer<Map<String, String>> {
                override fun onSubscribe(d: Disposable) {}
                override fun onComplete() {}
                override fun onNext(map: Map<String, String>) {
                    // A missing resultStatus key gives null, which fails the comparison and is
                    // reported as not paid.
                    val resultStatus = map["resultStatus"]
                    // 9000 表示支付成功
                    if ("9000" == resultStatus) {
                        mPayDialog.dismissDialog()
                        // After payment succeeds, the pay dialog is closed and the order is
                        // fetched again to pick up its new paid state.
                        confirmOrder()
                    } else {
                        onPayError("未支付")
                    }
                }

                override fun onError(e: Throwable) {
                    // An SDK exception ends in the same toast path as a refused payment, with its
                    // own message.
                    onPayError("支付宝支付异常~")
                }
            })
    }

    /**
     * The order is marked as changed before the refetch, so back navigation reports 112 even if
     * the refetch fails.
     */
    private fun confirmOrder() {
        stateIsChanged = true
        mModel.orderEle()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Request code 2 matches the READ_EXTERNAL_STORAGE requests made by the two album dialogs
        // below. getOrNull(0) makes an empty grant array, as when the request is interrupted, do
        // nothing rather than throw.
        when (requestCode) {
            2 -> {
                if (grantResults.getOrNull(0) ==PackageManager.PERMISSION_GRANTED){
                    savePhoto(orderEleBean.result!!)
                }
            }
        }
    }


    /**
     * Shows the prompt only while READ_EXTERNAL_STORAGE is missing. Allow closes any loading tip
     * and requests the permission with code 2, Refuse just closes the prompt, and the prompt
     * cannot be dismissed by tapping outside it.
     */
    private fun showPermissionAlbumFirstDialog() {
        // 检查读取存储权限是否已经授予
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            AlertDialog.Builder(this)
                .setTitle("是否允许使用相册权限")
                .setMessage("用户使用相册原图制作结婚登记照片")
                .setPositiveButton(
                    getString(R.string.dialog_permission_allow)
                ) { dialog, which ->
                    LoadingDialogManager.dismissDialog()
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 2
                    )
                }
                .setNegativeButton(
                    getString(R.string.dialog_permission_refuse)
                ) { dialog, _ -> dialog.dismiss() }
                .setCancelable(false)
                .show()
        }

    }

    private fun onPayError(message: String) {
        // Called from the Rx callbacks on the io thread, so the toast is posted to the main
        // thread.
        runOnUiThread { AppLogger.showShortToast(message) }
    }

    override fun initUI() {
        // Both url and url_print must be non-empty, and url_print non-null; only their first
        // entries are shown, as the preview and the print image.
        Glide.with(this).load(orderEleBean.result!!.url[0]).into(iv_detail_preview)
        Glide.with(this).load(orderEleBean.result!!.url_print!![0]).into(iv_detail_print)
        // The paid branch sets text, colour and a left icon on all three views. The unpaid branch
        // changes only the texts and two colours, so those views keep the icons from the layout.
        if (orderEleBean.result!!.order_state) {
            tv_order_state.apply {
                text = "已付款"
                setTextColor(resources.getColor(R.color.textGrey))
                val drawable =
                    resources.getDrawable(R.mipmap.detailed_icon_yes)
                // Bounds must be set explicitly because setCompoundDrawables, unlike the
                // intrinsic-bounds variant, draws with the bounds already on the drawable.
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                setCompoundDrawables(drawable, null, null, null)
                compoundDrawablePadding = 10
            }

            tv_save.apply {
                text = "保存电子照"
                val drawable =
                    resources.getDrawable(R.mipmap.btn_icon_shooot)
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                setCompoundDrawables(drawable, null, null, null)
                compoundDrawablePadding = 10
            }

            tv_print.apply {
                text = "去冲印"
                setTextColor(resources.getColor(R.color.colorPrimary))
                val drawable =
                    resources.getDrawable(R.mipmap.btn_icon_list)
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                setCompoundDrawables(drawable, null, null, null)
                compoundDrawablePadding = 10
            }
            // The background colour of the print button container marks it as an active action for
            // a paid order and as a grey one for an unpaid order.
            ll_print.background =
                resources.getDrawable(R.drawable.coloraccent_4dp)
        } else {
                    tv_order_state.apply {
                        text = "待付款"
                        setTextColor(resources.getColor(R.color.colorLightSecond))
                        val drawable =
                            resources.getDrawable(R.mipmap.order_icon_unpaid)
                        drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                        setCompoundDrawables(drawable, null, null, null)
                        compoundDrawablePadding = 10
                    }

                    tv_save.apply {
                        text = "立即支付"
                    }

                    tv_print.apply {
                        text = "取消订单"
                        setTextColor(resources.getColor(R.color.textGrey))
                    }
            ll_print.background =
                resources.getDrawable(R.drawable.colorgrey_4dp)
        }
            // Uses the shared background bitmap when one is held, and falls back to the bundled
            // preview background otherwise.
            if (bgBitmap.bg != null) {
                ylc_bg.setImageBitmap(bgBitmap.bg)
            } else {
                ylc_bg.setImageResource(R.drawable.preview_bg)
            }
    }

    /**
     * Koin's inject is lazy, so declaring this after initUI still gives the same shared BgBitmap
     * when initUI first reads it.
     */
    private val bgBitmap: BgBitmap by inject(BgBitmap::class.java)


    private val mPayDialog: PayDialog by lazy { PayDialog() }

    /**
     * The preview URLs always go into the download list, and the print URLs are added only when
     * is_print is true. For example, 1 preview and 2 print URLs give a list of 3, which the debug
     * log prints as the size.
     */
    private fun savePhoto(infoOrderEle:InfoOrderEle){
        val photoUrls= arrayListOf<String>()
        photoUrls.addAll(infoOrderEle.url)
        if(infoOrderEle.is_print) photoUrls.addAll(infoOrderEle.url_print!!)
        AppLogger.debug("sfy::"+infoOrderEle.is_print+"::"+photoUrls.size)
        // The downSuccess observer closes this loading tip together with the save dialog.
        LoadingDialogManager.showLoadingWithTip(this, "正在保存照片...")
        mModel.downPhoto(
                photoUrls,
                infoOrderEle.order_id,
                this
            )
    }

    private fun showPermissionAlbumAskDialog() {
        // Nothing happens if getPermissionHelper returns null. When permission is granted the
        // photo is saved, the second callback does nothing, and the third opens the permission
        // settings; the last argument is the explanation text passed to the helper.
        this.getPermissionHelper()?.requestPermission(
            PermissionHelper.RequestCode.CODE_WRITE_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            {
                savePhoto(orderEleBean.result!!)
            },
            {},
            { openPermissionSetting() }, "用户使用相机拍摄用户原图制作结婚登记照片"
        )

    }

    /**
     * Uses the same READ_EXTERNAL_STORAGE check, texts and request code 2 as
     * showPermissionAlbumFirstDialog, so a grant also ends in onRequestPermissionsResult, which
     * saves the photo.
     */
    private fun showPermissionAlbumDialog() {
        // 检查读取存储权限是否已经授予
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            AlertDialog.Builder(this)
                .setTitle("是否允许使用相册权限")
                .setMessage("用户使用相册原图制作结婚登记照片")
                .setPositiveButton(
                    getString(R.string.dialog_permission_allow)
                ) { dialog, which ->
                    LoadingDialogManager.dismissDialog()
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 2
                    )
                }
                .setNegativeButton(
                    getString(R.string.dialog_permission_refuse)
                ) { dialog, _ -> dialog.dismiss() }
                .setCancelable(false)
                .show()
        }

    }


}
