/*
 * The shared instance holds no state. Every invoke creates a separate, empty
 * MutableLiveData<Boolean>, so callers never share one.
 */
package com.cymezo.weddingphoto.viewModel

import androidx.lifecycle.MutableLiveData

internal class DownSuccessFactory : Function0<MutableLiveData<Boolean>> {
    companion object {
        val instance = DownSuccessFactory()
    }

    override fun invoke(): MutableLiveData<Boolean> {
        return MutableLiveData()
    }
}
