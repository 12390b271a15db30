/*
 * Caches child view lookups for a row and offers chainable helpers that set text or load an image
 * by view id.
 */
package com.cymezo.weddingphoto.adapter

import android.app.Activity
import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide

open class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val views: SparseArray<View> = SparseArray()

    /**
     * Checks the cache first and falls back to findViewById, caching the result. The cast to T is
     * unchecked, so a wrong type fails where the view is used.
     */
    fun <T : View> getView(id: Int): T {
        var view: View? = views[id]
        if (view == null) {
            view = itemView.findViewById(id)
            views.put(id, view)
        }
        return view as T
    }

    /**
     * Assumes the view's context is an Activity. Both branches return this so calls can be
     * chained.
     */
    fun loadImage(id: Int, url: String): BaseViewHolder {
        val imageView = getView<ImageView>(id)
        //判断activity是否已经销毁
        if ((imageView.context as Activity).isDestroyed) {
            return this
        } else {
            Glide.with(imageView.context)
                    .load(url)
                    .into(imageView)
            return this
        }
    }


    fun setText(resId: Int, text: CharSequence): BaseViewHolder {
        val tv = getView<TextView>(resId)
        tv.text = text
        return this
    }
}
