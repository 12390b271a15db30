/*
 * Exposes four view ids from the generated R class under ResourceIds.ViewIds.
 */
package com.cymezo.weddingphoto

/**
 * View ids of layout dialog_privacy_1.
 */
object ResourceIds {
    object ViewIds {
        val agree: Int = R.id.agree
        val disagree: Int = R.id.disagree
        val title: Int = R.id.title
        val privacy: Int = R.id.privacy
    }
}
