/*
 * The type bannerLiveData holds: only a status code and optional error text.
 */
package com.cymezo.weddingphoto.data

data class AdverBean(var code: Int = 0, var error: String? = null)
