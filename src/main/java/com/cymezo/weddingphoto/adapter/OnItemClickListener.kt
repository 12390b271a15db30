/*
 * Receives the row view, position and item from BaseRecyclerAdapter's debounced row click.
 */
package com.cymezo.weddingphoto.adapter

import android.view.View

interface OnItemClickListener<T> {
    fun onItemClick(view: View, position: Int, t: T)
}
