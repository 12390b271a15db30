/*
 * Maps each item to a view type that BaseRecyclerAdapter inflates as a layout id.
 */
package com.cymezo.weddingphoto.adapter

interface MultiTypeSupport<T> {
    fun getItemViewType(t: T, position: Int): Int
}
