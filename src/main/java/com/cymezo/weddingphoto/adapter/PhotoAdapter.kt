/*
 * Shows photo thumbnails followed by an add tile and reports add and delete taps to an
 * OnPhotoActionListener. Every row except the last shows the entry one index ahead. For example,
 * with three entries, rows 0 and 1 load entries 1 and 2, and row 2 is the add tile.
 */
package com.cymezo.weddingphoto.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.android.library.YLCircleImageView
import com.bumptech.glide.Glide
import com.cymezo.weddingphoto.R
import com.cymezo.weddingphoto.utils.DebouncedClickListener

class PhotoAdapter(private val context: Context, layoutResId: Int, data: List<String>) :
    BaseRecyclerAdapter<String>(context, layoutResId, data) {

    private val photos: List<String> = data

    override fun convertItem(holder: BaseViewHolder, position: Int, item: String) {
        val ivPhotoFeedback = holder.getView<YLCircleImageView>(R.id.iv_photo_feedback)
        val ivPhotoAdd = holder.getView<ImageView>(R.id.iv_photo_add)
        val ivDel = holder.getView<ImageView>(R.id.iv_del)
        // Reset on each bind because the last-row branch may have hidden it in a recycled holder.
        ivPhotoFeedback.visibility = View.VISIBLE
        when (position) {
            photos.lastIndex -> {
                // When the last row is position 4, that is with five entries, all three views are
                // hidden instead of showing the add tile.
                if (position != 4) {
                    ivPhotoFeedback.setCircle(false)
                    ivPhotoFeedback.setImageResource(R.drawable.problem_ed_background)
                    ivDel.visibility = View.GONE
                    ivPhotoAdd.visibility = View.VISIBLE
                } else {
                    ivPhotoAdd.visibility = View.GONE
                    ivDel.visibility = View.GONE
                    ivPhotoFeedback.visibility = View.GONE
                }
            }
            else -> {
                //yes, set circle
                ivPhotoFeedback.setCircle(true)
                ivPhotoAdd.visibility = View.GONE
                ivDel.visibility = View.VISIBLE
                // position+1 stays in range because this branch only runs below lastIndex.
                Glide.with(context)
                    .load(photos[position+1])
                    .into(ivPhotoFeedback)
            }
        }

        ivPhotoAdd.setOnClickListener(object : DebouncedClickListener() {
            override fun onSafeClick(v: View) {
                listener?.onAdd()
            }
        })

        ivDel.setOnClickListener(object : DebouncedClickListener() {
            override fun onSafeClick(v: View) {
                // Reports the same shifted index used to load the image, so the host gets the
                // index of the entry this row shows.
                listener?.onDelete(position + 1)
            }
        })
    }


    interface OnPhotoActionListener {
        fun onDelete(position: Int)
        fun onAdd()
    }

    private var listener: OnPhotoActionListener? = null

    fun setOnAddListener(onAddListerner: OnPhotoActionListener) {
        this.listener = onAddListerner
    }
}
