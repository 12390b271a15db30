/*
 * User id reply with a status code and optional error text.
 */
package com.cymezo.weddingphoto.data

data class UserIDBean(var code: Int = 0, var error: String? = null)
