/*
 * Serves as a plain (BaseCode) -> Unit callback that reports a delete reply to the view model's
 * delSuccess.
 */
package com.cymezo.weddingphoto.viewModel

import com.cymezo.weddingphoto.data.BaseCode

/**
 * code为200代表删除成功
 */
class DelOrderResult(private val viewModel: OrderViewModel) : (BaseCode) -> Unit {

    override fun invoke(it: BaseCode) {
        viewModel.delSuccess.postValue(it.code == 200)
    }
}
