/*
 * Product reply; MainActivity copies its result into the shared bean the preview reads.
 */
package com.cymezo.weddingphoto.data

data class ProductResponse(var code: Int = 0, var error: String? = null, var result: Product? = null) {
    data class Product(var image_url: String = "", var not_fair_image_url: String = "")
}
