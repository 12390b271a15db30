/*
 * Builds a modal, non-cancelable prompt whose layout is chosen by an integer status code. The code
 * is passed through the fragment arguments by newInstance, read in onCreate, and used once in
 * onCreateView to set texts and to show or hide views. The dialog has either a two-button row
 * (cancel and commit), a single confirm button, or, for status 9, a text field with the two-button
 * row. Every button dismisses the dialog first and then calls the registered listeners, so callers
 * learn the choice only after the dialog is closing.
 */
package com.cymezo.weddingphoto.ui.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.cymezo.weddingphoto.R
import com.cymezo.weddingphoto.utils.AppLogger

class MessageDialog : DialogFragment() {
    /**
     * Set only from the "status" argument in onCreate; values 0 to 10 have a branch in
     * onCreateView, and any other value leaves the layout's own defaults.
     */
    private var status = 0

    private lateinit var cancel: Button

    private lateinit var commit: Button

    private lateinit var confirm: Button

    private lateinit var llButton: LinearLayout
    private lateinit var llText: LinearLayout

    private lateinit var tip: TextView

    private lateinit var message: TextView

    private lateinit var etText: EditText

    private var messageDialogListener: MessageDialogListener? = null
    private var editTextListener: EditTextListener? = null

    private var messageText: String = ""

    /**
     * Reads arguments with !!, so creating the dialog without newInstance throws here; back
     * presses and outside touches cannot dismiss it because isCancelable is false.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        isCancelable = false
        status = arguments!!.getInt("status")
        // The style has to be set before the dialog object is built, which happens after onCreate.
        setStyle(STYLE_NO_TITLE, R.style.dialogStyles)

        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = inflater.inflate(R.layout.dialog_message, container, false)

        cancel = view.findViewById(R.id.cancel)
        commit = view.findViewById(R.id.commit)
        confirm = view.findViewById(R.id.confirm)
        llButton = view.findViewById(R.id.ll_button)
        llText = view.findViewById(R.id.ll_text)
        tip = view.findViewById(R.id.tv_tip)
        message = view.findViewById(R.id.camera_message)
        etText = view.findViewById(R.id.et_text)

        // Statuses 3 and 6 hide llButton and show only confirm; status 9 is the only branch that
        // shows llText and hides tip; the other branches show the two-button row.
        when (status) {
            0 -> {
                confirm.visibility = View.GONE
                llText.visibility = View.GONE
                llButton.visibility = View.VISIBLE
                tip.text = "开启摄像头权限"
                message.visibility = View.VISIBLE
                cancel.text = "知道了"
                commit.text = "去设置"
            }

            1 -> {
                llText.visibility = View.GONE
                confirm.visibility = View.GONE
                llButton.visibility = View.VISIBLE
                message.visibility = View.GONE
                tip.text = "您确定放弃当前证件照吗"
                cancel.text = "确认放弃"
                commit.text = "继续操作"
            }

            // Cancel is hidden here, so only commit can be tapped in this state.
            2 -> {
                llText.visibility = View.GONE
                confirm.visibility = View.GONE
                llButton.visibility = View.VISIBLE
                message.visibility = View.VISIBLE
                cancel.visibility = View.GONE
                tip.text = "未选择证件照背景色"
                message.text = "您还未选择背景色，请先去选择您需要的证件照底色！"
                cancel.text = "确定"
                commit.text = "去选择"
            }

            3 -> {
                llText.visibility = View.GONE
                confirm.visibility = View.VISIBLE
                llButton.visibility = View.GONE
                message.visibility = View.GONE
                tip.text = "此图片无法制作该规格"
                confirm.text = "重新选择"
            }

            4 -> {
                llText.visibility = View.GONE
                confirm.visibility = View.GONE
                llButton.visibility = View.VISIBLE
                message.visibility = View.VISIBLE
                tip.text = "确认取消订单吗？"
                message.text = "取消订单后，订单将无法继续支付且不在列表中展示，确定取消吗？"
                cancel.text = "取消"
                commit.text = "确定"
            }

            5 -> {
                llText.visibility = View.GONE
                confirm.visibility = View.GONE
                llButton.visibility = View.VISIBLE
                message.visibility = View.VISIBLE
                tip.text = "确认删除订单吗？"
                message.text = "删除订单后，订单将不在列表中展示，确定从服务器删除吗？"
                cancel.text = "取消"
                commit.text = "确定"
            }

            6 -> {
                llText.visibility = View.GONE
                confirm.visibility = View.VISIBLE
                llButton.visibility = View.GONE
                message.visibility = View.GONE
                tip.text = "请先选择您所需要的照片规格"
                confirm.text = "我知道了"
            }

            7 -> {
                llText.visibility = View.GONE
                confirm.visibility = View.GONE
                llButton.visibility = View.VISIBLE
                message.visibility = View.VISIBLE
                tip.text = "未选择正装"
                message.text = "您还未选择正装模板，请先去选择您喜爱的的正装"
                cancel.text = "取消"
                commit.text = "去选择"
            }

            8 -> {
                llText.visibility = View.GONE
                confirm.visibility = View.GONE
                llButton.visibility = View.VISIBLE
                message.visibility = View.VISIBLE
                tip.text = "提示"
                message.text = "检测到照片中人脸分辨率过低，可能会导致制作的证件照模糊，是否继续？"
                cancel.text = "取消"
                commit.text = "继续"
            }

            9 -> {
                llText.visibility = View.VISIBLE
                confirm.visibility = View.GONE
                llButton.visibility = View.VISIBLE
                message.visibility = View.GONE
                tip.visibility = View.GONE
                cancel.text = "取消"
                commit.text = "确认"
            }

            10 -> {
                llText.visibility = View.GONE
                confirm.visibility = View.GONE
                llButton.visibility = View.VISIBLE
                message.visibility = View.VISIBLE
                tip.text = "温馨提示"
                message.text = "退出登录后，应用内账号的订单将会清空， 请重新登录后保留老账号信息才可恢复!"
                cancel.text = "取消"
                commit.text = "确定"
            }
        }

        // The llText visibility check is true only for status 9, so text clearing and keyboard
        // hiding happen only when the input field is on screen.
        cancel.setOnClickListener {
            if (llText.visibility == View.VISIBLE) {
                etText.text.clear()
                // Runs before dismiss while etText still has a window token to hide the keyboard
                // from.
                hideSoftInput()
            }
            dismiss()
            // Called after dismiss; with no listener set, tapping only closes the dialog.
            messageDialogListener?.cancel()
        }
        commit.setOnClickListener {
            if (llText.visibility == View.VISIBLE) {
                hideSoftInput()
            }
            dismiss()
            // messageDialogListener.commit runs before onTextConfirmed, so a caller using both
            // listeners sees commit first.
            messageDialogListener?.commit()
            if (editTextListener != null) {
                // The text is read after dismiss and passed on, then cleared so the field starts
                // empty if this instance is shown again.
                editTextListener!!.onTextConfirmed(etText.text.toString())
                etText.text.clear()
            }
        }
        // The single button reports through commit(), not cancel(), so statuses 3 and 6 reach the
        // same callback as a commit tap.
        confirm.setOnClickListener {
            dismiss()
            messageDialogListener?.commit()
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // llText visibility was fixed in onCreateView, so this focus and keyboard setup runs only
        // for status 9.
        if (llText.visibility == View.VISIBLE) {
            // Clearing FLAG_ALT_FOCUSABLE_IM lets the dialog window interact with the input method
            // so the EditText can receive typing.
            dialog!!.window!!.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
            etText.isFocusable = true // 允许获取焦点
            etText.isFocusableInTouchMode = true // 允许触摸获取焦点
            etText.requestFocus() // 请求获取焦点
            // Asks for the keyboard whenever the window gains focus; the showSoftInput call below
            // also requests it straight away.
            dialog!!.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)

            val imm =
                context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(etText, 0)
        }
    }

    private fun hideSoftInput() {
        val imm =
            context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Hides only when the input method is active, so nothing happens if no keyboard session
        // exists.
        if (imm.isActive) {
            imm.hideSoftInputFromWindow(etText.windowToken, 0)
        }
    }

    /**
     * Listeners are plain fields, not arguments, so an instance recreated by the system has none
     * and button taps only dismiss it.
     */
    fun setMessageDialogListener(messageDialogListener: MessageDialogListener) {
        this.messageDialogListener = messageDialogListener
    }

