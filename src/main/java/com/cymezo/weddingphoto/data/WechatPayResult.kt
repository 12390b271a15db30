/*
 * The nonce, partner id, prepay id, timestamp and sign for a WeChat Pay request, all as strings.
 */
package com.cymezo.weddingphoto.data

data class WechatPayResult(
    var noncestr: String = "",
    var partnerid: String = "",
    var prepayid: String = "",
    var timestamp: String = "",
    var sign: String = ""
)
