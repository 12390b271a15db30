/*
 * Converts dp to pixels with the display density, rounding by adding 0.5 (density 2.75 and 10 dp
 * give 28), and reports screen height over width, for example 2340/1080 ≈ 2.17.
 */
package com.cymezo.weddingphoto.utils

import android.content.Context
import android.graphics.Point

class ScreenUtils(private val context: Context) {
    fun dpToPx(dp: Float): Int {
        val scale = context.resources.displayMetrics.density
        return (dp * scale + 0.5f).toInt()
    }

    fun dpToPx(px: Int): Int {
        return (px * context.resources.displayMetrics.density + 0.5f).toInt()
    }

    companion object ScreenHelper {

        private fun getScreenSize(context: Context) =
            context.resources.displayMetrics.run {
                Point(widthPixels, heightPixels)
            }

        fun getScreenRatio(context: Context): Float {
            val screenSize = getScreenSize(context)

            return screenSize.y.toFloat() / screenSize.x.toFloat()
        }
    }

}
