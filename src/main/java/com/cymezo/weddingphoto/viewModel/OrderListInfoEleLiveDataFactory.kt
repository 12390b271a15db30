/*
 * Supplies a lambda that creates a new, empty MutableLiveData for OrderListInfoEleBean on every
 * call.
 */
package com.cymezo.weddingphoto.viewModel

import androidx.lifecycle.MutableLiveData

import com.cymezo.weddingphoto.data.OrderListInfoEleBean

@JvmField
val OrderListInfoEleLiveDataFactory = { MutableLiveData<OrderListInfoEleBean>() }
