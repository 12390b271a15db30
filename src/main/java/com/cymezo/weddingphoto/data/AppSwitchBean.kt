package com.cymezo.weddingphoto.data

/** wedding_ele_price is in cents. */
data class AppSwitchBean(
    var code: Int = 0,
    var error: String? = null,
    var print_platform_id: Int = 0,
    var wedding_ele_price: Int = 0,
    var have_pay: Boolean = false,
    var work_time_message: String = "",
    var privacy_agreements_version: Int = 0,
    var user_agreements_version: Int = 0
)
