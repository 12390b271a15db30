/*
 * Reply holding one electronic order in result, null when the reply carries none.
 */
package com.cymezo.weddingphoto.data

data class OrderInfoEleBean(var code: Int = 0, var error: String? = null, var result: InfoOrderEle? = null)
