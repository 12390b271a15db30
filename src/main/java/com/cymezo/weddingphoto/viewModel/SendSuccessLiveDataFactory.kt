package com.cymezo.weddingphoto.viewModel

import androidx.lifecycle.MutableLiveData
import com.cymezo.weddingphoto.data.BaseCode

/** Creates the live data that reports a successful send. */
internal object SendSuccessLiveDataFactory : () -> MutableLiveData<BaseCode> {
    /**
     * Returns a new, empty instance on every call, so callers never share observers or a previous
     * value.
     */
    override fun invoke(): MutableLiveData<BaseCode> {
        return MutableLiveData<BaseCode>()
    }
}
