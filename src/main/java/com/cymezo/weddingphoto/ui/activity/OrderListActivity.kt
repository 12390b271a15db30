/*
 * Shows the user's electronic photo orders in a pull-to-refresh list and passes each row action to
 * OrderViewModel: saving photos locally or by mail, opening a print page, deleting, paying again
 * through Alipay and opening the detail screen. Each action logs an analytics event, usually shows
 * a loading dialog, then calls a view model method. The matching LiveData observer registered in
 * initViewModel dismisses the dialog and then updates the list, shows a toast or starts the next
 * screen. The tapped order's values are kept in fields so that these observers and the permission
 * callbacks, which receive no order, can still act on it.
 */
package com.cymezo.weddingphoto.ui.activity

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import com.alipay.sdk.app.PayTask
import com.cymezo.weddingphoto.R
import com.cymezo.weddingphoto.adapter.OrderAdapter
import com.cymezo.weddingphoto.adapter.OnItemClickListener
import com.cymezo.weddingphoto.data.CountClick
import com.cymezo.weddingphoto.data.InfoOrderEle
import com.cymezo.weddingphoto.data.OrderInfoEleBean
import com.cymezo.weddingphoto.ui.base.BaseActivity
import com.cymezo.weddingphoto.ui.dialog.PayDialog
import com.cymezo.weddingphoto.ui.dialog.SaveDialog
import com.cymezo.weddingphoto.utils.AppLogger
import com.cymezo.weddingphoto.utils.LoadingDialogManager
import com.cymezo.weddingphoto.utils.PermissionHelper
import com.cymezo.weddingphoto.viewModel.OrderViewModel
import com.umeng.analytics.MobclickAgent
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_order_list.*
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.java.KoinJavaComponent

class OrderListActivity : BaseActivity() {

    /**
     * Koin-provided holder whose result field carries the chosen order to OrderDetailActivity;
     * both a row tap and the order lookup after payment set it just before goDetail.
     */
    private val orderEleBean: OrderInfoEleBean by KoinJavaComponent.inject(OrderInfoEleBean::class.java)

    private val mModel: OrderViewModel by viewModel()
    /**
     * The adapter is built over the mOrderList instance itself, so the promotion observer
     * refreshes rows by clearing and refilling that same list; assigning a new list to mOrderList
     * would leave the adapter showing the old one.
     */
    private val mAdapter by lazy { OrderAdapter(this@OrderListActivity, R.layout.item_ele_order, mOrderList) }
    private val mPayDialog by lazy { PayDialog() }
    /**
     * Assigned only in onSaveClick, yet dismissed by the downSuccess and sendSuccess observers, so
     * those results are expected only after a save was started from this screen.
     */
    private lateinit var mSaveDialog: SaveDialog
    /**
     * Order whose photos are being saved; saveIdPhoto sets it before any permission check so the
     * grant callbacks can finish the save.
     */
    private var mInfoOrderEle: InfoOrderEle? = null
    private var mOrderList: MutableList<InfoOrderEle> = mutableListOf()

    private var mIsFair = true

    private var mSerialNumber: String = ""

    override fun getView(): Int {
        // Logs a page-view event each time the base class asks for the layout.
        MobclickAgent.onEvent(this, CountClick.EleOrderPage.key)
        return R.layout.activity_order_list
    }

