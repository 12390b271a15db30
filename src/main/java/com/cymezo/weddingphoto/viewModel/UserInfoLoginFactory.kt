/*
 * Returns a fresh, empty MutableLiveData for UserInfoBean values on every call.
 */
package com.cymezo.weddingphoto.viewModel

import androidx.lifecycle.MutableLiveData
import com.cymezo.idPhotoVerify.model.bean.apiV2.UserInfoBean

internal object UserInfoLoginFactory {
    fun create() = MutableLiveData<UserInfoBean>()
}
