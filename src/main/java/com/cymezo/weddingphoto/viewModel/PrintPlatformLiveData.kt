/*
 * Each call returns a new, empty MutableLiveData<Uri.Builder>; the shared instance is one factory,
 * not one LiveData.
 */
package com.cymezo.weddingphoto.viewModel

import android.net.Uri
import androidx.lifecycle.MutableLiveData

class PrintPlatformLiveData : () -> MutableLiveData<Uri.Builder> {
    override fun invoke(): MutableLiveData<Uri.Builder> {
        return MutableLiveData()
    }

    companion object {
        val instance = PrintPlatformLiveData()
    }
}
