/*
 * Base for Rx-based view models. It gives them a lazily built ApiService, a loading flag as
 * LiveData, and a CompositeDisposable that is cleared along with the view model.
 */
package com.cymezo.weddingphoto.viewModel

import androidx.lifecycle.MutableLiveData
import com.cymezo.weddingphoto.api.ApiService
import com.cymezo.weddingphoto.net.handler.Request
import com.cymezo.weddingphoto.net.model.RequestViewModel
import io.reactivex.disposables.CompositeDisposable

open class BaseViewModel : RequestViewModel() {

    val apiService: ApiService by lazy { Request.creatUposs() }

    val loadingState = MutableLiveData<Boolean>()

    /**
     * Add each subscription here; clear() in onCleared disposes them all, which also stops any
     * polling.
     */
    val disposables = CompositeDisposable()

    override fun onCleared() {
        super.onCleared()
        disposables.clear()
    }
}