    override fun initEvent() {
        // Pull-to-refresh reloads the orders; the promotion or apiException observer ends the
        // refresh state.
        srl_order.setOnRefreshListener {
            mModel.getOrders()
        }

        tv_make_photo.setOnClickListener {
            MobclickAgent.onEvent(this@OrderListActivity, CountClick.EleOrderPageTakePhoto.key)
            finish()
        }

        mAdapter.setOnOrderClickListener(object : OrderAdapter.OnOrderClickListener {
            override fun onSaveClick(position: Int) {
                MobclickAgent.onEvent(this@OrderListActivity, CountClick.EleOrderPageSave.key)
                // The position indexes mOrderList directly, and the order must have a non-null
                // extraction_code, which is handed to SaveDialog.
                val order = mOrderList[position]
                mSaveDialog = SaveDialog.newInstance(order.extraction_code!!, false, false)
                // A new dialog is created on every tap, so these checks run against that fresh
                // instance.
                if (!mSaveDialog.isAdded && !mSaveDialog.isVisible && !mSaveDialog.isRemoving) {
                    mSaveDialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialogStyles)
                    mSaveDialog.show(supportFragmentManager, "mSaveDialog")
                    mSaveDialog.setSaveDialogListener(object : SaveDialog.SaveDialogListener {
                        override fun onCodeClick() {
                            MobclickAgent.onEvent(this@OrderListActivity, CountClick.SaveDialogCode.key)
                            mSaveDialog.dismiss()
                        }

                        override fun onLocalClick() {
                            MobclickAgent.onEvent(this@OrderListActivity, CountClick.SaveDialogLocal.key)
                            // Local saving goes through the storage permission check in
                            // saveIdPhoto before any download starts.
                            saveIdPhoto(order, position)
                        }

                        override fun onMailClick(mail: String, mailName: String, fileName: String, content: String) {
                            MobclickAgent.onEvent(this@OrderListActivity, CountClick.SaveDialogMail.key)
                            LoadingDialogManager.showLoadingWithTip(this@OrderListActivity, "正在发送邮件...")
                            // The sendSuccess observer ends this loading dialog and closes the
                            // save dialog only when the reply code is 200.
                            mModel.sendEmail(order.order_id, mail, mailName, fileName, content)
                        }
                    })
                }
            }

            override fun onPrintClick(item: InfoOrderEle) {
                MobclickAgent.onEvent(this@OrderListActivity, CountClick.EleOrderPagePrint.key)
                // Kept in fields because the printPlatform observer builds the web page intent
                // later and needs the values of the tapped item.
                mSerialNumber = item.serial_number
                mIsFair = item.is_fair

                LoadingDialogManager.showLoadingWithTip(this@OrderListActivity, "正在生成冲印订单...")
                // The reply arrives in the printPlatform observer, which opens PhaseHallActivity.
                mModel.printPlatform(item.serial_number, item.is_fair)
            }

            override fun onDeleteClick(position: Int) {
                // Ignores a position that is no longer in the list, for example after a reload
                // shrank it; a successful delete reloads the list through the delSuccess observer.
                if (position >= mOrderList.size) {
                    return
                }
                mModel.delOrder(mOrderList[position].order_id)
            }

            override fun onContinuePay(orderId: String) {
                MobclickAgent.onEvent(this@OrderListActivity, CountClick.EleOrderPagePay.key)
                // The listener is replaced on every tap, so confirming pays for the orderId of the
                // latest tap; the isAliPay flag is not read and the Alipay request is always made.
                mPayDialog.setPayListener(object : PayDialog.PayListener {
                    override fun onPayConfirm(isAliPay: Boolean) {
                        LoadingDialogManager.showLoadingWithTip(this@OrderListActivity, "正在调起支付")
                        // The aliPayBean observer receives the order string and starts
                        // askAliPayRequest.
                        mModel.photoSNAliPay(orderId)
                    }

                    override fun onEndClick() {}
                })
                mPayDialog.showDialog(this@OrderListActivity, true, 0)

            }
        })

