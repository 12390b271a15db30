/*
 * Each tap shows or hides an answer and swaps the arrow icon to match: up while shown, down while
 * hidden.
 */
package com.cymezo.weddingphoto.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.cymezo.weddingphoto.R

internal class ToggleClickListener(private val content: TextView, private val arrow: ImageView) :
    View.OnClickListener {
    override fun onClick(v: View) {
        // Any state other than VISIBLE, including INVISIBLE, counts as hidden, so the tap expands
        // it.
        if (content.visibility == View.VISIBLE) {
            content.visibility = View.GONE
            arrow.setImageResource(R.mipmap.service_icon_down)
        } else {
            content.visibility = View.VISIBLE
            arrow.setImageResource(R.mipmap.service_icon_up)
        }
    }

}
