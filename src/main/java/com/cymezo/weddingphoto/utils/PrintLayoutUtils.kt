/*
 * Builds a fixed 898 by 603 preview sheet that repeats one photo at several positions.
 * createPrintBitmap scales the photo to half of pxSize and draws dark guide lines through each
 * placement. It then draws each copy on a white frame 8 pixels wider on every side, adds a black
 * caption at the lower right and a translucent rotated watermark, and passes the sheet to
 * ImageUtils.addBorder. Every coordinate in placeParams is halved by DIVISOR before use, to match
 * the half-size photo.
 */
package com.cymezo.weddingphoto.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF

object PrintLayoutUtils {
    private const val DIVISOR = 2   // width and height divisor

    private fun drawGridLines(
        placeParams: List<List<Int>>,
        canvas: Canvas,
        bitmapWidth: Int,
        bitmapHeight: Int,
        paint: Paint
    ) {
        paint.strokeWidth = 2f
        // Each line runs across the whole sheet, so lines from different placements cross each
        // other. For example, a placement at [100, 60] with a 300 by 200 scaled photo gives
        // vertical lines at x=50 and x=350 and horizontal lines at y=30 and y=230.
        placeParams.forEach {
            paint.color = Color.rgb(66, 66, 66)
            val left = it[0] / DIVISOR.toFloat()
            val top = it[1] / DIVISOR.toFloat()
            // top line
            canvas.drawLine(0f, top, 898f, top, paint)
            // left line
            canvas.drawLine(left, 0f, left, 603f, paint)
            // bottom line
            canvas.drawLine(0f, top + bitmapHeight, 898f, top + bitmapHeight, paint)
            // right line
            canvas.drawLine(left + bitmapWidth, 0f, left + bitmapWidth, 603f, paint)

            // With exactly two placements, a white rectangle covers the lines inside the area from
            // 8 pixels before the first placement to 8 pixels past the second photo's far corner.
            // This rectangle is drawn again on every pass of the loop.
            if (placeParams.size == 2) {
                val rect = RectF(
                    placeParams[0][0] / DIVISOR.toFloat() - 8,
                    placeParams[0][1] / DIVISOR.toFloat() - 8,
                    placeParams[1][0] / DIVISOR.toFloat() + 8 + bitmapWidth,
                    placeParams[1][1] / DIVISOR.toFloat() + 8 + bitmapHeight
                )
                paint.color = Color.WHITE
                canvas.drawRect(rect, paint)
            }
        }
    }

    private fun drawPhotos(
        bitmap: Bitmap,
        placeParams: List<List<Int>>,
        canvas: Canvas,
        paint: Paint
    ) {
        paint.color = Color.WHITE
        placeParams.forEach {
            // The frame grows the photo's rectangle by 8 pixels on each side. It is drawn before
            // the bitmap, so it shows as a white margin around the photo.
            val rect = RectF(
                it[0] / DIVISOR.toFloat() - 8,
                it[1] / DIVISOR.toFloat() - 8,
                it[0] / DIVISOR.toFloat() + bitmap.width + 8,
                it[1] / DIVISOR.toFloat() + bitmap.height + 8
            )
            canvas.drawRect(rect, paint)
            canvas.drawBitmap(bitmap, it[0] / DIVISOR.toFloat(), it[1] / DIVISOR.toFloat(), paint)
        }
    }

    private fun drawRotatedText(
        canvas: Canvas,
        text: String,
        x: Float,
        y: Float,
        paint: Paint,
        angle: Float
    ) {
        // Rotates around (x, y), draws, then rotates back by the same angle so that later drawing
        // on the canvas is not left rotated. An angle of 0 skips both rotations.
        if (angle != 0f) canvas.rotate(angle, x, y)
        canvas.drawText(text, x, y, paint)
        if (angle != 0f) canvas.rotate(-angle, x, y)
    }

    private fun scaleBitmap(bitmap: Bitmap, placeParams: List<List<Int>>, pxSize: List<Int>): Bitmap {
        val matrix = Matrix()
        val width = bitmap.width
        val height = bitmap.height
        // pxSize is halved with integer division before dividing by the source size. For example,
        // pxSize [600, 801] on a 1200 by 1600 photo gives scale factors 300/1200 = 0.25 and
        // 400/1600 = 0.25.
        matrix.postScale(
            (pxSize[0] / DIVISOR) / width.toFloat(),
            (pxSize[1] / DIVISOR) / height.toFloat()
        )
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    fun createPrintBitmap(bitmap: Bitmap, placeParams: List<List<Int>>, pxSize: List<Int>): Bitmap {
        // RGB_565 stores no alpha, so the result is fully opaque. The watermark's alpha only
        // changes how it blends over what is already drawn.
        val resultBitmap = Bitmap.createBitmap(898, 603, Bitmap.Config.RGB_565)
        val canvas = Canvas(resultBitmap)
        canvas.drawColor(Color.WHITE)
        val paint = Paint().apply {
            isAntiAlias = true
            isFilterBitmap = true
            isDither = true
            strokeWidth = 1f
            style = Paint.Style.FILL
        }
        val newBitmap = scaleBitmap(bitmap, placeParams, pxSize)
        // Lines are drawn before the photos, so each white frame and photo covers the lines under
        // it.
        drawGridLines(placeParams, canvas, newBitmap.width, newBitmap.height, paint)
        drawPhotos(newBitmap, placeParams, canvas, paint)
        paint.color = Color.BLACK
        paint.textSize = 18f
        canvas.drawText("请 使 用 六 寸 相 纸 打 印", 683f, 568f, paint)
        // textPaint is separate from paint, so the 200-pixel white text at alpha 80 out of 255
        // leaves the caption paint unchanged.
        val textPaint = Paint()
        textPaint.textSize = 200f
        textPaint.color = Color.WHITE
        textPaint.alpha = 80
        paint.strokeWidth = 30f
        drawRotatedText(canvas, "结婚啦", 150F, 150F, textPaint, 45F)
        return ImageUtils.addBorder(resultBitmap, Color.rgb(66, 66, 66), 6f)
    }

}
