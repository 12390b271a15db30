/*
 * Requests the user key, logs the returned UserIDBean at error level, then publishes it through
 * the view model's userIdData.
 */
package com.cymezo.weddingphoto.viewModel

import com.cymezo.weddingphoto.data.UserIDBean
import com.cymezo.weddingphoto.net.model.ViewModelDsl
import com.cymezo.weddingphoto.utils.AppLogger

class UserIdConfig(
    private val model: MainViewModel
) {

    fun configure(vmDsl: ViewModelDsl<UserIDBean>) = with(vmDsl) {

        setRequest {
            model.apiService.getUserKey()
        }

        setOnResponse {
            AppLogger.error(it.toString())
            model.userIdData.value = it
        }


    }


}
