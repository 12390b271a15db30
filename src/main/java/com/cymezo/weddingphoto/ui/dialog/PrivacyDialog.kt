/*
 * Modal dialog that asks the user to agree or disagree, reports the answer through
 * PrivacyListener, then dismisses itself. Its views exist only after onCreate runs on the first
 * show(), so the text setters must come after show().
 */
package com.cymezo.weddingphoto.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.cymezo.weddingphoto.R
import com.cymezo.weddingphoto.ResourceIds

class PrivacyDialog : Dialog {
    constructor(context: Context) : this(context, R.style.trans_dialog)
    constructor(context: Context, themeResId: Int) : super(context, themeResId)

    private var listener: PrivacyListener? = null

    interface PrivacyListener {
        fun onAgree()
        fun onCancel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The content must be set first, because setupButtons looks up the buttons inside it.
        setContentView(R.layout.dialog_privacy_1)
        setupButtons()
    }

    override fun show() {
        super.show()
    }

    override fun dismiss() {
        super.dismiss()
    }

    fun setListener(listener: PrivacyListener?) {
        this.listener = listener
    }

    private fun setupButtons() {
        // The dialog stays open until a button is tapped or dismiss is called.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        findViewById<TextView>(ResourceIds.ViewIds.disagree).setOnClickListener {
            // setListener must have supplied a non-null listener before a button is tapped; the
            // callback runs before dismiss.
            listener!!.onCancel()
            dismiss()
        }
        findViewById<TextView>(ResourceIds.ViewIds.agree).setOnClickListener {
            listener!!.onAgree()
            dismiss()
        }
    }

    fun setButtonTexts(tv1: String?, tv2: String?) {
        findViewById<TextView>(ResourceIds.ViewIds.disagree)!!.text = tv1
        findViewById<TextView>(ResourceIds.ViewIds.agree)!!.text = tv2
    }

    fun setTitleText(str: String?) {
        findViewById<TextView>(ResourceIds.ViewIds.title)!!.visibility = View.VISIBLE
        findViewById<TextView>(ResourceIds.ViewIds.title)!!.text = str
    }

    fun hideTitle() {
        val view = findViewById<TextView>(ResourceIds.ViewIds.title)!!
        view.visibility = View.GONE
    }


    fun setPrivacyText(str: String?) {
        when {
            // Null or empty text hides the view rather than showing it blank.
            str.isNullOrEmpty() -> findViewById<TextView>(ResourceIds.ViewIds.privacy)!!.visibility = View.GONE
            else -> {
                (findViewById<TextView>(ResourceIds.ViewIds.privacy))!!.visibility = View.VISIBLE
                findViewById<TextView>(ResourceIds.ViewIds.privacy)!!.text = str
            }

        }
    }

}