    fun setEditTextListener(editTextListener: EditTextListener) {
        this.editTextListener = editTextListener
    }

    /**
     * Routes every dismiss through dismissAllowingStateLoss, so closing after the host has saved
     * its state does not throw IllegalStateException.
     */
    override fun dismiss() {
        dismissAllowingStateLoss()
    }

    // 安全关闭对话框
    fun dismissIfShowing() {
        // Dismisses the Dialog object directly instead of going through the fragment transaction
        // used by dismiss().
        if (dialog != null && dialog!!.isShowing) {
            dialog!!.dismiss()
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        try {
            val ft: FragmentTransaction = manager.beginTransaction()
            // Removing this fragment first means showing an instance that is already added does
            // not add it a second time.
            ft.remove(this) // 移除 MessageDialog
            ft.commit()
            super.show(manager, tag)
        } catch (e1: Exception) {
            AppLogger.errorWithTag("sfy", "showException")
        }
    }

    /**
     * Both buttons of the two-button row map to these callbacks; the single confirm button also
     * calls commit().
     */
    interface MessageDialogListener {
        fun cancel()

        fun commit()
    }

    /**
     * Receives the typed text on commit for status 9, after MessageDialogListener.commit has
     * already run.
     */
    interface EditTextListener {
        fun onTextConfirmed(text: String)
    }

    companion object MessageDialogFactory {
        /**
         * Putting status into the arguments bundle keeps it across recreation of the fragment,
         * where onCreate reads it back under the same "status" key.
         */
        fun newInstance(status: Int): MessageDialog {
            val dialog = MessageDialog()
            val args = Bundle()
            args.putInt("status", status)
            dialog.arguments = args
            return dialog
        }
    }

    fun setMessageText(msg: String) {
        this.messageText = msg
    }
}
