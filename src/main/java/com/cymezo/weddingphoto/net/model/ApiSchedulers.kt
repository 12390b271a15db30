package com.cymezo.weddingphoto.net.model

import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object ApiSchedulers {
    /**
     * Subscribes on the io scheduler and delivers on the main thread.
     */
    fun <T> schedulerTransformer(): ObservableTransformer<T, T> {
        // Apply through compose; a subscribeOn placed earlier in the chain wins over this one.
        return ObservableTransformer { upstream ->
            upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        }
    }
}
