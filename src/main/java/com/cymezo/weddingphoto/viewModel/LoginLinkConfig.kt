/*
 * Wires a PhotographyBean ViewModelDsl by passing this config, and through it the MainViewModel,
 * to LoginLinkRequest and LoginLinkResponse.
 */
package com.cymezo.weddingphoto.viewModel

import com.cymezo.weddingphoto.data.PhotographyBean
import com.cymezo.weddingphoto.net.model.ViewModelDsl

class LoginLinkConfig(val model: MainViewModel) {

    fun configure(vmDsl: ViewModelDsl<PhotographyBean>) = with(vmDsl) {
        setRequest(LoginLinkRequest(this@LoginLinkConfig))
        setOnResponse(LoginLinkResponse(this@LoginLinkConfig))
    }


}
