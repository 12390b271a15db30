/*
 * Creates a new, empty MutableLiveData for UserIDBean on each call.
 */
package com.cymezo.weddingphoto.viewModel

import androidx.lifecycle.MutableLiveData
import com.cymezo.weddingphoto.data.UserIDBean

internal object UserIdBeanFactory {
    fun create() = MutableLiveData<UserIDBean>()
}
