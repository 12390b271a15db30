/*
 * Passes a click to onSafeClick only if the same view id last passed more than 1000 ms ago. Views
 * that share an id share one timer.
 */
package com.cymezo.weddingphoto.utils

import android.util.SparseArray
import android.view.View

abstract class DebouncedClickListener : View.OnClickListener {
    private val lastClickTimes = SparseArray<Long>()

    override fun onClick(v: View) {
        val now = System.currentTimeMillis()
        val last = lastClickTimes[v.id, -1L]
        if (now - last > CLICK_INTERVAL_MS) {
            lastClickTimes.put(v.id, now)
            onSafeClick(v)
        }
    }

    abstract fun onSafeClick(v: View)

    companion object {
        private const val CLICK_INTERVAL_MS = 1000
    }
}
