/*
 * Reply listing electronic orders; the list is null when the reply carries none.
 */
package com.cymezo.weddingphoto.data

data class OrderListInfoEleBean(
    var code: Int = 0,
    var error: String? = null,
    var order_list_final_ordered: List<InfoOrderEle>? = null
)
