/*
 * Platform reply with an image url, a spec name and a per-printing unit count.
 */
package com.cymezo.weddingphoto.data

data class PlatformBean(
    var code: Int = 0,
    var error: String? = null,
    var image_url: String = "",
    var spec_name: String = "",
    var unit_per_printing: Int = 0
)
