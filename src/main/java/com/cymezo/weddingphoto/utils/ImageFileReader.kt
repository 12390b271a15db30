package com.cymezo.weddingphoto.utils

import java.io.File

object ImageFileReader {

    /**
     * The whole file's bytes, or null when there is no such file or it is empty.
     */
    fun readFileBytes(path: String): ByteArray? {
        val file = File(path)
        // A directory or a missing path gives null rather than throwing.
        if (!file.isFile || file.length() == 0L) return null
        return file.readBytes()
    }
}
