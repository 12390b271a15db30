/*
 * Each call of this lambda yields a new, empty MutableLiveData of Uri.Builder.
 */
package com.cymezo.weddingphoto.viewModel

import android.net.Uri

import androidx.lifecycle.MutableLiveData

@JvmField
val UriBuilderLiveDataFactory = { MutableLiveData<Uri.Builder>() }
