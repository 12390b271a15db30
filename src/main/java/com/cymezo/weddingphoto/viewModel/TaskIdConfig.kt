/*
 * Creates a wedding photo task by stamping the given key onto the shared taskRequest and posting
 * it as JSON. On success it saves the key and task id, then notifies the view model. A non-200
 * code or an error both dismiss the loading dialog and show the same toast.
 */
package com.cymezo.weddingphoto.viewModel

import com.google.gson.Gson
import com.cymezo.weddingphoto.data.TaskIdResponse
import com.cymezo.weddingphoto.net.model.ViewModelDsl
import com.cymezo.weddingphoto.utils.AppLogger
import com.cymezo.weddingphoto.utils.LoadingDialogManager
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

class TaskIdConfig(
    private val model: MainViewModel,
    private val key: String
) {

    fun configure(vmDsl: ViewModelDsl<TaskIdResponse>) = with(vmDsl) {

        setOnFinally {
            true
        }

        setRequest {
            // This mutates the shared taskRequest, so the key stays set on it afterwards.
            model.taskRequest.key = key
            val body = Gson().toJson(model.taskRequest).toRequestBody("application/json; charset=utf-8".toMediaType())
            model.apiService.createWeddingPhoto(body)
        }

        setOnResponse {
            if (it.code == 200) {
                // Both key and task id are saved only after the server accepts the task.
                model.saveKey(key)
                model.saveTaskId(it.task_id)
                model.onTaskCreated(it)
            } else {
                LoadingDialogManager.dismissDialog()
                AppLogger.showShortToast("图片上传出错，请重试！")
            }
        }

        setOnError {
            LoadingDialogManager.dismissDialog()
            AppLogger.showShortToast("图片上传出错，请重试！")
            true
        }

    }

}
