/*
 * Bitmap helpers for loading a picked photo, encoding, composing and saving images.
 * decodeSampledBitmap is the shared decode path: loadBitmapFromPhotos and resampleBitmap feed it
 * bytes, and it calls calculateSampleSize between a bounds-only pass and a real decode. Other
 * helpers turn bitmaps into JPEG or raw three-byte pixels, draw over a background or a border, and
 * write a downloaded image into the public Pictures album. Only the album folder name is kept as
 * state.
 */
package com.cymezo.weddingphoto.utils

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.media.MediaScannerConnection
import android.os.Environment
import android.text.TextUtils
import com.huantansheng.easyphotos.models.album.entity.Photo
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.ByteBuffer
import okhttp3.ResponseBody

object ImageUtils {

    /**
     * Grows the divisor one step at a time until both integer-divided sides fit. Example:
     * 5000x3000 against 2500x2500 gives 2, since 5000/2 = 2500 is not above 2500.
     */
    private fun calculateSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        val height = options.outHeight
        val width = options.outWidth
        var sampleSize = 1
        if (height > reqHeight || width > reqWidth) {
            while (height / sampleSize > reqHeight || width / sampleSize > reqWidth) {
                sampleSize++
            }
        }
        AppLogger.debug("DecodeSampleBitmap--sampleSize: $sampleSize")
        return sampleSize
    }

    fun toJpegBytes(bm: Bitmap): ByteArray {
        val byteOutputStream = ByteArrayOutputStream()
        bm.compress(Bitmap.CompressFormat.JPEG, 100, byteOutputStream)
        return byteOutputStream.toByteArray()
    }

    fun pickImage(context: Activity, selectCallBack: d.b.a.d.b) {
        d.b.a.b.e(context, false, SelectorSettings.settings())
            .C(false)
            .A(true, true, null)
            .L(selectCallBack)
    }

    /**
     * Only the first photo is used, and every failure shows a toast and returns null. The file
     * length is checked before reading against 8 * 1024 * 1024 = 8,388,608 bytes, and the decode
     * is sampled to fit 2500x2500.
     */
    fun loadBitmapFromPhotos(list: ArrayList<Photo>?): Bitmap? {
        if (list == null || list.isEmpty()) {
            AppLogger.showSuccessToast("找不到图片路径或已删除！")
            return null
        }
        val path = list[0].path
        AppLogger.debug("onActivityResult: $path")
        if (TextUtils.isEmpty(path)) {
            AppLogger.showSuccessToast("找不到图片路径或已删除！")
            return null
        }
        val file = File(path)
        if (file.length() > 8 * 1024 * 1024) {
            AppLogger.showSuccessToast("图片文件过大，无法进行正常检测，请选择其他图片!")
            return null
        }
        val imagePath = file.absolutePath
        val origData = ImageFileReader.readFileBytes(imagePath)
        if (origData == null) {
            AppLogger.showSuccessToast("选择的文件为空文件，请重新选择")
            return null
        }
        val bitmap = decodeSampledBitmap(origData, 2500, 2500)
        if (bitmap == null) {
            AppLogger.showShortToast("图片异常，请重新选择~~")
            return null
        }
        return bitmap
    }

    /**
     * The background is stretched to the cover's size and drawn first, then the cover at the
     * origin, so transparent parts of the cover show the background in the new ARGB_8888 result.
     */
    fun overlayOnBackground(cover: Bitmap, backColor: Bitmap): Bitmap {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        val resultBitmap = Bitmap.createBitmap(cover.width, cover.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(resultBitmap)
        val drawable = BitmapDrawable(null, backColor)
        drawable.setBounds(0, 0, cover.width, cover.height)
        drawable.draw(canvas)
        canvas.drawBitmap(cover, 0f, 0f, paint)
        return resultBitmap
    }

    /**
     * Round-trips through lossless PNG so the byte-based sampled decode can serve an in-memory
     * bitmap.
     */
    fun resampleBitmap(bitmap: Bitmap, reqWidth: Int, reqHeight: Int): Bitmap? {
        val byteOutputStream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteOutputStream)
        return decodeSampledBitmap(byteOutputStream.toByteArray(), reqWidth, reqHeight)
    }

    fun decodeSampledBitmap(data: ByteArray, reqWidth: Int, reqHeight: Int): Bitmap? {
        val options = BitmapFactory.Options()
        // The first pass only fills outWidth and outHeight; the second decodes pixels and returns
        // null when the bytes are not an image.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeByteArray(data, 0, data.size, options)
        options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight)
        options.inJustDecodeBounds = false
        return BitmapFactory.decodeByteArray(data, 0, data.size, options)
    }

    /**
     * 将每 4 字节一个像素的数据，倒序取其前 3 个字节，转换成 3 字节一个像素的数组
     */
    fun toRgbBytes(image: Bitmap): ByteArray {
        // Expects 4 bytes per pixel. Each group [b0,b1,b2,b3] becomes [b2,b1,b0] and the fourth
        // byte is dropped, so 100 pixels turn 400 bytes into 300.
        val byteBuffer = ByteBuffer.allocate(image.byteCount)
        image.copyPixelsToBuffer(byteBuffer)
        val abgrBytes = byteBuffer.array()
        val bytes = ByteArray(abgrBytes.size / 4 * 3)
        val pixelCount = abgrBytes.size / 4
        for (i in 0 until pixelCount) {
            val iInner = i * 3
            val iOuter = i * 4
            bytes[iInner + 0] = abgrBytes[iOuter + 2]
            bytes[iInner + 1] = abgrBytes[iOuter + 1]
            bytes[iInner + 2] = abgrBytes[iOuter + 0]
        }
        return bytes
    }


    fun addBorder(bitmap: Bitmap, color: Int, borderWidth: Float): Bitmap {
        // The output has no alpha channel. The stroke is centred on the bitmap's edges, so about
        // half of borderWidth falls outside and is clipped.
        val output = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.RGB_565)
        val canvas = Canvas(output)
        val sanRect = Rect(0, 0, bitmap.width, bitmap.height)
        val paint = Paint()
        paint.apply {
            this.color = color
            style = Paint.Style.STROKE
            strokeWidth = borderWidth
        }
        canvas.drawBitmap(bitmap, sanRect, sanRect, paint)
        canvas.drawRect(sanRect, paint)
        return output
    }

    /** The album folder the app's texts name: 结婚照已保存在「结婚登记照」的文件夹. */
    private const val ALBUM_FOLDER = "结婚登记照"

    /**
     * Writes a downloaded image into Pictures/结婚登记照 and lets the media scanner list it in the
     * album. Returns the saved file's path, or "" when there is no body or the file cannot be
     * written.
     */
    fun saveImage(body: ResponseBody?, fileName: String, context: Context): String {
        if (body == null) return ""
        // Targets the shared public Pictures folder; mkdirs is not checked, so a folder that
        // cannot be made surfaces as the IOException below.
        val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), ALBUM_FOLDER)
        val file = File(dir, fileName)
        try {
            dir.mkdirs()
            body.byteStream().use { input ->
                FileOutputStream(file).use { output -> input.copyTo(output) }
            }
        } catch (e: IOException) {
            AppLogger.error("saveImage::$e")
            // Removes a partly written file so no truncated image remains.
            file.delete()
            return ""
        }
        // Scanning runs after both streams are closed and always announces image/jpeg, whatever
        // fileName says.
        MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), arrayOf("image/jpeg"), null)
        return file.absolutePath
    }

    /**
     * JPEG bytes of the bitmap no larger than maxKb kilobytes where it can be done: starts at
     * quality and lowers it in steps of 10, stopping at 10.
     */
    fun compressImage(bitmap: Bitmap, maxKb: Int, quality: Int): ByteArray {
        val output = ByteArrayOutputStream()
        var q = quality
        bitmap.compress(Bitmap.CompressFormat.JPEG, q, output)
        // Quality 100 steps down to 10 at most, while 95 steps 85 through 15 and can end at 5.
        while (output.size() > maxKb * 1024 && q > 10) {
            q -= 10
            output.reset()
            bitmap.compress(Bitmap.CompressFormat.JPEG, q, output)
        }
        return output.toByteArray()
    }
}
