/*
 * Spec reply nesting data.spec.background_pic_url, a list of background picture urls.
 */
package com.cymezo.weddingphoto.data

data class Spec(var code: Int = 0, var error: String? = null, var data: Data = Data()) {
    data class Data(var spec: Detail = Detail())
    data class Detail(var background_pic_url: List<String> = listOf())
}
