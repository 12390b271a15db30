// Stand-in for com.android.library.YLCircleImageView (not served by any registry): an ImageView
// that, once setCircle(true) is called, draws its content clipped to the largest circle that fits.
package com.android.library

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class YLCircleImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private var circle = false
    private val clip = Path()

    fun setCircle(circle: Boolean) {
        this.circle = circle
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        if (!circle) {
            super.onDraw(canvas)
            return
        }
        clip.reset()
        clip.addCircle(width / 2f, height / 2f, minOf(width, height) / 2f, Path.Direction.CW)
        canvas.save()
        canvas.clipPath(clip)
        super.onDraw(canvas)
        canvas.restore()
    }
}
