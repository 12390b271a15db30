package com.cymezo.weddingphoto.utils

import com.google.gson.Gson
import com.google.gson.JsonObject
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * A JSON object body, one property per pair; values are written as Gson writes them (strings,
 * numbers, booleans, null).
 */
fun createJsonBody(vararg pairs: Pair<String, Any?>): RequestBody {
    // A fresh Gson with default settings on every call.
    val gson = Gson()
    val jsonObject = JsonObject().apply {
        for ((key, value) in pairs) {
            // A repeated key replaces the earlier value, so the last pair wins.
            add(key, gson.toJsonTree(value))
        }
    }
    return jsonObject.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
}