        mAdapter.setOnItemClickListener(object : OnItemClickListener<InfoOrderEle> {
            override fun onItemClick(view: View, position: Int, item: InfoOrderEle) {
                // Hands the tapped order to the detail screen through the shared bean rather than
                // through intent extras.
                orderEleBean.result = item
                goDetail()
            }
        })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 111 is the request code used by goDetail; when the detail screen returns 112, the list
        // is reloaded.
        if (requestCode == 111 && resultCode == 112){
            srl_order.autoRefresh()
        }
    }

    private fun showPermissionAlbumAskDialog() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            AlertDialog.Builder(this)
                .setTitle("是否允许使用相册存储空间权限")
                .setMessage("用户使用相册原图制作结婚登记照片。请前往\"设置\"自行打开权限。")
                .setPositiveButton(getString(R.string.dialog_permission_settings)) { _, _ ->
                    LoadingDialogManager.dismissDialog()
                    openAppSettings()
                }
                .setNegativeButton(getString(R.string.dialog_permission_refuse)) { _, _ -> }
                .setCancelable(false)
                .show()
        }
    }

    /**
     * Asks for write storage through PermissionHelper; when it is granted, the order stored in
     * mInfoOrderEle is saved, a refusal does nothing, and the third callback opens the app
     * settings page.
     */
    private fun showPermissionAlbumDialog() {
//        保存照片权限未允许
        getPermissionHelper()?.requestPermission(
                PermissionHelper.RequestCode.CODE_WRITE_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                {
                    savePhoto(mInfoOrderEle!!)
                },
                {},
                {
                    openAppSettings()
                },
                "订单制作完成后保存")
    }

    private fun showPermissionAlbumFirstDialog() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            AlertDialog.Builder(this)
                    .setTitle("是否允许使用相册权限")
                    .setMessage("用户使用相册原图制作结婚登记照片")
                    .setPositiveButton(getString(R.string.dialog_permission_allow)) { _, _ ->
                        LoadingDialogManager.dismissDialog()
                        ActivityCompat.requestPermissions(this,
                                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                                2)
                    }
                    .setNegativeButton(getString(R.string.dialog_permission_refuse)) { _, _ -> }
                    .setCancelable(false)
                    .show()
        }
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray) {
        // getOrNull returns null when grantResults is empty, as it is for an interrupted request,
        // so nothing is saved in that case.
        when (requestCode) {
            // Only request code 1 is handled; CODE_WRITE_STORAGE used by showPermissionAlbumDialog
            // and 2 used by showPermissionAlbumFirstDialog do not arrive here, so their grant
            // results are dealt with elsewhere.
            1 -> when (grantResults.getOrNull(0)) {
//                        存储权限 返回时调保存
                PackageManager.PERMISSION_GRANTED -> savePhoto(mInfoOrderEle!!)
            }
        }
    }
    /**
     * 保存电子冲印照片
     */
    private fun saveIdPhoto(infoOrderEle: InfoOrderEle, position: Int) {
        // Stored first because both branches, and the later permission callbacks, read the order
        // from this field.
        mInfoOrderEle = infoOrderEle
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
//                        存储权限已允许
            savePhoto(mInfoOrderEle!!)
        } else {
            showPermissionAlbumDialog()
        }
    }

    /**
     * Builds the download list from url and, when is_print is set, from url_print too, which must
     * then be non-null; two url entries plus two print entries give four downloads. The
     * downSuccess observer ends the loading dialog.
     */
    private fun savePhoto(ele: InfoOrderEle) {
        val list = ArrayList<String>()
        list.addAll(ele.url)
        if (ele.is_print) list.addAll(ele.url_print!!)
        AppLogger.debug("dev::${ele.is_print}::${list.size}")
        LoadingDialogManager.showLoadingWithTip(this, "正在保存照片...")
        mModel.downPhoto(list, ele.order_id, this)
    }

    override fun initUI() {
        // autoRefresh starts the first load; the adapter is attached straight after, and the list
        // stays empty until promotion delivers.
        srl_order.autoRefresh()
        rv_order.adapter = mAdapter
    }

    override fun initViewModel() {
        // Any API error only stops the refresh spinner; no message is shown here.
        mModel.apiException.observe(this, Observer {
            srl_order.finishRefresh()
        })


        mModel.promotion.observe(this, Observer {
            srl_order.finishRefresh()
            if (it.code == 200) {
                // A null or empty order list shows the empty view in place of the order list.
                if (it.order_list_final_ordered.isNullOrEmpty()) {
                    ll_empty.visibility = View.VISIBLE
                    ll_order.visibility = View.GONE
                } else {
                    ll_empty.visibility = View.GONE
                    ll_order.visibility = View.VISIBLE
                    mOrderList.clear()
                    // The list is refilled in place so the adapter, which holds this same list,
                    // sees the new rows.
                    mOrderList.addAll(it.order_list_final_ordered!!)
                    mAdapter.notifyDataSetChanged()
                }
            } else {
                srl_order.finishRefresh()
                AppLogger.showShortToast(it.error ?: "加载列表出错，请重试！")
            }
        })


        // The emitted value is turned into the page URL with toString; serial_number and is_fair
        // come from the fields set in onPrintClick, and back_number is always 0.
        mModel.printPlatform.observe(this, Observer {
            LoadingDialogManager.dismissDialog()
            Intent(this@OrderListActivity,
                PhaseHallActivity::class.java).apply {
                putExtra("url", it.toString())
                putExtra("serial_number", mSerialNumber)
                putExtra("back_number", 0)
                putExtra("is_fair", mIsFair)
                putExtra("UserAgent", "app/demoApp")
            }.let(::startActivity)
        })

        mModel.downSuccess.observe(this, Observer {
            // Closes the save dialog and the loader on every result, but the saved-photos toast is
            // shown only when the value is true.
            mSaveDialog.dismiss()
            LoadingDialogManager.dismissDialog()
            if (it) AppLogger.showPlainToast("结婚照已保存在「结婚登记照」的文件夹，请查收！")
        })

        mModel.sendSuccess.observe(this, Observer {
            LoadingDialogManager.dismissDialog()
            if (it.code == 200) {
                mSaveDialog.dismiss()
                AppLogger.showPlainToast("发送邮箱成功！")
            } else {
                AppLogger.showShortToast("发送邮箱失败，" + it.error)
            }
        })

        mModel.delSuccess.observe(this, Observer {
            // autoRefresh enters the refresh state, which runs the listener set in initEvent and
            // loads the orders again.
            srl_order.autoRefresh()
        })

        mModel.aliPayBean.observe(this, Observer {

            LoadingDialogManager.dismissDialog()
            if (it.code == 200) {
                // The result string is passed unchanged to the Alipay SDK as the order string.
                askAliPayRequest(it.result)
            } else {
                onPayError(it.error.toString())
            }

        })

        // Reached after a successful payment through confirmOrder; a null value or a code other
        // than 200 is ignored, and the detail screen is not opened.
        mModel.orderInfoEleBean.observe(this, Observer {
            if (it != null && it.code == 200) {
                orderEleBean.result = it.result
                goDetail()
            }
        })
    }

    /**
     * 调起支付宝支付
     */
    private fun askAliPayRequest(orderStr: String) {
        // subscribeOn moves the payV2 call to the io scheduler so the main thread is not blocked,
        // which means the callbacks below run off the main thread.
        Observable.just(orderStr)
                .flatMap { it -> Observable.just(PayTask(this).payV2(it, true)) }
                .subscribeOn(Schedulers.io())
                .subscribe(object : io.reactivex.Observer<Map<String, String>> {
                    override fun onComplete() {}
                    override fun onSubscribe(d: Disposable) {}
                    override fun onNext(map: Map<String, String>) {
                        // Only a resultStatus exactly equal to "9000" counts as success; any other
                        // value, or a missing key, goes to the "未支付" toast.
                        val isSuccess = "9000" == map["resultStatus"]
                        when {
                            isSuccess -> {
                                mPayDialog.dismissDialog()
                                // Requests the order info; its observer then opens the detail
                                // screen.
                                confirmOrder()
                            }
                            !isSuccess -> {
                                onPayError("未支付")
                            }
                        }
                    }

                    override fun onError(e: Throwable) {
                        onPayError("支付宝支付异常~")
                    }
                })
    }

    private fun onPayError(message: String) {
        // Posted to the UI thread because askAliPayRequest calls this from its io-thread
        // callbacks.
        runOnUiThread { AppLogger.showShortToast(message) }
    }

    /*
     * 补单
     * */
    private fun confirmOrder() {
        // The reply is delivered to the orderInfoEleBean observer.
        mModel.orderEle()
    }

    private fun goDetail() {
        Intent(this, OrderDetailActivity::class.java).apply {
            putExtra("from", "list")
        }.let {
            // Request code 111 matches the check in onActivityResult, and the "from" extra is set
            // to "list".
            startActivityForResult(it, 111)
        }
    }
}
