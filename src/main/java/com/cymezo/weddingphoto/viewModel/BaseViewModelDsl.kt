/*
 * Base for view models that need only the lazily built ApiService, without disposables or a
 * loading flag.
 */
package com.cymezo.weddingphoto.viewModel

import com.cymezo.weddingphoto.api.ApiService
import com.cymezo.weddingphoto.net.handler.Request
import com.cymezo.weddingphoto.net.model.RequestViewModel

open class BaseViewModelDsl : RequestViewModel() {

    val apiService: ApiService by lazy { Request.creatUposs() }
}
