/*
 * Binds question rows that start collapsed and expand their answer when the title bar is tapped.
 */
package com.cymezo.weddingphoto.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.cymezo.weddingphoto.R
import com.cymezo.weddingphoto.data.ProblemBean

class ProblemAdapter(context: Context, layoutResId: Int, data: List<ProblemBean>) :
    BaseRecyclerAdapter<ProblemBean>(context, layoutResId, data) {



    override fun convertItem(holder: BaseViewHolder, position: Int, item: ProblemBean) {
        holder.setText(R.id.tv_question_title, item.title)
        holder.setText(R.id.tv_question_content, item.content)
        val content = holder.getView<TextView>(R.id.tv_question_content)
        val arrow = holder.getView<ImageView>(R.id.iv_question)
        // Collapsing on every bind is needed because a recycled holder may still show an expanded
        // answer. A new ToggleClickListener per bind holds this row's own views.
        content.visibility = View.GONE
        arrow.setImageResource(R.mipmap.service_icon_down)
        holder.getView<LinearLayout>(R.id.ll_question_title).setOnClickListener(ToggleClickListener(content
                , arrow))
    }
}
