/*
 * Runs suspending requests for a base ViewModel and reports their loading state and errors through
 * two LiveData fields. Callers set up a ViewModelDsl through apiDSL or apiCallback. Both wrap the
 * caller's hooks so that the default onApiStart, onApiError and onApiFinally run unless a hook
 * returns true, then launch the DSL in viewModelScope. apiLiveData instead exposes a single
 * request as a stream of ApiResult states. Subclasses can override the default handlers to change
 * how loading and errors are shown.
 */
package com.cymezo.weddingphoto.net.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import com.cymezo.weddingphoto.utils.AppLogger
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

open class RequestViewModel : ViewModel() {
    /**
     * Receives each exception that reaches the default error handler, posted so it can be set from
     * any thread.
     */
    open val apiException = MutableLiveData<Throwable>()
    /**
     * Set to true when a request starts under default handling, and back to false on finish or on
     * error.
     */
    open val apiLoading = MutableLiveData<Boolean>()

    protected open fun onApiStart() = apiLoading.postValue(true)

    protected open fun onApiFinally() = apiLoading.postValue(false)

    /**
     * Clears loading, publishes the exception, then shows a short toast picked by exception type.
     * Any other type, including null, falls through to the generic message.
     */
    protected open fun onApiError(throwable: Exception?) {
        apiLoading.postValue(false)
        apiException.postValue(throwable)
        if (throwable is SocketTimeoutException) {
            AppLogger.showShortToast("连接超时，请重试！")
        } else if (throwable is SocketException) {
            AppLogger.showShortToast("网络异常，请重试！")
        } else if (throwable is UnknownHostException) {
            AppLogger.showShortToast("请检查网络连接后重试！")
        } else {
            AppLogger.showShortToast("未知异常，请确保网络后重试！")
        }
    }

    private fun <Response> executeDsl(apiDSL: ViewModelDsl<Response>.() -> Unit) {
        // Builds a new DSL, applies the configuration block to it, and launches it in
        // viewModelScope.
        ViewModelDsl<Response>().apply(apiDSL).launch(viewModelScope)
    }

    /**
     * 通过DSL配置并执行请求，回调未返回true时交给默认的加载与异常处理
     * @param apiDSL ViewModelDsl<Response>.() -> Unit
     */
    fun <Response> apiDSL(apiDSL: ViewModelDsl<Response>.() -> Unit) {
        executeDsl<Response> {
            // Each hook applies the caller's block again to a new ViewModelDsl and reads the
            // matching property, so the caller's block runs once more on every hook call.
            request = { ViewModelDsl<Response>().apply(apiDSL).request() }
            onResponse = { ViewModelDsl<Response>().apply(apiDSL).onResponse?.invoke(it) }
            // A hook result of true skips the default handler, while null (no hook set) or false
            // runs it. For example, an onStart that returns false still posts loading=true. The
            // caller's value is then passed back unchanged.
            onStart = {
                val handled = ViewModelDsl<Response>().apply(apiDSL).onStart?.invoke()
                if (handled == null || !handled) {
                    onApiStart()
                }
                handled
            }
            onError = {
                val handled = ViewModelDsl<Response>().apply(apiDSL).onError?.invoke(it)
                if (handled == null || !handled) {
                    onApiError(it)
                }
                handled
            }
            onFinally = {
                val handled = ViewModelDsl<Response>().apply(apiDSL).onFinally?.invoke()
                if (handled == null || !handled) {
                    onApiFinally()
                }
                handled
            }
        }
    }

    /**
     * 创建一个LiveData<ApiResult<T>> 对象，执行挂起的网络请求
     * 挂起的请求返回一个T对象，正常返回: ApiResult.Success<T>, 异常ApiResult.Failure()
     * @param context CoroutineContext
     * @param timeoutInMs Long
     * @param request SuspendFunction0<Response>
     * @return LiveData<ApiResult<Response>>
     */
    protected fun <Response> apiLiveData(
            context: CoroutineContext = EmptyCoroutineContext,
            timeoutInMs: Long = 3000L,
            request: suspend () -> Response
    ): LiveData<ApiResult<Response>> {
        // Emits Loading, then Success or Failure, then Empty from finally, so observers see Empty
        // last after either outcome.
        return liveData<ApiResult<Response>>(context, timeoutInMs) {
            emit(ApiResult.Loading())
            try {
                // Only the request runs on the IO dispatcher; each emit happens in the builder's
                // own context.
                emit(withContext(Dispatchers.IO) {
                    ApiResult.Success(request())
                })
            } catch (e: Exception) {
                // Any Exception turns into a Failure value instead of propagating out of the
                // builder.
                e.printStackTrace()
                emit(ApiResult.Failure(e))
            } finally {
                emit(ApiResult.Empty())
            }
        }
    }

    /**
     * 直接传入回调监听，调用本方法执行回调请求，请求在viewModelScope中执行
     * @param request 挂起的请求
     * @param onResponse 请求成功的回调
     * @param onStart 开始时的回调，返回true时不执行默认处理
     * @param onError 异常时的回调，返回true时不执行默认处理
     * @param onFinally 结束时的回调，返回true时不执行默认处理
     */
    @JvmOverloads
    protected fun <Response> apiCallback(
            request: suspend () -> Response,
            onResponse: ((Response) -> Unit),
            onStart: (() -> Boolean)? = null,
            onError: ((Exception) -> Boolean)? = null,
            onFinally: (() -> Boolean)? = null
    ) {
        executeDsl<Response> {
            this.request = request
            this.onResponse = onResponse
            // Unlike apiDSL, these wrappers return false in every case, after deciding whether the
            // default handler runs.
            this.onStart = {
                val handled = onStart?.invoke()
                if (handled == null || !handled) {
                    onApiStart()
                }
                false
            }
            this.onError = {
                val handled = onError?.invoke(it)
                if (handled == null || !handled) {
                    onApiError(it)
                }
                false
            }
            this.onFinally = {
                val handled = onFinally?.invoke()
                if (handled == null || !handled) {
                    onApiFinally()
                }
                false
            }
        }
    }
}
