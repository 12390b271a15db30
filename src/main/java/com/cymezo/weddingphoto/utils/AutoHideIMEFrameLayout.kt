package com.cymezo.weddingphoto.utils

import android.content.Context
import android.graphics.Rect
import android.view.MotionEvent
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout

/**
 * A touch that starts outside the focused EditText hides the soft keyboard and clears that
 * focus; the touch itself still goes to the children.
 */
class AutoHideIMEFrameLayout(context: Context) : FrameLayout(context) {

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Checked only on ACTION_DOWN, so a gesture that starts inside the field keeps the focus.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            // Searches this layout's subtree only.
            val focused = findFocus()
            if (focused is EditText) {
                val bounds = Rect()
                focused.getGlobalVisibleRect(bounds)
                if (!bounds.contains(ev.rawX.toInt(), ev.rawY.toInt())) {
                    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(focused.windowToken, 0)
                    focused.clearFocus()
                }
            }
        }
        // Always passed on, whether or not the keyboard was hidden.
        return super.dispatchTouchEvent(ev)
    }
}
