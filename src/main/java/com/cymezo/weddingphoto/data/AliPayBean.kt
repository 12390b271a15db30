package com.cymezo.weddingphoto.data

/** result is the Alipay order string handed to PayTask.payV2. */
data class AliPayBean(var code: Int = 0, var error: String? = null, var result: String = "")
