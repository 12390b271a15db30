/*
 * Lets view models describe a request by setters and then run it with launch. The request must be
 * set before launch. If it is not, reading the lateinit throws inside the try and ends up in
 * onError.
 */
package com.cymezo.weddingphoto.net.model

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds one request and its callbacks; launch runs them: onStart, the request on Dispatchers.IO,
 * then onResponse or onError on the main thread, and onFinally last.
 */
class ViewModelDsl<Response> {

    internal lateinit var request: suspend () -> Response

    internal var onResponse: ((Response) -> Unit)? = null

    /**
     * The Boolean? results of this and the other hooks are ignored by launch.
     */
    internal var onStart: (() -> Boolean?)? = null

    internal var onError: ((Exception) -> Boolean?)? = null

    internal var onFinally: (() -> Boolean?)? = null

    fun setRequest(request: suspend () -> Response) {
        this.request = request
    }

    fun setOnResponse(onResponse: (Response) -> Unit) {
        this.onResponse = onResponse
    }

    fun setOnStart(onStart: () -> Boolean?) {
        this.onStart = onStart
    }

    fun setOnError(onError: (Exception) -> Boolean?) {
        this.onError = onError
    }

    fun setOnFinally(onFinally: () -> Boolean?) {
        this.onFinally = onFinally
    }

    fun launch(scope: CoroutineScope) {
        scope.launch(Dispatchers.Main) {
            onStart?.invoke()
            try {
                val response = withContext(Dispatchers.IO) {
                    request()
                }
                // Runs only when request returns; an exception thrown inside onResponse is also
                // caught and passed to onError.
                onResponse?.invoke(response)
            } catch (e: Exception) {
                e.printStackTrace()
                onError?.invoke(e)
            } finally {
                onFinally?.invoke()
            }
        }
    }
}
