/*
 * Handles the order reply: any code other than 200 posts false to promotion and returns.
 */
package com.cymezo.weddingphoto.viewModel

import com.cymezo.weddingphoto.data.ConfirmElectronicOrderBean

class PhotoSNFreeOnResponse(private val parent: PhotoSNFreeConfigure): (ConfirmElectronicOrderBean) -> Unit {
    override fun invoke(it: ConfirmElectronicOrderBean) {
        if (it.code != 200) {
            parent.viewModel.promotion.postValue(false)
            return
        }
        // Set before orderEle runs, so that call sees the new order id.
        parent.viewModel.mSerialNumber = it.order_id
        parent.viewModel.orderEle()
    }

}
