package com.cymezo.weddingphoto.viewModel

import com.cymezo.weddingphoto.data.BaseCode

/**
 * Publishes the email send result through sendSuccess.
 */
class SendEmailResponse(
    private val viewModel: OrderViewModel
) : (BaseCode) -> Unit {
    override fun invoke(it: BaseCode): Unit {
        viewModel.sendSuccess.value = it
    }
}
