/*
 * Each call makes a new, empty MutableLiveData<Boolean>; instance holds one shared factory, not
 * one shared LiveData.
 */
package com.cymezo.weddingphoto.viewModel

import androidx.lifecycle.MutableLiveData

class PromotionLiveData : () -> MutableLiveData<Boolean> {
    override fun invoke(): MutableLiveData<Boolean> {
        return MutableLiveData()
    }

    companion object {
        val instance = PromotionLiveData()
    }

}
