/*
 * Reply carrying a url; LoginLinkResponse copies it into the shared bean on code 200.
 */
package com.cymezo.weddingphoto.data

data class PhotographyBean(var code: Int = 0, var error: String? = null, var url: String? = null)
