/*
 * Measures and clears the app's cache folders. It always covers the internal cache directory, and
 * covers the external cache directory only while external storage reports mounted.
 * getTotalCacheSize sums byte sizes from calculateFolderSize and hands the total to
 * formatFileSize, while clearCache walks the same folders with deleteRecursively. The object keeps
 * no state.
 */
package com.cymezo.weddingphoto.utils

import android.content.Context
import android.os.Environment
import java.io.File
import java.math.BigDecimal

/**
 * 缓存工具
 */

object CacheUtils {
    /**
     * 递归删除文件夹
     *
     * @param dir 目录
     */
    private fun deleteRecursively(dir: File?): Boolean {
        // Children are deleted depth-first because a directory can only be removed once it is
        // empty; the first child that fails stops the walk and returns false, leaving the rest in
        // place.
        if (dir != null && dir.isDirectory) {
            val children = dir.list()
            for (i in children.indices) {
                val success = deleteRecursively(File(dir, children[i]))
                if (!success) {
                    return false
                }
            }
        }
        // The directory passed in is deleted too, so clearing removes the cache root itself; a
        // null dir yields false.
        return dir?.delete() ?: false
    }

    /**
     * 清除缓存
     * 包括内部和外部缓存
     */
    fun clearCache(context: Context) {
        // The Boolean results are ignored here.
        deleteRecursively(context.cacheDir)
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            deleteRecursively(context.externalCacheDir)
        }
    }

    /**
     * 获取文件夹大小
     *
     * @param file File实例
     * @return long
     */
    fun calculateFolderSize(file: File?): Long {
        var size: Long = 0
        try {
            // A null file, or a plain file whose listFiles gives null, fails here and is caught,
            // so its size counts as 0.
            val fileList = file!!.listFiles() as Array<File>
            for (i in fileList.indices) {
                size = if (fileList[i].isDirectory) {
                    size + calculateFolderSize(fileList[i])
                } else {
                    size + fileList[i].length()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return size
    }

    /**
     * 格式化单位
     */
    fun formatFileSize(size: Double): String {
        val kiloByte = size / 1024
        // Anything under 1024 bytes reports as "0K". Example: 1536 bytes is 1.5 kilobytes, shown
        // as "1.50KB" after rounding half up to two places.
        if (kiloByte < 1) {
            return "0K"
        }
        val megaByte = kiloByte / 1024
        if (megaByte < 1) {
            val result1 = BigDecimal(kiloByte.toString())
            return result1.setScale(2, BigDecimal.ROUND_HALF_UP)
                .toPlainString() + "KB"
        }
        val gigaByte = megaByte / 1024
        if (gigaByte < 1) {
            val result2 = BigDecimal(megaByte.toString())
            return (result2.setScale(2, BigDecimal.ROUND_HALF_UP)
                .toPlainString() + "MB")
        }
        val teraBytes = gigaByte / 1024
        if (teraBytes < 1) {
            val result3 = BigDecimal(gigaByte.toString())
            return (result3.setScale(2, BigDecimal.ROUND_HALF_UP)
                .toPlainString() + "GB")
        }
        val result4 = BigDecimal(teraBytes)
        return (result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
                + "TB")
    }

    fun getTotalCacheSize(context: Context): String {
        var cacheSize = calculateFolderSize(context.cacheDir)
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            cacheSize += calculateFolderSize(context.externalCacheDir)
        }
        return formatFileSize(cacheSize.toDouble())
    }
}
