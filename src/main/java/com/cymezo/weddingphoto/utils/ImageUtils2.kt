package com.cymezo.weddingphoto.utils

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.os.Environment
import okhttp3.ResponseBody
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

object ImageUtils2 {

    /** The album folder the app's texts name: 结婚照已保存在「结婚登记照」的文件夹. */
    private const val ALBUM_FOLDER = "结婚登记照"

    /**
     * Writes a downloaded image into Pictures/结婚登记照 and lets the media scanner list it in the
     * album. Returns the saved file's path, or "" when there is no body or the file cannot be
     * written.
     */
    fun saveImage(body: ResponseBody?, fileName: String, context: Context): String {
        if (body == null) return ""
        val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), ALBUM_FOLDER)
        val file = File(dir, fileName)
        try {
            dir.mkdirs()
            body.byteStream().use { input ->
                FileOutputStream(file).use { output -> input.copyTo(output) }
            }
        } catch (e: IOException) {
            AppLogger.error("saveImage::$e")
            file.delete()
            return ""
        }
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
        while (output.size() > maxKb * 1024 && q > 10) {
            q -= 10
            output.reset()
            bitmap.compress(Bitmap.CompressFormat.JPEG, q, output)
        }
        return output.toByteArray()
    }
}
