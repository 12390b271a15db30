package com.cymezo.weddingphoto.viewModel

import com.cymezo.weddingphoto.data.BaseCode
import com.cymezo.weddingphoto.net.model.ViewModelDsl

/** Sets up the request and response handlers for sending an order e-mail. */
internal class SendEmailDsl(
    internal val orderViewModel: OrderViewModel,
    internal val mail: String,
    internal val fileName: String,
    internal val mailName: String,
    internal val content: String,
    internal val orderId: String,
) : (ViewModelDsl<BaseCode>) -> Unit {
    /**
     * Assigns both handlers on the given builder, replacing any request or response handler
     * already set; the request sends this object's mail, file and order values, and the response
     * goes to the view model.
     */
    fun configure(vmd: ViewModelDsl<BaseCode>) {
        vmd.request = { orderViewModel.sendEmailRequest(mail, fileName, mailName, content, orderId) }
        vmd.onResponse = SendEmailResponse(orderViewModel)
    }

    /**
     * Lets this object be passed wherever a builder lambda is expected.
     */
    override fun invoke(vmd: ViewModelDsl<BaseCode>) {
        configure(vmd)
    }
}
