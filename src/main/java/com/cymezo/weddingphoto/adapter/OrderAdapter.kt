/*
 * Binds order rows whose buttons and status label depend on whether the order is paid, and passes
 * button actions to an OnOrderClickListener set by the host. convertItem fills each row and
 * installs debounced handlers. The cancel and delete handlers first open a MessageDialog, and only
 * its confirm button passes the position on to onDeleteClick. A long press on the order number
 * copies it to the clipboard with a vibration and a toast. The context must be a FragmentActivity
 * for the dialog to show.
 */
package com.cymezo.weddingphoto.adapter

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.cymezo.weddingphoto.R
import com.cymezo.weddingphoto.data.CountClick
import com.cymezo.weddingphoto.data.InfoOrderEle
import com.cymezo.weddingphoto.ui.dialog.MessageDialog
import com.cymezo.weddingphoto.utils.AppLogger
import com.cymezo.weddingphoto.utils.DebouncedClickListener
import com.umeng.analytics.MobclickAgent
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class OrderAdapter(private val context: Context, layoutResId: Int, data: List<InfoOrderEle>) :
    BaseRecyclerAdapter<InfoOrderEle>(context, layoutResId, data) {

    /**
     * Holds the latest dialog so its listener callbacks can dismiss it.
     */
    private var deleteDialog: MessageDialog? = null
    private var listener: OnOrderClickListener? = null

    /**
     * Builds a new dialog on every call, shows it, then attaches the listener. type is passed
     * through: 4 from the cancel button, 5 from the delete icon. Confirm dismisses the dialog and
     * calls onDeleteClick only when a listener is set.
     */
    private fun showDeleteDialog(position: Int, type: Int) {
        deleteDialog = MessageDialog.newInstance(type)
        if (deleteDialog?.isAdded != true && deleteDialog?.isVisible != true && deleteDialog?.isRemoving != true) {
            deleteDialog!!.show(
                (context as FragmentActivity).supportFragmentManager,
                "deleteDialog"
            )
            deleteDialog?.setMessageDialogListener(object :
                MessageDialog.MessageDialogListener {
                override fun cancel() {
                    deleteDialog?.dismissIfShowing()
                }

                override fun commit() {
                    if (listener != null) {
                        deleteDialog?.dismissIfShowing()
                        listener?.onDeleteClick(position)
                    }
                }
            })
        }
    }


    private fun resetDeleteState(pos: Int, type: String) {
    }

    /**
     * Copies the order number as plain text and vibrates for 500 ms, using VibrationEffect on API
     * 26 and later and the older call below that. It then shows the number in a long toast.
     */
    private fun copyToClipboard(string: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("订单号", string))
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            vibrator.vibrate(500L)
        }
        AppLogger.showLongToast("您的订单号为：$string")
    }


    private fun notifySave(position: Int) {
        listener?.onSaveClick(position)
    }

    /**
     * Positions passed here are the ones captured when the row was bound.
     */
    interface OnOrderClickListener {
        fun onSaveClick(position: Int)
        fun onPrintClick(order: InfoOrderEle)
        fun onDeleteClick(position: Int)
        fun onContinuePay(id: String)
    }

    fun setOnOrderClickListener(onOrderClick: OnOrderClickListener) {
        this.listener = onOrderClick
    }

    /**
     * Every bind resets texts, icons and listeners, because a recycled row still holds the
     * previous order's state.
     */
    @SuppressLint("SetTextI18n")
    override fun convertItem(holder: BaseViewHolder, position: Int, item: InfoOrderEle) {
        val tv_composing_state = holder.getView<TextView>(R.id.tv_composing_state)
        val iv_del = holder.getView<ImageView>(R.id.iv_del)
        val item_local_pic_size = holder.getView<TextView>(R.id.item_local_pic_size)
        val tv_item_commit = holder.getView<TextView>(R.id.tv_item_commit)
        val tv_item_cancel = holder.getView<TextView>(R.id.tv_item_cancel)
        val item_local_pic_name = holder.getView<TextView>(R.id.item_local_pic_name)
        val item_local_pic_image_view = holder.getView<ImageView>(R.id.item_local_pic_image_view)
        // Unpaid orders get cancel and continue-payment buttons with the unpaid icon. Paid orders
        // get save-photo and print buttons.
        if (!item.order_state) {
            tv_item_cancel.text = "取消订单"
            tv_item_commit.text = "继续支付"
            tv_composing_state.text = "待付款"
            tv_composing_state.setTextColor(tv_composing_state.resources.getColor(R.color.colorLightSecond))
            val unpaid: Drawable =
                tv_composing_state.resources.getDrawable(R.mipmap.order_icon_unpaid)
            // setCompoundDrawables draws nothing unless bounds are set first, so the intrinsic
            // size is applied here.
            unpaid.setBounds(0, 0, unpaid.minimumWidth, unpaid.minimumHeight)
            tv_composing_state.setCompoundDrawables(unpaid, null, null, null)
            tv_composing_state.compoundDrawablePadding = 10
        } else if (item.order_state) {
            tv_item_cancel.text = "保存电子照"
            tv_item_commit.text = "去冲印"
            tv_composing_state.text = "已付款"
            tv_composing_state.setTextColor(tv_composing_state.resources.getColor(R.color.textGrey))
            val succeed: Drawable = tv_composing_state.resources
                .getDrawable(R.mipmap.detailed_icon_yes)
            succeed.setBounds(0, 0, succeed.minimumWidth, succeed.minimumHeight)
            tv_composing_state.setCompoundDrawables(succeed, null, null, null)
            tv_composing_state.compoundDrawablePadding = 10
        }
        // create_time is in seconds. Multiplying by 1000 gives the milliseconds Date expects,
        // formatted as year-month-day.
        item_local_pic_size.text = "下单时间：" + SimpleDateFormat(
            "yyyy-MM-dd",
            Locale.CHINA
        ).format(Date(item.create_time * 1000))
        item_local_pic_name.text = String.format("订单编号：%s", item.order_id)
        // Only the first URL is shown, and an empty url list throws here.
        Glide.with(context).load(item.url[0]).into(item_local_pic_image_view)
        // For a paid order, onPrintClick is called only when is_print is true. Otherwise a toast
        // says the order can't be printed. Unpaid orders go to onContinuePay with the order id.
        tv_item_commit.setOnClickListener(object : DebouncedClickListener() {
            override fun onSafeClick(v: View) {
                if (item.order_state) {
                    if (!item.is_print) {
                        AppLogger.showLongToast("此订单规格不支持冲印")
                    } else {
                        listener?.onPrintClick(item)
                    }
                } else {
                    listener?.onContinuePay(item.order_id)
                }
            }
        })
        // Paid orders save through onSaveClick. Unpaid orders log a cancel event and ask for
        // confirmation first.
        tv_item_cancel.setOnClickListener(object : DebouncedClickListener() {
            override fun onSafeClick(v: View) {
                if (item.order_state) {
                    notifySave(position)
                } else {
                    MobclickAgent.onEvent(context, CountClick.EleOrderPageCancle.key)
                    showDeleteDialog(position, 4)
                }
            }
        })
        iv_del.setOnClickListener(object : DebouncedClickListener() {
            override fun onSafeClick(v: View) {
                MobclickAgent.onEvent(context, CountClick.EleOrderPageDel.key)
                showDeleteDialog(position, 5)
            }
        })
        // Returning true consumes the long press, so no click follows it.
        item_local_pic_name.setOnLongClickListener { copyToClipboard(item.order_id); true }
    }
}
