/*
 * Phone-number reply with only a status code and optional error text.
 */
package com.cymezo.weddingphoto.data

data class PhoneNumberBean(var code: Int = 0, var error: String? = null)
