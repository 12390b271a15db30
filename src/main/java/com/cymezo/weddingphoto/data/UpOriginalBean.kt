package com.cymezo.weddingphoto.data

/** url is where the image is PUT; key names the upload for the task. */
data class UpOriginalBean(var code: Int = 0, var error: String? = null, var url: String = "", var key: String = "")
