/*
 * A DialogListener whose callbacks do nothing by default; it holds the given activity only through
 * a WeakReference.
 */
package com.cymezo.weddingphoto.utils

import android.app.Activity
import java.lang.ref.WeakReference

open class WeakActivityListener(activity: Activity?) : DialogListener {
    private val activityRef: WeakReference<Activity?> = WeakReference(activity)

    // No-op by default. subclasses override.
    override fun onConfirm() {
    }

    override fun onCancel() {
    }
}
