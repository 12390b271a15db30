/*
 * Version reply with a status code and optional error text only.
 */
package com.cymezo.weddingphoto.data

data class VersionBean(var code: Int = 0, var error: String? = null)
