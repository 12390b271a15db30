/*
 * Task reply with just a status code and optional error text.
 */
package com.cymezo.weddingphoto.data

data class TaskCode(var code: Int = 0, var error: String? = null)
