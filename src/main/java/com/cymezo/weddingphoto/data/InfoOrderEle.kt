package com.cymezo.weddingphoto.data

/** One electronic order; create_time is in seconds. */
data class InfoOrderEle(
    var order_id: String = "",
    var serial_number: String = "",
    var extraction_code: String? = null,
    var create_time: Long = 0,
    var order_state: Boolean = false,
    var is_fair: Boolean = false,
    var is_print: Boolean = false,
    var url: List<String> = listOf(),
    var url_print: List<String>? = null
)
