/*
 * Reply to confirming an electronic order, carrying an order id that is empty by default.
 */
package com.cymezo.weddingphoto.data

data class ConfirmElectronicOrderBean(var code: Int = 0, var error: String? = null, var order_id: String = "")
