package com.cymezo.weddingphoto

/**
 * The build's store flavour; this build belongs to no store, so it matches none of the named ones.
 */
object BuildConfig {
    /**
     * A const, so its value is inlined where used; rebuild those uses after changing it.
     */
    const val FLAVOR = "official"
}
