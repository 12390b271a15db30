/*
 * A zero-argument function object that creates a new, empty MutableLiveData for login results on
 * each call.
 */
package com.cymezo.weddingphoto.viewModel

import androidx.lifecycle.MutableLiveData
import com.cymezo.idPhotoVerify.model.bean.apiV2.LoginResultBean

object LoginResultLiveDataInitializer : () -> MutableLiveData<LoginResultBean> {
    override fun invoke(): MutableLiveData<LoginResultBean> = MutableLiveData<LoginResultBean>()
}
