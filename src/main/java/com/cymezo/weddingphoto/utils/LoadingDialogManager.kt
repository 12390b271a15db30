/*
 * Shows and dismisses one loading dialog through the progressDialog field, which all callers
 * share. Both show methods build a new AlertDialog only when none is cached or the cached one
 * belongs to a different Activity. They then inflate a fresh custom_progress_dialog_view, set its
 * tip text and show it as non-cancelable. dismissDialog closes and forgets the cached dialog,
 * while isDialogShowing and getDialog only read it.
 */
package com.cymezo.weddingphoto.utils

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.cymezo.weddingphoto.R

/**
 * Holds one shared dialog for the whole process; each show call for the same Activity reuses it and
 * replaces its content view.
 */
object LoadingDialogManager {

    /**
     * Reuse is decided by comparing ownerActivity by identity. A context that is not an Activity
     * gets no owner, so every later show for that context builds a new dialog.
     */
    private var progressDialog: AlertDialog? = null

    /**
     * The reference is cleared only after a successful dismiss of a showing dialog. A dialog that
     * is not showing stays cached until a show for another Activity builds a new one.
     */
    fun dismissDialog() {
        progressDialog?.let {
            if (it.isShowing) {
                try {
                    progressDialog!!.dismiss()
                    progressDialog = null
                } catch (e: Exception) {
                    AppLogger.error("dev::dismiss::$e")
                    AppLogger.showShortToast("关闭弹框出错，请重试！")
                }
            }
        }
    }

    fun getDialog(): AlertDialog {
        // Throws NullPointerException if no show call has created a dialog yet, or if
        // dismissDialog has cleared it.
        return progressDialog!!
    }

    fun isDialogShowing(): Boolean {
        return progressDialog?.run {
            isShowing
        } ?: false
    }

    fun showLoading(context: Context) {
        if (progressDialog == null || progressDialog!!.ownerActivity !== context) {
            progressDialog =
                AlertDialog.Builder(context, R.style.CustomProgressDialog).create()
            if (context is Activity) progressDialog!!.setOwnerActivity(context)
        }
        val dialogView = LayoutInflater.from(context).inflate(R.layout.custom_progress_dialog_view, null)
        progressDialog!!.setView(dialogView, 0, 0, 0, 0)
        progressDialog!!.setCanceledOnTouchOutside(false)
        val textView = dialogView.findViewById<TextView>(R.id.tvTip)
        textView.text = "加载中..."
        progressDialog!!.setCancelable(false)
        progressDialog!!.show()
    }

    fun showLoadingWithTip(context: Context, tip: String) {
        if (progressDialog == null || progressDialog!!.ownerActivity !== context) {
            progressDialog =
                AlertDialog.Builder(context, R.style.CustomProgressDialog).create()
            if (context is Activity) progressDialog!!.setOwnerActivity(context)
        }
        val dialogView =
            LayoutInflater.from(context).inflate(R.layout.custom_progress_dialog_view, null)
        progressDialog!!.setView(dialogView, 0, 0, 0, 0)
        progressDialog!!.setCanceledOnTouchOutside(false)
        val textView: TextView = dialogView.findViewById(R.id.tvTip)
        // An empty tip falls back to the same default text that showLoading uses.
        if (TextUtils.isEmpty(tip)) {
            textView.text = "加载中..."
        } else {
            textView.text = tip
        }
        // The cast throws ClassCastException for a non-Activity context, unlike in showLoading.
        // The dialog is shown only while the Activity is neither finishing nor destroyed;
        // otherwise the new view is set on the dialog but never displayed.
        if (!(context as Activity).isFinishing && !context.isDestroyed) {
            progressDialog!!.setCancelable(false)
            progressDialog!!.show()
        }
    }


}
