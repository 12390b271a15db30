/*
 * A lambda that returns a fresh, empty MutableLiveData of PlatformBean on every call.
 */
package com.cymezo.weddingphoto.viewModel

import androidx.lifecycle.MutableLiveData

import com.cymezo.weddingphoto.data.PlatformBean

@JvmField
val PlatformLiveDataFactory = { MutableLiveData<PlatformBean>() }
