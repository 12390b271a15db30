/*
 * Grant reply: a status code, optional error, and a mutable GrantResult list that is null when
 * absent.
 */
package com.cymezo.weddingphoto.data

data class GrantData(var code: Int = 0, var error: String? = null, var result: MutableList<GrantResult>? = null)
