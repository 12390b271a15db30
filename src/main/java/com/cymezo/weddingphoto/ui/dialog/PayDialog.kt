/*
 * Shows a bottom-sheet payment dialog where the user picks Alipay or WeChat Pay, then reports the
 * choice to a registered listener. Each showDialog call builds a fresh dialog in initDialog, and
 * its handlers keep mIsAliPay in step with the two checkboxes. The shared instance keeps the
 * listener and the latest dialog between calls, so setPayListener belongs before showDialog.
 */
package com.cymezo.weddingphoto.ui.dialog

import android.content.Context
import android.graphics.Paint
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.cymezo.weddingphoto.AppConfig
import com.cymezo.weddingphoto.R
import com.cymezo.weddingphoto.data.CountClick
import com.cymezo.weddingphoto.data.GrantData
import com.cymezo.weddingphoto.data.PhotographyBean
import com.cymezo.weddingphoto.ui.activity.OrderDetailActivity
import com.cymezo.weddingphoto.ui.activity.OrderListActivity
import com.cymezo.weddingphoto.ui.activity.PreviewActivity
import com.cymezo.weddingphoto.utils.DebouncedClickListener
import com.umeng.analytics.MobclickAgent
import kotlin.LazyThreadSafetyMode
import org.koin.java.KoinJavaComponent
import java.util.Locale

class PayDialog() {

    companion object {
        /**
         * Created once on first access, under a lock.
         */
        val instance: PayDialog by lazy (mode = LazyThreadSafetyMode.SYNCHRONIZED) { PayDialog() }
    }



    /**
     * onPayConfirm receives true for Alipay and false for WeChat Pay.
     */
    interface PayListener {
        fun onPayConfirm(isAliPay: Boolean)
        fun onEndClick()

    }

    private var materialDialog: MaterialDialog? = null

    /**
     * Reset from isAli on every show, then changed by the row and checkbox handlers.
     */
    private var mIsAliPay = true

    private var mPayListener: PayListener? = null


    /**
     * isAli 是否默认支付宝
     * flag 可选值 0:订单列表 1.订单详情 2.预览界面
     * */
    private fun initDialog(context: Context, isAli: Boolean, flag: Int) {
        MobclickAgent.onEvent(context, CountClick.PayDialogShow.key)
        mIsAliPay = isAli

        val materialDialog = MaterialDialog(context, BottomSheet(LayoutMode.WRAP_CONTENT))
        // Back presses and outside taps do not close the sheet; the close icon and dismissDialog
        // do.
        materialDialog.cancelable(false)

        // The flag must match the context's activity type or the cast throws ClassCastException;
        // other flags leave the dialog without a lifecycle owner.
        when (flag) {
            0 -> materialDialog.lifecycleOwner(context as OrderListActivity)
            1 -> materialDialog.lifecycleOwner(context as OrderDetailActivity)
            2 -> materialDialog.lifecycleOwner(context as PreviewActivity)
            else -> {
            }
        }

        materialDialog.cornerRadius(12.0f)
        val view = materialDialog.customView(
            R.layout.dialog_pay,
            null,
            false,
            true
        )
        val llwechart = view.findViewById<LinearLayout>(R.id.ll_wechart)
        val llalipay = view.findViewById<LinearLayout>(R.id.ll_alipay)
        val ivClose = view.findViewById<ImageView>(R.id.iv_pay_close)
        val ivSign = view.findViewById<ImageView>(R.id.iv_sign)
        val tv1314 = view.findViewById<TextView>(R.id.tv_1314)
        val tvPrice = view.findViewById<TextView>(R.id.tv_price)
        val cbWechart = view.findViewById<CheckBox>(R.id.cb_wechart)
        val cbAlipay = view.findViewById<CheckBox>(R.id.cb_alipay)
        val clPay = view.findViewById<ConstraintLayout>(R.id.cl_pay)
        val tvEnd = view.findViewById<TextView>(R.id.tv_we_end)
        val clWechart = view.findViewById<ConstraintLayout>(R.id.cl_wechart)
        // cl_wechart is visible only for flag 2, and only when grantData.result is neither null
        // nor empty.
        clWechart.visibility = if (flag == 2) View.VISIBLE else View.GONE
        if (grantData.result.isNullOrEmpty()) {
            clWechart.visibility = View.GONE
        }

        // Assigning replaces every existing paint flag with strike-through alone.
        tv1314.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG

        //如果是520活动 显示情人节比心图标
        if (loginLink.url == "true") {
            ivSign.setImageResource(R.mipmap.btn_price_tag_520)
        }
        // INVISIBLE keeps the space of both views, unlike GONE.
        if (AppConfig.refreshCode >= 1314){
            ivSign.visibility = View.INVISIBLE
            tv1314.visibility = View.INVISIBLE
        }
        // refreshCode is an amount in hundredths: 1999 gives "19.99 确认支付", and 5 gives "0.05
        // 确认支付".
        val formatted =
            String.format(Locale.CANADA, "%s.%02d 确认支付", AppConfig.refreshCode / 100, AppConfig.refreshCode % 100)



        tvPrice.text = formatted

        // The boxes keep each other opposite. Setting isChecked to its current value fires no
        // callback, so the mutual updates stop after one round.
        cbWechart.setOnCheckedChangeListener { _, isChecked ->
            cbAlipay.isChecked = !isChecked
            mIsAliPay = !isChecked
        }

        cbAlipay.setOnCheckedChangeListener { _, isChecked ->
            mIsAliPay = isChecked
            cbWechart.isChecked = !isChecked
        }

        llwechart.setOnClickListener {
            mIsAliPay = false
            cbWechart.isChecked = true
            cbAlipay.isChecked = false
        }
        llalipay.setOnClickListener {
            mIsAliPay = true
            cbWechart.isChecked = false
            cbAlipay.isChecked = true
        }

        ivClose.setOnClickListener {
            materialDialog.dismiss()
        }

        // This runs after the handlers are attached, so the preselected row also ticks its box;
        // isAli=false ticks cbWechart.
        if (mIsAliPay) {
            llalipay.callOnClick()
        } else {
            llwechart.callOnClick()
        }

        clPay.setOnClickListener(object: DebouncedClickListener() {
            override fun onSafeClick(v: View) {
                // Passes the choice as it stands at tap time; nothing happens when no listener is
                // set.
                mPayListener?.onPayConfirm(mIsAliPay)
            }
        })

        tvEnd.setOnClickListener(object: DebouncedClickListener(){
            override fun onSafeClick(v: View) {
                mPayListener?.onEndClick()
            }

        })

        materialDialog.show()
        // The field is set only after show(), so dialogIsShow and dismissDialog act on the latest
        // dialog; each show builds a new one and drops the reference to the old.
        this.materialDialog = materialDialog
    }

    fun dialogIsShow(): Boolean{
        return materialDialog?.isShowing ?: false
    }

    fun dismissDialog(){
        materialDialog?.dismiss()
    }

    /**
     * Kept on the shared instance and used by every later sheet until replaced.
     */
    fun setPayListener(payListener: PayListener){
        this.mPayListener = payListener
    }


    fun showDialog(context: Context, isAli: Boolean, flag: Int){
        initDialog(context, isAli, flag)
    }

    /**
     * Koin已使用懒加载
     * */
    private val loginLink: PhotographyBean by KoinJavaComponent.inject(PhotographyBean::class.java)
    /**
     * Both are resolved on first use in initDialog, so Koin must define them before the first
     * showDialog.
     */
    private val grantData: GrantData by KoinJavaComponent.inject(GrantData::class.java)
}
