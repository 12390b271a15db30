/*
 * Each invoke returns a new, empty MutableLiveData<Boolean>. The shared instance holds no state,
 * so callers never get the same holder.
 */
package com.cymezo.weddingphoto.viewModel

import androidx.lifecycle.MutableLiveData

internal class DelSuccessFactory : Function0<MutableLiveData<Boolean>> {
    companion object {
        val instance = DelSuccessFactory()
    }

    override fun invoke(): MutableLiveData<Boolean> {
        return MutableLiveData()
    }
}
