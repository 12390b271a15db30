/*
 * Wires one ViewModelDsl call: its request runs photoSnFreeRequest with the four constructor
 * values, and its reply goes to PhotoSNFreeOnResponse.
 */
package com.cymezo.weddingphoto.viewModel

import com.cymezo.weddingphoto.data.ConfirmElectronicOrderBean
import com.cymezo.weddingphoto.net.model.ViewModelDsl

class PhotoSNFreeConfigure(val viewModel: PreviewViewModel,
    val serialNumber: String,
    val isFair: Boolean,
    val code: String) : (ViewModelDsl<ConfirmElectronicOrderBean>) -> Unit {
    override fun invoke(receiver: ViewModelDsl<ConfirmElectronicOrderBean>) {
        configure(receiver)

    }

    fun configure(receiver: ViewModelDsl<ConfirmElectronicOrderBean>) {
        receiver.setRequest { photoSnFreeRequest(viewModel, serialNumber, isFair, code) }
        // The handler keeps this object so it can reach viewModel when the reply arrives.
        receiver.setOnResponse(PhotoSNFreeOnResponse(this))
    }

}
