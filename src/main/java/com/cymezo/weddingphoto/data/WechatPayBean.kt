/*
 * WeChat Pay reply; result holds the fields for the pay request, null when absent.
 */
package com.cymezo.weddingphoto.data

data class WechatPayBean(var code: Int = 0, var error: String? = null, var result: WechatPayResult? = null)
