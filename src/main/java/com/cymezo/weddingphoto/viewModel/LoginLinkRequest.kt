/*
 * The request step for loginLink: when the DSL invokes it, it fetches the login switch through
 * config.model's ApiService.
 */
package com.cymezo.weddingphoto.viewModel

import com.cymezo.weddingphoto.data.PhotographyBean

internal class LoginLinkRequest(private val config: LoginLinkConfig) : suspend () -> PhotographyBean {
    override suspend fun invoke(): PhotographyBean {
        return config.model.apiService.getLoginSwitch()
    }
}
