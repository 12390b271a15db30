/*
 * Builds the save dialog from a layout. newInstance stores the code and two hide flags in the
 * arguments. onCreateView reads them to fill the code text and hide the local and mail options.
 * Each button forwards to the SaveDialogListener the host has set. The code button first copies
 * the code to the clipboard and shows a toast. The listener lives only in a field, so after the
 * fragment is recreated it stays null until it is set again.
 */
package com.cymezo.weddingphoto.ui.dialog

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.cymezo.weddingphoto.R
import com.cymezo.weddingphoto.utils.AppLogger

/**
 * Offers the ways to keep a paid order's photos: its extraction code, the phone's album, or mail.
 * Build it through newInstance so the arguments are present.
 */
class SaveDialog : DialogFragment() {

    /**
     * Null until setSaveDialogListener runs; the code button still copies and toasts, while the
     * other buttons then do nothing.
     */
    private var saveDialogListener: SaveDialogListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_save, container, false)
        // arguments!! throws if the dialog was built without arguments; a missing code becomes an
        // empty string.
        val code = arguments!!.getString("code") ?: ""

        val tvCode = view.findViewById<TextView>(R.id.tv_save_code)
        val btnCode = view.findViewById<Button>(R.id.btn_save_code)
        val btnLocal = view.findViewById<Button>(R.id.btn_save_local)
        val llMail = view.findViewById<LinearLayout>(R.id.ll_save_mail)
        val etMail = view.findViewById<EditText>(R.id.et_save_mail)
        val etMailName = view.findViewById<EditText>(R.id.et_save_mail_name)
        val etFileName = view.findViewById<EditText>(R.id.et_save_file_name)
        val etContent = view.findViewById<EditText>(R.id.et_save_content)
        val btnMail = view.findViewById<Button>(R.id.btn_save_mail)

        tvCode.text = "提取码：$code"
        // getBoolean yields false for an absent flag, so both options show by default.
        btnLocal.visibility = if (arguments!!.getBoolean("hideLocal")) View.GONE else View.VISIBLE
        llMail.visibility = if (arguments!!.getBoolean("hideMail")) View.GONE else View.VISIBLE

        btnCode.setOnClickListener {
            // context!! requires the fragment to still be attached when the button is tapped.
            val clipboard = context!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // The label only names the clip; the copied text is the bare code, without the prefix
            // shown in tvCode.
            clipboard.setPrimaryClip(ClipData.newPlainText("提取码", code))
            AppLogger.showPlainToast("提取码已复制：$code")
            saveDialogListener?.onCodeClick()
        }
        btnLocal.setOnClickListener {
            saveDialogListener?.onLocalClick()
        }
        btnMail.setOnClickListener {
            // The four fields go unchecked, so empty strings reach the listener as typed.
            saveDialogListener?.onMailClick(
                etMail.text.toString(),
                etMailName.text.toString(),
                etFileName.text.toString(),
                etContent.text.toString()
            )
        }
        return view
    }

    /**
     * Callers dismiss when a result may already be gone from the screen, so state loss is allowed.
     */
    override fun dismiss() {
        dismissAllowingStateLoss()
    }

    fun setSaveDialogListener(saveDialogListener: SaveDialogListener) {
        this.saveDialogListener = saveDialogListener
    }

    interface SaveDialogListener {
        fun onCodeClick()

        fun onLocalClick()

        fun onMailClick(mail: String, mailName: String, fileName: String, content: String)
    }

    companion object {
        /**
         * code is the order's extraction code; hideLocal and hideMail hide those two ways.
         */
        fun newInstance(code: String, hideLocal: Boolean, hideMail: Boolean): SaveDialog {
            // Values travel in an arguments Bundle because the system restores arguments when it
            // recreates a fragment, which constructor parameters would not survive.
            val dialog = SaveDialog()
            val args = Bundle()
            args.putString("code", code)
            args.putBoolean("hideLocal", hideLocal)
            args.putBoolean("hideMail", hideMail)
            dialog.arguments = args
            return dialog
        }
    }
}
