/*
 * A zero-argument function object that returns true on every call.
 */
package com.cymezo.weddingphoto.viewModel

object UpImageAlwaysTrue : () -> Boolean {
    override fun invoke(): Boolean = true
}
