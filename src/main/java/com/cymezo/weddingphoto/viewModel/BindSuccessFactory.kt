/*
 * Supplies a new, empty MutableLiveData of BaseCode each time it is invoked.
 */
package com.cymezo.weddingphoto.viewModel

import androidx.lifecycle.MutableLiveData
import com.cymezo.weddingphoto.data.BaseCode

internal object BindSuccessFactory : () -> MutableLiveData<BaseCode> {
    override fun invoke(): MutableLiveData<BaseCode> {
        return MutableLiveData()
    }
}
