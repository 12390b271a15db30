/*
 * Gives RxJava callers one helper that runs an Observable on a chosen Executor and hands results
 * to the Android main thread. It returns the Disposable so the caller can cancel the subscription.
 */
package com.cymezo.weddingphoto.data

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Executor

object Constants {
    /** Subscribes on executor and delivers onNext/onError on the main thread. */
    fun <T> subscribeOnNextConsumerAndErrorConsumer(
        observable: Observable<T>,
        executor: Executor,
        onNext: Consumer<in T>,
        onError: Consumer<in Throwable>
    ): Disposable {
        // Schedulers.from wraps the executor, so upstream work uses its threads. No onComplete
        // consumer is passed, so completion triggers nothing beyond ending the stream.
        return observable.subscribeOn(Schedulers.from(executor))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(onNext, onError)
    }
}
