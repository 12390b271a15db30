/*
 * Supplies a constant true, used as the upload request's start callback.
 */
package com.cymezo.weddingphoto.viewModel

internal object IsRetryAllowed {
    fun isRetryAllowed() = true
}
