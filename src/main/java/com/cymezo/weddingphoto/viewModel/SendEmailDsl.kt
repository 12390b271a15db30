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
     * already set; each handler gets this object, so they share the same mail, file and order
     * values.
     */
    fun configure(vmd: ViewModelDsl<BaseCode>) {
        vmd.request = SendEmailRequest(this)
        vmd.onResponse = SendEmailResponse(this)
    }

    /**
     * Lets this object be passed wherever a builder lambda is expected.
     */
    override fun invoke(vmd: ViewModelDsl<BaseCode>) {
        configure(vmd)
    }
}
