package com.cymezo.weddingphoto.net.model

/**
 * States of a request as RequestViewModel.apiLiveData emits them.
 */
sealed class ApiResult<T> {
    /**
     * Only Success and Failure carry a payload.
     */
    class Loading<T> : ApiResult<T>()
    class Success<T>(val data: T) : ApiResult<T>()
    class Failure<T>(val throwable: Throwable) : ApiResult<T>()
    class Empty<T> : ApiResult<T>()
}
