/*
 * Copies the reply url into the shared login bean when code is 200; any other code leaves the bean
 * unchanged.
 */
package com.cymezo.weddingphoto.viewModel

import com.cymezo.weddingphoto.data.PhotographyBean

internal class LoginLinkResponse(private val config: LoginLinkConfig) : (PhotographyBean) -> Unit {
    override fun invoke(it: PhotographyBean) {
        if (it.code == 200) {
            config.model.loginLiveData.url = it.url
        }
    }
}
