/*
 * Minimal reply shape: a status code and optional error text.
 */
package com.cymezo.weddingphoto.data

data class BaseCode(var code: Int = 0, var error: String? = null)
