/*
 * Handles each tick of a product-polling loop by requesting the task's product result through the
 * view model's apiDSL. The done flag and the subject are shared across ticks. The first terminal
 * outcome, success or error, marks done, dismisses the loading dialog and emits 1 on the subject.
 */
package com.cymezo.weddingphoto.viewModel

import com.cymezo.weddingphoto.data.ProductResponse
import com.cymezo.weddingphoto.data.TaskIdResponse
import com.cymezo.weddingphoto.utils.AppLogger
import com.cymezo.weddingphoto.utils.LoadingDialogManager
import io.reactivex.functions.Consumer
import io.reactivex.subjects.Subject
import kotlin.jvm.internal.Ref

class StartLoopConsumer(
    private val viewModel: MainViewModel,
    private val response: TaskIdResponse,
    private val done: Ref.BooleanRef,
    private val subject: Subject<Int>
) : Consumer<Long> {
    override fun accept(count: Long?) {
        AppLogger.error("sss:::请求" + count + "次")
        viewModel.apiDSL<ProductResponse> {
            setOnFinally{
                true
            }
            setRequest {
                viewModel.apiService.getTaskProduct(response.task_id)
            }
            setOnResponse {
                AppLogger.error("请求到结果了")
                // A 200 is accepted only while done is false, so success responses arriving after
                // an earlier terminal outcome are ignored.
                if (it.code == 200 && !done.element) {
                    subject.onNext(1)
                    done.element = true
                    viewModel.productResponse.postValue(it)
                    LoadingDialogManager.dismissDialog()
                } else if ((it.code != 482 && !done.element)) {
                    done.element = true
                    LoadingDialogManager.dismissDialog()
                    subject.onNext(1)
                    AppLogger.showShortToast(it.error ?: "制作出错，请重试")
                }
            }
            setOnError {
                done.element = true
                LoadingDialogManager.dismissDialog()
                subject.onNext(1)
                AppLogger.showShortToast("制作出错，请重试")
                true
            }
            setOnStart {
                // the 38th poll is reported as a timeout
                if (count == 38L){
                    LoadingDialogManager.dismissDialog()
                    AppLogger.showShortToast("请求超时...")
                }
                true
            }
        }
    }
}
