/*
 * Reply whose result wraps a serial number; result starts as an empty SerialNumberBean.
 */
package com.cymezo.weddingphoto.data

data class PhotoSN(var code: Int = 0, var error: String? = null, var result: SerialNumberBean = SerialNumberBean())
