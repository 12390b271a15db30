package com.cymezo.weddingphoto.utils

/**
 * A MIME pattern; changing it changes what the picker lists.
 */
object SelectorSettings {

    /** What the album picker offers: still images of any format. */
    fun settings(): String = "image/*"
}
