/*
 * Holds a login reply: a status code plus optional error and result text.
 */
package com.cymezo.idPhotoVerify.model.bean.apiV2

/**
 * Every field is mutable with a default, so an empty bean is always constructible.
 */
data class LoginResultBean(var code: Int = 0, var error: String? = null, var result: String? = null)
